/*
 * Core database helper that adds the USER_TRACE table to the shared value tables, seeds one row
 * per tracking point each time the database opens, and exposes raw SQL access: manual transactions
 * through begin and commit, direct statements, and a generic query returning rows as string
 * arrays.
 */
package com.cysanix.lib_v1.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.misc.JavaReflectClass;
import com.cysanix.lib_v1.settings.LocalSettings;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * 核心数据库：设置、用户数据和数据跟踪计数（USER_TRACE）
 */
public class DataAppCoreDB extends DataAppDB {

	public static final String DB_FILE_NAME = LocalSettings.DB_NAME_PREFIX + "_core.db";

	public DataAppCoreDB(Context context) {
		super(context, DB_FILE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		// TRACE_COUNT 是第 3 列（下标 2），TRACKING.getTraceData 按下标读取它
		db.execSQL("CREATE TABLE IF NOT EXISTS USER_TRACE (TRACE_ID INTEGER PRIMARY KEY AUTOINCREMENT, TRACE_POINT TEXT UNIQUE NOT NULL,"
				+ " TRACE_COUNT INTEGER NOT NULL DEFAULT 0, TRACE_COUNT_ONSUBMIT INTEGER NOT NULL DEFAULT 0)");
	}

	/**
	 * 每个 TRACKING_POINTS 常量都有一行（TRACKING 只更新已有的行）；新版本增加的跟踪点在打开时补上
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		JavaReflectClass points = new JavaReflectClass("com.cysanix.settings.TRACKING_POINTS");
		if (!points.isValid() || db.isReadOnly()) {
			return;
		}
		for (Field field : points.getStaticFileds()) {
			try {
				Object value = field.get(null);
				// Only String constants become points; other static fields are ignored.
				if (value instanceof String) {
					ContentValues values = new ContentValues();
					values.put("TRACE_POINT", (String) value);
					// TRACE_POINT is UNIQUE, so CONFLICT_IGNORE leaves existing rows and their
					// counts untouched and only adds new points.
					db.insertWithOnConflict(DBTypes.USER_TRACE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
			} catch (Exception e) {
				AppUtil.print(e);
			}
		}
	}

	public synchronized void begin() {
		db().beginTransaction();
	}

	public synchronized void execute(String sql) {
		db().execSQL(sql);
	}

	public synchronized void commit() {
		SQLiteDatabase db = db();
		// Must follow begin on the same thread, since Android binds a transaction to the thread
		// that started it; without setTransactionSuccessful, endTransaction would roll back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 表中满足条件（"" 为全部）的行，每行按列的顺序给出字符串
	 */
	public synchronized Vector<String[]> query(String table, String where, String orderBy) {
		Vector<String[]> rows = new Vector<String[]>();
		// A blank where or orderBy is passed as null, meaning all rows in the table's default
		// order.
		Cursor c = db().query(table, null, where == null || where.trim().length() < 1 ? null : where, null, null, null,
				orderBy == null || orderBy.trim().length() < 1 ? null : orderBy);
		try {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// Column values come back as strings, with SQL NULL as a null entry.
					row[i] = c.getString(i);
				}
				rows.add(row);
			}
		} finally {
			c.close();
		}
		return rows;
	}
}
