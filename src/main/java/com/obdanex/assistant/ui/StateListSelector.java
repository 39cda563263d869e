/*
 * Builds StateListDrawable and ColorStateList objects from a resource pair or a color pair, for
 * list rows, text and check boxes. Both types use the first entry whose states match the view, so
 * the focused, pressed and checked entries are listed before the general one.
 */
package com.obdanex.assistant.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * listview背景颜色、字体颜色、复选框选择的StateListDrawable的构建
 *
 */

public class StateListSelector {

	/**
	 * 返回StateListDrawable,并对于不同的状态设置不同的背景颜色
	 * @param pressedid
	 *            为当获取焦点时的背景id
	 * @param unpressedid
	 *            为丧失焦点时的背景id
	 * @return
	 */
	public static StateListDrawable getDrawableSelector(Context context,int unpressedid, int pressedid){
		StateListDrawable drawable = new StateListDrawable();
		Drawable unpressedDrawable =context.getResources().getDrawable(unpressedid);
		Drawable pressedDrawable = context.getResources().getDrawable(pressedid);
		drawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		// A view that is both pressed and enabled matches the pressed entry first and shows
		// pressedDrawable; this entry applies only when none of the earlier states hold.
		drawable.addState(new int[] { android.R.attr.state_enabled }, unpressedDrawable);
		return drawable;
	}

	/**
	 * 设置获取焦点时,文字的颜色
	 * @param pressedColor
	 *             为当获取焦点时文字颜色
	 * @param unpressedColor
	 *             为丧失焦点时文字的颜色
	 * @return
	 */
	public static ColorStateList getColorSelector(int unpressedColor,int pressedColor){
		int[][] stateList = new int[][]{ new int[]{android.R.attr.state_pressed},
									   new int[]{android.R.attr.state_focused}, 
									   new int[]{android.R.attr.state_window_focused} 
									  };
		
		// Colors pair with stateList by index: pressed and focused take pressedColor, and a view
		// in a focused window with neither state takes unpressedColor.
		int[] colorList = new int[]{pressedColor, pressedColor, unpressedColor};
		return new ColorStateList(stateList, colorList);
	}
	
	/**
	 * CheckBox状态select
	 * @param context
	 * @param unpressedid
	 * @param pressedid
	 * @return
	 */
	public static StateListDrawable getCheckSelector(Context context,int unpressedid, int pressedid){
		StateListDrawable drawable = new StateListDrawable();
		Drawable unpressedDrawable =context.getResources().getDrawable(unpressedid);
		Drawable pressedDrawable = context.getResources().getDrawable(pressedid);
		drawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		// A checked box also shows the pressed drawable, so checked and pressed look alike.
		drawable.addState(new int[] { android.R.attr.state_checked }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled }, unpressedDrawable);
		return drawable;
	}
}
