/*
 * Shows a full-screen page-flip help guide of three images, with a row of indicator points that
 * follows the current page. setupViews fills a DataListAdapter with one DataItemDetail per image,
 * hands it to the flip view with UserHelpView as the page class, and sizes the points from the
 * adapter's item count. On destroy it writes a flag into the core settings database, which
 * UserHelpView reads to tell first use from later visits. Back, when this is the only activity on
 * the stack, opens the sliding menu before closing.
 */
package com.obdanex.assistant.pages.userhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.views.ScrollPoints;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.flip.DataPageFlipView;
import com.cysanix.lib_v1.list.DataListAdapter;

/**
 * 用户启用帮助页面
 */

public class UserHelpActivity extends BasicActivity {
	private DataPageFlipView flipView = null;
	private DataListAdapter mAdapter = null;
	private ScrollPoints scrollPoints;
	public static void showActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, UserHelpActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * Filled by initListData during setupViews; initListData appends to it rather than replacing
	 * it, so each call adds three more items.
	 */
	private DataItemResult imageListData=new DataItemResult();
	@Override
	protected void onInitParams(Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ui_user_help);
		setHasMenu(false);
		scrollPoints = (ScrollPoints) findViewById(R.id.scrollPoints);
		flipView = (DataPageFlipView) findViewById(R.id.flipView);
		flipView.setDrawAllPages(true);
		mAdapter = new DataListAdapter(this);
		// The adapter must hold its items before initPageFlipView and initPoints, because the
		// point count is read from it: three images give three points, with point 0 selected.
		mAdapter.appendData(initListData(), false);
		flipView.initPageFlipView(mAdapter, UserHelpView.class, 0);
		scrollPoints.initPoints(this, mAdapter.getDataCount(), 0, R.drawable.userhelp_scrollpoint,
				R.drawable.userhelp_scrollpoint_focus, 10);
		// Keeps the selected point equal to the flip view's current page index.
		flipView.setOnPageTurnListener(new DataPageFlipView.OnPageTurnListener() {
			@Override
			public void onPageTurn(DataPageFlipView flipView, int curindex) {
				scrollPoints.changeSelectedPoint(curindex);
			}
		});
	}
	@Override
	public void onDestroy(){
		// Writes 1 into user_help_is_start; UserHelpView.isFirstUse treats any value above zero as
		// not first use, so later visits hide the push choice and leave without opening the menu.
		AppCoreInfo.getCoreDB().setIntValue("CORE_APP_SETTINGS", "user_help_is_start", 1L);
		super.onDestroy();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back opens the sliding menu before finishing only when this activity is both the current
		// one and the only one on the stack; in every case the key then passes on to
		// BasicActivity.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& AppActivities.getActivityStackSize() == 1
				&& AppActivities.getCurrentActivity() instanceof UserHelpActivity){
			SlidingMenuBaseActivity.showSlidMenu(this, "");
            finish();
			
		}
        return super.onKeyDown(keyCode, event); 
    } 
	/**
	 * Each item stores only a drawable id under ICON_ID_DATA_NAME, which UserHelpView.initView
	 * reads back to load its page image; pages follow the order items are added.
	 */
	private DataItemResult initListData() {
		DataItemDetail item1=new DataItemDetail();
		item1.setIntValue(UserHelpView.ICON_ID_DATA_NAME, R.drawable.userhelp_one);
		imageListData.addItem(item1);
		
		DataItemDetail item2=new DataItemDetail();
		item2.setIntValue(UserHelpView.ICON_ID_DATA_NAME, R.drawable.userhelp_two);
		imageListData.addItem(item2);
		
		DataItemDetail item3=new DataItemDetail();
		item3.setIntValue(UserHelpView.ICON_ID_DATA_NAME, R.drawable.userhelp_three);
		imageListData.addItem(item3);
		
		return imageListData;
	}
}
