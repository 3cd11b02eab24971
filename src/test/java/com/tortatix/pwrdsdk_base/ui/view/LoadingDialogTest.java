package com.tortatix.pwrdsdk_base.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.tortatix.pwrdsdk_base.net.loading.LoadingTransformer;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/** LoadingDialog with its layout, style and spinner found by name, as LoadingTransformer uses it. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsTheSpinnerAndDismisses() {
        // The dialog is built on a running activity, as LoadingTransformer builds it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(false);

        dialog.show();

        assertTrue(dialog.isShowing());
        ProgressBar spinner = dialog.findViewById(ResourceUtils.getViewId(activity, "base_progress_bar"));
        assertEquals(View.VISIBLE, spinner.getVisibility());

        dialog.dismiss();

        assertFalse(dialog.isShowing());
        // Dismissing also hides the spinner, so the same view reads GONE once the dialog is
        // closed.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void dismissBeforeShowDoesNothing() {
        LoadingDialog dialog = new LoadingDialog(Robolectric.buildActivity(Activity.class).setup().get());

        // Dismissing a dialog that was never shown must neither throw nor show it.
        dialog.dismiss();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void twoRequestsLoadingAtOnceEachCloseTheirDialog() throws Exception {
        LoadingTransformer loading = new LoadingTransformer(Robolectric.buildActivity(Activity.class).setup().get());
        // The latch holds both requests open, so both loading dialogs are up at the same time;
        // after 5 s without it the call yields "late".
        final CountDownLatch answer = new CountDownLatch(1);
        Observable<String> request = Observable.fromCallable(() -> answer.await(5, TimeUnit.SECONDS) ? "ok" : "late");
        final List<String> results = new ArrayList<>();
        request.compose(loading.<String>withLoading(true)).subscribe(results::add);
        request.compose(loading.<String>withLoading(true)).subscribe(results::add);
        // Showing the dialogs is posted to the main looper, so it is idled before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        answer.countDown();
        // Waits up to 500 passes of 10 ms (5 s) for both results; each pass idles the main looper
        // so the work posted there runs.
        for (int i = 0; i < 500 && results.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, results.size());
        // Every dialog ever shown is checked, not the latest one, so a request closing the other's
        // dialog twice and leaving its own open fails here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
