/*
 * Runs the weibo OAuth page in a WebView and receives the result through a JavaScript bridge named
 * jobsAPI. setupViews loads the request URL for the target. The WebViewClient records
 * currentPageUrl, shows or hides a waiting dialog through the handler, and injects scripts once a
 * page finishes. On the callback page the script passes the page's OAuth values to OAUTH_RESULT,
 * which saves them through ContentShareUtil and then either opens WeiboSendActivity or finishes.
 * On Sina or QQ pages the script rewires cancel controls to OAUTH_CANCEL. Closing goes through the
 * handler, and hasDestroyed makes it run only once.
 */
package com.obdanex.assistant.pages.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.data.DataItemDetail;

/**
 * 新浪微博和腾讯微博的授权页面  
 */
public class WeiboAuthorizeActivity extends BasicActivity {

	private WebView webView;
	private TextView appTitle;
	/**
	 * share_txt, share_img and share_target are forwarded to WeiboSendActivity when authorization
	 * succeeds outside the settings flow.
	 */
	private String share_txt;
	private String share_target;
	private String share_type_from;
	private String share_img;
	/**
	 * Set on the first close, whether by the handler or the back key in the waiting dialog, so
	 * later close messages skip stopLoading and finish.
	 */
	private boolean hasDestroyed = false;
	/**当前主框架所在页面地址*/
	private volatile String currentPageUrl;
	
