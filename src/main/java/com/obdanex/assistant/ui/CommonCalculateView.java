/*
 * Lets a title bar's title fill the bar and start after the back button when its text is too wide
 * to fit between two back-button-wide margins.
 */
package com.obdanex.assistant.ui;

import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.lib_v1.device.DeviceUtil;

public class CommonCalculateView{
	public static void calculateTitleView(View backButton,TextView titleView,String title){
		ViewGroup.LayoutParams para = backButton.getLayoutParams();
		int goBackWidth = para.width;
		TextPaint paint = titleView.getPaint();  
		int textWidth =  (int) Layout.getDesiredWidth(title, 0, title.length(), paint);  
		// Reserves a back button plus a 5dp margin on each side; for example, a 48px button at
		// density 2 reserves (48 + 10) * 2 = 116px.
		float reductionWidth = (goBackWidth + 5 * DeviceUtil.getScreenDensity()) * 2;
		if(textWidth>DeviceUtil.getScreenPixelsWidth()-reductionWidth) {
			RelativeLayout.LayoutParams textlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			textlp.addRule(RelativeLayout.CENTER_VERTICAL);
			titleView.setLayoutParams(textlp);
			// Left padding of button width plus 5 keeps the widened title clear of the back
			// button.
			titleView.setPadding(5+goBackWidth, 3, 10, 3);
		}
	}
}
