/*
 * Wraps an RxJava Observable so its source subscribes on the io scheduler and its results arrive
 * on the Android main thread, optionally with a non-cancelable LoadingDialog shown from
 * subscription until the stream ends. withLoading returns a transformer meant for compose; each
 * stream it is applied to gets its own one-slot dialog holder, shared by the subscribe and finally
 * callbacks. If showing or dismissing the dialog throws, the exception is caught and logged and
 * the stream carries on.
 */
package com.tortatix.pwrdsdk_base.net.loading;

import android.content.Context;

import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;
import com.tortatix.pwrdsdk_base.util.FileLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * <p>
 * loading转换器，订阅时显示加载框，结束时关闭
 */

public class LoadingTransformer {
    private final String logTag = "--Transformer--";
    /**
     * Used to build every LoadingDialog, so it must be a context that can host a dialog for as
     * long as this transformer is in use.
     */
    private Context context;

    public LoadingTransformer(Context _context) {
        FileLogger.debug("Transformer:" + Thread.currentThread());
        context = _context;
    }

    //定义loading转换器
    public <T> ObservableTransformer<T, T> withLoading(final boolean showLoading) {
        // apply runs once for each compose call, so the dialog holder below is per stream rather
        // than per transformer.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
                // Each stream keeps its own dialog, so two streams active at once close their own.
                final LoadingDialog[] loadingDialog = new LoadingDialog[1];

                // The first subscribeOn wins for the source, so the upstream work runs on io; the
                // later subscribeOn(mainThread) only moves the doOnSubscribe callback.
                return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                                           @Override
                                           public void accept(Disposable disposable) throws Exception {
                                               FileLogger.debug("doOnSubscribe:" + Thread.currentThread());
                                               // A dialog is built on every subscription, even when
                                               // showLoading is false, so doFinally cannot rely on
                                               // the null check alone; showLoading guards both show
                                               // and dismiss.
                                               loadingDialog[0] = new LoadingDialog(context);
                                               loadingDialog[0].setCancelable(false);
                                               if (showLoading && null != loadingDialog[0]) {
                                                   try {
                                                       // Showing fails when the context's window is gone;
                                                       // the exception is swallowed so the subscription
                                                       // still proceeds.
                                                       loadingDialog[0].show();
                                                   } catch (Exception e) {
                                                       e.printStackTrace();
                                                       FileLogger.error(logTag + "dialog activity销毁");
                                                   }
                                               }
                                           }
                                       }
                        )
                        .subscribeOn(AndroidSchedulers.mainThread())//doOnSubscribe 在主线程执行
                        .observeOn(AndroidSchedulers.mainThread())//拿到结果后，显示在主线程
                        .doFinally(new Action() {
                                       @Override
                                       public void run() {
                                           // doFinally runs once, after completion, error or
                                           // disposal; because it sits after observeOn, completion
                                           // and error reach it on the main thread.
                                           FileLogger.debug("doFinally:" + Thread.currentThread());
                                           if (showLoading && null != loadingDialog[0]) {
                                               try {
                                                   // Dismiss is wrapped for the same reason as show:
                                                   // the host may already be destroyed when the stream
                                                   // ends.
                                                   loadingDialog[0].dismiss();
                                               } catch (Exception e) {
                                                   e.printStackTrace();
                                                   FileLogger.error(logTag + "dialog activity销毁");
                                               }
                                           }
                                       }
                                   }
                        );
            }
        };

    }
}
