/*
 * Builds the shared list footer cells: one shown while more data loads, one offering the next
 * page. Both cells inflate the same loading layout. Each time their view is fetched, they reset
 * the layout's divider from the adapter's data count and the list's own divider height, so a
 * recycled view does not keep an earlier state. The error and empty factories supply no cell and
 * return null.
 */
package com.cysanix.settings;

import android.view.View;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.views.listview.DataPullListView;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.ListViewCell;

public class ListViewDefaultCells
{

    public static ListViewCell defaultErrorCell()
    {

        return null;
    }

    public static ListViewCell defaultEmptyCell()
    {

        return null;
    }

    /**
     * The loading footer sets its divider and its own visibility on every call, because
     * convertView may come back in either state.
     */
    public static ListViewCell defaultLoadingCell()
    {
        return new ListViewCell(R.layout.common_listview_loading_cell)
        {
            @Override
            public View getView(DataListAdapter owner, int indexNo, View convertView)
            {
                View tmpView = super.getView(owner, indexNo, convertView);
                // The layout's own divider is shown only when the list already holds data and
                // draws no divider of its own (height 0). Otherwise it is hidden, also on a
                // reused view.
                if (owner.getDataCount() != 0 && owner.getListView().getDividerHeight() == 0)
                {
                    tmpView.findViewById(R.id.listview_divider).setVisibility(View.VISIBLE);
                }
                else
                {
                    tmpView.findViewById(R.id.listview_divider).setVisibility(View.GONE);
                }
                // On a DataPullListView the footer is hidden while isRefreshNow() reports a
                // refresh, and shown otherwise. Any other list type always shows it.
                if (owner.getListView() instanceof DataPullListView)
                {
                    if (((DataPullListView) owner.getListView()).isRefreshNow())
                        tmpView.setVisibility(View.GONE);
                    else
                        tmpView.setVisibility(View.VISIBLE);
                }
                else
                {
                    tmpView.setVisibility(View.VISIBLE);
                }
                return tmpView;
            }
        };
    }

    /**
     * Reuses the loading layout as a next-page footer: the progress bar is hidden and the text is
     * replaced. Unlike the loading cell, it never changes the visibility of the whole view.
     */
    public static ListViewCell defaultMoreCell()
    {
        return new ListViewCell(R.layout.common_listview_loading_cell)
        {

            @Override
            public View getView(DataListAdapter owner, int indexNo, View convertView)
            {
                View tmpView = super.getView(owner, indexNo, convertView);
                // Same divider rule as the loading cell. For example, with 5 rows and a list
                // divider height of 0 the layout's divider shows; with 0 rows, or with a list
                // divider 1 px high, it is hidden.
                if (owner.getDataCount() != 0 && owner.getListView().getDividerHeight() == 0)
                {
                    tmpView.findViewById(R.id.listview_divider).setVisibility(View.VISIBLE);
                }
                else
                {
                    tmpView.findViewById(R.id.listview_divider).setVisibility(View.GONE);
                }

                // 隐藏加载进度条
                tmpView.findViewById(R.id.progressBar1).setVisibility(View.GONE);

                // The label is read through AppMain's app context rather than the adapter, and it
                // is set on every call, so a reused view always shows the next-page text.
                TextView text = (TextView) tmpView.findViewById(R.id.textView1);
                text.setText(AppMain.getApp().getString(R.string.common_text_show_next_page));
                return tmpView;
            }
        };
    }

}
