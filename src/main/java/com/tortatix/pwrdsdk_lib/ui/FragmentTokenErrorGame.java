/*
 * Shown when the login token is rejected: it displays a message with a login button and a cancel
 * button, and the back key is ignored. The login type passed in the arguments picks how login is
 * retried: guest login through the API, the phone login screen, or third-party authorization
 * followed by a server third-party login. Each successful path hands the LoginBean to
 * LoginAssistPlatform, records a success event and closes the fragment. Server errors notify the
 * session login callback, record a failure and close. Cancelling notifies onLoginCancel and
 * closes, while a cancelled or failed third-party authorization is only recorded and the fragment
 * stays open.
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
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.init.ThirdLoginHelper;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

public class FragmentTokenErrorGame extends BaseLanguageFragment {

    /**
     * These fields are package-private and are filled by ViewInjector from their ViewMapping ids.
     */
    @ViewMapping(str_ID = "tv_token_error_msg", type = "id")
    TextView mTvTokenErrorMsg;
    @ViewMapping(str_ID = "global_token_error_cancel", type = "id")
    Button mGlobalTokenErrorCancel;
    @ViewMapping(str_ID = "global_token_error_ensure", type = "id")
    Button mGlobalTokenErrorEnsure;

    /**
     * Bundle key for the server login type; when the key is absent, getInt returns 0, which then
     * falls to the third-party branch.
     */
    public static final String LOGIN_TYPE = "login_type";
    private static final String TAG = "---FragmentTokenErrorGame---";
    private int mServerLoginType;

    @Override
    public void onBackPressed() {
        //禁止back键
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            mServerLoginType = getArguments().getInt(LOGIN_TYPE);
        }
    }

    @Override
    protected View onInitView(View view) {
        ConstraintLayout contentView = (ConstraintLayout) LayoutInflater.from(mActivity)
            .inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_token_error"), null);
        ViewInjector.inject(this, contentView);
        setViews();
        return contentView;
    }

    private void setViews() {

        // Button and message texts come from resources here and again on every language change.
        refreshLanguageText(mActivity);

        mGlobalTokenErrorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session callback may be unset, so it is checked before onLoginCancel is
                // called.
                if (PwrdSessionState.getInstance().getLoginCallback() != null) {
                    PwrdSessionState.getInstance().getLoginCallback().onLoginCancel();
                }
                finishSelf();
            }
        });

        mGlobalTokenErrorEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than GUEST or PHONE is treated as third-party and converted by
                // toThirdAuthType.
                if (mServerLoginType == LoginTypeUtils.GUEST) {
                    guestLogin();//游客去登录自动登录
                } else if (mServerLoginType == LoginTypeUtils.PHONE) {
                    phoneLogin();//唤醒手机登录页面
                } else {
                    thirdAuth();//三方登录
                }
            }
        });
    }

    /**
     * 游客登录
     */
    private void guestLogin() {
        ApiServiceManager.guestLogin(mActivity, new DataObserver<LoginBean>(mActivity) {
            @Override
            protected void onSuccess(LoginBean data) {
                LoginAssistPlatform.handleLoginSuccess(mActivity, data);
                // Guest success is always recorded with the fixed record name "ge", not one
                // derived from a login type.
                DfgaRecorder.recordLoginSuccess(mActivity, "ge", data.getUid(),
                    "user");
                finishSelf();
            }

            @Override
            protected void onError(int errCode, String msg) {
                FileLogger.error(TAG + "thirdLogin fail: code:" + errCode + "  errorMsg:" + msg);
                // An error code of -1 adds a toast. Every error also notifies the callback,
                // records code and message joined by a colon (code 500 with message "x" gives
                // "500:x") and closes the fragment.
                if (errCode == -1) {
                    ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
                if (PwrdSessionState.getInstance().getLoginCallback() != null) {
                    PwrdSessionState.getInstance()
                        .getLoginCallback()
                        .onLoginFail(errCode, msg, PwrdSessionState.getInstance().getLoginMethod());
                }
                DfgaRecorder.recordLoginFail(mActivity, "ge", "user",
                    errCode + ":" + msg);
                finishSelf();
            }

            @Override
            protected String getTag() {
                // The tag is this fragment instance's toString, so it differs between fragment
                // instances.
                return FragmentTokenErrorGame.this.toString();
            }
        }, true);
    }


    // 展示phone登录
    private void phoneLogin() {
        ThirdLoginHelper.showPhoneLogin(mActivity, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                LoginAssistPlatform.handleLoginSuccess(mActivity, loginBean);
                // The record name comes from the login type in the returned bean, not from
                // mServerLoginType.
                DfgaRecorder.recordLoginSuccess(mActivity, LoginTypeUtils.toRecordName(loginBean.getLoginType()),
                    loginBean.getUid(), "user");
                finishSelf();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    //三方授权
    private void thirdAuth() {
        ThirdAuthManager.getInstance()
            .login(mActivity, LoginTypeUtils.toThirdAuthType(mServerLoginType), new ThirdAuthListener() {
                @Override
                public void onLoginSuccess(String userId, String accessToken, String name, String email,
                    String url, String googleId) {
                    // The provider's url argument is passed on as the avatar, and email is not
                    // forwarded to the server login.
                    thirdLogin(userId, accessToken, name, url, mServerLoginType, googleId);
                }

                @Override
                public void onLoginCancel() {
                    FileLogger.debug(TAG + "onLoginCancel");
                    // A cancel is only recorded with code 101; no callback is notified and the
                    // fragment stays open for another attempt.
                    DfgaRecorder.recordLoginFail(mActivity, LoginTypeUtils.toRecordName(mServerLoginType),
                        "user", "101:third_auth_cancel");
                }

                @Override
                public void onLoginFail(@NonNull Exception e) {
                    FileLogger.error(TAG + "onLoginFail");
                    // A failure is recorded with code 102 and the exception message; as with
                    // cancel, the fragment stays open.
                    DfgaRecorder.recordLoginFail(mActivity, LoginTypeUtils.toRecordName(mServerLoginType), "user",
                        "102:third_auth_fail : " + e.getMessage());
                }
            });
    }

    /**
     * loginType is final so the anonymous observer below can use it in its success and failure
     * records.
     */
    private void thirdLogin(String thirdId, String thirdAuthToken, String thirdUsername, String thirdAvatar, final int loginType,
        String googleId) {
        ApiServiceManager.thirdPartyLogin(mActivity, thirdId, thirdAuthToken, thirdUsername, thirdAvatar, loginType, googleId,
            new DataObserver<LoginBean>(mActivity) {
                @Override
                protected void onSuccess(LoginBean data) {
                    LoginAssistPlatform.handleLoginSuccess(mActivity, data);
                    DfgaRecorder.recordLoginSuccess(mActivity, LoginTypeUtils.toRecordName(loginType),
                        data.getUid(), "user");
                    finishSelf();
                }

                @Override
                protected void onError(int errCode, String msg) {
                    FileLogger.error(TAG + "thirdLogin fail: code:" + errCode + "  errorMsg:" + msg);
                    // Error handling matches guestLogin, except that the record name is derived
                    // from loginType instead of "ge".
                    if (errCode == -1) {
                        ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                    }
                    if (PwrdSessionState.getInstance().getLoginCallback() != null) {
                        PwrdSessionState.getInstance()
                            .getLoginCallback()
                            .onLoginFail(errCode, msg, PwrdSessionState.getInstance().getLoginMethod());
                    }
                    DfgaRecorder.recordLoginFail(mActivity, LoginTypeUtils.toRecordName(loginType), "user",
                        errCode + ":" + msg);
                    finishSelf();
                }

                @Override
                protected String getTag() {
                    return FragmentTokenErrorGame.this.toString();
                }
            });
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        refreshLanguageText(context);
    }

    private void refreshLanguageText(Context context) {
        // The texts are looked up by key through the given context, so a language change passes in
        // the context for the new language.
        mGlobalTokenErrorEnsure.setText(ResourceUtils.getString(context, "global_lib_login"));
        mGlobalTokenErrorCancel.setText(ResourceUtils.getString(context, "global_lib_create_cancel"));
        mTvTokenErrorMsg.setText(ResourceUtils.getString(context, "global_lib_token_error"));
    }
}
