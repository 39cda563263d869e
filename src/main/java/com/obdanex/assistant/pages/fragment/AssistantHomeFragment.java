/*
 * Shows one category's article list, with an optional banner-ad strip at the top and a fallback
 * layout for when there is neither cache nor network. onCreateView finds the views.
 * onActivityCreated restores saved state, resolves the title and measures the activity's title
 * bar, then registers the list with the sliding-menu host. It ends with checkBannerADAndListData,
 * which binds cached and loaded articles, picks the content or fallback layout, and shows or hides
 * ads. Ads come from a cache-DB entry that a background task refreshes when it is missing or more
 * than two hours old. errorList records, per category, whether the fallback layout was shown, so a
 * later call can retry once the network is back.
 */
package com.obdanex.assistant.pages.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.pages.TopicDetailInfoActivity;
import com.obdanex.assistant.pages.book.book_data_cell.ValuableBookCell;
import com.obdanex.assistant.pages.book.book_data_loader.ValuableBookDataLoader;
import com.obdanex.assistant.pages.book.view.AssistantAdsPullDownListView;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;
import com.obdanex.assistant.ui.CommonListViewDefaultCell;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.util.task_util.AdsThread;
import com.obdanex.assistant.util.task_util.CategoriesThread;
import com.obdanex.assistant.views.CustomViewPager;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.device.DeviceUtil;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.task.SilentTask;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class AssistantHomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Stays empty in the shown code and is passed unchanged to every ValuableBookDataLoader
	 * created here.
	 */
	private String timestamp = "";
	/**
	 * The activity's title bar, looked up once; the null check in onActivityCreated keeps
	 * measuring to a single pass per instance.
	 */
	private View titleLayout = null;
	/**
	 * Measured size of the title bar; the height becomes the top padding of the ad pager when the
	 * sliding menu ignores it.
	 */
	private int titleBarHeight;
	private int titleBarWidth;
	/** 下载文件是否成功 */
	private final int FILE_DOWNLOAD_SUCCESS = 1;
	/** 清楚缓存并且刷新数据 */
	private final int CLEAR_CACHE_AND_REFRESH = 2;
	private TextView titleview;
	private AssistantAdsPullDownListView valuableBookListView;
	private ImageButton aboutMeButton;
	private RelativeLayout noCacheAndNetLayout;
	private TextView setNetButton;
	private TextView retryButton;
	/**
	 * Set when a row is clicked and cleared on each bind; onResume uses it to redraw the list
	 * after returning from a detail page.
	 */
	private boolean hasReadFlag = false;
	/**
	 * Keyed by category id: true after the fallback layout was shown, false after content was
	 * shown, and absent if neither has happened yet.
	 */
	private Map<String, Boolean> errorList = new HashMap<String, Boolean>();
	private String categoryId;
	private RelativeLayout openLeftButton;
	private TextView leftMenuBarText;
	/** 当前fragment是否隐藏 */
	private boolean isHidden;

	/**
	 * Serves as both the empty cell and the error cell. With no rows, it fills the list's measured
	 * height minus 171dp when ads are shown, and its button reloads the list. Otherwise it is a
	 * 44dp row. For example, at density 2.0 with a 1000px list and ads, the height is 1000 - 342 =
	 * 658px.
	 */
	private CommonListViewDefaultCell defaultErrorCell = new CommonListViewDefaultCell() {

		@Override
		public View getView(DataListAdapter adapter, int itemIndex, View v) {
			View resultView = super.getView(adapter, itemIndex, v);
			if (adapter.getListView().getDataCount() == 0) {
				int heightRemoveTitleView = valuableBookListView.getMeasuredHeight() - (isListViewWithAds() ? (int) (171 * DeviceUtil.getScreenDensity()) : 0);
				setLayoutHeght(heightRemoveTitleView);
				setOnDefaultButtonClickListener(new CommonListViewDefaultCell.DefaultLayoutClick() {
					@Override
					public void onClick() {
						valuableBookListView.reLoadData();
					}
				});
			} else {
				setLayoutHeght((int) (44 * DeviceUtil.getScreenDensity()));
			}
			return resultView;
		}
	};
	private String title;

	/**
	 * Leaves the id and title empty; bindListViewData later swaps an empty id for the first cached
	 * category, and onActivityCreated swaps an empty title the same way.
	 */
	public AssistantHomeFragment() {
		super();
		this.categoryId = "";
		this.title = "";
	}

	/**
	 * The arguments live only in fields; after recreation they come back from the bundle written
	 * in onSaveInstanceState.
	 */
	public AssistantHomeFragment(String categoryId, String title) {
		super();
		this.categoryId = categoryId;
		this.title = title;

	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryTitle() {
		return title;
	}

	/**
	 * Reports Fragment.isHidden(), not the isHidden field restored from saved state.
	 */
	public boolean isdismiss() {
		return isHidden();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.valuable_book, container, false);
		titleview = (TextView) v.findViewById(R.id.app_title);
		valuableBookListView = (AssistantAdsPullDownListView) v.findViewById(R.id.valuableBookListView);
		aboutMeButton = (ImageButton) v.findViewById(R.id.valuablebook_about_me_bt);
		openLeftButton = (RelativeLayout) v.findViewById(R.id.goback);
		leftMenuBarText = (TextView) v.findViewById(R.id.goback_left_menu_bar_text);
		// 显示无缓存 无网络界面
		noCacheAndNetLayout = (RelativeLayout) v.findViewById(R.id.no_cache_no_net_layout);
		setNetButton = (TextView) v.findViewById(R.id.net_setting_btn);
		retryButton = (TextView) v.findViewById(R.id.retry_btn);
		setNetButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		return v;
	}

	/**
	 * 当前分类是否显示广告
	 * 
	 * @return true 显示广告 false 隐藏广告
	 */
	public boolean isListViewWithAds() {
		boolean isHaveBannerAd = true;
		// A null or empty id counts as the first category and keeps ads on. Otherwise ads show
		// only when the id equals that of item 0 in the cached category list.
		if (categoryId != null && categoryId.length() >= 1) {
			DataItemResult itemResult = AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise");
			DataItemDetail firstItem = itemResult.getItem(0);
			String firstCategoryID = firstItem.getString("id");
			isHaveBannerAd = firstCategoryID.equals(categoryId);
		}
		return isHaveBannerAd;
	}

	public int getTitleBarHeight() {
		return titleBarHeight;
	}

	public int getTitleBarWidth() {
		return titleBarWidth;
	}

	public AssistantAdsPullDownListView getListView() {
		return valuableBookListView;
	}

	public CustomViewPager getAdsView() {
		return valuableBookListView.getAdsViewPager();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored rows and scroll position are applied before any binding, and the hidden state
		// is reapplied with a hide transaction. A loader is attached again because the recreated
		// list view starts without one.
		if (savedInstanceState != null) {
			categoryId = savedInstanceState.getString("categoryId");
			title = savedInstanceState.getString("title");
			DataItemResult listData = (DataItemResult) savedInstanceState.getParcelable("listData");
			int selectedItemPosition = savedInstanceState.getInt("selectedItemPosition");
			if (listData != null) {
				valuableBookListView.appendData(listData);
				valuableBookListView.statusChangedNotify();
				valuableBookListView.setSelection(selectedItemPosition);
			}
			isHidden = savedInstanceState.getBoolean("isHidden");
			if (isHidden) {
				getFragmentManager().beginTransaction().hide(this).commit();
			}
			// 如果在清除内存之前未绑定
			valuableBookListView.setDataLoader(new ValuableBookDataLoader(getActivity(), valuableBookListView, categoryId, timestamp), false);
		}
		// With no title, the first cached category's title is used. Without a categories cache
		// the title stays empty.
		if (title == null || title.length() < 1) {
			DataItemResult itemResult = AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise");
			DataItemDetail firstItem = itemResult == null ? new DataItemDetail() : itemResult.getItem(0);
			title = firstItem.getString("title");
		}
		// setTitle ignores its argument, so the resolved category title appears only in the left
		// menu bar text.
		setTitle(title);
		leftMenuBarText.setText(title);
		// 设置title的layout
		if (titleLayout == null) {
			// The title bar belongs to the activity's view tree, which is why it is looked up
			// here, after the activity has been created, rather than in onCreateView.
			setTitleLayout(R.id.titlebar);
			// 测量title栏高度和宽度
			measureTitleBar();
		}
		// 分类管理左按钮边上的广告需要忽略点击
		initListIgnoredView();

		// 按钮点击后响应事件需要注册
		aboutMeButton.setOnClickListener(this);
		openLeftButton.setOnClickListener(this);

		checkBannerADAndListData();

	}

	/**
	 * 检测是否要显示banner后台数据列表 如果无缓存 无网络 显示无缓存无网络的现场
	 */
	private void checkBannerADAndListData() {
		// Binding first resolves an empty category id to the first cached category.
		bindListViewData();
		// Read after binding, so it uses the resolved category id. Either cache alone is enough to
		// show content; the fallback appears only when both are missing and the network is down.
		DataItemResult articleListCache = FileOprateUtil.getArticleListCache(getCategoryId());
		// 从cache中取出缓存
		DataItemResult cacheAds = AppCoreInfo.getCacheDB().getItemsCache("CACHE_HOMEPAGE_ADS_INFO", "2");// 首页列表
		if (articleListCache == null && cacheAds == null && !NetworkManager.networkIsConnected()) {
			showNoCacheAndNetLyout();
		} else {
			showContentLayout();
		}
		// 分类管理有广告时从缓存取数据
		if (this.isListViewWithAds()) {
			getAds();
		} else {
			valuableBookListView.adsHidden();
		}
	}

	private void showContentLayout() {
		// 隐藏无网络界面
		valuableBookListView.setVisibility(View.VISIBLE);
		noCacheAndNetLayout.setVisibility(View.GONE);
		// Recording false stops initListIgnoredView from retrying this category.
		errorList.put(getCategoryId(), false);
	}

	private void showNoCacheAndNetLyout() {
		valuableBookListView.setVisibility(View.GONE);
		noCacheAndNetLayout.setVisibility(View.VISIBLE);
		// Recording true makes initListIgnoredView retry this category once the network is
		// connected.
		errorList.put(getCategoryId(), true);
	}

	/**
	 * With ads, the ad pager becomes a view the sliding menu ignores for swipes, padded by the
	 * title-bar height; otherwise all ignored views are cleared. The list is then registered with
	 * the host activity.
	 */
	public void initListIgnoredView() {
		if (valuableBookListView != null) {
			if (this.isListViewWithAds()) {
				setSlidMenuIgnoredView(valuableBookListView.getAdsViewPager(), this.getTitleBarHeight());
			} else {
				clearIgnoredViews();
			}
			((SlidingMenuBaseActivity) getActivity()).registerListView(valuableBookListView);
			// 刷新报错列表 Map 如果有报错的信息 网络已经连接 那么重新加载广告和列表数据
			if (errorList.get(getCategoryId()) != null && errorList.get(getCategoryId()).booleanValue() && NetworkManager.networkIsConnected()) {
				retryLoad();
			}
		}
	}

	/**
	 * With no cached ads, a single empty placeholder item is shown in loading state and a fetch
	 * starts. With a cache, the cached ads show at once and a fetch starts only when they are
	 * older than AppSettings.MILLISECONDS_IN_TWO_HOUR. For example, a cache stamped three hours
	 * ago is refreshed.
	 */
	public void getAds() {
		// 加载缓存数据
		DataItemResult home_ads = AppCoreInfo.getCacheDB().getItemsCache("CACHE_HOMEPAGE_ADS_INFO", "2");// 首页列表
		if (home_ads == null) {
			home_ads = new DataItemResult();
			home_ads.addItem(new DataItemDetail());
			initAdsInfo(home_ads, false, true);
			new get_home_banner_ads_task().execute("");
		} else {
			initAdsInfo(home_ads, false, false);
			// "time" is the epoch-millisecond string written by the ad task when it saved the
			// cache.
			long timeTagLong = System.currentTimeMillis() - Long.parseLong((home_ads.detailInfo.getString("time")));
			if (timeTagLong > AppSettings.MILLISECONDS_IN_TWO_HOUR) {
				new get_home_banner_ads_task().execute("");
			}
		}
	}

	/**
	 * Sets up the cells, the text bindings and "id" as the unique row key, then fills the list
	 * from the file cache.
	 */
	public void bindListViewData() {
		hasReadFlag = false;
		valuableBookListView.isRefreshable = true;
		valuableBookListView.setOnItemClickListener(this);
		// 隐藏分割线
		valuableBookListView.setDividerHeight(0);
		// 设置默认布局
		valuableBookListView.setEmptyCell(defaultErrorCell);
		valuableBookListView.setErrorCell(defaultErrorCell);
		// 设置列表数据
		valuableBookListView.setDataCell(new ValuableBookCell(getActivity(), valuableBookListView));
		valuableBookListView.bindTextKeys(new int[] { R.id.valuable_book_content_title, R.id.valuable_book_content_summary }, new String[] { "title", "summary" });
		valuableBookListView.setOnItemClickListener(this);
		valuableBookListView.setFadingEdgeLength(0);
		valuableBookListView.getListData().setItemUniqueKeyName("id");
		// 拿出首页listview的缓存数据
		if (getCategoryId().length() < 1) {
			DataItemResult itemResult = AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise");
			DataItemDetail firstItem = itemResult == null ? new DataItemDetail() : itemResult.getItem(0);
			categoryId = firstItem.getString("id");
		}
		DataItemResult articleListCache = FileOprateUtil.getArticleListCache(getCategoryId());
		if (articleListCache != null) {
			valuableBookListView.appendData(articleListCache);
			valuableBookListView.reLoadData();

		}

		// A loader is created only on the first bind. Later binds reuse it and reload only when
		// the cache branch above did not already reload.
		if (valuableBookListView.getDataLoader() == null) {
			// 加载数据
			ValuableBookDataLoader dataLoader = new ValuableBookDataLoader(getActivity(), valuableBookListView, categoryId, timestamp);
			valuableBookListView.setDataLoader(dataLoader);
		} else {// 说明已经绑定有数据 就不再加载了
			if (articleListCache == null) {
				valuableBookListView.reLoadData();
			}
		}
	}

	/**
	 * Tag FILE_DOWNLOAD_SUCCESS pushes a finished download into another category's fragment; a
	 * download for this fragment's own category is ignored. Tag CLEAR_CACHE_AND_REFRESH reloads
	 * this list.
	 */
	public void onRefreshListData(String categoryId, int tag) {
		switch (tag) {
		case FILE_DOWNLOAD_SUCCESS:
			// 如果请求的数据id和当前id不同，则更新。
			if (!(this.categoryId.equals(categoryId))) {
				// Fragments are looked up with a tag equal to their category id.
				android.support.v4.app.Fragment targetFragment = getActivity().getSupportFragmentManager().findFragmentByTag(categoryId);
				DataItemResult readCache = FileOprateUtil.getArticleListCache(categoryId);
				if (readCache != null && targetFragment != null) {
					AssistantHomeFragment home_fragment = ((AssistantHomeFragment) targetFragment);
					home_fragment.valuableBookListView.appendData(readCache);
					home_fragment.valuableBookListView.statusChangedNotify();
					home_fragment.valuableBookListView.onRefreshComplete();
				}
			}
			break;
		case CLEAR_CACHE_AND_REFRESH:
			if (valuableBookListView != null) {
				// The flag is turned off only around this reload and then set back to true for
				// later reloads.
				valuableBookListView.getDataListAdapter().keepDataWhileRefresh = false;
				valuableBookListView.reLoadData();
				valuableBookListView.getDataListAdapter().keepDataWhileRefresh = true;
			}
			break;

		}
	}

	/**
	 * 测量titleBar的高度和宽度
	 */
	private void measureTitleBar() {
		// Size 0 with UNSPECIFIED lets the title bar report its own wanted size, even if it has
		// not been laid out yet.
		final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		titleLayout.measure(widthMeasureSpec, heightMeasureSpec);
		titleBarWidth = titleLayout.getMeasuredWidth();
		titleBarHeight = titleLayout.getMeasuredHeight();

	}

	/**
	 * 设置标题布局，通过id
	 * 
	 * @param id
	 */
	private void setTitleLayout(int id) {
		// Searches the activity's views, not the fragment's.
		setTitleLayout(getActivity().findViewById(id));
	}

	/**
	 * 设置标题布局，通过view
	 * 
	 * @param view
	 */
	private void setTitleLayout(View view) {
		titleLayout = view;

	}

	/**
	 * 设置侧滑时忽略的view
	 * 
	 * @param view
	 * @param titleBarHeight
	 */
	private void setSlidMenuIgnoredView(View view, int titleBarHeight) {
		SlidingMenuBaseActivity sma = getParentActivity();
		if (sma != null) {
			sma.setSlidMenuIgnoredView(view);
			// 如果外面传入的titleBarHeight不大于0 则不设置paddingtop
			if (titleBarHeight > 0)
				sma.setIgnoredViewPaddingTop(titleBarHeight);
		}
	}

	private void clearIgnoredViews() {
		SlidingMenuBaseActivity sma = getParentActivity();
		if (sma != null)
			sma.clearIgnoredViews();
	}

	/**
	 * 将广告数据设置到列表的广告栏并显示
	 * 
	 * @param ads
	 * @param loadBannerFailed
	 * @param isLoading
	 */

	private void initAdsInfo(DataItemResult ads, boolean loadBannerFailed, boolean isLoading) {

		// A failed load gets a callback that runs getAds again; otherwise no callback is passed.
		// Either way the strip is shown.
		if (loadBannerFailed) {
			valuableBookListView.setAdsData(ads, new LoadBannerStatusCallBack() {
				// 第一次没有加载到广告 再重试
				@Override
				public void loadFailed() {
					getAds();
				}
			}, false);
		} else {
			valuableBookListView.setAdsData(ads, null, isLoading);
		}
		valuableBookListView.adsShow();
	}

	/**
	 * Returns null when the fragment is detached or hosted by another activity type, and callers
	 * then do nothing.
	 */
	private SlidingMenuBaseActivity getParentActivity() {
		SlidingMenuBaseActivity activity = null;
		if (getActivity() != null && getActivity() instanceof SlidingMenuBaseActivity) {
			activity = (SlidingMenuBaseActivity) getActivity();
		}
		return activity;
	}

	private void showRightMenu() {
		if (getActivity() != null && getActivity() instanceof SlidingMenuBaseActivity) {
			((SlidingMenuBaseActivity) getActivity()).showRightMenu();
		}
	}

	private void showLeftMenu() {
		if (getActivity() != null && getActivity() instanceof SlidingMenuBaseActivity) {
			((SlidingMenuBaseActivity) getActivity()).showLeftMenu();
		}
	}

	/**
	 * 标题栏固定显示应用名称
	 */
	public void setTitle(String title) {
		if (titleview != null) {
			titleview.setText(R.string.app_name);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match those read in onActivityCreated; "isHidden" stores
		// Fragment.isHidden().
		outState.putString("categoryId", this.getCategoryId());
		outState.putString("title", this.getCategoryTitle());
		outState.putBoolean("isHidden", this.isHidden());
		outState.putParcelable("listData", valuableBookListView.getListData());
		outState.putInt("selectedItemPosition", valuableBookListView.getSelectedItemPosition());
	}

	/**
	 * Fetches home-banner ads in the background. On success it stamps "time", saves the ads under
	 * the same cache key and shows them. On failure with no cache, it shows one item flagged
	 * "haserror", whose retry callback calls getAds. On failure with a cache, the ads already
	 * shown stay.
	 */
	private class get_home_banner_ads_task extends SilentTask {

		@Override
		protected DataItemResult doInBackground(String... params) {
			return DataMainProcess.jobbook_get_ads(AppSettings.ADS_FOR_HOME_BANNER);
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			// 有数据且无错误时写入缓存并显示
			if (!result.hasError && result.getDataCount() > 0) {
				result.detailInfo.setStringValue("time", System.currentTimeMillis() + "");
				AppCoreInfo.getCacheDB().saveItemsCache("CACHE_HOMEPAGE_ADS_INFO", "2", result);
				initAdsInfo(result, false, false);
			} else {
				DataItemResult cacheResult = AppCoreInfo.getCacheDB().getItemsCache("CACHE_HOMEPAGE_ADS_INFO", "2");
				// 如果第一次数据就请求失败，请求空数据，出现空白的广告栏
				if (cacheResult == null) {
					DataItemResult failedAds = new DataItemResult();
					DataItemDetail itemDetail = new DataItemDetail();
					itemDetail.setBooleanValue("haserror", true);
					failedAds.addItem(itemDetail);
					initAdsInfo(failedAds, true, false);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks on positions that have no data item are ignored.
		if (valuableBookListView.getListData().getItem(position) == null)
			return;
		newsID = valuableBookListView.getListData().getItem(position).getString("id");
		String imageurl = valuableBookListView.getListData().getItem(position).getString("imgurl");
		hasReadFlag = true;
		// An "is_special" of "0" opens the book page and "1" opens the topic page with the image
		// URL; any other value only marks the list as read.
		if (valuableBookListView.getListData().getItem(position).getString("is_special").equals("0")) {
			BookDetailInfoActivity.showBookPage(AppMain.getApp(), newsID, "", "");

		} else if (valuableBookListView.getListData().getItem(position).getString("is_special").equals("1")) {
			TopicDetailInfoActivity.showSpecialPage(AppMain.getApp(), newsID, imageurl);

		}

	}

	/**
	 * Id of the most recently clicked row.
	 */
	String newsID = "";

	private void openSetNetWork() {

		// API 10以上跳转到系统设置 否则跳转到无线网络设置
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			startActivity(new Intent(Settings.ACTION_SETTINGS));
		} else {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}

	}

	@Override
	public void onClick(View v) {
		// A single listener serves all four buttons and dispatches by view identity.
		if (v == aboutMeButton) {
			AssistantHomeFragment.this.showRightMenu();
		} else if (v == openLeftButton) {
			AssistantHomeFragment.this.showLeftMenu();
		} else if (v == setNetButton) {
			openSetNetWork();
		} else if (v == retryButton) {
			retryLoad();
		}
	}

	/**
	 * 重请求广告位信息和列表信息
	 */
	private void retryLoad() {
		// The ads thread always starts. The categories thread starts when the cache is missing,
		// has no "time", or is older than AppSettings.MILLISECONDS_IN_TWO_DAY. The layout and ads
		// are then checked again.
		new AdsThread().start();
		// 判断下分类时间标识，分类管理同步任务
		DataItemResult categories = AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise");
		if (categories != null && categories.detailInfo.getString("time") != null && categories.detailInfo.getString("time").length() > 0) {
			String time = categories.detailInfo.getString("time");
			long timeTagLong = System.currentTimeMillis() - Long.parseLong(time);
			if (timeTagLong > AppSettings.MILLISECONDS_IN_TWO_DAY) {
				new CategoriesThread().start();
			}
		} else {
			// 如果是第一次安装打开程序直接请求任务
			new CategoriesThread().start();
		}
		checkBannerADAndListData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows so their read state shows after returning from a detail page.
		if (hasReadFlag)
			valuableBookListView.statusChangedNotify();

	}

	/**
	 * initAdsInfo passes an implementation only for a failed load, and it retries the ad fetch.
	 */
	public interface LoadBannerStatusCallBack {
		// 加载广告失败
		public void loadFailed();

	}

}
