/*
 * Shows a prompt after a stored login token has been rejected, and lets the user sign in again
 * with the method that token belonged to. The login type arrives as an int argument under
 * LOGIN_TYPE and is read in onInitData. The ensure button dispatches on it to a guest login, to a
 * phone login shown as a transparent screen, or to a third-party auth followed by a server login.
 * Each success path passes the LoginBean to LoginAssistPlatform.handleLoginSuccess, records the
 * success and finishes. Server errors, auth cancellation, auth failure and the cancel button all
 * return to FragmentTokenLogin, replacing this screen.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.login.ThirdAuthListener;
import com.tortatix.login.ThirdAuthManager;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.init.ThirdLoginHelper;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

/**
 * token过期提示界面：
 */
public class FragmentTokenErrorUI extends BaseLanguageFragment {

    private static final String TAG = "---FragmentTokenErrorUI---";
    /**
     * Bundle key for the int login type; FragmentTokenLogin puts the stored account's type here
     * when it opens this screen.
     */
    public static final String LOGIN_TYPE = "login_type";

    @ViewMapping(str_ID = "global_token_error_ensure", type = "id")
    Button mGlobalTokenErrorEnsure;

    @ViewMapping(str_ID = "global_token_error_cancel", type = "id")
    Button mGlobalTokenErrorCancel;

    @ViewMapping(str_ID = "tv_token_error_msg", type = "id")
    TextView mTvTokenErrorMsg;
    /**
     * Stays at its default 0 when no arguments were given, and the ensure button then dispatches
     * on 0 like any other type.
     */
    private int mServerLoginType;

    @Override
    protected View onInitView(View view) {
        // Inflates the layout by resource name without a parent, then binds the @ViewMapping
        // fields; setViews must run after the inject call because it dereferences those fields.
        ConstraintLayout contentView = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_token_error"), null);
        ViewInjector.inject(this, contentView);

        setViews();

        return contentView;
    }

