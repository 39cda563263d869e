/*
 * Stores the reader's chosen WebView text size as an int in the core DB and maps it back to a
 * WebSettings.TextSize.
 */
package com.obdanex.assistant.util;

import android.webkit.WebSettings.TextSize;

import com.cysanix.lib_v1.app.AppCoreInfo;

public class WebViewTextSizeUtil {

	public static final int TEXTSIZE_NORMAL = 0;
	public static final int TEXTSIZE_LARGER = 1;
	public static final int TEXTSIZE_SMALLER = 2;
	
	//记录用户手动设置的阅读区字体大小
	public static boolean setUserTextSize(int textSize){
		// Succeeds when the DB write reports a positive result.
		return AppCoreInfo.getCoreDB().setIntValue("CORE_APP_TEXTSIZE", "APP_TEXT_SIZE", textSize)>0;
	}
	
	public static TextSize getTextSize() {
		int setting_size =  AppCoreInfo.getCoreDB().getIntValue("CORE_APP_TEXTSIZE", "APP_TEXT_SIZE");
		TextSize textSize = null;
		// Any value other than the three constants, including one never stored, falls back to
		// NORMAL.
		if (setting_size == TEXTSIZE_LARGER) {
			textSize = TextSize.LARGER;
		} else if (setting_size == TEXTSIZE_NORMAL) {
			textSize = TextSize.NORMAL;
		} else if (setting_size == TEXTSIZE_SMALLER) {
			textSize = TextSize.SMALLER;
		} else {
			textSize = TextSize.NORMAL;
		}
		return textSize;
	}
}
