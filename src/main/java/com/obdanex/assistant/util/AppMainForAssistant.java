/*
 * Application class that, outside the remote process, runs the version-based database reset, loads
 * the list auto-load flag and registers a listener on the message pull service. Each received push
 * message either opens a dialog directly over the current sliding-menu activity when the app is in
 * the foreground, or becomes a system notification whose details are cached under a unique key. A
 * message whose key is already cached is skipped, which drops repeats. Static fields also track
 * back-key timing for the press-twice-to-exit flow.
 */
package com.obdanex.assistant.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.NotifyDialogActivity;
import com.obdanex.assistant.pages.slidmenu.SlidingFragmentActivity;
import com.obdanex.assistant.user.UserSettings;
import com.obdanex.assistant.usermannager.DB_clean;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.data.ObjectSessionStore;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.net.pull.MessagePullListener;
import com.cysanix.lib_v1.net.pull.MessagePullService;
import com.cysanix.lib_v1.net.pull.MessagePullStatusCode;
import com.cysanix.lib_v1.settings.LocalSettings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMainForAssistant extends AppMain
{
	/**
	 * Time of the last back press that showed the exit toast; 0 means none is pending.
	 */
	private static long firstTimeOfClickBackKey = 0;
	private static Toast exitTipsLayer = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Skipping the remote process keeps the database work and the listener registration to the
		// main process.
		if (!AppUtil.currentProcessIsRemoteProcess())
			initAppData();
	}

	private void initAppData()
	{
		// Runs before settings are read, so they come from a database already updated for the
		// current version.
		updataDataBase();
		LocalSettings.LIST_VIEW_AUTO_TURNPAGE = UserSettings.getListViewAutoLoadState();
		MessagePullService.setListener(new MessagePullListener()
		{
			@Override
			public void onMessageReceived(MessagePullService service, DataJsonResult msg)
			{
				showNotifyOnTitle(msg);
			}

			@Override
			public void onError(MessagePullService service, MessagePullStatusCode errorCode)
			{
				// Errors reach the user only when debugging is allowed.
				if (AppUtil.allowDebug())
					TipDialog.showTips(getString(R.string.service_error_tips) + errorCode + "|" + service.getErrorMessage());
			}

			@Override
			public void onStart(MessagePullService service)
			{
				if (AppUtil.allowDebug())
					AppUtil.error("MessagePullService::onStart");
			}

			@Override
			public void onSuccess(MessagePullService service)
			{
				if (AppUtil.allowDebug())
					AppUtil.error("MessagePullService::onSuccess" + "|" + service.getToken());
			}
		});
	}

	private void updataDataBase()
	{
		DB_clean.cleanDataBase();
	}

	private static int notifyCount = 0;

	private void showNotifyOnTitle(final JSONObject msg)
	{
		try
		{
			// Incremented for every message, including those dropped below.
			notifyCount++;
			// getString throws JSONException when "content" is missing; the catch below logs it
			// and the message is dropped.
			String content = msg.getString("content");

			if (content == null || content.length() < 1) {
				return;
			}

		    String pushType = "";
	    	String pushUrl = "";
	    	String okButtonText = "";
			String tipsText = getString(R.string.app_pull_service_url);
			// The key defaults to the push type, which stays empty when "pushtype" is absent.
			String messageUniqueKey = pushType;
			// Removing "messageid" before hashing means two link messages that differ only in that
			// id get the same key.
			msg.remove("messageid");

			if (msg.has("pushtype"))
				messageUniqueKey = pushType = msg.getString("pushtype").trim();
			if (msg.has("pushurl"))
				pushUrl = msg.getString("pushurl").trim();
			if (msg.has("ok_button_text"))
				okButtonText = msg.getString("ok_button_text").trim();

			// Link pushes are keyed by an MD5 of the whole remaining message, so distinct links
			// get distinct entries; other types use the type string itself, so while an entry such
			// as "article" is cached, later messages of that type are skipped.
			if (pushType.equalsIgnoreCase("inurl") || pushType.equalsIgnoreCase("outurl"))
				messageUniqueKey = Md5.md5(msg.toString().getBytes());
			/**
			 * 该消息尚未缓存时才显示通知
			 */
			if (AppCoreInfo.getCacheDB().getItemCache("CACHE_NOTIFY_LIST_ASSISTANT", messageUniqueKey) == null)
			{
				Intent notificationIntent = new Intent(this, NotifyDialogActivity.class);
				// SINGLE_TOP with CLEAR_TOP reuses an existing NotifyDialogActivity instead of
				// stacking another one.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Bundle bundle = new Bundle();
				DataItemDetail detail = new DataItemDetail();
				// Example: pushtype "article" with an empty pushurl gives haserror true, with the
				// unique key as notifytype.
				if (!judgeValidity(pushType, pushUrl))
				{
					setBooleanValue(bundle, detail, true);
					setStringValue(bundle, detail, messageUniqueKey);
				}
				else
				{
					setBooleanValue(bundle, detail, false);
					/**
					 * 文章
					 */
					if ("article".equals(pushType))
					{
						setStringValue(bundle, detail, "CACHE_NOTIFY_ARTICLE");
					}
					/**
					 * 专题
					 */
					else if ("topic".equals(pushType))
					{
						setStringValue(bundle, detail, "CACHE_NOTIFY_TOPIC");
					}
					/**
					 * 内联连接
					 */
					else if ("inurl".equals(pushType))
					{
						setStringValue(bundle, detail, "CACHE_NOTIFY_INURL");
					}
					/**
					 * 外部链接
					 */
					else if ("outurl".equals(pushType))
					{
						setStringValue(bundle, detail, "CACHE_NOTIFY_OUTURL");
					}
					else
					{
						// An unknown type such as "video" with a URL is treated the same as a
						// missing field.
						setBooleanValue(bundle, detail, true);
						setStringValue(bundle, detail, messageUniqueKey);
					}
				}
				bundle.putString("pushurl", pushUrl);
				bundle.putString("pushtype", pushType);
				bundle.putString("okbuttontext", okButtonText);
				// The bundle carries the value returned by ObjectSessionStore.insertObject, not
				// the key string itself.
				bundle.putString("messageUniqueKey", ObjectSessionStore.insertObject(messageUniqueKey));
				bundle.putString("content", content);

				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.app_assistant_icon, tipsText, System.currentTimeMillis());
				notification.defaults |= Notification.DEFAULT_SOUND;
				// 指示灯
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				// 点击后自动消失
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				notificationIntent.putExtras(bundle);
				// In the foreground over a sliding-menu activity, the dialog starts at once and
				// nothing is cached or posted; otherwise the details are saved under the key and a
				// notification is posted.
				if (isAppOnForeground() && (AppActivities.getCurrentActivity() instanceof SlidingFragmentActivity))
				{
					AppActivities.getCurrentActivity().startActivity(notificationIntent);
				}
				else
				{
					detail.setStringValue("pushtype", pushType);
					detail.setStringValue("pushurl", pushUrl);
					detail.setStringValue("okbuttontext", okButtonText);
					detail.setStringValue("content", content);
					detail.setStringValue("messageUniqueKey", messageUniqueKey);
					// The notification's hash code is the notification id and the PendingIntent
					// request code. It is stored here and handed to the dialog as notifytag, so the
					// cached entry matches its notification and the dialog clears it.
					detail.setIntValue("notifytag", notification.hashCode());
					notificationIntent.putExtra("notifytag", notification.hashCode());
					AppCoreInfo.getCacheDB().saveItemCache("CACHE_NOTIFY_LIST_ASSISTANT", messageUniqueKey, detail);

					// FLAG_UPDATE_CURRENT replaces the extras of an existing matching
					// PendingIntent with this intent's extras.
					PendingIntent contentIntent = PendingIntent.getActivity(this, notification.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(this, getString(R.string.common_text_new_notify), content, contentIntent);
					// Without a NotificationManager the entry stays cached but nothing is shown,
					// so the same key is still skipped afterwards.
					if (nm != null)
						nm.notify(notification.hashCode(), notification);
				}
			}
		}
		catch (JSONException e)
		{
			AppUtil.print(e);
		}

	}

	/**
	 * True only when both strings are non-null and non-empty.
	 */
	private boolean judgeValidity(final String pushType, final String pushUrl)
	{
		boolean isValidity = true;
		if (pushType == null || pushType.length() < 1)
		{
			isValidity = false;
		}
		if (pushUrl == null || pushUrl.length() < 1)
		{
			isValidity = false;
		}
		return isValidity;

	}

	/**
	 * Writes the same flag to the bundle and the cached detail, so the direct and notification
	 * paths carry matching values.
	 */
	private void setBooleanValue(final Bundle bundle, final DataItemDetail detail, final boolean value)
	{
		bundle.putBoolean("haserror", value);
		detail.setBooleanValue("haserror", value);
	}

	private void setStringValue(final Bundle bundle, final DataItemDetail detail, final String value)
	{
		bundle.putString("notifytype", value);
		detail.setStringValue("notifytype", value);
	}

	private boolean isAppOnForeground()
	{
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApp().getPackageName();
		if (activityManager != null)
		{
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if (appProcesses != null)
			{
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
				{
					// Looks for the process named after the package, the app's default process, at
					// foreground importance.
					if (appProcess.processName.equals(packageName)
							&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	public static void appConfirmExit()
	{
		final long secondTime = System.currentTimeMillis();

		// Example: with firstTime at 0 the interval is huge, so the toast path runs; a press 800
		// ms later exits, one 30 ms later is ignored as a bounce, and one 3000 ms later restarts
		// the window.
		long internalTime = secondTime - firstTimeOfClickBackKey;
		// 如果间隔小于50MS就不予任何响应
		if (internalTime < 50)
			return;

		// 如果两次按键时间间隔在50到2000毫秒之间，则退出
		if ((internalTime >= 50) && (internalTime <= 2000))
		{
			exitApp();
		}
		// 否则，更新firstTime
		else
		{
			firstTimeOfClickBackKey = secondTime;
			// Cancels the previous toast before showing a new one, so toasts do not queue up.
			hiddenExitTipsLayer();
			exitTipsLayer = Toast.makeText(getApp(), R.string.common_text_system_exit_msg, Toast.LENGTH_LONG);
			exitTipsLayer.show();
		}
	}

	public static void exitApp()
	{
		// The push preference, which defaults to on, picks between the two exit routines.
		if (UserSettings.getAcceptPushState())
			appFinish();
		else
			appExit();
	}

	private static void hiddenExitTipsLayer()
	{
		if (exitTipsLayer != null)
		{
			try
			{
				// Failures from cancel are swallowed, and the field is cleared either way.
				exitTipsLayer.cancel();
			}
			catch (final Exception e)
			{
			}
			exitTipsLayer = null;
		}
	}

	public static void resetFirstTimeOfClickBackKey()
	{
		// With the time back at 0, the next back press shows the toast again instead of exiting.
		firstTimeOfClickBackKey = 0;
		hiddenExitTipsLayer();
	}
}
