/*
 * Manages two progress dialogs bound to the Context given at construction: a wait dialog the user
 * cannot dismiss, and a cancelable one whose negative button calls the subclass's onCancel and
 * then hides the dialog. Callers pair each show call with its matching hide call.
 */
package com.zenmerex.shane.drugs_new.main2.ble.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class BleController {
    private final ProgressDialog waitDialog;
    private final ProgressDialog cancelDialog;

    public BleController(Context context) {
        cancelDialog = new ProgressDialog(context);
        waitDialog = new ProgressDialog(context);
        new ProgressDialog(context);
    }

    public void showWaitDialog(String info) {
        waitDialog.setCancelable(false);
        waitDialog.setMessage(info);
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void showCancelableDialog(String info) {
        // Dismissing first lets a repeated call reset the message and button on a dialog that may
        // already be showing.
        cancelDialog.dismiss();
        cancelDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (dialog, i) -> {
            onCancel();
            hideCancelableDialog();
        });
        cancelDialog.setCancelable(false);
        cancelDialog.setMessage(info);    // 设置设置对话框信息
        cancelDialog.show();
    }

    public void hideCancelableDialog() {  // 隐藏对话框
        cancelDialog.dismiss();
    }

    public abstract void onCancel();
}
