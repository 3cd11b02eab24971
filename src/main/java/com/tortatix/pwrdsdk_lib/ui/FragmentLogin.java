/*
 * Shows the SDK login screen: a guest button with its logo, an optional privacy and protocol
 * notice, and a grid of login types read from the session state. onInitData loads the type list
 * first, then onInitView inflates the layout, injects the annotated view fields and sets up the
 * privacy text, the guest button and the grid in that order. Guest login, third-party auth
 * followed by a server login, and the phone flow all end in processServerOnSuccess. That method
 * either opens account recovery for an account flagged as deleted, or hands the result to
 * LoginAssistPlatform and closes the fragment.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.login.ThirdAuthListener;
import com.tortatix.login.ThirdAuthManager;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.DrawableUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ViewSizeUtils;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.adapter.LoginTypeAdapter;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.PrivacyContentBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.init.ThirdLoginHelper;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

import java.util.List;

public class FragmentLogin extends BaseLanguageFragment {

    /**
     * Prefix for every FileLogger line written by this fragment.
     */
    private static final String TAG = "---FragmentLogin---";
    /**
     * Exact pixel size that a game-supplied guest logo must have; any other size falls back to the
     * library logo.
     */
    private static final int GUEST_LOGO_WIDTH = 250;
    private static final int GUEST_LOGO_HEIGHT = 64;

    /**
     * Login type codes read once in onInitData; each code becomes one grid cell and decides what a
     * tap on that cell does.
     */
    private List<Integer> mLoginTypes;

    /**
     * The annotated view fields are filled by ViewInjector.inject from the resource ids named in
     * each annotation, so they stay null until onInitView has run the injection.
     */
    @ViewMapping(str_ID = "global_cc_login", type = "id")
    ConstraintLayout mGlobalCcLogin;
    @ViewMapping(str_ID = "global_iv_login_logo", type = "id")
    ImageView mGuestLoginLogo;
    @ViewMapping(str_ID = "global_btn_login_guest", type = "id")
    Button mGlobalBtnLoginGuest;
    @ViewMapping(str_ID = "global_tv_privacy", type = "id")
    TextView mGlobalTvPrivacy;
    @ViewMapping(str_ID = "global_login_recycle", type = "id")
    RecyclerView mGlobalLoginRecycle;

    /**
     * Reused to move three top margins when the privacy line is hidden.
     */
    private ConstraintSet applyConstraintSet = new ConstraintSet();

    @Override
    protected void onInitData() {
        // May be null or empty; initRecycleView checks for both before building the grid.
        mLoginTypes = PwrdSessionState.getInstance().getLoginTypes();
    }

    @Override
    protected View onInitView(View rootView) {
        // The layout is inflated with no parent, and the rootView argument is not used to build
        // the returned view.
        ConstraintLayout contentView = (ConstraintLayout) LayoutInflater.from(mActivity).
                inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_login_view"), null);
        // Injection has to come before the three init calls, because each of them uses the mapped
        // view fields.
        ViewInjector.inject(this, contentView);

        DfgaRecorder.recordShowLoginView(mActivity);

        initPrivacyView();
        initOnClickAction();
        initRecycleView();

        return contentView;
    }



    //检测logo尺寸
    private boolean checkLogoSize(int width, int height) {
        // 单位 px
        FileLogger.debug(TAG + "游戏设置guest登录logo；宽：" + width + "\t高：" + height);
        // Only an exact match passes: 250 by 64 returns true, while 251 by 64 or a doubled 500 by
        // 128 returns false.
        return GUEST_LOGO_WIDTH == width && GUEST_LOGO_HEIGHT == height;
    }

    //获取guest logo（判断游戏是否设置）
    private int getGuestLoginLogo() {
        // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and does
        // not keep a bitmap, so checking the size costs little.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        int resId = ResourceUtils.getDrawableId(mActivity, "game_guest_login_logo");
        // A zero id is taken to mean the game ships no logo, so the decode is skipped and the
        // library logo is used.
        if (resId != 0) {
            BitmapFactory.decodeResource(getResources(), resId, options);
            if (checkLogoSize(options.outWidth, options.outHeight)) {
                FileLogger.debug(TAG + "setting guest login logo success");
                return resId;
            }
        }
        FileLogger.debug(TAG + "The game failed to set guest login logo");
        return ResourceUtils.getDrawableId(mActivity, "global_lib_login_logo");
    }

    //打点
    private void dfgaRecord(int codeType) {
        // The login type code is mapped to an event name, so guest and grid taps share one
        // recording path.
        DfgaRecorder.recordEvent(mActivity, LoginTypeUtils.getEventName(codeType));
    }

    @Override
    public void onBackPressed() {
        // Cancellation is sent to the login callback only when this is the last fragment; the
        // super call runs in every case.
        if (currentFragmentIsTheLastOne(this)) {
            if (PwrdSessionState.getInstance().getLoginCallback() != null) {
                PwrdSessionState.getInstance().getLoginCallback().onLoginCancel();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    private void initPrivacyView() {
        // A privacy status of 0 or 1 hides the notice and tightens the spacing; any other status
        // builds the clickable notice instead.
        if (PwrdSessionState.getInstance().getPrivacyStatus() == 0
                || PwrdSessionState.getInstance().getPrivacyStatus() == 1) {
            mGlobalTvPrivacy.setVisibility(View.GONE);

            mGlobalLoginRecycle.setBackground(DrawableUtils.getDrawable(getActivity(),
                    ResourceUtils.getDrawableId(mActivity, "global_lib_login_third_bg")));

            // clone copies the layout's current constraints, so applyTo changes only the three top
            // margins set below.
            applyConstraintSet.clone(mGlobalCcLogin);
            applyConstraintSet.setMargin(ResourceUtils.getViewId(mActivity, "global_iv_login_logo"), ConstraintSet.TOP, ViewSizeUtils.dp2px(36.0F));
            applyConstraintSet.setMargin(ResourceUtils.getViewId(mActivity, "global_btn_login_guest"), ConstraintSet.TOP, ViewSizeUtils.dp2px(29.0F));
            applyConstraintSet.setMargin(ResourceUtils.getViewId(mActivity, "global_login_recycle"), ConstraintSet.TOP, ViewSizeUtils.dp2px(20.0F));
            applyConstraintSet.applyTo(mGlobalCcLogin);

        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            PrivacyContentBean contentBean = PwrdSessionState.getInstance().getPrivacyContent();
            // The full text is expected to contain the privacy and protocol phrases, which become
            // the clickable parts.
            String fullContent = contentBean.getContent();
            String privacy = contentBean.getPrivacy();
            String protocol = contentBean.getProtocol();


            builder.append(fullContent);

            // The spans are placed where privacy and protocol first occur inside the full text. A
            // string the text does not hold (indexOf gives -1) gets no span.
            int privacyIndex = fullContent.indexOf(privacy);
            int protocolIndex = fullContent.indexOf(protocol);

            if (privacyIndex >= 0) {
                // A tap on the privacy phrase opens FragmentTitleWebView in privacy mode and
                // records the click.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Bundle args = new Bundle();
                        args.putInt(FragmentTitleWebView.WEBVIEW_SHOW_TYPE, FragmentTitleWebView.LOGIN_PRIVACY_VIEW);
                        switchFragment(FragmentTitleWebView.class,args);

                        DfgaRecorder.recordClickPPTipsOnLoginPage(mActivity);
                    }
                }, privacyIndex, privacyIndex + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The same range is colored red. For example, with content "Read Privacy Policy"
                // and privacy "Privacy Policy", the index is 5 and both spans cover 5 to 19.
                builder.setSpan(new ForegroundColorSpan(DrawableUtils.getColor(getActivity(), ResourceUtils.getColorId(mActivity, "global_lib_primary_red"))), privacyIndex, privacyIndex + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (protocolIndex >= 0) {
                // Same handling as the privacy phrase, except the web view opens in protocol mode.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Bundle args = new Bundle();
                        args.putInt(FragmentTitleWebView.WEBVIEW_SHOW_TYPE, FragmentTitleWebView.LOGIN_PROTOCOL_VIEW);
                        switchFragment(FragmentTitleWebView.class,args);
                        DfgaRecorder.recordClickPPTipsOnLoginPage(mActivity);
                    }
                }, protocolIndex, protocolIndex + protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(DrawableUtils.getColor(getActivity(), ResourceUtils.getColorId(mActivity, "global_lib_primary_red"))), protocolIndex, protocolIndex + protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //取消点击后文字高亮
            mGlobalTvPrivacy.setHighlightColor(Color.TRANSPARENT);
            //开始响应点击事件
            mGlobalTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            mGlobalTvPrivacy.setText(builder);
        }
    }

    private void initOnClickAction() {
        // The tap is recorded as a GUEST event before the server request starts.
        mGlobalBtnLoginGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dfgaRecord(LoginTypeUtils.GUEST);
                guestLogin();
            }
        });

        // The guest logo is set here so that it is chosen together with the guest button.
        int resId = getGuestLoginLogo();
        mGuestLoginLogo.setImageResource(resId);
    }

    private void initRecycleView() {
        // With no login types, the third-party list stays without an adapter and shows nothing.
        if (mLoginTypes == null || mLoginTypes.size() <= 0) {
            return;
        }

        // There is one column per login type, so every type fits in a single row; three types give
        // three columns.
        int spanCount = mLoginTypes.size();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, spanCount);

        mGlobalLoginRecycle.setLayoutManager(gridLayoutManager);
        LoginTypeAdapter loginTypeAdapter = new LoginTypeAdapter(mActivity, mLoginTypes);
        mGlobalLoginRecycle.setAdapter(loginTypeAdapter);

        loginTypeAdapter.setListener(new LoginTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Type 7 is phone login, which runs its own UI flow. Every other type goes through
                // third-party auth, using the auth type mapped from it.
                if (mLoginTypes.get(position) == LoginTypeUtils.PHONE) {
                    phoneLogin();
                } else {
                    thirdAuth(mLoginTypes.get(position));
                }
                // The event is recorded after dispatch for every tapped type, phone included.
                dfgaRecord(mLoginTypes.get(position));
            }
        });
    }

    //游客登录
    private void guestLogin() {
        // The guest result goes to processServerOnSuccess with the fixed GUEST type.
        ApiServiceManager.guestLogin(mActivity, new DataObserver<LoginBean>(mActivity) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                processServerOnSuccess(loginBean, LoginTypeUtils.GUEST);
            }

            @Override
            protected void onError(int code, String errorMsg) {
                FileLogger.error("---DataObserver---guestLogin fail: code:" + code + "  errorMsg:" + errorMsg);
                // Only code -1 shows the general prompt toast, but every failure is logged and
                // recorded as a login failure.
                if (code == -1) {
                    ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }

                DfgaRecorder.recordLoginFail(mContext, "ge", "user", code +":"+ errorMsg);
            }

            @Override
            protected String getTag() {
                return FragmentLogin.this.toString();
            }
        }, true);
    }

    //第三方登录授权
    private void thirdAuth(int codeType) {
        // The grid's type code is mapped to an auth type for ThirdAuthManager, and codeType is
        // kept for the server login and for recording.
        ThirdAuthManager.getInstance().login(mActivity, LoginTypeUtils.getAuthType(codeType), new ThirdAuthListener() {
            @Override
            public void onLoginSuccess(String userId, String accessToken, String name, String email,
                                       String url, String googleId) {
                // The server login is started first and the third-party info is saved right after;
                // the email is not passed to either call.
                thirdLogin(userId, accessToken, name, url, codeType, googleId);
                ThirdLoginHelper.saveThirdInfo(userId, accessToken,
                        LoginTypeUtils.getAuthType(codeType), name, url, googleId);
            }

            @Override
            public void onLoginCancel() {
                FileLogger.error(TAG + "third onLoginCancel");
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_login_cancel"));
                // Cancel and failure each show their own toast and record a failure with the fixed
                // codes 101 and 102.
                DfgaRecorder.recordLoginFail(mActivity, LoginTypeUtils.getRecordType(codeType), "user", "101:third_auth_cancel");
            }

            @Override
            public void onLoginFail(@NonNull Exception e) {
                FileLogger.error(TAG + "third onLoginFail");
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_authority_fail"));
                DfgaRecorder.recordLoginFail(mActivity, LoginTypeUtils.getRecordType(codeType), "user", "102:third_auth_fail : " + e.getMessage());
            }
        });
    }


    //第三方登录
    private void thirdLogin(String thirdId, String thirdAuthToken, String thirdUsername, String thirdAvatar,
                            int thirdType, String googleId) {
        // The server is sent the id, token, name, avatar, type and googleId from the auth step.
        ApiServiceManager.thirdPartyLogin(mActivity, thirdId, thirdAuthToken, thirdUsername,
                thirdAvatar, thirdType, googleId, new DataObserver<LoginBean>(mActivity) {
                    @Override
                    protected void onSuccess(LoginBean loginBean) {
                        // On success the login type reported in loginBean is used, while errors
                        // are recorded under the thirdType that was sent.
                        processServerOnSuccess(loginBean, loginBean.getLoginType());
                    }

                    @Override
                    protected void onError(int code, String errorMsg) {
                        FileLogger.error(TAG + "thirdLogin fail: code:" + code + "  errorMsg:" + errorMsg);
                        if (code == -1) {
                            ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                        }

                        DfgaRecorder.recordLoginFail(mContext, LoginTypeUtils.getRecordType(thirdType), "user", code +":"+ errorMsg);
                    }

                    @Override
                    protected String getTag() {
                        return FragmentLogin.this.toString();
                    }
                });
    }

    //手机登录
    private void phoneLogin() {
        // Cancelling the phone flow is only logged; a success goes through the same handling as
        // the other routes, with the PHONE type.
        ThirdLoginHelper.showPhoneLoginTransparent(mActivity, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                FileLogger.error(TAG + "phoneLogin onCancel");
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                FileLogger.debug(TAG + "phoneLogin onSuccess : ");
                processServerOnSuccess(loginBean, LoginTypeUtils.PHONE);
            }
        });
    }

    //切换到账号恢复界面
    private void processServerOnSuccess(LoginBean loginBean, int loginType) {
        // A clientDeleted value of 1 sends the user to account recovery with the hint text, uid
        // and token; this branch records no login success and does not close the fragment.
        if (loginBean.getClientDeleted() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString(FragmentAccountRecovery.RECOVERY_ACCOUNT_HINT_TEXT, loginBean.getRecoverExpireMessage());
            bundle.putString(FragmentAccountRecovery.RECOVERY_ACCOUNT_UID, loginBean.getUid());
            bundle.putString(FragmentAccountRecovery.RECOVERY_ACCOUNT_TOKEN, loginBean.getToken());
            bundle.putBoolean(FragmentAccountRecovery.RECOVERY_ACCOUNT_FROM_UI, true);

            switchFragment(FragmentAccountRecovery.class, bundle);

        } else {
            // Phone logins skip the success event here and are still handed to
            // LoginAssistPlatform.
            if (loginType != LoginTypeUtils.PHONE) {
                DfgaRecorder.recordLoginSuccess(mActivity, LoginTypeUtils.getRecordType(loginType), loginBean.getUid(), "user");
            }
            LoginAssistPlatform.handleLoginSuccess(mActivity, loginBean);
            // The fragment closes only after the login result has been handed off.
            finishSelf();
        }
    }
}
