/*
 * Shows a centred, title-less list dialog of operations and reports which row was tapped. Each
 * constructor forwards to showDialog, which fills the list from the DataItemResult and picks a row
 * cell. It then shows the dialog and, after that, installs the content view and a click listener.
 * A tap hands the row position to the DialogItemClick callback and then closes the dialog.
 */
package com.obdanex.assistant.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.device.DeviceUtil;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.ListViewCell;


public class OperationSelectDialog extends AlertDialog {

    /**
     * Receives the position the list reports for the tapped row.
     */
    public interface DialogItemClick{
        void onDialogItemClick(int position);
    }

    private Window window = null;
    private DialogItemClick callback = null;

    public OperationSelectDialog(Context context,DataItemResult items,DialogItemClick mCallback) {
        super(context);
        showDialog(context, null,null,items,mCallback);
    }

    public OperationSelectDialog(Context context,String statusName,DataItemResult items,DialogItemClick mCallback) {
        super(context);
        showDialog(context, statusName,null,items,mCallback);
    }

    public OperationSelectDialog(Context context,String statusName,ListViewCell cell,DataItemResult items,DialogItemClick mCallback) {
        super(context);
        showDialog(context, statusName,cell,items,mCallback);
    }

    /**
     * requestWindowFeature must run before the dialog has content, which is why it is the first
     * window call here, well ahead of show().
     */
    public void showDialog(Context mContext,String statusName,ListViewCell cell,DataItemResult items,DialogItemClick mCallback) {
        this.callback = mCallback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        int contentViewWidth = (int)(DeviceUtil.getScreenPixelsWidth() - 52 * DeviceUtil.getScreenDensity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(contentViewWidth, ViewGroup.LayoutParams.FILL_PARENT);

        windowDeploy();
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_operation_select,null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_select_title);
        // A null statusName leaves whatever title text the inflated layout already holds.
        if (statusName != null) {
            tvTitle.setText(statusName);
        }
        DataListView dialogListView = (DataListView) dialogView.findViewById(R.id.dlv_operation_select);
        dialogListView.setDivider(null);
        dialogListView.appendData(items);
        // A default cell is built only when none is supplied; a caller's cell is used unchanged
        // and gets none of the row styling below.
        cell = cell == null ? new ListViewCell(R.layout.fans_dialog_operation_select_item) {
            @Override
            public View getView(DataListAdapter adapter, int position, View convertView) {
                View view = super.getView(adapter, position, convertView);
                TextView textView = (TextView) view.findViewById(R.id.tv_operation_select_item);
                if(items != null){
                    // The last row drops its icon and takes the bottom-edge selector; with 3 items
                    // only position 2 equals 3 - 1. Every other row sets both back, because a
                    // recycled convertView may still carry the last-row look.
                    if (items.getDataCount() - 1 == position) {
                        ((ImageView)view.findViewById(R.id.iv_operation_select_item)).setVisibility(View.GONE);
                        ((LinearLayout)view.findViewById(R.id.layout)).setBackgroundResource(R.drawable.common_item_selector_down);
                    }else{
                        ((ImageView)view.findViewById(R.id.iv_operation_select_item)).setVisibility(View.VISIBLE);
                        ((LinearLayout)view.findViewById(R.id.layout)).setBackgroundResource(R.drawable.common_item_selector);
                    }
                    // Row text comes from each item's "title" field; when items is null the row is
                    // returned exactly as inflated.
                    textView.setText(items.getItem(position).getString("title"));
                }
                return view;
            }
        } : cell;
        dialogListView.setDataCell(cell);
        // The content view is set after show() because AlertDialog installs its own layout on
        // first show and would otherwise replace dialogView.
        show();
        setContentView(dialogView, lp);

        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no callback a tap does nothing, and the dialog stays open until the user
                // touches outside it or backs out.
                if(callback != null){
                    callback.onDialogItemClick(position);
                    dismissDidalog();
                }

            }
        });
    }

    private void windowDeploy(){
        window = getWindow();
        window.setWindowAnimations(R.style.dialog_window_anim);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void dismissDidalog(){
        if (this.isShowing())
            this.dismiss();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


}
