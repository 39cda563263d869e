/*
 * Sizes topic banners to full screen width, with height at 102/320 of it.
 */
package com.obdanex.assistant.pages;

import android.widget.RelativeLayout;

import com.cysanix.lib_v1.device.DeviceUtil;

public class TopicImageSize
{
    // 专题广告条显示大小。
    public static RelativeLayout.LayoutParams mathAdsViewParam()
    {
        int w = DeviceUtil.getScreenPixelsWidth() ;
        // For example, a width of 720 gives 720*102/320 = 229.
        int banner_height = w * 102 / 320;// 根据设备调整广告大小
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, banner_height);
    }
}
