/*
 * Adds long-press text selection to a WebView. The constructor registers the view for a context
 * menu and installs a touch listener. That listener schedules a select-and-copy action 1.5 seconds
 * after a finger goes down and cancels it when the finger lifts early or drags past the touch
 * slop. selectAndCopyText tries WebView's selectText by reflection, then emulateShiftHeld, then
 * dispatches a synthetic Shift key-down.
 */
package com.obdanex.assistant.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class WebViewCopyUtil {

	public static final String TAG = WebViewCopyUtil.class.getSimpleName();

	private Activity activity;
	private WebView webview;

	/**
	 * 为WebView 添加长按选择文本,并支持粘贴功能
	 * 
	 * @param activity
	 * @param webview
	 */
	public WebViewCopyUtil(Activity activity, WebView webview) {
		this.webview = webview;
		this.activity = activity;
		this.activity.registerForContextMenu(webview);
		// 设置可以获取焦点
		webview.requestFocus(View.FOCUS_DOWN);
		// 触屏模拟长按
		webview.setOnTouchListener(new View.OnTouchListener() {
			// 作为长按判断的标记
			boolean mHasPerformedLongPress;
			// The runnable is created on the first touch-down and reused; posting it again
			// restarts the 1500 ms wait.
			Runnable mPendingCheckForLongPress;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					// 判断是否已经触发了mPendingCheckForLongPress
					if (mPendingCheckForLongPress == null) {
						mPendingCheckForLongPress = new Runnable() {
							public void run() {
								// Any move event sets mIsSelectingText, so even a small drag
								// inside the slop stops the copy when the timer fires.
								if (!mIsSelectingText) {
									selectAndCopyText(WebViewCopyUtil.this.webview);
									mHasPerformedLongPress = true;
									// Clears the flag that selectAndCopyText set to true, so the
									// next long press can fire.
									mIsSelectingText = false;
								}

							}
						};
					}
					// 重置标记并重新计时
					mHasPerformedLongPress = false;
					v.postDelayed(mPendingCheckForLongPress, 1500);

					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger resets the move flag ahead of the next gesture.
					mIsSelectingText = false;
					// 不能获得焦点的防止无效
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					// 判断是否已经触发copy事件
					if (!mHasPerformedLongPress) {
						// 没有触发，移除回调
						if (mPendingCheckForLongPress != null) {
							v.removeCallbacks(mPendingCheckForLongPress);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int x = (int) event.getX();
					int y = (int) event.getY();
					// 判断是否移动超出点击边界，是的话移除回调
					mIsSelectingText = true;
					int slop = ViewConfiguration
							.get(v.getContext()).getScaledTouchSlop();
					// Cancels only when the finger leaves the view bounds widened by the slop; for
					// example, with a slop of 8 and a width of 100, x = -9 or x = 108 cancels.
					if (((x < 0 - slop) || (x >= v.getWidth() + slop)
							|| (y < 0 - slop) || (y >= v.getHeight() + slop))) {
						if (mPendingCheckForLongPress != null) {
							v.removeCallbacks(mPendingCheckForLongPress);
						}
					}
					break;
				}
				// Returning false leaves the WebView to handle the touch itself, so scrolling and
				// links still work.
				return false;
			}
		});
	}

	// 是否正在选择
	private static boolean mIsSelectingText;

	/**
	 * Synchronized on the class, so concurrent calls run one at a time.
	 */
	public static synchronized void selectAndCopyText(WebView v) {
		try {
			try {
				mIsSelectingText = true;
				WebView.class.getMethod("selectText").invoke(v, new Object[] {});
			} catch (Exception e) {
				// 不支持selectText时退回到模拟按住Shift
				try {
					WebView.class.getMethod("emulateShiftHeld").invoke(v,
							new Object[] {});
				} catch (Exception e1) {
					KeyEvent shiftPressEvent = new KeyEvent(0, 0,
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,
							0, 0);
					shiftPressEvent.dispatch(v);
				}
			}
		} catch (Throwable e) {
			throw e;
		}
	}

}
