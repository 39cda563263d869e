package com.obdanex.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdanex.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowWebPageActivityTest {

	@Test
	public void retryAfterAnErrorShowsTheReloadedPage() {
		Intent intent = new Intent().putExtra("URL", "http://api.service.example/api/page").putExtra("title", "网页");
		ShowWebPageActivity activity = Robolectric.buildActivity(ShowWebPageActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.ads_preview_webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		client.onReceivedError(webView, -2, "无法连接", "http://api.service.example/api/page");
		client.onPageFinished(webView, "http://api.service.example/api/page");
		assertEquals(View.GONE, webView.getVisibility());

		activity.findViewById(R.id.company_loding_layout).performClick();
		client.onPageFinished(webView, "http://api.service.example/api/page");
		assertEquals(View.VISIBLE, webView.getVisibility());
	}
}
