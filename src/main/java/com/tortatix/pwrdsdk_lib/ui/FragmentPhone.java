/*
 * Runs a phone-number screen in one of two modes, login or binding, chosen once from the fragment
 * arguments. The user picks a country code on FragmentPhoneCountry, whose result fills the code
 * label, then enters a number, requests an SMS code and submits it. Both steps check the number
 * locally before calling ApiServiceManager. A successful SMS request starts a 60-second countdown
 * that disables the send button until it ends or the page is destroyed. The outcome goes to the
 * PhoneResultListener held in PwrdSessionState: success after a login or bind, cancel on back
 * navigation, and onDestroy clears the listener.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.DrawableUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;

/**
 * <p> 介绍：手机号登录或者绑定 </p>
 */
public class FragmentPhone extends BaseLanguageFragment {

    /**
     * 这个key用于区分手机号登录还是绑定
     */
    public static final String FRAGMENT_PHONE_LOGIN_KEY = "fragment_phone_login_key";

    /**
     * These view fields are filled by ViewInjector.inject from the layout inflated in onInitView,
     * using each str_ID as an id name; they stay null until then, so nothing may touch them
     * earlier.
     */
    @ViewMapping(str_ID = "global_nav_bar_phone", type = "id")
    SdkHeadTitleView mGlobalNavBarPhone;
    @ViewMapping(str_ID = "global_view_country", type = "id")
    View mGlobalViewCountry;
    @ViewMapping(str_ID = "global_tv_country_code", type = "id")
    TextView mGlobalTvCountryCode;
    @ViewMapping(str_ID = "global_edit_phone", type = "id")
    EditText mGlobalEditPhone;
    @ViewMapping(str_ID = "global_edit_sms", type = "id")
    EditText mGlobalEditSms;
    @ViewMapping(str_ID = "global_btn_get_sms", type = "id")
    Button mGlobalBtnGetSms;
    @ViewMapping(str_ID = "global_btn_login", type = "id")
    Button mGlobalBtnLogin;

    /**
     * 判断当前是登录还是绑定
     */
    private boolean mIsLogin;

