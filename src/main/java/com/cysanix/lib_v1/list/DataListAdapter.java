/*
 * Pages rows from a DataLoader into one DataItemResult and shows them in a list, followed by at
 * most one status row chosen by statusType. loadPage fetches on a new thread and posts the result
 * to the main looper, where onLoaded merges it and notifies. loadingPage, runningLoader and
 * pendingRefresh carry state between a request and its answer. A refresh asked for during another
 * load is queued and runs when that load ends. Results from a loader that has since been replaced
 * are dropped.
 */
package com.cysanix.lib_v1.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.settings.LocalSettings;
import com.cysanix.settings.ListViewDefaultCells;

// ListView 分页数据适配器：数据行之后最多跟一个状态行（加载中、下一页、出错、空白）
public class DataListAdapter extends BaseAdapter {

    /**
     * View-type ids; statusType also returns them, and getViewTypeCount reports 5 to cover all of
     * them.
     */
    private static final int TYPE_DATA = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_MORE = 2;
    private static final int TYPE_ERROR = 3;
    private static final int TYPE_EMPTY = 4;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DataItemResult listData = new DataItemResult();
    DataListView listView = null;

    ListViewCell dataCell = new ListViewCell();
    /**
     * Cells from ListViewDefaultCells are used when they are not null; otherwise the library cells
     * are used.
     */
    ListViewCell loadingCell = orDefault(ListViewDefaultCells.defaultLoadingCell(), new ListViewLoadingCell());
    ListViewCell moreCell = orDefault(ListViewDefaultCells.defaultMoreCell(), new ListViewMoreCell());
    ListViewCell errorCell = orDefault(ListViewDefaultCells.defaultErrorCell(), new ListViewErrorCell());
    ListViewCell emptyCell = orDefault(ListViewDefaultCells.defaultEmptyCell(), new ListViewEmptyCell());

    /**
     * When true a refresh keeps the rows on screen until page 1 arrives; otherwise they are
     * dropped at once and the loading cell shows.
     */
    public boolean keepDataWhileRefresh = false;

    /**
     * dataLoader is the current loader; runningLoader is the one the running fetch started with,
     * and is null when idle.
     */
    private DataLoader dataLoader = null;
    private DataLoader runningLoader = null;
    int pageSize = 20;
    /**
     * pageAt is the last page loaded successfully, 0 before any; loadingPage is the page in
     * flight, 0 when idle; errorPage is the page to retry after a failure.
     */
    private int pageAt = 0;
    private int loadingPage = 0;
    private int errorPage = 1;
    /**
     * Row count of the last page received; an empty page makes hasMore false, which ends paging.
     */
    private int lastPageCount = 0;
    private boolean pendingRefresh = false;

    public DataListAdapter(Context context) {
        this.context = context;
    }

    private static ListViewCell orDefault(ListViewCell cell, ListViewCell libCell) {
        return cell != null ? cell : libCell;
    }

    public Context getContext() {
        return context;
    }

    public DataListView getListView() {
        return listView;
    }

    public DataItemResult getListData() {
        return listData;
    }

    public int getDataCount() {
        return listData.getDataCount();
    }

    public DataLoader getDataLoader() {
        return dataLoader;
    }

    public boolean dataLoadNow() {
        return loadingPage > 0;
    }

