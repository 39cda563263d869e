/*
 * Shows a pushed notification as a dialog built from the launching intent's extras and, on
 * confirm, opens the linked page. notifyCheck fills the text, clears cached notify entries and
 * picks either a confirm/cancel pair or a single dismiss button; it runs on creation and again in
 * onNewIntent. When the session store holds no activity name for the message and this is the only
 * activity open, the splash screen is started and this dialog finished. onResume removes the
 * system notification whose id arrived in notifytag.
 */
package com.obdanex.assistant.pages;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.ShowWebPageActivity;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.ObjectSessionStore;
import com.cysanix.lib_v1.device.DeviceUtil;

public class NotifyDialogActivity extends BasicActivity {
	private TextView sureButton;

	private TextView cancelButton;

	private TextView nothingButton;

	private TextView contentText;

	private RelativeLayout both, single;

	/**
	 * System notification id from the extras; at zero onResume cancels nothing.
	 */
	private int notifyTag = 0;


	@Override
	protected void onInitParams(Bundle bundle) {}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.notify_dialog);
		sureButton = (TextView) findViewById(R.id.sure);
		cancelButton = (TextView) findViewById(R.id.cancel);
		nothingButton = (TextView) findViewById(R.id.no);
		contentText = (TextView) findViewById(R.id.content);
		both = (RelativeLayout) findViewById(R.id.both);
		single = (RelativeLayout) findViewById(R.id.single);
		this.notifyCheck();
	}

	private void notifyCheck() {
		if (this.getIntent() != null) {
			final Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				String okButtonText = bundle.getString("okbuttontext");
				String content = bundle.getString("content");
				// Without content nothing is set up, so the layout's default texts stay and no
				// button gets a listener.
				if (content != null) {
					String currentActivity = (String) ObjectSessionStore
							.popObject(bundle
									.getString("messageUniqueKey"));
					// No stored activity name and a stack of one means nothing else of the app is
					// open; the splash is started and this screen finished, and the setup below
					// still runs.
					if (TextUtils.isEmpty(currentActivity)
							&& AppActivities.getActivityStackSize() == 1) {
						startActivity(new Intent(this, LoadingADActivity.class));
						finish();
					}
					String notifyType = bundle.getString("notifytype");
					notifyTag = bundle.getInt("notifytag");
					// The notify type and the stored activity name are both keys in the same cache
					// list, and each non-empty one is removed.
					if (!TextUtils.isEmpty(notifyType)) {
						AppCoreInfo
								.getCacheDB()
								.removeItemCache(
										"CACHE_NOTIFY_LIST_ASSISTANT",
										notifyType);
					}
					if (!TextUtils.isEmpty(currentActivity)) {
						AppCoreInfo
								.getCacheDB()
								.removeItemCache(
										"CACHE_NOTIFY_LIST_ASSISTANT",
										currentActivity);
					}

					if (okButtonText != null && okButtonText.length() > 0) {
						sureButton.setText(okButtonText);
					}
					contentText.setText(content);
					contentText.setMovementMethod(new ScrollingMovementMethod());
					// Leaves 300 dp for the rest of the dialog: a 1920 px screen at density 3
					// gives 1920 - 900 = 1020 px, and longer text scrolls.
					contentText
							.setMaxHeight((int) (DeviceUtil
									.getScreenPixelsHeight() - 300f
									* DeviceUtil.getScreenDensity()));
					boolean haserror = bundle.getBoolean("haserror");
					// Error notices show only the single dismiss button, so the confirm button
					// gets no listener.
					if (haserror) {
						both.setVisibility(View.GONE);
						single.setVisibility(View.VISIBLE);
					} else {
						both.setVisibility(View.VISIBLE);
						single.setVisibility(View.GONE);
						sureButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitToActivity(bundle);
							}
						});
					}
					nothingButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NotifyDialogActivity.this.finish();
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NotifyDialogActivity.this.finish();
						}
					});
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Done in onResume, which also follows onNewIntent, so a tag set by a newer notice is
		// cleared once the dialog is back in front.
		if (notifyTag > 0 && notificationManager != null) {
			notificationManager.cancel(notifyTag);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// As the only open activity the new notice is dropped for the splash; otherwise the dialog
		// rebuilds itself from the new intent.
		if(AppActivities.getActivityStackSize() == 1) {
			startActivity(new Intent(this,LoadingADActivity.class));
			finish();
		}else{
			// 使用新的通知内容刷新界面
			setIntent(intent);
			this.notifyCheck();
			super.onNewIntent(intent);
		}
		
	}

	private void submitToActivity(Bundle bundle) {
		String pushurltype = bundle.getString("pushtype");
		// pushtype picks the target; any other value opens nothing, and the dialog closes either
		// way.
		if ("inurl".equals(pushurltype)) {
			ShowWebPageActivity.showWebPage(this, "", bundle.getString("pushurl"));
		} else if ("article".equals(pushurltype)) {
			BookDetailInfoActivity.showBookPage(this, bundle.getString("pushurl"), "", "");
		} else if ("topic".equals(pushurltype)) {
			TopicDetailInfoActivity.showSpecialPage(this, bundle.getString("pushurl"), "");
		} else if ("outurl".equals(pushurltype)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("pushurl"))));
		}
		this.finish();
	}
}
