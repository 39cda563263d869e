/*
 * Drives DataMainProcess calls end to end against the server object from PageTestBase and checks
 * both the parsed results and what the server received. It covers article paging that stays stable
 * when the client sends back the first page's timestamp, and version checks that carry trace
 * counts which are cleared only after a successful send. It also covers the message for each kind
 * of failure and MessagePullService reporting start, message, success or error to its static
 * listener.
 */
package com.obdanex.assistant.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.business.TRACKING;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.net.pull.MessagePullListener;
import com.cysanix.lib_v1.net.pull.MessagePullService;
import com.cysanix.lib_v1.net.pull.MessagePullStatusCode;
import com.cysanix.lib_v1.settings.LocalStrings;
import com.cysanix.settings.TRACKING_POINTS;
import com.obdanex.assistant.pages.PageTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The app's requests through DataMainProcess, reaching the server stand-in through the debug proxy. */
@RunWith(RobolectricTestRunner.class)
public class DataMainProcessTest extends PageTestBase {

	@Test
	public void categoriesAndPagesKeepTheirTimestamp() {
		DataItemResult categories = DataMainProcess.jobbook_get_categories();
		assertTrue(categories.isValidListData());
		// The server data holds 3 categories.
		assertEquals(3, categories.getDataCount());
		assertEquals("职场资讯", categories.getItem(0).getString("title"));

		String id = categories.getItem(0).getString("id");
		DataItemResult page1 = DataMainProcess.jobbook_get_articles(id, 1, 10, "");
		assertEquals(10, page1.getDataCount());
		// 25 articles in total, sent 10 per page.
		assertEquals(25, page1.maxCount);
		String timestamp = page1.detailInfo.getString("timestamp");
		assertTrue(timestamp.length() > 0);

		// a newer article would shift the second page by one unless the timestamp is sent with it
		server.addArticle(id, "1999", "新文章", "<p>新</p>");
		DataItemResult page2 = DataMainProcess.jobbook_get_articles(id, 2, 10, timestamp);
		assertEquals(10, page2.getDataCount());
		assertEquals(timestamp, page2.detailInfo.getString("timestamp"));
		// No item on page 2 repeats page 1's last item, which a list shifted by the new article
		// would do.
		for (int i = 0; i < 10; i++)
			assertNotEquals(page1.getItem(9).getString("id"), page2.getItem(i).getString("id"));
		// The last request received carries the timestamp parameter.
		assertTrue(server.requests().get(server.requests().size() - 1).contains("timestamp=" + timestamp));
	}

	@Test
	public void versionCheckCarriesTheTraceCountsAndClearsThemOnSuccess() {
		// OPEN_CLIENT was counted once when the application started
		TRACKING.record(TRACKING_POINTS.OPEN_CLIENT);
		// The first request fails with HTTP 500, so the counts are kept and the next request still
		// sends 2: startup plus this record.
		server.failNext(1, 500, "");
		assertTrue(DataMainProcess.get_version().hasError);
		DataItemResult version = DataMainProcess.get_version();
		assertEquals("2", server.lastTrace().get("client_data"));
		assertEquals("client", version.getItem(0).getString("type"));
		assertEquals("2", version.getItem(0).getString("versioncode"));
		// counts sent are cleared
		DataMainProcess.get_version();
		assertEquals("0", server.lastTrace().get("client_data"));
	}

	@Test
	public void errorsGiveAMessageNeverNull() {
		// A missing article sets both the error flag and the parse error flag, and carries the
		// server's message.
		DataJsonResult missing = DataMainProcess.jobbook_get_article_info("9");
		assertTrue(missing.getHasError() && missing.getParseError());
		assertEquals("文章不存在或已删除", missing.getMessage());

		// A 200 reply whose body is not JSON gives the parser prefix.
		server.failNext(1, 200, "not json");
		DataItemResult badJson = DataMainProcess.jobbook_get_categories();
		assertTrue(badJson.hasError);
		assertTrue(badJson.message.startsWith(LocalStrings.common_error_parser_prefix));

		// A non-200 status gives the network prefix followed by "HTTP" and the code.
		server.failNext(1, 503, "busy");
		DataItemResult httpError = DataMainProcess.jobbook_get_categories();
		assertTrue(httpError.hasError);
		assertEquals(LocalStrings.common_error_network_prefix + "HTTP 503", httpError.message);

		// With the server stopped, the connect-server message is used.
		server.stop();
		DataItemResult down = DataMainProcess.jobbook_get_categories();
		assertTrue(down.hasError);
		assertEquals(LocalStrings.common_error_network_connect_server, down.message);

		AppUtil.setDebugProxyEnable(false);
		assertNull(NetworkManager.getProxyHttpHost());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the message is the no-available-network one.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(LocalStrings.common_error_no_available_network, DataMainProcess.jobbook_get_categories().message);
	}

	@Test
	public void pulledMessageReachesTheListener() {
		// Synchronized because listener callbacks may arrive from a thread other than the test's,
		// while awaitEvents reads the size.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		MessagePullService.setListener(new MessagePullListener() {
			public void onStart(MessagePullService service) {
				events.add("start");
			}

			public void onSuccess(MessagePullService service) {
				events.add("success " + service.getToken());
			}

			public void onError(MessagePullService service, MessagePullStatusCode errorCode) {
				events.add(errorCode + " " + service.getErrorMessage());
			}

			public void onMessageReceived(MessagePullService service, DataJsonResult msg) {
				events.add(msg.getString("pushtype") + " " + msg.getString("content"));
			}
		});
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("content", "新文章上线");
		msg.put("pushtype", "article");
		server.push("*", msg);

		// Start id 1. The events arrive in the order start, message, then success with the token
		// the server issued.
		ServiceController<MessagePullService> service = Robolectric.buildService(MessagePullService.class).create().startCommand(0, 1);
		awaitEvents(events, 3);
		assertEquals("[start, article 新文章上线, success " + server.tokens().get(0) + "]", events.toString());

		events.clear();
		server.stop();
		// With the server stopped, a second start reports start and then NETWORK_ERROR with the
		// connect-server message.
		service.startCommand(0, 2);
		awaitEvents(events, 2);
		assertEquals("[start, " + MessagePullStatusCode.NETWORK_ERROR + " " + LocalStrings.common_error_network_connect_server + "]", events.toString());
		service.destroy();
	}

	private static void awaitEvents(List<String> events, int count) {
		// Polls for up to 10 seconds, idling the main looper every 20 ms so posted callbacks run.
		// On timeout it returns with fewer events, and the caller's assertion then shows what
		// arrived.
		for (long end = System.currentTimeMillis() + 10000; events.size() < count && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
