/*
 * Shows either a loading state or a load-failed state in one view, made of a progress bar and a
 * line of text. It starts in the loading state. The error state hides the progress bar, shows a
 * retry message and makes its inner layout tappable. A tap in that state switches back to loading
 * and then tells the CommonLoadClick callback, so the caller can start the load again.
 */
package com.obdanex.assistant.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdanex.assistant.R;

/**
 * 通用加载失败的界面
 * 
 * 里面包括了，progressbar+loading TextView
 * 
 *
 */
public class LoadingTextView extends LinearLayout implements View.OnClickListener {

	private Context context;
	/**
	 * The layout is inflated with this view as its root and attached to it, so loadingView is this
	 * view itself, and hiding it hides the whole component.
	 */
	private View loadingView;

	private ProgressBar mProgress;
	private TextView mLoadingText;
	private LinearLayout mBgLayout;// 背景布局
	
	private CommonLoadClick mCallback;

	public LoadingTextView(Context context) {
		super(context);
		this.context = context;

		initView(context);
	}

	public LoadingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initView(context);
	}

	private void initView(Context context) {
		loadingView = LayoutInflater.from(context).inflate(
				R.layout.common_loading, this, true);

		mProgress = (ProgressBar) loadingView.findViewById(R.id.common_detail_progress);
		mLoadingText = (TextView) loadingView
				.findViewById(R.id.common_detail_loading_text);
		mBgLayout = (LinearLayout) loadingView.findViewById(R.id.layout);

		showLoadingView();
	}

	public void setBackground(int id) {

		// An id of zero or below falls back to the white color resource.
		mBgLayout.setBackgroundResource(id <= 0 ? R.color.white : id);
	}
	
	/**
	 * 实现加载后显示不同的提示语
	 */
	public void setLoadingText(String text) {
		mLoadingText.setText(text);
	}

	public void showErrorLoadingView() {
		showErrorLoadingView("");
	}

	public void showErrorLoadingView(String errortext) {

		// An empty string selects the default retry message; any other text, including whitespace,
		// is shown as given.
		mLoadingText.setText("".equals(errortext) ? context
				.getString(R.string.common_error_load_data_retry) : errortext);
		loadingView.setVisibility(View.VISIBLE);
		mLoadingText.setTextColor(Color.parseColor(context
				.getString(R.color.deepthingrey)));
		loadingView.findViewById(R.id.company_loding_layout)
				.setOnClickListener(this);
		mProgress.setVisibility(View.GONE);
	}

	public void showLoadingView() {
		showLoadingView("");
	}

	public void showLoadingView(String text) {
		mLoadingText.setTextColor(Color.parseColor(context
				.getString(R.color.deepthingrey)));
		mLoadingText.setText("".equals(text) ? context
				.getString(R.string.common_text_data_loading) : text);
		mProgress.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hiddenLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * A null callback is ignored, and any callback set earlier is kept.
	 */
	public void setOnLoadingClick(CommonLoadClick cb) {
		if (cb != null) {
			mCallback = cb;
			loadingView.setOnClickListener(this);
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_loding_layout:
			// The progress bar is visible only while loading, so taps during loading are ignored
			// and each error state triggers at most one retry.
			if (mProgress.getVisibility() != View.VISIBLE) {
				showLoadingView();

				if (mCallback != null) {
					mCallback.onCommonLoadClick(v.getId());
				}
			}
			break;
		default:
			break;
		}
	}

	public interface CommonLoadClick {
		void onCommonLoadClick(int viewId);
	}
}
