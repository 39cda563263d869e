/*
 * Cache database helper: the shared DataAppDB value tables in a file named from
 * LocalSettings.DB_NAME_PREFIX plus "_cache.db".
 */
package com.cysanix.lib_v1.db;

import android.content.Context;

import com.cysanix.lib_v1.settings.LocalSettings;

/**
 * 缓存数据库：可以随时清空的数据
 */
public class DataAppCacheDB extends DataAppDB {

	public static final String DB_FILE_NAME = LocalSettings.DB_NAME_PREFIX + "_cache.db";

	public DataAppCacheDB(Context context) {
		super(context, DB_FILE_NAME);
	}
}
