/*
 * Base for the app's activities: it tracks each instance in the AppActivities stack, runs a fixed
 * setup sequence, and shares handling of the back key, the title bar, the options menu and results
 * passed between activities. onCreate registers image downloads and the language, pushes the
 * activity, calls onInitParams only when the launching intent has extras, then setupViews, then
 * finds the main layout and the goback and app_title views. finish and onDestroy both clear tasks
 * and remove the activity from the stack. finishWithResult tags its result bundle so that
 * onActivityResult can route it to onBasicActivityResult.
 */
package com.obdanex.assistant.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.AboutUsActivity;
import com.obdanex.assistant.pages.DiagnosisActivity;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;
import com.obdanex.assistant.util.AppLanguageUtil;
import com.obdanex.assistant.util.AppMainForAssistant;
import com.obdanex.assistant.util.imageload_util.ImageDownLoadTasks;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.task.AsyncTaskManager;

public abstract class BasicActivity extends FragmentActivity {
	public final String TAG = getClassName();// 获取当前Activity的名字，可用于打印日志时区别来源
	public final AsyncTaskManager taskList = new AsyncTaskManager();// 后台任务列表管理器
	private View mainLayout = null;

	/**
	 * Bundle keys that mark a result as coming from finishWithResult; the flag key is also stored
	 * as its own value.
	 */
	private final String basicActivityCallBackFlag = "basicActivityCallBackFlag";
	private final String basicActivityCallBackRetCode = "basicActivityCallBackRetCode";
	/**
	 * Read by onCreateOptionsMenu; UserHelpActivity clears it from setupViews through setHasMenu.
	 */
	private boolean hasMenu = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageDownLoadTasks.createActivityDownLoadTask(this);
		AppMainForAssistant.resetFirstTimeOfClickBackKey();
		AppLanguageUtil.localizedManually(this, AppLanguageUtil.language_type);

		// The current activity is set here only if none is recorded yet; onResume sets it on every
		// resume.
		if(AppActivities.getCurrentActivity() == null) {
			AppActivities.setCurrentActivity(this);
		}
		AppActivities.pushActivity(this);// 压入到后台Activity队列中去
		debugPrint("onCreate()");
		// onInitParams is skipped when there are no extras, so subclasses must not rely on it to
		// set defaults.
		if (getIntent() != null && getIntent().getExtras() != null) {
			onInitParams(getIntent().getExtras());//初始化参数，用户自己实现
		}
		setupViews(savedInstanceState);//创建视图，用户自己实现
		// If setupViews did not call setMainLayout, the view with id layout is used; if that is
		// also absent only an error is logged, and getMainLayout keeps retrying the lookup.
		if (mainLayout == null) {
			setMainLayout(R.id.layout);
			if (mainLayout == null) {
				AppUtil.error(TAG,
						"每一个 Activity 都要求有一个 R.id.layout 的视图，如果你的视图ID不是这个，请用 setMainLayout(resID)设置。");
			}
		}

