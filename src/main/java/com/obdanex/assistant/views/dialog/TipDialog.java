/*
 * Static helpers that put short-lived feedback on whichever activity AppActivities reports as
 * current: toast-style tips, a single waiting dialog tied to an optional AsyncTask, and alert or
 * confirm dialogs with one or two buttons. Each show method does nothing when there is no current
 * activity. Otherwise it builds its views inside runOnUiThread, so it may be called from any
 * thread. Static fields keep the one reused Toast, the one loading dialog with its task, and the
 * most recent button dialog. The hide and query methods read those fields.
 */
package com.obdanex.assistant.views.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.app.AppActivities;
import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.device.DeviceUtil;

public class TipDialog {

    /**
     * The loading dialog on screen, or null. showWaitingTips reuses it while it is showing, and
     * hiddenWaitingTips clears it.
     */
    private static CustomProgressDialog loadingDialog = null;
    /**
     * One Toast shared by every tip; each call swaps in a new view and duration before showing it,
     * and hiddenTips cancels it.
     */
    private static Toast tip_layer = null;
    /**
     * The most recent alert or confirm dialog. isAlertShowing checks only this one, so an older
     * dialog still open is not seen once a newer one has been created.
     */
    private static AlertDialog mGlobalDialog = null;




    public static void showTips(int strResID) {
        showTips(AppCoreInfo.getString(strResID), Toast.LENGTH_SHORT, null);
    }

    public static void showTips(String content) {
        showTips(content, Toast.LENGTH_SHORT, null);
    }

    /**
     * The tip shows only if the given activity is still the current one, so a tip requested by an
     * activity the user has since left is dropped.
     */
    public static void showTips(String content, Activity tipsShowOnActivity) {
        showTips(content, Toast.LENGTH_SHORT, tipsShowOnActivity);
    }

    public static void showLongTips(int strResID) {
        showTips(AppCoreInfo.getString(strResID), Toast.LENGTH_LONG, null);
    }

    public static void showLongTips(String content) {
        showTips(content, Toast.LENGTH_LONG, null);
    }

