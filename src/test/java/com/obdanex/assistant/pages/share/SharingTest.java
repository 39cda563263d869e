/*
 * Drives ShareActivity, where the tests use grid position 0 for e-mail, 1 for Weibo, 3 and 4 for
 * WeChat and 5 for SMS. Weibo sign-in runs through WeiboAuthorizeActivity's WebView and its
 * jobsAPI JavaScript object, and then WeiboSendActivity posts to the server, whose posts() records
 * each post. WeChat works through WXAPIFactory's test flag and its last sent request. The last
 * test starts from an app link and the operation menu that the link shows.
 */
package com.obdanex.assistant.pages.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.cysanix.lib_v1.app.AppUrlScheme;
import com.cysanix.lib_v1.list.DataListView;
import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.pages.BookFavoriteListActivity;
import com.obdanex.assistant.pages.PageTestBase;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The share panel, Weibo sign-in and posting, and the share menu from a link. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest extends PageTestBase {

	private static final String URL = "http://api.service.example/api/51jobbook/article_page.php?article_id=1001";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void noWeChat() {
		// The flag is static, so without this reset later tests would see WeChat as installed.
		WXAPIFactory.appInstalledForTest = false;
	}

	/**
	 * Opens the panel with every share extra set and taps the grid at position tap. text becomes
	 * the share text that Weibo and WeChat send.
	 */
	private ShareActivity panel(String text, int tap) {
		Intent intent = new Intent(app, ShareActivity.class).putExtra("emailtitle", "邮件标题").putExtra("emailtxt", "邮件正文")
				.putExtra("smstxt", "短信内容").putExtra("sharetitle", "标题").putExtra("shareurl", URL)
				.putExtra("sharetxt", text).putExtra("shareimg", "");
		ShareActivity panel = open(ShareActivity.class, intent);
		((GridView) panel.findViewById(R.id.share_dialog_gridview)).performItemClick(null, tap, tap);
		return panel;
	}

	@Test
	public void emailAndSmsIntents() {
		panel("分享内容", 0);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("邮件标题", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("邮件正文", mail.getStringExtra(Intent.EXTRA_TEXT));

		panel("分享内容", 5);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("短信内容", sms.getStringExtra("sms_body"));
	}

	@Test
	public void weChatWithoutAndWithTheApp() {
		// Without WeChat, the panel closes itself, shows the not-installed tip and sends nothing.
		assertTrue(panel("分享内容", 3).isFinishing());
		assertEquals(app.getString(R.string.share_errcode_wx_not_exist), tip());
		assertNull(WXAPIFactory.lastSentReqForTest);

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// For the installed case, both the package manager entry and the test flag are set.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		WXAPIFactory.appInstalledForTest = true;
		panel("分享内容", 4);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSentReqForTest;
		// Position 4 shares to the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("标题", req.message.title);
		assertEquals("分享内容", req.message.description);
	}

	@Test
	public void weiboSignInKeepsTheTokensAndPostsReachTheServer() throws Exception {
		panel("分享内容", 1);
		WeiboAuthorizeActivity auth = (WeiboAuthorizeActivity) openNext(WeiboAuthorizeActivity.class);
		WebView web = (WebView) auth.findViewById(R.id.share_weibo_auth_webView);
		assertEquals(DataMainProcess.util_weibo_request("sina.weibo"), shadowOf(web).getLastLoadedUrl());
		// the user signs in at the stand-in, which sends the page to the callback holding the tokens
		String[] tokens = server.weiboSignIn("sina.weibo", "小明");
		String callback = DataMainProcess.util_weibo_callback() + "?target=sina.weibo&ticket=1";
		web.loadUrl(callback);
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		// The page hands the tokens over through a javascript: URL that calls OAUTH_RESULT.
		// Robolectric runs no script, so the test calls the JavaScript object itself with the same
		// values.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.jobsAPI.OAUTH_RESULT("));
		((WeiboAuthorizeActivity.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("jobsAPI"))
				.OAUTH_RESULT("1", "小明", tokens[0], tokens[1]);
		assertEquals(tokens[1], ContentShareUtil.getSinaOauthInfo().getString("OAUTH_TOKEN_SECRET"));

		WeiboSendActivity send = (WeiboSendActivity) openNext(WeiboSendActivity.class);
		send.findViewById(R.id.sharesmsbt).performClick();
		// Posting finishes the activity when it is done, so waiting for isFinishing means the post
		// has reached the server.
		waitFor(send::isFinishing);
		assertEquals("发送成功", tip());
		assertEquals("分享内容", server.posts().get(0).get("content"));
		assertEquals("小明", server.posts().get(0).get("user"));

		// signed in now: the panel goes straight to the post page, which keeps at most 140 characters
		StringBuilder text = new StringBuilder();
		// Appends two characters at a time until the text reaches exactly 200, longer than the 140
		// limit.
		while (text.length() < 200)
			text.append("长文");
		panel(text.toString(), 1);
		WeiboSendActivity longer = (WeiboSendActivity) openNext(WeiboSendActivity.class);
		assertEquals(140, ((EditText) longer.findViewById(R.id.shareinfo)).length());
		longer.findViewById(R.id.sharesmsbt).performClick();
		waitFor(longer::isFinishing);
		// Only the first 140 characters kept in the edit box are posted.
		assertEquals(text.substring(0, 140), server.posts().get(1).get("content"));
	}

	@Test
	public void shareMenuFromLink() throws Exception {
		// Registers an SMS app for the plain-text send intent, so the share menu has an SMS entry
		// to list.
		Intent send = new Intent(Intent.ACTION_SEND, null).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.android.mms";
		sms.activityInfo.name = "com.android.mms.ComposeMessage";
		sms.nonLocalizedLabel = "信息";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sms);
		Activity page = open(BookFavoriteListActivity.class, new Intent(app, BookFavoriteListActivity.class));

		// the Weibo text is required; the SMS and e-mail texts fall back to it
		assertFalse(AppUrlScheme.parserAppNativeURI(page, "job51book://home/show_content_share?smssharetxt=x"));
		assertNull(ShadowDialog.getLatestDialog());
		String link = "job51book://home/show_content_share?weibosharetxt=%E5%BE%AE%E5%8D%9A";
		assertTrue(AppUrlScheme.parserAppNativeURI(page, link));
		DataListView menu = (DataListView) ShadowDialog.getLatestDialog().findViewById(R.id.dlv_operation_select);
		// The menu has three entries, and position 2 is the SMS app registered above.
		assertEquals(3, menu.getDataCount());
		menu.performItemClick(null, 2, 2);
		Intent message = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.mms", message.getPackage());
		// With no SMS text in the link, the SMS body falls back to the Weibo text.
		assertEquals("微博", message.getStringExtra("sms_body"));

		// The link is opened again to get a fresh menu. Entry 0 starts the Weibo sign-in carrying
		// the share text.
		AppUrlScheme.parserAppNativeURI(page, link);
		menu = (DataListView) ShadowDialog.getLatestDialog().findViewById(R.id.dlv_operation_select);
		menu.performItemClick(null, 0, 0);
		assertEquals("微博", openNext(WeiboAuthorizeActivity.class).getIntent().getStringExtra("share_txt"));
	}
}
