/*
 * Each test changes a setting on SystemSettingActivity and checks it where it takes effect. The
 * text size shows in the article page's bridge commands, and picture loading shows on a mobile
 * network. Automatic next-page loading shows in search results, process exit shows once push is
 * off, and the clear-cache action is checked against every cache it should empty. The tests open
 * screens again after each change so that they read the new value.
 */
package com.obdanex.assistant.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.settings.LocalSettings;
import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.pages.search.BookSearchListActivity;
import com.obdanex.assistant.pages.search.BookSearchParam;
import com.obdanex.assistant.util.AppMainForAssistant;
import com.obdanex.assistant.util.LocalCacheSavePathUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Each setting as its reader sees it, and clear cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PageTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void autoPageBack() {
		// LIST_VIEW_AUTO_TURNPAGE is a static field, so it is turned back on after every test,
		// even one that failed before it could switch it back.
		LocalSettings.LIST_VIEW_AUTO_TURNPAGE = true;
	}

	private SystemSettingActivity settings() {
		// Builds a fresh activity on each call, so its views show the values saved so far.
		return open(SystemSettingActivity.class, new Intent(app, SystemSettingActivity.class));
	}


	private WebView article() {
		Intent intent = new Intent(app, BookDetailInfoActivity.class).putExtra("newsid", "1001").putExtra("topicid", "")
				.putExtra("image_url", "");
		WebView web = (WebView) open(BookDetailInfoActivity.class, intent).findViewById(R.id.webview);
		// Robolectric never finishes loading a page by itself. The finish callback is fired here
		// by hand so that the page starts asking the bridge for commands.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	@Test
	public void textSizeReachesTheArticlePage() throws Exception {
		settings().findViewById(R.id.setting_text_size_layout).performClick();
		TextSizeSettingActivity sizes = (TextSizeSettingActivity) openNext(TextSizeSettingActivity.class);
		sizes.findViewById(R.id.setting_webview_textsize_larger).performClick();
		assertEquals("正文字号已修改", tip());
		// Each choice sets a fixed size: larger gives 19 and smaller gives 15. ArticlePageTest
		// sees 17 when nothing has been set.
		assertEquals(19, command(article(), "change_text_size").getInt("content_text_size"));
		assertEquals("大号字", ((TextView) settings().findViewById(R.id.textsize)).getText().toString());

		sizes.findViewById(R.id.setting_webview_textsize_smaller).performClick();
		assertEquals(15, command(article(), "change_text_size").getInt("content_text_size"));
	}

	@Test
	public void picturesOnAMobileNetworkFollowTheSetting() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		// On a mobile network with the default setting, the picture starts as the reload image
		// instead of downloading. After the toggle it shows the loading image, as it does on
		// Wi-Fi.
		assertTrue(command(article(), "set_body_content").getString("content").contains("src=\"reload.png\""));
		settings().findViewById(R.id.is_auto_downpic).performClick();
		assertTrue(command(article(), "set_body_content").getString("content").contains("src=\"loading0.png\""));
	}

	@Test
	public void nextPageLoadsByItselfOnlyWhileAutoLoadIsOn() throws Exception {
		settings().findViewById(R.id.is_auto_load_list).performClick();
		assertFalse(LocalSettings.LIST_VIEW_AUTO_TURNPAGE);
		Intent intent = new Intent(app, BookSearchListActivity.class).putExtra("keywords", "的").putExtra("keywordsType", 0);
		final DataListView list = (DataListView) open(BookSearchListActivity.class, intent).findViewById(R.id.searchResultList);
		waitFor(() -> list.getDataCount() == 10);
		// Position 10 is the row after the first ten results. With auto load off, it shows a
		// tap-to-load text instead of starting the next page.
		TextView more = (TextView) list.getAdapter().getView(10, null, list).findViewById(R.id.textView1);
		assertEquals("下一页", more.getText().toString());
		// Gives any automatic load time to start. The empty waitFor then drains the main looper
		// once, so a load that had started would already have raised the count.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(10, list.getDataCount());
		// Tapping that row loads the remaining four of the fourteen results.
		list.performItemClick(null, 10, 10);
		waitFor(() -> list.getDataCount() == 14);

		settings().findViewById(R.id.is_auto_load_list).performClick();
		assertTrue(LocalSettings.LIST_VIEW_AUTO_TURNPAGE);
	}

	@Test
	public void pushOffEndsTheProcessOnExit() {
		AppMainForAssistant.exitApp();
		// Exit leaves the process alive by default. Once the toggle turns push off, exit kills it.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		settings().findViewById(R.id.is_accept_push).performClick();
		AppMainForAssistant.exitApp();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void clearCacheEmptiesTheCaches() throws Exception {
		// Seeds one entry in each store the clear should empty: an article in the article cache, a
		// 4 KB binary row, a file in the images folder and a saved search keyword.
		FileOprateUtil.setArticleCache("1001", "{\"result\":\"1\",\"title\":\"缓存\"}", 1);
		AppCoreInfo.getCacheDB().setBinValue("CACHE_HOMEPAGE_ADS_DATA", "x", new byte[4096]);
		File image = new File(LocalCacheSavePathUtil.getImagesSavePositon(), "x.bin");
		image.getParentFile().mkdirs();
		new FileOutputStream(image).close();
		BookSearchParam keywords = new BookSearchParam();
		keywords.setKeywords("面试");
		keywords.saveQueryKeywords();

		SystemSettingActivity page = settings();
		final TextView size = (TextView) page.findViewById(R.id.cachesize);
		// The size text fills in after the screen opens. Waiting for the KB unit shows the seeded
		// data was counted before the clear.
		waitFor(() -> size.getText().toString().endsWith("KB"));
		page.findViewById(R.id.setting_clear_cache_layout).performClick();
		// The left button of the confirm dialog goes ahead with the clear.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_remind_left).performClick();
		waitFor(() -> "缓存已清除".equals(tip()));
		assertEquals("", size.getText().toString());
		assertEquals(0, AppCoreInfo.getCacheDB().getBinSize("CACHE_ARTICLES_DETAIL", ""));
		assertEquals(0, AppCoreInfo.getCacheDB().getBinSize("CACHE_HOMEPAGE_ADS_DATA", ""));
		assertFalse(image.exists());
		assertFalse(keywords.getQueryKeywordsHistory().detailInfo.getBoolean("hasHistorySearchRecords"));
	}
}
