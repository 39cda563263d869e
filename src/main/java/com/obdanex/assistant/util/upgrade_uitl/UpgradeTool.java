/*
 * Drives the in-app upgrade: it shows a forced or optional upgrade dialog, picks a path by network
 * type, and starts the download through AppVersionCheck.checkIntent with upgradeHandler. The
 * handler then gets status codes 0 to 4 (start, progress, success, failure, end) and keeps one
 * status-bar notification under a fixed id, using the shared notificationManager and notification
 * fields. getFilePath runs before each dialog so that file_name and folder_path are ready for the
 * notification text and the install intent built on success. The static isUpgradeing flag tracks
 * whether a download is under way.
 */
package com.obdanex.assistant.util.upgrade_uitl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.obdanex.assistant.R;
import com.obdanex.assistant.util.AppMainForAssistant;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.upgrade.AppVersionCheck;

/**
 * 升级助手
 * 
 */
public class UpgradeTool {
	/** 通知的id */
	private static final int NOTIFICATION_ID = 291;
	/** 下载文件名 */
	private String file_name = null;
	/** 保存地址路径 */
	private String folder_path = null;
	/** 状态通知管理对象 */
	private NotificationManager notificationManager = null;
	/** 通知对象 */
	private Notification notification = null;
	/** 是否正在升级 */
	public static boolean isUpgradeing = false;

