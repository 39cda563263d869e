package com.obdanex.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.PageTestBase;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the in-app web page, an app link inside it, and the system browser. */
@RunWith(RobolectricTestRunner.class)
public class ShowWebPageActivityTest extends PageTestBase {

	private static final String PAGE = "http://api.service.example/api/51jobbook/article_page.php?article_id=1001";

	@Test
	public void appLinkInsideTheWebPageOpensTheArticle() {
		ShowWebPageActivity.showWebPage(Robolectric.setupActivity(Activity.class), "文章", PAGE);
		ShowWebPageActivity page = (ShowWebPageActivity) openNext(ShowWebPageActivity.class);
		WebView web = (WebView) page.findViewById(R.id.ads_preview_webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, PAGE);
		assertEquals(View.VISIBLE, web.getVisibility());
		String titleScript = shadowOf(web).getLastLoadedUrl();
		assertTrue(titleScript.startsWith("javascript:window.JOBS_WEBVIEW.statusResponse("));

		// the page's link back into the app opens the article, not a web page
		assertTrue(client.shouldOverrideUrlLoading(web, "job51book://home/show_article?articleid=1001"));
		assertEquals("1001", openNext(BookDetailInfoActivity.class).getIntent().getStringExtra("newsid"));
		assertEquals(titleScript, shadowOf(web).getLastLoadedUrl());

		// other links stay inside the page; the system browser gets a view intent
		client.shouldOverrideUrlLoading(web, "http://api.service.example/api/51jobbook/article_page.php?article_id=1002");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("article_id=1002"));
		ShowWebPageActivity.systemShowWebPage(page, PAGE);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(PAGE), view.getData());
	}
}
