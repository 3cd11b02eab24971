package com.tortatix.pwrdsdk_base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LoadingDialog with its layout, style and spinner found by name, as LoadingTransformer uses it. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsTheSpinnerAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(false);

        dialog.show();

        assertTrue(dialog.isShowing());
        ProgressBar spinner = dialog.findViewById(ResourceUtils.getViewId(activity, "base_progress_bar"));
        assertEquals(View.VISIBLE, spinner.getVisibility());

        dialog.dismiss();

        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
