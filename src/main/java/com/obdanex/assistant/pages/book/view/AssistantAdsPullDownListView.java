/*
 * Adds a swipeable banner header above a pull-down list and drives it from a list of banner items.
 * addListFirstViewlayout inflates the header, sizes it from the screen width and keeps it hidden.
 * setAdsData then builds one page view per item, either a progress placeholder or a plain image,
 * and picks a background from the item's error flag and image URL. It also attaches a click
 * handler that routes by the item's action code. A private pager adapter serves those views by
 * position, and a page listener keeps the caption and position dots in step with the selected
 * page.
 */
package com.obdanex.assistant.pages.book.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.TopicDetailInfoActivity;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.pages.fragment.AssistantHomeFragment;
import com.obdanex.assistant.ui.ShowWebPageActivity;
import com.obdanex.assistant.util.imageload_util.ImageDownLoadUtil;
import com.obdanex.assistant.views.CustomViewPager;
import com.obdanex.assistant.views.ScrollPoints;
import com.obdanex.assistant.views.listview.DataPullListView;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.device.DeviceUtil;

import java.util.ArrayList;

/**
 *  轮播广告ListView
 */

public class AssistantAdsPullDownListView extends DataPullListView {

	private RelativeLayout adsTitleBar;
	private CustomViewPager viewPager;
	private TextView imgDescription;
	private LinearLayout adsLayout;
	private ScrollPoints scrollPoints;
	private View adsView;
	/**
	 * Scratch references for the current item. initProgressBar or the plain branch of setAdsData
	 * assigns adsImageView and linearLayout, and the loop reads them straight after. These
	 * assignments must stay ahead of their use.
	 */
	private ImageView adsImageView;
	private LinearLayout linearLayout;
	private ArrayList<View> viewItems = new ArrayList<View>();
	/**
	 * Both constructors fill this by casting the given Context, so a Context that is not a
	 * FragmentActivity throws ClassCastException.
	 */
	private FragmentActivity context = null;

	private ImageDownLoadUtil imageLoadUtil = new ImageDownLoadUtil();

	public interface SlidMenuMode {

		void setMode(boolean fullscreen, int menu_pad_top, int menu_pad_bottom);
	}

	public interface onAdsStateChangeListener {

		void onAdsScrolled(int position, int positionOffset, int positionOffsetPixels);

		void onAdsSelected(int position, int count);

	}

	public AssistantAdsPullDownListView(Context context) {
		super(context);
		this.context = (FragmentActivity) context;
	}

