/*
 * Tests the app's cache database, which stores byte values by data type and key, with each row's
 * UPDATE_TIME used for expiry and newest-first order. Covered here are item and list caches,
 * age-based clearing, paging, counting, trimming and table upkeep. age() rewrites stored times so
 * old data can be tested without waiting. All tests share the one database from AppCoreInfo.
 */
package com.cysanix.lib_v1.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.digest.Md5;
import com.obdanex.assistant.util.HasReadUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataAppDBTest {

	/**
	 * This is the same database the app code uses, so FileOprateUtil and HasReadUtil see what the
	 * tests write.
	 */
	private final DataAppCacheDB cache = AppCoreInfo.getCacheDB();

	private static DataItemDetail item(String id) {
		DataItemDetail item = new DataItemDetail();
		item.setStringValue("id", id);
		return item;
	}

	/** 把一个类型的数据的保存时间改到 seconds 秒以前 */
	private void age(String table, String type, long seconds) {
		// UPDATE_TIME is in milliseconds, so 7201 seconds becomes now minus 7201000.
		cache.getWritableDatabase().execSQL("UPDATE " + table + " SET UPDATE_TIME=? WHERE DATA_TYPE=?",
				new Object[] { System.currentTimeMillis() - seconds * 1000, type });
	}

	@Test
	public void itemsAndItemListsRoundTrip() {
		DataItemResult list = new DataItemResult();
		list.addItem(item("1"));
		list.maxCount = 40;
		list.detailInfo.setStringValue("time", "1000");
		FileOprateUtil.setArticleListCache("5", list);
		// A list cache is stored under "items." plus the given key, here "items.5".
		assertTrue(cache.hasBinItem("CACHE_ARTICLES_LIST", "items.5"));
		DataItemResult back = FileOprateUtil.getArticleListCache("5");
		assertEquals(list, back);
		assertEquals("1000", back.detailInfo.getString("time"));
		assertNull(FileOprateUtil.getArticleListCache("6"));

		assertTrue(cache.saveItemCache("CORE_COLLECT_NEWS", "a", item("a")));
		assertEquals(item("a"), cache.getItemCache("CORE_COLLECT_NEWS", "a"));
		// The return value is the number of rows removed, 1 here.
		assertEquals(1, cache.removeItemCache("CORE_COLLECT_NEWS", "a"));
		assertNull(cache.getItemCache("CORE_COLLECT_NEWS", "a"));
	}

	@Test
	public void ageClearsOnlyOlderData() {
		String type = "CACHE_ARTICLES_HAS_READ";
		DataItemDetail read = item("9");
		read.setIntValue("has_read", 1);
		// Has-read marks are keyed by the MD5 of the article id.
		cache.saveItemCache(type, Md5.md5("9".getBytes()), read);
		assertTrue(HasReadUtil.hasRead("9", type));
		// 7776000 seconds is 90 days. Data 60 seconds short of that still reads as read, while
		// data 60 seconds past it does not, and its row is gone after that lookup.
		age(DBTypes.DATA_BIN_VALUE, type, 7776000 - 60);
		assertTrue(HasReadUtil.hasRead("9", type));
		age(DBTypes.DATA_BIN_VALUE, type, 7776000 + 60);
		assertFalse(HasReadUtil.hasRead("9", type));
		assertFalse(cache.hasBinItem(type, Md5.md5("9".getBytes())));

		cache.setBinValue("ADS", "old", new byte[] { 1 });
		age(DBTypes.DATA_BIN_VALUE, "ADS", 7201);
		cache.setBinValue("ADS", "new", new byte[] { 2 });
		// With a limit of 7200 seconds, "old" (7201 seconds) is removed and "new" is kept.
		cache.clearBinDataType("ADS", "old", 7200);
		cache.clearBinDataType("ADS", "new", 7200);
		assertFalse(cache.hasBinItem("ADS", "old"));
		assertTrue(cache.hasBinItem("ADS", "new"));
	}

	@Test
	public void pagingNewestListsAndTrimming() {
		String table = DBTypes.DATA_BIN_VALUE;
		for (int i = 1; i <= 5; i++) {
			cache.saveItemCache("FAV", "k" + i, item(String.valueOf(i)));
		}
		cache.saveItemsCache("FAV", "list", new DataItemResult());
		// Saving k2 again renews its time, so the order becomes k2, list, k5, k4, k3, k1.
		cache.saveItemCache("FAV", "k2", item("2"));// 重新保存的成为最新的

		// The list entry is not counted as an item, so maxCount is 5. At page size 2, page 1 holds
		// k2 and k5 and page 3 holds only k1.
		DataItemResult page1 = cache.getCacheItemList(table, "FAV", 2, 1);
		assertEquals(5, page1.maxCount);
		assertEquals("2", page1.getItem(0).getString("id"));
		assertEquals("5", page1.getItem(1).getString("id"));
		DataItemResult page3 = cache.getCacheItemList(table, "FAV", 2, 3);
		assertEquals(1, page3.getDataCount());
		assertEquals("1", page3.getItem(0).getString("id"));
		// An empty key counts every item of the type, while "k3" counts just that key.
		assertEquals(5, cache.getCacheItemSize(table, "FAV", ""));
		assertEquals(1, cache.getCacheItemSize(table, "FAV", "k3"));

		assertEquals(3, cache.getNewestItemCacheList(table, "FAV", 3).getDataCount());
		cache.setBinValue("FAV", "empty", new byte[0]);
		// The zero-length value is dropped as invalid.
		cache.removeInvalidItems(table, "FAV");
		assertFalse(cache.hasBinItem("FAV", "empty"));
		// Trimming counts the list entry: the two newest rows are k2 and items.list, so one item
		// and the list survive.
		cache.keepItemsWithOnlyNewest(table, "FAV", 2);
		DataItemResult kept = cache.getNewestItemCacheList(table, "FAV", 10);
		assertEquals(1, kept.getDataCount());
		assertEquals("2", kept.getItem(0).getString("id"));
		assertTrue(cache.hasBinItem("FAV", "items.list"));

		// truncateTable returns the rows deleted, and the table itself remains.
		assertTrue(cache.truncateTable(table) > 0);
		assertEquals(0, cache.getCacheItemSize(table, "FAV", ""));
		assertTrue(cache.hasTable(table));
		assertFalse(cache.hasTable("NO_SUCH_TABLE"));
	}
}
