/*
 * Page-level tests that open real activities against the test server from PageTestBase, through
 * its open and waitFor helpers. They click views, read dialogs, menus and notifications, and check
 * the intents started and what the server received. Each test first finishes any open screen and
 * switches to wifi. Work done in the background, such as sending feedback, filling the diagnosis
 * list or posting a pulled message, is awaited with waitFor.
 */
package com.obdanex.assistant.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.net.pull.MessagePullService;
import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/** Feedback, about, diagnosis, debug proxy, push messages, the sub-page menu. */
@RunWith(RobolectricTestRunner.class)
public class MorePagesTest extends PageTestBase {

	/**
	 * Activities started from any page are read back through this application's shadow.
	 */
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void onWifi() {
		// no screen left over from an earlier test
		AppMain.appFinish();
		network(ConnectivityManager.TYPE_WIFI);
	}

	private <T extends Activity> T open(Class<T> c) {
		// The default intent names only the page class, with no extras.
		return open(c, new Intent(app, c));
	}

	private static String dialogText() {
		// Reads the message text of the most recently shown dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_remind_content)).getText().toString();
	}

	@Test
	public void feedbackAlertsConfirmsAndSends() throws Exception {
		final FeedBackActivity page = open(FeedBackActivity.class);
		View send = page.findViewById(R.id.advice_feedback_send_bt);
		// With no content, sending only shows an alert.
		send.performClick();
		assertEquals("请填写反馈内容", dialogText());
		ShadowDialog.getLatestDialog().dismiss();

		((TextView) page.findViewById(R.id.advice_content)).setText("希望增加夜间模式");
		send.performClick();
		assertEquals("您没有填写联系方式，我们将无法回复您，确定提交吗？", dialogText());
		// The left button confirms sending without a contact. The send finishes the page once
		// done, hence the wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_remind_left).performClick();
		waitFor(() -> page.isFinishing());
		assertEquals("希望增加夜间模式", server.feedbacks().get(0).get("feedback"));
		assertEquals("", server.feedbacks().get(0).get("contact"));
	}