    /**
     * Returns with no effect for null or empty content, when no activity is current, or when
     * tipsShowOnActivity is set and is not that activity. duration is a Toast length constant.
     */
    public static void showTips(final String content, final int duration, final Activity tipsShowOnActivity) {
        final Activity activity = AppActivities.getCurrentActivity();
        if (activity != null && content != null && content.length() >= 1 && (tipsShowOnActivity == null || tipsShowOnActivity.equals(activity))) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int viewHeight = DeviceUtil.dip2px(34);
                    final int padding = DeviceUtil.dip2px(10);
                    final int layoutMargins = DeviceUtil.dip2px(26);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    layout.setGravity(Gravity.CENTER);
                    layout.setMinimumHeight(viewHeight);

                    LinearLayout popupLayout = new LinearLayout(activity);
                    LinearLayout.LayoutParams popupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The side margins keep the popup box off the screen edges when long text
                    // makes it wide.
                    popupParams.setMargins(layoutMargins, 0, layoutMargins, 0);
                    popupLayout.setLayoutParams(popupParams);
                    popupLayout.setBackgroundResource(R.drawable.common_ui_popup_bg_dark);
                    popupLayout.setPadding(padding, padding, padding, padding);
                    popupLayout.setGravity(Gravity.CENTER);
                    layout.addView(popupLayout);

                    final TextView tvContent = new TextView(activity);
                    tvContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvContent.setTextColor(Color.WHITE);
                    tvContent.setTextSize(14);
                    // The height cap and scrolling movement method keep long text from stretching
                    // the popup beyond that height.
                    tvContent.setMaxHeight(DeviceUtil.dip2px(200));
                    tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
                    popupLayout.addView(tvContent);

                    // The Toast is built once, on the application context rather than on the
                    // activity, and later calls reuse it.
                    if (tip_layer == null) {
                        tip_layer = new Toast(AppMain.getApp());
                    }
                    tip_layer.setGravity(Gravity.CENTER, 0, 0);
                    tip_layer.setDuration(duration);
                    tvContent.setText(content);
                    tip_layer.setView(layout);
                    tip_layer.show();
                }
            });
        }
    }

    /**
     * Cancels the shared Toast on the UI thread; any exception from cancel is logged and
     * swallowed. Does nothing when no activity is current or no tip was ever shown.
     */
    public static void hiddenTips() {
        final Activity activity = AppActivities.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tip_layer != null) {
                        try {
                            tip_layer.cancel();
                        } catch (Exception ex) {
                            AppUtil.print(ex);
                        }
                    }
                }
            });
        }
    }

    /**
     * The overloads below fill in null for the content, task or key listener they omit.
     */
    public static void showWaitingTips() {
        showWaitingTips(null, null, null);
    }

    public static void showWaitingTips(AsyncTask<String, Integer, DataItemResult> task) {
        showWaitingTips(null, task, null);
    }

    public static void showWaitingTips(String content) {
        showWaitingTips(content, null, null);
    }

    public static void showWaitingTips(String content, AsyncTask<String, Integer, DataItemResult> task) {
        showWaitingTips(content, task, null);
    }

    /**
     * Shows the spinner dialog or, if one is already showing, only updates its text. In that case
     * task and keyListener are ignored, and the task recorded earlier stays current.
     */
    public static void showWaitingTips(final String content, final AsyncTask<String, Integer, DataItemResult> task, final DialogInterface.OnKeyListener keyListener) {
        final Activity activity = AppActivities.getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = null;
                    // Null or empty content falls back to a fixed default message.
                    if (content != null && content.length() >= 1) {
                        msg = content;
                    } else {
                        msg = "处理中请等待…";
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.setMessage(msg);
                    } else {
                        // The task is recorded only when a new dialog is created, so the back key
                        // and stopCurrentTask act on the task of the dialog actually on screen.
                        currentTask = task;
                        loadingDialog = new CustomProgressDialog(activity, msg);
                        if (keyListener != null) {
                            loadingDialog.setOnKeyListener(keyListener);
                        } else {
                            // Default back handling cancels the recorded task and closes the
                            // dialog. Returning false leaves the key event unconsumed, so the
                            // dialog's own key handling still runs.
                            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        stopCurrentTask();
                                        hiddenWaitingTips();
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears both the dialog and the recorded task without cancelling the task; call
     * stopCurrentTask first to cancel it, as the default back handler does.
     */
    public static void hiddenWaitingTips() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            currentTask = null;
        }
    }

    /**
     * cancel(true) asks the task to stop and allows its thread to be interrupted. Any exception is
     * logged, and the field is cleared either way.
     */
    public static void stopCurrentTask() {
        if (currentTask != null) {
            try {
                currentTask.cancel(true);
            } catch (Exception ex) {
                AppUtil.print(ex);
            }
            currentTask = null;
        }
    }

    /**
     * Shared by showWaitingTips, stopCurrentTask and hiddenWaitingTips; null when no task is tied
     * to the waiting dialog.
     */
    public static AsyncTask<String, Integer, DataItemResult> currentTask = null;


    /**
     * Alerts have one button; with a null click listener that button still closes the dialog.
     */
    public static void showAlert(String content) {
        showAlert(null, content, null, null, null);
    }

    public static void showAlert(String content, DialogInterface.OnClickListener clickListener) {
        showAlert(null, content, null, clickListener, null);
    }

    public static void showAlert(String title, String content, String sure_button_text, DialogInterface.OnClickListener clickListener, DialogInterface.OnKeyListener keyListener) {
        showButtonDialog(false, title, content, sure_button_text, null, clickListener, keyListener);
    }

    public static void showConfirm(String content, DialogInterface.OnClickListener clickListener) {
        showConfirm(null, content, null, null, clickListener, null);
    }

    public static void showConfirm(String title, String content, DialogInterface.OnClickListener clickListener) {
        showConfirm(title, content, null, null, clickListener, null);
    }

    /**
     * Confirm dialogs add a second button whose press reaches clickListener as BUTTON_NEGATIVE,
     * while the first button reports BUTTON_POSITIVE.
     */
    public static void showConfirm(String title, String content, String sure_button_text, String cancel_button_text, DialogInterface.OnClickListener clickListener, DialogInterface.OnKeyListener keyListener) {
        showButtonDialog(true, title, content, sure_button_text, cancel_button_text, clickListener, keyListener);
    }

    /**
     * Builds a fresh dialog on every call, so two calls in a row put two dialogs on screen. Does
     * nothing for null or empty content or when no activity is current.
     */
    private static void showButtonDialog(final boolean isConfirmDialog, final String title, final String content, final String sure_button_text, final String cancel_button_text, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnKeyListener keyListener) {
        final Activity activity = AppActivities.getCurrentActivity();
        if (activity != null && content != null && content.length() >= 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Button listeners close the local dialog. mGlobalDialog may be replaced by a
                    // later call, but each button still dismisses the dialog it belongs to.
                    final AlertDialog dialog = mGlobalDialog = new AlertDialog.Builder(activity).create() ;
                    // The title bar is removed here, before show(), because window features cannot
                    // be requested once content exists.
                    mGlobalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mGlobalDialog.setCanceledOnTouchOutside(false);
                    if (keyListener != null) {
                        mGlobalDialog.setOnKeyListener(keyListener);
                    }
                    Window window = mGlobalDialog.getWindow();
                    window.setWindowAnimations(R.style.dialog_window_anim);
                    window.setGravity(Gravity.CENTER);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // A 720-pixel screen at density 2 gives 720 - 104 = 616 pixels of width.
                    int contentViewWidth = (int) (DeviceUtil.getScreenPixelsWidth() - 52 * DeviceUtil.getScreenDensity());
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(contentViewWidth, ViewGroup.LayoutParams.FILL_PARENT);

                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.common_dialog_msg_remind, null);

                    TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_msg_remind_title);
                    TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_msg_remind_content);
                    tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
                    TextView tvLeftButton = (TextView) dialogView.findViewById(R.id.tv_msg_remind_left);
                    TextView tvRightButton = (TextView) dialogView.findViewById(R.id.tv_msg_remind_right);
                    ImageView ivIndicator = (ImageView) dialogView.findViewById(R.id.iv_msg_remind_divider_v);

                    String dlg_title = title;
                    String dlg_btn_sure = sure_button_text;
                    String dlg_btn_cancel = cancel_button_text;

                    // A missing or empty title or button label gets a fixed default. Confirm
                    // dialogs get one default title and alerts get another.
                    if (dlg_title == null || dlg_title.length() < 1) {
                        if (isConfirmDialog) {
                            dlg_title = "信息确认";
                        } else {
                            dlg_title = "信息提示";
                        }
                    }

                    if (dlg_btn_sure == null || dlg_btn_sure.length() < 1) {
                        dlg_btn_sure = "确定";
                    }

                    tvTitle.setText(dlg_title);
                    tvContent.setText(content);
                    tvLeftButton.setText(dlg_btn_sure);
                    // The listener runs before the dialog closes, so it receives a dialog that is
                    // still showing.
                    tvLeftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                            dismissDialog(dialog);
                        }
                    });

                    if (isConfirmDialog) {
                        if (dlg_btn_cancel == null || dlg_btn_cancel.length() < 1) {
                            dlg_btn_cancel = "取消";
                        }
                        tvRightButton.setText(dlg_btn_cancel);
                        tvRightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clickListener != null) {
                                    clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                                dismissDialog(dialog);
                            }
                        });
                    } else {
                        // An alert hides the divider and the second button, and the remaining
                        // button gets its own background selector.
                        ivIndicator.setVisibility(View.GONE);
                        tvRightButton.setVisibility(View.GONE);
                        tvLeftButton.setBackgroundResource(R.drawable.common_item_notify_selector_down);
                    }

                    // Content is set after show() because AlertDialog installs its own layout when
                    // first shown and would otherwise replace dialogView.
                    mGlobalDialog.show();
                    window.setContentView(dialogView, lp);
                }
            });
        }
    }

    /**
     * Reports only the latest button dialog: false when none was created, when it is closed, or
     * when isShowing throws.
     */
    public static boolean isAlertShowing() {
        if (mGlobalDialog != null) {
            try {
                return mGlobalDialog.isShowing();
            } catch (Exception ex) {
                AppUtil.print(ex);
            }
        }
        return false;
    }

    /**
     * Same check for the waiting dialog; false once hiddenWaitingTips has cleared it.
     */
    public static boolean isWatingDialogShowing() {
        if (loadingDialog != null) {
            try {
                return loadingDialog.isShowing();
            } catch (Exception ex) {
                AppUtil.print(ex);
            }
        }
        return false;
    }

    /**
     * Called by both buttons of showButtonDialog with the dialog they belong to. Unlike the
     * showing checks, it does not catch exceptions.
     */
    public static void dismissDialog(AlertDialog dialog) {
        dialog.dismiss();
    }
}
