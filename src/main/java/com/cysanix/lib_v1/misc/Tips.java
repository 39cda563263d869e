/*
 * Lets library code ask whether an alert or a waiting dialog is on screen, by delegating both
 * checks to TipDialog.
 */
package com.cysanix.lib_v1.misc;

import com.obdanex.assistant.views.dialog.TipDialog;

// 提示框状态：回答 TipDialog 所显示的对话框
public class Tips {

    public static boolean isAlertShowing() {
        return TipDialog.isAlertShowing();
    }

    public static boolean isWatingDialogShowing() {
        return TipDialog.isWatingDialogShowing();
    }
}
