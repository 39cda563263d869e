/*
 * Shows a one-time full-screen guide image for a given help key. checkUserFirstPop reads a per-key
 * flag from the app core database and, only while it is 0 or less, sets it to 1 and builds the
 * dialog, so later calls return null; the caller must still call show. A touch on the image closes
 * the guide. With auto-hide on, show also starts a 3-second timer that dismisses it, and cancel
 * and dismiss stop that timer.
 */
package com.obdanex.assistant.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.db.DataAppCoreDB;

import java.util.Timer;
import java.util.TimerTask;

public class FirstUserDialog extends Dialog implements View.OnTouchListener {
	/**
	 * 是否自动消失
	 */
	private boolean isAutoHidden = false;
	
	/**
	 * 是否全屏幕
	 */
	protected boolean isFull     = false;
	
	/**
	 * 新用户引导界面图片资源ID
	 */
	protected int mImageID;
	
	/**
	 * 自动隐藏的计时器
	 */
	private Timer autoHiddenTimer = null;
	
	/**
	 * 新用户引导界面图片
	 */
	private ImageView firstTipsView;
	
	public FirstUserDialog(Activity activity,int mImageID,boolean isAutoHidden,boolean isFull) {
		super(activity, R.style.dialog_fullscreen);
		setOwnerActivity(activity);
		this.isAutoHidden = isAutoHidden;
		this.isFull = isFull;
		this.mImageID =mImageID;
		initDialog();
	}
	
	/**
	 * 新用户自动打开弹出层
	 * 
	 * @param userHelpIdentifier   帮助配置Key
	 * @param activity             Activity
	 * @param mImageID             背景图片资源ID
	 * @param isAutoHidden         3秒后自动隐藏
	 * 
	 * @return
	 */
	public static FirstUserDialog checkUserFirstPop(String userHelpIdentifier, Activity activity,int mImageID,boolean isAutoHidden){
		return checkUserFirstPop(userHelpIdentifier, activity, mImageID, isAutoHidden, true);
	}
	
	/**
	 * 新用户自动打开弹出层
	 * 
	 * @param userHelpIdentifier   帮助配置Key
	 * @param activity             Activity
	 * @param mImageID             背景图片资源ID
	 * @param isAutoHidden         3秒后自动隐藏
	 * @param isFull               是否全屏
	 *                             
	 * @return
	 */
	public static FirstUserDialog checkUserFirstPop(String userHelpIdentifier, Activity activity,int mImageID,boolean isAutoHidden,boolean isFull){
		
		DataAppCoreDB mDataAppCoreDB =  AppCoreInfo.getCoreDB();
		FirstUserDialog dialog = null;
		// The flag is written before anything is shown, so a dialog the caller never displays
		// still counts as seen.
		if(mDataAppCoreDB.getIntValue(userHelpIdentifier, "user_help_is_start") <= 0){
			mDataAppCoreDB.setIntValue(userHelpIdentifier, "user_help_is_start",1L);
			dialog  = new FirstUserDialog(activity,mImageID,isAutoHidden,isFull);
		}
		return dialog;
	}
	
	/**
	 * 初始化用户引导内容
	 */
	public void initDialog(){
		setContentView(R.layout.ui_first_user_tips);
		firstTipsView = (ImageView)findViewById(R.id.ui_first_user_image);
		//全屏显示
		if(isFull){
			firstTipsView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		//替换资源
		if(mImageID > 0){
			// A zero or negative id keeps whatever image the layout declares.
			firstTipsView.setBackgroundResource(mImageID);
		}
		//绑定Touch事件
		firstTipsView.setOnTouchListener(this);
	}
	
	/**
	 * 显示
	 */
	public void show(){
		super.show();
		if(isAutoHidden){
			autoHiddenTimer = new Timer();
			autoHiddenTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					//3秒后自动关闭引导界面
					dismiss();
				}
				
			}, 3000);
		}
	}
	
	
	public void cancel() {
		super.cancel();
		// Stopping the timer here keeps a dialog that was already closed from being dismissed
		// again when the 3 seconds end.
		if(autoHiddenTimer != null){
			autoHiddenTimer.cancel();
			autoHiddenTimer = null;
		}
	}

	public void dismiss() {
		super.dismiss();
		if(autoHiddenTimer != null){
			autoHiddenTimer.cancel();
			autoHiddenTimer = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismiss();
		// Any touch on the image closes the guide; the event is then passed on to the dialog's own
		// touch handling.
		return super.onTouchEvent(event);
	}
}
