/*
 * Builds or reuses the row View that a DataListAdapter shows for one position, and fills the row's
 * TextViews from that position's DataItemDetail. Callers first register which view ids take which
 * item keys. getView then reuses a recycled row whose tag is this cell's CELL_TAG; otherwise it
 * gets one from the adapter or builds a default row with one TextView, and passes it to bindData.
 * A per-row cache of found TextViews is shared by getView and bindData, and it is cleared whenever
 * the key bindings change.
 */
package com.cysanix.lib_v1.list;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.device.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

// ListView 子视图
public class ListViewCell {

    /**
     * Id given to the default TextView built in getView, so subclasses can find it with
     * findViewById(TextViewID) on the returned row.
     */
    public static final int TextViewID = ListViewCell.class.hashCode();

    /**
     * Maps a view id inside the row layout to the key whose string value from the row item is
     * shown there.
     */
    private final Map<Integer, String> bindTextKeys = new HashMap<Integer, String>();

    /**
     * For each row root View, the TextViews already found for the bound ids, so findViewById runs
     * only the first time a row is bound.
     */
    private final Map<View, Map<Integer, TextView>> bindTextViews = new HashMap<View, Map<Integer, TextView>>();

    private boolean hiddenEmptyTextView = false;

    protected int layoutID = 0;

    /**
     * Identity marker stored as the tag of rows this cell creates; getView reuses a recycled row
     * only when its tag is this very object.
     */
    protected Object CELL_TAG = null;

    public ListViewCell() {
        // layoutID is already 0, so setLayoutID makes no new tag here and one is assigned on the
        // next line.
        this.setLayoutID(0);
        this.CELL_TAG = new Object();
    }

    public ListViewCell(int layoutID) {
        this.setLayoutID(layoutID);
    }

    public ListViewCell setLayoutID(int layoutID) {
        // A changed id gets a fresh tag, so rows made with the old layout no longer match and are
        // rebuilt; setting the same id again keeps the tag.
        if (this.layoutID != layoutID) {
            this.layoutID = layoutID;
            this.CELL_TAG = new Object();
        }
        return this;
    }

    public ListViewCell setHiddenEmptyTextView(boolean hiddenEmptyTextView) {
        this.hiddenEmptyTextView = hiddenEmptyTextView;
        return this;
    }

    public ListViewCell copyBindTextKeys(ListViewCell cell) {
        // Entries from the other cell are added over this one's, replacing those with the same id
        // and keeping the rest.
        for (Integer itemID : cell.bindTextKeys.keySet()) {
            this.bindTextKeys.put(itemID, cell.bindTextKeys.get(itemID));
        }
        this.bindTextViews.clear();
        return this;
    }

    public ListViewCell bindTextKey(int layoutItemElementID, String itemKey) {
        // A null key is ignored and leaves the cache intact; any accepted binding clears the
        // cached TextViews so they are looked up again.
        if (itemKey != null) {
            bindTextKeys.put(layoutItemElementID, itemKey);
            this.bindTextViews.clear();
        }
        return this;
    }

    public ListViewCell bindTextKeys(int[] layoutItemElementIDList, String[] itemKeys) {
        // Null arrays or a length mismatch, e.g. two ids with one key, change nothing; otherwise
        // ids and keys are paired by index.
        if (layoutItemElementIDList == null || itemKeys == null || layoutItemElementIDList.length != itemKeys.length)
            return this;
        for (int i = 0; i < itemKeys.length; i++) {
            bindTextKeys.put(layoutItemElementIDList[i], itemKeys[i]);
        }
        this.bindTextViews.clear();
        return this;
    }

    public ListViewCell clearTextKeys() {
        bindTextKeys.clear();
        this.bindTextViews.clear();
        return this;
    }

    public View getView(DataListAdapter adapter, int position, View contentView) {

        View view = null;

        // 缓存中的 View;
        if (contentView != null) {
            // A row tagged by another cell type or by an older layout of this cell is not reused
            // and falls through to creation.
            view = (contentView.getTag() == this.CELL_TAG) ? contentView : null;
        }

        // 初始化新 view;
        if (view == null) {
            if (layoutID > 0) {
                // With a layout resource the row comes from the adapter's getCacheView, which is
                // given the tag so the row can be matched later.
                view = (View) adapter.getCacheView(layoutID, contentView, CELL_TAG);
            } else {

                // 初始化结构;
                LinearLayout rootLayout = new LinearLayout(adapter.getContext());
                AbsListView.LayoutParams rootLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                rootLayout.setLayoutParams(rootLayoutParams);
                rootLayout.setGravity(Gravity.TOP);
                // Tagging the root lets the next getView call recognise and reuse this row.
                rootLayout.setTag(CELL_TAG);

                TextView textViewLayout = new TextView(adapter.getContext());
                ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final int textViewPandding = DeviceUtil.dip2px(18);
                textViewLayout.setLayoutParams(textViewParams);
                textViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textViewLayout.setPadding(textViewPandding, textViewPandding, textViewPandding, textViewPandding);
                textViewLayout.setTextColor(ColorStateList.valueOf(Color.parseColor("#000000")));
                textViewLayout.setTextSize(14);
                textViewLayout.setId(TextViewID);

                rootLayout.addView(textViewLayout);

                view = rootLayout;
            }
        }

        // 如果不同则移除引用过的 View;
        if (contentView != null && contentView != view) {
            // The replaced recycled row is dropped from the TextView cache so the map does not
            // keep rows the list has discarded.
            bindTextViews.remove(contentView);
        }

        if (bindTextKeys != null && bindTextKeys.size() > 0) {
            bindData(adapter, view, adapter.getItem(position));
        }

        return view;
    }

    /**
     * Writes strings from item into the bound TextViews of view; a null view or item leaves the
     * row unchanged.
     */
    private ListViewCell bindData(DataListAdapter adapter, View view, DataItemDetail item) {

        // 输入检查;
        if (view == null || item == null) {
            return this;
        }

        // 初始化上下文中引用的试图;
        Map<Integer, TextView> tviews = bindTextViews.get(view);
        // On the first binding of this row, each bound id is resolved once and cached; ids missing
        // from the layout are skipped and never written to.
        if (tviews == null) {
            tviews = new HashMap<Integer, TextView>();
            bindTextViews.put(view, tviews);
            for (Integer itemID : bindTextKeys.keySet()) {
                TextView tview = (TextView) view.findViewById(itemID);
                if (tview == null) {
                    continue;
                }
                tviews.put(itemID, tview);
            }
        }

        // 绑定数据;
        for (Integer itemID : tviews.keySet()) {
            // Each cached id is mapped back to its key, and the item's string for that key becomes
            // the text.
            String value = item.getString(bindTextKeys.get(itemID));
            tviews.get(itemID).setText(value);

            // Visibility is set both ways because a reused row may have been hidden for an earlier
            // item: empty text hides the view, and a later non-empty value shows it again.
            if (hiddenEmptyTextView) {
                if (value.length() < 1) {
                    tviews.get(itemID).setVisibility(View.GONE);
                } else {
                    tviews.get(itemID).setVisibility(View.VISIBLE);
                }
            }

        }

        return this;
    }

}
