/*
 * Holds app-wide constants: database and product name prefixes, the request host, path prefix and
 * user agent, connection and read timeouts, a crash-report path and a list auto-paging flag.
 */
package com.cysanix.settings;

public class AppSettings
{
	public static final String DB_NAME_PREFIX = "assistant";
    public static final String APP_PRODUCT_NAME = "assistant";
        
	public static final String REQUEST_DOMAIN = "api.service.example";
	public static final String REQUEST_URL_PREFIX = "/api/";
	public static final String REQUEST_USER_AGENT = "assistant-android-client";

	/**
	 * Both timeouts are in milliseconds: 40 seconds to connect and 120 seconds to read.
	 */
	public static final int REQUEST_CONN_TIMEOUT_MS = 40 * 1000;
	public static final int REQUEST_READ_TIMEOUT_MS = 120 * 1000;
	
	public static String CRASH_REPORT_URL = "util/track_client_active.php?action=crash-report";
    public static boolean LIST_VIEW_AUTO_TURNPAGE = true;
}