    /**
     * 倒计时,60秒
     */
    private CountDownTimer mCountTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null) {
                // Integer division truncates the remaining time to whole seconds, e.g. 42,300 ms
                // left shows "42 s"; the getActivity check skips the update once the fragment has
                // no activity.
                mGlobalBtnGetSms.setText((millisUntilFinished / 1000 + " s").toLowerCase());
            }
        }

        @Override
        public void onFinish() {
            if (getActivity() != null) {
                // Re-enables the send button once the 60 seconds have run out; onDestroy cancels
                // the timer so this does not run after the page is gone.
                restoreTimeView();
            }
        }
    };

    @Override
    protected void onInitData() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key also gives false, and with no arguments the field keeps its default
            // false, so the page falls back to bind mode; initView and every record method branch
            // on this value.
            mIsLogin = arguments.getBoolean(FRAGMENT_PHONE_LOGIN_KEY, false);
        }
    }

    @Override
    protected View onInitView(final View rootView) {
        // The layout is inflated without a parent and returned as the fragment's view; injection
        // has to follow inflation and come before initView, which reads the injected views and
        // mIsLogin.
        final ConstraintLayout inflate = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_login_phone"), null);
        ViewInjector.inject(this, inflate);
        initView();
        initOnClickAction();
        return inflate;
    }

    @Override
    protected void onFragmentResult(final Bundle data) {
        super.onFragmentResult(data);
        if (data != null) {
            final String countryCode = data.getString(FragmentPhoneCountry.COUNTRY_CODE);
            // The code chosen on FragmentPhoneCountry arrives under its COUNTRY_CODE key; the
            // label text is later read back as the country code for the SMS, login and bind
            // requests.
            mGlobalTvCountryCode.setText(countryCode);
        }
    }

    @Override
    protected void refreshViewForLanguageChanged(final Context context) {
    }

    private void initView() {
        mGlobalNavBarPhone.setLeftVisibility(View.VISIBLE);
        // Only the title and submit button text differ between modes; the same layout and views
        // serve both.
        if (mIsLogin) {
            mGlobalNavBarPhone.setTitleText(ResourceUtils.getString(mActivity, "global_lib_phone_login"));
            mGlobalBtnLogin.setText(ResourceUtils.getString(mActivity, "global_lib_login"));
        } else {
            mGlobalNavBarPhone.setTitleText(ResourceUtils.getString(mActivity, "global_lib_phone_bind"));
            mGlobalBtnLogin.setText(ResourceUtils.getString(mActivity, "global_lib_phone_bind_text"));
        }
        mGlobalNavBarPhone.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                // Header back is handled like the system back key: both close the page and report
                // a cancel.
                goBackAndCallCancel();
            }

            @Override
            public void clickNavClose() {
            }
        });
        recordOnViewOpen();
    }

    private void initOnClickAction() {
        mGlobalViewCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                recordClickArea();
                // Opens the country list with no arguments; the chosen code comes back through
                // onFragmentResult.
                switchFragment(FragmentPhoneCountry.class, null);
            }
        });

        mGlobalBtnGetSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clickGetSms();
            }
        });

        mGlobalBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clickPhoneLoginOrBind();
            }
        });
    }

    /**
     * 点击获取验证码
     */
    private void clickGetSms() {
        // An empty trimmed number, or one outside 5 to 25 characters, is rejected before any
        // request, e.g. "1234" fails and "12345" passes; the country code is sent as the label
        // holds it, without a check.
        final String phone = mGlobalEditPhone.getText().toString().trim();
        final String countryCode = mGlobalTvCountryCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_phone_get_phone_hint"));
            return;
        }
        if (phone.length() < 5 || phone.length() > 25) {
            ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_phone_number_error_hint"));
            return;
        }
        // The send click is recorded only after the number passes both checks.
        recordClickSend();
        ApiServiceManager.requestSmsCode(mActivity, phone, countryCode, new DataObserver<Object>(mActivity) {
            @Override
            protected String getTag() {
                return FragmentPhone.this.toString();
            }

            @Override
            protected void onSuccess(final Object data) {
                ToastUtil.showShort(ResourceUtils.getString(FragmentPhone.this.mActivity, "global_lib_phone_sms_send_success"));
                // Success starts the countdown and greys out and disables the button;
                // restoreTimeView later undoes the colour, background and clickable changes and
                // resets the text that onTick overwrites.
                mCountTimer.start();
                mGlobalBtnGetSms.setTextColor(DrawableUtils.getColor(FragmentPhone.this.getActivity(), ResourceUtils.getColorId(FragmentPhone.this.mActivity, "global_lib_token_bg_color")));
                mGlobalBtnGetSms.setBackground(DrawableUtils.getDrawable(FragmentPhone.this.getActivity(), ResourceUtils.getDrawableId(FragmentPhone.this.mActivity, "global_lib_grey_stroke_bg")));
                mGlobalBtnGetSms.setClickable(false);
            }

            @Override
            protected void onError(final int code, final String errorMsg) {
                FileLogger.error("clickGetSms error: code:" + code + "  errorMsg:" + errorMsg);
                // Every error is written to the file log first, but only code -1 also shows a
                // toast.
                if (code == -1) {
                    ToastUtil.showShort(ResourceUtils.getString(FragmentPhone.this.mActivity, "global_lib_phone_sms_send_error"));
                }
            }
        });
    }

    /**
     * 倒计时结束后恢复获取验证码按钮
     */
    private void restoreTimeView() {
        mGlobalBtnGetSms.setText(ResourceUtils.getString(mActivity, "global_lib_phone_get_sms"));
        mGlobalBtnGetSms.setTextColor(DrawableUtils.getColor(getActivity(), ResourceUtils.getColorId(mActivity, "global_lib_primary_red")));
        mGlobalBtnGetSms.setBackground(DrawableUtils.getDrawable(getActivity(), ResourceUtils.getDrawableId(mActivity, "global_lib_red_white_selector")));
        mGlobalBtnGetSms.setClickable(true);
    }

    /**
     * 点击开始走手机登录或者绑定流程
     */
    private void clickPhoneLoginOrBind() {
        final String phone = mGlobalEditPhone.getText().toString().trim();
        final String countryCode = mGlobalTvCountryCode.getText().toString().trim();
        final String smsCode = mGlobalEditSms.getText().toString().trim();
        // Both the number and the SMS code must be non-empty; the SMS code's length is not
        // checked, while the number uses the same 5 to 25 character range as clickGetSms.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode)) {
            ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_phone_to_login_hint"));
            return;
        }
        if (phone.length() < 5 || phone.length() > 25) {
            ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_phone_number_error_hint"));
            return;
        }
        recordClickSure();
        // Both branches end in callSuccess with the returned LoginBean; only the login branch
        // records success and failure analytics.
        if (mIsLogin) { //手机号登录
            ApiServiceManager.phoneLogin(mActivity, phone, countryCode, smsCode, new DataObserver<LoginBean>(mActivity) {
                @Override
                protected String getTag() {
                    return FragmentPhone.this.toString();
                }

                @Override
                protected void onSuccess(final LoginBean data) {
                    // The success is recorded as a phone login of type user unless
                    // getClientDeleted() returns 1, but callSuccess runs either way.
                    if (data.getClientDeleted() != 1) {
                        DfgaRecorder.recordLoginSuccess(FragmentPhone.this.mActivity, "phone", data.getUid(), "user");
                    }
                    callSuccess(data);
                }

                @Override
                protected void onError(final int code, final String errorMsg) {
                    FileLogger.error("clickPhoneLoginOrBind (login) error: code:" + code + "  errorMsg:" + errorMsg);
                    if (code == -1) {
                        ToastUtil.showShort(ResourceUtils.getString(FragmentPhone.this.mActivity, "global_lib_warm_prompt_hint"));
                    }
                    // The failure reason is recorded as code and message joined by a colon, e.g.
                    // code 500 with message "x" gives "500:x".
                    DfgaRecorder.recordLoginFail(FragmentPhone.this.mActivity, "phone", "user", code + ":" + errorMsg);
                }
            });
        } else { //手机号绑定
            // Binding sends the uid and token of the user already stored in session state, so the
            // request goes out only when such a user exists; otherwise the click ends here with no
            // message.
            final UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
            if (userInfo != null) {
                ApiServiceManager.bindPhoneUser(mActivity, userInfo.getUid(), userInfo.getToken(), phone, countryCode, smsCode, new DataObserver<LoginBean>(mActivity) {
                    @Override
                    protected String getTag() {
                        return FragmentPhone.this.toString();
                    }

                    @Override
                    protected void onSuccess(final LoginBean data) {
                        callSuccess(data);
                    }

                    @Override
                    protected void onError(final int code, final String errorMsg) {
                        FileLogger.error("clickPhoneLoginOrBind (bind) error: code:" + code + "  errorMsg:" + errorMsg);
                        if (code == -1) {
                            ToastUtil.showShort(ResourceUtils.getString(FragmentPhone.this.mActivity, "global_lib_warm_prompt_hint"));
                        }
                    }
                });
            }
        }
    }

    /**
     * 登录或绑定成功回调,并关闭当前页面.
     */
    private void callSuccess(final LoginBean data) {
        // The listener is read from session state on each call, and onDestroy clears it, so a
        // result reaches it only while this page holds it; the listener is told before the page
        // finishes itself.
        if (PwrdSessionState.getInstance().getPhoneResultListener() != null) {
            PwrdSessionState.getInstance().getPhoneResultListener().onSuccess(data);
        }
        finishSelf();
    }

    /**
     * 登录或绑定取消回调
     */
    private void callCancel() {
        // Unlike callSuccess this does not close the page; goBackAndCallCancel takes care of that
        // before calling here.
        if (PwrdSessionState.getInstance().getPhoneResultListener() != null) {
            PwrdSessionState.getInstance().getPhoneResultListener().onCancel();
        }
    }

    /**
     * 关闭当前页面,并且进行callCancel()
     */
    private void goBackAndCallCancel() {
        // Shared by header back and system back, so either path closes the page and then reports
        // one cancel.
        goBack();
        callCancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the onTick and onFinish calls that would touch the buttons; clearing
        // the listener keeps this page's session callback from outliving it.
        if (null != mCountTimer) {
            mCountTimer.cancel();
        }
        PwrdSessionState.getInstance().clearPhoneResultListener();
    }

    @Override
    public void onBackPressed() {
        goBackAndCallCancel();
    }

    //------------------------------------------------------------------------------------------------------------------------------
    // 手机号登录或绑定回调
    //------------------------------------------------------------------------------------------------------------------------------

    public interface PhoneResultListener {
        /**
         * Receives the server's LoginBean after a successful phone login or bind, just before the
         * page finishes.
         */
        void onSuccess(LoginBean bean);

        /**
         * Called when the user leaves the page by back navigation.
         */
        void onCancel();
    }

    //------------------------------------------------------------------------------------------------------------------------------
    // 数据埋点
    //------------------------------------------------------------------------------------------------------------------------------

    private void recordOnViewOpen() {
        // Each record method picks the login or binding analytics event from mIsLogin, so events
        // follow the mode fixed in onInitData.
        if (mIsLogin) {
            DfgaRecorder.recordOpenPhoneLoginView(mActivity);
        } else {
            DfgaRecorder.recordOpenPhoneBindingView(mActivity);
        }
    }

    private void recordClickArea() {
        if (mIsLogin) {
            DfgaRecorder.recordClickAreaButtonOnPhoneLoginView(mActivity);
        } else {
            DfgaRecorder.recordClickAreaButtonOnPhoneBindingView(mActivity);
        }
    }

    private void recordClickSend() {
        if (mIsLogin) {
            DfgaRecorder.recordClickSendButtonOnPhoneLoginView(mActivity);
        } else {
            DfgaRecorder.recordClickSendButtonOnPhoneBindingView(mActivity);
        }
    }

    private void recordClickSure() {
        // Recorded for the submit button in both modes, only after the local checks pass.
        if (mIsLogin) {
            DfgaRecorder.recordClickLoginButtonOnPhoneLoginView(mActivity);
        } else {
            DfgaRecorder.recordClickLoginButtonOnPhoneBindingView(mActivity);
        }
    }

}
