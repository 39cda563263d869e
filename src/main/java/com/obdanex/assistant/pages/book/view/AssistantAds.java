/*
 * Banner layout parameters: full width, and a height of 171/320 of the screen width, so 640 px
 * wide gives 342 px.
 */
package com.obdanex.assistant.pages.book.view;

import android.widget.LinearLayout;

import com.cysanix.lib_v1.device.DeviceUtil;

public class AssistantAds {

	public static LinearLayout.LayoutParams mathAdsViewParam(){
		
		int height = DeviceUtil.getScreenPixelsWidth() * 171/320;
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
	}

}
