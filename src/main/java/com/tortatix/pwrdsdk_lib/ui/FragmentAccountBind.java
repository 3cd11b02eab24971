/*
 * Lists the account types the current user can link and binds the one tapped. A phone tap opens
 * phone auth. Any other type starts a third-party sign-in, and the user id and token it returns
 * are sent to the bind API. A successful bind then depends on how the page was opened. From the
 * bind hint after login, it completes that login with the returned bean and closes. From the user
 * center, it saves the new session data, refreshes the list, and on back reports through
 * USER_CENTER_NEED_REFRESH whether anything changed.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.login.ThirdAuthListener;
import com.tortatix.login.ThirdAuthManager;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.adapter.BindListAdapter;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.init.ThirdLoginHelper;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

import java.util.List;

/**
 * 绑定账号
 */
public class FragmentAccountBind extends BaseLanguageFragment {
    public static final String TAG = "---FragmentAccountBind---";

    /**
     * Argument key; when true, back and a successful bind finish the pending login instead of
     * returning to the user center.
     */
    public static final String FROM_OPEN_LOGIN = "from_open_login";// 是否由登录打开绑定页面

    /**
     * The same list instance the adapter shows; refreshBindView marks bound types in it in place
     * and then notifies the adapter.
     */
    private List<BindListAdapter.BindData> mBindDatas;

    private BindListAdapter mAdapter;
    private boolean isFromLoginView;
    /**
     * Set once a bind succeeds from the user center, and sent back on exit so the user center
     * knows to reload.
     */
    private boolean isRefresh;

    /**
     * Login result handed over by the bind hint page; set only on the login path and used to
     * finish that login on back or close.
     */
    private LoginBean mLoginBeanFromBindHint;

    private UserInfo mUserInfo;

    @ViewMapping(str_ID = "global_account_bind_header", type = "id")
    private SdkHeadTitleView mHeadTitleView;
    @ViewMapping(str_ID = "global_account_bind_list", type = "id")
    private RecyclerView mRecyclerView;
    @ViewMapping(str_ID = "global_account_bind_hint", type = "id")
    private TextView mBindHintText;

