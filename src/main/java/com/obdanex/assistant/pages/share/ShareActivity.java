/*
 * Presents a grid of six share targets over a grey layer and sends the content to whichever target
 * is tapped. showShareActivity puts seven strings into the intent extras, and onInitParams reads
 * them back. setupViews then registers the WeChat API, builds the grid and starts loading the
 * thumbnail. onItemClick picks the target by grid position: email and SMS go through system
 * intents, the two weibo targets go to ContentShareUtil, and the two WeChat targets send a webpage
 * message through the SDK. The activity closes after every tap.
 */
package com.obdanex.assistant.pages.share;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obdanex.assistant.R;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.util.BitmapUtil;
import com.obdanex.assistant.util.imageload_util.ImageDownLoadUtil;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.net.NetworkManager;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener, IWXAPIEventHandler{
	private GridView gridView;
	private ShareDialogAdapter adapter;
	/**
	 * These empty defaults are replaced in onInitParams by whatever the caller passed to
	 * showShareActivity.
	 */
	private String emailTitle ="";
	private String emailTxt ="";
	private String SMSTxt ="";
	/**
	 * Page address given to the weibo share and used as the WeChat webpage URL.
	 */
	private String shareUrl ;
	/**
	 * 用于记录所选择的内容的内容
	 */
	private String shareTxt ;
	/**
	 * 图片分享的图片地址
	 */
	private String shareImg ;
	/**
	 * 标题，微信分享时的标题
	 */
	private String shareTitle = "";
	/**
	 * 记录屏幕灰色的部分
	 */
	private LinearLayout layout;
	
	/** 展现的图片 */
    private List<Integer> imgList;
    /** 展现的文字信息 */
    private List<String>  titleList;
    
    /**
     * WeChat thumbnail, written from the download callback in initData and read by shareWebpage,
     * which falls back to the default icon if it is still null.
     */
    private Bitmap thumb = null;
    Bitmap bitMap = null; 
    
    /**
     * Launch helper; each bundle key here must match the key read in onInitParams.
     */
    public static void showShareActivity(BasicActivity rootActivity,
			String emailtitle,String emailtxt,String smstxt
			,String title,String url,String txt , String img) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("emailtitle", emailtitle);
		bundle.putString("emailtxt", emailtxt);
		bundle.putString("smstxt", smstxt);
		bundle.putString("sharetitle", title);
		bundle.putString("shareurl", url);
		bundle.putString("sharetxt", txt);
		bundle.putString("shareimg", img);
		intent.setClass(rootActivity, ShareActivity.class);
		intent.putExtras(bundle);

		rootActivity.startActivity(intent);		
	}
	
	@Override
	protected void onInitParams(Bundle bundle) {
		// Keys mirror showShareActivity; a key the caller never supplied yields null here.
		this.emailTitle = bundle.getString("emailtitle");
		this.emailTxt = bundle.getString("emailtxt");
		this.SMSTxt = bundle.getString("smstxt");
		this.shareTitle = bundle.getString("sharetitle");
		this.shareUrl =bundle.getString("shareurl"); 
		this.shareTxt =bundle.getString("sharetxt");
		this.shareImg =bundle.getString("shareimg");
	    
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.share_dialog);
		
		// The API object must exist before any grid tap, since shareWebpage uses it to send
		// requests; registration uses the same id it was created with.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() 
	{
		// imgList and titleList are parallel, so index i in both describes one grid cell.
		// onItemClick hard-codes positions 0 to 5 (email, sina, qq, WeChat chat, WeChat timeline,
		// SMS), so reordering either list means changing that method too.
		imgList   = new ArrayList<Integer>();
        titleList = new ArrayList<String>();
        getImgList();
        getTitleList();
		adapter = new ShareDialogAdapter(this, imgList, titleList);
		gridView = (GridView) findViewById(R.id.share_dialog_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		layout = (LinearLayout) findViewById(R.id.share_dialog_layout);
		layout.setOnClickListener(this);
		
	}
	
	private void initData() {
		//初始化微信分享的图片
		if(shareImg != null && shareImg.length() > 0){
			ImageDownLoadUtil imageDownLoadUtil = new ImageDownLoadUtil();
			imageDownLoadUtil.downLoadImageByUrl(shareImg, ImageDownLoadUtil.ImageType.BOOK_COMMON_TYPE, new ImageDownLoadUtil.DownLoadFinish() {
				
				@Override
				public void downLoadFinish(byte[] imageData, String url) {
					if(imageData == null)
					{
						thumb = BitmapUtil.getBitmapFromResource(R.drawable.app_assistant_icon);
					}
					else
					{
						thumb =  BitmapUtil.getBitmapFromByte(imageData);
					}
				}
			});
		}else{
			thumb = BitmapUtil.getBitmapFromResource(R.drawable.weixin_share_default_icon);
		}
		
	}
	
	/**
	 * 初始化grid中展现的图标
	 */
	private void getImgList() 
	{
		imgList.add(R.drawable.share_email_icon);
		imgList.add(R.drawable.share_sina_icon);
		imgList.add(R.drawable.share_qq_icon);
		// 判断是否有安装微信
		if (isAvilible()) 
		{	
			imgList.add(R.drawable.share_weixin_icon);
			imgList.add(R.drawable.share_weixin_timeline_icon);
		} 
		else 
		{
			imgList.add(R.drawable.grey_share_weixin_icon); 
			imgList.add(R.drawable.grey_share_weixin_timeline_icon);
		}
		imgList.add(R.drawable.share_message_icon);
	}
	
	/**
	 * 初始化grid中展现的文字
	 */
	private void getTitleList()
	{
		titleList.add(getString(R.string.share_text_mail));
		titleList.add(getString(R.string.share_text_sina));
		titleList.add(getString(R.string.share_text_qq));
		titleList.add(getString(R.string.share_text_wx));
		titleList.add(getString(R.string.share_text_wx_timeline));
		titleList.add(getString(R.string.share_text_sms));
		
	}
	
	/**是否有安装微信*/
	private boolean isAvilible() 
	{
		//得到PackageManager对象
		PackageManager packageManager = getPackageManager();
		//获取手机内安装的packagename信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		//存放已安装应用的包名
		List<String> pName = new ArrayList<String>();
		// Collects every installed package name and then checks for the WeChat package; a null
		// list leaves pName empty, so the result is false.
		if (pinfo != null) 
		{
			for (int i = 0; i < pinfo.size(); i++) 
			{
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains("com.tencent.mm");
	}
	
	/**
	 * Any touch that reaches the activity itself, rather than the grid, closes the panel.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		
		// A new item and helper are made on each tap, but only the two weibo branches fill and use
		// them.
		DataItemDetail shareItem = new DataItemDetail();
		ContentShareUtil shareUtil = new ContentShareUtil(this, shareItem);
		
		if(parent == gridView){
			//email
			if(position == 0){
				shareTOEmail(shareTxt);
			}
			//sina
			else if(position == 1){
				if(NetworkManager.networkIsConnected()){
					shareItem.setStringValue("weibosharetxt", shareTxt);
					shareItem.setStringValue("weiboshareurl", shareUrl);
					shareItem.setStringValue("weiboshareimg", shareImg);
					shareItem.setStringValue("appname",  getString(R.string.activity_share_weibo_sina));
					
					shareUtil.weiboShare("sina.weibo", shareItem.getString("appname"));
				}else{
					TipDialog.showTips(R.string.share_but_no_network_to_authorize);
				}
			}
			//qq
			else if(position == 2){
				if(NetworkManager.networkIsConnected()){
					shareItem.setStringValue("weibosharetxt", shareTxt);
					shareItem.setStringValue("weiboshareurl", shareUrl);
					shareItem.setStringValue("weiboshareimg", shareImg);
					shareItem.setStringValue("appname",  getString(R.string.activity_share_weibo_tecent));
					
					shareUtil.weiboShare("qq.weibo", shareItem.getString("appname"));
				}else{
					TipDialog.showTips(R.string.share_but_no_network_to_authorize);
				}
			}//wechat friend
			else if(position == 3){
				// The icon stored at position 3 records whether getImgList found WeChat; the grey
				// icon leads to the not-installed tip instead of a send.
				if(imgList.get(position).equals(R.drawable.share_weixin_icon)){
					if(NetworkManager.networkIsConnected()){
						//微信聊天
						shareWebpage(false);
					}else{
						TipDialog.showTips(R.string.share_but_no_network_to_authorize);
					}
				}else{
					//微信客户端不存在
					TipDialog.showTips(R.string.share_errcode_wx_not_exist);
				}				
			}// wechat circle
			else if(position == 4){
				if(imgList.get(position).equals(R.drawable.share_weixin_timeline_icon)){
					if(NetworkManager.networkIsConnected()){
						//微信朋友圈
						shareWebpage(true);
					}else{
						TipDialog.showTips(R.string.share_but_no_network_to_authorize);
					}
				}else{
					//微信客户端不存在
					TipDialog.showTips(R.string.share_errcode_wx_not_exist);
				}				
			}//sms
			else if(position == 5){
				shareTOSms(SMSTxt);
			}
		}

		
		// Runs after every branch, including the error tips, so the panel always closes; an email
		// chooser or SMS screen it started stays open.
		finish();
	}
	
	/*****************************************微信*****************************************/	
	
	private IWXAPI api;
	
	/**
	 * 分享网页到微信
	 */
	private void shareWebpage(boolean isFrends) {

		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// An empty title falls back to the app name.
		msg.title = shareTitle.length() > 0 ? shareTitle : getResources().getString(R.string.app_name) ;
		msg.description = shareTxt;
		if(thumb == null)
		{
			thumb = BitmapUtil.getBitmapFromResource(R.drawable.weixin_share_default_icon);
		}
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "webpage" followed by the current millisecond count, which makes it
		// differ between requests.
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// true posts to the timeline (position 4), false to a chat session (position 3).
		req.scene = isFrends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		if(!api.sendReq(req)){
			TipDialog.showTips(R.string.share_errcode_failed);
		}
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	public void onResp(BaseResp resp) {
		
		int result = 0;
		
		// Maps the SDK result to a tip string: success, cancel and auth denied each get their own
		// text, and any other code shows the unknown-error tip.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.share_errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.share_errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.share_errcode_deny;
			break;
		default:
			result = R.string.share_errcode_unknown;
			break;
		}
		
		TipDialog.showTips(result);

	}

	@Override
	public void onReq(BaseReq req) {
		
	}
	
	/**
	 * 分享文本 
	 */
	private void shareTOSms(String content)
	{
		// startActivity throws when no app handles the SMS type, so the catch shows a no-function
		// tip instead of crashing.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("sms_body",content);
			startActivity(intent);
		} catch (Exception e) {
			TipDialog.showTips(getResources().getString(R.string.share_message_not_has_function));
			AppUtil.print(e);
		}	
	}
	
	/**
	 * 分享文本到邮箱*/
	private void shareTOEmail(String content){
		// Body and subject come from the emailTxt and emailTitle fields; the chooser lets the user
		// pick the mail client.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, emailTxt);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,emailTitle);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_email_but_choose_client)));
	}
}
