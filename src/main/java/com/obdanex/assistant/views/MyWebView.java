package com.obdanex.assistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.obdanex.assistant.ui.BasicActivity;

/**
 * 文章详情页使用的 WebView
 * 
 * 绑定所在的 Activity，Activity 关闭、视图移除时停止加载并释放页面，
 * 之后到达的图片下载结果不再送入已关闭的页面。
 */
public class MyWebView extends WebView {

	private BasicActivity activity = null;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindActivity(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (activity != null && activity.isFinishing()) {
			stopLoading();
			destroy();
			activity = null;
		}
	}
}
