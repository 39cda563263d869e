/*
 * JSONObject subclass carrying error, parse-error and message fields set by the parsers, whose
 * getString never throws, and which converts itself into a DataItemResult.
 */
package com.cysanix.lib_v1.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 服务器返回的 JSON 对象，附带加载和解析的状态
 */
public class DataJsonResult extends JSONObject {

	private boolean hasError = false;
	private boolean parseError = false;
	private String message = "";

	public DataJsonResult() {
	}

	public DataJsonResult(String json) throws JSONException {
		super(json);
	}

	/**
	 * 缺少的键返回 ""，不抛出异常
	 */
	@Override
	public String getString(String name) {
		return optString(name, "");
	}

	public boolean getHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	/**
	 * 数据已取得，但内容无法解析或服务器报告了错误
	 */
	public boolean getParseError() {
		return parseError;
	}

	public void setParseError(boolean parseError) {
		this.parseError = parseError;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message == null ? "" : message;
	}

	/**
	 * 数组 "items"（没有时取第一个对象数组）成为记录，其余的值放入 detailInfo；
	 * 总条数取 "totalcount"，没有时取记录数
	 */
	public DataItemResult toDataItemResult() {
		DataItemResult result = new DataItemResult();
		result.hasError = hasError;
		result.message = message;
		// An "items" array wins; otherwise the first array in key order whose first element is an
		// object. Every non-array value, result and message included, goes into detailInfo; other
		// arrays are dropped. Example: {"result":1,"totalcount":"30","list":[{"id":"1"}]} gives
		// detailInfo result "1" and totalcount "30", one item from list, and maxCount 30.
		JSONArray array = optJSONArray("items");
		Iterator<String> keys = keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray value = optJSONArray(key);
			if (value == null) {
				result.detailInfo.setStringValue(key, isNull(key) ? "" : optString(key));
			} else if (array == null && value.optJSONObject(0) != null) {
				array = value;
			}
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					// The new result has no unique key, so every object element is kept;
					// non-object elements are skipped.
					result.addItem(DataItemDetail.fromJSONObject(item));
				}
			}
		}
		result.maxCount = optInt("totalcount", result.getDataCount());
		return result;
	}
}
