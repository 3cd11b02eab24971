// Stand-in for the Facebook SDK (facebook-core): the CallbackManager, keeping one callback per
// request code.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    /**
     * The SDK uses 64206 and 64207 (0xface offsets) for login and share, not these codes.
     */
    public static final int LOGIN_REQUEST_CODE = 10101;
    public static final int SHARE_REQUEST_CODE = 10102;

    private final Map<Integer, Callback<?>> callbacks = new HashMap<>();

    /**
     * Turns the screen's answer into one FacebookCallback call: an error, a cancel, or the result
     * read from the answer.
     */
    public abstract static class Callback<RESULT> {
        private final FacebookCallback<RESULT> callback;

        protected Callback(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        protected abstract RESULT read(Intent data);

        void onActivityResult(int resultCode, Intent data) {
            if (data != null && data.getStringExtra(FacebookActivity.EXTRA_ERROR) != null) {
                callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
            } else if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(read(data));
            }
        }
    }

    public void registerCallback(int requestCode, Callback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