    private void setViews() {

        // Texts are set through the same method used on a language change, so the first display
        // and later switches show the same strings.
        refreshLanguageText(mActivity);

        mGlobalTokenErrorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Cancel goes back to the token login screen rather than closing, with the same
               // CLEAR_CURRENT switch used by every fallback here.
               switchFragment(FragmentTokenLogin.class,null,SwitchType.CLEAR_CURRENT);
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_login_cancel"));
            }
        });

        mGlobalTokenErrorEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest and phone have their own flows; every other value is treated as a
                // third-party type and mapped to the auth type by LoginTypeUtils.getThirdAuthType.
                if (mServerLoginType == LoginTypeUtils.GUEST) {
                    guestLogin();
                } else if(mServerLoginType == LoginTypeUtils.PHONE){
                    phoneLogin();
                } else {
                    thirdAuth();
                }
            }
        });
    }


    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // Reapplies the three texts with the new context, so the labels follow a language switch
        // without rebuilding the view.
        refreshLanguageText(context);
    }

    private void refreshLanguageText(Context context) {

        mGlobalTokenErrorEnsure.setText(ResourceUtils.getString(context, "global_lib_login"));
        mGlobalTokenErrorCancel.setText(ResourceUtils.getString(context, "global_lib_create_cancel"));
        mTvTokenErrorMsg.setText(ResourceUtils.getString(context, "global_lib_token_error"));
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {

            mServerLoginType = getArguments().getInt(FragmentTokenErrorUI.LOGIN_TYPE);
        }
    }

    /**
     * 游客登录
     */
    private void guestLogin() {
        // On success, the session is handed to LoginAssistPlatform before the success is recorded
        // and the screen finishes.
        ApiServiceManager.guestLogin(mActivity, new DataObserver<LoginBean>(mActivity) {

            @Override
            protected String getTag() {
                // Uses this fragment's toString as the observer tag, so each fragment instance has
                // its own tag.
                return FragmentTokenErrorUI.this.toString();
            }

            @Override
            protected void onSuccess(LoginBean data) {

                LoginAssistPlatform.handleLoginSuccess(mActivity, data);
                DfgaRecorder.recordLoginSuccess(mContext, "ge", data.getUid(), "user");
                finishSelf();
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                FileLogger.error(TAG + "thirdLogin fail: code:" + errorCode + "  errorMsg:" + errorMsg);

                // An error code of -1 adds a hint toast; every error, -1 included, still returns
                // to the token login screen and records a failure.
                if (errorCode == -1) {
                    ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }

                switchFragment(FragmentTokenLogin.class, null, SwitchType.CLEAR_CURRENT);

                DfgaRecorder.recordLoginFail(mContext, "ge", "user", errorCode + ":" + errorMsg);
            }
        }, true);
    }

    /**
     * 第三方认证
     */
    private void thirdAuth() {
        // Starts the external auth with the mapped type; the listener handles its three outcomes
        // separately, and only success continues to a server login.
        ThirdAuthManager.getInstance().login(mActivity, LoginTypeUtils.getThirdAuthType(mServerLoginType), new ThirdAuthListener() {
            @Override
            public void onLoginCancel() {
                FileLogger.error(TAG + "三方登录取消");
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_login_cancel"));
                switchFragment(FragmentTokenLogin.class,null,SwitchType.CLEAR_CURRENT);

                // Cancellation is recorded as a failure with a fixed reason string, distinct from
                // the one used for auth errors below.
                DfgaRecorder.recordLoginFail(mActivity, LoginTypeUtils.getRecordType(mServerLoginType), "user", "101:101");
            }

            @Override
            public void onLoginFail(@NonNull Exception e) {
                FileLogger.error(TAG + "三方登录失败");
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_authority_fail"));

                switchFragment(FragmentTokenLogin.class,null,SwitchType.CLEAR_CURRENT);

                // The exception message is appended to the recorded reason, so the record carries
                // the auth error text.
                DfgaRecorder.recordLoginFail(mActivity, LoginTypeUtils.getRecordType(mServerLoginType), "user", "102:third_auth_fail : " + e.getMessage());
            }

            @Override
            public void onLoginSuccess(String userId, String accessToken, String name, String email, String url, String googleId) {
                // email is not passed on. The server login uses the stored type, not one
                // reported by the auth SDK.
                thirdLogin(userId, accessToken, name, url, mServerLoginType, googleId);
            }
        });
    }

    /**
     * 三方登陆
     *
     * @param thirdId        第三方返回的用户ID
     * @param thirdAuthToken 第三方返回的access_token
     * @param thirdUsername  第三方返回的用户名
     * @param thirdAvatar    第三方返回的头像地址
     * @param type           第三方登陆类型
     * @param googleId       第三方返回的googleId
     */
    private void thirdLogin(String thirdId, String thirdAuthToken, String thirdUsername, String thirdAvatar, int type, String googleId) {

        // Sends the third-party identity to the server; the success handling matches guestLogin's,
        // but the record type comes from the response's login type on success and from the passed
        // type on error.
        ApiServiceManager.thirdPartyLogin(mActivity, thirdId, thirdAuthToken, thirdUsername, thirdAvatar, type, googleId, new DataObserver<LoginBean>(mActivity) {
            @Override
            protected String getTag() {
                return FragmentTokenErrorUI.this.toString();
            }

            @Override
            protected void onSuccess(LoginBean data) {

                LoginAssistPlatform.handleLoginSuccess(mActivity, data);

                DfgaRecorder.recordLoginSuccess(mContext, LoginTypeUtils.getRecordType(data.getLoginType()), data.getUid(), "user");

                finishSelf();

            }

            @Override
            protected void onError(int errorCode, String errorMsg) {

                FileLogger.error(TAG + "thirdLogin fail: code:" + errorCode + "  errorMsg:" + errorMsg);

                if (errorCode == -1) {
                    ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }

               switchFragment(FragmentTokenLogin.class,null,SwitchType.CLEAR_CURRENT);


                DfgaRecorder.recordLoginFail(mContext, LoginTypeUtils.getRecordType(type), "user", errorCode + ":" + errorMsg);
            }
        });
    }


    private void phoneLogin(){
        // Phone login runs in a transparent screen through ThirdLoginHelper; its cancel callback
        // does nothing, so this prompt stays shown.
        ThirdLoginHelper.showPhoneLoginTransparent(mActivity, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(LoginBean data) {
                LoginAssistPlatform.handleLoginSuccess(mActivity, data);
                DfgaRecorder.recordLoginSuccess(mActivity, LoginTypeUtils.getRecordType(data.getLoginType()), data.getUid(), "user");
                finishSelf();
            }
        });
    }

    /**
     * Empty override: the base back handling does not run, so the user has to leave through one of
     * the two buttons.
     */
    @Override
    public void onBackPressed() {

    }
}
