/*
 * Tests DataItemDetail's typed getters over string values and its byte and Parcel round trips,
 * together with those of DataItemResult. It also checks that appendItems drops repeats of a unique
 * key and that DataJsonResult splits its items list from its other top-level fields.
 */
package com.cysanix.lib_v1.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DataItemDetailTest {

	/**
	 * Takes alternating key and value arguments. An odd count throws
	 * ArrayIndexOutOfBoundsException at keyValues[i + 1].
	 */
	private static DataItemDetail item(String... keyValues) {
		DataItemDetail item = new DataItemDetail();
		for (int i = 0; i < keyValues.length; i += 2) {
			item.setStringValue(keyValues[i], keyValues[i + 1]);
		}
		return item;
	}

	@Test
	public void missingKeysAndBooleanRules() {
		DataItemDetail item = item("one", "1", "yes", "true", "zero", "0", "word", "abc");
		item.setBooleanValue("flag", true);
		// A missing key gives "" and 0 rather than null or an exception, and non-numeric text such
		// as "abc" reads as 0.
		assertEquals("", item.getString("missing"));
		assertEquals(0, item.getInt("missing"));
		assertEquals(0, item.getInt("word"));
		assertEquals(1, item.getInt("one"));
		// Only "1", "true" and a value set through setBooleanValue read as true. "0", other text
		// and missing keys read as false.
		assertTrue(item.getBoolean("one"));
		assertTrue(item.getBoolean("yes"));
		assertTrue(item.getBoolean("flag"));
		assertFalse(item.getBoolean("zero"));
		assertFalse(item.getBoolean("word"));
		assertFalse(item.getBoolean("missing"));
	}

	@Test
	public void bytesAndParcelRoundTrips() {
		DataItemDetail item = item("title", "标题", "id", "7");
		// fromBytes returns a new object, so this equality compares contents.
		assertEquals(item, DataItemDetail.fromBytes(item.toBytes()));
		assertNull(DataItemDetail.fromBytes(null));
		// Null or unparsable bytes give null rather than throwing.
		assertNull(DataItemDetail.fromBytes("not json".getBytes()));

		DataItemResult result = new DataItemResult();
		result.addItem(item);
		result.addItem(item("id", "8"));
		result.maxCount = 20;
		result.message = "完成";
		result.detailInfo.setStringValue("time", "123");
		assertEquals(result, DataItemResult.fromBytes(result.toBytes()));
		// An empty result must not be equal, so the equality above is not trivially true.
		assertFalse(result.equals(DataItemResult.fromBytes(new DataItemResult().toBytes())));

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(result, 0);
		// The position is rewound to 0 before reading, otherwise readParcelable starts past the
		// written data.
		parcel.setDataPosition(0);
		DataItemResult back = parcel.readParcelable(DataItemResult.class.getClassLoader());
		parcel.recycle();
		assertEquals(result, back);
		assertEquals("123", back.detailInfo.getString("time"));
		assertEquals("标题", back.getItem(0).getString("title"));
		// Indexes past the end (2 of 2 items) and negative ones give null.
		assertNull(back.getItem(2));
		assertNull(back.getItem(-1));
	}

	@Test
	public void uniqueKeyKeepsOneItemPerValue() {
		DataItemResult result = new DataItemResult();
		result.setItemUniqueKeyName("id");
		result.addItem(item("id", "1", "title", "a"));
		DataItemResult page = new DataItemResult();
		page.addItem(item("id", "1", "title", "again"));
		page.addItem(item("id", "2"));
		// Id "1" is already present, so the page's copy is dropped and the first title "a" stays.
		// Id "2" is new, which makes 2 items.
		result.appendItems(page);
		assertEquals(2, result.getDataCount());
		assertEquals("a", result.getItem(0).getString("title"));
	}

	@Test
	public void jsonResultSplitsItemsFromDetailInfo() throws Exception {
		// Holds an items array beside plain fields. totalcount 30 becomes maxCount, and the other
		// fields go into detailInfo.
		DataJsonResult json = new DataJsonResult("{\"result\":\"1\",\"totalcount\":30,\"time\":\"99\","
				+ "\"items\":[{\"id\":\"1\",\"title\":\"甲\"},{\"id\":2}]}");
		assertEquals("", json.getString("missing"));
		DataItemResult result = json.toDataItemResult();
		assertFalse(result.hasError);
		assertEquals(30, result.maxCount);
		assertEquals(2, result.getDataCount());
		assertEquals("甲", result.getItem(0).getString("title"));
		// The id 2 is a JSON number here, yet getInt still reads it.
		assertEquals(2, result.getItem(1).getInt("id"));
		assertEquals("99", result.detailInfo.getString("time"));
		// The items array goes to the list and is not kept in detailInfo.
		assertEquals("", result.detailInfo.getString("items"));
	}
}
