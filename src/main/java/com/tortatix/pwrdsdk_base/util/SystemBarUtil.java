/*
 * Window helpers that hide the status and navigation bars and toggle whether a window takes input
 * focus. A shared disabled switch, set through setDisabled, turns every helper into a no-op, and a
 * null window is logged as an error and otherwise ignored.
 */
package com.tortatix.pwrdsdk_base.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarUtil {

    private static boolean disabled = false;

    /**
     * 隐藏系统栏
     * 1、隐藏系统的StatusBar
     * 2、隐藏系统的NavigationBar
     * @param window
     */
    public static void hideSystemBar(final Window window){
        if(disabled)
            return;
        if (window == null) {
            FileLogger.error("--SystemBarUtil--hideSystemBar: window is null");
            return;
        }
        final View decorView = window.getDecorView();
        int uiOptions;
        // API 19 and above use sticky immersive mode, where bars swiped into view hide again by
        // themselves; older versions fall back to dimmed low-profile bars.
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        decorView.setSystemUiVisibility(uiOptions);
        // The listener replaces any earlier one on this decor view and reapplies the same flags on
        // every visibility change, so the bars are hidden again after the system shows them.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Hide the bars again whenever the system UI visibility changes
                decorView.setSystemUiVisibility(uiOptions);
            }
        });
    }

    public static void setDisabled(boolean disabled) {
        SystemBarUtil.disabled = disabled;
    }

    /**
     * 设置 焦点 不聚集在 Activity
     */
    public static void setNotFocusable(Window window) {
        if (disabled)
            return;
        if (window == null) {
            FileLogger.error("--SystemBarUtil--focusNotAle: window is null");
            return;
        }
        // The same flag is passed as value and mask, so only FLAG_NOT_FOCUSABLE changes and the
        // window's other flags stay as they are.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    /**
     * 设置 焦点 聚集 在 Activity
     */
    public static void clearNotFocusable(Window window){
        if (disabled)
            return;
        if (window == null) {
            FileLogger.error("--SystemBarUtil--clearFocusNotAle: window is null");
            return;
        }
        // Undoes setNotFocusable so the window can take input focus again; other flags are
        // untouched.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