	/** The options menu as the system builds it: created, then prepared. */
	private static Menu menu(Activity page) {
		// The PopupMenu only supplies an empty Menu for the page to fill.
		Menu menu = new PopupMenu(page, page.getWindow().getDecorView()).getMenu();
		page.onCreateOptionsMenu(menu);
		page.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void aboutLinksAndTheSubPageMenu() {
		AboutUsActivity about = open(AboutUsActivity.class);
		DataListView links = (DataListView) about.findViewById(R.id.aboutList_linkInfor);
		// Row 0 starts a dial intent with a tel: number, and row 1 an intent whose data is the
		// site address.
		links.performItemClick(null, 0, 0);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		links.performItemClick(null, 1, 1);
		assertEquals("http://www.example.com", shadowOf(app).getNextStartedActivity().getDataString());

		Menu menu = menu(about);
		// The diagnosis item is shown on About and hidden on Feedback.
		assertTrue(menu.findItem(R.id.diagnosis).isVisible());
		about.onOptionsItemSelected(menu.findItem(R.id.diagnosis));
		assertEquals(DiagnosisActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		FeedBackActivity feedback = open(FeedBackActivity.class);
		menu = menu(feedback);
		assertFalse(menu.findItem(R.id.diagnosis).isVisible());
		// gotohome finishes every open page, About included, and starts the main sliding menu
		// screen.
		feedback.onOptionsItemSelected(menu.findItem(R.id.gotohome));
		assertTrue(feedback.isFinishing());
		assertTrue(about.isFinishing());
		assertEquals(SlidingMenuBaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void diagnosisSectionsAndServerCheck() throws Exception {
		final DataListView list = (DataListView) open(DiagnosisActivity.class).findViewById(R.id.diagnosisList);
		// The diagnosis rows are filled in the background.
		waitFor(() -> list.getDataCount() > 0);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getDataCount(); i++)
			rows.append(list.getItem(i).getString("title")).append('=').append(list.getItem(i).getString("value")).append(';');
		String all = rows.toString();
		assertTrue(all, all.startsWith("网络和数据诊断=;网络情况=有可用网络;"));
		assertTrue(all, all.contains("服务器通信=正常"));
		assertTrue(all, all.contains("手机系统诊断=;") && all.contains("硬件状况诊断=;") && all.contains("数据持久化=支持"));
	}

	@Test
	public void debugProxySavedAndUsedForTheNextRequest() throws Exception {
		// A second server on a free port (port 0), serving the same data files.
		ApiServer other = ApiServer.start(0, new File("stubs/data"));
		try {
			DebugSettingsActivity page = open(DebugSettingsActivity.class);
			TextView port = (TextView) page.findViewById(R.id.http_port);
			// The page starts out showing the current proxy port.
			assertEquals(String.valueOf(server.port()), port.getText().toString());
			port.setText(String.valueOf(other.port()));
			page.findViewById(R.id.debug_save).performClick();
			assertTrue(page.isFinishing());
			assertEquals(other.port(), NetworkManager.getProxyHttpHost().getPort());

			assertTrue(DataMainProcess.jobbook_get_categories().isValidListData());
			// Used as a proxy, the other server receives the full absolute URL, and the first
			// server receives nothing.
			assertTrue(other.requests().toString().contains("GET http://api.service.example/api/51jobbook/get_categories.php"));
			assertFalse(server.requests().toString().contains("get_categories"));

			// Clicking the enable switch on a fresh page turns the proxy off.
			open(DebugSettingsActivity.class).findViewById(R.id.http_proxy_enable).performClick();
			assertFalse(AppUtil.getDebugProxyEnable());
			assertNull(NetworkManager.getProxyHttpHost());
		} finally {
			// Stopped in finally so the second server does not outlive a failed assertion.
			other.stop();
		}
	}

	@Test
	public void pulledMessageOpensItsDialogThenItsArticle() throws Exception {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("content", "新文章上线");
		msg.put("pushtype", "article");
		msg.put("pushurl", "1002");
		server.push("*", msg);
		ServiceController<MessagePullService> service = Robolectric.buildService(MessagePullService.class).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// The intent saved in the notification's PendingIntent opens the dialog.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();

		NotifyDialogActivity dialog = open(NotifyDialogActivity.class, intent);
		assertEquals("新文章上线", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		assertTrue("the dialog clears its notification", shadowOf(nm).getAllNotifications().isEmpty());
		// For an article push, confirming opens the article page with pushurl as the newsid extra.
		dialog.findViewById(R.id.sure).performClick();
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(BookDetailInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1002", article.getStringExtra("newsid"));
		assertTrue(dialog.isFinishing());

		// over the main screen the dialog opens at once
		AppCoreInfo.getCoreDB().saveItemsCache("CORE_CATEGORIES_RESULT", "categorise", DataMainProcess.jobbook_get_categories());
		// just checked for a new version: this main screen starts no check that would outlive the test
		AppCoreInfo.getCoreDB().setStrValue("CORE_APP_UPGRADE", "LastCheckVersionTime", String.valueOf(System.currentTimeMillis()));
		open(SlidingMenuBaseActivity.class);
		// The same map is reused as a topic push with a new pushurl.
		msg.put("pushtype", "topic");
		msg.put("pushurl", "501");
		server.push("*", msg);
		service.startCommand(0, 2);
		final Intent[] next = new Intent[1];
		// Skips other started activities until a NotifyDialogActivity intent appears. The
		// one-element array lets the lambda hand the intent back.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
				&& NotifyDialogActivity.class.getName().equals(next[0].getComponent().getClassName()));
		open(NotifyDialogActivity.class, next[0]).findViewById(R.id.sure).performClick();
		Intent topic = shadowOf(app).getNextStartedActivity();
		assertEquals(TopicDetailInfoActivity.class.getName(), topic.getComponent().getClassName());
		// For a topic push, pushurl becomes the topicid extra.
		assertEquals("501", topic.getStringExtra("topicid"));
		// No notification remains afterwards.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
