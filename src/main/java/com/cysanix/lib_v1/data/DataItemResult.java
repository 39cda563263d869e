/*
 * A list of DataItemDetail records plus list-wide fields with two wire forms: UTF-8 JSON bytes for
 * the cache database and a Parcel. Items normally arrive through addItem, which can reject
 * duplicates by one key; fromBytes and the parcel creator fill the list directly without that
 * check. The JSON form leaves out the unique key name, while the parcel keeps it.
 */
package com.cysanix.lib_v1.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组数据记录，以及整组的信息（detailInfo）、错误状态和总条数
 */
public class DataItemResult implements Parcelable {

	public boolean hasError = false;
	/** 从不为 null */
	public String message = "";
	/** 服务器上的总条数 */
	public int maxCount = 0;
	/** 整组的信息，从不为 null */
	public DataItemDetail detailInfo = new DataItemDetail();

	/** 非空时，该键的值相同的记录只保留一条 */
	private String itemUniqueKeyName = "";
	private final List<DataItemDetail> items = new ArrayList<DataItemDetail>();

	public DataItemResult() {
	}

	public synchronized int getDataCount() {
		return items.size();
	}

	/**
	 * 越界时返回 null
	 */
	public synchronized DataItemDetail getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	public synchronized boolean addItem(DataItemDetail item) {
		if (item == null) {
			return false;
		}
		// Linear scan of all items per add. Example with key "id": a second item with id "5" is
		// refused, and items lacking the key all compare as "", so only the first of them is kept.
		if (itemUniqueKeyName.length() > 0) {
			String value = item.getString(itemUniqueKeyName);
			for (DataItemDetail old : items) {
				if (old.getString(itemUniqueKeyName).equals(value)) {
					return false;
				}
			}
		}
		return items.add(item);
	}

	public void appendItems(DataItemResult result) {
		// Appending a result to itself is skipped: with no unique key each add would raise
		// getDataCount and the loop would never end.
		if (result == null || result == this) {
			return;
		}
		for (int i = 0; i < result.getDataCount(); i++) {
			addItem(result.getItem(i));
		}
	}

	public synchronized void removeByIndex(int index) {
		if (index >= 0 && index < items.size()) {
			items.remove(index);
		}
	}

	/**
	 * itemUniqueKeyName survives a clear; detailInfo is replaced rather than emptied, so earlier
	 * references to it keep their old values.
	 */
	public synchronized void clear() {
		items.clear();
		maxCount = 0;
		hasError = false;
		message = "";
		detailInfo = new DataItemDetail();
	}

	/**
	 * 没有错误且至少有一条记录
	 */
	public boolean isValidListData() {
		return !hasError && getDataCount() > 0;
	}

	public void setItemUniqueKeyName(String keyName) {
		itemUniqueKeyName = keyName == null ? "" : keyName;
	}

	/** 出错时的调用栈；结果中不保存，总是 "" */
	public String getErrorStack() {
		return "";
	}

	public synchronized byte[] toBytes() {
		try {
			JSONObject json = new JSONObject();
			json.put("hasError", hasError);
			json.put("message", message == null ? "" : message);
			json.put("maxCount", maxCount);
			json.put("detailInfo", detailInfo.toJSONObject());
			JSONArray array = new JSONArray();
			for (DataItemDetail item : items) {
				array.put(item.toJSONObject());
			}
			json.put("items", array);
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * null 或无法还原的数据返回 null
	 */
	public static DataItemResult fromBytes(byte[] bytes) {
		if (bytes == null || bytes.length < 1) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			// A missing or non-array "items" makes getJSONArray throw, so the whole decode returns
			// null; the other fields fall back to false, "", 0 and an empty record.
			JSONArray array = json.getJSONArray("items");
			DataItemResult result = new DataItemResult();
			result.hasError = json.optBoolean("hasError");
			result.message = json.optString("message");
			result.maxCount = json.optInt("maxCount");
			result.detailInfo = DataItemDetail.fromJSONObject(json.optJSONObject("detailInfo"));
			for (int i = 0; i < array.length(); i++) {
				result.items.add(DataItemDetail.fromJSONObject(array.getJSONObject(i)));
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public synchronized boolean equals(Object o) {
		if (!(o instanceof DataItemResult)) {
			return false;
		}
		DataItemResult other = (DataItemResult) o;
		// The unique key name is not compared, and hashCode uses only items and detailInfo, which
		// equal objects share.
		return hasError == other.hasError && maxCount == other.maxCount && String.valueOf(message).equals(other.message)
				&& detailInfo.equals(other.detailInfo) && items.equals(other.items);
	}

	@Override
	public synchronized int hashCode() {
		return items.hashCode() * 31 + detailInfo.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(hasError ? 1 : 0);
		dest.writeString(message == null ? "" : message);
		dest.writeInt(maxCount);
		dest.writeString(itemUniqueKeyName);
		// detailInfo is written and read inline with no class marker, so writeToParcel and
		// createFromParcel must keep this field order exactly.
		detailInfo.writeToParcel(dest, flags);
		dest.writeTypedList(items);
	}

	public static final Parcelable.Creator<DataItemResult> CREATOR = new Parcelable.Creator<DataItemResult>() {
		@Override
		public DataItemResult createFromParcel(Parcel source) {
			DataItemResult result = new DataItemResult();
			result.hasError = source.readInt() == 1;
			result.message = source.readString();
			result.maxCount = source.readInt();
			result.itemUniqueKeyName = source.readString();
			result.detailInfo = DataItemDetail.CREATOR.createFromParcel(source);
			source.readTypedList(result.items, DataItemDetail.CREATOR);
			return result;
		}

		@Override
		public DataItemResult[] newArray(int size) {
			return new DataItemResult[size];
		}
	};
}
