/*
 * Shows a modal loading dialog with a progress bar, with layout, style and view ids looked up by
 * name through ResourceUtils. The constructor sets the window feature, onCreate inflates the
 * layout and finds the bar, show starts the bar and dismiss stops it.
 */
package com.tortatix.pwrdsdk_base.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.SystemBarUtil;

/**
 * <p>
 * 自定义LoadingDialog 加载
 *
 */
public class LoadingDialog extends Dialog {

    private Activity mContext;
    private OnKeyCancelListener keyCancelListener;

    private ProgressBar mProgressBar;
    private int event = -1;

    public interface OnKeyCancelListener {
        void cancel(int key);
    }

    public LoadingDialog(Context context) {
        this(context, ResourceUtils.getStyleId(context, "style_load_dialog"));
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. requestWindowFeature has
     * to run before setContentView in onCreate, because Android rejects feature requests once
     * content has been added.
     */
    public LoadingDialog(Context context, int themeId) {
        super(context, themeId);
        mContext = (Activity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Stops the progress animation after the window is removed; mProgressBar is only assigned in
     * onCreate, so a dialog never shown has none to stop.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mProgressBar != null) {
            mProgressBar.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                ResourceUtils.getLayoutId(mContext, "base_load_dialog")
        );
        mProgressBar = findViewById(
                ResourceUtils.getViewId(mContext, "base_progress_bar")
        );
    }

    @Override
    public void show() {
        Window window = getWindow();
        SystemBarUtil.hideSystemBar(window);
        SystemBarUtil.setNotFocusable(window);
        // super.show() runs onCreate on the first show, so mProgressBar is assigned before the
        // next line uses it. setNotFocusable covers only the super.show() call, and
        // clearNotFocusable undoes it right after.
        super.show();
        mProgressBar.show();
        SystemBarUtil.clearNotFocusable(window);
    }
}
