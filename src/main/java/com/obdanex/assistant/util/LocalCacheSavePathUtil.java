/*
 * Works out and creates the app's local save folder and its IMAGES subfolder. External storage is
 * used when it is mounted; otherwise the app cache directory is used.
 */
package com.obdanex.assistant.util;

import android.os.Environment;

import com.cysanix.lib_v1.app.AppMain;

import java.io.File;

public class LocalCacheSavePathUtil {
	private static String savePositon = "";
		
	public static void checkSavePath() {
		String sdcardDir = "";
		// The state is checked again on every call, so the base folder can move between external
		// storage and the cache dir.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) { // 可用
			sdcardDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			savePositon = sdcardDir;
		} else {// 不可用
			savePositon = AppMain.getApp().getCacheDir().getAbsolutePath();
		}
		// Example: "/storage/x" becomes "/storage/x/51jobbook/".
		if (!savePositon.endsWith("/"))
			savePositon += "/";
		savePositon += "51jobbook";
		if (!savePositon.endsWith("/"))
			savePositon += "/";

		createFloder();
		checkImageFloderExist();

	}

	private static void createFloder() {
		File f = new File(savePositon);
		// mkdir makes only one level, which works because the parent is the storage root or the
		// cache dir.
		if (!f.exists())
			f.mkdir();
	}
	
	public static void checkImageFloderExist() {
		File f = new File(savePositon+"IMAGES");
		if (!f.exists())
				f.mkdir();
	}

	public static String getSavePositon() {
		// checkSavePath rebuilds savePositon from scratch, so repeated calls never stack the
		// folder name twice.
		checkSavePath();
		if (!savePositon.endsWith("/"))
			savePositon += "/";
		return savePositon;
	}
	
	public static String getImagesSavePositon(){
		checkSavePath();
		if (!savePositon.endsWith("/"))
			savePositon += "/";
		return savePositon+"IMAGES/";
	}
}
