/*
 * Builds one page of the help guide inside the flip view, loading its image from the drawable id
 * stored in the page's data item. Which controls appear depends on the page index from getId and
 * on whether the user_help_is_start setting is still zero or below. The first page shows a button
 * that leaves the guide; the last shows a start button and, on first use only, a push-notification
 * tick and a settings link. Exits taken on first use, and the link at any time, open the sliding
 * menu with urlScheme before finishing the hosting activity.
 */
package com.obdanex.assistant.pages.userhelp;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.StateListSelector;
import com.obdanex.assistant.user.UserSettings;
import com.obdanex.assistant.util.BitmapUtil;
import com.obdanex.assistant.util.PushAndOpenADSubmit;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.flip.DataPageFlipDetailView;

public class UserHelpView extends DataPageFlipDetailView {
	View layout = null;
	private LinearLayout textLayout;
	/**
	 * Empty unless the settings link is tapped, which sets it to the open-system-settings scheme;
	 * it is passed to the sliding menu when the page leaves.
	 */
	private String urlScheme = "";
	/**
	 * Mirrors the push tick, starting ticked; each tap flips it and saves it at once.
	 */
	private boolean isCheck = true;
	public UserHelpView(Context context) {
		super(context);
		// The page must be created with a BasicActivity as its context, or this cast throws
		// ClassCastException.
		activity = (BasicActivity) context;
	}
	public static final String ICON_ID_DATA_NAME = "iconID";
	private BasicActivity activity;

	@Override
	public void activeView() {
	}

	@Override
	public void initView() {
		layout = LayoutInflater.from(getContext()).inflate(R.layout.ui_user_help_page, null);
		addView(layout);
		// The cast expects addView to have given the page LinearLayout params; the page is sized
		// to this view's current width and height, which are 0 if this view has not yet been laid
		// out.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams();
		param.width = getWidth();
		param.height = getHeight();
		layout.setLayoutParams(param);
		ImageView imageView = (ImageView) layout.findViewById(R.id.handTip);
		imageView.setImageBitmap(BitmapUtil.getBitmapFromResource(getListItem().getInt(ICON_ID_DATA_NAME)));
		final ImageView checkImg = (ImageView) layout.findViewById(R.id.user_check_img);
		textLayout = (LinearLayout) layout.findViewById(R.id.user_text_layout);
		TextView link = (TextView) layout.findViewById(R.id.user_help_link);
		link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ImageView startAPP = (ImageView) layout.findViewById(R.id.startApp);
		ImageView enterToApp = (ImageView) layout.findViewById(R.id.enterToApp);
		startAPP.setImageDrawable(StateListSelector.getDrawableSelector(activity, R.drawable.userhelp_enter_button,
				R.drawable.userhelp_enter_button_focus));
		startAPP.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitToMain();
			}
		});
		enterToApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown only on the first page. On first use it saves the push choice and opens
				// the main menu. Otherwise it only closes the help and returns to whatever opened
				// it. The choice is the stored one, since the tick is on the last page and saves it
				// at once.
				if(isFirstUse()){
					UserSettings.setAcceptPushState(UserSettings.getAcceptPushState());
					SlidingMenuBaseActivity.showSlidMenu(activity, urlScheme);
				}
				activity.finish();
			}
		});
		checkImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image is chosen from the old flag before it flips, so a tap on a ticked box
				// shows setting_off and saves false.
				if (isCheck) {
					checkImg.setImageResource(R.drawable.userhelp_setting_off);
				} else {
					checkImg.setImageResource(R.drawable.userhelp_setting_on);
				}
				isCheck = !isCheck;
				UserSettings.setAcceptPushState(isCheck);
			}
		});
		link.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				urlScheme = PushAndOpenADSubmit.OPENAD_OPEN_SYSTEMSETTINGS;
				SlidingMenuBaseActivity.showSlidMenu(activity, urlScheme);
				activity.finish();

			}
		});
		// getId holds the page index here, so with three items page 0 gets the leave button and
		// page 2 (count minus one) gets the start button.
		if (getId() == 0) {
			enterToApp.setVisibility(View.VISIBLE);
		} else {
			enterToApp.setVisibility(View.GONE);
		}
		if (getId() == getAdapter().getDataCount() - 1) {
			startAPP.setVisibility(View.VISIBLE);
			// Tick and link show only on first use, and submitToMain later reads this visibility
			// to decide what to do.
			if(isFirstUse()) {
				textLayout.setVisibility(View.VISIBLE);
			}
			else {
				textLayout.setVisibility(View.GONE);
			}
		} else {
			startAPP.setVisibility(View.GONE);
			textLayout.setVisibility(View.GONE);
		}
	}
	private boolean isFirstUse() {
		// Any value at or below zero counts as first use; UserHelpActivity.onDestroy writes 1.
		int userHelpNum = AppCoreInfo.getCoreDB().getIntValue("CORE_APP_SETTINGS", "user_help_is_start");
		return userHelpNum <= 0;
	}

	private void submitToMain() {
		// A visible textLayout means the last page on first use: only then is the tick choice
		// saved and the menu opened; otherwise the help just closes.
		if(textLayout.getVisibility()==View.VISIBLE){
			UserSettings.setAcceptPushState(isCheck);
			SlidingMenuBaseActivity.showSlidMenu(activity, urlScheme);
		}
		activity.finish();
	}

	@Override
	public void onReSize(int width, int height) {
	}

	@Override
	public Object getViewData() {
		return detailData;
	}
}
