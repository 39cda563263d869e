/*
 * Ties together the connectivity check, the HTTP request and JsonDataParser: without a network no
 * request is made, request failures become an error result with a message chosen by exception
 * type, and a successful response is parsed; the DataItemResult variants then convert that JSON.
 */
package com.cysanix.lib_v1.data.parser;

import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.net.http.DataHttpConnection;
import com.cysanix.lib_v1.settings.LocalStrings;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 请求服务器并解析应答。网络、HTTP 与解析错误都不抛出，也从不返回 null：
 * 结果的 hasError 为 true，message 为 LocalStrings 中的提示。
 */
public class DataLoadAndParser {

	public static DataItemResult loadJSONToResult(String url) {
		return loadAndParseData(url, null);
	}

	/**
	 * postData 不为 null 时以 POST 发送
	 */
	public static DataItemResult loadAndParseData(String url, byte[] postData) {
		return loadAndParseJSON(url, postData).toDataItemResult();
	}

	public static DataJsonResult loadAndParseJSON(String url) {
		return loadAndParseJSON(url, null);
	}

	public static DataJsonResult loadAndParseJSON(String url, byte[] postData) {
		DataJsonResult error = new DataJsonResult();
		if (!NetworkManager.networkIsConnected()) {
			// The false flag marks a transport failure, as opposed to content errors, where
			// JsonDataParser sets parseError true.
			JsonDataParser.setError(error, LocalStrings.common_error_no_available_network, false);
			return error;
		}
		try {
			// Exceptions from the request reach the catch below; parserJSON catches its own JSON
			// failures.
			return JsonDataParser.parserJSON(new DataHttpConnection().Request(url, postData));
		} catch (Exception e) {
			AppUtil.print(e);
			JsonDataParser.setError(error, networkErrorMessage(e), false);
			return error;
		}
	}

	private static String networkErrorMessage(Exception e) {
		if (e instanceof UnknownHostException)
			return LocalStrings.common_error_network_unkown_host;
		if (e instanceof SocketTimeoutException)
			return LocalStrings.common_error_network_timeout;
		if (e instanceof ConnectException)
			return LocalStrings.common_error_network_connect_server;
		if (e instanceof MalformedURLException || e instanceof IllegalArgumentException)
			return LocalStrings.common_error_network_url_invalid;
		return LocalStrings.common_error_network_prefix + e.getMessage();
	}
}
