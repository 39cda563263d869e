/*
 * Names the keys under which the app stores user data, cached content, settings and one-off tip
 * flags. Each value is the same as its constant's name, so keys stay unique as long as the names
 * do. The CORE_ and CACHE_ prefixes keep core entries apart from cached ones.
 */
package com.obdanex.assistant.constant;

import com.cysanix.lib_v1.db.DBTypes;

/**
 * Extending DBTypes lets callers reach its inherited static members through STORE too, in one
 * namespace with these keys.
 */
public class STORE extends DBTypes {

	/**
	 * A new key needs a string not already used in this class, or two constants would address the
	 * same entry.
	 */
	public static final String CORE_USER_INFO = "CORE_USER_INFO";
	public static final String CORE_COLLECT_NEWS = "CORE_COLLECT_NEWS";
	
	/**缓存广告界面数据**/
	public static final String CORE_OPEN_ADS_DATA = "CORE_OPEN_ADS_DATA";
	/**缓存广告信息**/
	public static final String CORE_OPEN_ADS_INFO = "CORE_OPEN_ADS_INFO";
	/**详细界面提示**/
	public static final String CORE_APP_BOOKDETAILINFO_TIPS = "CORE_APP_BOOKDETAILINFO_TIPS";
	/**缓存最新的新闻或专题阅读数据**/
	public static final String CACHE_ARTICLES_DETAIL = "CACHE_ARTICLES_DETAIL";
	/**缓存用户已读新闻列表**/
	public static final String CACHE_ARTICLES_HAS_READ = "CACHE_ARTICLES_HAS_READ";
	/**缓存最新的新闻或专题列表阅读数据**/
	public static final String CACHE_ARTICLES_LIST = "CACHE_ARTICLES_LIST";
	/**缓存图片加载失败时重新加载的URL**/
	public static final String CACHE_IMAGE_URL_INFO = "CACHE_IMAGE_URL_INFO";
	/**缓存最新的专题阅读数据**/
	public static final String CACHE_TOPIC_DETAIL = "CACHE_TOPIC_DETAIL";
	/**缓存最新的专题阅读图片**/
	public static final String CACHE_TOPIC_IMAGE = "CACHE_TOPIC_IMAGE";
	/**缓存用户已读专题列表**/
	public static final String CACHE_TOPIC_HAS_READ = "CACHE_TOPIC_HAS_READ";
	/**缓存主页广告数据**/
	public static final String CACHE_HOMEPAGE_ADS_DATA = "CACHE_HOMEPAGE_ADS_DATA";
	/**缓存主页广告**/
	public static final String CACHE_HOMEPAGE_ADS_INFO = "CACHE_HOMEPAGE_ADS_INFO";
	/**缓存最新通知列表**/
	public static final String CACHE_NOTIFY_LIST_ASSISTANT = "CACHE_NOTIFY_LIST_ASSISTANT";
	/**
	 * One key per notify kind, next to the list key above; they are separate strings, so each kind
	 * keeps its own entry.
	 */
	public static final String CACHE_NOTIFY_ARTICLE = "CACHE_NOTIFY_ARTICLE";
	public static final String CACHE_NOTIFY_TOPIC = "CACHE_NOTIFY_TOPIC";
	public static final String CACHE_NOTIFY_INURL = "CACHE_NOTIFY_INURL";
	public static final String CACHE_NOTIFY_OUTURL = "CACHE_NOTIFY_OUTURL";
	//缓存更新提醒信息
	public static final String CORE_APP_UPGRADE = "CORE_APP_UPGRADE";
	/**缓存各种提示信息**/
	public static final String CORE_APP_SETTINGS = "CORE_APP_SETTINGS";
	/**缓存数据加密密码**/
	public static final String CORE_APP_DATA_ENCRYPT_PASS = "CORE_APP_DATA_ENCRYPT_PASS";
	//缓存离线下载时间戳
	public static final String CACHE_OFFLINE_DOWNLOAD_TIMESTIMP = "CACHE_OFFLINE_DOWNLOAD_TIMESTIMP";
	
	//缓存上次检查更新时间
	public static final String CORE_APP_VERSION_INFO = "CORE_APP_VERSION_INFO";
	//校园分享列表缓存
	public static final String CORE_CAMPUS_SHARE = "CORE_CAMPUS_SHARE";
	//缓存新闻搜索历史记录
	public static final String CACHE_NEWS_KEYWORD_SEARCH_HISTORY = "CACHE_NEWS_KEYWORD_SEARCH_HISTORY";
	/**
	 * This key is distinct from the keyword history key above, so the two never address the same
	 * entry.
	 */
	public static final String CACHE_NEWS_SEARCH_HISTORY = "CACHE_NEWS_SEARCH_HISTORY";
	//缓存广告或分类的缓存时间
	public static final String CACHE_ADS_OR_CACHECATEGORISE_TIME = "CACHE_ADS_OR_CACHECATEGORISE_TIME";
	//缓存新闻搜索条件
	public static final String CACHE_NEWS_SEARCH_PARAM = "CACHE_NEWS_SEARCH_PARAM";
	/**
	 * 各种设置
	 */
	public static final String CORE_APP_SETTING_MOBILE_LOADIMAGE = "CORE_APP_SETTING_MOBILE_LOADIMAGE";
	/**
	 * These setting keys share the CORE_APP_SETTING_ prefix but are whole separate strings, and
	 * the prefix alone does not group them.
	 */
	public static final String CORE_APP_SETTING_AUTOLOAD_NEXTPAGE = "CORE_APP_SETTING_AUTOLOAD_NEXTPAGE";
	
	/**
	 * 设置
	 */
	public static final String CORE_APP_SETTING = "CORE_APP_SETTING";
	/**
	 * tracking
	 */
	public static final String CORE_APP_DEBUG_INFO = "CORE_APP_DEBUG_INFO";
	
	/**
	 * 设置是否接收推送服务
	 */
	public static final String CORE_APP_SETTING_ACCEPT_PUSH = "CORE_APP_SETTING_ACCEPT_PUSH";
	
	public static final String CORE_APP_UNID = "CORE_APP_UNID";	

	public static final String  CORE_APP_TEXTSIZE = "CORE_APP_TEXTSIZE";
	//第一次进入Slidmain
	public static final String CORE_APP_SLIDMAIN_FIRST_TIPS = "CORE_APP_SLIDMAIN_FIRST_TIPS";
	//第一次进入书架离线下载模式提示框
	public static final String CORE_APP_OFFLINE_DOWNLOAD_TIPS = "CORE_APP_OFFLINE_DOWNLOAD_TIPS";
	//系统设置页面显示tips图
	public static final String CORE_APP_SYSTEMSETTING_TIPS = "CORE_APP_SYSTEMSETTING_TIPS";	
	
	/**
	 * Like every entry here, this key's value is its name; changing a string would stop code from
	 * finding anything stored earlier under the old key.
	 */
	public static final String CORE_LOCATION_UTIL = "CORE_LOCATION_UTIL";
	
	//公司分类缓存
	public static final String CORE_CATEGORIES_RESULT = "CORE_CATEGORIES_RESULT";
}
