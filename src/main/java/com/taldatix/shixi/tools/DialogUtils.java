/*
 * Builds ProgressDialogs without showing them. The loading dialog cannot be closed by back or by
 * an outside touch. The progress dialog is indeterminate and ignores only outside touches, so back
 * still cancels it.
 */
package com.taldatix.shixi.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal waiting dialogs; the callers show and dismiss them.
 */
public class DialogUtils {

    public static Dialog createLoadingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("请稍候...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
