/*
 * Lists cached categories in the left sliding menu; tapping a row highlights it and asks the host
 * activity to switch to that category. currentIndex is the highlighted row and survives
 * recreation. The cell draws the highlight for the row matching currentIndex, while a click also
 * repaints the visible rows directly. refreshListData replaces the rows from the cache, and
 * resetTag selects the first row.
 */
package com.obdanex.assistant.pages.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.slidmenu.SlidingMenuBaseActivity;
import com.obdanex.assistant.util.BitmapUtil;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.ListViewCell;

public class SlidingLeftMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private DataListView slidLeftMenuListView;
	/**
	 * Starts at 0, so the first row is highlighted until a click or restored state changes it.
	 */
	private int currentIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.slideview_left_menu_fragment, container, false);
		slidLeftMenuListView = (DataListView) v.findViewById(R.id.slid_left_menu);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("selectedItemPosition");
		}
		initListview();
	}

	/**
	 * 重新加载缓存分类管理数据，刷新界面
	 */
	public void refreshListData() {
		DataItemResult categories = AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise");
		// Rows are replaced only when the cache holds valid list data; otherwise they stay as they
		// are.
		if (categories != null && categories.isValidListData()) {
			slidLeftMenuListView.replaceData(categories);
		}
	}

	/**
	 * 重置list的选中项为第一项
	 */
	public void resetTag() {
		// The guard covers calls made before onCreateView. The notify redraws the highlight on row
		// 0, and then the first category is loaded.
		if (slidLeftMenuListView!=null) {
			currentIndex = 0;
			slidLeftMenuListView.statusChangedNotify();
			DataItemDetail item = slidLeftMenuListView.getListData().getItem(0);
			String newsid = item.getString("id").trim();
			String title = item.getString("title").trim();
			loadCategories(newsid, title);
		}
	}

	private void initListview() {
		slidLeftMenuListView.setOnItemClickListener(this);
		slidLeftMenuListView.setFooterDividersEnabled(true);
		slidLeftMenuListView.setDividerHeight(0);
		slidLeftMenuListView.setDivider(getResources().getDrawable(R.drawable.sliding_menu_left_black_line));
		slidLeftMenuListView.setSelector(R.drawable.sliding_left_menu_item_selector);
		slidLeftMenuListView.bindTextKey(R.id.slid_menu_section_name, "title");
		slidLeftMenuListView.setDataCell(new ListViewCell() {
			@Override
			public View getView(DataListAdapter listAdapter, int dataIndex, View convertView) {
				// Set before super.getView so the base cell inflates the section layout.
				layoutID = R.layout.slideview_left_menu_section;
				View tmpView = super.getView(listAdapter, dataIndex, convertView);
				BitmapDrawable bitmapDrawableFormResource = BitmapUtil.getBitmapDrawableFormResource(R.drawable.sliding_left_menu_item_foucs);
				ImageView itemBg = (ImageView) tmpView.findViewById(R.id.selectedbg);
				// A null background clears the highlight on recycled views for the other rows.
				itemBg.setBackgroundDrawable(dataIndex == currentIndex ? bitmapDrawableFormResource : null);
				return tmpView;
			}
		});
		// 加载缓存数据
		DataItemResult categories = AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise");
		if (categories != null && categories.isValidListData()) {
			slidLeftMenuListView.appendData(categories);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentIndex = position;
		Drawable draw = getActivity().getResources().getDrawable(R.drawable.sliding_left_menu_item_foucs);
		// 只遍历当前可见的子view
		for (int i = 0; i < parent.getChildCount(); i++) {
			ImageView itemBg = (ImageView) parent.getChildAt(i).findViewById(R.id.selectedbg);
			itemBg.setBackgroundDrawable((position == parent.getFirstVisiblePosition() + i) ? draw : null);
		}
		DataItemDetail item = slidLeftMenuListView.getListData().getItem(position);
		String newsid = item.getString("id").trim();
		String title = item.getString("title").trim();
		loadCategories(newsid, title);
	}

	/**
	 * 当前栏目需要从哪个栏目首页切换到指定栏目首页
	 * 
	 * @param categoryId
	 * @param title
	 */
	private void loadCategories(String categoryId, String title) {
		// Does nothing when detached or hosted by another activity type.
		if (getActivity() != null && getActivity() instanceof SlidingMenuBaseActivity) {
			((SlidingMenuBaseActivity) getActivity()).loadCategories(categoryId, title);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onActivityCreated before initListview, so the highlight survives
		// recreation.
		outState.putInt("selectedItemPosition", currentIndex);
	}
}
