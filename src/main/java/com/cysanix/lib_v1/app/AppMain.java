/*
 * Application subclass that publishes itself through getApp, opens both databases on creation, and
 * in the main process records a tracking point and starts the message pull service by class name;
 * two static exits finish all activities and optionally kill the process.
 */
package com.cysanix.lib_v1.app;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.cysanix.lib_v1.business.TRACKING;
import com.cysanix.settings.TRACKING_POINTS;

/**
 * 应用的 Application 基类：保存实例，打开数据库，记录启动，启动消息拉取服务
 */
public class AppMain extends Application {

	private static AppMain app = null;

	public static AppMain getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because currentProcessIsRemoteProcess and the other AppUtil helpers read the
		// app through getApp.
		app = this;
		AppCoreInfo.openDataBases(this);
		if (!AppUtil.currentProcessIsRemoteProcess()) {
			TRACKING.record(TRACKING_POINTS.OPEN_CLIENT);
			// 消息拉取服务（com.cysanix.lib_v1.net.pull.MessagePullService）随应用启动
			try {
				startService(new Intent().setClassName(this, "com.cysanix.lib_v1.net.pull.MessagePullService"));
			} catch (Exception e) {
				AppUtil.print(e);
			}
		}
	}

	/**
	 * 关闭所有界面，进程（和其中的服务）继续运行
	 */
	public static void appFinish() {
		AppActivities.finishAll();
	}

	/**
	 * 关闭所有界面并结束进程
	 */
	public static void appExit() {
		appFinish();
		Process.killProcess(Process.myPid());
	}
}