	/**调起授权界面*/
	public static void showAuthorizeActivity(BasicActivity activity, String fromType, String shareTarget) 
	{
		Bundle bundle = new Bundle();
		bundle.putString("share_from", fromType);
		bundle.putString("share_target", shareTarget);

		Intent intent = new Intent();
		intent.setClass(activity, WeiboAuthorizeActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(Bundle bundle) {
		//参数初始化
		share_target = bundle.getString("share_target");
		share_type_from = bundle.getString("share_from");
		
		// "fromsetting" marks a launch from settings; only other launches carry text and an image
		// to share afterwards.
		if(!bundle.getString("share_from").equals("fromsetting"))
		{
			this.share_txt = bundle.getString("share_txt");
			this.share_img = bundle.getString("share_img");
		}
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.share_weibo_authorize);
		//初始化控件
		appTitle = (TextView) findViewById(R.id.app_title);
		
		// Any target other than "sina.weibo" gets the QQ title.
		if(share_target.equals("sina.weibo"))
		{
			appTitle.setText(getResources().getString(R.string.share_sina_authorize_title));
		}else{
			appTitle.setText(getResources().getString(R.string.share_qq_authorize_title));
		}
		
		webView = (WebView) findViewById(R.id.share_weibo_auth_webView);
		
		//平台通知
		webView.enablePlatformNotifications();
		// JavaScript must stay enabled, because both the injected javascript: URLs and the jobsAPI
		// bridge depend on it.
		WebSettings webviewSettings = webView.getSettings();
		webviewSettings.setJavaScriptEnabled(true);
		webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webviewSettings.setSaveFormData(false);
		webviewSettings.setSavePassword(false);
		//滚动条覆盖在内容之上
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		//暴露接口给HTML使用
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "jobsAPI");
		
		//清除以前的cache与history
		webView.clearCache(false);
		webView.clearHistory();
		webView.setWebViewClient(new WebViewClient() {

			@Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Keeps every navigation inside this WebView; returning true tells the WebView the
                // load was already handled.
                v.loadUrl(url);
                return true;
            }
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				// Only http and https loads open the waiting dialog, so the injected javascript:
				// URLs don't show it again.
				currentPageUrl = url;
				
				//网页开始加载，弹出等待框
				if (url.startsWith("http://") || url.startsWith("https://"))
				{
					handler.sendEmptyMessage(HANDLER_MSG_DIALOG_SHOW);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) 
			{
				//网页连接失败
				TipDialog.showTips(description);
				// Any load error shows the error description and closes the activity.
				handler.sendEmptyMessage(HANDLER_MSG_CLOSE_WINDOW);
			}
			
			@Override
			public void onPageFinished(WebView view, String URL) {
				super.onPageFinished(view, URL);
				
				
				// Uses the WebView's own current URL rather than the callback argument, and
				// records it for the OAUTH_RESULT check.
				String url = view.getUrl();
				currentPageUrl = url;
				if(url != null)
				{
					//收起等待框
					if(!url.equalsIgnoreCase(DataMainProcess.util_weibo_request(share_target)) && !url.startsWith(DataMainProcess.util_weibo_callback()))
					{
						
						// The dialog stays up on the request page and on the callback page; on the
						// callback page it is still showing when the result closes the window.
						handler.sendEmptyMessage(HANDLER_MSG_DIALOG_HIDE);
					}
					
					//如果是系统微博回调页面 由JS回传OAUTH的4个参数
					if(url.startsWith(DataMainProcess.util_weibo_callback()))
					{
						//调接口
				      	String OAUTH_STATUS = "0";
						// These defaults are used only when the page defines no matching window
						// variable. For example, a page setting window.OAUTH_STATUS='1' plus a
						// token and secret succeeds, while a page that sets nothing sends status
						// "0" and fails.
						String USER_NAME = "";
				      	String OAUTH_TOKEN = "";
				      	String OAUTH_TOKEN_SECRET = "";
				      	
				      	String resultURL = "javascript:";
				      	resultURL +="window.jobsAPI.OAUTH_RESULT(";
				      	resultURL +="window.OAUTH_STATUS?window.OAUTH_STATUS:'"+OAUTH_STATUS+"',";
				      	resultURL +="window.USER_NAME?window.USER_NAME:'"+USER_NAME+"',";
				      	resultURL +="window.OAUTH_TOKEN?window.OAUTH_TOKEN:'"+OAUTH_TOKEN+"',";
				      	resultURL +="window.OAUTH_TOKEN_SECRET?window.OAUTH_TOKEN_SECRET:'"+OAUTH_TOKEN_SECRET+"'";
				      	resultURL +=");";


				      	// Loading this javascript: URL runs the expression in the page, which
				      	// calls OAUTH_RESULT with the four values.
				      	view.loadUrl(resultURL);
					}
					//新浪的曲线救国
					else if(url.contains(".sina.") || url.contains("weibo.com"))
					{
						// On Sina pages, each link whose node-type or action-type is 'cancel' is
						// made to call OAUTH_CANCEL and gets an inert href. window.closeWindow is
						// redefined the same way.
						StringBuffer resultURL = new StringBuffer();
						resultURL.append("javascript:") ;
						resultURL.append("for(var i=0; i<document.links.length;i++){");
						resultURL.append("var link = document.links[i];");
						
						resultURL.append("if('cancel' == link.getAttribute('node-type') || 'cancel' == link.getAttribute('action-type')){");
						//方式一
						resultURL.append("link.onclick = function(){window.jobsAPI.OAUTH_CANCEL(true); return false;};");
						//方式二
						resultURL.append("link.href = 'javascript:void()';");
						resultURL.append("}");
						
						resultURL.append("}");
						resultURL.append("window.closeWindow=function(){window.jobsAPI.OAUTH_CANCEL(true); return false;};");
						
						view.loadUrl(resultURL.toString());
					}
					//腾讯的红尘曲线救国
					else if(url.contains(".qq."))
					{
						// On QQ pages, the page's window.cancle function is replaced so it calls
						// OAUTH_CANCEL.
						view.loadUrl("javascript:window.cancle=function(){window.jobsAPI.OAUTH_CANCEL(true)}" );
					}
				}
				else
				{
					// With no URL known, the dialog is hidden so it cannot stay up.
					handler.sendEmptyMessage(HANDLER_MSG_DIALOG_HIDE);
				}
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message,final  JsResult result) {
		    	// Shows page alerts as an app dialog; confirming the JsResult lets the page script
		    	// continue, and returning true marks the alert handled.
		    	TipDialog.showAlert(message, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
		    	return true;
			}
		});
		
		//开始加载授权页面
		webView.loadUrl(DataMainProcess.util_weibo_request(share_target));
	}

	/**
	 * 跟前端页面交互的类
	 */
	public class InJavaScriptLocalObj {
			
