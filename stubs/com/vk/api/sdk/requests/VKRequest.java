// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core): one VK API call, its parameters,
// and how its JSON answer is read.
package com.vk.api.sdk.requests;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public abstract class VKRequest<T> {

    private final String method;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public LinkedHashMap<String, String> getParams() {
        return params;
    }

    public void addParam(String name, int value) {
        params.put(name, String.valueOf(value));
    }

    public void addParam(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    public abstract T parse(JSONObject response) throws Exception;
}
