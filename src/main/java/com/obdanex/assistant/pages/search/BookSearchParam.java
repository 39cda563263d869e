/*
 * Holds the state of one search (keyword, keyword type, page number, page size, timestamp and last
 * result count), stores it in the app cache DB and builds the query string for the search API.
 * toDataItemDetail and fromDataItemDetail define the stored form. saveParamData and
 * restoreParamData use it, and so do the two history lists: search history under
 * "CACHE_NEWS_SEARCH_HISTORY", keyed by a hash of the keyword, and keyword history under
 * "CACHE_NEWS_KEYWORD_SEARCH_HISTORY", keyed by the keyword itself. countMajorTerms, searchTitle
 * and buildJobSearchURL trim the keyword field in place as a side effect.
 */
package com.obdanex.assistant.pages.search;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.db.DataAppCacheDB;
import com.cysanix.lib_v1.misc.StringCoreUtil;

import java.net.URLEncoder;

/**
 * 收索参数
 * 
 * 
 */
public class BookSearchParam {

	private String keyword = "";// 关键字
	/**
	 * Set by saveToSearchHistory, read back by fromDataItemDetail and reset to 0 by
	 * cleanSearchHistory.
	 */
	private int lastQueryDataMaxCount = 0;// 上次查询返回的最大行数

	/**
	 * Public and written directly by callers; restoreParamData deliberately keeps whatever value
	 * it holds at the time of the call.
	 */
	public int keywordtype = AppSettings.NEWSSEARCH_KEYWORDS_TYPE_FULL_TEXT;
	public int pageno = 1;
	private int pagesize = 10;
	private String timestamp = "";

	public int getPageSize() {
		return pagesize;
	}

	public void setPageSize(int pageSize) {
		// Any value below 1, such as 0 or -5, falls back to 10, so the page size sent in the URL
		// is always at least 1.
		if (pageSize < 1) {
			pagesize = 10;
		} else {
			pagesize = pageSize;
		}
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String value) {
		// Maps null to "" so the field stays non-null for the trim and encode calls in
		// buildJobSearchURL.
		if (value == null) {
			timestamp = "";
		} else {
			timestamp = value.trim();
		}
	}

	public void setKeywords(String value) {
		if (value == null) {
			value = "";
		}
		this.keyword = value.trim();
	}

	public String getKeywords() {
		return keyword;
	}

	public int getLastQueryDataMaxCount() {
		return lastQueryDataMaxCount;
	}

	/**
	 * The keys written here must match those read in fromDataItemDetail. keywordtype is written as
	 * an int but read back as a string and parsed.
	 */
	public DataItemDetail toDataItemDetail() {
		DataItemDetail item = new DataItemDetail();

		item.setStringValue("keyword", keyword);
		item.setIntValue("keywordtype", keywordtype);
		item.setIntValue("pageno", pageno);
		item.setIntValue("pagesize", pagesize);

		item.setIntValue("lastQueryDataMaxCount", lastQueryDataMaxCount);
		item.setStringValue("timestamp", timestamp);
		return item;
	}

	/**
	 * Returns false only for a null item, and then leaves every field unchanged. The page size
	 * goes through setPageSize, so a stored 0 becomes 10, while pageno is taken exactly as stored.
	 */
	public boolean fromDataItemDetail(DataItemDetail item) {
		boolean success = true;
		if (item == null) {
			success = false;
		} else {
			setKeywords(item.getString("keyword"));

			String type = item.getString("keywordtype");
			// An absent or empty keyword type falls back to full text. Any other text is parsed as
			// a number.
			if (type.length() < 1) {
				keywordtype = AppSettings.NEWSSEARCH_KEYWORDS_TYPE_FULL_TEXT;
			} else {
				keywordtype = StringCoreUtil.strToInt(type);
			}

			pageno = item.getInt("pageno");
			setPageSize(item.getInt("pagesize"));
			lastQueryDataMaxCount = item.getInt("lastQueryDataMaxCount");
			timestamp = item.getString("timestamp");
		}
		return success;
	}

	/**
	 * 保存搜索参数
	 * 
	 * @return boolean
	 */
	public boolean saveParamData() {
		// Always writes under the same key "newsSearchParam", so each save replaces the previous
		// one. The result is true when the DB reports a positive count.
		return AppCoreInfo.getCacheDB().setBinValue(getCacheParamType(),
				"newsSearchParam", toDataItemDetail().toBytes()) > 0;
	}

