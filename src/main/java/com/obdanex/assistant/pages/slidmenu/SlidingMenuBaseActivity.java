package com.obdanex.assistant.pages.slidmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.pages.fragment.AssistantHomeFragment;
import com.obdanex.assistant.pages.fragment.SlidingLeftMenuFragment;
import com.obdanex.assistant.pages.fragment.SlidingRightMenuFragment;
import com.obdanex.assistant.ui.FirstUserDialog;
import com.obdanex.assistant.util.AppMainForAssistant;
import com.obdanex.assistant.util.AppVersionCheck;
import com.obdanex.assistant.util.CategoryFragmentsMannager;
import com.obdanex.assistant.util.task_util.CategoriesThread;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppUrlScheme;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.net.NetworkManager;

import java.util.ArrayList;

/**
 * 主界面：内容层每个分类一个 AssistantHomeFragment（tag 为分类ID），左菜单为分类列表，右菜单为功能列表。
 */
public class SlidingMenuBaseActivity extends SlidingFragmentActivity {

	private static final String URL_SCHEME = "URLScheme";
	private String urlScheme = "";
	private SlidingLeftMenuFragment leftFragment;
	private SlidingRightMenuFragment rightFragment;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			netWorkStateChange(NetworkManager.networkIsConnected());
		}
	};

	/**
	 * 打开主界面，主界面显示后再打开链接（job51book://home/...）
	 */
	public static void showSlidMenu(Activity activity, String urlScheme) {
		Intent intent = new Intent(activity, SlidingMenuBaseActivity.class);
		intent.putExtra(URL_SCHEME, urlScheme == null ? "" : urlScheme);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle bundle) {
		urlScheme = bundle.getString(URL_SCHEME);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setSlidingContentView();
		FragmentManager fm = getSupportFragmentManager();
		CategoryFragmentsMannager.reset();
		CategoryFragmentsMannager.removeAllFragmentTag();
		if (savedInstanceState == null) {
			leftFragment = new SlidingLeftMenuFragment();
			rightFragment = new SlidingRightMenuFragment();
			fm.beginTransaction().add(R.id.slid_left_menu_frame, leftFragment)
					.add(R.id.slid_right_menu_frame, rightFragment).commit();
			DataItemResult categories = AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise");
			if (categories != null && categories.getDataCount() > 0) {
				DataItemDetail first = categories.getItem(0);
				loadCategories(first.getString("id").trim(), first.getString("title").trim());
			} else if (NetworkManager.networkIsConnected()) {
				// 分类尚未取到：取到后由 onLeftFragmentDataChanged 显示第一个分类
				new CategoriesThread().start();
			} else {
				TipDialog.showTips(getString(R.string.common_text_netconnect_not_good));
			}
			AppVersionCheck.autoCheckAppVersion();
			FirstUserDialog tips = FirstUserDialog.checkUserFirstPop("CORE_APP_SLIDMAIN_FIRST_TIPS", this, R.drawable.tips_slid_main, false);
			if (tips != null) {
				tips.show();
			}
		} else {
			// 系统重建：Fragment 已由 FragmentManager 恢复，重新登记
			leftFragment = (SlidingLeftMenuFragment) fm.findFragmentById(R.id.slid_left_menu_frame);
			rightFragment = (SlidingRightMenuFragment) fm.findFragmentById(R.id.slid_right_menu_frame);
			ArrayList<String> tags = savedInstanceState.getStringArrayList("categoryTags");
			for (int i = 0; tags != null && i < tags.size(); i++) {
				AssistantHomeFragment fragment = (AssistantHomeFragment) fm.findFragmentByTag(tags.get(i));
				if (fragment != null) {
					CategoryFragmentsMannager.pushFragment(fragment, tags.get(i));
					CategoryFragmentsMannager.addFragmentTag(tags.get(i));
				}
			}
			CategoryFragmentsMannager.setCurrentFragment(CategoryFragmentsMannager.getFragmentFromCache(savedInstanceState.getString("currentTag")));
		}
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("categoryTags", new ArrayList<String>(CategoryFragmentsMannager.getFragmentTags()));
		AssistantHomeFragment current = CategoryFragmentsMannager.getCurrentFragment();
		outState.putString("currentTag", current == null ? null : current.getTag());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getExtras() != null) {
			onInitParams(intent.getExtras());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 主界面已是当前界面后再打开链接
		if (urlScheme != null && urlScheme.length() > 0) {
			String link = urlScheme;
			urlScheme = "";
			if (AppUrlScheme.isAppNativeURI(link)) {
				AppUrlScheme.parserAppNativeURI(this, link);
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		AssistantHomeFragment current = CategoryFragmentsMannager.getCurrentFragment();
		if (current != null && current.getActivity() == this) {
			CategoryFragmentsMannager.reset();
			CategoryFragmentsMannager.removeAllFragmentTag();
		}
		super.onDestroy();
	}

	/**
	 * 内容层切换到指定分类：已有该分类的 Fragment 则显示，否则新建，其余隐藏；然后关闭菜单
	 */
	public void loadCategories(String categoryId, String title) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		AssistantHomeFragment current = CategoryFragmentsMannager.getCurrentFragment();
		AssistantHomeFragment target = CategoryFragmentsMannager.getFragmentFromCache(categoryId);
		if (current != null && current != target) {
			ft.hide(current);
		}
		boolean isNew = target == null;
		if (isNew) {
			target = new AssistantHomeFragment(categoryId, title);
			ft.add(R.id.content_frame, target, categoryId);
			CategoryFragmentsMannager.pushFragment(target, categoryId);
			CategoryFragmentsMannager.addFragmentTag(categoryId);
		} else {
			ft.show(target);
		}
		ft.commit();
		CategoryFragmentsMannager.setCurrentFragment(target);
		if (!isNew) {
			// 新建的 Fragment 在 onActivityCreated 中自己设置
			target.initListIgnoredView();
		}
		closeMenu();
	}

	/**
	 * 离线下载的栏目解压成功后通知内容层
	 */
	public void sendTagToContent(String categoryId, int tag) {
		AssistantHomeFragment current = CategoryFragmentsMannager.getCurrentFragment();
		if (current != null) {
			current.onRefreshListData(categoryId, tag);
		}
	}

	@Override
	public void showRightMenu() {
		super.showRightMenu();
		FirstUserDialog tips = FirstUserDialog.checkUserFirstPop("CORE_APP_OFFLINE_DOWNLOAD_TIPS", this, R.drawable.tips_offline_download, false);
		if (tips != null) {
			tips.show();
		}
	}

	@Override
	protected void onLeftFragmentDataChanged() {
		if (leftFragment != null) {
			leftFragment.refreshListData();
			if (CategoryFragmentsMannager.getCurrentFragment() == null) {
				leftFragment.resetTag();
			}
		}
	}

	@Override
	protected void netWorkStateChange(boolean isConnected) {
		if (isConnected) {
			AssistantHomeFragment current = CategoryFragmentsMannager.getCurrentFragment();
			if (current != null) {
				// 无缓存无网络界面显示时重新加载
				current.initListIgnoredView();
			} else {
				new CategoriesThread().start();
			}
		}
	}

	@Override
	protected void offlineDownLoadStart() {
		showRightMenu();
		getMainLayout().post(new Runnable() {
			@Override
			public void run() {
				if (rightFragment != null) {
					rightFragment.startOfflineDownload();
				}
			}
		});
	}

	@Override
	protected void backToParentActivity() {
		if (isMenuShowing()) {
			closeMenu();
		} else {
			AppMainForAssistant.appConfirmExit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			AssistantHomeFragment current = CategoryFragmentsMannager.getCurrentFragment();
			if (current != null) {
				// 清除列表并重新加载
				current.onRefreshListData(current.getCategoryId(), AppSettings.CLEAR_CACHE_AND_REFRESH);
			}
			break;
		case R.id.check_and_update:
			AppVersionCheck.checkAppVersionByUser();
			break;
		case R.id.exit:
			AppMainForAssistant.exitApp();
			break;
		default:
			break;
		}
		return true;
	}
}
