/*
 * Reads device facts through the application instance from AppMain: display metrics, a persisted
 * device identifier, build strings, telephony data, running processes, CPU speed, and memory and
 * storage usage. Most readers turn a missing or failing source into "" or a zero-size
 * DeviceUsageInfo rather than throwing. The device identifier is created once and stored in the
 * core database. The per-app GUID is derived from it, so getAppGuid changes only if that stored
 * value changes.
 */
package com.cysanix.lib_v1.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.db.DBTypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备的屏幕、标识、系统和存储信息
 */
public class DeviceUtil {

	private static DisplayMetrics metrics() {
		return AppMain.getApp().getResources().getDisplayMetrics();
	}

	public static float getScreenDensity() {
		return metrics().density;
	}

	public static int getScreenPixelsWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenPixelsHeight() {
		return metrics().heightPixels;
	}

	public static int dip2px(float dip) {
		// Rounds to the nearest pixel by adding 0.5 before the int cast truncates; 10 dip at
		// density 1.75 gives 17.5 + 0.5 = 18.0, so 18.
		return (int) (dip * getScreenDensity() + 0.5f);
	}

	/**
	 * 本机的标识：第一次使用时生成，保存在核心数据库中
	 */
	public static synchronized String getUUID() {
		// An empty stored value is treated as no identifier yet; synchronized keeps two first
		// callers from generating and storing two different identifiers.
		String uuid = AppCoreInfo.getCoreDB().getStrValue(DBTypes.CORE_DEVICE_INFO, "uuid");
		if (uuid.length() < 1) {
			uuid = UUID.randomUUID().toString();
			AppCoreInfo.getCoreDB().setStrValue(DBTypes.CORE_DEVICE_INFO, "uuid", uuid);
		}
		return uuid;
	}

	/**
	 * 本机上本应用的标识：32 位十六进制
	 */
	public static String getAppGuid() {
		// Hashes the device UUID joined to the package name with "/", so each app on the same
		// device gets a different value that stays stable while the stored UUID is kept.
		return Md5.md5((getUUID() + "/" + AppMain.getApp().getPackageName()).getBytes());
	}

	public static String getOSMainVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) AppMain.getApp().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** SIM 卡的用户标识；无法读取时返回 "" */
	public static String getSubscriberId() {
		try {
			// Any exception, such as a SecurityException when the phone-state permission is
			// missing, ends in the catch and yields "".
			String id = telephony().getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** 移动网络的类型名，例如 "LTE"；未知时返回 "" */
	public static String getMobileNetworkTypeName() {
		try {
			// Only the listed network codes get a name; any other code, including the unknown
			// type, falls to the default and yields "".
			switch (telephony().getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
			case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
			case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
			case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
			case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
			case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
			case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
			case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
			case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
			case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
			case TelephonyManager.NETWORK_TYPE_NR: return "NR";
			default: return "";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/** 正在运行的进程名 */
	public static List<String> getRunningPrograms() {
		List<String> names = new ArrayList<String>();
		ActivityManager am = (ActivityManager) AppMain.getApp().getSystemService(Context.ACTIVITY_SERVICE);
		// A missing service and a null process list both leave the result empty.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				names.add(process.processName);
			}
		}
		return names;
	}

	/** CPU 的最高主频，例如 "1.2 GHz"；无法读取时返回 "" */
	public static String getCpuFrequency() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			// The sysfs value is in kHz; a missing file, a null line or non-numeric text all end
			// in the catch and return "".
			long khz = Long.parseLong(reader.readLine().trim());
			// 1800000 kHz gives "1.8 GHz"; 800000 kHz is below the threshold and gives "800 MHz"
			// by integer division.
			return khz >= 1000000 ? String.format("%.1f GHz", khz / 1000000.0) : (khz / 1000) + " MHz";
		} catch (Exception e) {
			return "";
		} finally {
			// Closed in finally so the file handle is released on both the success and the failure
			// path.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static int getCpuCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static DeviceUsageInfo getMemoryUsageInfo() {
		ActivityManager am = (ActivityManager) AppMain.getApp().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		if (am != null) {
			am.getMemoryInfo(info);
		}
		// Without the service the MemoryInfo keeps its zero fields, so the result is 0/0 and
		// isValid is false; used memory is total minus available.
		return new DeviceUsageInfo("内存", info.totalMem, info.totalMem - info.availMem);
	}

	private static DeviceUsageInfo storageUsage(String label, File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			// Sizes are block counts times block size; with 1000 blocks of 4096 bytes and 250
			// available, total is 4096000 and used is 3072000.
			long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
			return new DeviceUsageInfo(label, total, total - stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
		} catch (Exception e) {
			// An unreadable path reports 0/0, which callers can filter out with isValid.
			return new DeviceUsageInfo(label, 0, 0);
		}
	}

	public static DeviceUsageInfo getInternalStorageUsageInfo() {
		return storageUsage("内部存储", Environment.getDataDirectory());
	}

	public static DeviceUsageInfo getExternalStorageUsageInfo() {
		// An unmounted card is reported as 0/0 without touching its path.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new DeviceUsageInfo("SD卡", 0, 0);
		}
		return storageUsage("SD卡", Environment.getExternalStorageDirectory());
	}

	/** 应用可用的各个外部存储（主 SD 卡和其他存储卡） */
	public static List<DeviceUsageInfo> getAdditionalStorageUsageInfo() {
		List<DeviceUsageInfo> list = new ArrayList<DeviceUsageInfo>();
		// Index 0 is the primary external storage and is labeled as the SD card; later entries are
		// numbered from 1, e.g. 存储卡1.
		File[] dirs = AppMain.getApp().getExternalFilesDirs(null);
		if (dirs != null) {
			for (int i = 0; i < dirs.length; i++) {
				// Null entries, which the platform returns for volumes that are not available, are
				// skipped, and volumes that fail to read are dropped by the isValid check.
				if (dirs[i] != null) {
					DeviceUsageInfo info = storageUsage(i == 0 ? "SD卡" : "存储卡" + i, dirs[i]);
					if (info.isValid()) {
						list.add(info);
					}
				}
			}
		}
		return list;
	}
}
