/*
 * Shows a full-width splash image, then after a 2.5 second delay opens the help pages on first use
 * or the main sliding menu. The image is an ad cached in the core database, or a bundled default
 * chosen by screen width. A background AdsThread refreshes the ad when the cache is missing,
 * undecodable or at least two hours old, and CategoriesThread refreshes menu data older than two
 * days. URLSchemeUri starts empty, may be filled from the launch intent's data half a second in,
 * and is handed to the main menu. Tapping the image follows the cached ad's action and may replace
 * URLSchemeUri before leaving.
 */
package com.obdanex.assistant.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;
import com.obdanex.assistant.pages.userhelp.UserHelpActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.ShowWebPageActivity;
import com.obdanex.assistant.util.BitmapUtil;
import com.obdanex.assistant.util.LocalCacheSavePathUtil;
import com.obdanex.assistant.util.PushAndOpenADSubmit;
import com.obdanex.assistant.util.task_util.AdsThread;
import com.obdanex.assistant.util.task_util.CategoriesThread;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.device.DeviceUtil;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingADActivity extends BasicActivity implements View.OnClickListener {
	// 对应各个图片的地址Uri
	private String URLSchemeUri = "";

	/**
	 * Ad click type read from the cache: empty or "0" ignores taps, "1" opens url as a web page,
	 * "2" to "4" build an in-app URI.
	 */
	private String action = "";

	private String url;

	private String title;

	private ImageView imageView;

	/**
	 * Navigation timer created by showAD; a tap-through or onDestroy cancels and clears it so the
	 * delayed jump does not also run.
	 */
	private Timer timer = null;


	@Override
	protected void onInitParams(Bundle bundle) {
	}

	@Override
    protected void setupViews(Bundle savedInstanceState) {
		// Both window calls come before setContentView, which the title feature request requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.loading_ad);

		LocalCacheSavePathUtil.checkSavePath();

		imageView = (ImageView) findViewById(R.id.screen_ad_image);
		imageView.setOnClickListener(this);
		startCheckAdsAndCategories();

		final Timer schemeTimer = new Timer();
		// About 500 ms later, the intent data is read on the UI thread. It must land before the
		// 2500 ms navigation timer uses URLSchemeUri. The timer ends its thread after this one task.
		schemeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						processAppURLSchema(savedInstanceState);
					}
				});
				schemeTimer.cancel();
			}
		}, 500);
	}

	private void processAppURLSchema(Bundle savedInstanceState) {
		// Reads the intent only on a fresh start or when the saved state does not hold
		// HasProcessedAppURLSchema as true; a null data string keeps the empty default.
		if (savedInstanceState == null
				|| savedInstanceState.getBoolean("HasProcessedAppURLSchema") == false) {
			Intent intent = getIntent();
			if (intent != null) {
				String dataString = intent.getDataString();
				if (dataString != null) {
					URLSchemeUri = dataString;
				}
			}
		}
	}

	// 判断上次更新广告图片是否超过2小时，如果超过2小时再去服务器更新广告图片并显示
	private void startCheckAdsAndCategories() {
		DataItemDetail detail = AppCoreInfo.getCoreDB()
				.getItemCache("CORE_OPEN_ADS_INFO", "1");
		byte[] data = AppCoreInfo.getCoreDB().getBinValue(
				"CORE_OPEN_ADS_DATA", "1");

		// No cached record or no image bytes: show the bundled image and fetch a new ad.
		if (detail == null || data == null || data.length <= 0) {
			showDefaultADAndGetNewURL();
		} else {
			String time = detail.getString("time");
			action = detail.getString("action");
			url = detail.getString("url");
			title = detail.getString("title");
			Bitmap bitmap = BitmapUtil.getBitmapFromByte(data);
			// The cached image is still shown during the refresh, and showAD swaps in the default
			// image if decoding failed. "time" must be a decimal millisecond string, or parseLong
			// throws.
			if (System.currentTimeMillis() - Long.parseLong(time) >= AppSettings.MILLISECONDS_IN_TWO_HOUR
					|| bitmap == null) {
				getNewADURL();
			}
			showAD(bitmap);
		}

		// 判断菜单数据的时间是否超过48小时，如果超过，就去服务器更新
		DataItemResult categories = AppCoreInfo.getCoreDB().getItemsCache(
				"CORE_CATEGORIES_RESULT", "categorise");
		// A missing record or empty time refetches at once; otherwise only data strictly older
		// than two days is refetched. This uses > where the ad check uses >=, so data exactly two
		// days old is kept.
		if(categories == null || categories.detailInfo.getString("time") == null ||  categories.detailInfo.getString("time").length() <= 0) {
			new CategoriesThread().start();
		} else {
			String time = categories.detailInfo.getString("time");
			if(System.currentTimeMillis() - Long.parseLong(time) > AppSettings.MILLISECONDS_IN_TWO_DAY) {
				new CategoriesThread().start();
			}
		}
	}

	// 显示默认广告图片
	private void showDefaultADAndGetNewURL() {
		// Screens narrower than 720 px get the 480 image, all others the 720 image.
		if (DeviceUtil.getScreenPixelsWidth() < 720) {
			showAD(BitmapUtil.getBitmapFromResource(R.drawable.app_default_loading_image_480));
		} else {
			showAD(BitmapUtil.getBitmapFromResource(R.drawable.app_default_loading_image_720));
		}
		getNewADURL();
	}

	// 获取最新的广告图片URL
	private void getNewADURL() {
		// Starts a new thread on each call; the splash does not wait for it and keeps showing the
		// image it already has.
		new AdsThread().start();
	}

	// 显示广告图片
	private void showAD(Bitmap bitmap) {
		if (bitmap == null) {
			if (DeviceUtil.getScreenPixelsWidth() < 720) {
				bitmap = BitmapUtil.getBitmapFromResource(R.drawable.app_default_loading_image_480);
			} else {
				bitmap = BitmapUtil.getBitmapFromResource(R.drawable.app_default_loading_image_720);
			}
		}
		// Scales height to keep the aspect ratio at screen width, in float math to avoid integer
		// truncation: a 480x800 image on a 720 px screen gives 720 / 480 * 800 = 1200 px. FIT_XY
		// then stretches the image into exactly that box.
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		float ivHeight = bitmapHeight;
		if (bitmapWidth != DeviceUtil.getScreenPixelsWidth()) {
			ivHeight = DeviceUtil.getScreenPixelsWidth() / bitmapWidth * bitmapHeight;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DeviceUtil.getScreenPixelsWidth(), (int) ivHeight);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		Animation alphaAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_alpha);
		imageView.startAnimation(alphaAnimation);
		// Counts from when the image is set, so navigation waits 2.5 s after display, not after
		// launch.
		timer = new Timer();
		timer.schedule(new TimerTask() { // 延迟进入主页或者用户帮助页
			@Override
			public void run() {
				// Runs on the timer thread; the URLSchemeUri passed is whatever the 500 ms task or
				// a tap has set by then.
				if (isFirstUse()) {
					UserHelpActivity.showActivity(LoadingADActivity.this);
				} else {
					SlidingMenuBaseActivity.showSlidMenu(LoadingADActivity.this, URLSchemeUri);
				}
				// 完成后把当前A销毁点掉。
				LoadingADActivity.this.finish();
			}
		}, 2500);
	}

	private boolean isFirstUse() {
		// Counts as first use while the stored value is zero or below.
		return AppCoreInfo.getCoreDB().getIntValue("CORE_APP_SETTINGS",
				"user_help_is_start") <= 0;
	}

	@Override
	public void onDestroy() {
		// The delayed navigation ends with this screen, so a recreated splash moves on only once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	// 禁用back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, back included, so the splash is left only by the timer or a tap.
		return true;
	}

	@Override
	public void onClick(View v) {
		// 如果没有链接地址或action等于0，则不作处理
		if ("".equals(action) || "0".equals(action)) {
			return;
		}

		String title = LoadingADActivity.this.title;

		if ("1".equals(action)) { // 如果是网址则跳转到网页显示界面
			// Opens the web page but leaves the timer running, so the splash still moves on after
			// its delay.
			ShowWebPageActivity.systemShowWebPage(this, url);
		} else { // 其他情况进入主界面并打开对应页面
			// Action values other than "2" to "4" keep URLSchemeUri as it is, for example the
			// intent data.
			if ("2".equals(action)) { // 跳转到网站内部的URL
				// The target is URL-encoded so it stays one query value; the title is appended
				// only when non-empty.
				URLSchemeUri = PushAndOpenADSubmit.OPENAD_OPEN_INURL
						+ URLEncoder.encode(LoadingADActivity.this.url)
						+ (title.length() > 0 ? "&title="
								+ URLEncoder.encode(title) : "");
			} else if ("3".equals(action)) { // 跳转到有“收藏，评论，分享”的网站内部页面
				URLSchemeUri = PushAndOpenADSubmit.OPENAD_OPEN_ARTICLE
						+ URLEncoder.encode(LoadingADActivity.this.url);
			} else if ("4".equals(action)) {
				URLSchemeUri = PushAndOpenADSubmit.OPENAD_OPEN_TOPIC
						+ URLEncoder.encode(LoadingADActivity.this.url);
			}
			SlidingMenuBaseActivity.showSlidMenu(this, URLSchemeUri);

			// Cancels the pending navigation so the main menu opens only from this tap, then
			// leaves the splash.
			if (timer != null) {
                timer.cancel();
                timer = null;
                this.finish();
            }
		}

	}

}
