/*
 * Builds a share menu for one content item and dispatches the entry the user picks.
 * findAllShareTypes lists two fixed weibo entries, followed by installed apps that handle
 * ACTION_SEND for text/plain and appear in AppSettings.campusShareSupportApps. Each row records
 * its icon as an index into shareMenuIcons. show renders these rows in an OperationSelectDialog. A
 * pick goes either to weiboShare, which opens an authorize or a send activity depending on stored
 * OAuth info, or to systemShare, which builds an intent aimed at the chosen package. Static
 * helpers save, read and remove per-provider OAuth info in the core DB under "CORE_CAMPUS_SHARE".
 */
package com.obdanex.assistant.pages.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.views.dialog.OperationSelectDialog;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.ListViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容分享工具类
 * 
 * 
 */
public class ContentShareUtil {

	/**
	 * Cache keys for the Sina and QQ OAuth entries inside the "CORE_CAMPUS_SHARE" type.
	 */
	private static final String WEIBO_STORE_KEY_SINA = "WEIBO_STORE_KEY_SINA";
	private static final String WEIBO_STORE_KEY_QQ = "WEIBO_STORE_KEY_QQ";
	/**
	 * Static, so it is shared by all instances. It is true only while show builds the dialog.
	 */
	private static boolean onShowing = false;
	/**
	 * Rebuilt by findAllShareTypes; each row's "icon" int is a position in this list.
	 */
	private List<Drawable> shareMenuIcons = new ArrayList<Drawable>();
	private Context context = null;
	/**
	 * The content being shared. Its smssharetxt, emailsharetxt, emailsharesubject, weibosharetxt
	 * and weiboshareimg values fill the outgoing intents, whichever menu row was chosen.
	 */
	private DataItemDetail item = new DataItemDetail();// 转发内容
	/**
	 * Set by show and set back to null by hidden.
	 */
	private Dialog mDialog = null;

	public ContentShareUtil(Context mContext, DataItemDetail mItem) {
		context = mContext;
		item = mItem;
	}

	public void show() {
		// Returns early if another show call is still building its dialog; the flag is cleared
		// again at the end of this method.
		if (onShowing)
			return;// 正在显示中
		onShowing = true;
		final DataItemResult result = new DataItemResult();
		result.appendItems(findAllShareTypes());
		ListViewCell shareCell = new ListViewCell(
				R.layout.ui_content_share_item) {
			@Override
			public View getView(DataListAdapter adapter, int position,
					View convertView) {
				View cellView = super.getView(adapter, position, convertView);
				DataItemDetail data_item = result.getItem(position);

				ImageView shareImage = ((ImageView) cellView
						.findViewById(R.id.shareimg));
				// The last row hides the iv_operation_select_item image and uses the bottom
				// selector background; every other row shows the image and uses the normal
				// selector.
				if (data_item != null) {
					// 设置背景相应的处理
					if (result.getDataCount() - 1 == position) {
						((ImageView) cellView
								.findViewById(R.id.iv_operation_select_item))
								.setVisibility(View.GONE);
						((LinearLayout) cellView.findViewById(R.id.layout))
								.setBackgroundResource(R.drawable.common_item_selector_down);
					} else {
						((ImageView) cellView
								.findViewById(R.id.iv_operation_select_item))
								.setVisibility(View.VISIBLE);
						((LinearLayout) cellView.findViewById(R.id.layout))
								.setBackgroundResource(R.drawable.common_item_selector);
					}

					// "icon" is the list position assigned when the row was built, for example 0
					// for Sina and 1 for Tencent.
					shareImage.setBackgroundDrawable(shareMenuIcons
							.get(data_item.getInt("icon")));
					TextView mtextview = ((TextView) cellView
							.findViewById(R.id.sharetype));
					mtextview.setText(data_item.getString("appname"));
				}
				return cellView;
			}

		};
		mDialog = new OperationSelectDialog(
				context, context.getString(R.string.util_share_button_text),
				shareCell, result, new OperationSelectDialog.DialogItemClick() {

					@Override
					public void onDialogItemClick(int optionId) {
						// optionId is used directly as the row index into result.
						DataItemDetail item = result.getItem(optionId);

						if (item != null) {
							// The flags are checked in order. A row with none of them returns
							// without closing the dialog; every other branch ends in hidden().
							// Exceptions from systemShare, such as an ActivityNotFoundException
							// from startActivity, are logged and the waiting tip is hidden before
							// the dialog closes.
							if (item.getBoolean("isSinaWeiBo")) {
								weiboShare("sina.weibo",
										item.getString("appname"));
							} else if (item.getBoolean("isTencentWeibo")) {
								weiboShare("qq.weibo",
										item.getString("appname"));
							} else if (item.getBoolean("isSystemShare")) {// 系统分享
								try {
									systemShare(item);
								} catch (Exception e) {
									AppUtil.print(e);
									TipDialog.hiddenWaitingTips();
								}
							} else
								return;
							hidden();
						}
					}
				});
		onShowing = false;
	}

