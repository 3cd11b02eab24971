/*
 * Signs a user in with the VK SDK and turns the outcome into LoginCallback calls. login starts VK
 * authorization and creates the loading dialog. The host must then pass its activity result to
 * handleActivityResult, which on success fetches the profile with a VkUserRequest and reports id,
 * token, name, email and avatar through onSuccess. Authorization error code 1 becomes onCancel,
 * while other codes and request failures become onFail. The dialog is shown around the profile
 * request.
 */
package com.tortatix.login.vk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.tortatix.login.LoginCallback;
import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;
import com.tortatix.pwrdsdk_base.util.FileLogger;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class VkLoginManager {
    private LoginCallback loginCallback;
    /**
     * Null until login runs; showLoading and hideLoading skip it while it is null.
     */
    private LoadingDialog loadingDialog;


    public VkLoginManager(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }


    //拉取VK用户信息
    private void fetchVkUser(final VKAccessToken token) {
        showLoading();
        // Requests users.get for the signed-in user's id. success receives what
        // VkUserRequest.parse returned and casts it to VkUser.
        VK.execute(new VkUserRequest("users.get", token.getUserId()), new VKApiCallback() {
            public void onUserLoaded(VkUser vkUser) {
                FileLogger.error("vkUser:  " + vkUser.toString());
                String thirdId = String.valueOf(vkUser.getId());
                String thirdToken = token.getAccessToken();
                // Last name and first name are joined with no separator, for example "Ivanov" and
                // "Ivan" give "IvanovIvan".
                String thirdName = vkUser.getLastName() + vkUser.getFirstName();
                String thirdEmail = token.getEmail() == null ? "" : token.getEmail();
                String thirdAvatar = vkUser.getPhotoUrl() == null ? "" : vkUser.getPhotoUrl();
                FileLogger.debug("VkLoginManager---VK User Info: \n"
                        + "thirdId: " +thirdId + "\n"
                        + "thirdName: " +thirdName + "\n"
                        + "thirdEmail: " +thirdEmail + "\n"
                        + "thirdAvatar: " +thirdAvatar
                );
                hideLoading();
                // The dialog is hidden before the callback, and the last argument is always an
                // empty string.
                loginCallback.onSuccess(thirdId, thirdToken, thirdName, thirdEmail, thirdAvatar, "");
            }

            @Override
            public void fail(@NotNull VKApiExecutionException e) {
                FileLogger.error("VK Login Fail:   " + e.toString());
                hideLoading();
                loginCallback.onFail(e);
            }

            @Override
            public void success(Object result) {
                onUserLoaded((VkUser)result);
            }
        });
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            try {
                // An exception from dismiss is logged and swallowed, so the login callback that
                // follows still runs.
                loadingDialog.dismiss();
            } catch (Exception e) {
                FileLogger.error("VkLoginManager---dialog activity销毁");
                e.printStackTrace();
            }
        }
    }

    private void showLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                FileLogger.error("VkLoginManager---dialog activity销毁");
                e.printStackTrace();
            }
        }
    }

    public void logout() {
        if (VK.isLoggedIn()) {
            VK.logout();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(@NotNull VKAccessToken token) {
                fetchVkUser(token);
            }

            @Override
            public void onLoginFailed(int errorCode) {
                FileLogger.error("onLoginFailed:" + errorCode);
                if (errorCode == 1) {//点击“取消”
                    loginCallback.onCancel();
                } else {
                    loginCallback.onFail(new Exception("Error code:" + errorCode));
                }
            }
        });
    }

    public void login(Context context) {
        // The context must be an Activity or the cast throws ClassCastException. The dialog is
        // created after authorization starts, ready for fetchVkUser.
        VK.login((Activity) context, Arrays.asList(VKScope.EMAIL, VKScope.WALL));
        loadingDialog = new LoadingDialog(context);
    }
}
