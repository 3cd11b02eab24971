/*
 * Shows a prompt page that presents the signed-in user's avatar, nickname, ID and login-type badge
 * and offers to create a new guest account. onInitView inflates the layout, fills the @ViewMapping
 * fields through ViewInjector, then setViews sets the localized texts, renders the user from
 * PwrdSessionState and wires the buttons. Confirm is clickable at once and sends the create
 * request; success logs in as the new guest and finishes the page, while cancel and back return to
 * FragmentUserCenter. Analytics events carry the name of the user's login type, looked up from the
 * stored numeric type.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

/**
 * 账号创建：提示页面
 */
public class FragmentCreateHint extends BaseLanguageFragment {

    /**
     * Prefix put in front of this page's FileLogger messages.
     */
    private static final String TAG = "---FragmentCreateHint---";

    @ViewMapping(str_ID = "global_create_hint_ensure", type = "id")
    private Button mEnsureView;
    @ViewMapping(str_ID = "global_create_hint_cancel", type = "id")
    private Button mCancelView;
    @ViewMapping(str_ID = "global_create_hint_content", type = "id")
    private TextView mHintContentView;

    @ViewMapping(str_ID = "global_create_hint_avatar", type = "id")
    private ImageView mAvatarView;
    @ViewMapping(str_ID = "global_create_hint_nickname", type = "id")
    private TextView mNickName;
    @ViewMapping(str_ID = "global_create_hint_id", type = "id")
    private TextView mIdView;
    @ViewMapping(str_ID = "global_create_hint_icon_type", type = "id")
    private ImageView mTypeView;

    /**
     * Replaces this page with FragmentUserCenter and clears the current page; the cancel button
     * and the back key both use it.
     */
    private void goBackBySwitchFragment() {
        switchFragment(FragmentUserCenter.class, null, SwitchType.CLEAR_CURRENT);
    }

    private void goNewGuest() {
        // With no session user or an empty token, no request is sent and no event is recorded.
        if (PwrdSessionState.getInstance().getUserInfo() == null || TextUtils.isEmpty(PwrdSessionState.getInstance().getUserInfo().getToken())) {
            return;
        }

        // Requests a new guest account for the current user's token and uid; the reply arrives in
        // one of the callbacks below.
        ApiServiceManager.createGuestAccount(mActivity, PwrdSessionState.getInstance().getUserInfo().getToken(), PwrdSessionState.getInstance().getUserInfo().getUid(), new DataObserver<LoginBean>(mActivity) {
            @Override
            protected void onError(int errCode, String msg) {
                //埋点
                recordEvent(1, "failed");

                FileLogger.error("---DataObserver---newGuest onError : " + msg);
                // Only errCode -1 shows the network error toast; other failures are only logged
                // and recorded as failed.
                if (errCode == -1) {
                    ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_net_error_hint"));
                }
            }

            @Override
            protected void onSuccess(LoginBean loginBean) {
                //埋点
                recordEvent(1, "success");

                FileLogger.debug("---DataObserver---newGuest success : " + loginBean.toString());
                // Switches the session to the new guest through LoginAssistPlatform before the
                // page is closed.
                LoginAssistPlatform.loginAsNewGuest(mActivity, loginBean);

                //关闭该Activity
                finishSelf();
            }

            @Override
            protected String getTag() {
                // Ties this request to this fragment instance through its identity string.
                return FragmentCreateHint.this.toString();
            }
        });
    }

    /**
     * Takes a Context so that a language change can reload the prompt text and both button labels.
     */
    private void initResourcesView(final Context context) {
        mHintContentView.setText(ResourceUtils.getString(context, "global_lib_create_hint_content"));
        mCancelView.setText(ResourceUtils.getString(context, "global_lib_create_cancel"));
        mEnsureView.setText(ResourceUtils.getString(context, "global_lib_create_ensure"));
    }

