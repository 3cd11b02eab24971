package com.tortatix.pwrdsdk_base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinner of LoadingDialog: the platform's indeterminate progress bar, turning while shown.
 */
public class ProgressBar extends android.widget.ProgressBar {

    /**
     * Only the XML constructor exists, so the bar is inflated from a layout.
     */
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE also frees its layout space.
     */
    public void stop() {
        setVisibility(View.GONE);
    }
}
