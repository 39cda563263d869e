/*
 * Static helpers that reach the Application instance through AppMain.getApp: log output gated on
 * the debuggable flag, package and process facts, readable file sizes and times, and a debug HTTP
 * proxy kept as host, port and enable entries under CORE_DEBUG_PROXY in the core database.
 */
package com.cysanix.lib_v1.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.util.Log;

import com.cysanix.lib_v1.db.DBTypes;
import com.cysanix.lib_v1.db.DataAppCoreDB;
import com.cysanix.lib_v1.settings.LocalSettings;

import org.apache.http.HttpHost;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志、应用信息、文件大小和调试代理设置
 */
public class AppUtil {

	private static final String LOG_TAG = LocalSettings.APP_PRODUCT_NAME;

	/** 调试信息，只在可调试的安装包中输出 */
	public static void print(String msg) {
		if (allowDebug()) {
			Log.d(LOG_TAG, String.valueOf(msg));
		}
	}

	public static void print(Throwable e) {
		// Unlike print(String), stack traces are logged at warning level whether or not the build
		// is debuggable.
		Log.w(LOG_TAG, Log.getStackTraceString(e));
	}

	public static void error(String msg) {
		Log.e(LOG_TAG, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(LOG_TAG, tag + ": " + msg);
	}

	/** 安装的应用可调试时为 true */
	public static boolean allowDebug() {
		AppMain app = AppMain.getApp();
		// False before AppMain.onCreate has run, so debug messages printed earlier are dropped.
		return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getClassName(Class<?> cls) {
		return cls == null ? "" : cls.getSimpleName();
	}

	public static String getClassName(Object object) {
		return object == null ? "" : getClassName(object.getClass());
	}

	private static PackageInfo packageInfo() {
		try {
			return AppMain.getApp().getPackageManager().getPackageInfo(AppMain.getApp().getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String appName() {
		AppMain app = AppMain.getApp();
		return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
	}

	public static String appVersionName() {
		PackageInfo info = packageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int appVersionCode() {
		PackageInfo info = packageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/** 当前进程是否是应用的其他进程（进程名带 ":"） */
	public static boolean currentProcessIsRemoteProcess() {
		ActivityManager am = (ActivityManager) AppMain.getApp().getSystemService(Context.ACTIVITY_SERVICE);
		// A null list, or no entry for this pid, gives false, so the caller takes the main-process
		// path.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid && process.processName != null) {
					return process.processName.contains(":");
				}
			}
		}
		return false;
	}

	/** 安装包的路径 */
	public static String getPackagePath() {
		String path = AppMain.getApp().getApplicationInfo().sourceDir;
		return path == null ? "" : path;
	}

	/** 核心数据库文件的路径 */
	public static String getCoreDbPath() {
		return AppMain.getApp().getDatabasePath(DataAppCoreDB.DB_FILE_NAME).getAbsolutePath();
	}

	/** 文件的大小，例如 "1.5 MB" */
	public static String getFileSize(String path) {
		// A missing file has length 0 and shows as "0 B".
		return getStringSize(new File(path).length());
	}

	/** 文件的修改时间，例如 "2013-05-01 12:30:00" */
	public static String getFileModifyTime(String path) {
		// A missing file has modification time 0, so this formats the epoch in the device's time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(new File(path).lastModified()));
	}

	/** 字节数的可读形式：B、KB、MB、GB */
	public static String getStringSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		// Divides by 1024 until below 1024 or at TB. Example: 1536 takes one division, value 1.5
		// and unit 0, giving "1.50 KB"; 2^50 bytes stops at "1024.00 TB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f %s", value, units[unit]);
	}

	/** 保存调试用的 HTTP 代理（保存在核心数据库中） */
	public static void setDebugProxyHttpHost(String host, int port) {
		DataAppCoreDB db = AppCoreInfo.getCoreDB();
		db.setStrValue(DBTypes.CORE_DEBUG_PROXY, "host", host == null ? "" : host.trim());
		db.setIntValue(DBTypes.CORE_DEBUG_PROXY, "port", port);
	}

	/** 保存的调试代理；没有主机或端口时返回 null */
	public static HttpHost getDebugProxyHttpHost() {
		DataAppCoreDB db = AppCoreInfo.getCoreDB();
		String host = db.getStrValue(DBTypes.CORE_DEBUG_PROXY, "host");
		int port = db.getIntValue(DBTypes.CORE_DEBUG_PROXY, "port");
		// A missing host reads back as "" and a missing port as 0, so nothing saved gives null; so
		// does a port outside 1 to 65535.
		if (host.length() < 1 || port <= 0 || port > 65535) {
			return null;
		}
		return new HttpHost(host, port);
	}

	public static void setDebugProxyEnable(boolean enable) {
		AppCoreInfo.getCoreDB().setIntValue(DBTypes.CORE_DEBUG_PROXY, "enable", enable ? 1 : 0);
	}

	public static boolean getDebugProxyEnable() {
		// Any stored value other than 1, including no entry, means disabled.
		return AppCoreInfo.getCoreDB().getIntValue(DBTypes.CORE_DEBUG_PROXY, "enable") == 1;
	}
}
