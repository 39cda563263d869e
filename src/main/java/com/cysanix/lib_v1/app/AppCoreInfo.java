/*
 * Holds the two database helpers as class-wide singletons opened by openDataBases, with getters
 * that open them on demand through the Application instance, and two resource lookups that also go
 * through that instance.
 */
package com.cysanix.lib_v1.app;

import android.graphics.drawable.Drawable;

import com.cysanix.lib_v1.db.DataAppCacheDB;
import com.cysanix.lib_v1.db.DataAppCoreDB;

/**
 * 应用的数据库和资源
 */
public class AppCoreInfo {

	private static DataAppCoreDB coreDB = null;
	private static DataAppCacheDB cacheDB = null;

	/** 打开两个数据库（AppMain 启动时调用）；已打开的先关闭 */
	static synchronized void openDataBases(AppMain app) {
		// Both helpers are recreated together, so a getter that finds only its own helper missing
		// also closes and replaces the other one.
		if (coreDB != null) {
			coreDB.close();
		}
		if (cacheDB != null) {
			cacheDB.close();
		}
		coreDB = new DataAppCoreDB(app);
		cacheDB = new DataAppCacheDB(app);
	}

	public static synchronized DataAppCoreDB getCoreDB() {
		if (coreDB == null) {
			openDataBases(AppMain.getApp());
		}
		return coreDB;
	}

	public static synchronized DataAppCacheDB getCacheDB() {
		if (cacheDB == null) {
			openDataBases(AppMain.getApp());
		}
		return cacheDB;
	}

	public static String getString(int resId) {
		return AppMain.getApp().getString(resId);
	}

	public static Drawable getDrawable(int resId) {
		return AppMain.getApp().getResources().getDrawable(resId);
	}
}
