/*
 * Tests the article page on Wi-Fi, which onWifi sets before every test. Through the page's bridge
 * commands it checks that the text and pictures come from the server and later from the caches. It
 * also checks that failed article and picture loads can be retried. Last, the favourite star and
 * the favourites list add and delete entries in the cache DB's collect table, which stops at 500
 * entries.
 */
package com.obdanex.assistant.pages.book_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.list.DataListView;
import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.BookFavoriteListActivity;
import com.obdanex.assistant.pages.DisplayBigPictureActivity;
import com.obdanex.assistant.pages.PageTestBase;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.views.dialog.TipDialog;

import java.io.File;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The article page, its pictures, the big picture and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest extends PageTestBase {

	/**
	 * article() sets both fields for the page it opened last. command() then reads the commands
	 * from that page's bridge.
	 */
	private WebView web;
	private String pageUrl;

	@Before
	public void onWifi() {
		// Sets Wi-Fi so that pictures download by themselves. SettingsTest shows that a mobile
		// network leaves them unloaded by default.
		network(ConnectivityManager.TYPE_WIFI);
	}

	private BookDetailInfoActivity article(String id, String topicId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailInfoActivity.class);
		intent.putExtra("newsid", id).putExtra("topicid", topicId).putExtra("image_url", "");
		BookDetailInfoActivity page = open(BookDetailInfoActivity.class, intent);
		web = (WebView) page.findViewById(R.id.webview);
		pageUrl = shadowOf(web).getLastLoadedUrl();
		// Fires the finish callback by hand so that the page starts fetching its commands.
		shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
		return page;
	}

	@Test
	public void articleFromServerWithItsPictureThenFromCache() throws Exception {
		article("1001", "");
		assertEquals("file:///android_asset/loadimage/book_detail_page.html", pageUrl);
		assertTrue(command(web, "set_html_size").getInt("width") > 0);
		assertEquals(17, command(web, "change_text_size").getInt("content_text_size"));
		JSONObject body = command(web, "set_body_content");
		assertEquals("如何准备第一次面试", body.getString("title"));
		String content = body.getString("content");
		// The content's first-picture marker becomes an img tag with the 0-based id book_img_0. It
		// shows loading0.png until the download finishes.
		assertTrue(content, content.contains("<img id=\"book_img_0\" src=\"loading0.png\" onload=\"resizeImage(0)\">"));
		assertFalse(content.contains("<!--IMG##1-->"));

		// the picture downloads by itself and the page is told where it lies
		JSONObject done = command(web, "call_picture_change_success");
		assertEquals(0, done.getInt("id"));
		File picture = new File(done.getString("path"));
		// Compares the length with the file served from stubs/data/images to show that the whole
		// picture was saved.
		assertEquals(new File("stubs/data/images/article1.png").length(), picture.length());

		// a tap on it opens the big picture
		Bridge bridge = (Bridge) shadowOf(web).getJavascriptInterface("API");
		bridge.showBigPicture("0");
		DisplayBigPictureActivity big = (DisplayBigPictureActivity) openNext(DisplayBigPictureActivity.class);
		ImageView view = (ImageView) big.findViewById(R.id.bigpicture);
		assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());

		// again, with the server gone: the article and its picture come from the caches
		server.stop();
		article("1001", "");
		body = command(web, "set_body_content");
		assertEquals("如何准备第一次面试", body.getString("title"));
		// From the cache, the img points straight at the saved file and is wrapped in a link that
		// opens the big picture.
		assertTrue(body.getString("content").contains("onclick=\"show_big_picture(0)\"><img id=\"book_img_0\" src=\""
				+ picture.getPath() + "\""));
	}

	@Test
	public void failedLoadShowsTheErrorAndRetryLoads() throws Exception {
		// Fails only the next single request, with status 500. The retry after the tap then
		// succeeds.
		server.failNext(1, 500, "");
		BookDetailInfoActivity page = article("1002", "");
		View error = page.findViewById(R.id.error_layout);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(page.getString(R.string.common_text_network_error_not_data),
				((TextView) page.findViewById(R.id.error_tips)).getText().toString());
		error.performClick();
		// The retry loads the page again, so the finish callback has to be fired once more.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals("面试中常见的十个问题", command(web, "set_body_content").getString("title"));
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void failedPictureLoadsAgainOnTap() throws Exception {
		// Seeds the article cache so that no article request is sent. The single failure set up
		// next then lands on the picture download.
		FileOprateUtil.setArticleCache("77", "{\"result\":\"1\",\"title\":\"图\",\"content\":\"<!--IMG##1-->\","
				+ "\"content_imgs\":[{\"src\":\"http://api.service.example/api/images/article2.png\"}]}", 1);
		server.failNext(1, 500, "");
		article("77", "");
		assertEquals(0, command(web, "call_picture_change_failed").getInt("id"));

		((Bridge) shadowOf(web).getJavascriptInterface("API")).reloadPicture("0");
		// A retry reports progress, starting at 0, before it reports success.
		assertEquals(0, command(web, "call_picture_change_progress").getInt("progress"));
		assertEquals(0, command(web, "call_picture_change_success").getInt("id"));
	}

	@Test
	public void favouriteToggleAndFavouritesListWithDelete() throws Exception {
		final BookDetailInfoActivity first = article("1001", "");
		final View star = first.findViewById(R.id.collectButton);
		// Waits until the star is enabled before the first tap.
		waitFor(() -> star.isEnabled());
		star.performClick();
		assertEquals("如何准备第一次面试", AppCoreInfo.getCacheDB().getItemCache("CORE_COLLECT_NEWS", "1001").getString("title"));
		star.performClick();
		assertNull(AppCoreInfo.getCacheDB().getItemCache("CORE_COLLECT_NEWS", "1001"));
		final View star2 = article("1002", "").findViewById(R.id.collectButton);
		waitFor(() -> star2.isEnabled());
		star2.performClick();

		// at most 500: the 501st asks to tidy the favourites instead
		DataItemDetail other = new DataItemDetail();
		// With 1002 already saved, 499 extra entries bring the table to 500, so saving 1001 would
		// make the 501st.
		for (int i = 0; i < 499; i++)
			AppCoreInfo.getCacheDB().saveItemCache("CORE_COLLECT_NEWS", "x" + i, other);
		star.performClick();
		assertNull(AppCoreInfo.getCacheDB().getItemCache("CORE_COLLECT_NEWS", "1001"));
		// Instead of saving the 501st entry, the page shows an alert.
		assertTrue(TipDialog.isAlertShowing());
		for (int i = 0; i < 499; i++)
			AppCoreInfo.getCacheDB().removeItemCache("CORE_COLLECT_NEWS", "x" + i);
		// Once the extra entries are removed, the same tap saves 1001, which leaves two favourites
		// for the list.
		star.performClick();

		BookFavoriteListActivity favourites = open(BookFavoriteListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookFavoriteListActivity.class));
		final DataListView list = (DataListView) favourites.findViewById(R.id.listview);
		waitFor(() -> list.getDataCount() == 2);
		favourites.findViewById(R.id.edit_btn).performClick();
		String gone = list.getItem(0).getString("id");
		// In edit mode, each row's delete icon removes its entry from the list and from the cache
		// DB.
		list.getAdapter().getView(0, null, list).findViewById(R.id.detele_icon).performClick();
		assertEquals(1, list.getDataCount());
		assertNull(AppCoreInfo.getCacheDB().getItemCache("CORE_COLLECT_NEWS", gone));
		assertNotNull(AppCoreInfo.getCacheDB().getItemCache("CORE_COLLECT_NEWS", list.getItem(0).getString("id")));
	}
}