			public void OAUTH_RESULT(String OAUTH_STATUS, String USER_NAME, String OAUTH_TOKEN, String OAUTH_TOKEN_SECRET)
			{
				String pageUrl = currentPageUrl;
				// Calls made while any page other than the callback is loaded return at once,
				// without saving or closing.
				if(pageUrl == null || !pageUrl.startsWith(DataMainProcess.util_weibo_callback()))
				{
					return;
				}
				// Success needs status "1" and a non-empty token and secret; USER_NAME may be
				// empty.
				if("1".equals(OAUTH_STATUS) && OAUTH_TOKEN != null && OAUTH_TOKEN.length() > 0 && OAUTH_TOKEN_SECRET != null && OAUTH_TOKEN_SECRET.length() > 0){
					TipDialog.showTips(getString(R.string.share_accredit_success));
					
					DataItemDetail OAUTH_INFO = new DataItemDetail();
					
					OAUTH_INFO.setStringValue("USER_NAME", USER_NAME);
					OAUTH_INFO.setStringValue("OAUTH_STATUS", OAUTH_STATUS);
					OAUTH_INFO.setStringValue("OAUTH_TOKEN", OAUTH_TOKEN);
					OAUTH_INFO.setStringValue("OAUTH_TOKEN_SECRET", OAUTH_TOKEN_SECRET);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// A target containing "sina" is saved as Sina credentials, and any other
					// target as QQ.
					if(share_target.contains("sina"))
					{
						ContentShareUtil.saveSinaOauthInfo(OAUTH_INFO);
						bundle.putParcelable("oauth_info",OAUTH_INFO);
					}
					else
					{
						ContentShareUtil.saveQQOauthInfo(OAUTH_INFO);
						bundle.putParcelable("oauth_info",OAUTH_INFO);					
					}
					
					// Outside settings, the flow continues to WeiboSendActivity with the shared
					// content; this activity is still closed by the call below.
					if(!share_type_from.equals("fromsetting"))
					{	
						bundle.putString("share_txt", share_txt);
						bundle.putString("share_target", share_target);
						bundle.putString("share_img", share_img);
						intent.putExtras(bundle);
						intent.setClass(WeiboAuthorizeActivity.this, WeiboSendActivity.class);
						startActivity(intent);
					}
					else
					{
						finish();
					}
				}else{
					TipDialog.showTips(getString(R.string.share_accredit_fail));
				}
				// Reached on both success and failure, so any result on the callback page ends by
				// posting the close message.
				OAUTH_CANCEL(false);
			}
			
			public void OAUTH_CANCEL(boolean fromWebViewButton)
			{
				// Posting the message lets the close run on the handler's looper rather than on
				// the bridge thread.
				handler.sendEmptyMessage(HANDLER_MSG_CLOSE_WINDOW);
			}
		}
	
	/*****************************************handler*****************************************/
	private final int HANDLER_MSG_CLOSE_WINDOW = 0x01;
	/**
	 * What values for the handler below; each case handles one code.
	 */
	private final int HANDLER_MSG_DIALOG_SHOW = 0x02;
	private final int HANDLER_MSG_DIALOG_HIDE = 0x03;
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(!Thread.currentThread().isInterrupted())
			{
		        switch (msg.what) 
		        {
		        	
		        	case HANDLER_MSG_CLOSE_WINDOW:
		        		//关闭窗口
		        		if(!hasDestroyed)
		        		{
		        			// The flag makes a repeated close message do nothing.
		        			hasDestroyed=true;
		        			webView.stopLoading();
		        			finish();
		        		}
		        		break;
		            case HANDLER_MSG_DIALOG_SHOW:
		                //网页加载时出现等待框
		            	TipDialog.showWaitingTips(null, null,new DialogInterface.OnKeyListener() {
	        				
	        				@Override
	        				public boolean onKey(DialogInterface dialog, int keyCode,
	        						KeyEvent event) {
	        					// Back on the waiting dialog closes everything directly and sets
	        					// the flag, so a later close message does nothing; returning false
	        					// leaves the key event unconsumed.
	        					if (keyCode == KeyEvent.KEYCODE_BACK)
	        					{
		        					dialog.dismiss();
		        					hasDestroyed=true;
		        					webView.stopLoading();
		        					finish();
	        					}
	        					return false;
	        				}
	        			});
		              break;
		            // Hides the waiting dialog after an ordinary page finishes loading.
		            case HANDLER_MSG_DIALOG_HIDE:
		                //网页加载完成，去除等待框
		            	TipDialog.hiddenWaitingTips();
		                break;
		            default:
		                break;
		        }
			}
	        super.handleMessage(msg);
	    }
	};


}
