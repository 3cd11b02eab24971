/*
 * Shows a confirmation page where the user must type the word OK before a new guest account is
 * created for the signed-in user. onInitView inflates the layout, fills the @ViewMapping fields
 * through ViewInjector and then runs setViews, which sets the localized texts, wires the buttons
 * and watches the input field. The confirm button starts unclickable, and the text watcher
 * switches both its clickability and its look as the input changes. A confirm click sends the
 * create request; on success the session becomes the new guest and the page finishes. Cancel and
 * back both return to FragmentUserCenter, and the page, confirm and cancel steps each record an
 * analytics event through recordEvent.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;

/**
 * 账号创建："OK"确认页面(正常创建)
 */
public class FragmentCreateEnsure extends BaseLanguageFragment {

    /**
     * Prefix put in front of this page's FileLogger messages.
     */
    private static final String TAG = "---FragmentCreateEnsure---";

    @ViewMapping(str_ID = "global_create_title", type = "id")
    private TextView mCreateTitle;
    @ViewMapping(str_ID = "global_create_cancel", type = "id")
    private Button mCancelView;
    @ViewMapping(str_ID = "global_create_ensure", type = "id")
    private Button mEnsureView;
    @ViewMapping(str_ID = "global_create_input", type = "id")
    private EditText mInputView;

    /**
     * Word the user must type to unlock confirm; afterTextChanged compares the trimmed input with
     * it, ignoring case.
     */
    public static final String OK = "OK";

    /**
     * Replaces this page with FragmentUserCenter, passing no arguments and clearing the current
     * page; the cancel button and the back key both use it.
     */
    private void goBackBySwitchFragment() {
        switchFragment(FragmentUserCenter.class, null, SwitchType.CLEAR_CURRENT);
    }

    private void goNewGuest() {
        // With no session user or an empty token, no request is sent and no event is recorded, so
        // a confirm click does nothing.
        if (PwrdSessionState.getInstance().getUserInfo() == null || TextUtils.isEmpty(PwrdSessionState.getInstance().getUserInfo().getToken())) {
            return;
        }

        // Asks the server to create a guest account using the current user's token and uid; the
        // reply arrives in one of the callbacks below.
        ApiServiceManager.createGuestAccount(mActivity, PwrdSessionState.getInstance().getUserInfo().getToken(), PwrdSessionState.getInstance().getUserInfo().getUid(), new DataObserver<LoginBean>(mActivity) {
            @Override
            protected void onError(int errCode, String msg) {
                //埋点
                recordEvent(1, "failed");

                FileLogger.error("---DataObserver---newGuest onError : " + msg);
                // Only errCode -1 shows the network error toast; any other failure is just logged
                // and recorded as failed.
                if (errCode == -1) {
                    ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_net_error_hint"));
                }
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                //埋点
                recordEvent(1, "success");

                FileLogger.debug("---DataObserver---newGuest onSuccess : " + loginBean.toString());
                // Hands the returned LoginBean to LoginAssistPlatform to switch the session to the
                // new guest before the page closes.
                LoginAssistPlatform.loginAsNewGuest(mActivity, loginBean);

                //关闭该Activity
                finishSelf();
            }

            @Override
            protected String getTag() {
                // Ties this request to this fragment instance through its identity string.
                return FragmentCreateEnsure.this.toString();
            }
        });
    }

    /**
     * Takes a Context so that a language change can reload every label and the input hint from the
     * resources.
     */
    private void initResourcesView(final Context context) {
        mCreateTitle.setText(ResourceUtils.getString(context, "global_lib_create_title"));
        mCancelView.setText(ResourceUtils.getString(context, "global_lib_create_cancel"));
        mEnsureView.setText(ResourceUtils.getString(context, "global_lib_create_ensure"));
        mInputView.setHint(ResourceUtils.getString(context, "global_lib_create_input_hint"));
    }

    /**
     * Maps an event code to a DfgaRecorder call: 0 page shown, 1 confirm with its result, 2
     * cancel; any other code is only logged. The login type passed is always the fixed "ge" on
     * this page, and nothing is recorded without a session user.
     */
    private void recordEvent(int eventType, String eventResult) {
        if (PwrdSessionState.getInstance().getUserInfo() == null) {
            return;
        }

        switch (eventType) {
            case 0://弹出创建界面提示
                DfgaRecorder.recordShowNewGuestView(mActivity, "ge", PwrdSessionState.getInstance().getUserInfo().getUid());
                break;

            case 1://确认创建账号
                DfgaRecorder.recordClickCreateButton(mActivity, "ge", PwrdSessionState.getInstance().getUserInfo().getUid(), eventResult);
                break;

            case 2://取消
                DfgaRecorder.recordClickCancelButton(mActivity, "ge", PwrdSessionState.getInstance().getUserInfo().getUid());
                break;

            default:
                FileLogger.error(TAG + "recordEvent type is error");
                break;
        }
    }

    private void setViews() {
        initResourcesView(mActivity);

        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //埋点
                recordEvent(2, null);

                goBackBySwitchFragment();
            }
        });
        // The setClickable(false) below must come after this call, because setOnClickListener
        // makes a view clickable; in the reverse order confirm would work before any input.
        mEnsureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNewGuest();
            }
        });

        //默认不可点击
        mEnsureView.setClickable(false);
        //输入框处理
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence changeText, int start, int before, int count) {
                FileLogger.debug(TAG + "onTextChanged : " + changeText);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                FileLogger.debug(TAG + "afterTextChanged : " + editable.toString());
                // Trimming and ignoring case mean that " ok " enables confirm while "okay" or an
                // empty field disables it; this runs after every edit, deletions included.
                if (OK.equalsIgnoreCase(editable.toString().trim())) {
                    showCanClickView();
                } else {
                    showCannotClickView();
                }
            }
        });

        //埋点
        recordEvent(0, null);
    }

    /**
     * Makes confirm clickable and gives it the red selector background with white text.
     */
    private void showCanClickView() {
        mEnsureView.setClickable(true);
        mEnsureView.setBackground(DrawableUtils.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "global_lib_red_selector")));
        mEnsureView.setTextColor(DrawableUtils.getColorStateList(mActivity, ResourceUtils.getColorId(mActivity, "global_lib_primary_white")));
    }

    /**
     * Returns confirm to unclickable, with the grey stroke background and the token color,
     * whenever the input is not OK.
     */
    private void showCannotClickView() {
        mEnsureView.setClickable(false);
        mEnsureView.setBackground(DrawableUtils.getDrawable(mActivity, ResourceUtils.getDrawableId(mActivity, "global_lib_grey_stroke_bg")));
        mEnsureView.setTextColor(DrawableUtils.getColorStateList(mActivity, ResourceUtils.getColorId(mActivity, "global_lib_token_bg_color")));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // Reloads only the static labels and the hint; the typed text and the button state stay as
        // they are.
        initResourcesView(context);
    }

    @Override
    public void onBackPressed() {
        // The back key leaves the same way as cancel but records no cancel event.
        goBackBySwitchFragment();
    }

    @Override
    protected View onInitView(View rootView) {
        // Inflated with no parent, so the layout's own root becomes the page view; rootView is not
        // used.
        ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_create_ensure_view"), null);
        // Must run before setViews, which reads the fields that this fills from the @ViewMapping
        // ids.
        ViewInjector.inject(this, constraintLayout);

        setViews();

        return constraintLayout;
    }

    @Override
    protected void onInitData() {

    }
}