	public AssistantAdsPullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (FragmentActivity) context;
	}

	@Override
	public void init(Context context) {
		super.init(context);
	}

	public CustomViewPager getAdsViewPager() {
		return viewPager;
	}

	public int getAdsCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public int getAdsCount() {
		return viewPager.getAdapter().getCount();
	}

	/**
	 * instantiateItem inserts each page at child index 0, so child order is the reverse of
	 * creation order and need not match the page position.
	 */
	public View getAdsResult(int index) {
		return viewPager.getChildAt(index);
	}

	public int getAdsViewHeight() {
		// Returns 0 until the header has been inflated. After that it returns the height from
		// mathAdsViewParam, even while the banner is hidden.
		return adsView == null ? 0 : adsLayout.getLayoutParams().height;
	}

	public void adsHidden() {
		// Showing and hiding do nothing before addListFirstViewlayout has inflated the header.
		if (adsView != null)
			adsLayout.setVisibility(View.GONE);
	}

	public void adsShow() {
		if (adsView != null)
			adsLayout.setVisibility(View.VISIBLE);
	}

	public boolean isAdsShow() {
		return adsLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * @Description: 设置Banner广告
	 */
	public void setAdsData(final DataItemResult items, AssistantHomeFragment.LoadBannerStatusCallBack callback, boolean isLoad) {

		// 设置ScrollPoints
		scrollPoints.initPoints(getContext(), items.getDataCount(), 0, R.drawable.userhelp_pages_normal,
				R.drawable.userhelp_pages_focus, 3);
		// A new list, so that calling this again replaces the pages instead of appending to them
		// while the old adapter still destroys its own pages.
		viewItems = new ArrayList<View>();
		// One page per item, in item order, so page i, dot i and the click listener for index i
		// all refer to item i.
		for (int index = 0; index < items.getDataCount(); index++) {

			// When isLoad is true, initProgressBar builds a page with a spinner. Otherwise a bare
			// full-size image view is wrapped in its own layout.
			if (isLoad) {
				// 初始化Banner加载
				initProgressBar();
			} else {
				adsImageView = new ImageView(getContext());
				adsImageView.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				adsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				linearLayout = new LinearLayout(getContext());
				linearLayout.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				linearLayout.addView(adsImageView, imageViewLayoutParams);
			}
			// Background priority: the error flag comes first. Next, a non-blank URL shows the
			// default background while the image downloads. A blank URL falls back to the text
			// background.
			if (items.getItem(index).getBoolean("haserror")) {
				adsImageView.setBackgroundResource(R.drawable.banner_ads_load_failed_bg);
			} else if (items.getItem(index).getString("imgurl").trim().length() > 0) {
				adsImageView.setBackgroundResource(R.drawable.banner_topic_ads_default_bg);
				imageLoadUtil.download(context, items.getItem(index).getString("imgurl").trim(),
						adsImageView,ImageDownLoadUtil.ImageType.ADS_TYPE);
			} else {
				adsImageView.setBackgroundResource(R.drawable.common_ads_text_bg);
			}
			// Each listener keeps its own index, so a click acts on the item of that page.
			adsImageView.setOnClickListener(new imageViewClickListener(items, index, callback));

			viewItems.add(linearLayout);
		}

		ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(items, viewItems);
		viewPager.setAdapter(adapter);
		// The caption is set here from the first item, since the listener below only reacts to
		// selection changes.
		if (items.getItem(0).getString("title") != null
				&& items.getItem(0).getString("title").trim().length() >= 1) {
			adsTitleBar.setVisibility(View.VISIBLE);
			imgDescription.setText(items.getItem(0).getString("title"));
		} else {
			adsTitleBar.setVisibility(View.GONE);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// On a page change this shows or hides only the caption text and never changes
			// adsTitleBar's visibility. The dots follow the selection either way.
			public void onPageSelected(int currentPage) {
				DataItemDetail detail = items.getItem(currentPage);
				if (detail != null) {
					if (detail.getString("title") != null && detail.getString("title").trim().length() >= 1) {
						imgDescription.setVisibility(View.VISIBLE);
						imgDescription.setText(detail.getString("title"));
					} else {
						imgDescription.setVisibility(View.GONE);
					}

					scrollPoints.changeSelectedPoint(currentPage);
				}
			}
		});
	}

	/**
	 * @Description: 初始化进度条
	 */
	private void initProgressBar() {
		// 初始化进度条
		ProgressBar adProgress = new ProgressBar(getContext());
		adProgress.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		adProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.common_progress_refresh_rote));
		adsImageView = new ImageView(getContext());
		adsImageView.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		adsImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout linear = new LinearLayout(getContext());
		linear.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linear.setGravity(Gravity.CENTER);
		linear.setOrientation(LinearLayout.VERTICAL);
		// The spinner and the gap below it are density-scaled. At density 2.0 the spinner is 38 by
		// 38 pixels and the image sits 20 pixels below it.
		int width = (int) (19 * DeviceUtil.getScreenDensity());
		int height = (int) (19 * DeviceUtil.getScreenDensity());
		LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(width,
				height);
		linear.addView(adProgress, progressLayoutParams);

		LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageViewLayoutParams.topMargin = (int) (10 * DeviceUtil.getScreenDensity());
		linear.addView(adsImageView, imageViewLayoutParams);
		linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The outer layout carries the banner background colour and centres the spinner column in
		// the page.
		linearLayout.setBackgroundColor(getResources().getColor(R.color.banner_ads_background_color));
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.addView(linear);
	}

	/**
	 * Holds the result, item index and callback for one page, and routes the click by that item's
	 * action code.
	 */
	private class imageViewClickListener implements View.OnClickListener {
		private DataItemResult items;
		private int index;
		private AssistantHomeFragment.LoadBannerStatusCallBack callback;

		public imageViewClickListener(DataItemResult items, int index, AssistantHomeFragment.LoadBannerStatusCallBack cb) {
			super();
			this.items = items;
			this.index = index;
			this.callback = cb;
		}

		@Override
		public void onClick(View v) {

			DataItemDetail detail = items.getItem(index);
			if (detail != null) {
				String URL = detail.getString("url");
				String title = detail.getString("title");
				String action = detail.getString("action");
				// Action codes: 0 ignores the click, and 1 to 4 pass the URL to the matching
				// screen. Any other value, including a missing one, calls loadFailed if a callback
				// was given.
				if ("0".equals(action)) {
					// do nothing
				} else if ("1".equals(action)) {
					ShowWebPageActivity.systemShowWebPage(AssistantAdsPullDownListView.this.context, URL);
				} else if ("2".equals(action)) {
					ShowWebPageActivity.showWebPage(AssistantAdsPullDownListView.this.context, title, URL);
				} else if ("3".equals(action)) {
					BookDetailInfoActivity.showBookPage(AssistantAdsPullDownListView.this.context, URL, "", "");
				} else if ("4".equals(action)) {
					TopicDetailInfoActivity.showSpecialPage(AssistantAdsPullDownListView.this.context, URL, "");
				} else {
					if (callback != null) {
						callback.loadFailed();
					}
				}
			}
		}
	}

	@Override
	public void addListFirstViewlayout(Context context) {

		adsView = inflater.inflate(R.layout.slideview_ad_img, null);
		adsLayout = (LinearLayout) adsView.findViewById(R.id.slid_ads);
		// The banner area takes its size from mathAdsViewParam, so its height follows the screen
		// width.
		adsLayout.setLayoutParams(AssistantAds.mathAdsViewParam());
		imgDescription = (TextView) adsView.findViewById(R.id.image_title);
		viewPager = (CustomViewPager) adsView.findViewById(R.id.viewPager);
		scrollPoints = (ScrollPoints) adsView.findViewById(R.id.scrollPoints);
		adsTitleBar = (RelativeLayout) adsView.findViewById(R.id.image_title_bar);
		// Alpha 100 out of 255 makes the caption bar's background partly transparent.
		adsTitleBar.getBackground().setAlpha(100);
		// The banner stays hidden until adsShow is called.
		adsLayout.setVisibility(View.GONE);
		// Added as a header with no data that is not selectable, so it scrolls with the list
		// without acting as a selectable row.
		addHeaderView(adsView, null, false);
	}

	public boolean isTouchOnAds(MotionEvent ev) {

		Rect rect = new Rect();
		View v = getAdsViewPager();
		// getHitRect gives the pager's bounds in its parent's coordinates, and the touch point is
		// tested against those bounds as given.
		v.getHitRect(rect);
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}

	/**
	 * Serves the prebuilt page views by position instead of creating them, so every page view
	 * comes from setAdsData.
	 */
	private class ImageViewPagerAdapter extends PagerAdapter {

		private DataItemResult result;
		private ArrayList<View> viewItems;

		public ImageViewPagerAdapter(DataItemResult mResult, ArrayList<View> mViewItems) {

			this.result = mResult;
			this.viewItems = mViewItems;
		}

		@Override
		public int getCount() {

			// The page count comes from the result. It matches viewItems because setAdsData adds
			// one view per item.
			return result.getDataCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Returns the view itself as the page key, which the identity check in
			// isViewFromObject relies on.
			container.addView(viewItems.get(position), 0);
			return viewItems.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {

			if (viewItems.size() >= 1) {
				// Removes by position from this adapter's own list, the one it was given when
				// created.
				container.removeView(viewItems.get(position));
			}
		}

		public CharSequence getPageTitle(int position) {

			// Every page has an empty title; captions are shown by the separate title bar.
			return "";
		}
	}
}
