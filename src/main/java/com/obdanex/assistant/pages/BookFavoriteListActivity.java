/*
 * Lists favorites stored in the cache database group "CORE_COLLECT_NEWS", 30 per page, and lets
 * the user delete them in an edit mode. The isEdit flag links the edit button, the row cell and
 * the item-click handler. In edit mode each row shows a delete icon and item clicks are turned
 * off; otherwise a tap opens the detail page. The data loader uses the stored total to decide
 * whether the edit button can be pressed. The empty cell recolours the button when there is
 * nothing to show.
 */
package com.obdanex.assistant.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.book_detail.BookDetailInfoActivity;
import com.obdanex.assistant.ui.BasicActivity;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.DataLoader;
import com.cysanix.lib_v1.list.ListViewCell;

@SuppressLint("ResourceAsColor")
public class BookFavoriteListActivity extends BasicActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	public final static int BOOK_FAVORITE_LIST_ACTIVITY_CODE = 5099;
	
	private TextView editBtn;
	private DataListView listview = null;
	/**
	 * True while edit mode is on. Each row reads it when bound, so any change must be followed by
	 * notifyDataSetChanged before the rows reflect it.
	 */
	private boolean isEdit = false;
	
	public static void showBookFavorite(Context context) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(context, BookFavoriteListActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}


	/**
	 * The empty cell uses listview and editBtn. Both are assigned in setupViews before
	 * initListView attaches this cell, so that order must be kept.
	 */
	private BookFavoriteListEmptyCell bookFavoriteEmptyCell = new BookFavoriteListEmptyCell() {

		@Override
		public View getView(DataListAdapter dataListAdapter, int position,
				View convertView) {
			View cellView = super.getView(dataListAdapter, position,
					convertView);
			// super.getView has just set nullLayout, so the resize takes effect. If the list is
			// not measured yet, its height is 0 and setLayoutHeght leaves the layout unchanged.
			setLayoutHeght(listview.getMeasuredHeight());
			setEmptyCellText(R.drawable.new_collect_empty,
					getString(R.string.book_favorite_empty),"");
			editBtn.setTextColor(getResources().getColor(R.color.list_item_content));
			return cellView;
		}
	};

	@Override
	protected void onInitParams(Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.book_favorite_list);
		editBtn = (TextView) findViewById(R.id.edit_btn);
		editBtn.setOnClickListener(this);
		listview = (DataListView) findViewById(R.id.listview);
		initListView();
	}

	/**
	 * 初始化收藏列表 *
	 */
	private void initListView() {

		// This page size of 30 is what fetchData receives as pageSize.
		listview.setPageSize(30);
		listview.setEmptyCell(bookFavoriteEmptyCell);
		listview.setDataCell(new ListViewCell(R.layout.book_favorite_list_item) {
			@Override
			public View getView(final DataListAdapter dataListAdapter,final int position, View convertView) {
				convertView = super.getView(dataListAdapter, position,
						convertView);
				ImageView deleteIcon = (ImageView)convertView.findViewById(R.id.detele_icon);
				// Outside edit mode the icon's listener is cleared, so a recycled row does not
				// keep a delete action tied to an older position.
				if(isEdit){
					deleteIcon.setVisibility(View.VISIBLE);
					deleteIcon.setImageResource(R.drawable.news_collect_delete_checked);
					deleteIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deletes the cache record by the row's "id", removes the row at the
							// captured position, then refreshes. The refresh rebinds the visible
							// rows, so each icon's listener gets its new position.
							if(listview.getAdapter().getItem(position) !=null ){
								AppCoreInfo.getCacheDB().removeItemCache("CORE_COLLECT_NEWS", listview.getDataListAdapter().getItem(position).getString("id"));	
								listview.getDataListAdapter().getListData().removeByIndex(position);//list 移除			
								listview.getDataListAdapter().notifyDataSetChanged();
								// After the last row is removed, the button goes back to the Edit
								// label and stops accepting clicks.
								if (listview.getDataListAdapter().getDataCount()==0) {
									editBtn.setText(getString(R.string.common_text_edit));
									editBtn.setClickable(false);
								}
							}
						}
					});
				}else{
					deleteIcon.setVisibility(View.GONE);
					deleteIcon.setOnClickListener(null);
				}
			

				convertView.setBackgroundResource(R.drawable.common_item_selector);
				return convertView;
			}
		});
		listview.setDataLoader(new DataLoader() {
			@Override
			public DataItemResult fetchData(DataListAdapter dataListAdapter,int pageAt, int pageSize) {
				// Reads one page of the group; this call takes pageSize before pageAt. maxCount is
				// the group's total record count, not the page length, and the edit button is
				// clickable only when that total is nonzero.
				DataItemResult dbData = AppCoreInfo.getCacheDB().getCacheItemList("DATA_BIN_VALUE", "CORE_COLLECT_NEWS",pageSize, pageAt);
				dbData.maxCount =(int)AppCoreInfo.getCacheDB().getCacheItemSize("DATA_BIN_VALUE", "CORE_COLLECT_NEWS","");
				if (dbData.maxCount!=0) {
					editBtn.setClickable(true);
				}else{
					editBtn.setClickable(false);
				}
				return dbData;
			}
		});
		// The "title" key fills text_title and the "summary" key fills text_content on each row.
		listview.bindTextKeys(
				new int[] { R.id.text_title, R.id.text_content }, new String[] {
						"title", "summary" });
		listview.setOnItemClickListener(this);
	
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected row index under "position". The restore below reads it back and falls
        // back to 0 when there is no bundle.
        if (outState != null)
            outState.putInt("position", this.listview.getSelectedItemPosition());
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        int selection = 0;
        if (savedInstanceState != null)
            selection = savedInstanceState.getInt("position");
        this.listview.setSelection(selection);
        super.onRestoreInstanceState(savedInstanceState);
    }
    
	@Override
	public void onResume() {
		// When the screen returns with no rows loaded, the edit button is reset to Edit and
		// disabled.
		if(listview.getDataListAdapter().getDataCount()==0){
			editBtn.setText(getString(R.string.common_text_edit));
			editBtn.setClickable(false);
		}
		super.onResume();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn:
			// Entering edit mode shows Done and removes the item-click listener, so row taps do
			// not open the detail page. Leaving edit mode puts it back. The following
			// notifyDataSetChanged rebinds rows so the delete icons appear or disappear.
			if(isEdit){
				isEdit = false;
				editBtn.setText(getString(R.string.common_text_edit));
				listview.setOnItemClickListener(this);
			}else{
				isEdit = true;
				editBtn.setText(getString(R.string.common_text_done));
				listview.setOnItemClickListener(null);
			}
			listview.getDataListAdapter().notifyDataSetChanged();
			
			break;
			
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// isEdit is checked here as well as by removing the listener. Opens the detail page with
		// the row's "id", its index, an empty string and a callback. When that callback is invoked
		// with an index, it removes that row and refreshes the list.
		if(parent == listview && !isEdit){
			String newID = listview.getListData().getItem(position).getString("id");
			BookDetailInfoActivity.showBookPage(this, newID, position, "",new FavoriteListCallBack() {
				@Override
				public void refreshList(int position) {
					listview.getDataListAdapter().getListData().removeByIndex(position);
					listview.getDataListAdapter().notifyDataSetChanged();
				}
			});
		}
	}
	
	/**
	 * The position passed is an index into the list's data, as used by removeByIndex.
	 */
	public static interface FavoriteListCallBack{
		void refreshList(int position);
	}
}
