package com.tortatix.pwrdsdk_base.net;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The running requests by tag (a ResponseObserver's getTag()), so a screen or context can cancel
 * its own when it goes away.
 */
public class PwrdEventManager {
    private static final PwrdEventManager instance = new PwrdEventManager();
    /**
     * A plain HashMap, so every access must stay inside the synchronized methods.
     */
    private final Map<Object, CompositeDisposable> requests = new HashMap<>();

    public static PwrdEventManager getInstance() {
        return instance;
    }

    public synchronized void add(Object tag, Disposable disposable) {
        CompositeDisposable disposables = requests.get(tag);
        if (disposables == null) {
            disposables = new CompositeDisposable();
            requests.put(tag, disposables);
        }
        disposables.add(disposable);
    }

    /**
     * Forgets a request that has ended, without disposing it.
     */
    public synchronized void remove(Object tag, Disposable disposable) {
        CompositeDisposable disposables = requests.get(tag);
        if (disposables != null) {
            // delete, unlike remove, leaves the finished request undisposed.
            disposables.delete(disposable);
            if (disposables.size() == 0) {
                // Empty groups are dropped so ended tags don't pile up.
                requests.remove(tag);
            }
        }
    }

    /**
     * 取消该tag下所有未完成的请求
     */
    public synchronized void cancel(Object tag) {
        // Removed before disposing: a disposed CompositeDisposable would dispose anything added
        // later, so a later add under this tag gets a fresh group.
        CompositeDisposable disposables = requests.remove(tag);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
