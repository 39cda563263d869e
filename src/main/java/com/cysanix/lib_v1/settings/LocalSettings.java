/*
 * Gathers the settings the library reads into one place, copying each value from the application's
 * AppSettings when this class is loaded. Every field except the list-paging flag is final.
 */
package com.cysanix.lib_v1.settings;

import com.cysanix.settings.AppSettings;

/**
 * 库读取的设置，取自应用的 com.cysanix.settings.AppSettings
 */
public class LocalSettings {
	public static final String DB_NAME_PREFIX = AppSettings.DB_NAME_PREFIX;
	public static final String APP_PRODUCT_NAME = AppSettings.APP_PRODUCT_NAME;

	/**
	 * REQUEST_DOMAIN and REQUEST_URL_PREFIX form what buildFullURI puts in front of relative
	 * request paths.
	 */
	public static final String REQUEST_DOMAIN = AppSettings.REQUEST_DOMAIN;
	public static final String REQUEST_URL_PREFIX = AppSettings.REQUEST_URL_PREFIX;
	public static final String REQUEST_USER_AGENT = AppSettings.REQUEST_USER_AGENT;
	/**
	 * Both timeouts are in milliseconds and are applied to every connection made by
	 * DataHttpConnection.open.
	 */
	public static final int REQUEST_CONN_TIMEOUT_MS = AppSettings.REQUEST_CONN_TIMEOUT_MS;
	public static final int REQUEST_READ_TIMEOUT_MS = AppSettings.REQUEST_READ_TIMEOUT_MS;

	/** 列表是否自动加载下一页：所有列表共用这一个值，启动时和设置改变时写入 */
	public static boolean LIST_VIEW_AUTO_TURNPAGE = AppSettings.LIST_VIEW_AUTO_TURNPAGE;
}
