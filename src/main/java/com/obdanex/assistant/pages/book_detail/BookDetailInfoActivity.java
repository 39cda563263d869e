/*
 * Shows one article in a WebView by first loading a bundled HTML page and then filling it with
 * data. setupViews configures the WebView and loads the topic or book template. When that page
 * finishes, the article comes either from the file cache or from getNewsContentTask, and
 * replaceBodyContent then caches it, reads the share fields and passes it to BookDeatailBuild. It
 * also enables the buttons and starts image downloads, whose progress comes back through the
 * handler. The favorite button toggles an entry in the "CORE_COLLECT_NEWS" cache table, and going
 * back tells the favorites list to refresh when the entry was removed.
 */
package com.obdanex.assistant.pages.book_detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.pages.BookFavoriteListActivity;
import com.obdanex.assistant.pages.share.ShareActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.FirstUserDialog;
import com.obdanex.assistant.util.WebViewCopyUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.views.MyWebView;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUrlScheme;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.data.ObjectSessionStore;
import com.cysanix.lib_v1.db.DataAppCacheDB;
import com.cysanix.lib_v1.task.SilentTask;

@SuppressLint("HandlerLeak")
public class BookDetailInfoActivity extends BasicActivity implements View.OnClickListener {

	private MyWebView webView;
	private ImageButton shareBtn;
	private ImageButton favoriteBtn;
	private RelativeLayout waitting = null;
	private DataJsonResult mArticleData = null;
	private BookDeatailBuild build;
	private RelativeLayout errorTips;
	private TextView errorTipsText;
	private String bookID = "";
	private String bookShareTxt = "";
	private String bookEmailTitle = "";
	private String bookEmailTxt = "";
	private String bookSMSTxt = "";
	private String bookShareUrl = "";
	private String bookShareImg = "";
	private String bookTitle = "";
	private BookFavoriteListActivity.FavoriteListCallBack callback = null;
	private int position = 0;
	private boolean isCollected = true;

	private String topicId = "";

	private FirstUserDialog userTipsDialog = null;

	private String imageUrl = "";

	public WebViewCopyUtil copy;

