/*
 * Builds and immediately shows a loading popup: a box holding an indeterminate spinner and a
 * single-line white label, centred in a window whose width is the screen width minus a fixed
 * margin. The constructor does all the work, so creating an instance is enough to put it on
 * screen. Touching outside the popup does not close it. setMessage later swaps the label text in
 * place.
 */
package com.obdanex.assistant.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.device.DeviceUtil;

public class CustomProgressDialog extends AlertDialog {

    private int viewHeight = DeviceUtil.dip2px(34);
    private int paddingH = DeviceUtil.dip2px(24);
    private int paddingV = DeviceUtil.dip2px(10);
    private int progressSize = DeviceUtil.dip2px(26);
    int layoutMargins = DeviceUtil.dip2px(26);

    private ProgressBar mProgressBar = null;
    private TextView tvContent = null;

    /**
     * The style resource goes to the AlertDialog super constructor before initView runs, so it
     * applies to the window that initView fills.
     */
    public CustomProgressDialog(Context context, String msg) {
        super(context, R.style.custom_progress_dialog);
        initView(context, msg);
    }

    private void initView(Context mContext, String msg) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setMinimumHeight(viewHeight);

        LinearLayout popupLayout = new LinearLayout(mContext);
        popupLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        popupLayout.setBackgroundResource(R.drawable.common_ui_popup_bg_dark);
        popupLayout.setPadding(paddingH, paddingV, paddingH, paddingV);
        popupLayout.setGravity(Gravity.CENTER);
        layout.addView(popupLayout);

        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(progressSize, progressSize));
        mProgressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.common_progress_refresh_rote));
        popupLayout.addView(mProgressBar);

        tvContent = new TextView(mContext);
        tvContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(paddingH, 0, 0, 0);
        tvContent.setTextColor(Color.WHITE);
        tvContent.setTextSize(14);
        tvContent.setSingleLine(true);
        // The built-in loading string is set first and is replaced below only when msg is
        // non-null, so passing null keeps that default.
        tvContent.setText(R.string.common_custom_progress_dialog_loading);
        popupLayout.addView(tvContent);

        if (msg != null) {
            tvContent.setText(msg);
        }
        // The width is the screen width less 52 times the density; on a 1080-pixel screen with
        // density 3 that is 1080 - 156 = 924 pixels.
        int contentViewWidth = (int) (DeviceUtil.getScreenPixelsWidth() - 52 * DeviceUtil.getScreenDensity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(contentViewWidth, ViewGroup.LayoutParams.FILL_PARENT);
        // show() has to come before setContentView: AlertDialog installs its own layout when it is
        // first shown, and that would replace a content view set earlier.
        show();
        setContentView(layout, lp);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Changes the label while the dialog stays visible, without rebuilding it; TipDialog uses this
     * when a waiting tip is requested while one is already showing.
     */
    public void setMessage(String msg) {
        if (tvContent != null) {
            tvContent.setText(msg);
        }
    }
}
