/*
 * Wraps each server endpoint in a static method that builds a relative request path with a query
 * string and hands it to the shared network helpers. Most methods fetch and parse at once through
 * DataLoadAndParser and return a DataItemResult or DataJsonResult. Two methods instead return a
 * full URL from DataHttpConnection, and the weibo callback builds its URL from LocalSettings.
 * Feedback and weibo calls pass URL-encoded fields as a byte body, and the version call passes
 * tracking data. No state is kept between calls, and several requests add the screen width, height
 * and density from DeviceUtil.
 */
package com.obdanex.assistant.models;

import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.pages.search.BookSearchParam;
import com.cysanix.lib_v1.business.TRACKING;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.data.parser.DataLoadAndParser;
import com.cysanix.lib_v1.device.DeviceUtil;
import com.cysanix.lib_v1.net.http.DataHttpConnection;
import com.cysanix.lib_v1.settings.LocalSettings;

import java.net.URLEncoder;

public class DataMainProcess {
	public static DataItemResult jobbook_get_ads(int adtype){
		String strParams = "51jobbook/get_ads.php?format=json"
				+ "&adtype=" + adtype
				+ "&screen-width=" + DeviceUtil.getScreenPixelsWidth()
				+ "&screen-height=" + DeviceUtil.getScreenPixelsHeight()
				+ "&screen-scale=" + DeviceUtil.getScreenDensity();
		
		return DataLoadAndParser.loadJSONToResult(strParams);
	}	
	
	//获取所有分类
	public static DataItemResult jobbook_get_categories(){
		String strParams = "51jobbook/get_categories.php?format=json";
		return DataLoadAndParser.loadJSONToResult(strParams);
	}	
	
	/**
	 * 根据分类ID获取分类内容
	 * @param category_id	分类ID
	 * @param pageno
	 * @param pagesize
	 * @param timestamp
	 * @return
	 */
	public static DataItemResult jobbook_get_articles(String category_id, int pageno, int pagesize, String timestamp){
		// String parameters go through the one-argument URLEncoder.encode, which uses the platform
		// default charset and throws on null, so category_id and timestamp must be non-null; the
		// int parameters need no encoding.
		String strParams = "51jobbook/get_articles.php?format=json"
				+ "&category_id=" + URLEncoder.encode(category_id)
				+ "&pageno=" + pageno
				+ "&pagesize=" + pagesize
				+ "&timestamp=" + URLEncoder.encode(timestamp);
		
		return DataLoadAndParser.loadJSONToResult(strParams);
	}
	
	//返回离线包下载URL 
	public static String jobbook_get_category_package(String category_id, String last_timestamp){
		// Only builds the address: nothing is fetched here, and the caller downloads from the
		// returned full URL.
		String strParams = "51jobbook/get_category_package.php?format=json"
				+ "&category_id=" + URLEncoder.encode(category_id)
				+ "&last_timestamp=" + URLEncoder.encode(last_timestamp)
				+ "&screen-width=" + DeviceUtil.getScreenPixelsWidth()
				+ "&screen-height=" + DeviceUtil.getScreenPixelsHeight()
				+ "&screen-scale=" + DeviceUtil.getScreenDensity();
		return DataHttpConnection.buildFullURI(strParams).toString();

	}
	
	
	//获取文章详情
	public static DataJsonResult jobbook_get_article_info(String articleID){	
		// Detail calls use loadAndParseJSON and return a DataJsonResult, unlike the list calls
		// above, which use loadJSONToResult.
		String strParams = "51jobbook/get_article_info.php?format=json"			
				+ "&article_id=" + URLEncoder.encode(articleID)
				+ "&screen-width=" + DeviceUtil.getScreenPixelsWidth()
				+ "&screen-height=" + DeviceUtil.getScreenPixelsHeight()
				+ "&screen-scale=" + DeviceUtil.getScreenDensity();
		return DataLoadAndParser.loadAndParseJSON(strParams);
	}
	
