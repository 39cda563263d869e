/*
 * Tests ShowWebPageActivity by calling its WebView client and JavaScript bridge directly, since no
 * real page loads under Robolectric. The open and openNext helpers come from PageTestBase. The
 * tests cover error and retry, how the page title fills in, app links inside the page, and the
 * hand-off to the system browser.
 */
package com.obdanex.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.PageTestBase;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page (retry after an error, its own title, an app link inside it) and the system browser. */
@RunWith(RobolectricTestRunner.class)
public class ShowWebPageActivityTest extends PageTestBase {

	/**
	 * Used both as the page to load and to check what the WebView last loaded.
	 */
	private static final String PAGE = "http://api.service.example/api/51jobbook/article_page.php?article_id=1001";

	@Test
	public void retryAfterAnErrorShowsTheReloadedPage() {
		Intent intent = new Intent().putExtra("URL", "http://api.service.example/api/page").putExtra("title", "网页");
		ShowWebPageActivity activity = Robolectric.buildActivity(ShowWebPageActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.ads_preview_webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// Error -2 followed by the page finishing must keep the WebView hidden.
		client.onReceivedError(webView, -2, "无法连接", "http://api.service.example/api/page");
		client.onPageFinished(webView, "http://api.service.example/api/page");
		assertEquals(View.GONE, webView.getVisibility());

		// Tapping the loading layout reloads, and a finish with no error must then show the
		// WebView.
		activity.findViewById(R.id.company_loding_layout).performClick();
		client.onPageFinished(webView, "http://api.service.example/api/page");
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void pageTitleFillsOnlyAnEmptyTitle() throws Exception {
		for (String given : new String[] { "", "文章" }) {
			ShowWebPageActivity page = open(ShowWebPageActivity.class, new Intent().putExtra("URL", PAGE).putExtra("title", given));
			WebView web = (WebView) page.findViewById(R.id.ads_preview_webview);
			// The bridge is registered with the WebView under the name "JOBS_WEBVIEW".
			final ShowWebPageActivity.InJavaScript51JobObj bridge = (ShowWebPageActivity.InJavaScript51JobObj) shadowOf(web).getJavascriptInterface("JOBS_WEBVIEW");
			// the page reports its document.title from a WebView thread
			Thread js = new Thread(() -> bridge.statusResponse("  如何准备第一次面试 "));
			js.start();
			js.join();
			shadowOf(Looper.getMainLooper()).idle();
			String expected = given.isEmpty() ? "如何准备第一次面试" : given;
			assertEquals(expected, ((TextView) page.findViewById(R.id.app_title)).getText().toString());
		}
	}

	@Test
	public void appLinkInsideTheWebPageOpensTheArticle() {
		ShowWebPageActivity.showWebPage(Robolectric.setupActivity(Activity.class), "文章", PAGE);
		ShowWebPageActivity page = (ShowWebPageActivity) openNext(ShowWebPageActivity.class);
		WebView web = (WebView) page.findViewById(R.id.ads_preview_webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, PAGE);
		assertEquals(View.VISIBLE, web.getVisibility());
		// Once the page finishes, the activity loads a javascript: URL that calls the bridge's
		// statusResponse, which is how the page title reaches the app.
		String titleScript = shadowOf(web).getLastLoadedUrl();
		assertTrue(titleScript.startsWith("javascript:window.JOBS_WEBVIEW.statusResponse("));

		// the page's link back into the app opens the article, not a web page
		assertTrue(client.shouldOverrideUrlLoading(web, "job51book://home/show_article?articleid=1001"));
		assertEquals("1001", openNext(BookDetailInfoActivity.class).getIntent().getStringExtra("newsid"));
		// The app link loads nothing in the WebView, so the last loaded URL is still the title
		// script.
		assertEquals(titleScript, shadowOf(web).getLastLoadedUrl());

		// other links stay inside the page; the system browser gets a view intent
		client.shouldOverrideUrlLoading(web, "http://api.service.example/api/51jobbook/article_page.php?article_id=1002");
		// An ordinary link is loaded in the same WebView.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("article_id=1002"));
		// Hands the URL to the system browser as an ACTION_VIEW intent whose data is the parsed
		// page URI.
		ShowWebPageActivity.systemShowWebPage(page, PAGE);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(PAGE), view.getData());
	}
}
