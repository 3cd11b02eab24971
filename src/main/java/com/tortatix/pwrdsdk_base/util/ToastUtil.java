/*
 * Shows toasts from any thread by posting the work to a Handler on the main looper. A single toast
 * is kept: each new one cancels and replaces the previous, so quick successive calls show the
 * latest text rather than a queue of toasts.
 */
package com.tortatix.pwrdsdk_base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tortatix.pwrdsdk_base.AppContextHolder;

public class ToastUtil {
    /**
     * The last shown toast, or null after cancelToast; showToast writes it on the main thread.
     */
    private static Toast toast;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程Handler，用于处理主线程任务

    /**
     * 取消Toast的展示
     */
    public static void cancelToast(){
        if (toast != null){
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 展示短Toast
     * @param text Toast显示内容
     */
    public static void showShort(@NonNull final CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 展示长Toast
     * @param text Toast显示内容
     */
    public static void showLong(@NonNull final CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * 展示Toast
     * @param text Toast显示内容
     * @param duration Toast显示时长
     */
    private static void showToast(final CharSequence text, final int duration){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling inside the posted task makes the replacement happen on the main
                // thread right before the new toast is built.
                cancelToast();
                toast = Toast.makeText(AppContextHolder.get(), text, duration);
                toast.show();
            }
        });
    }
}
