package com.obdanex.assistant.pages.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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

/**
 * 新闻搜索：关键字、搜索范围（全文 / 标题）、搜索历史和关键字历史
 */
public class BookSearchActivity extends BasicActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CommonTabView.CommonTabClick {

	private EditText keywordsText;
	private CommonTabView searchTab;
	private DataListView historyList;
	private View associateClose, cleanHistory;
	private BookSearchParam searchParam = new BookSearchParam();
	/** true 时列表显示查询过的关键字，false 时显示搜索历史 */
	private boolean showKeywords = false;

	public static void showNewsSearch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, BookSearchActivity.class);
		activity.startActivity(intent);
	}

	private Handler textHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 输入框获得焦点时列出关键字历史
			if (msg.what == CommonTextWatcher.COMMON_TEXT_FOCUSED && !showKeywords) {
				setKeywordsMode(true);
			}
		}
	};

	@Override
	protected void onInitParams(Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.book_search);
		keywordsText = (EditText) findViewById(R.id.search_keywords);
		// 搜索栏先拿焦点，关键字历史等用户点输入框时才列出
		View searchBar = findViewById(R.id.common_search_bar);
		searchBar.setFocusableInTouchMode(true);
		searchBar.requestFocus();
		CommonTextWatcher.bind(findViewById(R.id.common_search_bar), R.id.search_keywords, R.id.search_keywords_clean, textHandler);
		keywordsText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_button).setOnClickListener(this);
		associateClose = findViewById(R.id.associateClose);
		associateClose.setOnClickListener(this);
		cleanHistory = findViewById(R.id.cleanhistory);
		cleanHistory.setOnClickListener(this);

		// 左边为全文，右边为标题；默认全文
		searchTab = (CommonTabView) findViewById(R.id.searchTabLayout);
		searchTab.setTabTitle(getString(R.string.book_search_home_range_full), getString(R.string.book_search_home_range_title), this);

		// 上次的关键字
		searchParam.restoreParamData();
		keywordsText.setText(searchParam.getKeywords());
		keywordsText.setSelection(keywordsText.getText().length());

		historyList = (DataListView) findViewById(R.id.searchResultList);
		historyList.setDataCell(new ListViewCell(R.layout.book_search_list_item) {
			@Override
			public View getView(DataListAdapter adapter, int position, View convertView) {
				View view = super.getView(adapter, position, convertView);
				DataItemDetail item = adapter.getItem(position);
				// 占位行和清除行不显示箭头
				boolean isRecord = !item.getBoolean("noSearchHistoryRecords") && !item.getBoolean("noHistorySearchRecords") && !item.getBoolean("isCleanItem");
				view.findViewById(R.id.arrow).setVisibility(isRecord ? View.VISIBLE : View.GONE);
				return view;
			}
		});
		historyList.bindTextKeys(new int[] { R.id.left_textview, R.id.right_textview }, new String[] { "searchTitle", "searchCount" });
		historyList.setOnItemClickListener(this);
		historyList.setDataLoader(new DataLoader() {
			@Override
			public DataItemResult fetchData(DataListAdapter adapter, int pageAt, int pageSize) {
				DataItemResult items;
				if (showKeywords) {
					items = searchParam.getQueryKeywordsHistory();
					for (int i = 0; i < items.getDataCount(); i++) {
						items.getItem(i).setStringValue("searchTitle", items.getItem(i).getString("keyword"));
					}
				} else {
					items = searchParam.getSearchHistory();
				}
				// 历史一次取完，不翻页
				items.maxCount = items.getDataCount();
				return items;
			}
		});
		setKeywordsMode(false);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// 从搜索结果返回时刷新历史
		historyList.reLoadData();
	}

	/**
	 * 切换列表内容：关键字历史（带关闭和清除按钮）或搜索历史
	 */
	private void setKeywordsMode(boolean keywords) {
		showKeywords = keywords;
		associateClose.setVisibility(keywords ? View.VISIBLE : View.GONE);
		cleanHistory.setVisibility(keywords ? View.VISIBLE : View.GONE);
		if (!keywords) {
			keywordsText.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keywordsText.getWindowToken(), 0);
		}
		historyList.reLoadData();
	}

	@Override
	public void onCommonTabClick(int tabId) {
		searchParam.keywordtype = (tabId == R.id.rightTab) ? AppSettings.NEWSSEARCH_KEYWORDS_TYPE_TITLE : AppSettings.NEWSSEARCH_KEYWORDS_TYPE_FULL_TEXT;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			startSearch();
		} else if (v == associateClose) {
			setKeywordsMode(false);
		} else if (v == cleanHistory) {
			searchParam.cleanQueryKeywords();
			historyList.reLoadData();
		}
	}

	private void startSearch() {
		searchParam.setKeywords(keywordsText.getText().toString());
		if (searchParam.countMajorTerms() < 1) {
			TipDialog.showTips(R.string.common_text_please_input_keywords);
			return;
		}
		setKeywordsMode(false);
		BookSearchListActivity.showBookSearchPage(this, searchParam.getKeywords(), searchParam.keywordtype);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItemDetail item = historyList.getListData().getItem(position);
		if (item == null || item.getBoolean("noSearchHistoryRecords") || item.getBoolean("noHistorySearchRecords")) {
			return;
		}
		if (item.getBoolean("isCleanItem")) {
			TipDialog.showConfirm(getString(R.string.common_dialog_confirm_title), getString(R.string.book_search_home_tips_clear_history), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						searchParam.cleanSearchHistory();
						historyList.reLoadData();
					}
				}
			});
		} else if (showKeywords) {
			// 选中的关键字按当前范围搜索
			keywordsText.setText(item.getString("keyword"));
			startSearch();
		} else {
			// 按历史记录的关键字和范围再搜一次
			searchParam.fromDataItemDetail(item);
			keywordsText.setText(searchParam.getKeywords());
			searchTab.setTabSelect(searchParam.keywordtype == AppSettings.NEWSSEARCH_KEYWORDS_TYPE_TITLE ? R.id.rightTab : R.id.leftTab);
			startSearch();
		}
	}
}
