/*
 * Shows results for one search, loading them page by page from the server through DataMainProcess.
 * The keywords and range arrive in the Intent from showBookSearchPage and are stored for the
 * search screen before anything loads; they then drive every page request. The first successful
 * page also records the search in history and puts the total count in the title. Tapping a row
 * opens that article.
 */
package com.obdanex.assistant.pages.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.DataLoader;
import com.cysanix.lib_v1.list.ListViewCell;

/**
 * 新闻搜索结果：按页从服务器取，点击打开文章
 */
public class BookSearchListActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	private DataListView listview;
	private BookSearchParam searchParam = new BookSearchParam();

	public static void showBookSearchPage(Activity activity, String keywords, int keywordsType) {
		Bundle bundle = new Bundle();
		// These bundle keys must match the ones that onInitParams reads.
		bundle.putString("keywords", keywords);
		bundle.putInt("keywordsType", keywordsType);
		Intent intent = new Intent();
		intent.setClass(activity, BookSearchListActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle bundle) {
		searchParam.setKeywords(bundle.getString("keywords"));
		searchParam.keywordtype = bundle.getInt("keywordsType");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.book_search_list);
		// 记下这次的关键字和参数，搜索页和关键字历史用
		searchParam.saveQueryKeywords();
		searchParam.saveParamData();

		listview = (DataListView) findViewById(R.id.searchResultList);
		// The list pages by the parameter object's page size, which fetchData writes back on each
		// request.
		listview.setPageSize(searchParam.getPageSize());
		listview.setDataCell(new ListViewCell(R.layout.book_search_list_item));
		listview.bindTextKeys(new int[] { R.id.text_title, R.id.text_content }, new String[] { "title", "summary" });
		listview.setErrorCell(new ListViewCell(R.layout.book_search_list_error_cell) {
			@Override
			public View getView(DataListAdapter adapter, int position, View convertView) {
				View view = super.getView(adapter, position, convertView);
				// The error row shows the failed result's message, or a retry text when that
				// message is blank.
				String message = adapter.getListData().message.trim();
				((TextView) view.findViewById(R.id.nullMessage)).setText(message.length() > 0 ? message : getString(R.string.common_error_load_data_retry));
				return view;
			}
		});
		listview.setOnItemClickListener(this);
		listview.setDataLoader(new DataLoader() {
			@Override
			public DataItemResult fetchData(DataListAdapter adapter, int pageAt, int pageSize) {
				// 第一页不带时间戳，之后带上服务器上一页给的时间戳
				searchParam.pageno = pageAt;
				searchParam.setPageSize(pageSize);
				if (pageAt == 1) {
					searchParam.setTimestamp("");
				}
				// This call blocks the loader's background thread. A failed result leaves the
				// timestamp unchanged, so a retry of a later page sends the same timestamp.
				final DataItemResult result = DataMainProcess.jobbook_article_search(searchParam);
				if (!result.hasError) {
					// Page 1 goes out with an empty timestamp, page 2 sends the timestamp returned
					// with page 1, and page 3 the one from page 2.
					searchParam.setTimestamp(result.detailInfo.getString("timestamp"));
					if (pageAt == 1) {
						// History is saved only for a successful first page, together with the
						// total match count.
						searchParam.saveToSearchHistory(result.maxCount);
						// Setting the title changes a view, so it is posted to the UI thread;
						// result is final so the Runnable can read maxCount.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setTitle(String.format(getString(R.string.book_search_title_maxcount), result.maxCount));
							}
						});
					}
				}
				return result;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItemDetail item = listview.getListData().getItem(position);
		if (item != null) {
			// The article is opened by the row's id, with the other two arguments passed empty.
			BookDetailInfoActivity.showBookPage(this, item.getString("id"), "", "");
		}
	}
}
