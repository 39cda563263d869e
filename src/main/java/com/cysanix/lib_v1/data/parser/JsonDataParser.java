/*
 * Builds a DataJsonResult from UTF-8 bytes and sets its status: undecodable text gives an empty
 * result with a parse error, a server-reported failure keeps the parsed fields but is marked as an
 * error, and success copies the server message.
 */
package com.cysanix.lib_v1.data.parser;

import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.settings.LocalStrings;

/**
 * 把服务器返回的 JSON 解析为 DataJsonResult。服务器的应答形如
 * {"result": 1, "message": "...", "totalcount": n, 其他信息..., "items": [...]}，
 * result 不为 1/true 时表示服务器报告了错误，原因在 message 中。
 */
public class JsonDataParser {

	/**
	 * 从不返回 null：内容无法解析或服务器报告错误时 getHasError() 与 getParseError() 为 true
	 */
	public static DataJsonResult parserJSON(byte[] data) {
		DataJsonResult result;
		try {
			// Null input is treated as empty text, which the JSON constructor rejects, giving the
			// parse-error path.
			result = new DataJsonResult(new String(data == null ? new byte[0] : data, "UTF-8"));
		} catch (Exception e) {
			result = new DataJsonResult();
			setError(result, LocalStrings.common_error_parser_prefix + e.getMessage(), true);
			return result;
		}
		// A missing "result" counts as success; numeric 1 reads as "1" and boolean true as "true",
		// and any other value is an error.
		String flag = result.optString("result", "1");
		if (!flag.equals("1") && !flag.equalsIgnoreCase("true")) {
			String message = result.optString("message");
			setError(result, message.length() > 0 ? message : LocalStrings.common_error_unkown_reason, true);
		} else {
			result.setMessage(result.optString("message"));
		}
		return result;
	}

	static void setError(DataJsonResult result, String message, boolean parseError) {
		result.setHasError(true);
		result.setParseError(parseError);
		result.setMessage(message);
	}
}