	/**
	 * 恢复搜索参数
	 * 
	 * @return boolean
	 */
	public boolean restoreParamData() {
		byte[] binData = AppCoreInfo.getCacheDB().getBinValue(
				getCacheParamType(), "newsSearchParam");

		// The keyword type is saved before the restore and put back after it, so only the keyword,
		// paging, count and timestamp come from the stored data.
		final int currentKeywordType = keywordtype;
		DataItemDetail item = DataItemDetail.fromBytes(binData);
		boolean result = fromDataItemDetail(item);
		keywordtype = currentKeywordType;
		return result;
	}

	/**
	 * 搜索历史数据缓存的 KEY
	 * 
	 */
	public String getSearchHistoryCacheKey() {
		// The key is a double MD5. For example, keyword "abc" gives md5("news:keyword-" +
		// md5("abc")), and an empty keyword gives md5("news:"). Saving the same keyword again
		// therefore targets the same entry.
		String cacheKey = "news";// 暂显示新闻的缓存

		cacheKey += ":";

		if (keyword.length() > 0) {
			cacheKey += "keyword-" + Md5.md5(keyword.getBytes());
		}

		return Md5.md5(cacheKey.getBytes());
	}

	/**
	 * 搜索历史数据缓存类型
	 * 
	 */
	public String getSearchHistoryCacheType() {
		return "CACHE_NEWS_SEARCH_HISTORY";
	}

	/**
	 * 搜索参数缓存的 KEY
	 * 
	 */
	public String getCacheParamType() {
		return "CACHE_NEWS_SEARCH_PARAM";
	}

	/**
	 * 取得搜索历史
	 * 
	 */
	public DataItemResult getSearchHistory() {
		// 最终结果
		DataItemResult items = null;

		// 列表中的项目
		DataItemDetail item = null;

		// 查询历史记录，按创建时间倒序排序
		items = AppCoreInfo.getCacheDB()
				.getNewestItemCacheList("DATA_BIN_VALUE",
						getSearchHistoryCacheType(), 5);

		if (items == null) {
			items = new DataItemResult();
		}

		// An empty result gets one placeholder row flagged noSearchHistoryRecords. Otherwise a
		// trailing "clear history" row flagged isCleanItem is appended after the requested 5
		// newest entries, so the caller always receives at least one row.
		if (!items.isValidListData()) {
			// 添加"无搜索历史"项
			item = new DataItemDetail();
			item.setStringValue("searchTitle", AppCoreInfo
					.getString(R.string.book_search_home_info_no_history));
			item.setBooleanValue("noSearchHistoryRecords", true);
			items.addItem(item);
			items.hasError = false;
		} else {
			// 添加"清除历史记录"按钮
			item = new DataItemDetail();
			item.setStringValue("searchTitle", AppCoreInfo
					.getString(R.string.book_search_home_button_clear_history));
			item.setBooleanValue("isCleanItem", true);
			items.addItem(item);
			items.hasError = false;
		}

		return items;
	}

	/**
	 * 计算有多少个有检索意义的字段
	 * 
	 * @return int
	 */
	public int countMajorTerms() {
		int counter = 0;

		// Trims the field itself, not a copy.
		keyword = keyword.trim();
		if (keyword.length() > 0) {
			counter += 1;
		}

		return counter;
	}

	/**
	 * 保存搜索条件
	 * 
	 * @return boolean
	 */
	public boolean saveToSearchHistory(int maxCount) {
		boolean saved = false;

		// Runs only when the trimmed keyword is non-empty. It prunes invalid entries and keeps the
		// 200 newest before adding the new one.
		if (countMajorTerms() >= 1) {
			DataAppCacheDB db = AppCoreInfo.getCacheDB();

			// 移除无效的记录
			db.removeInvalidItems("DATA_BIN_VALUE",
					getSearchHistoryCacheType());

			// 只保留最新的200条历史记录
			db.keepItemsWithOnlyNewest("DATA_BIN_VALUE",
					getSearchHistoryCacheType(), 200);

			// 保收索的参数
			lastQueryDataMaxCount = maxCount;
			// maxCount is copied into the field first so that the serialized item carries it;
			// searchCount holds the same number as formatted display text.
			DataItemDetail item = toDataItemDetail();
			item.setStringValue("searchTitle", searchTitle());
			item.setStringValue("searchCount", String.format(AppCoreInfo
					.getString(R.string.book_search_home_info_number_formatter),
					maxCount));
			saved = db.saveItemCache(getSearchHistoryCacheType(),
					getSearchHistoryCacheKey(), item);
		}

		return saved;
	}

