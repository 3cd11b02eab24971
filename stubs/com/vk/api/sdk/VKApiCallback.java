// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core): the answer to VK.execute.
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

public interface VKApiCallback<T> {

    void success(T result);

    void fail(VKApiExecutionException error);
}
