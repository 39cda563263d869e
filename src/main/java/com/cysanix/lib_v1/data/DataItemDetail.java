/*
 * A string-to-string record whose map is guarded by the object's own lock, with three round-trip
 * forms: a JSON object used by DataItemResult and DataJsonResult, UTF-8 JSON bytes for database
 * storage, and a Parcel of a count followed by key/value pairs. Typed getters and setters convert
 * to and from the stored strings, so missing or malformed values read as "", 0 or false.
 */
package com.cysanix.lib_v1.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条数据记录：键和值都是字符串
 */
public class DataItemDetail implements Parcelable {

	/**
	 * Insertion-ordered, so JSON, parcels and toString keep the order keys were first set;
	 * overwriting a key keeps its position. Null keys are never stored and null values become "".
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public DataItemDetail() {
	}

	/**
	 * 缺少的键返回 ""
	 */
	public synchronized String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public synchronized int getInt(String key) {
		try {
			// Surrounding spaces are tolerated; "12" gives 12, while "abc", "" or "1.5" give 0.
			return Integer.parseInt(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * "true" 和 "1" 为真
	 */
	public boolean getBoolean(String key) {
		String value = getString(key).trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	public synchronized void setStringValue(String key, String value) {
		if (key != null) {
			values.put(key, value == null ? "" : value);
		}
	}

	public void setIntValue(String key, int value) {
		setStringValue(key, String.valueOf(value));
	}

	public void setBooleanValue(String key, boolean value) {
		setStringValue(key, value ? "true" : "false");
	}

	synchronized JSONObject toJSONObject() {
		return new JSONObject(values);
	}

	static DataItemDetail fromJSONObject(JSONObject json) {
		DataItemDetail item = new DataItemDetail();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Null JSON values become ""; nested objects or arrays are kept as their JSON
				// text.
				item.setStringValue(key, json.isNull(key) ? "" : json.optString(key));
			}
		}
		return item;
	}

	public byte[] toBytes() {
		try {
			return toJSONObject().toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * null 或无法还原的数据返回 null
	 */
	public static DataItemDetail fromBytes(byte[] bytes) {
		if (bytes == null || bytes.length < 1) {
			return null;
		}
		try {
			return fromJSONObject(new JSONObject(new String(bytes, "UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataItemDetail)) {
			return false;
		}
		Map<String, String> other;
		// Copies the other map under its lock, then compares under this one, so the two locks are
		// never held at once.
		synchronized (o) {
			other = new LinkedHashMap<String, String>(((DataItemDetail) o).values);
		}
		synchronized (this) {
			return values.equals(other);
		}
	}

	@Override
	public synchronized int hashCode() {
		return values.hashCode();
	}

	@Override
	public synchronized String toString() {
		return values.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads this back in the same order: size, then key and value alternately.
		dest.writeInt(values.size());
		for (Map.Entry<String, String> entry : values.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}

	public static final Parcelable.Creator<DataItemDetail> CREATOR = new Parcelable.Creator<DataItemDetail>() {
		@Override
		public DataItemDetail createFromParcel(Parcel source) {
			DataItemDetail item = new DataItemDetail();
			int count = source.readInt();
			for (int i = 0; i < count; i++) {
				// Key and value are read in that order because Java evaluates arguments left to
				// right.
				item.setStringValue(source.readString(), source.readString());
			}
			return item;
		}

		@Override
		public DataItemDetail[] newArray(int size) {
			return new DataItemDetail[size];
		}
	};
}
