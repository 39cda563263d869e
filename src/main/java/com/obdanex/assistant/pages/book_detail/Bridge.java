/*
 * Carries commands between native code and an article page in a WebView, and registers itself as
 * the page's "API" object. Each outgoing message is a JSON object whose "func" field names a page
 * action: image download progress, success or failure, screen size, text size or article body.
 * connectJSCommand keeps the JSON in a map under a rising sequence number and runs
 * API_eval_command with that number. The page then pulls the text back through
 * getPrescribedString. The page can call reloadPicture, showBigPicture and backToTopic with string
 * indexes or ids.
 */
package com.obdanex.assistant.pages.book_detail;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdanex.assistant.pages.DisplayBigPictureActivity;
import com.obdanex.assistant.pages.TopicDetailInfoActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.util.WebViewTextSizeUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.util.task_util.ImageDownTaskManager;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.device.DeviceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Bridge {

	private BasicActivity activity = null;
	private BookDeatailBuild bookDeatailBuild = null;
	private ImageDownTaskManager downTaskManager = null;
	private static final String API_NAMESPACE = "API";
	/**
	 * Commands waiting for the page to fetch them, keyed by sequence number; an entry leaves the
	 * map when it is read.
	 */
	private HashMap<Integer, String> mResultMap = new HashMap<Integer, String>();
	/**
	 * Next key for mResultMap; starts at 0 and rises by one per command.
	 */
	private int mSequence = 0;

	private WebView mWebView = null;

	public Bridge(BasicActivity activity, WebView web,
			BookDeatailBuild bookDeatailBuild, ImageDownTaskManager downManager) {
		super();
		this.activity = activity;
		this.mWebView = web;
		this.bookDeatailBuild = bookDeatailBuild;
		this.downTaskManager = downManager;
		// From here on, the page can reach this object's public methods through the name "API".
		mWebView.addJavascriptInterface(this, API_NAMESPACE);
	}

	//设置图片下载的进度
	public void setPictrueLoadProgress(int id, int progress) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("progress", progress);
			json.put("func", "call_picture_change_progress");
		} catch (JSONException e) {
			AppUtil.print(e);
		}
		connectJSCommand(json);
	}

	//设置图片下载成功
	public void setPictrueLoadSuccess(int id, String path) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("path", path);
			json.put("func", "call_picture_change_success");
		} catch (JSONException e) {
			AppUtil.print(e);
		}
		connectJSCommand(json);
		// Once the page is told, the next queued image download is started, so the queue moves on
		// one image per finished download.
		bookDeatailBuild.getDownTaskManager().downLoadNext();
	}

	//设置图片下载失败
	public void setPictrueLoadFailed(int id) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("func", "call_picture_change_failed");
		} catch (JSONException e) {
			AppUtil.print(e);
		}
		connectJSCommand(json);
		// A failure also moves the queue on, so one bad image does not hold up the rest.
		bookDeatailBuild.getDownTaskManager().downLoadNext();
	}

	/***********************************************************************************************
	 * 选择性提供的接口
	 **********************************************************************************************/

	//重新下载图片
	public void reloadPicture(String index) {
		// The index arrives as text from the page; " 3" trims and parses to 3, which resets that
		// image's progress to 0 and also picks the image to queue again.
		this.setPictrueLoadProgress(Integer.parseInt(index.trim()), 0);
		downTaskManager.insertNewTask(bookDeatailBuild
				.getBookDetailImageClassList().get(
						Integer.parseInt(index.trim())));
	}

	//展示大图
	public void showBigPicture(String index) {
		// The cached file is named by the MD5 of the image source's bytes, so the same source
		// always maps to the same local path.
		DisplayBigPictureActivity.showBigPicture(activity, FileOprateUtil
				.getImagePath(Md5.md5(bookDeatailBuild.getBookDetailImageSrc(
						Integer.parseInt(index.trim())).getBytes())));
	}

	//返回专题
	public void backToTopic(String topicid) {
		// Only a book detail screen on top is closed, so it is not left stacked under the topic
		// page.
		if (AppActivities.getCurrentActivity() instanceof BookDetailInfoActivity) {
			AppActivities.getCurrentActivity().finish();
		}
		TopicDetailInfoActivity.showSpecialPage(activity, topicid, "");
	}

	public void setArticleContent(DataJsonResult articleJSONObject) {
		JSONObject json = new JSONObject();
		try {
			json.put("width", DeviceUtil.getScreenPixelsWidth());
			json.put("height", DeviceUtil.getScreenPixelsHeight());
			json.put("ratio", DeviceUtil.getScreenDensity());
			json.put("func", "set_html_size");
		} catch (JSONException e) {
			AppUtil.print(e);
		}
		// Screen size is queued first, then text size, then the body.
		connectJSCommand(json);
		
		JSONObject jsonSize = new JSONObject();
		// Taken from the WebView text setting: LARGER gives 19, NORMAL 17 and SMALLER 15; any
		// other setting leaves 0.
		int size = 0;
		if(WebViewTextSizeUtil.getTextSize() == WebSettings.TextSize.LARGER)
			size = 19;
		else if(WebViewTextSizeUtil.getTextSize() == WebSettings.TextSize.NORMAL)
			size = 17;
		else if(WebViewTextSizeUtil.getTextSize() == WebSettings.TextSize.SMALLER){
			size = 15;
		}
		
		try {
			jsonSize.put("content_text_size", size);
			jsonSize.put("func", "change_text_size");
		} catch (JSONException e) {
			AppUtil.print(e);
		}
		connectJSCommand(jsonSize);
		
		JSONObject jsonOb = new JSONObject();
		try {
			// Each field is copied only if present, and post_time is sent to the page as time.
			if (articleJSONObject.has("content")) {
				jsonOb.put("content", articleJSONObject.getString("content"));
			}
			if (articleJSONObject.has("title")) {
				jsonOb.put("title", articleJSONObject.getString("title"));
			}
			if (articleJSONObject.has("post_time")) {
				jsonOb.put("time", articleJSONObject.getString("post_time"));
			}
			if (articleJSONObject.has("topicid")) {
				jsonOb.put("topicid", articleJSONObject.getString("topicid"));
			}
			jsonOb.put("func", "set_body_content");
		} catch (JSONException e) {
			AppUtil.print(e);
		}
		connectJSCommand(jsonOb);
	}

	// Stores the command under a sequence number; the page fetches it via getPrescribedString
	private void connectJSCommand(JSONObject json) {
		mResultMap.put(mSequence, json.toString());
		// The sequence is bumped after use, so each command has its own key before the next one is
		// stored.
		this.loadUrl("javascript:API_eval_command(" + mSequence + ");");
		mSequence++;
	}

	public String getPrescribedString(int index) {
		String result = mResultMap.get(index);
		// The entry is removed on read, so a second fetch of the same index returns null.
		mResultMap.remove(index);
		return result;
	}

	private void loadUrl(final String url) {
		// WebView.loadUrl has to run on the UI thread, while commands may be raised from page
		// callbacks or download progress on other threads.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}
}
