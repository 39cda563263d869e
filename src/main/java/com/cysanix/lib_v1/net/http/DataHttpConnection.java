/*
 * Sends HTTP requests for the app. open resolves a possibly relative address into a full URL,
 * routes it through the debug proxy from NetworkManager when one is enabled, and applies the
 * configured timeouts and User-Agent. Request builds on open to send a GET or a form POST. It
 * reads the whole response body into memory and turns a non-2xx status into an IOException. Code
 * that streams large bodies itself, such as the upgrade downloader, calls open directly.
 */
package com.cysanix.lib_v1.net.http;

import android.net.Uri;

import com.obdanex.assistant.util.DownloadHttpClient;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.settings.LocalSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.HttpHost;

// HTTP 数据请求（经调试代理时走代理）
public class DataHttpConnection {

	/**
	 * 相对路径补上 REQUEST_URL_PREFIX 与 partner、uuid、version、guid 参数，再加上 http://REQUEST_DOMAIN；
	 * 绝对 URL 原样返回。
	 */
	public static Uri buildFullURI(String url) {
		return DownloadHttpClient.buildFullURI(url);
	}

	/**
	 * 打开到完整 URL 的连接，带超时与 User-Agent，经调试代理时走代理
	 */
	public static HttpURLConnection open(String url) throws IOException {
		// A null host means no debug proxy, and Proxy.NO_PROXY then forces a direct connection
		// rather than any system-selected proxy.
		HttpHost host = NetworkManager.getProxyHttpHost();
		Proxy proxy = host == null ? Proxy.NO_PROXY
				: new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host.getHostName(), host.getPort()));
		// buildFullURI leaves absolute URLs as they are, so both server-relative paths and full
		// download links can be passed here.
		HttpURLConnection conn = (HttpURLConnection) new URL(buildFullURI(url).toString()).openConnection(proxy);
		conn.setConnectTimeout(LocalSettings.REQUEST_CONN_TIMEOUT_MS);
		conn.setReadTimeout(LocalSettings.REQUEST_READ_TIMEOUT_MS);
		conn.setRequestProperty("User-Agent", LocalSettings.REQUEST_USER_AGENT);
		return conn;
	}

	/**
	 * GET 请求，返回响应内容
	 */
	public byte[] Request(String url) throws IOException {
		// Passing null selects the GET branch of the two-argument form.
		return Request(url, null);
	}

	/**
	 * postData 为 null 时 GET，否则以表单方式 POST；HTTP 状态码不是 2xx 时抛出 IOException("HTTP 状态码")
	 */
	public byte[] Request(String url, byte[] postData) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			// All request settings must be made before getOutputStream or getResponseCode
			// connects, because HttpURLConnection rejects them afterwards.
			conn.setUseCaches(false);
			if (postData != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// A fixed length sends the body without buffering it locally and sets
				// Content-Length to postData.length.
				conn.setFixedLengthStreamingMode(postData.length);
				OutputStream out = conn.getOutputStream();
				out.write(postData);
				out.close();
			}
			// getResponseCode sends the request if it hasn't gone yet. A 404, for example, ends
			// here as IOException("HTTP 404"), and the finally block still disconnects.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The body is copied in 8 KB chunks until read returns -1, so a 2xx reply with no body
			// yields an empty array.
			for (int n; (n = in.read(buffer)) != -1; )
				bytes.write(buffer, 0, n);
			in.close();
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
