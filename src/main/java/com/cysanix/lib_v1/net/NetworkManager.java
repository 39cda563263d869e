/*
 * Answers questions about the device's current connection by reading the active network from the
 * system connectivity service. It also reports the debug proxy that HTTP code should use. Every
 * query goes through getActiveNetworkInfo, which turns any failure into null. As a result the
 * predicates return false and getActiveApn returns an empty string, rather than throwing.
 */
package com.cysanix.lib_v1.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;

import org.apache.http.HttpHost;

// 网络状态
public class NetworkManager {

	private static NetworkInfo getActiveNetworkInfo() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AppMain.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null ConnectivityManager is treated the same as having no active network.
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			AppUtil.print(e);
			return null;
		}
	}

	public static boolean networkIsConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWIFI() {
		NetworkInfo info = getActiveNetworkInfo();
		// A connected network of any other type makes both isWIFI and isMobileNetwork false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileNetwork() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 当前移动网络的接入点名称（小写），没有时为空串
	 */
	public static String getActiveApn() {
		NetworkInfo info = getActiveNetworkInfo();
		// Only the type is checked here, not the connection state, so a mobile network that is
		// still connecting can report its access point name.
		String apn = (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) ? null : info.getExtraInfo();
		return apn == null ? "" : apn.toLowerCase();
	}

	/**
	 * 调试代理：开启时返回其地址，否则为 null（直连）
	 */
	public static HttpHost getProxyHttpHost() {
		// DataHttpConnection.open turns a non-null host into an HTTP proxy for each connection.
		return AppUtil.getDebugProxyEnable() ? AppUtil.getDebugProxyHttpHost() : null;
	}
}
