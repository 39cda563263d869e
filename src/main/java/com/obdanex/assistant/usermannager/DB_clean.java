/*
 * Resets stored data once per app upgrade. cleanDataBase reads the installed version code into a
 * shared static field and compares it with the version stored in the core database. Only when the
 * stored one is lower does it record the new version, clear settings and upgrade data plus the
 * three cache value tables, then compact both databases. Once the stored version matches, later
 * calls with the same version do nothing.
 */
package com.obdanex.assistant.usermannager;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.db.DataAppCacheDB;
import com.cysanix.lib_v1.db.DataAppCoreDB;

public class DB_clean{
	/**
	 * Set at the start of cleanDataBase and read by the helpers, so they rely on being called
	 * after it.
	 */
	private static int currentVersionCode;
	
	public static synchronized void cleanDataBase(){
		currentVersionCode = AppUtil.appVersionCode();
		if(currentAppDBIsBelowCurrentVersion()){
			AppUtil.error(AppUtil.getClassName(DB_clean.class), AppMain.getApp().getString(R.string.dbclean_new_version_init));
			setCurrentAppDBVersion();
			cleanDataAllCache();
			compressDataBases();
			AppUtil.error(AppUtil.getClassName(DB_clean.class), AppMain.getApp().getString(R.string.dbclean_new_version_update_complete));
		}
	}
	
	private static void setCurrentAppDBVersion(){
		DataAppCoreDB db =  AppCoreInfo.getCoreDB();
		db.setIntValue("CORE_APP_VERSION_INFO", "appVersionCode", currentVersionCode);
	}
	
	private static void cleanDataAllCache(){
		DataAppCoreDB core_db = AppCoreInfo.getCoreDB();
		// The version entry lives under "CORE_APP_VERSION_INFO", which is not cleared here, so the
		// version written just before survives the wipe.
		core_db.cleanAllDataWithDataType("CORE_APP_SETTINGS");
		core_db.cleanAllDataWithDataType("CORE_APP_UPGRADE");
		
		DataAppCacheDB cache_db = AppCoreInfo.getCacheDB();
		cache_db.truncateTable("DATA_BIN_VALUE");
		cache_db.truncateTable("DATA_INT_VALUE");
		cache_db.truncateTable("DATA_STR_VALUE");
	}
	
	private static void compressDataBases(){
		AppCoreInfo.getCacheDB().compressDB();		
		AppCoreInfo.getCoreDB().compressDB();
	}
	
	
	private static boolean currentAppDBIsBelowCurrentVersion(){
		int version = AppCoreInfo.getCoreDB().getIntValue("CORE_APP_VERSION_INFO", "appVersionCode");
		// Example: stored 12 and installed 13 gives true and a reset; stored 13 and installed 13
		// gives false.
		if(version < currentVersionCode)
			return true;
		else
			return false;
	}
}