	/**
	 * Download messages carry the status or progress in what and the image index in arg1. The
	 * handler is bound only in replaceBodyContent, after build exists.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			build.setPictureLoad(msg.arg1, msg.what);
		}

	};

	/**
	 * Entry point used with an image URL. No position or callback is passed, so position reads as
	 * 0 and callback as null. The image URL becomes the fallback share image.
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context.
	 */
	public static void showBookPage(Context context, String id, String topic_id,
			String image_url) {
		Intent newIntent = new Intent();
		newIntent.setClass(context, BookDetailInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsid", id);
		bundle.putString("topicid", topic_id);
		bundle.putString("image_url", image_url);
		newIntent.putExtras(bundle);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}

	/**
	 * Entry point from the favorites list. The callback object can't go into a Bundle, so it is
	 * stored in ObjectSessionStore and only its key is passed; onInitParams pops it back out. No
	 * image_url is passed here.
	 */
	public static void showBookPage(Context context, String id, int position,
			String topic_id, BookFavoriteListActivity.FavoriteListCallBack callback) {
		Intent newIntent = new Intent();
		newIntent.setClass(context, BookDetailInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsid", id);
		bundle.putInt("position", position);
		bundle.putString("topicid", topic_id);
		bundle.putString("callback",
				ObjectSessionStore.insertObject(callback));
		newIntent.putExtras(bundle);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}

	@Override
	protected void onInitParams(Bundle bundle) {
		// Missing keys give null strings and a position of 0.
		bookID = bundle.getString("newsid");
		position = bundle.getInt("position");
		callback = (BookFavoriteListActivity.FavoriteListCallBack) ObjectSessionStore
				.popObject(bundle.getString("callback"));
		topicId = bundle.getString("topicid");
		imageUrl = bundle.getString("image_url");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		setContentView(R.layout.book_detailinfo);
		webView = (MyWebView) findViewById(R.id.webview);
		shareBtn = (ImageButton) findViewById(R.id.shareButton);
		favoriteBtn = (ImageButton) findViewById(R.id.collectButton);
		waitting = (RelativeLayout) findViewById(R.id.loadingview);
		errorTips = (RelativeLayout) findViewById(R.id.error_layout);
		errorTipsText = (TextView) findViewById(R.id.error_tips);
		errorTips.setOnClickListener(this);
		copy = new WebViewCopyUtil(this, webView);
		webView.bindActivity(this);
		build = new BookDeatailBuild(this, webView);
		shareBtn.setOnClickListener(this);
		favoriteBtn.setOnClickListener(this);
		// The buttons stay disabled until replaceBodyContent has loaded article data, because the
		// favorite branch reads fields from mArticleData.
		shareBtn.setEnabled(false);
		favoriteBtn.setEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();

		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new WebChromeClient());
		// This client's onPageFinished starts loading the article, so data only arrives once the
		// HTML page the bridge writes into exists.
		webView.setWebViewClient(new NewsDetailWebViewClient());

		webView.setFocusableInTouchMode(false);
		webView.setLongClickable(true);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				swithToSelectAndCopyTextMode();
				return true;
			}

		});

		// isCollected starts true and is cleared only when no favorite entry exists for this id.
		DataItemDetail old = AppCoreInfo.getCacheDB().getItemCache(
				"CORE_COLLECT_NEWS", bookID);
		if (old == null) {
			favoriteBtn.setImageResource(R.drawable.common_collect_empty_bg);
			isCollected = false;
		}

		loadNewsContent();
	}

	private void loadNewsContent() {
		// A non-empty topic id selects the topic template; otherwise the book template is used.
		if (topicId != null && topicId.length() > 0) {
			webView.loadUrl("file:///android_asset/loadimage/topic_detail_page.html");
		} else {
			webView.loadUrl("file:///android_asset/loadimage/book_detail_page.html");
		}
	}

	/**
	 * Returns to the parent only when more than one activity is on the stack; an article opened
	 * alone just finishes. The list callback runs only if the article is no longer collected, so
	 * the list can drop row position.
	 */
	@Override
	protected void backToParentActivity() {
		if (AppActivities.getActivityStackSize() > 1) {
			if (callback != null && !isCollected) {
				callback.refreshList(position);
			}
			super.backToParentActivity();
		} else {
			finish();
		}
	}

	/**
	 * 切换WEBVIEW页中的文字到选择模式。
	 */
	private void swithToSelectAndCopyTextMode() {
		// A synthetic left-Shift key-down dispatched to the WebView switches it into
		// text-selection mode. Any failure is rethrown as an AssertionError.
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(webView);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public void onDestroy() {
		// Stopping all downloads here means no further progress messages reach the handler after
		// the activity is gone.
		if (userTipsDialog != null && userTipsDialog.isShowing()) {
			userTipsDialog.dismiss();
		}
		if (build != null) {
			build.getDownTaskManager().stopAllTask();
		}
		super.onDestroy();
	}

	/**
	 * Called on the main thread, either from onPageFinished on a cache hit or when the fetch task
	 * succeeds. It rewrites the article cache each time, so the next visit is served from cache.
	 */
	private void replaceBodyContent() {
		userTipsDialog = FirstUserDialog.checkUserFirstPop(
				"CORE_APP_BOOKDETAILINFO_TIPS", this,
				R.drawable.tips_bookdetail_share, false);
		if (userTipsDialog != null)
			if (!isFinishing())
				userTipsDialog.show();

		FileOprateUtil.setArticleCache(bookID, mArticleData.toString(), 1);

		if (mArticleData.has("share_txt")) {
			bookShareTxt = mArticleData.getString("share_txt");
		}
		if (mArticleData.has("email_title")) {
			bookEmailTitle = mArticleData.getString("email_title");
		}
		if (mArticleData.has("email_txt")) {
			bookEmailTxt = mArticleData.getString("email_txt");
		}
		if (mArticleData.has("sms_txt")) {
			bookSMSTxt = mArticleData.getString("sms_txt");
		}
		if (mArticleData.has("title")) {
			bookTitle = mArticleData.getString("title");
		}
		if (mArticleData.has("share_url")) {
			bookShareUrl = mArticleData.getString("share_url");
		}

		// An empty or missing "share_img" falls back to the image URL passed in the intent.
		if (mArticleData.has("share_img")) {
			bookShareImg = mArticleData.getString("share_img");
			if (bookShareImg == null || bookShareImg.length() < 1) {
				bookShareImg = imageUrl;
			}
		} else {
			bookShareImg = imageUrl;
		}

		// This must come before the download check below: building the HTML is what queues
		// automatic downloads, and the size check only sees them afterwards.
		build.setArticleContent(mArticleData, topicId);

		waitting.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		shareBtn.setEnabled(true);
		favoriteBtn.setEnabled(true);
		// register handler
		build.getDownTaskManager().bindHandler(handler);
		// The download list starts only if at least one image was queued.
		if (build.getDownTaskManager().getneedAutoDownPictureListSize() > 0) {
			build.getDownTaskManager().startDownLoadTaskList();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == shareBtn) {
			ShareActivity.showShareActivity(this, bookEmailTitle, bookEmailTxt,
					bookSMSTxt, bookTitle, bookShareUrl, bookShareTxt,
					bookShareImg);
		} else if (v == favoriteBtn) {
			DataAppCacheDB cache = AppCoreInfo.getCacheDB();
			DataItemDetail old = cache.getItemCache("CORE_COLLECT_NEWS",
					bookID);
			// The entry is read back after removal, and the icon and isCollected follow the actual
			// result rather than assuming success.
			if (old != null) {
				cache.removeItemCache("CORE_COLLECT_NEWS", bookID);
				// 删除结果判断
				old = cache.getItemCache("CORE_COLLECT_NEWS", bookID);
				if (old == null) {
					favoriteBtn
							.setImageResource(R.drawable.common_collect_empty_bg);
					TipDialog
							.showTips(getString(R.string.book_favorite_collect_delete_success));
					isCollected = false;
				} else {
					TipDialog
							.showTips(getString(R.string.book_favorite_collect_delete_failed));
					isCollected = true;
				}

			} else {
				// The favorite stores the id plus the title, post_time and summary copied from the
				// article.
				DataItemDetail bookItem = new DataItemDetail();
				String[] fields = { "title", "post_time", "summary" };
				bookItem.setStringValue("id", bookID);
				for (String field : fields) {
					bookItem.setStringValue(field,
							mArticleData.getString(field));
				}
				long count_size = cache.getCacheItemSize("DATA_BIN_VALUE",
						"CORE_COLLECT_NEWS", "");
				// At 500 or more stored favorites nothing is saved. The confirm dialog instead
				// offers to open the favorites list.
				if (count_size >= 500) {
					TipDialog.showConfirm(
							getString(R.string.common_dialog_confirm_title),
							AppMain.getApp().getString(
									R.string.book_favorite_collect_maxcount),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										BookFavoriteListActivity
												.showBookFavorite(BookDetailInfoActivity.this);
									}
								}
							});
				} else {
					if (cache.saveItemCache("CORE_COLLECT_NEWS", bookID,
							bookItem)) {
						favoriteBtn
								.setImageResource(R.drawable.common_collect_focus_bg);
						TipDialog
								.showTips(getString(R.string.book_favorite_collect_add_success));
						isCollected = true;
					} else {
						TipDialog
								.showTips(getString(R.string.book_favorite_collect_add_failed));
						isCollected = false;
					}
				}
			}
		} else if (v == errorTips) {
			// Retrying from the error view reloads the template, and its onPageFinished repeats
			// the cache lookup or fetch.
			waitting.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			errorTips.setVisibility(View.GONE);
			loadNewsContent();
		}
	}

	/**
	 * doInBackground stores the result in mArticleData and returns null. onTaskFinished then reads
	 * that field on the main thread.
	 */
	public class getNewsContentTask extends SilentTask {

		@Override
		protected DataItemResult doInBackground(String... params) {
			mArticleData = DataMainProcess.jobbook_get_article_info(bookID);
			return null;
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			if (mArticleData.getHasError()) {
				waitting.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				errorTips.setVisibility(View.VISIBLE);
				// The server's message is shown only for a parse error with non-empty text. Any
				// other error shows the generic network message.
				if (mArticleData.getParseError()
						&& mArticleData.getMessage() != null
						&& mArticleData.getMessage().length() > 0) {
					errorTipsText.setText(mArticleData.getMessage());
				} else {
					errorTipsText
							.setText(getString(R.string.common_text_network_error_not_data));
				}
			} else {
				replaceBodyContent();
			}

		}
	}

	private class NewsDetailWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// App-native URIs are dispatched to the app. Because the method always returns true,
			// the WebView never navigates to any clicked URL itself.
			if (AppUrlScheme.isAppNativeURI(url)) {
				AppUrlScheme.parserAppNativeURI(BookDetailInfoActivity.this,
						url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This runs after every template load, including retries, so each load checks the
			// cache first.
			mArticleData = FileOprateUtil.getArticleCache(bookID);
			if (mArticleData == null) {
				new getNewsContentTask().execute("");
			} else {
				replaceBodyContent();
			}
		}
	}

	@Override
	public void finish() {
		// The tip dialog is dismissed here as well as in onDestroy, whichever runs first.
		if (userTipsDialog != null && userTipsDialog.isShowing()) {
			userTipsDialog.dismiss();
		}
		super.finish();
	}

}
