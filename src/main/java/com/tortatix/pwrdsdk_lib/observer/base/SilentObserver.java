package com.tortatix.pwrdsdk_lib.observer.base;

import android.content.Context;

import com.tortatix.pwrdsdk_base.net.observer.ResponseObserver;

/**
 * The headless sibling of DataObserver, for calls made without the SDK's screens: a server error
 * goes straight to onError(code, message), with no dialog or toast.
 */
abstract public class SilentObserver<T> extends ResponseObserver<T> {

    protected SilentObserver(Context context) {
        // The context is passed straight to ResponseObserver. Nothing else is set here.
        super(context);
    }
}
