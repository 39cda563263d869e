/*
 * Runs the search entry screen around a single BookSearchParam. On setup it restores the last
 * query into the keyword box; the tab picks the search range, and starting a search passes the
 * keywords and range to BookSearchListActivity. Below the box, a DataListView shows past searches
 * read from the same parameter object. Picking a past search fills the box and tab and searches
 * again, while the clear row wipes history after confirmation. Keyword suggestions are reloaded
 * whenever history may have changed.
 */
package com.obdanex.assistant.pages.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.CommonTextWatcher;
import com.obdanex.assistant.views.CommonTabView;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.DataLoader;
import com.cysanix.lib_v1.list.ListViewCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻搜索：关键字（查询过的关键字作提示）、搜索范围（全文 / 标题）、搜索历史
 */
public class BookSearchActivity extends BasicActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CommonTabView.CommonTabClick {

	private AutoCompleteTextView keywordsText;
	private CommonTabView searchTab;
	private DataListView historyList;
	/**
	 * Holds the keywords, range and stored history. The history loader reads it on a background
	 * thread, while UI handlers write it.
	 */
	private BookSearchParam searchParam = new BookSearchParam();

	public static void showNewsSearch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, BookSearchActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.book_search);
		keywordsText = (AutoCompleteTextView) findViewById(R.id.search_keywords);
		// 上次搜索的关键字
		searchParam.restoreParamData();
		// Passing false to setText keeps the suggestion dropdown from opening for the restored
		// text.
		keywordsText.setText(searchParam.getKeywords(), false);
		// The cursor goes after the restored text, so typing continues the keywords.
		keywordsText.setSelection(keywordsText.getText().length());
		CommonTextWatcher.bind(findViewById(R.id.common_search_bar), R.id.search_keywords, R.id.search_keywords_clean);
		keywordsText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search key acts like the search button; other actions fall
				// through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_button).setOnClickListener(this);

		// 左边为全文，右边为标题；默认全文
		searchTab = (CommonTabView) findViewById(R.id.searchTabLayout);
		// Passing this routes tab clicks to onCommonTabClick.
		searchTab.setTabTitle(getString(R.string.book_search_home_range_full), getString(R.string.book_search_home_range_title), this);

		historyList = (DataListView) findViewById(R.id.list);
		historyList.setDataCell(new ListViewCell(R.layout.about_us_item) {
			@Override
			public View getView(DataListAdapter adapter, int position, View convertView) {
				View view = super.getView(adapter, position, convertView);
				DataItemDetail item = adapter.getItem(position);
				// 占位行和清除行不显示箭头
				boolean isRecord = !item.getBoolean("noSearchHistoryRecords") && !item.getBoolean("isCleanItem");
				view.findViewById(R.id.itemArrow).setVisibility(isRecord ? View.VISIBLE : View.GONE);
				return view;
			}
		});
		// Each history item's searchTitle and searchCount fill the row's title and value text
		// views.
		historyList.bindTextKeys(new int[] { R.id.itemTitle, R.id.itemValue }, new String[] { "searchTitle", "searchCount" });
		historyList.setOnItemClickListener(this);
		historyList.setDataLoader(new DataLoader() {
			@Override
			public DataItemResult fetchData(DataListAdapter adapter, int pageAt, int pageSize) {
				// pageAt and pageSize are ignored, because the whole history comes back in one
				// call.
				DataItemResult items = searchParam.getSearchHistory();
				// 历史一次取完，不翻页
				items.maxCount = items.getDataCount();
				return items;
			}
		});
		loadKeywordsHistory();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// 从搜索结果返回时刷新历史
		historyList.refreshData();
		// Keywords saved by the results screen appear as suggestions after returning.
		loadKeywordsHistory();
	}

	/**
	 * 查询过的关键字作为输入提示
	 */
	private void loadKeywordsHistory() {
		DataItemResult keywords = searchParam.getQueryKeywordsHistory();
		List<String> words = new ArrayList<String>();
		// Without the flag, the adapter is still replaced with an empty list, which clears old
		// suggestions.
		if (keywords.detailInfo.getBoolean("hasHistorySearchRecords")) {
			for (int i = 0; i < keywords.getDataCount(); i++) {
				words.add(keywords.getItem(i).getString("keyword"));
			}
		}
		keywordsText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, words));
	}

	@Override
	public void onCommonTabClick(int tabId) {
		// Any tab other than the right one selects full-text search.
		searchParam.keywordtype = (tabId == R.id.rightTab) ? AppSettings.NEWSSEARCH_KEYWORDS_TYPE_TITLE : AppSettings.NEWSSEARCH_KEYWORDS_TYPE_FULL_TEXT;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			startSearch();
		}
	}

	private void startSearch() {
		searchParam.setKeywords(keywordsText.getText().toString());
		// When countMajorTerms reports no terms, a prompt is shown and no results screen opens.
		if (searchParam.countMajorTerms() < 1) {
			TipDialog.showTips(R.string.common_text_please_input_keywords);
			return;
		}
		// The suggestion dropdown is closed before the results screen opens.
		keywordsText.dismissDropDown();
		BookSearchListActivity.showBookSearchPage(this, searchParam.getKeywords(), searchParam.keywordtype);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItemDetail item = historyList.getListData().getItem(position);
		// Taps on a missing item or on the placeholder row do nothing.
		if (item == null || item.getBoolean("noSearchHistoryRecords")) {
			return;
		}
		if (item.getBoolean("isCleanItem")) {
			// 确认后清除搜索历史和查询过的关键字
			TipDialog.showConfirm(getString(R.string.common_dialog_confirm_title), getString(R.string.book_search_home_tips_clear_history), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button clears history; the list and the suggestions are
					// both reloaded so neither shows stale entries.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						searchParam.cleanSearchHistory();
						searchParam.cleanQueryKeywords();
						historyList.refreshData();
						loadKeywordsHistory();
					}
				}
			});
		} else {
			// 按历史记录的关键字和范围再搜一次
			searchParam.fromDataItemDetail(item);
			keywordsText.setText(searchParam.getKeywords(), false);
			// The tab is moved to match the restored range, so the screen agrees with what is
			// being searched.
			searchTab.setTabSelect(searchParam.keywordtype == AppSettings.NEWSSEARCH_KEYWORDS_TYPE_TITLE ? R.id.rightTab : R.id.leftTab);
			startSearch();
		}
	}
}
