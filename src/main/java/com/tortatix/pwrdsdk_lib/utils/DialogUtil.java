package com.tortatix.pwrdsdk_lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;

/**
 * Shows the SDK's dialogs only while the activity they belong to is alive.
 */
public class DialogUtil {

    public static void show(Dialog dialog) {
        Activity activity = findActivity(dialog.getContext());
        // With no Activity in the context chain, such as an application context, the dialog is
        // still shown. Showing on a finishing or destroyed Activity can fail because its window
        // token is no longer valid.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            FileLogger.error("---DialogUtil---activity gone, dialog not shown");
            return;
        }
        dialog.show();
    }

    public static void showDialog(Dialog dialog) {
        show(dialog);
    }

    /**
     * A request failed: shows its message and code with a button that retries it.
     */
    public static void showRetryDialog(Context context, int code, String msg, DialogInterface.OnClickListener retryListener) {
        // Reads as "msg (code)", e.g. "Network error (500)". Back cannot dismiss it, so the retry
        // button is the only way out.
        show(new AlertDialog.Builder(context)
                .setMessage(msg + " (" + code + ")")
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(context, "global_lib_retry"), retryListener)
                .create());
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers such as the ContextThemeWrapper a dialog is built on until an Activity
        // turns up. Returns null when the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