    private void setViews() {
        initResourcesView(mActivity);
        // Renders the user once at setup; a later language change does not redraw these views.
        showUserInfoView();

        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //埋点
                recordEvent(2, null);

                goBackBySwitchFragment();
            }
        });
        // Unlike the typed OK page, there is no input gate here, so a single tap sends the
        // request.
        mEnsureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNewGuest();
            }
        });

        //埋点
        recordEvent(0, null);
    }

    /**
     * Maps an event code to a DfgaRecorder call: 0 page shown, 1 confirm with its result, 2
     * cancel; any other code is only logged. Nothing is recorded without a session user.
     */
    private void recordEvent(int eventType, String eventResult) {
        if (PwrdSessionState.getInstance().getUserInfo() == null) {
            return;
        }

        // The stored type must be a numeric string for parseInt; its name is looked up once and
        // shared by every event branch.
        String type = LoginTypeUtils.getTypeName(Integer.parseInt(PwrdSessionState.getInstance().getUserInfo().getType()));

        switch (eventType) {
            case 0://弹出创建界面提示
                DfgaRecorder.recordShowNewGuestView(mActivity, type, PwrdSessionState.getInstance().getUserInfo().getUid());
                break;

            case 1://确认创建账号
                DfgaRecorder.recordClickCreateButton(mActivity, type, PwrdSessionState.getInstance().getUserInfo().getUid(), eventResult);
                break;

            case 2://取消
                DfgaRecorder.recordClickCancelButton(mActivity, type, PwrdSessionState.getInstance().getUserInfo().getUid());
                break;

            default:
                FileLogger.error(TAG + "recordEvent type is error");
                break;
        }
    }

    private void showUserInfoView() {
        UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
        // Without a session user, every view keeps its layout default. Otherwise Glide loads the
        // avatar URL, shows the default avatar drawable while loading and on failure, and crops
        // the image to a circle.
        if (userInfo == null) {
            return;
        }

        //显示用户头像
        Glide.with(mActivity).load(userInfo.getAvatar())
                .apply(RequestOptions.errorOf(ResourceUtils.getDrawableId(mActivity, "global_lib_center_avatar")))
                .apply(RequestOptions.placeholderOf(ResourceUtils.getDrawableId(mActivity, "global_lib_center_avatar")))
                .apply(RequestOptions.circleCropTransform())
                .into(mAvatarView);
        //显示用户标记
        boolean hasTypeIcon = !TextUtils.isEmpty(LoginTypeUtils.getTypeIcon(Integer.parseInt(userInfo.getType())));
        // Guests get no badge even when LoginTypeUtils has an icon for their type; without a badge
        // the type view keeps whatever the layout gives it.
        hasTypeIcon = hasTypeIcon && !(Integer.parseInt(userInfo.getType()) == LoginTypeUtils.GUEST);
        if (hasTypeIcon) {
            // The icon name is turned into a drawable id at runtime, so it must match a drawable
            // resource.
            mTypeView.setImageResource(ResourceUtils.getDrawableId(mActivity, LoginTypeUtils.getTypeIcon(Integer.parseInt(userInfo.getType()))));
        }
        //显示用户ID
        mIdView.setText(userInfo.getUid());
        //显示用户昵称
        mNickName.setText(userInfo.getName());
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // Reloads only the static texts; the avatar, name, ID and badge are left as they are.
        initResourcesView(context);
    }

    @Override
    public void onBackPressed() {
        // The back key leaves the same way as cancel but records no cancel event.
        goBackBySwitchFragment();
    }

    @Override
    protected View onInitView(View rootView) {
        // Inflated with no parent, so the layout's root becomes the page view; rootView is not
        // used.
        ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_create_hint_view"), null);
        // Must run before setViews, which reads the fields that this fills.
        ViewInjector.inject(this, constraintLayout);

        setViews();

        return constraintLayout;
    }

    @Override
    protected void onInitData() {

    }
}
