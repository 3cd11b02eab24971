/*
 * Shown for an account pending deletion, offering to restore it or to delete it at once. The
 * arguments supply the hint text, uid, token, and whether the page was opened from the SDK's login
 * UI; that flag decides whether toasts appear and how back behaves. Restore calls the recover API
 * and, on success, completes login with the returned bean. Delete-now calls the delete API and, on
 * success, also drops the account from the local account store. Every failure, and a delete
 * success, reports a cancelled login to the session's login callback when one is set, and each
 * outcome closes the page.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;

public class FragmentAccountRecovery extends BaseLanguageFragment {
    public static final String TAG = "FragmentAccountRecoveryUI";

    // 提示 文字
    private String mHintStr;
    private String mUid;
    private String mToken;
    /**
     * When false, results show no toast and back cancels the login instead of using default back
     * navigation.
     */
    private boolean mIsFromUI; // 是来自UI界面 登录页

    /**
     * Argument keys read in onInitData; absent values leave the strings null and the flag false.
     */
    public static final String RECOVERY_ACCOUNT_HINT_TEXT = "recovery_account_hint_text";
    public static final String RECOVERY_ACCOUNT_UID = "recovery_account_uid";
    public static final String RECOVERY_ACCOUNT_TOKEN = "recovery_account_token";
    public static final String RECOVERY_ACCOUNT_FROM_UI = "recovery_account_from_ui";

    @ViewMapping(str_ID = "global_account_recovery_hint",type = "id")
    private TextView mHintText;
    @ViewMapping(str_ID = "global_account_recovery_go",type = "id")
    private Button mRecoveryBtn;
    @ViewMapping(str_ID = "global_account_delete_now",type = "id")
    private Button mDelBtn;

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mHintStr = bundle.getString(RECOVERY_ACCOUNT_HINT_TEXT, null);
            mUid = bundle.getString(RECOVERY_ACCOUNT_UID, null);
            mToken = bundle.getString(RECOVERY_ACCOUNT_TOKEN, null);
            mIsFromUI = bundle.getBoolean(RECOVERY_ACCOUNT_FROM_UI, false);
        }
    }

    @Override
    protected View onInitView(View sourceView) {
        ConstraintLayout inflateView = (ConstraintLayout) LayoutInflater.from(mActivity).
                inflate(ResourceUtils.getLayoutId(mActivity,"global_fragment_account_recovery_view"), null);

        ViewInjector.inject(this,inflateView);

        setViews();
        return inflateView;
    }

    private void setViews() {
        // A missing hint shows as empty text rather than null.
        mHintText.setText((mHintStr != null) ? mHintStr : "");

        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccountRightNow();
                // The event is recorded right after the request starts, before its result is
                // known.
                DfgaRecorder.recordClickDeleteNowButton(mActivity);
            }
        });
        mRecoveryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoveryAccount();
                DfgaRecorder.recordClickRestoreAccountButton(mActivity);
            }
        });

    }

    @Override
    protected void refreshViewForLanguageChanged(Context newContext) {

    }

    /**
     * Restore sends only the uid; the token is used only by delete-now.
     */
    private void recoveryAccount() {
        ApiServiceManager.recoverUser(mActivity,mUid, new SilentObserver<LoginBean>(mActivity) {
            @Override
            protected void onSuccess(LoginBean loginBean) {
                processRecoverySuccess(loginBean);
            }

            @Override
            protected void onError(int code, String errorMsg) {
                FileLogger.error("---GameObserver---recoveryAccount error : " +code+" : "+errorMsg);
                processRecoveryFail(code,errorMsg);
            }

            @Override
            protected String getTag() {
                return FragmentAccountRecovery.this.getCurrentFragmentTag();
            }
        });
    }

    private void processRecoveryFail(int code, String errorMsg) {
        // The toast appears only when the page was opened from the login UI; the callback and the
        // close happen either way.
        if (mIsFromUI) {
            ToastUtil.showShort(ResourceUtils.getString(mActivity,"global_lib_recovery_fail"));
        }
        if (PwrdSessionState.getInstance().getLoginCallback() != null) {
            // A failed restore reaches the game as a cancelled login.
            PwrdSessionState.getInstance().getLoginCallback().onLoginCancel(); // 返回取消
        }
        finishSelf();
    }

    private void processRecoverySuccess(LoginBean loginBean) {
        if (mIsFromUI) {
            ToastUtil.showShort(ResourceUtils.getString(mActivity,"global_lib_recovery_success"));
        }

        // A restored account finishes login the same way as a normal sign-in.
        LoginAssistPlatform.handleLoginSuccess(mActivity, loginBean);
        finishSelf();
    }

    private void deleteAccountRightNow() {
        // Delete-now needs both the uid and the token from the arguments.
        ApiServiceManager.deleteUserWithoutRecovery(mActivity,mUid,mToken,new SilentObserver<Object>(mActivity) {
            @Override
            protected void onSuccess(Object o) {
                processDeleteRightNowSuccess();
            }

            @Override
            protected void onError(int code, String errorMsg) {
                processDeleteRightNowFail(code,errorMsg);
            }

            @Override
            protected String getTag() {
                return FragmentAccountRecovery.this.getCurrentFragmentTag();
            }
        });
    }

    private String getCurrentFragmentTag() {
        return this.toString();
    }

    private void processDeleteRightNowFail(int code, String errorMsg) {
        if (mIsFromUI) {
            ToastUtil.showShort(ResourceUtils.getString(mActivity,"global_lib_account_delete_fail"));
        }
        if (PwrdSessionState.getInstance().getLoginCallback() != null) {
            PwrdSessionState.getInstance().getLoginCallback().onLoginCancel(); // 返回取消
        }
        finishSelf();
    }

    private void processDeleteRightNowSuccess() {
        if (mIsFromUI) {
            ToastUtil.showShort(ResourceUtils.getString(mActivity,"global_lib_account_delete_success"));
        }
        // The local saved-account entry is removed only after the server confirms the deletion, so
        // a failed request leaves it in place.
        AccountDbManager.getInstance().removeAccountByUid(mUid);
        if (PwrdSessionState.getInstance().getLoginCallback() != null) {
            PwrdSessionState.getInstance().getLoginCallback().onLoginCancel(); // 返回取消
        }
        finishSelf();
    }

    @Override
    public void onBackPressed() {
        // From the login UI, back uses default navigation without any callback; otherwise back
        // counts as a cancelled login and closes the page.
        if (mIsFromUI) {
            super.onBackPressed();
        } else {
            if (PwrdSessionState.getInstance().getLoginCallback() != null) {
                PwrdSessionState.getInstance().getLoginCallback().onLoginCancel(); // 返回取消
            }
            finishSelf();
        }
    }
}