	//获取专题详情
	public static DataJsonResult jobbook_get_special_topic_info(String topicID){
		String strParams = "51jobbook/get_special_topic_info.php?format=json"			
				+ "&topic_id=" + URLEncoder.encode(topicID)
				+ "&screen-width=" + DeviceUtil.getScreenPixelsWidth()
				+ "&screen-height=" + DeviceUtil.getScreenPixelsHeight()
				+ "&screen-scale=" + DeviceUtil.getScreenDensity();
		return DataLoadAndParser.loadAndParseJSON(strParams);
	}
	
	//新闻搜索
	public static DataItemResult jobbook_article_search(BookSearchParam queryParam){
		// The param object's fragment is appended after '&' as is, so buildJobSearchURL must
		// return key=value pairs that are already encoded.
		String strParams = "51jobbook/article_search.php?format=json&" + queryParam.buildJobSearchURL();
		return DataLoadAndParser.loadJSONToResult(strParams);
	}
	
	public static DataItemResult add_feedback(String feedback, String contact)
	{
		// The fields go in a byte body rather than the query; getBytes uses the platform default
		// charset, which does no harm here because URL-encoded text is plain ASCII.
		return DataLoadAndParser.loadAndParseData("market/add_feedback.php"
				,((           "feedback=" + URLEncoder.encode(feedback) 
				              + "&contact=" + URLEncoder.encode(contact)
				              + "&productname=" + URLEncoder.encode(AppSettings.PRODUCT_NAME)
							).getBytes()));		
	}
	
	
	//微博获取ticket	
	/*
	 * 返回其URL 
	 */
	public static String util_weibo_request(String target){
		// target is encoded into the query, and the full URL is returned without being opened.
		String strParams = "util/weibo_request.php?target=" + URLEncoder.encode(target);
		return DataHttpConnection.buildFullURI(strParams).toString();

	}
	
	//微薄获取回调url
	//开放出去的uri
	public static String util_weibo_callback(){
		String strParams = "util/weibo_callback.php";
		// Built by hand rather than through buildFullURI, so the scheme is always http and the
		// domain, prefix and path are joined with no separators; REQUEST_URL_PREFIX must supply
		// the slashes on both sides.
		return "http://" + LocalSettings.REQUEST_DOMAIN + LocalSettings.REQUEST_URL_PREFIX + strParams ;
	}	
	
	//把微薄发送
	public static DataItemResult util_weibo_sendmsg(String content, String content_imgurl, String target, String oauth_token, String oauth_token_secret){
		
		// The tokens go in the body while target stays in the query string; all four fields are
		// encoded, and none may be null.
		String postData = 
		"content=" + URLEncoder.encode(content) 
		+ "&content_imgurl=" + URLEncoder.encode(content_imgurl)
		+ "&oauth_token=" + URLEncoder.encode(oauth_token)
		+ "&oauth_token_secret=" + URLEncoder.encode(oauth_token_secret);
		
		String strResourcePath = "util/weibo_sendmsg.php?target=" + URLEncoder.encode(target);
		return DataLoadAndParser.loadAndParseData(strResourcePath,postData.getBytes());

	}
	
	/**
	 * Same split as util_weibo_sendmsg: tokens in the body, target in the query.
	 */
	public static DataItemResult util_add_friendships(String target, String oauth_token, String oauth_token_secret){
		
		String postData = 
		"oauth_token=" + URLEncoder.encode(oauth_token)
		+ "&oauth_token_secret=" + URLEncoder.encode(oauth_token_secret);
		
		String strResourcePath = "util/add_friendships.php?target=" + URLEncoder.encode(target);
		return DataLoadAndParser.loadAndParseData(strResourcePath,postData.getBytes());

	}
	
	
	public static DataItemResult get_version()
	{
		// retVal is read straight after this call, so loadAndParseData must return a result object
		// even on failure, with errors reported through hasError.
		DataItemResult retVal = DataLoadAndParser.loadAndParseData("util/get_version.php",TRACKING.getTracePostData());
		TRACKING.cleanTrace(!retVal.hasError);//如果有错，保留跟踪数据，否则清除。
		return retVal;		
	}
}
