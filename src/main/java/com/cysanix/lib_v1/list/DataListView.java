/*
 * ListView that owns a DataListAdapter created in init and forwards loader, page size, cell and
 * data calls to it. It turns list positions into data positions by subtracting header views and
 * sends taps on the status row to the adapter for paging or retry. Scroll state changes go to
 * three hooks for subclasses. It can also stretch to the height of all its rows and block
 * scrolling by swallowing move events.
 */
package com.cysanix.lib_v1.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;

// 分页加载数据的 ListView
public class DataListView extends ListView {

    /**
     * Set in init, which each constructor calls.
     */
    protected DataListAdapter listAdapter = null;

    /**
     * Keeps the text keys bound on the list, so a data cell set later gets them too.
     */
    private final ListViewCell textKeys = new ListViewCell();
    /**
     * The app's click listener; it receives data indexes, not list positions.
     */
    private OnItemClickListener itemClickListener = null;
    private DataRefreshedListener refreshedListener = null;
    private boolean scrollEnable = true;
    private boolean autoHeight = false;

    public DataListView(Context context) {
        super(context);
        init(context);
    }

    public DataListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Subclasses add their header views before calling this, since the adapter is set here.
     */
    protected void init(Context context) {
        listAdapter = new DataListAdapter(context);
        // The back link lets the adapter inflate cells against this list and report each finished
        // load to onDataRefreshed.
        listAdapter.listView = this;
        setAdapter(listAdapter);
        // Positions reach the app as data positions; taps on the status row page or retry.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, list position 1 is data index 0; a negative index means a
                // header was tapped, and it is ignored.
                int index = position - getHeaderViewsCount();
                if (index >= listAdapter.getDataCount()) {
                    listAdapter.onStatusCellClick();
                } else if (index >= 0 && itemClickListener != null) {
                    itemClickListener.onItemClick(DataListView.this, view, index, id);
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than fling and touch scroll, that is idle, goes to
                // listViewStateIdle.
                if (scrollState == SCROLL_STATE_FLING) {
                    listViewStateFling();
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    listViewStateTouchScroll();
                } else {
                    listViewStateIdle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    // 滑动状态回调，子类覆盖
    protected void listViewStateFling() {
    }

    protected void listViewStateIdle() {
    }

    protected void listViewStateTouchScroll() {
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Overridden to store the listener instead of replacing the internal one installed in
        // init.
        itemClickListener = listener;
    }

    public void setOnRefreshedListener(DataRefreshedListener listener) {
        refreshedListener = listener;
    }

    void onDataRefreshed() {
        if (refreshedListener != null) {
            // Called by the adapter on the main thread after each load ends, including failed
            // loads and loads from a replaced loader.
            refreshedListener.onRefreshed(this);
        }
    }

    public DataListAdapter getDataListAdapter() {
        return listAdapter;
    }

    public void setDataLoader(DataLoader dataLoader) {
        // Setting a loader always starts loading page 1.
        listAdapter.setDataLoader(dataLoader, true);
    }

    public DataLoader getDataLoader() {
        return listAdapter.getDataLoader();
    }

    public void setPageSize(int pageSize) {
        listAdapter.pageSize = pageSize;
    }

    public void setDataCell(ListViewCell cell) {
        // The new cell gets every text key bound so far, so keys bound before or after replacing
        // the cell both apply.
        cell.copyBindTextKeys(textKeys);
        listAdapter.dataCell = cell;
        listAdapter.notifyDataSetChanged();
    }

    public void setItemLayoutID(int layoutID) {
        listAdapter.dataCell.setLayoutID(layoutID);
    }

    public void setLoadingCell(ListViewCell cell) {
        // Unlike setDataCell these do not notify, so the new cell is used the next time the list
        // asks for that row.
        listAdapter.loadingCell = cell;
    }

    public void setErrorCell(ListViewCell cell) {
        listAdapter.errorCell = cell;
    }

    public void setEmptyCell(ListViewCell cell) {
        listAdapter.emptyCell = cell;
    }

    public void bindTextKey(int layoutItemElementID, String itemKey) {
        // Bound in both places: textKeys for cells set later, dataCell for the current one.
        textKeys.bindTextKey(layoutItemElementID, itemKey);
        listAdapter.dataCell.bindTextKey(layoutItemElementID, itemKey);
    }

    public void bindTextKeys(int[] layoutItemElementIDList, String[] itemKeys) {
        textKeys.bindTextKeys(layoutItemElementIDList, itemKeys);
        listAdapter.dataCell.bindTextKeys(layoutItemElementIDList, itemKeys);
    }

    public DataItemResult getListData() {
        return listAdapter.getListData();
    }

    public int getDataCount() {
        return listAdapter.getDataCount();
    }

    public DataItemDetail getItem(int index) {
        return listAdapter.getItem(index);
    }

    public void appendData(DataItemResult items) {
        // The appended rows also raise maxCount to at least the row count, which can end paging.
        listAdapter.appendData(items, true);
    }

    public void replaceData(DataItemResult items) {
        // Clears without notifying; appendData then notifies once after the new rows are in.
        listAdapter.getListData().clear();
        listAdapter.appendData(items, true);
    }

    public void refreshData() {
        listAdapter.refreshData();
    }

    public void statusChangedNotify() {
        // For changes made directly to getListData() that the adapter cannot detect.
        listAdapter.notifyDataSetChanged();
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    /**
     * With auto height the list takes the height of all its rows (inside a ScrollView, say).
     */
    public void setEnableAutoHeight(boolean enable) {
        autoHeight = enable;
        requestLayout();
    }

    public boolean getEnableAutoHeight() {
        return autoHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoHeight) {
            // An AT_MOST spec with a huge size makes ListView measure every row and take their
            // total height; the shift keeps the size clear of the two top bits that MeasureSpec
            // uses for the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A list that may not scroll swallows the moves; taps still reach the rows.
        if (!scrollEnable && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
