/*
 * Turns an RxJava stream of BaseResult into two callbacks: result codes 0 and 1 call onSuccess
 * with the payload, while -1, any other code or a stream error calls onFailure with a message.
 * Subscription and completion are ignored, so subclasses see only these two outcomes.
 */
package com.tortatix.gateway.gwsdk_library.network;

import com.tortatix.gateway.gwsdk_library.bean.BaseResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 按返回码分发 BaseResult 的 Observer
 */
public abstract class BaseResultObserver<T> implements Observer<BaseResult<T>> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResult<T> baseResult) {
        dispatchResult(baseResult);
    }

    public void dispatchResult(BaseResult<T> baseResult) {
        switch (baseResult.getCode()) {
            case 0:
            case 1:
                //success
                onSuccess(baseResult.getResult());
                break;
            // Code -1 gets a fixed "network error" text instead of the server's message.
            case -1:
                onFailure("network error");
                break;
            default:
                onFailure(baseResult.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e.getMessage());
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(String msg);


}