		View backBtn = findViewById(R.id.goback);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gobackButtonClick();
				}
			});
		}
		TextView titleView = (TextView) findViewById(R.id.app_title);
		if (titleView != null) {
			// Only an empty or whitespace-only title text is replaced by the activity's own title,
			// so titles set in the layout or in setupViews stay.
			if (titleView.getText().toString().trim().length() < 1) {
				setTitle();
			}
		}
	}

	abstract protected void onInitParams(Bundle bundle);

	abstract protected void setupViews(Bundle savedInstanceState);

	private void debugPrint(String msg) {
		// Logs only a non-null message and only in library debug mode, prefixed with the activity
		// path and class name.
		if (msg != null && AppUtil.allowDebug()) {
			AppUtil.print(AppActivities.getActivityPath() + "/Activity<" + AppUtil.getClassName(this) + ">::" + msg);
		}
	}

	/**
	 * 左边fragment的数据变化时响应，直接返回主菜单时使用
	 */
	protected void onLeftFragmentDataChanged() {

	}

	/**
	 * 网络连接状态变化时响应
	 * 
	 * @param isConnected
	 */
	protected void netWorkStateChange(boolean isConnected) {

	}

	protected void offlineDownLoadStart() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		debugPrint("onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		// A result is routed only when its code is RESULT_OK and its extras carry the flag written
		// by finishWithResult; other results get only the base FragmentActivity handling.
		if (Activity.RESULT_OK == resultCode && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String flag = bundle.getString(basicActivityCallBackFlag);
				if (flag != null && basicActivityCallBackFlag.equals(flag)) {
					int ret = bundle.getInt(basicActivityCallBackRetCode);
					onBasicActivityResult(ret, bundle);
				}
			}
		}
	}

	public void onBasicActivityResult(int ret, Bundle bundle) {
	}

	public void finishWithResult(Bundle bundle) {
		finishWithResult(0, bundle);
	}

	public void finishWithResult(int ret, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Logs an error if the caller's bundle already uses either reserved key, then overwrites
		// them; because getInt returns 0 for a missing key, a stored ret of 0 is not reported.
		if (bundle.getString(basicActivityCallBackFlag) != null) {
			AppUtil.error(TAG, "call " + TAG + "::finishWithResult with bundle key “" + basicActivityCallBackFlag
					+ "”");
		}
		if (bundle.getInt(basicActivityCallBackRetCode) != 0) {
			AppUtil.error(TAG, "call " + TAG + "::finishWithResult with bundle key “" + basicActivityCallBackRetCode
					+ "”");
		}
		// The result is always sent as RESULT_OK; the caller's own code travels in the bundle, for
		// example ret 0 from the one-argument overload.
		bundle.putString(basicActivityCallBackFlag, basicActivityCallBackFlag);
		bundle.putInt(basicActivityCallBackRetCode, ret);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	protected void gobackButtonClick() {
		backToParentActivity();
	}

	/**
	 * 获取当前Activity的名字，可用于打印日志时区别来源
	 * 
	 * @return 当前Activity的类名
	 */
	protected String getClassName() {
		return AppUtil.getClassName(this);
	}

	protected void setMainLayout(int layoutID) {
		setMainLayout(findViewById(layoutID));
	}

	protected void setMainLayout(View layout) {
		mainLayout = layout;
	}

	public View getMainLayout() {
		if (mainLayout == null) {
			setMainLayout(R.id.layout);
		}
		return mainLayout;
	}

	protected void setTitle() {
		setTitle((String) getTitle());
	}

	@Override
	public void setTitle(int resID) {
		setTitle(getString(resID));
	}

	public void setTitle(String text) {
		// Does nothing when the layout has no app_title view or the text is null.
		TextView titleView = (TextView) findViewById(R.id.app_title);
		if (titleView != null) {
			if (text != null) {
				titleView.setText(text);
			}
		}
	}

	// 保存数据，销毁时会调用
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		debugPrint("onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	// 上次保存的数据，当记载后台被销毁的Activity时会调用
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		debugPrint("onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		debugPrint("onResume()");
		AppActivities.setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		debugPrint("onPause()");
		super.onPause();
	}

	@Override
	public void onStart() {
		debugPrint("onStart()");
		super.onStart();
	}

	@Override
	public void onRestart() {
		debugPrint("onRestart()");
		super.onRestart();
	}

	@Override
	public void finish() {
		// 关闭窗口
		debugPrint("finish()");
		// Waiting tips, tasks and the stack entry are released here as well as in onDestroy, so
		// the stack drops the activity as soon as it finishes, and an activity destroyed without
		// finish is still removed.
		TipDialog.hiddenWaitingTips();
		taskList.clear();
		AppActivities.removeActivity(this);// 在进入的后台Activity队列中退出
		super.finish();
	}

	@Override
	public void onDestroy() {
		// 总是调用父类
		debugPrint("onDestroy()");
		TipDialog.hiddenWaitingTips();
		taskList.clear();
		// Only onDestroy releases the image download task registered in onCreate.
		recycleImageDownLoadResources();
		AppActivities.removeActivity(this);// 在进入的后台Activity队列中退出
		super.onDestroy();
	}

	private void recycleImageDownLoadResources() {
		ImageDownLoadTasks.removeActivityTask(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to backToParentActivity, which subclasses can override; the
		// default just finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParentActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void backToParentActivity() {
		finish();
	}

	protected void setHasMenu(boolean hasMenu) {
		this.hasMenu = hasMenu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (hasMenu) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.go_back_home, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Applies only to the go_back_home menu, whose first item is gotohome and second is
		// diagnosis: the diagnosis item is visible only in AboutUsActivity.
		if (menu.size() > 1 && menu.hasVisibleItems()
				&& menu.getItem(0).getItemId() == R.id.gotohome && menu.getItem(1).getItemId() == R.id.diagnosis) {
			if (this instanceof AboutUsActivity) {
				menu.getItem(1).setVisible(true);
			} else {
				menu.getItem(1).setVisible(false);
			}
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 通过判断点击的Id判断点击的是哪个Item
		switch (id) {
		case R.id.gotohome: {
			// 点击了Action的图标后执行的代码
			AppActivities.popToActivity(SlidingMenuBaseActivity.class);
			break;
		}
		case R.id.diagnosis:
			DiagnosisActivity.showDiagnosisActivity(this);
			break;
		default:
			break;
		}
		// Every item, including unknown ids, is reported as handled.
		return true;
	}

}
