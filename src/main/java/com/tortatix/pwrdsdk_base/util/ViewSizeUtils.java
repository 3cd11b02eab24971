package com.tortatix.pwrdsdk_base.util;

import android.content.res.Resources;
import android.view.View;

public class ViewSizeUtils {

    /**
     * dp 转 px，按系统屏幕密度
     */
    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.625 is 26.25, which gives 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * {width, height} of the view as it measures itself unconstrained, so it also works before
     * the view has been laid out.
     */
    public static int[] getViewSize(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
