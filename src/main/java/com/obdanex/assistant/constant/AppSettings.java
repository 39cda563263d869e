/*
 * Gathers app-wide constants: durations, timeouts, upload size limits, type codes, folder names
 * and package names of share targets. Durations come in second and millisecond pairs and sizes are
 * in bytes; for example the version-check interval is 3600000 * 3 / 4 = 2,700,000 ms (45 minutes),
 * the Wi-Fi upload limit is 1024 * 1024 * 1.2 = 1,258,291.2 as a double, and the WAP limit is 1024
 * * 600 = 614,400.
 */
package com.obdanex.assistant.constant;

/**
 * App 默认设置
 */
public class AppSettings {
	/**
	 * The only mutable field here: any code may set it, and the value lasts for the whole process,
	 * starting false at each launch.
	 */
	public static boolean isRefresh=false;
	/**
	 * 产品名称
	 */
	public static final String PRODUCT_NAME = "assistant";
	/**
	 * 最大跳转次数
	 */
	public static final int appActiveMaxRedirectTimes=10; 
	/**
	 * 微信APP_ID
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * 3个月转换毫秒
	 */
	public static final long MILLISECONDS_IN_THREE_MONTH= 7776000L * 1000;
	/**
	 * 7776000 seconds is 90 days of 86400 seconds; that fits an int, but its millisecond twin
	 * (7,776,000,000) is beyond int range, which is why the value above uses a long literal.
	 */
	public static final int SECONDS_IN_THREE_MONTH= 7776000;
	/**
	 * 20秒转换毫秒
	 */
	public static final int MILLISECONDS_IN_TWENTY_SECONDS=20000;
	/**
	 * 2小时转换毫秒
	 */
	public static final int MILLISECONDS_IN_TWO_HOUR=7200 * 1000;
	/**
	 * 7200 seconds is two hours; the two-day millisecond value below is 7,200,000 * 24 =
	 * 172,800,000, which still fits in an int.
	 */
	public static final int SECONDS_IN_TWO_HOUR=7200;
	/**
	 * 2天转换毫秒
	 */
	public static final int MILLISECONDS_IN_TWO_DAY=MILLISECONDS_IN_TWO_HOUR * 24;
	/**
	 * 获取展示广告时的常量
	 */
	public static final int ADS_FOR_OPEN_APP=1;
	public static final int ADS_FOR_HOME_BANNER=2;
	public static final int ADS_FOR_TOPIC=3;
	/**
	 * Redirect codes are a separate set whose values 1 and 2 overlap the ad codes above, so a bare
	 * int cannot tell which set it came from.
	 */
	public static final int  REDIRECT_FOR_RED_BOOK=1;
	public static final int  REDIRECT_FOR_FAQ=2;
	/**
	 * 图片默认保存的目录名
	 */
	public static final String ASSISTANT_IMAGES_SAVED_PATH = "IMAGES";
	/**
	 * Wifi上传图片的最大大小，单位：byte
	 */
	public static final double UPLOAD_IMAGE_FOR_WIFI = 1024 * 1024 * 1.2;
	/**
	 *wap上传图片的最大大小，单位：byte
	 */
	public static final int UPLOAD_IMAGE_FOR_WAP = 1024 * 600;
	/**
	 * 缓存相关常量，主要用作判断缓存是否过期
	 */
	public static final int CLEAR_CACHE_AND_REFRESH=2;
	public static final int CACHECATEGORISE=3;
	/**
	 * 更新app时间间隔
	 */
	public static final int CHECK_VERSION_DURATION=3600000 * 3 / 4;
	/**
	 * 定义Bitmap加载超时时间
	 */
	public static final int IMAGELOAD_DOWNLOAD_TIME_OUT=1000 * 20;
	public static final int IMAGELOAD_CONNECTION_TIME_OUT=1000 * 10;
	/**
	 * 定义Bitmap加载完成通知时间
	 */
	public static final int IMAGELOAD_NOTIFY_TIME=300;
	/**
	 * 微博分享用的最大字符长度
	 */
	public static final int WEIBO_SHARE_MAX_CONTENT = 140;
	public static final String ALL_ARTICLE_AND_IMAGE_FLODER = "51jobbook";
	/**
	 * Both defaults are compile-time constants, so they are inlined into callers, and changing
	 * them means rebuilding those callers.
	 */
	public final static boolean USER_SET_AUTO_LOADPIC = true;
	public final static boolean USER_SET_ACCEPT_PUSH = true;
	/**展开的支持分享的APP列表
	 * 
	 */
	public static final String[] campusShareSupportApps = {
		"com.android.mms",//短信
		"com.htc.android.mail",//邮箱
		"com.google.android.gm",//google邮箱
		"com.renren.mobile.android",//人人
		"com.kaixin001.activity",//开心网
		"com.sprding.spring",
		"com.netease.wb",//网易微博
		"com.cola.twisohu",//搜狐微博
		"com.htc.friendstream",//HTC系列微博宝
		"com.snda.youni",//游你
		"com.diandian",//点点
		"com.facebook.orca",//FB
		"com.sonyericsson.conversations"//SONY短信
	};

	/**
	 * 展示分享到微信或朋友圈的信息常量
	 */
	public static class ShowMsgActivity {

		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
	
	/**
	 * 翻页提示默认消失时间
	 */
	public static final int DEFAULT_FLIP_TIPS_DISAPPEAR_TIME = 1000 * 3;
	/**
	 * 新闻搜索关键词类型
	 */
	public static final int NEWSSEARCH_KEYWORDS_TYPE_TITLE=0;
	public static final int NEWSSEARCH_KEYWORDS_TYPE_FULL_TEXT=1;
	/**
	 * 离线包文件下载成功
	 */
	public static final int FILE_DOWNLOAD_SUCCESS=1;
	/**
	 * 书架图片Url加载错误状态常量
	 */
	public static final int BOOK_DETAILINFO_IMAGE_LOAD_ERROR = -1; 
	public static final int BOOK_DETAILINFO_IMAGE_LOAD_RELOADCLICK = -2;
}
