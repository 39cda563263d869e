/*
 * Base class for one page of DataPageFlipView. It receives the adapter and the row at its index
 * through bindData and keeps that index as its view id. Building is deferred until the page has a
 * non-zero size. Subclasses build once in initView, then get onReSize for later sizes and
 * activeView when the page is selected.
 */
package com.cysanix.lib_v1.flip;

import android.content.Context;
import android.widget.LinearLayout;

import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.list.DataListAdapter;

// 翻页视图中的一页；页码即 getId()
public abstract class DataPageFlipDetailView extends LinearLayout {

    protected DataItemDetail detailData = null;
    private DataListAdapter adapter = null;
    private boolean viewInited = false;

    public DataPageFlipDetailView(Context context) {
        super(context);
    }

    void bindData(DataListAdapter adapter, int index) {
        this.adapter = adapter;
        this.detailData = adapter.getItem(index);
        setId(index);
    }

    public DataListAdapter getAdapter() {
        return adapter;
    }

    public DataItemDetail getListItem() {
        return detailData;
    }

    /**
     * Builds the page once it has its size; later size changes go to onReSize.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w < 1 || h < 1) {
            return;
        }
        // Posted so building runs after the current layout pass; the flag makes the first posted
        // call build the page and every later one only resize it.
        post(new Runnable() {
            @Override
            public void run() {
                if (viewInited) {
                    onReSize(w, h);
                } else {
                    viewInited = true;
                    initView();
                }
            }
        });
    }

    // 页面构建（已有宽高）
    public abstract void initView();

    // 页面成为当前页
    public abstract void activeView();

    public abstract void onReSize(int width, int height);

    public abstract Object getViewData();
}
