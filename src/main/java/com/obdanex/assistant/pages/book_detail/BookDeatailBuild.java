/*
 * Turns an article's JSON into HTML for a WebView and tracks the article's images.
 * getBookContentDetail reads "content" and "content_imgs", records each image URL in order, and
 * swaps each <!--IMG##n--> marker for an image block. Each block's source is a cached local file,
 * a loading placeholder (which also queues a download) or a reload placeholder. setArticleContent
 * puts the rewritten HTML back into the result and hands it to the Bridge. Later download results
 * reach setPictureLoad, which uses the image index as a position in the same list to rebuild the
 * cached file path.
 */
package com.obdanex.assistant.pages.book_detail;

import android.webkit.WebView;

import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.user.UserSettings;
import com.obdanex.assistant.util.LocalCacheSavePathUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.util.task_util.ImageDownTaskManager;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.data.digest.Md5;
import com.cysanix.lib_v1.net.NetworkManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDeatailBuild {

	/**
	 * Filled by getBookContentDetail in "content_imgs" order. Each entry's id is set to its loop
	 * index, and setPictureLoad and getBookDetailImageSrc look entries up by position.
	 */
	private ArrayList<BookDetailImageClass> bookDetailImageClassList = new ArrayList<BookDetailImageClass>();
	private ArrayList<String> bookDetailImageAltList = new ArrayList<String>();
	private BasicActivity mRootAcitivty;
	private WebView mBookDetailWebView;
	private String bookContent = "";
	private ImageDownTaskManager downTaskManager;
	private Bridge bridge;

	private enum IMAGE_TYPE {
		IMAGE_SHOW, IMAGE_RELOAD, IMAGE_LOADING
	}

	/**
	 * Creates only the download manager, so the activity, WebView and bridge stay unset.
	 */
	public BookDeatailBuild() {
		downTaskManager = new ImageDownTaskManager();
	}

	public BookDeatailBuild(BasicActivity rootAcitivty, WebView bookDetailWebView) {
		downTaskManager = new ImageDownTaskManager();
		mRootAcitivty = rootAcitivty;
		mBookDetailWebView = bookDetailWebView;
		// The bridge gets the same download manager instance, so downloads it starts share one
		// queue with those queued by getImageTag.
		bridge = new Bridge(mRootAcitivty, mBookDetailWebView, this, downTaskManager);
	}

	public ArrayList<BookDetailImageClass> getBookDetailImageClassList() {
		return bookDetailImageClassList;
	}

	public ImageDownTaskManager getDownTaskManager() {
		return downTaskManager;
	}

	/**
	 * The content is rewritten and "topicid" is added only when the result has "content".
	 * Otherwise the data reaches the bridge unchanged.
	 */
	public void setArticleContent(DataJsonResult dataResult, String topic_id) {
		if (dataResult.has("content")) {
			String content = getBookContentDetail(dataResult);
			dataResult.remove("content");
			try {
				dataResult.put("content", content);
				dataResult.put("topicid", topic_id);
			} catch (JSONException e) {
				AppUtil.print(e);
			}
		}
		bridge.setArticleContent(dataResult);
	}

	/**
	 * The progress argument doubles as a status: the DOWN_SUCCESS and DOWN_FAILED constants select
	 * those cases, and any other value is passed on as progress. On success the path is built the
	 * same way getImageTag builds it, cache directory + MD5 of the URL + ".bin", so the page
	 * points at the downloaded file. An out-of-range index is skipped only in the success case.
	 */
	public void setPictureLoad(int index, int progress) {
		if (progress == ImageDownTaskManager.DOWN_SUCCESS) {
			if (index < bookDetailImageClassList.size())
				bridge.setPictrueLoadSuccess(index, LocalCacheSavePathUtil.getImagesSavePositon()
						+ Md5.md5(bookDetailImageClassList.get(index).getUrl().getBytes()) + ".bin");
		} else if (progress == ImageDownTaskManager.DOWN_FAILED) {
			bridge.setPictrueLoadFailed(index);
		} else {
			bridge.setPictrueLoadProgress(index, progress);
		}
	}

	/**
	 * An image entry that fails to parse is logged and left out, and the loop goes on with the
	 * next one.
	 */
	public String getBookContentDetail(DataJsonResult data) {
		bookContent = data.getString("content");
		JSONArray imagesArray = data.optJSONArray("content_imgs");
		String bookBody;
		if (imagesArray != null) {
			for (int i = 0; i < imagesArray.length(); i++) {
				try {
					BookDetailImageClass bookDetailImageClass = new BookDetailImageClass();
					JSONObject jsonObject = imagesArray.getJSONObject(i);
					bookDetailImageClass.setId(i);
					bookDetailImageClass.setUrl(jsonObject.getString("src"));
					bookDetailImageClassList.add(bookDetailImageClass);
				} catch (Exception e) {
					AppUtil.print(e);
				}
			}
			// Markers are replaced only when "content_imgs" exists. Otherwise the content is
			// returned untouched.
			bookBody = getBookBody(bookContent);
		} else {
			bookBody = bookContent;
		}
		return bookBody;
	}

	public String getBookDetailImageAlt(int i) {
		return bookDetailImageAltList.get(i);
	}

	public String getBookDetailImageSrc(int i) {
		return bookDetailImageClassList.get(i).getUrl();
	}

	/**
	 * Marker numbers are 1-based: list entry 0 replaces <!--IMG##1-->, and entry 1 replaces
	 * <!--IMG##2-->. The markers contain no regex metacharacters, so replaceAll matches them
	 * literally.
	 */
	private String getBookBody(String content) {
		for (int i = 0; i < bookDetailImageClassList.size(); i++) {
			String markImage = "<!--IMG##" + (i + 1) + "-->";
			content = content.replaceAll(markImage, getImageTag(bookDetailImageClassList.get(i).getId(), bookDetailImageClassList
					.get(i).getUrl()));
		}
		return content;
	}

	/**
	 * A cached file (looked up by the MD5 of the URL) is shown directly. Otherwise the image is
	 * queued for download only when a network is connected and it is Wi-Fi, or mobile data with
	 * automatic picture loading not turned off. Every other case gets the reload placeholder.
	 */
	private String getImageTag(int id, String url) {
		String imageTag = null;
		String src;
		if (FileOprateUtil.imageIsExist(Md5.md5(url.getBytes()))) {
			src = LocalCacheSavePathUtil.getImagesSavePositon() + Md5.md5(url.getBytes()) + ".bin";
			imageTag = getImageMarkTag(IMAGE_TYPE.IMAGE_SHOW, id, src);
		} else {
			if (NetworkManager.networkIsConnected()) {
				if (NetworkManager.isWIFI() || (NetworkManager.isMobileNetwork() && !UserSettings.getNotAutoLoadPicState())) {
					src = "loading0.png";
					downTaskManager.addAutoDownPiture(new BookDetailImageClass(id, url));
				} else {
					src = "reload.png";
				}
			} else {
				src = "reload.png";
			}

			// The block type follows from the chosen placeholder name.
			if (src.equals("reload.png"))
				imageTag = getImageMarkTag(IMAGE_TYPE.IMAGE_RELOAD, id, src);
			else
				imageTag = getImageMarkTag(IMAGE_TYPE.IMAGE_LOADING, id, src);
		}
		return imageTag;
	}

	/**
	 * IMAGE_SHOW frames open the large picture on click, IMAGE_RELOAD frames retry on click, and
	 * loading frames have no click handler. All three resize on load. For example, a shown image
	 * with id 3 becomes frame "book_img_frame_3" with onclick show_big_picture(3), around img
	 * "book_img_3". The page's script finds the elements by these ids.
	 */
	private String getImageMarkTag(IMAGE_TYPE type, int id, String url) {
		StringBuffer sbhtml = new StringBuffer();
		String tips = "";
		String reSizeScript = "";
		if (type == IMAGE_TYPE.IMAGE_SHOW) {
			tips = " onclick=\"show_big_picture(" + id + ")\"";
			reSizeScript = " onload=\"resizeImage(" + id + ")\"";
		} else if (type == IMAGE_TYPE.IMAGE_RELOAD) {
			tips = " onclick=\"reload_picture(" + id + ")\"";
			reSizeScript = " onload=\"resizeImage(" + id + ")\"";
		} else {
			reSizeScript = " onload=\"resizeImage(" + id + ")\"";
		}
		sbhtml.append("<div class=\"image_box\" align=\"center\">");
		sbhtml.append("<div id=\"book_img_frame_").append(id).append("\" class=\"image_frame\"").append(tips).append(">");
		sbhtml.append("<img id=\"book_img_").append(id).append("\" src=\"").append(url).append("\"").append(reSizeScript).append(">");
		sbhtml.append("</div>");
		sbhtml.append("<div class=\"image_margin_style\"></div>");
		sbhtml.append("</div>");
		return sbhtml.toString();
	}

}
