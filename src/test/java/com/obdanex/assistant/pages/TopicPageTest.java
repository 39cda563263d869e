package com.obdanex.assistant.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysanix.lib_v1.list.DataListView;
import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.pages.book_detail.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** A topic with its articles, its summary page, and an article's way back to its topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicPageTest extends PageTestBase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // lays the summary out in real lines
	public void topicWithItsArticlesAndSummary() throws Exception {
		TopicDetailInfoActivity.showSpecialPage(RuntimeEnvironment.getApplication(), "501", "");
		final TopicDetailInfoActivity topic = (TopicDetailInfoActivity) openNext(TopicDetailInfoActivity.class);
		final DataListView list = (DataListView) topic.findViewById(R.id.special_topic_listview);
		waitFor(() -> list.getDataCount() > 0);
		assertEquals("面试专题", ((TextView) topic.findViewById(R.id.title)).getText().toString());
		assertEquals(4, list.getDataCount());
		assertEquals("如何准备第一次面试", list.getItem(0).getString("title"));
		// the long summary is cut to three lines that end in "..." and the " >>" marker
		TextView cut = (TextView) topic.findViewById(R.id.summary);
		assertTrue(cut.getText().toString(), cut.getText().toString().startsWith("导读：从准备到跟进"));
		assertTrue(cut.getText().toString(), cut.getText().toString().endsWith("... >>"));
		assertEquals(3, cut.getLineCount());

		cut.performClick();
		TopicSummaryActivity summary = (TopicSummaryActivity) openNext(TopicSummaryActivity.class);
		String full = ((TextView) summary.findViewById(R.id.summary)).getText().toString();
		assertTrue(full, full.startsWith("　　从准备到跟进") && full.endsWith("常见问题和面试后的跟进。"));

		// an article opened from the topic uses the topic page, which links back to the topic
		list.performItemClick(null, 0, 0);
		BookDetailInfoActivity article = (BookDetailInfoActivity) openNext(BookDetailInfoActivity.class);
		WebView web = (WebView) article.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/loadimage/topic_detail_page.html", url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("501", command(web, "set_body_content").getString("topicid"));
		((Bridge) shadowOf(web).getJavascriptInterface("API")).backToTopic("501");
		assertEquals("501", openNext(TopicDetailInfoActivity.class).getIntent().getStringExtra("topicid"));
	}

	@Test
	public void rotatedTwiceWhileTheSummaryIsEmpty() throws Exception {
		// a topic the server lacks leaves the summary empty; the second rotation saved a restored null
		final ActivityController<TopicDetailInfoActivity> page = Robolectric.buildActivity(TopicDetailInfoActivity.class,
				new Intent().putExtra("topicid", "999").putExtra("image_url", "")).setup();
		waitFor(() -> page.get().findViewById(R.id.error_layout).isShown());
		page.recreate().recreate();
	}
}
