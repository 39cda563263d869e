/*
 * Shows a web page in an in-app WebView with a title bar and a loading view. showWebPage either
 * hands app-native URIs to AppUrlScheme or starts this activity with "title" and "URL" extras,
 * which onInitParams reads back before setupViews builds the views and loads the page. Load errors
 * flagged by the WebViewClient replace the page with an error message and a retry action. After a
 * clean load, injected script passes document.title back through the JOBS_WEBVIEW bridge, and the
 * Handler applies it on the UI thread when no title was supplied.
 */
package com.obdanex.assistant.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.views.LoadingTextView;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppUrlScheme;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.net.NetworkManager;

/**
 * 通用浏览网页Activty
 *
 */
@SuppressLint("HandlerLeak")
public class ShowWebPageActivity extends BasicActivity {
    /**
	 * uri
	 */
    private String URL = "";
    
    /**
	 * Activity的标题
	 */
	private String title = "";
	
	  /**
     * 浏览的网页
     */
    protected WebView webView = null;
    
	/**
	 * 页面加载时候加载提示
	 */
    protected LoadingTextView loading;
    
    /**
     * 标题
     */
	private final int HANDLER_MSG_SET_TITLE = 1;
	
	/**
	 * 是否加载出错
	 */
	private boolean hasLoadError = false;
	
	/**
	 * 错误信息
	 */
	private String errorMessage = "";
    
	/**
	 * 通用打开新链接Page
	 * 
	 * @param activity  原Activity
	 * @param title 	标题
	 * @param URL 		网页链接
	 */
	public static void showWebPage(Activity activity,String title,String URL){
		if(AppUrlScheme.isAppNativeURI(URL)){
			//直接解析
			AppUrlScheme.parserAppNativeURI(AppActivities.getCurrentActivity(), URL);
		}else{
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("URL", URL);
			intent.setClass(activity, ShowWebPageActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * 使用系统的打开Activity
	 * 
	 * @param activity
	 * @param URL
	 */
	public static void systemShowWebPage(FragmentActivity activity,String URL){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
			activity.startActivity(intent);
		} catch (Exception e) {
			// A failure to start the viewer, for example when no app handles the URI, is logged
			// and otherwise ignored.
			AppUtil.print(e);
		}
	}
	
	protected void setView() {
		setContentView(R.layout.inner_open_ads_webview);
	}

	protected void initView() {
		setTitle(title);
		// 重新计算title的布局
		calculateTitleView(title);
		webView = (WebView) findViewById(R.id.ads_preview_webview);
		loading = (LoadingTextView)findViewById(R.id.loadingview);
		WebView.enablePlatformNotifications();
	}

	@Override
	protected void onInitParams(Bundle b) {
		URL = b.getString("URL");
		title = b.getString("title");
	}

	@Override
	protected void setupViews(Bundle b) {
		// Order matters: the content view must exist before views are looked up, and the WebView
		// must be configured before the first load.
		setView();
		initView();
		initWebView();
		webView.loadUrl(URL);
	}
	
	/**********************内通函数***********************/
	
	/**
	 * 重新计算title的布局
	 * 
	 * @param title
	 */
	private void calculateTitleView(String title) {
		ImageView backButton = (ImageView) findViewById(R.id.goback);
		TextView titleView = (TextView) findViewById(R.id.app_title);
		CommonCalculateView.calculateTitleView(backButton, titleView, title);
	}
	
	/**
	 * 连接读取页面
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(){
		WebSettings webviewSettings = webView.getSettings();
		// 页面中，js可使用
		webviewSettings.setJavaScriptEnabled(true);
		webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webviewSettings.setSaveFormData(false);
		webviewSettings.setSavePassword(false);
		webviewSettings.setSupportZoom(true); 
		webviewSettings.setUseWideViewPort(true);
		webviewSettings.setLoadWithOverviewMode(true);
		webviewSettings.setBuiltInZoomControls(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The script injected in onPageFinished calls this object by the name JOBS_WEBVIEW, so
			// the two names must match.
			webView.addJavascriptInterface(new InJavaScript51JobObj(), "JOBS_WEBVIEW");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On API 11 to 16 no bridge is added, and these three JavaScript objects are removed
			// from the WebView.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
		webView.clearHistory();
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			/**
			 * 页面加载失败
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webView.setVisibility(View.GONE);
				hasLoadError = true;
				// A blank description falls back to a generic unknown-error string.
				errorMessage = description.trim().length() <= 0 ? getString(R.string.webpage_unknown_exception) : description;
			}
			
			/**
			 * 页面加载完成
			 */
			@Override
			public void onPageFinished(WebView view, String URL) {
			    //页面无错误
			    if(URL != null && !hasLoadError){
	                String resultURL = "javascript:";
	                resultURL += "window.JOBS_WEBVIEW.statusResponse(";
	                resultURL += "document.title ? document.title : ''";
	                resultURL += ");";
	                // Passes document.title to statusResponse, or an empty string when the page
	                // has no title.
	                view.loadUrl(resultURL);
	                loading.hiddenLoadingView();
	                webView.setVisibility(View.VISIBLE);
			    }
				
				//显示加载失败
				if(hasLoadError && (view.getContentHeight() == 0)){
				    String loadMessage = "";
				    
					//显示加载失败提示
					if (!NetworkManager.networkIsConnected()) {
						loadMessage = getString(R.string.webpage_network_exception);
					}else if (errorMessage.length() > 0) {
						loadMessage = errorMessage;
					}else {
						loadMessage = getString(R.string.webpage_url_analysis_error);
					}
					loading.showErrorLoadingView(loadMessage);
					loading.setOnLoadingClick(new LoadingTextView.CommonLoadClick(){

						@Override
						public void onCommonLoadClick(int viewId) {
							// Retry clears the error flag first, so the next onPageFinished can
							// show the page again.
							hasLoadError = false;
							webView.clearView();
							webView.reload();
						}
						
					});
					webView.setVisibility(View.GONE);
				}
			}

			/**
			 * 连接被重定向
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
			    if (AppUrlScheme.isAppNativeURI(url)) {
					//直接解析
					AppUrlScheme.parserAppNativeURI(ShowWebPageActivity.this, url);
			    }else{
			        hasLoadError = false;
				    loading.hiddenLoadingView();
				    //加载的网页依旧在webView里面
				    v.loadUrl(url);
			    }
				// Returning true in both branches stops the WebView from loading the URL on its
				// own, since non-native links are loaded here explicitly.
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				TipDialog.showAlert(message, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				// Returning true tells the WebView the alert is handled; the page's script waits
				// until result.confirm is called from the dialog button.
				return true;
			}
		});
	}

	/**
	 * 用JavaScript传递值给Webview
	 */
	public class InJavaScript51JobObj {
		// 获取标题
		@JavascriptInterface
		public void statusResponse(String webTitle) {
			// JavascriptInterface methods are called off the UI thread, so the title is only
			// stored here and the view update is posted to the handler.
			if (webTitle != null) {
				webTitle = webTitle.trim();
				// A title given by the caller stays; a page opened without one shows its own.
				if (webTitle.length() > 0 && (title == null || title.length() <= 0)) {
					title = webTitle;
					handler.sendEmptyMessage(HANDLER_MSG_SET_TITLE);
				}
			}
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch (msg.what) {
				// 设置标题
				case HANDLER_MSG_SET_TITLE:
					// Runs on the thread that created the handler, which is the activity's UI
					// thread, because the field initializer runs during activity construction.
					setTitle(title);
					calculateTitleView(title);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
}
