/*
 * A text-size picker with three rows, each of which stores a size through
 * WebViewTextSizeUtil.setUserTextSize. initImage reads the current size back, moves the check
 * mark, and records in the is_* flags which size is current. onClick sets one *_check flag for the
 * tapped row, and initCheck compares the two sets of flags to decide whether to show a success
 * tip.
 */
package com.obdanex.assistant.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdanex.assistant.R;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.util.WebViewTextSizeUtil;
import com.obdanex.assistant.views.dialog.TipDialog;

/**
 * <ul>
 *  文字设置界面
 * 
 * </ul>
 * 
 */
public class TextSizeSettingActivity extends BasicActivity implements View.OnClickListener{
	
	/**
	 * UI按钮调用
	 * 
	 * @param context
	 */
	public static void showTextSizeSetting(Context context) {
		Bundle mBundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(context, TextSizeSettingActivity.class);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle mBundle) {
		
	}

	@Override
	protected void setupViews(Bundle mBundle) {
		setContentView(R.layout.textsize_setting);
		largerImage = (ImageView) findViewById(R.id.activity_text_setting_larger);
		normalImage = (ImageView) findViewById(R.id.activity_text_setting_normal);
		smallerImage = (ImageView) findViewById(R.id.activity_text_setting_smaller);
		
		largeRelative = (RelativeLayout) findViewById(R.id.setting_webview_textsize_larger);
		normalRelative = (RelativeLayout) findViewById(R.id.setting_webview_textsize_normal);
		smallerRelative = (RelativeLayout) findViewById(R.id.setting_webview_textsize_smaller);
		largeRelative.setOnClickListener(this);
		normalRelative.setOnClickListener(this);
		smallerRelative.setOnClickListener(this);
		
		initImage();
	}
	
	/**
	 * Each flag mirrors whether that size was current at the last initImage call.
	 */
	private boolean is_larger,is_normal, is_smaller;
	private void initImage() {
		 if (WebViewTextSizeUtil.getTextSize() == WebSettings.TextSize.LARGER) {
			largerImage
					.setImageResource(R.drawable.munti_data_item_selected);
			is_larger = true;
		} else {
			// Resource 0 clears the image, removing the check mark from rows that are not current.
			largerImage.setImageResource(0);
			is_larger = false;
		}
		 if (WebViewTextSizeUtil.getTextSize() == WebSettings.TextSize.NORMAL) {
			normalImage
					.setImageResource(R.drawable.munti_data_item_selected);
			is_normal = true;
		} else {
			normalImage.setImageResource(0);
			is_normal = false;
		}
		 if (WebViewTextSizeUtil.getTextSize() == WebSettings.TextSize.SMALLER) {
			smallerImage
					.setImageResource(R.drawable.munti_data_item_selected);
			is_smaller = true;
		} else {
			smallerImage.setImageResource(0);
			is_smaller = false;
		}
	};
	
	private RelativeLayout largeRelative, normalRelative, smallerRelative;
	private ImageView normalImage,largerImage,smallerImage;
	
	/**
	 * These flags record which row was tapped since the last tip; initCheck resets them after
	 * showing one.
	 */
	private boolean is_larger_check = false,is_normal_check = false, is_smaller_check = false;
	private void initCheck() {
		// Example: with normal current, tapping larger sets is_larger_check true while is_larger
		// is still false, so the tip shows and all three flags reset. Tapping the size that is
		// already current leaves every pair equal, so no tip appears.
		if (is_larger != is_larger_check || is_normal_check != is_normal || is_smaller_check != is_smaller) {
			TipDialog.showTips(getString(R.string.activity_setting_webview_textsize_change_success));
			is_larger_check = false;
			is_normal_check = false;
			is_smaller_check = false;
		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//大字
		case R.id.setting_webview_textsize_larger:
			WebViewTextSizeUtil.setUserTextSize(WebViewTextSizeUtil.TEXTSIZE_LARGER);
			is_larger_check = true;
			break;
		//中字
		case R.id.setting_webview_textsize_normal:
			WebViewTextSizeUtil.setUserTextSize(WebViewTextSizeUtil.TEXTSIZE_NORMAL);
			is_normal_check = true;
			break;
		//小字
		case R.id.setting_webview_textsize_smaller:
			WebViewTextSizeUtil.setUserTextSize(WebViewTextSizeUtil.TEXTSIZE_SMALLER);
			is_smaller_check = true;
			break;
		}
		// initCheck must run before initImage so the is_* flags still describe the size that was
		// current before this tap.
		initCheck();
		initImage();
	}
}