	/**
	 * 系统分享
	 * 
	 * @param row
	 *            被选中的菜单行；分享内容取自 item
	 */
	private void systemShare(DataItemDetail row) {
		// The SMS package gets ACTION_VIEW with an sms_body extra. The two listed mail packages
		// get ACTION_SENDTO with a mailto: URI, a subject and a body. Any other package gets
		// ACTION_SEND text/plain carrying the SMS text. setPackage limits each intent to the
		// chosen app.
		String packageName = row.getString("packagename");
		if (packageName.equals("com.android.mms")) {// 短信
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("sms_body", item.getString("smssharetxt")); // 获取短信内容
			intent.setPackage(packageName);
			context.startActivity(intent);
		} else if (packageName.equals("com.google.android.gm")
				|| packageName.equals("com.htc.android.mail")) {// 邮件应用，以 mailto 方式调用
			Intent mIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("mailto:"));
			mIntent.putExtra(Intent.EXTRA_TEXT,
					item.getString("emailsharetxt"));
			mIntent.putExtra(Intent.EXTRA_SUBJECT,
					item.getString("emailsharesubject"));
			mIntent.setPackage(packageName);
			context.startActivity(mIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, item.getString("smssharetxt"));
			intent.setPackage(packageName);
			context.startActivity(intent);
		}
	}

	public void hidden() {
		// Clearing the reference makes a second call do nothing.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private DataItemResult findAllShareTypes() {
		DataItemResult shareTypeListData = new DataItemResult();
		// Clearing here keeps the icon positions aligned with the rows built below, starting from
		// 0.
		shareMenuIcons.clear();
		// 新浪微博
		DataItemDetail item = new DataItemDetail();
		// The icon index is the list size before the add, so the Sina row gets 0, Tencent gets 1,
		// and system apps get 2 and up.
		item.setIntValue("icon", shareMenuIcons.size());
		item.setStringValue("appname",
				AppCoreInfo.getString(R.string.util_share_weibo_sina));
		item.setBooleanValue("isSinaWeiBo", true);
		shareMenuIcons.add(AppCoreInfo.getDrawable(R.drawable.share_sina_icon));
		shareTypeListData.addItem(item);
		// 腾讯
		item = new DataItemDetail();
		item.setIntValue("icon", shareMenuIcons.size());
		item.setStringValue("appname",
				AppCoreInfo.getString(R.string.util_share_weibo_tencent));
		item.setBooleanValue("isTencentWeibo", true);
		shareMenuIcons.add(AppCoreInfo.getDrawable(R.drawable.share_qq_icon));
		shareTypeListData.addItem(item);
		// 加载系统分享里面的内容
		PackageManager pManager = AppMain.getApp().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		List<ResolveInfo> shareTypeList = pManager.queryIntentActivities(
				intent, 0);
		// 校园分享主要支持的应用
		for (String packageName : AppSettings.campusShareSupportApps) {
			for (ResolveInfo pi : shareTypeList) {
				if (pi.activityInfo.packageName != null &&
						pi.activityInfo.packageName.equals(packageName)) {
					item = new DataItemDetail();
					item.setIntValue("icon", shareMenuIcons.size());
					item.setStringValue("appname", pi.loadLabel(pManager)
							.toString());
					item.setStringValue("packagename", pi.activityInfo.packageName);
					item.setBooleanValue("isSystemShare", true);
					shareMenuIcons.add(pi.loadIcon(pManager));
					shareTypeListData.addItem(item);
					break;
				}
			}
		}
		return shareTypeListData;
	}

	public void weiboShare(String shareTarget, String shareTitle) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		DataItemDetail OAUTH_INFO;
		// Any target containing "sina" uses the Sina token; every other target uses the QQ token.
		if (shareTarget.contains("sina")) {
			OAUTH_INFO = getSinaOauthInfo();
		} else {
			OAUTH_INFO = getQQOauthInfo();
		}

		TipDialog.showWaitingTips();
		// OAUTH_INFO 为空的话，则调用授权登录界面
		if (OAUTH_INFO == null) {
			intent.setClass(context, WeiboAuthorizeActivity.class);
		}
		// OAUTH_INFO 不为空的话，则调用发送界面
		else {
			intent.setClass(context, WeiboSendActivity.class);
		}

		// Both activities receive the same extras.
		bundle.putString("share_txt", item.getString("weibosharetxt"));
		bundle.putString("share_img", item.getString("weiboshareimg"));
		bundle.putString("share_from", shareTitle);
		bundle.putString("share_target", shareTarget);
		TipDialog.hiddenWaitingTips();
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	// ----------- 以下静态方法 -------------------//
	/**
	 * 取得新浪授权
	 * 
	 * @return DataItemDetail
	 */
	public static DataItemDetail getSinaOauthInfo() {
		return getOauthInfo(WEIBO_STORE_KEY_SINA);
	}

	/**
	 * 取得腾讯授权
	 * 
	 * @return DataItemDetail
	 */
	public static DataItemDetail getQQOauthInfo() {
		return getOauthInfo(WEIBO_STORE_KEY_QQ);
	}

	/**
	 * 保存新浪授权
	 * 
	 * @return boolean
	 */
	public static boolean saveSinaOauthInfo(DataItemDetail OAUTH_INFO) {
		return saveOauthInfo(WEIBO_STORE_KEY_SINA, OAUTH_INFO);
	}

	/**
	 * 保存腾讯授权
	 * 
	 * @return boolean
	 */
	public static boolean saveQQOauthInfo(DataItemDetail OAUTH_INFO) {
		return saveOauthInfo(WEIBO_STORE_KEY_QQ, OAUTH_INFO);
	}

	/**
	 * 移除新浪授权
	 * 
	 * @return boolean
	 */
	public static boolean removeSinaOauthInfo() {
		return removeOauthInfo(WEIBO_STORE_KEY_SINA);
	}

	/**
	 * 移除腾讯授权
	 * 
	 * @return boolean
	 */
	public static boolean removeQQOauthInfo() {
		return removeOauthInfo(WEIBO_STORE_KEY_QQ);
	}

	/**
	 * 保存OAUTH Token 和 TokenSecret信息
	 * 
	 * @param String
	 *            OAUTH_CACHE_KEY
	 * @param DataItemDetail
	 *            OAUTH_INFO
	 * @return boolean
	 */
	private static boolean saveOauthInfo(String OAUTH_CACHE_KEY,
			DataItemDetail OAUTH_INFO) {
		if (OAUTH_INFO != null) {
			// Writes only when the status is true and both the token and the secret are non-empty;
			// otherwise nothing is stored and false is returned.
			if (OAUTH_INFO.getBoolean("OAUTH_STATUS")
					&& OAUTH_INFO.getString("OAUTH_TOKEN").length() >= 1
					&& OAUTH_INFO.getString("OAUTH_TOKEN_SECRET").length() >= 1) {
				return AppCoreInfo.getCoreDB().saveItemCache("CORE_CAMPUS_SHARE",
						OAUTH_CACHE_KEY, OAUTH_INFO);
			}
		}
		return false;
	}

	/**
	 * 取得OAUTH Token 和 TokenSecret信息
	 * 
	 * @param String
	 *            OAUTH_CACHE_KEY
	 * @return DataItemDetail
	 */
	private static DataItemDetail getOauthInfo(String OAUTH_CACHE_KEY) {
		DataItemDetail OAUTH_INFO = AppCoreInfo.getCoreDB()
				.getItemCache("CORE_CAMPUS_SHARE", OAUTH_CACHE_KEY);
		// Returns null for a missing entry, a false status or an empty token or secret, so a
		// non-null result always has all three set.
		if (OAUTH_INFO == null || !OAUTH_INFO.getBoolean("OAUTH_STATUS")) {// 没有授权
			OAUTH_INFO = null;
		} else if (OAUTH_INFO.getString("OAUTH_TOKEN").length() < 1
				|| OAUTH_INFO.getString("OAUTH_TOKEN_SECRET").length() < 1) {
			// TOKEN OR TOKEN_SECRET 为空
			OAUTH_INFO = null;
		}
		return OAUTH_INFO;
	}

	/**
	 * 移除OAUTH Token 和 TokenSecret信息
	 * 
	 * @param String
	 *            OAUTH_CACHE_KEY
	 * @return boolean
	 */
	private static boolean removeOauthInfo(String OAUTH_CACHE_KEY) {
		// True when the DB reports at least one removed entry.
		return (AppCoreInfo.getCoreDB()
				.removeItemCache("CORE_CAMPUS_SHARE", OAUTH_CACHE_KEY) > 0);
	}

}// ContentShareUtil //
