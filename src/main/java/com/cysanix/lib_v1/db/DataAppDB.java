/*
 * Implements the storage shared by both database helpers: three tables of the same shape, keyed by
 * (DATA_TYPE, DATA_KEY), for blob, integer and text values. Every write goes through setValue,
 * which replaces any row with the same pair and stamps UPDATE_TIME; the age-based deletes and
 * newest-first listings depend on that stamp. Records and record lists sit in the blob table as
 * JSON bytes, and the list queries leave out keys beginning "items.", so single records and whole
 * lists under one type are counted apart.
 */
package com.cysanix.lib_v1.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;

/**
 * 按 (类型, 键) 存放二进制值、整数和字符串以及它们的更新时间（毫秒）的 SQLite 数据库。
 * 记录（DataItemDetail）以二进制存在 DATA_BIN_VALUE 中，记录列表存在键 "items." + key 下。
 */
public abstract class DataAppDB extends SQLiteOpenHelper {

	private static final String ITEMS_KEY_PREFIX = "items.";
	private static final String WHERE_TYPE_KEY = "DATA_TYPE=? AND DATA_KEY=?";

	protected DataAppDB(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createValueTable(db, DBTypes.DATA_BIN_VALUE, "BLOB");
		createValueTable(db, DBTypes.DATA_INT_VALUE, "INTEGER");
		createValueTable(db, DBTypes.DATA_STR_VALUE, "TEXT");
	}

	private static void createValueTable(SQLiteDatabase db, String table, String valueType) {
		// The composite primary key is what makes setValue's REPLACE overwrite a value instead of
		// adding a second row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (DATA_TYPE TEXT NOT NULL, DATA_KEY TEXT NOT NULL, DATA_VALUE "
				+ valueType + ", UPDATE_TIME INTEGER NOT NULL, PRIMARY KEY (DATA_TYPE, DATA_KEY))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every CREATE uses IF NOT EXISTS, so this only adds missing tables and keeps existing
		// data.
		onCreate(db);
	}

	protected SQLiteDatabase db() {
		return getWritableDatabase();
	}

	private synchronized long setValue(String table, String type, String key, ContentValues values) {
		try {
			values.put("DATA_TYPE", type);
			values.put("DATA_KEY", key);
			values.put("UPDATE_TIME", System.currentTimeMillis());
			// REPLACE removes the old row for the pair and inserts a new one with a fresh
			// UPDATE_TIME, so re-saving a value moves it to the front of the newest-first
			// orderings.
			return db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			AppUtil.print(e);
			return -1;
		}
	}

	private synchronized Cursor getValue(String table, String type, String key) {
		return db().query(table, new String[] { "DATA_VALUE" }, WHERE_TYPE_KEY, new String[] { type, key }, null, null, null);
	}

	private synchronized boolean hasItem(String table, String type, String key) {
		return DatabaseUtils.queryNumEntries(db(), table, WHERE_TYPE_KEY, new String[] { type, key }) > 0;
	}

	private synchronized int delete(String table, String where, String... args) {
		try {
			return db().delete(table, where, args);
		} catch (Exception e) {
			AppUtil.print(e);
			return 0;
		}
	}

	// ---- 二进制值 ----

	public long setBinValue(String type, String key, byte[] value) {
		ContentValues values = new ContentValues();
		values.put("DATA_VALUE", value);
		return setValue(DBTypes.DATA_BIN_VALUE, type, key, values);
	}

