/*
 * Builds the right-hand sliding menu as a list of rows for favorites, offline download, search,
 * settings, feedback and, when debugging is allowed, a debug screen. Tapping a row opens that
 * row's activity, or starts or cancels an offline download. A DownLoadFileUtil drives the
 * download, and its listener updates progress widgets inside the download row, passes each
 * finished archive to a background decompression task and moves on to the next category. Each
 * category's outcome is collected in loadSuccessList, and once no category remains, showTips
 * reports the overall result and resets the row. The row's widgets are looked up only when that
 * row is tapped, so every progress update depends on that lookup having run first.
 */
package com.obdanex.assistant.pages.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.pages.BookFavoriteListActivity;
import com.obdanex.assistant.pages.DebugSettingsActivity;
import com.obdanex.assistant.pages.FeedBackActivity;
import com.obdanex.assistant.pages.SystemSettingActivity;
import com.obdanex.assistant.pages.search.BookSearchActivity;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;
import com.obdanex.assistant.util.AppMainForAssistant;
import com.obdanex.assistant.util.file.DownLoadFileUtil;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.ListViewCell;
import com.cysanix.lib_v1.net.NetworkManager;
import com.cysanix.lib_v1.task.SilentTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One object handles both kinds of click: onItemClick serves the menu rows and onClick serves the
 * remove button inside the download row.
 */
