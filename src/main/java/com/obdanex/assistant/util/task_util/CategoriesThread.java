package com.obdanex.assistant.util.task_util;

import android.os.Handler;
import android.os.Looper;

import com.obdanex.assistant.models.DataMainProcess;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemResult;

/**
 * 后台更新分类：写入缓存时记下毫秒时间 time，并通知界面（左菜单）分类已更新
 */
public class CategoriesThread extends Thread {

	@Override
	public void run() {
		DataItemResult categories = DataMainProcess.jobbook_get_categories();
		if (!categories.hasError && categories.getDataCount() > 0) {
			categories.detailInfo.setStringValue("time", System.currentTimeMillis() + "");
			AppCoreInfo.getCoreDB().saveItemsCache("CORE_CATEGORIES_RESULT", "categorise", categories);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AppActivities.noticeActivity("onLeftFragmentDataChanged", true);
				}
			});
		}
	}
}
