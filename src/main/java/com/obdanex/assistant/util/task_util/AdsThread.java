package com.obdanex.assistant.util.task_util;

import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.models.DataMainProcess;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.net.http.DataHttpConnection;

/**
 * 后台更新广告：开屏广告（信息与图片）和首页 banner 广告，写入缓存时记下毫秒时间 time
 */
public class AdsThread extends Thread {

	@Override
	public void run() {
		String time = System.currentTimeMillis() + "";
		DataItemResult openAds = DataMainProcess.jobbook_get_ads(AppSettings.ADS_FOR_OPEN_APP);
		DataItemDetail openAd = openAds.hasError ? null : openAds.getItem(0);
		if (openAd != null) {
			byte[] image = null;
			try {
				image = new DataHttpConnection().Request(openAd.getString("imgurl").trim());
			} catch (Exception e) {
				AppUtil.print(e);
			}
			// 图片取到后才替换缓存的开屏广告
			if (image != null && image.length > 0) {
				openAd.setStringValue("time", time);
				AppCoreInfo.getCoreDB().setBinValue("CORE_OPEN_ADS_DATA", "1", image);
				AppCoreInfo.getCoreDB().saveItemCache("CORE_OPEN_ADS_INFO", "1", openAd);
			}
		}
		DataItemResult bannerAds = DataMainProcess.jobbook_get_ads(AppSettings.ADS_FOR_HOME_BANNER);
		if (!bannerAds.hasError && bannerAds.getDataCount() > 0) {
			bannerAds.detailInfo.setStringValue("time", time);
			AppCoreInfo.getCacheDB().saveItemsCache("CACHE_HOMEPAGE_ADS_INFO", "2", bannerAds);
		}
	}
}