	/** 不存在时返回 null */
	public synchronized byte[] getBinValue(String type, String key) {
		Cursor c = getValue(DBTypes.DATA_BIN_VALUE, type, key);
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public boolean hasBinItem(String type, String key) {
		return hasItem(DBTypes.DATA_BIN_VALUE, type, key);
	}

	/** 某类型（key 为 "" 时）或某条二进制值的字节数 */
	public synchronized long getBinSize(String type, String key) {
		String sql = "SELECT SUM(LENGTH(DATA_VALUE)) FROM DATA_BIN_VALUE WHERE DATA_TYPE=?";
		if (key == null || key.length() < 1) {
			// With a blank key, sums the stored lengths across the whole type, "items." lists
			// included.
			return DatabaseUtils.longForQuery(db(), sql, new String[] { type });
		}
		return DatabaseUtils.longForQuery(db(), sql + " AND DATA_KEY=?", new String[] { type, key });
	}

	/** 删除某类型的全部二进制值，返回删除的条数 */
	public int clearBinData(String type) {
		return delete(DBTypes.DATA_BIN_VALUE, "DATA_TYPE=?", type);
	}

	/** 删除比 seconds 秒更早保存的那一条二进制值 */
	public int clearBinDataType(String type, String key, long seconds) {
		// seconds becomes milliseconds: 3600 gives a cutoff one hour before now, so only a row
		// saved more than an hour ago is removed. The cutoff is bound as text, and SQLite still
		// compares it as a number against the INTEGER column.
		long before = System.currentTimeMillis() - seconds * 1000;
		return delete(DBTypes.DATA_BIN_VALUE, WHERE_TYPE_KEY + " AND UPDATE_TIME<?", type, key, String.valueOf(before));
	}

	// ---- 记录和记录列表 ----

	public boolean saveItemCache(String type, String key, DataItemDetail item) {
		// The > 0 test turns setValue's -1 failure into false.
		return item != null && setBinValue(type, key, item.toBytes()) > 0;
	}

	/** 不存在时返回 null */
	public DataItemDetail getItemCache(String type, String key) {
		return DataItemDetail.fromBytes(getBinValue(type, key));
	}

	/** 返回删除的条数 */
	public int removeItemCache(String type, String key) {
		return delete(DBTypes.DATA_BIN_VALUE, WHERE_TYPE_KEY, type, key);
	}

	/** 删除比 seconds 秒更早保存的那一条记录 */
	public int clearItemDataType(String type, String key, long seconds) {
		return clearBinDataType(type, key, seconds);
	}

	public boolean saveItemsCache(String type, String key, DataItemResult items) {
		// Lists live under "items." + key, so a record and a list saved with the same type and key
		// do not overwrite each other.
		return items != null && setBinValue(type, ITEMS_KEY_PREFIX + key, items.toBytes()) > 0;
	}

	/** 不存在时返回 null */
	public DataItemResult getItemsCache(String type, String key) {
		return DataItemResult.fromBytes(getBinValue(type, ITEMS_KEY_PREFIX + key));
	}

	/**
	 * 某类型的记录，按保存时间从新到旧分页；pageAt 从 1 开始。maxCount 为该类型的记录总数。
	 */
	public DataItemResult getCacheItemList(String table, String type, int pageSize, int pageAt) {
		// pageAt below 1 is treated as 1. Example: pageSize 20 and pageAt 3 give offset 40, that
		// is the 41st to 60th newest records.
		DataItemResult result = getItemList(table, type, pageSize, (Math.max(pageAt, 1) - 1) * pageSize);
		// maxCount counts every record of the type, including any whose bytes fail to decode and
		// are skipped in the page.
		result.maxCount = (int) getCacheItemSize(table, type, "");
		return result;
	}

	/** 某类型最新保存的 count 条记录 */
	public DataItemResult getNewestItemCacheList(String table, String type, int count) {
		DataItemResult result = getItemList(table, type, count, 0);
		result.maxCount = result.getDataCount();
		return result;
	}

	private synchronized DataItemResult getItemList(String table, String type, int limit, int offset) {
		DataItemResult result = new DataItemResult();
		// SQLite's LIKE ignores ASCII case, so keys such as "ITEMS.x" are left out too; rows saved
		// in the same millisecond fall back to rowid order. The limit clause has the form
		// "offset,count".
		Cursor c = db().query(table, new String[] { "DATA_VALUE" }, "DATA_TYPE=? AND DATA_KEY NOT LIKE 'items.%'",
				new String[] { type }, null, null, "UPDATE_TIME DESC, rowid DESC", offset + "," + limit);
		try {
			while (c.moveToNext()) {
				// Blobs that fromBytes cannot decode give null, which addItem refuses, so a page
				// can hold fewer records than the limit.
				result.addItem(DataItemDetail.fromBytes(c.getBlob(0)));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** 某类型的条数，key 不为 "" 时只数那一条 */
	public synchronized long getCacheItemSize(String table, String type, String key) {
		if (key == null || key.length() < 1) {
			// Uses the same "items." exclusion as getItemList, so the total matches what paging
			// can return.
			return DatabaseUtils.queryNumEntries(db(), table, "DATA_TYPE=? AND DATA_KEY NOT LIKE 'items.%'", new String[] { type });
		}
		return DatabaseUtils.queryNumEntries(db(), table, WHERE_TYPE_KEY, new String[] { type, key });
	}

	/** 删除某类型中没有值的记录 */
	public int removeInvalidItems(String table, String type) {
		// Treats NULL and zero-length values alike, which covers records saved from a null byte
		// array.
		return delete(table, "DATA_TYPE=? AND (DATA_VALUE IS NULL OR LENGTH(DATA_VALUE)=0)", type);
	}

	/** 某类型只保留最新保存的 count 条 */
	public int keepItemsWithOnlyNewest(String table, String type, int count) {
		// Unlike the list queries, this counts "items." entries among the kept rows. The count is
		// bound as text, so it is cast to INTEGER for LIMIT; count 0 deletes every row of the
		// type, and a negative count means no limit in SQLite, so nothing is deleted.
		return delete(table, "DATA_TYPE=? AND rowid NOT IN (SELECT rowid FROM " + table
				+ " WHERE DATA_TYPE=? ORDER BY UPDATE_TIME DESC, rowid DESC LIMIT CAST(? AS INTEGER))", type, type, String.valueOf(count));
	}

	// ---- 整数 ----

	public long setIntValue(String type, String key, long value) {
		ContentValues values = new ContentValues();
		values.put("DATA_VALUE", value);
		return setValue(DBTypes.DATA_INT_VALUE, type, key, values);
	}

	/** 不存在时返回 0 */
	public synchronized int getIntValue(String type, String key) {
		Cursor c = getValue(DBTypes.DATA_INT_VALUE, type, key);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public boolean hasIntItem(String type, String key) {
		return hasItem(DBTypes.DATA_INT_VALUE, type, key);
	}

	// ---- 字符串 ----

	public long setStrValue(String type, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("DATA_VALUE", value);
		return setValue(DBTypes.DATA_STR_VALUE, type, key, values);
	}

	/** 不存在时返回 "" */
	public synchronized String getStrValue(String type, String key) {
		Cursor c = getValue(DBTypes.DATA_STR_VALUE, type, key);
		try {
			String value = c.moveToFirst() ? c.getString(0) : null;
			return value == null ? "" : value;
		} finally {
			c.close();
		}
	}

	// ---- 维护 ----

	/** 删除三个值表中某类型的全部数据 */
	public void cleanAllDataWithDataType(String type) {
		// A failed delete is only logged, and the next table is still cleared.
		delete(DBTypes.DATA_BIN_VALUE, "DATA_TYPE=?", type);
		delete(DBTypes.DATA_INT_VALUE, "DATA_TYPE=?", type);
		delete(DBTypes.DATA_STR_VALUE, "DATA_TYPE=?", type);
	}

	public int truncateTable(String table) {
		// A null where clause deletes every row; the table itself remains.
		return delete(table, null);
	}

	public synchronized void compressDB() {
		try {
			// VACUUM rebuilds the file to release space freed by deletes; it cannot run inside an
			// open transaction, and such a failure is only logged.
			db().execSQL("VACUUM");
		} catch (Exception e) {
			AppUtil.print(e);
		}
	}

	public synchronized boolean hasTable(String table) {
		return DatabaseUtils.queryNumEntries(db(), "sqlite_master", "type='table' AND name=?", new String[] { table }) > 0;
	}
}
