package com.tortatix.pwrdsdk_base.net.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.net.PwrdEventManager;
import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;
import com.tortatix.pwrdsdk_base.util.FileLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Base of the SDK's request observers: code 0 goes to onSuccess with the result, any other code
 * to onError with the server's code and message, and a request that fails (no network, server
 * unreachable, bad reply) to onError(-1, ...), which the screens show as the network error.
 * Each request is kept under getTag() until it ends, so ApiClient.cancel(tag) can stop it.
 */
public abstract class ResponseObserver<T> implements Observer<StandardBaseResult<T>> {

    protected Context mContext;
    private Disposable mDisposable;

    protected ResponseObserver(Context context) {
        mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
        // getTag() must return the same value on every call, or remove will not find the group.
        PwrdEventManager.getInstance().add(getTag(), d);
    }

    @Override
    public void onNext(StandardBaseResult<T> result) {
        // Only code 0 counts as success; any other code carries the server's message.
        if (result.getCode() == 0) {
            onSuccess(result.getResult());
        } else {
            onError(result.getCode(), result.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        FileLogger.error("--ResponseObserver--request failed: " + e);
        // Removes the ended request without disposing it.
        PwrdEventManager.getInstance().remove(getTag(), mDisposable);
        // Every thrown failure maps to -1; msg is the exception's message and may be null.
        onError(-1, e.getMessage());
    }

    @Override
    public void onComplete() {
        // A normal reply is removed here, after onNext.
        PwrdEventManager.getInstance().remove(getTag(), mDisposable);
    }

    protected abstract void onSuccess(T result);

    protected abstract void onError(int code, String msg);

    protected abstract String getTag();
}
