/*
 * Drives the app end to end under Robolectric against a local ApiServer that serves files from
 * stubs/data and is reached through the app's debug proxy setting. Before each test, start()
 * closes leftover screens and any pending version check, starts the server on a free port, and
 * marks help as seen and the version as just checked. stop() closes the screens and the server.
 * Background work is awaited with waitFor, which polls a condition while running the main looper,
 * and nextStarted reads back the activities the app launched. openMain builds the sliding-menu
 * activity and waits until the current category's list has rows, so most tests start from a loaded
 * first page.
 */
package com.obdanex.assistant.pages.slidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUrlScheme;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemResult;
import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.pages.LoadingADActivity;
import com.obdanex.assistant.pages.TopicDetailInfoActivity;
import com.obdanex.assistant.pages.book.view.AssistantAds;
import com.obdanex.assistant.pages.book.view.AssistantAdsPullDownListView;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.pages.fragment.AssistantHomeFragment;
import com.obdanex.assistant.pages.userhelp.UserHelpActivity;
import com.obdanex.assistant.user.UserSettings;
import com.obdanex.assistant.util.AppVersionCheck;
import com.obdanex.assistant.util.CategoryFragmentsMannager;
import com.obdanex.assistant.util.file.DownLoadFileUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.util.imageload_util.ImageDownLoadUtil;
import com.obdanex.assistant.util.task_util.AdsThread;
import com.obdanex.assistant.util.task_util.CategoriesThread;
import com.obdanex.assistant.views.dialog.TipDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The app from its start, against the server stand-in: splash, help, menus, categories, offline download and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Created fresh for each test in start() and stopped in stop(). Tests also use it to script
	 * failed responses and version data, and to read back the requests it received.
	 */
	private ApiServer server;
	/**
	 * Set by openMain or directly by a test. startOfflineDownload, packages and offerUpgrade all
	 * use it, so one of those must have run first.
	 */
	private SlidingMenuBaseActivity main;

	/**
	 * Condition polled by waitFor. It may be called hundreds of times, so it should only read
	 * state, apart from the intent collecting done in afterSplash.
	 */
	interface Cond {
		boolean ok();
	}

	/**
	 * The proxy has to point at the server's port before any activity makes a request, so the
	 * server starts here, ahead of every test body.
	 */
	@Before
	public void start() throws Exception {
		// screens and a version check left open by earlier tests would take this test's notices
		AppMain.appFinish();
		AppVersionCheck.onAppVersionCheckFinished();
		// Port 0 lets the system pick a free port, which server.port() reads back on the next
		// line.
		server = ApiServer.start(0, new File("stubs/data"));
		AppUtil.setDebugProxyHttpHost("127.0.0.1", server.port());
		AppUtil.setDebugProxyEnable(true);
		// help already seen, version checked just now (the version test clears this)
		AppCoreInfo.getCoreDB().setIntValue("CORE_APP_SETTINGS", "user_help_is_start", 1L);
		AppCoreInfo.getCoreDB().setStrValue("CORE_APP_UPGRADE", "LastCheckVersionTime", System.currentTimeMillis() + "");
	}

	@After
	public void stop() {
		AppMain.appFinish();
		server.stop();
	}

	/**
	 * Polls up to 300 times. Each round sleeps 30 ms and then runs every pending main-looper task,
	 * which gives worker threads about 9 s and lets the results they post reach the views. The
	 * final assert turns a timeout into a test failure instead of a silent return. A condition
	 * that is already true returns at once, without idling.
	 */
	static void waitFor(Cond c) throws Exception {
		for (int i = 0; i < 300 && !c.ok(); i++) {
			Thread.sleep(30);
			// Robolectric holds tasks posted to the main thread until the looper is idled, so
			// callbacks from background threads would otherwise never run.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.ok());
	}

	/**
	 * Removes and returns the next launch intent the application recorded, or null if there is
	 * none. Each call consumes one intent, so repeated calls walk through the launches in order.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static AssistantHomeFragment home() {
		return CategoryFragmentsMannager.getCurrentFragment();
	}

	/**
	 * Returns 0 while no fragment is current or its list view does not exist yet, so rows() > 0
	 * can be polled from the moment the activity is created.
	 */
	static int rows() {
		return home() == null || home().getListView() == null ? 0 : home().getListView().getDataCount();
	}

	/**
	 * setup() runs create, start and resume. A null intent gives a plain launch. The method
	 * returns only after the current category shows rows, and it stores the activity in main for
	 * the helpers.
	 */
	SlidingMenuBaseActivity openMain(Intent intent) throws Exception {
		main = Robolectric.buildActivity(SlidingMenuBaseActivity.class, intent).setup().get();
		waitFor(() -> rows() > 0);
		return main;
	}

	private SlidingMenuBaseActivity openMain() throws Exception {
		// Runs the categories download on this thread first, so the activity starts with
		// categories already cached. openMain(null) instead leaves the activity to fetch them.
		new CategoriesThread().run();
		return openMain(null);
	}

	/** Goes to the splash's next screen (after its 2.5 s) and returns that screen's intent. */
	static Intent afterSplash(Intent start, String next) throws Exception {
		// The splash is built without keeping a reference; what matters is the launch its timer
		// records, which the poll below waits for.
		Robolectric.buildActivity(LoadingADActivity.class, start).setup();
		List<Intent> started = new ArrayList<Intent>();
		// nextStarted consumes what it returns, so the intent is kept in the list to compare and
		// return after the poll.
		waitFor(() -> {
			Intent i = nextStarted();
			if (i != null)
				started.add(i);
			return !started.isEmpty();
		});
		assertEquals(next, started.get(0).getComponent().getClassName());
		return started.get(0);
	}

	/**
	 * Down time and event time are both the current uptime, with no meta state. Dispatching
	 * through the activity sends the event through the sliding menu's touch handling, the same way
	 * a finger would.
	 */
	private static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Sends a down, four moves at each quarter of the way, then an up. For example, from 10 to 250
	 * the moves land at 70, 130, 190 and 250. The looper is idled afterwards so the menu can
	 * settle.
	 */
	private static void drag(Activity a, float x0, float x1, float y) {
		touch(a, MotionEvent.ACTION_DOWN, x0, y);
		for (int i = 1; i <= 4; i++)
			touch(a, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y);
		touch(a, MotionEvent.ACTION_UP, x1, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks only at the most recent dialog and returns null when there is none or it has been
	 * dismissed. That is why waitFor conditions use it as a test for "a dialog is up".
	 */
	private static TextView dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
	}

	/**
	 * Depth-first walk that adds v itself and every descendant carrying the id. The list follows
	 * tree order, which matters where each help page repeats the same ids.
	 */
	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	@Test
	public void splashGoesToTheMainScreenWithCategoriesAndTheFirstPageThenToTheLink() throws Exception {
		// The link goes to the splash, which passes it on to the main screen. The main screen is
		// expected to open article 1002 once its list has loaded.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("job51book://home/show_article?articleid=1002"));
		openMain(afterSplash(link, SlidingMenuBaseActivity.class.getName()));
		// the background refresh kept the open ad and the categories with millisecond times
		waitFor(() -> AppCoreInfo.getCoreDB().getBinValue("CORE_OPEN_ADS_DATA", "1") != null);
		long now = System.currentTimeMillis();
		// Both cached times are read as milliseconds and must be within a minute of now. A time
		// stored in seconds would be about a thousandth of now, so the difference would be far
		// above 60000.
		assertTrue(now - Long.parseLong(AppCoreInfo.getCoreDB().getItemCache("CORE_OPEN_ADS_INFO", "1").getString("time")) < 60000);
		assertTrue(now - Long.parseLong(AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise").detailInfo.getString("time")) < 60000);

		ListView left = (ListView) main.findViewById(R.id.slid_left_menu);
		// Three categories come from the stubs data, one row each in the left menu.
		assertEquals(3, left.getAdapter().getCount());
		assertEquals("1", home().getTag());
		// Fetches the same first page directly (category "1", page 1, 20 rows) to check the shown
		// list against its count and first title.
		DataItemResult page1 = DataMainProcess.jobbook_get_articles("1", 1, 20, "");
		assertEquals(page1.getDataCount(), rows());
		assertEquals(page1.getItem(0).getString("title"), home().getListView().getListData().getItem(0).getString("title"));
		assertEquals("职场助手", ((TextView) home().getView().findViewById(R.id.app_title)).getText().toString());

		// The article opens after the main screen has loaded. Because afterSplash already consumed
		// the main screen's launch, the article is the next intent.
		Intent article = nextStarted();
		assertEquals(BookDetailInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1002", article.getStringExtra("newsid"));
	}

	@Test
	public void aSplashRotatedBeforeItsTimeMovesOnOnce() throws Exception {
		// recreate() rebuilds the splash before its 2.5 s timer fires. After 3.5 s every launch is
		// counted, and only one may be the main screen, so the destroyed instance's timer must not
		// launch a second one.
		Robolectric.buildActivity(LoadingADActivity.class).setup().recreate();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		int mains = 0;
		for (Intent i = nextStarted(); i != null; i = nextStarted())
			mains += SlidingMenuBaseActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		assertEquals(1, mains);
	}

	@Test
	public void firstUseGoesToTheHelpAndOnToTheMainScreen() throws Exception {
		// With the flag cleared, the splash goes to the help pages instead of the main screen.
		AppCoreInfo.getCoreDB().setIntValue("CORE_APP_SETTINGS", "user_help_is_start", 0L);
		Intent help = afterSplash(null, UserHelpActivity.class.getName());
		UserHelpActivity activity = Robolectric.buildActivity(UserHelpActivity.class, help).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		List<View> checks = new ArrayList<View>(), starts = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), R.id.user_check_img, checks);
		collect(activity.getWindow().getDecorView(), R.id.startApp, starts);
		// Every help page carries its own start button with the same id, so three matches means
		// three pages.
		assertEquals(3, starts.size());
		boolean push = UserSettings.getAcceptPushState();
		// The third check image toggles push acceptance. The assert reads the setting back and
		// expects the opposite of its earlier value.
		checks.get(2).performClick();
		assertEquals(!push, UserSettings.getAcceptPushState());
		// Hidden pages also carry a start button, so only the visible one is clicked.
		for (View start : starts)
			if (start.getVisibility() == View.VISIBLE)
				start.performClick();
		assertTrue(activity.isFinishing());
		// Finishing help launches the main screen, and the recorded intent is used to build it.
		openMain(nextStarted());
		assertEquals(3, ((ListView) main.findViewById(R.id.slid_left_menu)).getAdapter().getCount());
	}

	@Test
	public void theHelpsFirstPageEnterKeepsThePushChoiceOfTheLastPage() throws Exception {
		AppCoreInfo.getCoreDB().setIntValue("CORE_APP_SETTINGS", "user_help_is_start", 0L);
		// Push starts as accepted. The last page's check then turns it off, and entering from the
		// visible page must not turn it back on.
		UserSettings.setAcceptPushState(true);
		UserHelpActivity activity = Robolectric.buildActivity(UserHelpActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		List<View> checks = new ArrayList<View>(), enters = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), R.id.user_check_img, checks);
		collect(activity.getWindow().getDecorView(), R.id.enterToApp, enters);
		checks.get(2).performClick();
		for (View enter : enters)
			if (enter.getVisibility() == View.VISIBLE)
				enter.performClick();
		assertTrue(activity.isFinishing());
		assertFalse(UserSettings.getAcceptPushState());
	}

	@Test
	public void aCategoryChosenInTheLeftMenuShowsItsListAndDragsSlideTheContent() throws Exception {
		openMain(null); // no categories cached yet: they come from the stand-in and reach the left menu
		AssistantHomeFragment first = home();
		View content = main.findViewById(R.id.content_frame);
		int y = content.getHeight() - 20;
		// A left-to-right drag of 240 px opens the left menu.
		drag(main, 10, 250, y);
		assertTrue(main.findViewById(R.id.slid_left_menu_frame).getVisibility() == View.VISIBLE);
		ListView left = (ListView) main.findViewById(R.id.slid_left_menu);
		// Choosing the second entry switches to category "2". The menu closes at once, while the
		// new list loads in the background.
		left.performItemClick(left.getChildAt(1), 1, 1);
		assertFalse(main.isMenuShowing());
		waitFor(() -> "2".equals(home().getTag()) && rows() > 0);
		// The previous fragment is hidden rather than removed, which lets the return to it below
		// get the same instance.
		assertTrue(first.isHidden());
		DataItemResult page1 = DataMainProcess.jobbook_get_articles("2", 1, 20, "");
		assertEquals(page1.getItem(0).getString("title"), home().getListView().getListData().getItem(0).getString("title"));

		// back to the first category: its fragment is shown again, and a drag on its banner stays there
		left.performItemClick(left.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home() == first && !first.isHidden());
		View banner = first.getAdsView();
		int[] loc = new int[2];
		banner.getLocationInWindow(loc);
		// The drag starts 10 px inside the banner's left edge at its vertical middle. The banner
		// takes it, so the menu stays closed.
		drag(main, loc[0] + 10, loc[0] + 250, loc[1] + banner.getHeight() / 2);
		assertFalse(main.isMenuShowing());
		// A right-to-left drag of 280 px on the content line opens the right menu.
		drag(main, 300, 20, y);
		assertTrue(main.findViewById(R.id.slid_right_menu_frame).getVisibility() == View.VISIBLE);
		// a tap on the content closes the menu
		touch(main, MotionEvent.ACTION_DOWN, 5, y);
		touch(main, MotionEvent.ACTION_UP, 5, y);
		assertFalse(main.isMenuShowing());
	}

	@Test
	public void aBannerTapAndTheOpenAdTapOpenTheirTargets() throws Exception {
		openMain();
		AssistantAdsPullDownListView list = home().getListView();
		// Waits until banner data is cached under key "2" and the pager holds its two pages.
		waitFor(() -> AppCoreInfo.getCacheDB().getItemsCache("CACHE_HOMEPAGE_ADS_INFO", "2") != null);
		waitFor(() -> list.getAdsViewPager().getChildCount() == 2);
		List<String> targets = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			((ViewGroup) list.getAdsViewPager().getChildAt(i)).getChildAt(0).performClick();
			Intent intent = nextStarted();
			targets.add(intent.getComponent().getShortClassName() + ":" + intent.getStringExtra("topicid") + intent.getStringExtra("newsid"));
		}
		assertTrue(targets.toString(), targets.contains(".pages.TopicDetailInfoActivity:501null"));
		assertTrue(targets.toString(), targets.contains(".pages.book_detail.BookDetailInfoActivity:1001"));
		// The list's banner height must match the size AssistantAds computes.
		assertEquals(AssistantAds.mathAdsViewParam().height, list.getAdsViewHeight());
		// banner data set again with fewer ads replaces the pages
		DataItemResult fewer = new DataItemResult();
		fewer.addItem(AppCoreInfo.getCacheDB().getItemsCache("CACHE_HOMEPAGE_ADS_INFO", "2").getItem(0));
		list.setAdsData(fewer, null, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdsCount());

		// the splash shows the cached open ad; a tap opens the main screen with the ad's article
		new AdsThread().run();
		LoadingADActivity splash = Robolectric.buildActivity(LoadingADActivity.class).setup().get();
		splash.findViewById(R.id.screen_ad_image).performClick();
		Intent next = nextStarted();
		assertEquals(SlidingMenuBaseActivity.class.getName(), next.getComponent().getClassName());
		// The ad's link reaches the main screen as its URLScheme extra rather than opening the
		// article directly.
		assertEquals("job51book://home/show_article?articleid=1001", next.getStringExtra("URLScheme"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noCacheAndNoNetworkShowsTheOfflineLayoutAndRetryRecovers() throws Exception {
		// Categories are cached but no article list is, and the network is taken away before the
		// main screen starts.
		new CategoriesThread().run();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is how the shadow reports no connection. The earlier info is kept
		// so it can be restored before the retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		main = Robolectric.buildActivity(SlidingMenuBaseActivity.class).setup().get();
		// The offline layout is already set when setup() returns, so no wait is needed before
		// checking it.
		View offline = home().getView().findViewById(R.id.no_cache_no_net_layout);
		assertEquals(View.VISIBLE, offline.getVisibility());
		assertEquals(View.GONE, home().getListView().getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		home().getView().findViewById(R.id.retry_btn).performClick();
		waitFor(() -> rows() > 0);
		assertEquals(View.GONE, offline.getVisibility());
	}

	@Test
	public void offlineDownloadOfTheCategoriesFillsTheCaches() throws Exception {
		openMain();
		// Categories "2" and "3" have no list cache after the first page loads, so caches found
		// later come from the offline download.
		for (String id : new String[] { "2", "3" })
			assertTrue(FileOprateUtil.getArticleListCache(id) == null);
		// the app in the background: the notification still opens this app
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		// The download link also opens the right menu, as the next assert checks.
		startOfflineDownload();
		assertTrue(main.findViewById(R.id.slid_right_menu_frame).getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// A single notification marks the end of the session, after which all three categories
		// have a list cache.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		for (String id : new String[] { "1", "2", "3" })
			assertNotNull(FileOprateUtil.getArticleListCache(id));
		assertEquals(main.getPackageName(), shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getPackage());

		// a later session where every package fails reports the failure
		nm.cancelAll();
		// The next three requests fail, one per category package. No package arrives, so a failure
		// dialog shows and no notification is posted.
		server.failNext(3, 404, "not found");
		startOfflineDownload();
		waitFor(() -> TipDialog.isAlertShowing());
		assertEquals(main.getString(R.string.activity_offline_download_decompression_fail), dialogText(R.id.tv_msg_remind_content).getText().toString());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// The left button dismisses the failure dialog before the next session starts.
		dialogText(R.id.tv_msg_remind_left).performClick();
		// only the last package comes: its unpacking is awaited before the result
		server.failNext(2, 404, "not found");
		startOfflineDownload();
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		assertFalse(TipDialog.isAlertShowing());
	}

	private void startOfflineDownload() {
		// Runs the looper one second ahead so that timed tasks from an earlier session are done
		// before the link is handled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row of an earlier session closes
		AppUrlScheme.parserAppNativeURI(main, "job51book://home/start_offline_download");
		shadowOf(Looper.getMainLooper()).idle();
		// A confirm dialog appears only on a mobile network. On other networks the download starts
		// without one, so the helper works for both.
		TextView confirm = dialogText(R.id.tv_msg_remind_left);
		if (confirm != null)
			confirm.performClick(); // on a mobile network
	}

	/** A package download whose listener notes each outcome. */
	private DownLoadFileUtil packages(List<String> calls) {
		// The start and progress callbacks are left empty. Only outcomes are recorded, as
		// "cancel", "finish <id>" or "failure", so tests compare the list's string form.
		return new DownLoadFileUtil(main, new DownLoadFileUtil.DownLoadListener() {
			public void downLoadStart(String category) {
			}

			public void downLoading(String category, int progress) {
			}

			public void downLoadCancel() {
				calls.add("cancel");
			}

			public void downLoadFinish(String id, String category, boolean hasNext) {
				calls.add("finish " + id);
			}

			public void downLoadFailure(boolean hasNext) {
				calls.add("failure");
			}
		});
	}

	@Test
	public void aPackageTheServerRefusesOrCannotSendIsAFailure() throws Exception {
		openMain();
		List<String> calls = new ArrayList<String>();
		DownLoadFileUtil down = packages(calls);
		// The first request gets an HTTP 500 with a body, and this must be reported as one
		// failure.
		server.failNext(1, 500, "服务器错误");
		down.start("2");
		// The test also waits for the downloading state to clear, so the second start begins from
		// an idle downloader.
		waitFor(() -> !calls.isEmpty() && !down.getDownloadingStates());
		assertEquals("[failure]", calls.toString());
		// With the server stopped, the next attempt cannot connect at all. That is reported as a
		// failure just like a refused response.
		server.stop();
		down.start("2");
		waitFor(() -> calls.size() == 2 && !down.getDownloadingStates());
		assertEquals("[failure, failure]", calls.toString());
	}

	@Test
	public void anUnpackedPackageLeavesNoFileOpen() throws Exception {
		openMain();
		List<String> calls = new ArrayList<String>();
		packages(calls).start("2");
		waitFor(() -> !calls.isEmpty());
		assertEquals("[finish 2]", calls.toString());
		// Unpacks category "2"'s downloaded package into the cache and must report success.
		assertTrue(FileOprateUtil.setZipFileToCache("2", ""));
		StringBuilder open = new StringBuilder();
		// Lists this process's open descriptors through /proc/self/fd, which exists only on Linux.
		// Descriptors that close while being read throw and are skipped.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				open.append(Files.readSymbolicLink(fd.toPath())).append('\n');
			} catch (IOException gone) {
			}
		// No open descriptor may point at a path containing the download file prefix.
		assertFalse(open.toString(), open.toString().contains(FileOprateUtil.DOWN_LOAD_FILE_HEAD));
	}

	@Test
	public void aListPictureStartedDuringAFlingShowsWhenTheListRests() throws Exception {
		openMain();
		// downLoadLock is a private static field, so it is read with reflection, and get(null)
		// returns the shared lock object.
		Field lock = ImageDownLoadUtil.class.getDeclaredField("downLoadLock");
		lock.setAccessible(true);
		ImageDownLoadUtil images = new ImageDownLoadUtil();
		ImageView view = new ImageView(main);
		UserSettings.setNotAutoLoadPicState(false); // pictures load on the mobile network
		images.setPuseDownLoadWork(true); // a fling
		// Holding the lock while the download starts lets the test catch the task blocked on it
		// inside doInBackground, which proves the task saw the pause. The pause is cleared while
		// the lock is still held, so once the lock is released the task finds the list at rest.
		synchronized (lock.get(null)) {
			images.download(main, ApiServer.BASE + "images/openad.png", view);
			// the task has seen the pause and waits for the lock when the list comes to rest
			waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED
					&& Arrays.toString(t.getValue()).contains("ImageDownLoadTask.doInBackground")));
			images.setPuseDownLoadWork(false);
		}
		// The picture counts as shown once the view holds a bitmap drawable with a bitmap.
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
	}

	@Test
	public void backClosesAMenuAndTwoBacksExit() throws Exception {
		openMain();
		main.showLeftMenu();
		// With a menu open, the first back only closes the menu, and no toast appears.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isMenuShowing());
		assertEquals(null, ShadowToast.getLatestToast());
		// The next back shows the exit toast but keeps the activity open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.common_text_system_exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The third back comes 100 ms after the toast and must finish the activity.
		Thread.sleep(100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void versionCheckOffersAnOptionalAndAForcedUpgrade() throws Exception {
		// An empty last-check time makes the main screen check the version by itself when it
		// starts.
		AppCoreInfo.getCoreDB().setStrValue("CORE_APP_UPGRADE", "LastCheckVersionTime", "");
		openMain(); // checks by itself on start
		waitFor(() -> dialogText(R.id.tv_msg_remind_content) != null);
		// The optional-upgrade text is formatted with version "1.1" and the server's release
		// notes.
		assertEquals(String.format(main.getString(R.string.version_check_tips_has_new_version), "1.1", "修正了若干问题"),
				dialogText(R.id.tv_msg_remind_content).getText().toString());
		dialogText(R.id.tv_msg_remind_right).performClick(); // later

		// After the server's version settings change, a check from the menu must show the
		// forced-upgrade text for the same "1.1".
		server.setVersion(2, 2);
		assertTrue(shadowOf(main).clickMenuItem(R.id.check_and_update));
		// The dismissed first dialog reads as null, so this waits for the new dialog that names
		// "1.1".
		waitFor(() -> dialogText(R.id.tv_msg_remind_content) != null
				&& dialogText(R.id.tv_msg_remind_content).getText().toString().contains("1.1"));
		assertEquals(String.format(main.getString(R.string.version_check_tips_force_upgrade), "1.1", "修正了若干问题"),
				dialogText(R.id.tv_msg_remind_content).getText().toString());
	}

	private void offerUpgrade(int network) throws Exception {
		// Reports a connected network of the given type. The menu check then runs, the offer is
		// awaited, and its upgrade button is pressed. main must already be open.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(shadowOf(main).clickMenuItem(R.id.check_and_update));
		waitFor(() -> dialogText(R.id.tv_msg_remind_content) != null
				&& dialogText(R.id.tv_msg_remind_content).getText().toString().contains("1.1"));
		dialogText(R.id.tv_msg_remind_left).performClick(); // upgrade
	}

	@Test
	public void aCheckAfterDecliningMobileDataOffersTheUpgradeAgain() throws Exception {
		openMain();
		offerUpgrade(ConnectivityManager.TYPE_MOBILE);
		// On mobile data, pressing upgrade asks again with the not-Wi-Fi text instead of
		// downloading.
		assertEquals(main.getString(R.string.version_check_tips_download_not_wifi), dialogText(R.id.tv_msg_remind_content).getText().toString());
		dialogText(R.id.tv_msg_remind_right).performClick(); // not on mobile data
		// After declining, a new check must reach the offer again.
		offerUpgrade(ConnectivityManager.TYPE_MOBILE);
	}

	@Test
	public void theFirstUpgradeCreatesItsFolderAndChecksTheApk() throws Exception {
		openMain(); // no storage card yet: pictures are kept in the app's cache folder
		// Storage is mounted only after startup, so the upgrade is the first step that needs the
		// external folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder does not exist yet, so the upgrade has to create it.
		File folder = new File(Environment.getExternalStorageDirectory(), "51jobbook");
		assertFalse(folder.exists());
		offerUpgrade(ConnectivityManager.TYPE_WIFI);
		// The result dialog replaces the offer, so this waits for a dialog that no longer names
		// "1.1".
		waitFor(() -> dialogText(R.id.tv_msg_remind_content) != null
				&& !dialogText(R.id.tv_msg_remind_content).getText().toString().contains("1.1"));
		// The success text names the folder path with a trailing slash.
		assertEquals(String.format(main.getString(R.string.version_check_tips_download_success), folder.getPath() + "/"),
				dialogText(R.id.tv_msg_remind_content).getText().toString());
	}

	@Test
	public void twoQuickChecksAskTheServerOnce() throws Exception {
		openMain();
		// Two menu checks are clicked back to back, with no idling in between.
		assertTrue(shadowOf(main).clickMenuItem(R.id.check_and_update));
		assertTrue(shadowOf(main).clickMenuItem(R.id.check_and_update));
		waitFor(() -> dialogText(R.id.tv_msg_remind_content) != null);
		// The extra 300 ms and idle give a second request time to reach the server, if one was
		// sent, before the requests are counted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		int checks = 0;
		// Only version-check requests are counted; article and category requests are ignored.
		for (String r : server.requests())
			if (r.contains("util/get_version.php"))
				checks++;
		assertEquals(1, checks);
	}

	@Test
	public void removingTheOtherCategoriesSkipsOneStillBeingAdded() throws Exception {
		openMain();
		AssistantHomeFragment first = home();
		// Category "2" starts being added, and the removal of every fragment except "1" runs
		// before that add has finished.
		main.loadCategories("2", "二");
		CategoryFragmentsMannager.removeFragmentExceptTag("1", main.getSupportFragmentManager());
		shadowOf(Looper.getMainLooper()).idle();
		// Only "1" remains, and the current fragment is still the first one.
		assertEquals("[1]", CategoryFragmentsMannager.getFragmentTags().toString());
		assertTrue(home() == first);
	}
}
