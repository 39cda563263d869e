/*
 * Persists three on/off user preferences as integers (1 or 0) in the core database under the
 * "CORE_APP_SETTING" data type. Each getter returns true when nothing has been stored yet, so an
 * unset preference reads as on, and each setter overwrites the stored integer. All methods are
 * static and synchronized on the class, so a read and a write never interleave. The list auto-load
 * setter also copies its value into LocalSettings.LIST_VIEW_AUTO_TURNPAGE.
 */
package com.obdanex.assistant.user;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.settings.LocalSettings;

public class UserSettings extends AppCoreInfo
{
	public static synchronized boolean getAcceptPushState()
	{
		if(getCoreDB().hasIntItem("CORE_APP_SETTING", "CORE_APP_SETTING_ACCEPT_PUSH"))
		{
			// Any stored value other than 0 counts as true.
			if(getCoreDB().getIntValue("CORE_APP_SETTING", "CORE_APP_SETTING_ACCEPT_PUSH") == 0)
				return false;
			else
				return true;			
		}
		else 
			return true;
	}
	
	public static synchronized void setAcceptPushState(boolean is) 
	{
		getCoreDB().setIntValue("CORE_APP_SETTING", "CORE_APP_SETTING_ACCEPT_PUSH", is?1:0);
	}
	
	public static synchronized boolean getNotAutoLoadPicState()
	{
		if(getCoreDB().hasIntItem("CORE_APP_SETTING", "CORE_APP_SETTING_MOBILE_LOADIMAGE"))
		{
			// Same rule as the push state: 0 gives false, any other stored value or no entry gives
			// true.
			if(getCoreDB().getIntValue("CORE_APP_SETTING", "CORE_APP_SETTING_MOBILE_LOADIMAGE") == 0)
				return false;
			else
				return true;			
		}
		else 
			return true;
	}
	
	public static synchronized void setNotAutoLoadPicState(boolean is)
	{
		getCoreDB().setIntValue("CORE_APP_SETTING", "CORE_APP_SETTING_MOBILE_LOADIMAGE", is?1:0);
	}
	/**
	 * 列表视图是否自动加载下一页
	 * @return
	 */
	public static synchronized boolean getListViewAutoLoadState()
	{
		if(getCoreDB().hasIntItem("CORE_APP_SETTING", "CORE_APP_SETTING_AUTOLOAD_NEXTPAGE"))
		{
			if(getCoreDB().getIntValue("CORE_APP_SETTING", "CORE_APP_SETTING_AUTOLOAD_NEXTPAGE") == 0)
				return false;
			else
				return true;
		}
		else 
			return true;
	}
	/**
	 * 设置列表视图是否自动加载下一页
	 * @param is
	 */
	public static synchronized void setListViewAutoLoadState(boolean is)
	{
		// The in-memory flag is updated along with the database, so code that reads LocalSettings
		// sees the change without reloading.
		LocalSettings.LIST_VIEW_AUTO_TURNPAGE=is;
		getCoreDB().setIntValue("CORE_APP_SETTING", "CORE_APP_SETTING_AUTOLOAD_NEXTPAGE", is?1:0);
	}
}
