/*
 * Shows the next-page row: ListViewCell's default single-TextView row with its text centred, black
 * and set to a fixed next-page label, capped at the list width when auto height is on.
 */
package com.cysanix.lib_v1.list;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

// ListView 子视图 下一页内容;
public class ListViewMoreCell extends ListViewCell {

    public ListViewMoreCell() {
        super(0);
        // A tag of its own is needed because super(0) does not create one, and it keeps these rows
        // apart from the other cells' rows.
        this.CELL_TAG = new Object();
    }

    @Override
    public View getView(DataListAdapter adapter, int position, View contentView) {
        View view = super.getView(adapter, position, contentView);

        // 绑定下一页文字;
        TextView tview = (TextView) view.findViewById(TextViewID);
        if (tview != null) {
            String v = "下一页";

            tview.setGravity(Gravity.CENTER);
            tview.setTextColor(ColorStateList.valueOf(Color.parseColor("#000000")));
            tview.setText(v);

            if (adapter.getListView().getEnableAutoHeight()) {
                tview.setMaxWidth(adapter.getListView().getWidth());
            }
        }

        return view;
    }
}
