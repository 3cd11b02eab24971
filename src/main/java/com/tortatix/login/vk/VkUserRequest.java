/*
 * VK API request for one user's profile. The constructor sets user_ids and asks for the photo_200
 * field, and parse turns the JSON reply into the VkUser that VkLoginManager's callback receives.
 */
package com.tortatix.login.vk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vk.api.sdk.requests.VKRequest;
import com.tortatix.pwrdsdk_base.util.FileLogger;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class VkUserRequest extends VKRequest {
    private int userId;
    public VkUserRequest(@NotNull String method, int userId) {
        super(method);
        this.userId = userId;
        // The same userId is later used to pick the matching entry from the response.
        addParam("user_ids", userId);
        addParam("fields", "photo_200");
        FileLogger.debug(getParams().toString());
    }

    public VkUser parseVkUser(@NotNull JSONObject jsonObject) throws Exception {
        FileLogger.debug("VkUser JSONObject: " + jsonObject.toString());
        FileLogger.debug("VkUser JSONObject Response: " + jsonObject.getJSONArray("response").toString());
        // If the "response" array is missing, getJSONArray throws, and parse lets that exception
        // propagate.
        List<VkUser> vkUsers = new Gson().fromJson(jsonObject.getJSONArray("response").toString(), new TypeToken<List<VkUser>>(){}.getType());
        FileLogger.debug("vkUsers list: " + vkUsers.toString());
        FileLogger.debug("userId " + userId);
        // If no entry matches userId, the result is an empty VkUser with id 0. If several match,
        // the last one wins.
        VkUser vkUser = new VkUser();
        for (VkUser user: vkUsers) {
            if(user.getId() == userId) {
                vkUser = user;
            }
        }
        return vkUser;
    }
    @Override
    public Object parse(@NotNull JSONObject root) throws Exception {
        return parseVkUser(root);
    }
}
