/*
 * Holds string keys for usage tracking points; only the app-open event is defined.
 */
package com.cysanix.settings;

public class TRACKING_POINTS
{
	// 开启APP
	public static final String OPEN_CLIENT = "001_OPEN_CLIENT";
}
