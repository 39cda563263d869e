/*
 * Builds a shared Apache HttpClient for downloads and turns relative request paths into full
 * request URIs. buildHttpClient sets protocol, charset and timeout parameters from LocalSettings,
 * registers plain and TLS sockets, and routes through whatever proxy NetworkManager reports.
 * buildFullURI leaves absolute URLs as they are; it adds the host, path prefix and identifying
 * query parameters to anything else.
 */
package com.obdanex.assistant.util;

import android.net.Uri;

import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.device.DeviceUtil;
import com.cysanix.lib_v1.fs.AssetsLoader;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.settings.LocalSettings;

import java.net.URLEncoder;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadHttpClient {
	
	public static HttpClient buildHttpClient() {
		//构造http参数
		HttpParams params = new BasicHttpParams();
		// HTTP/1.1 with a UTF-8 body charset; Expect: 100-continue is switched off, so a request
		// body is sent at once rather than after an interim server reply.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);
		// This is how long to wait for a free connection from the pool, which is separate from the
		// connect timeout set below.
		ConnManagerParams.setTimeout(params, LocalSettings.REQUEST_CONN_TIMEOUT_MS);
		//设置连接超时
		HttpConnectionParams.setConnectionTimeout(params, LocalSettings.REQUEST_CONN_TIMEOUT_MS);
		//设置socket超时
		HttpConnectionParams.setSoTimeout(params, LocalSettings.REQUEST_READ_TIMEOUT_MS);
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
		//注册http和https协议
		SchemeRegistry schReg = new SchemeRegistry();
		// Default ports for each scheme are used when a URL gives none.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		//build
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		HttpClient http = new DefaultHttpClient(conMgr, params);
		http.getParams().setParameter(ClientPNames.COOKIE_POLICY,  
                CookiePolicy.BEST_MATCH); 
		// The proxy is read once, when the client is built, so a later network change is not
		// picked up by this client.
		http.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,  
                NetworkManager.getProxyHttpHost());
		return http;
	}

	//构建全路径(http://.......)
	public static Uri buildFullURI(String URL) {
		// Absolute http or https URLs skip the whole block and are only parsed.
		String retURL = URL;
		if (!retURL.startsWith("http://") && !retURL.startsWith("https://")) {
			// A path without a leading slash gets REQUEST_URL_PREFIX; one that starts with "/" is
			// used as given.
			if (!retURL.startsWith("/"))
				retURL = LocalSettings.REQUEST_URL_PREFIX + retURL;
			// Adds a separator before the fixed parameters: "list" becomes "list?", "a?x=1"
			// becomes "a?x=1&", and "a?x=1&" stays as it is.
			if (!retURL.contains("?"))
				retURL += "?";
				else if (!retURL.endsWith("&"))
				retURL += "&";
			// Only guid is URL-encoded; the partner value comes from the client.sign asset,
			// trimmed.
			retURL += "partner=" + AssetsLoader.loadFileString("client.sign").trim();
			retURL += "&uuid=" + DeviceUtil.getUUID();
			retURL += "&version=" + AppUtil.appVersionCode();
			String guid = DeviceUtil.getAppGuid();
			// guid is added only when it is non-null and exactly 32 characters long.
			if (guid != null && guid.length() == 32) {
				retURL += "&guid=" + URLEncoder.encode(guid);
			}
	        // The http scheme and REQUEST_DOMAIN are always put in front of the built path.
	        retURL = "http://" + LocalSettings.REQUEST_DOMAIN + retURL;
		}
		return Uri.parse(retURL);
	}
}
