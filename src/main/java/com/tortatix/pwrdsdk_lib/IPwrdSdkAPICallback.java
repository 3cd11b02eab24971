/*
 * Gathers the callback interfaces that the platform methods take, usually one per asynchronous
 * operation, nested in a single interface so callers write IPwrdSdkAPICallback.X. Most report
 * their outcome through separate success, failure or cancel methods rather than one result object.
 */
package com.tortatix.pwrdsdk_lib;

import com.android.billingclient.api.SkuDetails;
import com.tortatix.pwrdsdk_lib.bean.DeviceToken;
import com.tortatix.share.ShareListener;

import java.util.List;

public interface IPwrdSdkAPICallback {
    interface IPwrdInitCallback {
        void finish();
    }

    /**
     * 第三方账号查询回调
     */
    interface IPwrdCheckThirdUserCallback {
        /**
         * @param code  错误码
         * @param message  错误信息
         */
        void onCheckFail(int code, String message);

        /**
         * onCheckIsNull is an outcome separate from onCheckFail, so callers must handle three
         * cases.
         */
        void onCheckSuccess(String openId, String nickname, String avatar, String thirdType);

        void onCheckIsNull();
    }

    interface IPwrdGetProductsCallback {
        /**
         * SkuDetails is the Google Play Billing library's product type. onQueryFail carries no
         * code or message.
         */
        void onQuerySuccess(List<SkuDetails> skuDetailsList);
        void onQueryFail();
    }

    interface IPwrdGetDeviceTokenCallback {
        /**
         * Refusing the privacy terms gets its own method, apart from onGetFail.
         */
        void onDisagreePrivacy();
        void onGetFail();
        void onGetSuccess(List<DeviceToken> tokens);
    }

    interface IPwrdPayCallback {
        void onPaySuccess();
        void onPayFail(int code, String msg);
        void onPayCancel();
    }

    interface IPwrdLogoutCallback {

        void onLogoutSuccess(String logoutMethod);
        void onLogoutFail(int code, String msg);
    }

    interface IPwrdLoginCallback {
        /**
         * loginMethod carries one of the PwrdSDKPlatform.LOGIN_METHOD values.
         */
        void onLoginSuccess(String uid,String token, String loginMethod);
        void onLoginFail(int code, String msg, String loginMethod);
        /**
         * 账号取消登陆，即代表主动退出登陆流程
         */
        void onLoginCancel();
        void onDisagreePrivacy();

    }

    interface IPwrdOpenUserCenterCallback {
        void onOpenSuccess();
        void onOpenFail();
    }

    interface IPwrdPrivacyCallback {
        void onAgree();
        void onDisagree();
    }

    interface ErrorCallback {
        void onError(int code, String msg);
    }

    interface IPwrdThirdBindCallback {
        void onBindSuccess(String uid,String token);
        void onBindFail(int code, String msg);
    }

    interface IPwrdNewGuestLoginCallback {
        void onNewGuestSuccess(String uid, String token);
    }

    /**
     * Only a failure method is declared, so no success is reported through this interface.
     */
    interface IPwrdDelAccountCallback {
        void onFail(int code, String message);
    }

    /**
     * 权限申请回调
     */
    interface IPwrdPermissionCallback {
        /**
         * Permanently denied permissions come in their own list because Android no longer prompts
         * for them; they can only be granted from the settings screen.
         */
        void onPermissionResult(List<String> grantedPermissions,List<String> deniedPermissions, List<String> foreverDeniedPermissions);
    }



    /**
     * Adds nothing to ShareListener; it gives share callbacks a type inside this interface.
     */
    interface IShareCallback extends ShareListener {
    }

    interface  IOpenAIHelpCallback{
        void onOpenSuccess();
        void onOpenFail();
    }
}