    public void appendData(DataItemResult items, boolean notify) {
        if (items != null) {
            listData.appendItems(items);
            // Rows given without a loader count as all there is.
            listData.maxCount = Math.max(items.maxCount, listData.getDataCount());
            // Example: 5 rows with maxCount 0 set maxCount to 5, so the count equals maxCount and
            // hasMore stops paging.
            lastPageCount = items.getDataCount();
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setDataLoader(DataLoader loader, boolean refreshOpen) {
        dataLoader = loader;
        if (refreshOpen) {
            refreshData();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Loads page 1 again. During a load of another page or through another loader the refresh
     * waits until that load ends; during a page-1 load of the same loader it is not needed.
     */
    public void refreshData() {
        if (dataLoader == null) {
            return;
        }
        if (loadingPage > 0) {
            if (loadingPage != 1 || runningLoader != dataLoader) {
                pendingRefresh = true;
            }
            return;
        }
        if (!keepDataWhileRefresh) {
            // Clearing first leaves no rows, so only the loading row shows; with
            // keepDataWhileRefresh the old rows stay until onLoaded clears them for page 1.
            listData.clear();
        }
        loadPage(1);
        notifyDataSetChanged();
    }

    private boolean hasMore() {
        // 40 rows with maxCount 45 after a page of 20 gives true; an error gives false until a
        // retry succeeds.
        return dataLoader != null && !listData.hasError && lastPageCount > 0 && listData.getDataCount() < listData.maxCount;
    }

    private int statusType() {
        // -1 means no status row: there is no loader, or rows are present with nothing more to
        // load; the checks run in the order loading, error, more, empty.
        if (dataLoader == null) {
            return -1;
        }
        if (loadingPage > 0) {
            return TYPE_LOADING;
        }
        if (listData.hasError) {
            return TYPE_ERROR;
        }
        if (hasMore()) {
            // With automatic paging the next page shows as a loading row, and getView starts that
            // request when the row is drawn.
            return LocalSettings.LIST_VIEW_AUTO_TURNPAGE ? TYPE_LOADING : TYPE_MORE;
        }
        return listData.getDataCount() == 0 ? TYPE_EMPTY : -1;
    }

    private void loadPage(final int page) {
        // Captured so onLoaded can tell whether the loader was replaced during the fetch.
        final DataLoader loader = dataLoader;
        runningLoader = loader;
        loadingPage = page;
        new Thread() {
            @Override
            public void run() {
                DataItemResult result = null;
                try {
                    // An exception leaves result null, which onLoaded turns into an error.
                    result = loader.fetchData(DataListAdapter.this, page, pageSize);
                } catch (Exception e) {
                    AppUtil.print(e);
                }
                final DataItemResult loaded = result;
                // Posting to the main looper keeps every change to the list state and each
                // notification on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(loader, page, loaded);
                    }
                });
            }
        }.start();
    }

    private void onLoaded(DataLoader loader, int page, DataItemResult result) {
        // Cleared first, even for a replaced loader, so the queued refresh below can start.
        loadingPage = 0;
        runningLoader = null;
        // Results from a replaced loader are discarded, but they still end the load state and
        // notify.
        if (loader == dataLoader) {
            if (result == null) {
                result = new DataItemResult();
                result.hasError = true;
            }
            if (!result.hasError) {
                if (page == 1) {
                    // Page 1 replaces all rows; this is where rows kept by keepDataWhileRefresh go
                    // away.
                    listData.clear();
                }
                listData.appendItems(result);
                // Each successful page sets maxCount, overriding any value from appendData.
                listData.maxCount = result.maxCount;
                pageAt = page;
                lastPageCount = result.getDataCount();
            } else {
                // A failure keeps the rows and pageAt, so a retry requests the failed page; page 3
                // failing sets errorPage to 3 while pageAt stays 2.
                errorPage = page;
            }
            listData.hasError = result.hasError;
            listData.message = result.message;
        }
        notifyDataSetChanged();
        if (listView != null) {
            listView.onDataRefreshed();
        }
        // Runs a refresh queued during this load, now that loadingPage is 0.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshData();
        }
    }

    /**
     * A tap on the status row: the "more" cell loads the next page, the error cell retries the
     * page that failed.
     */
    void onStatusCellClick() {
        int type = statusType();
        // Taps on the loading and empty rows do nothing.
        if (type == TYPE_MORE || type == TYPE_ERROR) {
            loadPage(type == TYPE_MORE ? pageAt + 1 : errorPage);
            notifyDataSetChanged();
        }
    }

    public Object getCacheView(int layoutID, View contentView, Object tag) {
        // Reuses the recycled view only when its tag is the same object as tag (identity, not
        // equals); otherwise inflates a new view against the list without attaching it.
        if (contentView != null && contentView.getTag() == tag) {
            return contentView;
        }
        View view = LayoutInflater.from(context).inflate(layoutID, listView, false);
        view.setTag(tag);
        return view;
    }

    @Override
    public int getCount() {
        // Adds one row when there is a status; 20 rows with more to load give 21.
        return getDataCount() + (statusType() >= 0 ? 1 : 0);
    }

    @Override
    public DataItemDetail getItem(int position) {
        return listData.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getDataCount() ? TYPE_DATA : statusType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        // Data, more and error rows accept taps; loading and empty rows do not.
        return type == TYPE_DATA || type == TYPE_MORE || type == TYPE_ERROR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < getDataCount()) {
            return dataCell.getView(this, position, convertView);
        }
        switch (statusType()) {
            case TYPE_MORE:
                return moreCell.getView(this, position, convertView);
            case TYPE_ERROR:
                return errorCell.getView(this, position, convertView);
            case TYPE_EMPTY:
                return emptyCell.getView(this, position, convertView);
            default:
                // The loading row of an automatic next page starts that page once it is shown.
                if (loadingPage == 0) {
                    loadPage(pageAt + 1);
                }
                return loadingCell.getView(this, position, convertView);
        }
    }
}
