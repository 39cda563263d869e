/*
 * Shows the no-data row: it reuses ListViewCell's default single-TextView row, restyles the text
 * centred and grey, and shows the list data's trimmed message, or a fixed empty notice when that
 * message is blank.
 */
package com.cysanix.lib_v1.list;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

// ListView 子视图 空白内容;
public class ListViewEmptyCell extends ListViewCell {
    public ListViewEmptyCell() {
        super(0);
        // super(0) leaves the tag unset because the id does not change, so this cell gets its own
        // tag and its rows are not reused by other cells.
        this.CELL_TAG = new Object();
    }

    @Override
    public View getView(DataListAdapter adapter, int position, View contentView) {
        View view = super.getView(adapter, position, contentView);

        // 绑定提示信息;
        TextView tview = (TextView) view.findViewById(TextViewID);
        if (tview != null) {
            String v = "数据为空！";

            if (adapter.getListData().message.trim().length() > 0) {
                v = adapter.getListData().message.trim();
            }

            tview.setGravity(Gravity.CENTER);
            tview.setTextColor(ColorStateList.valueOf(Color.parseColor("#777777")));
            tview.setText(v);

            // With auto height on, the text is capped at the list view's current width.
            if (adapter.getListView().getEnableAutoHeight()) {
                tview.setMaxWidth(adapter.getListView().getWidth());
            }
        }

        return view;
    }
}