@SuppressLint("ResourceAsColor")
public class SlidingRightMenuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private DataListView slidRightMenuListView;
	/**
	 * Set in onActivityCreated and used to start activities and to post progress updates through
	 * runOnUiThread.
	 */
	private FragmentActivity baseActivity; 
	private TextView versionText;
	/**
	 * This widget and the five after it stay null until startOfflineDownload finds them in the
	 * download row, which is why updateDownLoadUI checks offLineDownLoadLayout first.
	 */
	private LinearLayout offLineDownLoadLayout;//创建离线下载的布局
	private TextView offLineTitle;//离线下载的标题
	private TextView categoryName;//离线下载的栏目名
	private TextView categoryProgress;//离线下载的百分比进度
	private ProgressBar progressBar;//离线下载的下载进度条
	private ImageButton removeBt;//离线下载移除下载按钮
	/**
	 * Created in initLoadFile; the click handlers, downLoadNext, showTips and onDestroy all use
	 * this one instance.
	 */
	private DownLoadFileUtil downFile;
	/**
	 * Holds one entry per finished category: false for a failed download, otherwise the
	 * decompression result; showTips reads it and cancelDownload empties it.
	 */
	private List<Boolean> loadSuccessList = new ArrayList<Boolean>();
	
	//未结束由于在结束动画的时候导致提示消息的不同步，所以设置一个延时时间来缓冲一下
	private int DOWNLOAD_DELAY_TIME_TO_DREDUCTION = 200;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.slideview_right_menu_fragment, container,false);
		slidRightMenuListView = (DataListView) view.findViewById(R.id.slid_right_menu);
		versionText = (TextView) view.findViewById(R.id.application_version);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		baseActivity = getActivity();
		// The label is the version_info string followed by the versionName that the package
		// manager reports.
		versionText.setText(getResources().getString(R.string.version_info)+getVersionName());
		// The list is built before the downloader, but the downloader's views come from the list
		// only later, when the download row is tapped.
		initListview();
		initLoadFile();
	}
	
	/**
	 * 初始化ListView
	 */
	private void initListview() {
		slidRightMenuListView.setDataCell(new ListViewCell() {
			@Override
			public View getView(DataListAdapter adapter, int position, View cachedView) {
				// layoutID must be set before super.getView so the base cell inflates the section
				// layout for this row.
				layoutID = R.layout.slideview_right_menu_section;
				View tmpView = super.getView(adapter, position,cachedView);
				DataItemDetail item = slidRightMenuListView.getListData().getItem(position);
				ImageView icon = (ImageView) tmpView.findViewById(R.id.slid_right_menu_icon);
				// Each row's icon resource id comes from the "icon" key set in getRightMenuView.
				icon.setBackgroundResource(item.getInt("icon"));
				return tmpView;
			}
		});
		// The "title" value of each item fills the row's name text.
		slidRightMenuListView.bindTextKey(R.id.slid_right_menu_name, "title");
		slidRightMenuListView.setFooterDividersEnabled(true);
		slidRightMenuListView.appendData(getRightMenuView());
		slidRightMenuListView.setOnItemClickListener(this);
		slidRightMenuListView.setDividerHeight(0);
		// A zero cache colour hint keeps ListView from painting a solid background behind the rows
		// while scrolling.
		slidRightMenuListView.setCacheColorHint(0);
		slidRightMenuListView.setDivider(getResources().getDrawable(R.drawable.sliding_menu_right_black_line));
		slidRightMenuListView.setSelector(R.drawable.sliding_right_menu_item_selector);
	}
	
	/**
	 * 初始化文件下载对象
	 */
	public void initLoadFile() {
		downFile = new DownLoadFileUtil(baseActivity, new DownLoadFileUtil.DownLoadListener() {
			
			@Override
			public void downLoadStart(String categoryTitle) {

				// This callback sets views directly, unlike downLoading, which posts its updates
				// through runOnUiThread.
				categoryName.setText(categoryTitle);
				categoryProgress.setText(String.format(getString(R.string.offline_download_progress),0));//百分百进度显示
				//设置进度条背景转化为动画
				Rect bounds = progressBar.getProgressDrawable().getBounds();
				progressBar.setProgressDrawable(getResources().getDrawable(R.anim.progressbar_mini));
				progressBar.getProgressDrawable().setBounds(bounds);
				// Hides the row title, shows the download layout and resets the bar to 0.
				updateDownLoadUI(true);
			}
			
			@Override
			public void downLoading(final String categoryTitle, final int process) {
				
				baseActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						categoryName.setText(categoryTitle);//栏目名显示
						// The text always shows the reported percentage, even when the bar itself
						// is left unchanged.
						categoryProgress.setText(String.format(AppMainForAssistant.getApp().getString(R.string.offline_download_progress),process));//百分百进度显示
						
						// Only values 1 to 99 move the bar; 0 and 100 are set elsewhere, by
						// updateDownLoadUI at start and by finish or failure, so a report of 100
						// changes only the text here.
						if(process > 0 && process < 100){//百分比按进度显示
							progressBar.setProgress(process);
						}
					}
				});
			}
			
			@Override
			public void downLoadFinish(final String categoryID, final String categoryTitle, final boolean hasNext) {
				// The bar is filled as soon as the download ends, before decompression has
				// finished.
				progressBar.setProgress(100);
				// Decompression runs in a background task. Its result is recorded only when the
				// task finishes. The next download starts at once, but the final tips wait for the
				// last category's result.
				new set_zip_file_to_cache(categoryID, categoryTitle,new DecompressionCallBack() {
					
					@Override
					public void decompressionFinish(boolean isSuccess) {
						// Records this category's result only after its decompression, so a slow
						// last archive delays the final tips until it is done.
						loadSuccessList.add(isSuccess);
						
						if(isSuccess){//成功下载后更新相对应的数据view
							// The content side reloads this category's list from the cache when it
							// is not the one showing.
							sendServiceToContent(categoryID,AppSettings.FILE_DOWNLOAD_SUCCESS);
						}
						// For the last category, downLoadNext(false) runs here so that showTips
						// sees every result.
						if(!hasNext){
							downLoadNext(hasNext);
						}
					}
				}).execute("");
				if(hasNext){
					downLoadNext(hasNext);//下载完成后继续下载
				}
			}
			
			@Override
			public void downLoadFailure(boolean hasNext) {
				progressBar.setProgress(100);
				//恢复进度条效果为默认
				Rect bounds = progressBar.getProgressDrawable().getBounds();
				// A failed category swaps the animated drawable back to the default one, again
				// keeping the bar's bounds.
				progressBar.setProgressDrawable(getResources().getDrawable(R.anim.progressbar_default));
				progressBar.getProgressDrawable().setBounds(bounds);
				// A failed download counts as an unsuccessful category in the final result.
				loadSuccessList.add(false);
				downLoadNext(hasNext);//下载失败后继续下载
			}

			@Override
			public void downLoadCancel() {

				TipDialog.showTips(AppMainForAssistant.getApp().getString(R.string.activity_offline_download_stop));
				updateDownLoadUI(false);
			}
		});
	}
	
	/**
	 * 下载下一栏目
	 * @param hasNext 是否有下一条栏目数据
	 */
	private void downLoadNext(boolean hasNext){
		
		// With no category left, the overall result is reported; otherwise the network is checked
		// again before the next category.
		if(!hasNext){//不存在下一栏目则提示最终结果
			showTips();
		}else{
			if(!NetworkManager.networkIsConnected()){//网络是否连接
				// Losing the network between categories stops the run and clears the recorded
				// results, so no final tip is shown.
				cancelDownload();
			}else{//下载下一栏目
				downFile.downLoadNext();
			}
		}
	}
	
	/**
	 * 显示信息提示
	 */
	private void showTips(){
		// The row reset waits DOWNLOAD_DELAY_TIME_TO_DREDUCTION milliseconds (200), while the tip
		// below is shown at once.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				downFile.stopLoad();//停止下载
				downFile.clearCategoryManager();//清除栏目下载管理
				updateDownLoadUI(false);//是否隐藏下载布局
			}
		}, DOWNLOAD_DELAY_TIME_TO_DREDUCTION);
		//采用标识符判断是否有栏目下载和解压成功(在下载完成后进行判断)
		if(loadSuccessList.contains(true)){//存在下载且解压成功的数据时
			TipDialog.showTips(R.string.activity_offline_download_success);
			noCancelNotifyOnTitle();
		}else{
			TipDialog.showAlert(AppMainForAssistant.getApp().getString(R.string.activity_offline_download_decompression_fail));
		}
		//下载结束后清空集合
		downFile.clearCategoryManager();
		// Emptied so the next run starts with no results left over from this one.
		loadSuccessList.clear();
	}
	
	/**
	 * 发送服务执行内容,修改对应栏目显示项
	 * @param categoryId  栏目标识
	 * @param tag 刷新方式，如 AppSettings.FILE_DOWNLOAD_SUCCESS
	 */
	private void sendServiceToContent(String categoryId,int tag){
		
		// A decompression can finish after the fragment has left its activity, and only a
		// SlidingMenuBaseActivity host can receive the tag.
		if(getActivity() != null){
			if(getActivity() instanceof SlidingMenuBaseActivity){
				SlidingMenuBaseActivity sma = (SlidingMenuBaseActivity) getActivity();
				sma.sendTagToContent(categoryId,tag);
			}
		}
	}
	
	/**
	 * 创建右菜单ListView的数据
	 * 
	 * @return
	 */
	private DataItemResult getRightMenuView() {
		// Row order matters, because startOfflineDownload reads the download row at position 1.
		// Each item sets one boolean key, and onItemClick tests those keys.
		DataItemResult rightMenuData = new DataItemResult();
		DataItemDetail favoriteItem = new DataItemDetail();
		favoriteItem.setStringValue("title", getString(R.string.activity_title_news_collect));
		favoriteItem.setIntValue("icon", R.drawable.slid_right_section_icon_favorite);
		favoriteItem.setBooleanValue("isFavorite", true);
		rightMenuData.addItem(favoriteItem);

		DataItemDetail downloadItem = new DataItemDetail();
		downloadItem.setStringValue("title", getString(R.string.offline_download));
		downloadItem.setIntValue("icon", R.drawable.slid_right_section_icon_download);
		downloadItem.setBooleanValue("isOutlineDownload", true);
		rightMenuData.addItem(downloadItem);
		
		DataItemDetail searchItem = new DataItemDetail();
		searchItem.setStringValue("title", getString(R.string.activity_title_news_search));
		searchItem.setIntValue("icon", R.drawable.slid_right_section_icon_newssearch);
		searchItem.setBooleanValue("isNewssearch", true);
		rightMenuData.addItem(searchItem);

		DataItemDetail settingItem = new DataItemDetail();
		settingItem.setStringValue("title", getString(R.string.activity_title_setting));
		settingItem.setIntValue("icon", R.drawable.slid_right_section_icon_setting);
		settingItem.setBooleanValue("isSetting", true);
	    rightMenuData.addItem(settingItem);
	    
	    DataItemDetail feedbackItem = new DataItemDetail();
	    feedbackItem.setStringValue("title", getString(R.string.activity_title_feedback));
		feedbackItem.setIntValue("icon", R.drawable.slid_right_section_icon_feedback);
		feedbackItem.setBooleanValue("isFeedback", true);
		rightMenuData.addItem(feedbackItem);

		// The debug row is appended last, only when AppUtil.allowDebug() is true, and it shares
		// the feedback icon.
		if (AppUtil.allowDebug()) {
			// 测试环境,增加一个Debug菜单
			DataItemDetail debugItem = new DataItemDetail();
			debugItem.setStringValue("title", getString(R.string.activity_main_title_debug));
			debugItem.setIntValue("icon", R.drawable.slid_right_section_icon_feedback);
			debugItem.setBooleanValue("isDebug", true);
			rightMenuData.addItem(debugItem);
		}
		
		return rightMenuData;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Each row sets exactly one flag key, so the first test that comes out true picks the
		// screen to open.
		DataItemDetail rightItem = slidRightMenuListView.getListData().getItem(position);
		if (rightItem.getBoolean("isFavorite")) {//收藏
			
			baseActivity.startActivity(new Intent(baseActivity, BookFavoriteListActivity.class));
		} else if(rightItem.getBoolean("isOutlineDownload")){//离线下载
			startOfflineDownload();
		} else if(rightItem.getBoolean("isNewssearch")){//搜索
			
			baseActivity.startActivity(new Intent(baseActivity, BookSearchActivity.class));
		} else if(rightItem.getBoolean("isSetting")){//设置

			baseActivity.startActivity(new Intent(baseActivity, SystemSettingActivity.class));
		} else if(rightItem.getBoolean("isFeedback")){//反馈
			baseActivity.startActivity(new Intent(baseActivity, FeedBackActivity.class));
		} else if(rightItem.getBoolean("isDebug")){//debug
			baseActivity.startActivity(new Intent(baseActivity, DebugSettingsActivity.class));
		}
	}
	
	/**
	 * 开始离线下载
	 */
	public void startOfflineDownload(){
		
		if(!NetworkManager.networkIsConnected()){//网络检测
			
			TipDialog.showTips(AppMain.getApp().getString(R.string.common_text_netconnect_not_good));
		}else{
			// Position 1 is the offline-download row, the second item built in getRightMenuView.
			// getChildAt counts only rows currently on screen, so the first visible position is
			// taken off.
			View childView = slidRightMenuListView.getChildAt(1 - slidRightMenuListView.getFirstVisiblePosition());
			// The widgets are fetched again on each tap because the list may have given the row a
			// different view since the last lookup.
			offLineDownLoadLayout = (LinearLayout) childView.findViewById(R.id.down_load_layout);
			offLineTitle = (TextView) childView.findViewById(R.id.slid_right_menu_name);
			categoryName = (TextView) childView.findViewById(R.id.category_name);
			categoryProgress = (TextView) childView.findViewById(R.id.category_process);
			progressBar = (ProgressBar) childView.findViewById(R.id.down_progress);
			removeBt = (ImageButton) childView.findViewById(R.id.remove_down_load);
			// The remove button is wired to onClick, which cancels only while a download is
			// running.
			removeBt.setOnClickListener(this);
			
			// A layout already on screen means a download is in progress, so the tap cancels it;
			// otherwise the tap starts one.
			startOffLineLoad(!(offLineDownLoadLayout.isShown()));//是否显示下载布局
		}
	}
	
	
	/**
	 * 开始离线下载任务
	 * @param isShow 是否显示下载布局
	 */
	public void startOffLineLoad(boolean isShow){
		
		// The network is checked again here because this public method can be called without going
		// through startOfflineDownload.
		if(isShow){
			
			//Wifi、移动网络检测
			if(!NetworkManager.networkIsConnected()){
				
				TipDialog.showTips(AppMain.getApp().getString(R.string.common_text_netconnect_not_good));
			}else{
				// On mobile data the user confirms first; the download starts only on the positive
				// button and only if none is already running.
				if(NetworkManager.isMobileNetwork()){
					
					TipDialog.showConfirm(getString(R.string.common_dialog_confirm_title), AppMain.getApp().getString(R.string.offline_dowload_mobile_tips), 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									if(which == DialogInterface.BUTTON_POSITIVE && !downFile.getDownloadingStates()){
										
										downFile.start();
									}
								}
							});
				}else{
					// getDownloadingStates keeps a second start from running over a download
					// already in progress.
					if(!downFile.getDownloadingStates()){
						
						downFile.start();
					}
				}
			}
		}else{
			
			cancelDownload();
		}
	}
	
	/**
	 * 是否显示栏目下载的布局
	 * @param isShow
	 */
	private void updateDownLoadUI(boolean isShow){
		// Skipped before the download row has been tapped, since the widgets are still null then.
		if(offLineDownLoadLayout != null){
			if(isShow){
				progressBar.setProgress(0);
			}
			// The title and the download layout swap places, so exactly one of the two is visible.
			int offLineTitleValue = isShow ? View.INVISIBLE:View.VISIBLE;
			int offLineDownLoadValue = isShow ? View.VISIBLE:View.INVISIBLE;
			offLineTitle.setVisibility(offLineTitleValue);
			offLineDownLoadLayout.setVisibility(offLineDownLoadValue);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_down_load://移除下载
			if(downFile.getDownloadingStates()){//是否正在下载
				cancelDownload();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 取消下载并清空数据
	 */
	private void cancelDownload(){
		// The layout is not hidden here; cancelDownload clears the downloader state and the
		// recorded results.
		downFile.stopLoad();//停止下载
		downFile.clearCategoryManager();//清除栏目下载管理
		loadSuccessList.clear();
	}
	
	/**
	 * 在通知栏中显示下载完成提醒
	 */
	private void noCancelNotifyOnTitle() {  
	
	      NotificationManager nm = null;  
	      Notification notification = new Notification(R.drawable.app_assistant_icon,getString(R.string.offline_file_dowload_success_notify_title), System.currentTimeMillis());  
	  	  // FLAG_AUTO_CANCEL removes the notification once the user taps it.
	  	  notification.flags |= Notification.FLAG_AUTO_CANCEL;

	      Intent notificationIntent = new Intent();
	      notificationIntent.setAction(Intent.ACTION_MAIN);
	      notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	      // The package keeps the intent on this app's launcher screen. The launcher component is
	      // also set when the app is in the foreground.
	      notificationIntent.setPackage(AppMainForAssistant.getApp().getPackageName());
	      if(isAppOnForeground()){
	    	  // When the app is in the foreground, the intent names the launcher activity
	    	  // explicitly as well as the package.
	    	  notificationIntent.setComponent(new ComponentName(AppMainForAssistant.getApp(),"com.obdanex.assistant.pages.LoadingADActivity"));	    	  
	      }
	      // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity
	      // context, such as a notification, and the other flags bring the existing task to the
	      // front instead of adding a new copy.
	      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

	      // The request code is 1 and the flags are 0, so an existing matching PendingIntent is
	      // reused as it is.
	      PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 1, notificationIntent,0);

	      nm = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);  
	      notification.setLatestEventInfo(getActivity(), getString(R.string.offline_file_dowload_success_notify_title), getString(R.string.offline_file_dowload_success_notify_content), contentIntent);  
	      // A fixed id of 0 means a later success notification replaces this one instead of adding
	      // another.
	      nm.notify(0, notification);  
	  }
	
	 /**
	   * 程序是否在前台运行
	   *
	   * @return
	   */
	  public boolean isAppOnForeground() {

	    // Looks for a running process named like the app package whose importance is
	    // IMPORTANCE_FOREGROUND.
	    ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = AppMainForAssistant.getApp().getPackageName();
	    if (activityManager != null) {
	      List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	      if (appProcesses != null) {
	        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	          if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	          }
	        }
	      }
	    }
	    // Also returns false when the activity manager or its process list is unavailable.
	    return false;
	  }
	  
	/**
	 * 获取versionName
	 * @return
	 */
	private String getVersionName() {

		// Stays null if the package lookup fails; the exception is only printed.
		String versionName = null;
		try {
			PackageManager pm = AppMain.getApp().getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(AppMain.getApp().getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppUtil.print(e);
		}
		return versionName;
	}
	
	@Override
	public void onDestroy() {
		
		// Stops and clears the downloader only when a download is running, so leaving the screen
		// mid-run leaves no download in progress.
		if(downFile.getDownloadingStates()){//防止在下载过程中直接退出应用则直接取消下载
			downFile.stopLoad();//停止下载
			downFile.clearCategoryManager();//清除栏目下载管理
		}
		super.onDestroy();
	}
	
	/**
	 * 耗时解压任务
	 */
	public static class set_zip_file_to_cache extends SilentTask{
		
		/**
		 * Carries the category and the callback into the task; isSuccess carries the result from
		 * doInBackground to onTaskFinished.
		 */
		private String category_id = "";
		private String category_title = "";
		private DecompressionCallBack callback = null;
		private boolean isSuccess = false;
		
		/**
		 * 初始化
		 * @param categoryID
		 * @param categoryTitle
		 */
		public set_zip_file_to_cache(String categoryID,String categoryTitle,DecompressionCallBack cb){
			
			category_id = categoryID;
			category_title = categoryTitle;
			callback = cb;
		}
		
		@Override
		protected DataItemResult doInBackground(String... params) {

			// The result is kept in a field, and doInBackground returns null because
			// onTaskFinished reads isSuccess instead of its argument.
			isSuccess = FileOprateUtil.setZipFileToCache(category_id,category_title);
			return null;
		}
		
		@Override
		protected void onTaskFinished(DataItemResult result) {
			
			// A null callback is allowed, and then the decompression result is dropped.
			if(callback != null){
				callback.decompressionFinish(isSuccess);
			}
		}
	}
	
	/**
	 * 栏目文件解压回调接口
	 */
	public interface DecompressionCallBack{
		/**
		 * 解压完成
		 * @param isSuccess 是否解压成功
		 */
		public void decompressionFinish(boolean isSuccess);
	}	  	  
}