	/**
	 * 强制升级
	 */
	public void forceUpgradeInfo(final DataItemDetail clientInfo) {
		// Sets folder_path and file_name first, because the handler later reads them for the
		// notification title and the install path.
		getFilePath(clientInfo);
		String versionname = clientInfo.getString("versionname").trim();
		String updatelog = clientInfo.getString("updatelog").trim();
		// The version name and update log are passed as the first and second format arguments.
		String content = String.format(AppCoreInfo
				.getString(R.string.version_check_tips_force_upgrade),
				versionname, updatelog);
		// 弹出对话框
		TipDialog.showAlert(AppMain.getApp().getString(
				R.string.version_check_tips_new_version), content,
				AppMain.getApp().getString(
						R.string.version_check_button_force_upgrade),
				new DialogInterface.OnClickListener() {
					// On mobile data the user must confirm again. On Wi-Fi the download starts at
					// once. With neither, only a download-error tip is shown.
					@Override
					public void onClick(DialogInterface dlg, int whichButton) {
						// 检查网络状况是否为有效网络
						if (NetworkManager.isMobileNetwork()) {
							// 弹出"不是WIFI,是否升级?"对话框
							TipDialog.showConfirm(AppCoreInfo
									.getString(R.string.common_dialog_confirm_title),
									AppCoreInfo
											.getString(R.string.version_check_tips_download_not_wifi),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Only the positive button starts the download; any
											// other button just closes the confirm dialog.
											switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// 下载新客户端
												AppVersionCheck.checkIntent(
														clientInfo,
														"/51jobbook/",
														upgradeHandler);
												break;
											}
										}
									});
						} else if (NetworkManager.isWIFI()) {
							// The download reports its progress to upgradeHandler, which updates
							// the notification below.
							AppVersionCheck.checkIntent(clientInfo,
									"/51jobbook/", upgradeHandler);
						} else {
							TipDialog
									.showTips(AppCoreInfo
											.getString(R.string.version_check_tips_download_error));
						}
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning true consumes every key, Back included, so keys cannot dismiss
						// the forced dialog.
						return true;
					}
				});
	}

	/** 非强制升级 */
	public void normalUpgradeInfo(final DataItemDetail clientInfo) {
		// Same path setup as the forced flow, needed before any handler message arrives.
		getFilePath(clientInfo);
		String versionname = clientInfo.getString("versionname").trim();
		String updatelog = clientInfo.getString("updatelog").trim();
		// 格式化处理版本更新信息
		String content = String.format(AppCoreInfo
				.getString(R.string.version_check_tips_has_new_version),
				versionname, updatelog);
		// 弹出确认对话框
		TipDialog.showConfirm(AppMain.getApp().getString(
				R.string.version_check_tips_new_version), content,
				AppMain.getApp().getString(
						R.string.version_check_button_confirm_upgrade),
				AppMain.getApp().getString(
						R.string.version_check_button_cancel_upgrade),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int whichButton) {
						// Only the confirm button goes on; cancel closes the dialog without
						// touching isUpgradeing.
						if (whichButton == DialogInterface.BUTTON_POSITIVE) {// 确认
							// 判断网络状况是否为有效网络
							if (NetworkManager.isMobileNetwork()) {
								// 弹出"不是WIFI,是否升级?"对话框
								TipDialog
										.showConfirm(
												AppCoreInfo
														.getString(R.string.common_dialog_confirm_title),
												AppCoreInfo
														.getString(R.string.version_check_tips_download_not_wifi),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// As in the forced flow, the mobile-data prompt
														// downloads only on its positive button.
														switch (which) {
														case DialogInterface.BUTTON_POSITIVE:
															// 下载新客户端
															AppVersionCheck
																	.checkIntent(
																			clientInfo,
																			"/51jobbook/",
																			upgradeHandler);
															break;
														}
													}
												});
							} else if (NetworkManager.isWIFI()) {
								AppVersionCheck.checkIntent(clientInfo,
										"/51jobbook/", upgradeHandler);
							} else {
								TipDialog
										.showTips(AppCoreInfo
												.getString(R.string.version_check_tips_download_error));
							}
						}
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back returns false so the dialog handles it and the optional upgrade can
						// be dismissed; all other keys are consumed.
						return keyCode != KeyEvent.KEYCODE_BACK;
					}
				});
	}

	/** 升级异步通讯工具 */
	private Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 start, 1 progress with the percentage in arg1, 2 success, 3 failure with a
			// message in obj, 4 end.
			switch (msg.what) {
			// Code 0 must come first: it creates notificationManager and notification, which codes
			// 1 to 3 rely on.
			case 0:// 开始进行升级
				// 设置升级状态
				isUpgradeing = true;
				// 初始化通知
				initNotification();

				// 设置RemoteView中下载控件的数据
				notification.contentView.setProgressBar(
						R.id.download_progressbar, 100, 0, false);
				// The bar starts at 0 of a maximum of 100, and the text shows 0 followed by the
				// percent string.
				notification.contentView.setTextViewText(
						R.id.download_text_apkname, file_name);
				notification.contentView.setTextViewText(
						R.id.download_progress_text,
						String.valueOf(0)
								+ AppMain.getApp().getString(
										R.string.common_text_percent));
				// FLAG_NO_CLEAR stops the user from swiping the notification away during the
				// download.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				// Tapping during the download fires an empty intent.
				notification.contentIntent = PendingIntent.getActivity(
						AppMainForAssistant.getApp(), notification.hashCode(),
						new Intent(), NOTIFICATION_ID);

				// 在状态栏显示自定义View通知
				notificationManager.notify(NOTIFICATION_ID, notification);
				break;

			// arg1 is read as a percentage of 100; for arg1 = 42 the bar sits at 42 of 100 and the
			// text reads 42 plus the percent string.
			case 1:// 下载进度更新
				// 设置升级状态
				isUpgradeing = true;
				// 设置RemoteView中下载控件的数据
				notification.contentView.setProgressBar(
						R.id.download_progressbar, 100, msg.arg1, false);
				notification.contentView.setTextViewText(
						R.id.download_progress_text,
						String.valueOf(msg.arg1)
								+ AppMain.getApp().getString(
										R.string.common_text_percent));
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notification.contentIntent = PendingIntent.getActivity(
						AppMainForAssistant.getApp(), notification.hashCode(),
						new Intent(), NOTIFICATION_ID);

				// 在状态栏显示自定义View通知
				notificationManager.notify(NOTIFICATION_ID, notification);
				break;

			case 2:// 升级成功
				isUpgradeing = false;
				// 下载完成后，隐藏下载进度条
				notification.contentView.setViewVisibility(
						R.id.download_progressbar, View.GONE);
				// 设置通知内容,附带安装意图
				notification.setLatestEventInfo(AppMain.getApp(), file_name,
						AppMain.getApp().getString(
								R.string.version_check_tips_download_success_install),
						getNotificationPendingIntent());
				// The bar is hidden and the click becomes the install intent for folder_path plus
				// file_name. FLAG_AUTO_CANCEL removes the notification once it is tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// 为通知项设置点击操作[安装意图]
				notification.contentIntent = getNotificationPendingIntent();

				// 在状态栏显示自定义View通知
				notificationManager.notify(NOTIFICATION_ID, notification);
				break;

			case 3: {// 升级失败
				// A fresh notification from secondNotification drops the old flags and progress
				// state before the error text is shown.
				isUpgradeing = false;
				// 重新创建Notification，隐藏下载进度条
				secondNotification();
				// 设置RemoteView中下载控件的数据
				notification.contentView.setViewVisibility(
						R.id.download_progressbar, View.GONE);
				notification.contentView.setTextViewText(
						R.id.download_text_apkname, file_name);
				// msg.obj must be non-null here, since toString is called on it.
				notification.contentView.setTextViewText(
						R.id.download_progress_text, msg.obj.toString());
				// 为通知项，执行点击操作[什么都不做]
				notification.contentIntent = PendingIntent.getActivity(
						AppMainForAssistant.getApp(), notification.hashCode(),
						new Intent(), NOTIFICATION_ID);

				// 更新自定义View通知
				notificationManager.notify(NOTIFICATION_ID, notification);
			}
				break;

			case 4:// 升级结束
				isUpgradeing = false;
				// Cancels the fixed id and clears both fields, so a later upgrade must start again
				// with code 0.
				destroyNotification();
				break;
			}
		}
	};

	/**
	 * 初始化通知
	 */
	private void initNotification() {
		// 创建状态通知管理对象
		notificationManager = (NotificationManager) AppMain.getApp()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建通知对象
		notification = new Notification(R.drawable.app_assistant_icon,
				AppMain.getApp()
						.getString(R.string.version_check_tips_going_now),
				System.currentTimeMillis());
		// 自定义下载通知View
		notification.contentView = new RemoteViews(AppMain.getApp()
				.getPackageName(), R.layout.download_notify_dialog);
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知之后，通知被取消
		notification.contentIntent = PendingIntent.getActivity(
				AppMainForAssistant.getApp(), notification.hashCode(),
				new Intent(), NOTIFICATION_ID);
		// 在状态栏显示自定义View的通知
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * 第二次发送通知
	 */
	private void secondNotification() {
		if (notificationManager != null) {
			notification = null;
		}
		// 创建通知对象
		notification = new Notification(R.drawable.app_assistant_icon,
				AppMain.getApp()
						.getString(R.string.version_check_tips_going_now),
				System.currentTimeMillis());
		// 自定义下载通知View
		notification.contentView = new RemoteViews(AppMain.getApp()
				.getPackageName(), R.layout.download_notify_dialog);
		// Unlike initNotification, this does not post; the failure case posts after it fills in
		// the text.
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知之后，通知被取消
	}

	/**
	 * 销毁通知
	 */
	private void destroyNotification() {
		// The null checks let this run even when code 0 never arrived.
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
			notificationManager = null;
		}
		if (notification != null) {
			notification = null;
		}
	}

	/**
	 * @return PendingIntent[将安装程序,封装到PendingIntent实例中]
	 */
	private PendingIntent getNotificationPendingIntent() {

		// The request code is the notification's hash and the wrapped intent opens the installer
		// on the saved APK; notification must already exist here.
		PendingIntent contentIntent = PendingIntent.getActivity(
				AppMain.getApp(),// 发出该intent的app
				notification.hashCode(),// 对应此intent的请求码
				FileTool.getIntentFromFile(folder_path + file_name), 0);// PendingIntent
		// 又对该intent进行了一次包装，此时contentIntent就对应安装文件intent

		return contentIntent;
	}

	/**
	 * 格式化存放路径
	 * 
	 */
	private void getFilePath(DataItemDetail clientInfo) {
		String version_name = clientInfo.getString("versionname").trim();
		// Builds the folder under the external storage root.
		folder_path = Environment.getExternalStorageDirectory().getPath()
				+ "/51jobbook/";
		// For example, version name 2.1 gives a file name ending in -2.1.apk inside that folder.
		file_name = "51job-" + version_name + ".apk";
	}
}
