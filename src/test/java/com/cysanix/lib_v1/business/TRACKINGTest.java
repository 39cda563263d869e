/*
 * Tests trace counting: record counts known tracking points and ignores other names.
 * getTracePostData builds the post body from the counts plus a client_valid checksum.
 * cleanTrace(true) removes the counts that were submitted, while cleanTrace(false) keeps them.
 */
package com.cysanix.lib_v1.business;

import static org.junit.Assert.assertTrue;

import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.device.DeviceUtil;
import com.cysanix.settings.TRACKING_POINTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TRACKINGTest {

	private static String post() {
		return new String(TRACKING.getTracePostData());
	}

	@Test
	public void countsAreSubmittedAndCleaned() {
		// AppMain 启动时已记录一次 OPEN_CLIENT
		TRACKING.record(TRACKING_POINTS.OPEN_CLIENT);
		TRACKING.record("NOT_A_TRACKING_POINT");
		String data = post();
		// The count is 2: one from startup plus this record. The unknown name adds nothing.
		assertTrue(data, data.contains("&client_data=2&"));
		// The checksum is the MD5 of the device UUID, the fixed "-android-1.0-" text and the count
		// 2.
		String valid = Md5.md5((DeviceUtil.getUUID() + "-android-1.0-2").getBytes());
		assertTrue(data, data.endsWith("client_valid=" + valid));

		// 提交期间的记录不改变正在提交的数据，提交成功后留到下一次
		TRACKING.record(TRACKING_POINTS.OPEN_CLIENT);
		// Posted data is taken before this record, so it still says 2.
		assertTrue(post().contains("&client_data=2&"));
		TRACKING.cleanTrace(true);
		// The three records minus the 2 submitted leave 1.
		assertTrue(post().contains("&client_data=1&"));

		// 提交失败时计数保留
		TRACKING.record(TRACKING_POINTS.OPEN_CLIENT);
		TRACKING.cleanTrace(false);
		// After a failed submission the 1 plus a new record gives 2.
		assertTrue(post().contains("&client_data=2&"));
		TRACKING.cleanTrace(false);
	}
}
