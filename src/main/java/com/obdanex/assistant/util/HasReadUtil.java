/*
 * Tells whether an item id is marked as read, by looking up the MD5 of the id in the app cache
 * under the given data type.
 */
package com.obdanex.assistant.util;

import com.obdanex.assistant.constant.AppSettings;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.db.DataAppCacheDB;

public class HasReadUtil {
	
	//是否阅读过
	public static boolean hasRead(String id,String dataBaseType){
		DataAppCacheDB cacheDB = AppCoreInfo.getCacheDB();
		// Before the lookup, that type is passed to clearItemDataType with a three-month span in
		// seconds.
		cacheDB.clearItemDataType(dataBaseType, Md5.md5(id.getBytes()),AppSettings.SECONDS_IN_THREE_MONTH);

		DataItemDetail item = cacheDB.getItemCache(dataBaseType,Md5.md5(id.getBytes()));
		if(item != null)
			return item.getInt("has_read")  == 1;
		
		return false;
	}
}
