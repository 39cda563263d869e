/*
 * Produces the row shown while data loads: a small progress spinner and grey text, set side by
 * side and centred, with the text always set to a fixed loading message. It builds or reuses this
 * row itself instead of calling ListViewCell.getView, so no key bindings are applied and the
 * TextView cache is left untouched.
 */
package com.cysanix.lib_v1.list;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanix.lib_v1.device.DeviceUtil;

// ListView 子视图 加载中内容;
public class ListViewLoadingCell extends ListViewCell {
    public ListViewLoadingCell() {
        super(0);
        // super(0) leaves the tag unset, so a tag owned by this cell is created here; recycled
        // rows from other cells therefore never match.
        this.CELL_TAG = new Object();
    }

    @Override
    public View getView(DataListAdapter adapter, int position, View contentView) {

        View view = null;

        // 缓存中的 View;
        if (contentView != null) {
            // Only a row carrying this cell's tag is reused; it already holds the spinner, so only
            // its text is refreshed below.
            view = (contentView.getTag() == this.CELL_TAG) ? contentView : null;
        }

        // 初始化新 view;
        if (view == null) {
            if (layoutID > 0) {
                // This branch is reached only after setLayoutID sets a positive id; if that layout
                // has no view with id TextViewID, the message step below is skipped.
                view = (View) adapter.getCacheView(layoutID, contentView, CELL_TAG);
            } else {

                // 初始化结构;
                LinearLayout rootLayout = new LinearLayout(adapter.getContext());
                AbsListView.LayoutParams rootLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                rootLayout.setLayoutParams(rootLayoutParams);
                // The root spans the list width and centres its child, which places the spinner
                // and text in the middle of the row.
                rootLayout.setGravity(Gravity.CENTER);
                rootLayout.setTag(CELL_TAG);

                LinearLayout parentLayout = new LinearLayout(adapter.getContext());
                // The inner row wraps its content, so centring it inside the root centres the
                // spinner and text as one group.
                ViewGroup.LayoutParams parentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parentLayout.setLayoutParams(parentLayoutParams);
                parentLayout.setGravity(Gravity.CENTER);
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);

                // The small spinner style comes from the platform attribute passed as the default
                // style.
                ProgressBar progressBar = new ProgressBar(adapter.getContext(), null, android.R.attr.progressBarStyleSmall);
                ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(progressParams);

                TextView textViewLayout = new TextView(adapter.getContext());
                ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final int textViewPandding = DeviceUtil.dip2px(18);
                textViewLayout.setLayoutParams(textViewParams);
                textViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textViewLayout.setPadding(textViewPandding, textViewPandding, textViewPandding, textViewPandding);
                textViewLayout.setTextColor(ColorStateList.valueOf(Color.parseColor("#777777")));
                textViewLayout.setTextSize(14);
                textViewLayout.setId(TextViewID);

                parentLayout.addView(progressBar);
                parentLayout.addView(textViewLayout);

                rootLayout.addView(parentLayout);

                view = rootLayout;
            }
        }

        // 绑定加载中信息;
        TextView tview = (TextView) view.findViewById(TextViewID);
        if (tview != null) {
            String v = "数据加载中…";

            tview.setText(v);
        }

        return view;
    }
}
