/*
 * A settings screen that lets the user open a text-size picker, clear cached data, switch three
 * stored preferences, link or unlink two share accounts, and open help or about pages. setupViews
 * builds the views and binds the three preference boxes to their stored values. onResume refreshes
 * the text-size label, starts a background task that sizes the cache, and rebinds the two share
 * boxes to whether OAuth info is stored. The clear-cache task and the size task both write the
 * same cacheSize label, and both touch the same five cache bins and image folder.
 */
package com.obdanex.assistant.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.search.BookSearchParam;
import com.obdanex.assistant.pages.share.ContentShareUtil;
import com.obdanex.assistant.pages.share.WeiboAuthorizeActivity;
import com.obdanex.assistant.pages.userhelp.UserHelpActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.FirstUserDialog;
import com.obdanex.assistant.ui.ProgressTipsTask;
import com.obdanex.assistant.user.UserSettings;
import com.obdanex.assistant.util.LocalCacheSavePathUtil;
import com.obdanex.assistant.util.WebViewTextSizeUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.db.DataAppCoreDB;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.ListViewCell;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.task.SilentTask;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 系统设置界面
 */
public class SystemSettingActivity extends BasicActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * UI按钮调用
	 * 
	 * @param context
	 */
	public static void showSystemSetting(Context context) {
		// The bundle is empty, so the activity is started with no extras.
		Bundle mBundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(context, SystemSettingActivity.class);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle mBundle) {
	}

	/**
	 * Holds two rows, help then about; onItemClick relies on that order.
	 */
	private DataListView otherList;

	@Override
	protected void setupViews(Bundle mBundle) {
		setContentView(R.layout.system_setting);
		initView();
	}

	private RelativeLayout textsizeLayout, clearcacheLayout;
	private CheckBox isDownPic, isAutoLoad, isAcceptPush, isShareSina,
			isShareQQ;

	private void initView() {
		otherList = (DataListView) findViewById(R.id.setting_other_list);
		textsizeLayout = (RelativeLayout) findViewById(R.id.setting_text_size_layout);
		textsizeLayout.setOnClickListener(this);
		clearcacheLayout = (RelativeLayout) findViewById(R.id.setting_clear_cache_layout);
		clearcacheLayout.setOnClickListener(this);

		isDownPic = (CheckBox) findViewById(R.id.is_auto_downpic);
		isAutoLoad = (CheckBox) findViewById(R.id.is_auto_load_list);
		isAcceptPush = (CheckBox) findViewById(R.id.is_accept_push);
		isShareSina = (CheckBox) findViewById(R.id.is_share_sina);
		isShareQQ = (CheckBox) findViewById(R.id.is_share_qq);

		// db is read in onResume to label the current text size.
		db = AppCoreInfo.getCoreDB();
		
		bindCheckBox(isDownPic);
		bindCheckBox(isAutoLoad);
		bindCheckBox(isAcceptPush);

		textSize = (TextView) findViewById(R.id.textsize);
		cacheSize = (TextView) findViewById(R.id.cachesize);
		initOtherListView();

		// The dialog may be null; it is shown only when present and the activity is not already
		// finishing, and finish/onDestroy dismiss it.
		userTipsDialog = FirstUserDialog.checkUserFirstPop("CORE_APP_SYSTEMSETTING_TIPS", this, R.drawable.tips_system_setting, false);

		if(userTipsDialog != null && this.isFinishing() == false)
			userTipsDialog.show();

	}

	/**
	 * Sets the stored state before attaching the listener, so the first bind does not call
	 * onCheckedChanged. On later binds the listener is already attached, so a changed state does
	 * reach onCheckedChanged.
	 */
	private void bindCheckBox(CheckBox checkBox) {
		if (checkBox == isDownPic) {
			checkBox.setChecked(UserSettings.getNotAutoLoadPicState());
		} else if (checkBox == isAutoLoad) {
			checkBox.setChecked(UserSettings.getListViewAutoLoadState());
		} else if (checkBox == isAcceptPush) {
			checkBox.setChecked(UserSettings.getAcceptPushState());
		} else if (checkBox == isShareSina) {
			// A share box counts as checked exactly when stored OAuth info exists for that
			// service.
			checkBox.setChecked(ContentShareUtil.getSinaOauthInfo() == null ? false
					: true);
		} else if (checkBox == isShareQQ) {
			checkBox.setChecked(ContentShareUtil.getQQOauthInfo() == null ? false
					: true);
		}
		checkBox.setOnCheckedChangeListener(this);
	}

	private TextView textSize, cacheSize;
	private DataAppCoreDB db;

	@Override
	public void onResume() {
		// getTextSize maps any stored value outside the three known constants to the normal label.
		textSize.setText(getTextSize(db.getIntValue("CORE_APP_TEXTSIZE",
				"APP_TEXT_SIZE")));
		// The task ignores its parameter.
		new get_cache_size_task().execute("");
		// The share boxes are bound here rather than in initView, so returning from the authorize
		// screen shows whether authorization left OAuth info behind.
		bindCheckBox(isShareSina);
		bindCheckBox(isShareQQ);
		super.onResume();
	}

	private void initOtherListView() {
		DataItemResult mResult = new DataItemResult();
		DataItemDetail mInfo = new DataItemDetail();
		mInfo.setStringValue("title",
				getString(R.string.activity_setting_tips_help));
		mResult.addItem(mInfo);
		mInfo = new DataItemDetail();
		mInfo.setStringValue("title",
				getString(R.string.activity_setting_tips_about));
		mResult.addItem(mInfo);
		otherList.setOnItemClickListener(this);
		otherList.setScrollEnable(false);
		otherList.setDataCell(new ListViewCell(
				R.layout.common_simple_delete_item) {
			@Override
			public View getView(DataListAdapter mAdapter, int position,
					View cacheView) {
				final View mView = super.getView(mAdapter, position, cacheView);
				// The first row gets the top-rounded drawable, the last row the bottom one, and
				// others the middle one. With the two rows here, row 0 is top and row 1 is bottom.
				if (position == 0) {
					mView.setBackgroundResource(R.drawable.common_item_selector_up);
				} else if (position == otherList.getDataCount() - 1) {
					mView.setBackgroundResource(R.drawable.common_item_selector_down);
				} else {
					mView.setBackgroundResource(R.drawable.common_item_selector);
				}
				return mView;
			}
		});
		otherList.setEnableAutoHeight(true);
		otherList.setDivider(getResources().getDrawable(
				R.drawable.common_list_divider_line));
		otherList.setDividerHeight(1);
		otherList.bindTextKey(R.id.common_simple_delete_name, "title");
		otherList.appendData(mResult);
	}

	@Override
	public void onClick(View view) {
		if (view == textsizeLayout) {
			// 字体设置
			Intent intent_text = new Intent(this, TextSizeSettingActivity.class);
			startActivity(intent_text);
		}else if (view == clearcacheLayout) {
			// 缓存清空
			TipDialog.showConfirm( getString(R.string.common_dialog_confirm_title),
					getString(R.string.systemsetting_clear_cache_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cache is cleared only on confirm.
							if (which == DialogInterface.BUTTON_POSITIVE)
								new clear_cache_task().execute("");
						}
					});
		}
	}

	/**
	 * Example: if the stored value is none of LARGER, NORMAL or SMALLER, the final branch returns
	 * the normal label.
	 */
	private String getTextSize(int u_text_size) {
		return u_text_size == WebViewTextSizeUtil.TEXTSIZE_LARGER ? getString(R.string.activity_setting_webview_textsize_larger)
				: u_text_size == WebViewTextSizeUtil.TEXTSIZE_NORMAL ? getString(R.string.activity_setting_webview_textsize_normal)
						: u_text_size == WebViewTextSizeUtil.TEXTSIZE_SMALLER ? getString(R.string.activity_setting_webview_textsize_smaller)
								: getString(R.string.activity_setting_webview_textsize_normal);
	};

	/**
	 * Positions follow the row order built in initOtherListView: 0 is help, 1 is about.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 其他设置:使用帮助,关于我们
		if (position == 0) {
			// 使用帮助
			UserHelpActivity.showActivity(this);
		} else if (position == 1) {
			// 关于我们 AboutUsActivity
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The three preference boxes write straight through to UserSettings. For a share box,
	 * unchecking removes the stored OAuth info. Checking opens authorization only when the network
	 * is connected; otherwise it shows a tip and unchecks the box. That uncheck re-enters this
	 * method with isChecked false, which removes the OAuth info.
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// 状态更改
		if (view == isDownPic) {
			// 是否允许自动下载图片
			UserSettings.setNotAutoLoadPicState(isChecked);
		} else if (view == isAutoLoad) {
			// 是否自动加载更多信息
			UserSettings.setListViewAutoLoadState(isChecked);
		} else if (view == isAcceptPush) {
			// 是否接受消息推送
			UserSettings.setAcceptPushState(isChecked);
		} else if (view == isShareSina) {
			// 是否分享到新浪微博
			if (!isChecked) {
				ContentShareUtil.removeSinaOauthInfo();
				return;
			}
			// The box stays checked while the authorize screen opens; onResume later rebinds it to
			// the stored OAuth state.
			if (NetworkManager.networkIsConnected()) {
				WeiboAuthorizeActivity.showAuthorizeActivity(this,
						"fromsetting", "sina.weibo");
			} else {
				TipDialog.showTips(R.string.share_but_no_network_to_authorize);
				isShareSina.setChecked(false);
			}

		} else if (view == isShareQQ) {
			// 是否分享到QQ微博
			if (!isChecked) {
				ContentShareUtil.removeQQOauthInfo();
				return;
			}
			if (NetworkManager.networkIsConnected()) {
				WeiboAuthorizeActivity.showAuthorizeActivity(this,
						"fromsetting", "qq.weibo");
			} else {
				TipDialog.showTips(R.string.share_but_no_network_to_authorize);
				isShareQQ.setChecked(false);
			}
		}
	}

	private FirstUserDialog userTipsDialog = null;

	/**
	 * The tips dialog is dismissed in both finish and onDestroy so it does not stay attached to
	 * the closing window.
	 */
	@Override
	public void finish() {
		if (userTipsDialog != null && userTipsDialog.isShowing()) {
			userTipsDialog.dismiss();
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		if (userTipsDialog != null && userTipsDialog.isShowing()) {
			userTipsDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 清空缓存内容
	 * 
	 */
	private class clear_cache_task extends ProgressTipsTask {
		public clear_cache_task() {
			super(SystemSettingActivity.this);
		}

		/**
		 * Clears the same five cache bins and the image folder that get_cache_size_task sums, and
		 * also clears the stored search keywords.
		 */
		@Override
		protected DataItemResult doInBackground(String... params) {
			AppCoreInfo.getCacheDB().clearBinData("CACHE_ARTICLES_LIST");
			AppCoreInfo.getCacheDB().clearBinData("CACHE_ARTICLES_DETAIL");
			AppCoreInfo.getCacheDB().clearBinData("CACHE_TOPIC_DETAIL");
			AppCoreInfo.getCacheDB().clearBinData("CACHE_HOMEPAGE_ADS_INFO");
			AppCoreInfo.getCacheDB().clearBinData("CACHE_HOMEPAGE_ADS_DATA");

			FileOprateUtil.deleteAllFiles(LocalCacheSavePathUtil.getImagesSavePositon());
			
			new BookSearchParam().cleanQueryKeywords();

			return null;
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			// The label is blanked instead of being recomputed, matching how the size task shows
			// an empty cache.
			TipDialog.showTips(R.string.systemsetting_clear_cache_success);
			cacheSize.setText("");
		}

	}

	/**
	 * 获取缓存总大小
	 */
	private class get_cache_size_task extends SilentTask {
		@Override
		protected DataItemResult doInBackground(String... params) {
			// The total is the image folder size plus the five bins. If any call throws, the
			// assignment never completes, so size stays 0 and the label is blank.
			DataItemResult mResult = new DataItemResult();
			File image_folder = null;
			long size = 0;
			try {
				image_folder = new File( LocalCacheSavePathUtil.getImagesSavePositon());
				size = FileOprateUtil.getFolderSize(image_folder)
						+ AppCoreInfo.getCacheDB().getBinSize(
								"CACHE_TOPIC_DETAIL", "")
						+ AppCoreInfo.getCacheDB().getBinSize(
								"CACHE_HOMEPAGE_ADS_INFO", "")
						+ AppCoreInfo.getCacheDB().getBinSize(
								"CACHE_HOMEPAGE_ADS_DATA", "")
						+ AppCoreInfo.getCacheDB().getBinSize(
								"CACHE_ARTICLES_DETAIL", "")
						+ AppCoreInfo.getCacheDB().getBinSize(
								"CACHE_ARTICLES_LIST", "");

			} catch (Exception e) {
				AppUtil.print(e);
			}
			// A size below 1 byte gives an empty label rather than "0.0KB".
			if (size < 1) {
				mResult.detailInfo.setStringValue("size", "");
			} else {
				// Example: 512 bytes is 0.5 KB and gives an empty label. 204800 bytes is 200 KB
				// and shows "200.0KB". 1572864 bytes is 1536 KB, and 1536/1024 = 1.5 > 1, so it
				// shows "1.5MB". Exactly 1024 KB gives a ratio of 1, which is not > 1, so it shows
				// "1024.0KB".
				double cache_size_kb = size / 1024f;
				float kb_per_mb = 1024f;
				if (cache_size_kb > 0 && cache_size_kb < 1) {
					mResult.detailInfo.setStringValue("size", "");
				} else if ((cache_size_kb / kb_per_mb) > 1) {
					DecimalFormat mDf = new DecimalFormat("0.0");
					mResult.detailInfo.setStringValue("size", mDf
							.format(cache_size_kb / kb_per_mb)
							+ "MB");
				} else {
					DecimalFormat mDf = new DecimalFormat("0.0");
					mResult.detailInfo.setStringValue("size", mDf
							.format(cache_size_kb)
							+ "KB");
				}
			}
			return mResult;
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			cacheSize.setText(result.detailInfo.getString("size"));
		}
	}
}
