/*
 * Base observer that unwraps each StandardBaseResult before subclasses see it. Code 0 passes
 * getResult to onSuccess, and any other code becomes an onError call. When the server gives both a
 * message and a known message type, that message is first shown to the user as a dialog or a
 * toast. Subclasses implement onSuccess and onError; this class only routes the result.
 */
package com.tortatix.pwrdsdk_lib.observer.base;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.pwrdsdk_base.net.observer.ResponseObserver;
import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_lib.utils.DialogUtil;

abstract public class DataObserver<T> extends ResponseObserver<T> {

    protected DataObserver(Context context) {
        super(context);
    }

    @Override
    public void onNext(final StandardBaseResult<T> result) {
        // Without a context the result is dropped: neither onSuccess nor onError runs.
        if (mContext == null) {
            return;
        }
        if (result == null) {
            // A null result is reported with code 0, the same value that means success in result
            // codes.
            onError(0, "data from server is null");
        } else if (result.getCode() != 0) {
            if (!(TextUtils.isEmpty(result.getMessage())
                    || TextUtils.isEmpty(result.getMessageType()))) {
                // Both strings are non-empty here; type matching is exact and case-sensitive.
                switch (result.getMessageType()) {
                    case "ALERT":
                        DialogUtil.show(new AlertDialog.Builder(mContext)
                                .setMessage(String.valueOf(result.getMessage()))
                                .setCancelable(false)
                                .setPositiveButton(
                                        ResourceUtils.getString(mContext,
                                                "global_lib_alert_ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // onError is deferred until OK is pressed. The
                                                // dialog cannot be cancelled, so that button is the
                                                // only way to reach it.
                                                onError(
                                                        result.getCode(),
                                                        result.getMessage()
                                                );
                                            }
                                        }
                                )
                                .create());
                        break;
                    case "TOAST":
                        ToastUtil.showLong(String.valueOf(result.getMessage()));
                        onError(
                                result.getCode(),
                                result.getMessage()
                        );
                        break;
                    default:
                        // An unknown type reports code -1 with the type string as the message, so
                        // the server's code and text are not passed on.
                        onError(
                                -1,
                                result.getMessageType()
                        );
                        FileLogger.error("---DataObserver---message type not exist");
                }
            } else {
                // Reached when the message or messageType is empty: no UI is shown.
                onError(result.getCode(), result.getMessage());
            }
        } else {
            // getResult is passed on unchanged, with no null check here.
            onSuccess(result.getResult());
        }
    }
}
