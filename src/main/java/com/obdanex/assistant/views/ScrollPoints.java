package com.obdanex.assistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 翻页圆点：每页一个点，当前页的点用选中图片
 */
public class ScrollPoints extends LinearLayout {

	private int normalResID;
	private int focusResID;

	public ScrollPoints(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param count 点数
	 * @param selected 选中的点
	 * @param normalResID 普通点图片
	 * @param focusResID 选中点图片
	 * @param space 点间距（dp）
	 */
	public void initPoints(Context context, int count, int selected, int normalResID, int focusResID, int space) {
		this.normalResID = normalResID;
		this.focusResID = focusResID;
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int spacePx = (int) (space * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(context);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = i > 0 ? spacePx : 0;
			addView(point, lp);
		}
		changeSelectedPoint(selected);
	}

	public void changeSelectedPoint(int selected) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == selected ? focusResID : normalResID);
		}
	}
}