    @Override
    protected void onInitData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            isFromLoginView = arguments.getBoolean(FROM_OPEN_LOGIN, false);
            mLoginBeanFromBindHint = arguments.getParcelable(FragmentBindHint.BIND_HINT_LOGINBEAN);
        }

        // Snapshot of the session user; thirdBind needs its token and uid and does nothing while
        // it is null.
        mUserInfo = PwrdSessionState.getInstance().getUserInfo();
    }

    @Override
    protected View onInitView(View sourceView) {
        ConstraintLayout contentView = (ConstraintLayout) LayoutInflater.from(mActivity).
                inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_account_bind_view"), null);

        // Fills the @ViewMapping fields from the inflated layout; setViews uses those fields, so
        // injection must come first.
        ViewInjector.inject(this, contentView);

        setViews();
        return contentView;
    }

    /**
     * 初始化界面
     */
    private void setViews() {
        mHeadTitleView.setLeftVisibility(View.VISIBLE);
        mHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBackByType();
            }

            @Override
            public void clickNavClose() {

            }
        });
        // The bindable entries come from the session's login types; mBindDatas is indexed by adapter
        // position in onClickBindTypeItem, so the list passed to the adapter must be this same
        // instance.
        mBindDatas = BindListAdapter.buildBindData(mActivity, PwrdSessionState.getInstance().getLoginTypes());
        FileLogger.debug(TAG + "mBindDatas : " + mBindDatas);
        mAdapter = new BindListAdapter(mActivity, mBindDatas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new BindListAdapter.OnBindItemClickListener() {
            @Override
            public void onClickBindItem(View view, int position) {
                onClickBindTypeItem(position);
            }
        });
        initResourcesView(mActivity);
        // Records that the bind page was shown, once per view creation.
        DfgaRecorder.recordShowBindView(mActivity);
    }

    private void initResourcesView(Context context) {
        mHeadTitleView.setTitleText(ResourceUtils.getString(context, "global_lib_account_bind_title"));
        mBindHintText.setText(ResourceUtils.getString(context, "global_lib_account_bind_hint"));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context newContext) {

    }

    private void goBackByType() {
        if (isFromLoginView) {
            // On the login path without a handed-over bean, back does nothing and the page stays
            // open.
            if (mLoginBeanFromBindHint != null) {
                goBackAndCallLoginSuccess(mLoginBeanFromBindHint); // 由登录打开 就要返回登录success回调(因为绑定成功后指向了登录)
            }
        } else {
            goBackAndCallOnActivityResult(); // 由个人中心打开 返回onActivityResult 回调
        }
    }

    /**
     * position indexes mBindDatas directly, in the adapter's order. Phone auth returns a LoginBean
     * on success, so it goes straight to processBindSuccess without the bind API call. Every other
     * type is mapped to a third-party kind and goes through thirdAuth.
     */
    private void onClickBindTypeItem(int position) {
        BindListAdapter.BindData bindData = mBindDatas.get(position);
        if (bindData.bindType != LoginTypeUtils.PHONE) {
            thirdAuth(LoginTypeUtils.getThirdKind(bindData.bindType));
        } else {
            ThirdLoginHelper.showPhoneAuth(mActivity,new FragmentPhone.PhoneResultListener() {
                @Override
                public void onCancel() {
                    FileLogger.error(TAG + "onCancel");
                    // A phone cancel is recorded as a failed bind, with no toast.
                    recordBindEvent(LoginTypeUtils.PHONE, "failed");
                }

                @Override
                public void onSuccess(LoginBean loginBean) {
                    FileLogger.error(TAG + "onSuccess");
                    processBindSuccess(loginBean);
                    recordBindEvent(LoginTypeUtils.PHONE, "success");
                }
            });
        }
    }

    private void recordBindEvent(int bindType, String result) {
        DfgaRecorder.recordResult(mActivity, LoginTypeUtils.getEventName(bindType), result);
    }

    /**
     * The third-party sign-in only yields credentials; the account is bound only once thirdBind
     * succeeds. Sign-in failure or cancel shows a toast but records no bind event.
     */
    private void thirdAuth(final String thirdKind) {
        ThirdAuthManager.getInstance().login(mActivity,thirdKind, new ThirdAuthListener() {
            @Override
            public void onLoginSuccess(String userId, String accessToken, String name, String email, String url, String googleId) {
                FileLogger.debug(TAG + "onLoginSuccess : " + thirdKind);
                // The kind string is mapped back to the numeric bind type that the bind API and
                // the event recorder use.
                thirdBind(userId,accessToken,LoginTypeUtils.getBindType(thirdKind),name,url,googleId);
            }

            @Override
            public void onLoginFail(@NonNull Exception ex) {
                FileLogger.error(TAG + "onLoginFail : ");
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_authority_fail"));
            }

            @Override
            public void onLoginCancel() {
                FileLogger.debug(TAG + "onLoginCancel : ");
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_bind_cancel_hint"));
            }
        });
    }

    private void thirdBind(String thirdId,String thirdAuthToken, final int thirdType,String thirdUsername,String thirdAvatar,String googleId){
        // With no session user there is no token to bind with, so the request is skipped without
        // any message.
        if (mUserInfo != null) {
            ApiServiceManager.bindThirdAccount(mActivity, mUserInfo.getToken(), mUserInfo.getUid(), thirdId, thirdAuthToken, thirdType, thirdUsername,thirdAvatar,googleId,
                    new DataObserver<LoginBean>(mActivity) {
                        @Override
                        protected void onSuccess(LoginBean bean) {
                            recordBindEvent(thirdType, "success");
                            FileLogger.debug("---DataObserver---onSuccess : " + bean.toString());
                            processBindSuccess(bean);
                        }

                        @Override
                        protected void onError(int code, String errorMsg) {
                            recordBindEvent(thirdType, "failed");
                            FileLogger.error("---DataObserver--- errorMsg : " + errorMsg);
                            // Only code -1 shows the network error toast; other errors are logged
                            // and recorded as failed, with nothing shown to the user.
                            if (code == -1) {
                                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_net_error_hint"));
                            }
                        }

                        @Override
                        protected String getTag() {
                            // The tag ties this request to this fragment instance.
                            return FragmentAccountBind.this.toString();
                        }
                    });
        }
    }

    private void processBindSuccess(LoginBean loginBean) {
        ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_bind_success_hint"));
        // Login path: the bind result is passed on as the login result, and the page closes.
        if (isFromLoginView) {
            goBackAndCallLoginSuccess(loginBean);
        } else { // 个人中心
            isRefresh = true;
            // Order matters here. The session is saved before mUserInfo is read again, and
            // refreshBindView reads bound third-party users from the session, so it must run after
            // the save.
            PwrdSessionState.getInstance().saveUserInfo(loginBean); // 更新绑定信息
            mUserInfo = PwrdSessionState.getInstance().getUserInfo();
            AccountDbManager.getInstance().updateLogin(loginBean);
            refreshBindView();
        }
    }

    private void refreshBindView() {
        if (mUserInfo != null) {
            // Marks entries of the shared list in place, using the user read fresh from the
            // session, which after a save matches mUserInfo.
            BindListAdapter.markBoundTypes(PwrdSessionState.getInstance().getUserInfo().getThirdUsers(),mBindDatas);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void goBackAndCallOnActivityResult() {
        Bundle bundle = new Bundle();
        // Tells the user center to reload only if at least one bind succeeded on this page.
        bundle.putBoolean(FragmentUserCenter.USER_CENTER_NEED_REFRESH, isRefresh);
        goBack(bundle);
    }

    private void goBackAndCallLoginSuccess(LoginBean loginBean) {
        // Completes the pending login with the given bean, then closes this fragment.
        LoginAssistPlatform.handleLoginSuccess(mActivity, loginBean);
        finishSelf();
    }

    @Override
    public void onBackPressed() {
        // The device back button takes the same path as the header back arrow.
        goBackByType();
    }
}
