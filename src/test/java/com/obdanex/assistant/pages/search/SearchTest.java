/*
 * Drives search from BookSearchActivity and from an app link into BookSearchListActivity, with
 * results coming ten to a page. The first test checks the keyword type that is sent and opening an
 * article. It also checks the keyword, suggestion and history rows the search leaves, and clearing
 * the history. The second test checks an error row that retries when tapped.
 */
package com.obdanex.assistant.pages.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppUrlScheme;
import com.cysanix.lib_v1.list.DataListView;
import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.PageTestBase;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Search by title with a second page of results, the history it leaves and its clear. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends PageTestBase {

	private BookSearchActivity home() {
		return open(BookSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookSearchActivity.class));
	}

	@Test
	public void titleSearchPagesOpensArticleAndKeepsHistory() throws Exception {
		BookSearchActivity search = home();
		search.findViewById(R.id.search_button).performClick();
		// With no keyword entered, the search button starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((TextView) search.findViewById(R.id.search_keywords)).setText("的");
		// The rightTab choice sends keywords_type=0, which the server's request log confirms
		// below.
		search.findViewById(R.id.rightTab).performClick();
		search.findViewById(R.id.search_button).performClick();
		BookSearchListActivity results = (BookSearchListActivity) openNext(BookSearchListActivity.class);
		final DataListView list = (DataListView) results.findViewById(R.id.searchResultList);
		waitFor(() -> list.getDataCount() == 10);
		assertEquals("搜索结果（共14条）", ((TextView) results.findViewById(R.id.app_title)).getText().toString());
		assertTrue(list.getItem(0).getString("title").contains("的"));

		// the loading row of the next page starts it once shown
		list.getAdapter().getView(10, null, list);
		waitFor(() -> list.getDataCount() == 14);
		assertTrue(server.requests().toString().contains("keywords_type=0"));

		list.performItemClick(null, 3, 3);
		Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookDetailInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(list.getItem(3).getString("id"), article.getStringExtra("newsid"));

		// back on the search page: the keyword, its suggestion and the history row with its count
		search = home();
		AutoCompleteTextView keywords = (AutoCompleteTextView) search.findViewById(R.id.search_keywords);
		assertEquals("的", keywords.getText().toString());
		assertEquals("的", keywords.getAdapter().getItem(0));
		final DataListView history = (DataListView) search.findViewById(R.id.list);
		// Two rows: the keyword just searched and a last row that clears the history.
		waitFor(() -> history.getDataCount() == 2);
		assertEquals("“的”", history.getItem(0).getString("searchTitle"));
		assertEquals("共14条", history.getItem(0).getString("searchCount"));

		// a history row searches again with its range
		history.performItemClick(null, 0, 0);
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("的", again.getStringExtra("keywords"));
		// The default of -1 would show up if the extra were missing.
		assertEquals(0, again.getIntExtra("keywordsType", -1));

		// the last row clears, once confirmed
		history.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_remind_left).performClick();
		// After the clear, the list holds one placeholder row flagged as having no history.
		waitFor(() -> history.getDataCount() == 1 && history.getItem(0).getBoolean("noSearchHistoryRecords"));
		assertFalse(new BookSearchParam().getQueryKeywordsHistory().detailInfo.getBoolean("hasHistorySearchRecords"));
	}

	@Test
	public void fullTextSearchFromAnAppLinkRetriesAfterAnError() throws Exception {
		server.failNext(1, 500, "");
		// parserAppNativeURI returns true when it handles the link, here by opening the results
		// page. keywords_type=1 picks the other search range.
		assertTrue(AppUrlScheme.parserAppNativeURI(home(), "job51book://home/show_articles_search_result?keywords=%E7%9A%84&keywords_type=1"));
		BookSearchListActivity results = (BookSearchListActivity) openNext(BookSearchListActivity.class);
		final DataListView list = (DataListView) results.findViewById(R.id.searchResultList);
		waitFor(() -> list.getListData().hasError);
		// On error, the adapter shows a single row whose nullMessage text is the list data's error
		// message.
		TextView error = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nullMessage);
		assertEquals(list.getListData().message, error.getText().toString());
		// Tapping the error row retries. The server failed only one request, so the retry loads
		// the first page of 27.
		list.performItemClick(null, 0, 0);
		waitFor(() -> list.getDataCount() == 10);
		assertEquals(27, list.getListData().maxCount);
	}
}