	/**
	 * 保存历史检索的查询词
	 * 
	 * @return boolean
	 */
	public boolean saveQueryKeywords() {
		boolean saved = false;

		// A keyword made only of whitespace saves nothing and returns false.
		if (keyword.trim().length() < 1) {
			saved = false;
		} else {
			DataAppCacheDB db = AppCoreInfo.getCacheDB();

			// 存储的类型
			String storeDataType = "CACHE_NEWS_KEYWORD_SEARCH_HISTORY";

			// 移除无效的记录
			db.removeInvalidItems("DATA_BIN_VALUE", storeDataType);

			// 只保留最新的200条历史记录
			db.keepItemsWithOnlyNewest("DATA_BIN_VALUE", storeDataType, 200);

			// 保收索的参数
			DataItemDetail item = toDataItemDetail();
			item.setStringValue("keyword", keyword.trim());
			// Unlike getSearchHistoryCacheKey, the cache key here is the keyword text itself.
			saved = db.saveItemCache(storeDataType, keyword, item);
		}

		return saved;
	}

	/**
	 * 取得查询过的关键字历史
	 * 
	 */
	public DataItemResult getQueryKeywordsHistory() {
		// 查询10条历史记录，按创建时间倒序排序
		DataItemResult items = AppCoreInfo
				.getCacheDB()
				.getNewestItemCacheList("DATA_BIN_VALUE",
						"CACHE_NEWS_KEYWORD_SEARCH_HISTORY", 10);

		if (items == null) {
			items = new DataItemResult();
		}

		// The placeholder row is added only when nothing is stored. The hasHistorySearchRecords
		// flag in detailInfo lets the caller tell the placeholder apart from real entries.
		if (!items.isValidListData()) {
			// 添加"无搜索历史"项
			DataItemDetail item = new DataItemDetail();
			item.setStringValue("keyword", AppCoreInfo
					.getString(R.string.book_search_home_info_no_history));
			item.setBooleanValue("noHistorySearchRecords", true);
			items.detailInfo.setBooleanValue("hasHistorySearchRecords", false);
			items.addItem(item);
			items.hasError = false;
		} else {
			items.detailInfo.setBooleanValue("hasHistorySearchRecords", true);
			items.hasError = false;
		}

		return items;
	}

	/**
	 * 清除搜索历史
	 * 
	 * @return boolean
	 */
	public boolean cleanSearchHistory() {
		DataAppCacheDB db = AppCoreInfo.getCacheDB();
		// The count is reset even when the clear removes nothing and the method returns false.
		lastQueryDataMaxCount = 0;
		return (db.clearBinData(getSearchHistoryCacheType()) > 0);
	}

	/**
	 * 清除查询过的关键字历史
	 * 
	 * @return boolean
	 */
	public boolean cleanQueryKeywords() {
		DataAppCacheDB db = AppCoreInfo.getCacheDB();
		String storeDataType = "CACHE_NEWS_KEYWORD_SEARCH_HISTORY"; // 存储的类型
		return (db.clearBinData(storeDataType) > 0);
	}

	/**
	 * 取得虚拟的标题
	 * 
	 * @return String
	 */
	public String searchTitle() {
		// Wraps the trimmed keyword in curly quotes, so 刑法 becomes “刑法”; an empty keyword gives
		// "".
		StringBuffer returnTitle = new StringBuffer();

		// 查询的关键字，例如 "刑法", "民法"
		keyword = keyword.trim();
		if (keyword.length() > 0) {
			if (returnTitle.length() > 0) {
				returnTitle.append(" + ");
			}
			returnTitle.append("“" + keyword + "”");
		}

		return returnTitle.toString();
	}

	/**
	 * 取得内容检索API的URL
	 * 
	 * @return String
	 */
	public String buildJobSearchURL() {
		// 搜索参数拼接成检索用的URL
		StringBuffer URL = new StringBuffer();

		// 查询的关键字，例如 "销售", "会计", TEXT
		keyword = keyword.trim();
		// Example: keyword "a b", type 0, empty timestamp, page 1, size 10 gives
		// "keywords=a+b&keywords_type=0&timestamp=&pageno=1&pagesize=10". With an empty keyword
		// the string starts at "timestamp=".
		if (keyword.length() > 0) {
			if (URL.length() > 0) {
				URL.append("&");
			}

			URL.append("keywords=" + URLEncoder.encode(keyword));

			switch (keywordtype) {
			// 键入的关键词（Title / Content /Title + Content）
			case 0:
				URL.append("&keywords_type=0");
				break;
			case 1:
				URL.append("&keywords_type=1");
				break;
			// Any type other than 0 or 1, for example 2, is sent as 1.
			default:
				URL.append("&keywords_type=1");
				break;
			}
		}

		// 获取数据的时间戳
		if (URL.length() > 0) {
			URL.append("&");
		}
		timestamp = timestamp.trim();
		URL.append("timestamp=" + URLEncoder.encode(timestamp));

		// 页码和每页数量
		URL.append("&pageno=" + pageno);
		URL.append("&pagesize=" + pagesize);

		return URL.toString();
	}
}
