/*
 * Builds the account screen from the session's current user. onInitView inflates the layout by
 * resource name and binds the annotated views, then setViews wires the header, fills the profile
 * and function grid, sets the localized texts and records a show event. Each refreshView call
 * rebuilds mFunctionBeans. A tapped grid item is matched back by its drawable id to choose an
 * analytics record and the next fragment. The change-account button marks the account as switched,
 * clears the session user, notifies any registered logout callback and closes the fragment.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.ApiCallGuard;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.adapter.CenterFunctionAdapter;
import com.tortatix.pwrdsdk_lib.PwrdSDKPlatform;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.DividerGridItemDecoration;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;
import com.tortatix.pwrdsdk_lib.utils.OrientationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the signed-in user's profile and a grid of account functions. It is rebuilt from
 * PwrdSessionState's current user on start, on a refresh result and on a language change.
 */
public class FragmentUserCenter extends BaseLanguageFragment {

    /**
     * Prefix for every FileLogger message written by this fragment.
     */
    private static final String TAG = "---FragmentUserCenter---";

    /**
     * Tap count passed to ApiCallGuard.isClickedTimesWithin together with DURATION before the
     * header copies the device ids.
     */
    private static final int CLICK_TIMES = 5;

    private static final long DURATION = 2 * 1000L; //2000ms = 2s

    /**
     * 用户信息
     */
    private UserInfo mCurrentUserInfo;

    /**
     * 功能列表
     */
    private List<FunctionBean> mFunctionBeans;

    /**
     * These fields are filled by ViewInjector.inject in onInitView, which must run before setViews
     * or any refresh touches them.
     */
    @ViewMapping(str_ID = "sdkHeadTitleView", type = "id")
    SdkHeadTitleView mSdkHeadTitleView;

    @ViewMapping(str_ID = "img_center_avatar", type = "id")
    ImageView mImgCenterAvatar;

    @ViewMapping(str_ID = "img_center_account_type", type = "id")
    ImageView mImgCenterAccountType;

    @ViewMapping(str_ID = "tv_center_name", type = "id")
    TextView mTvCenterName;

    @ViewMapping(str_ID = "tv_center_id", type = "id")
    TextView mTvCenterId;

    @ViewMapping(str_ID = "btn_center_change_account", type = "id")
    Button mBtnCenterChangeAccount;

    @ViewMapping(str_ID = "rv_center_function", type = "id")
    RecyclerView mRvCenterFunction;

    /**
     * Root of the inflated layout, which onInitView returns as the fragment's view.
     */
    private ConstraintLayout mRootView;

    /**
     * 需要刷新时(记得传参用的key)
     */
    public static final String USER_CENTER_NEED_REFRESH = "user_center_need_refresh";

    @Override
    protected View onInitView(View container) {
        // The layout id is looked up by name at run time, and the view is inflated with no parent,
        // as a standalone root.
        mRootView = (ConstraintLayout) LayoutInflater.from(mActivity)
                .inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_user_center"), null);
        // Injection must come before setViews, because setViews dereferences the injected view
        // fields straight away.
        ViewInjector.inject(this, mRootView);
        setViews();
        return mRootView;
    }

    /**
     * 复制id到剪切板
     */
    private void copyIDToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip text holds both ids from DeviceInfoUtils, as "ndid:" then the device id, two
        // spaces, then "udid:" then the other id. "ID" is only the clip's label.
        ClipData clip = ClipData.newPlainText("ID", String.format("ndid:%s  udid:%s", DeviceInfoUtils.getDeviceId(mActivity), DeviceInfoUtils.getDfgaDeviceId(mActivity)));
        clipboard.setPrimaryClip(clip);
        ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_copy_id_hint"));
    }

    /**
     * 跳转到加载界面
     * @param flag 0为帮助，其他为法律条款
     */
    private void goToWebViewLoad(int flag) {
        Bundle bundle = new Bundle();
        // Any flag other than 0 selects the protocol view. For example, the terms item calls
        // goToWebViewLoad(1), which stores USER_PROTOCOL_VIEW under WEBVIEW_SHOW_TYPE.
        bundle.putInt(FragmentTitleWebView.WEBVIEW_SHOW_TYPE, flag == 0 ? FragmentTitleWebView.USER_HELP_VIEW : FragmentTitleWebView.USER_PROTOCOL_VIEW);
        switchFragment(FragmentTitleWebView.class, bundle);
    }

    @Override
    protected void onFragmentResult(Bundle bundle) {
        super.onFragmentResult(bundle);
        // Only a result bundle with USER_CENTER_NEED_REFRESH set to true rebuilds the screen. A
        // null bundle, or a missing key (which defaults to false), leaves it as it is. Texts are
        // not reset on this path.
        if (bundle != null && bundle.getBoolean(USER_CENTER_NEED_REFRESH, false)) {
            FileLogger.debug(TAG + "back from bind view, need and need refresh");
            refreshView(mActivity);
        }
    }

    /**
     * Left empty because the data is read from the session by refreshDataForRefreshView, through
     * setViews during onInitView.
     */
    @Override
    protected void onInitData() {
    }

    /**
     * 监听事件
     */
    private void initOnClickAction() {
        mBtnCenterChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the switch flag is set and the session user cleared before
                // the logout callback is called, and the fragment closes last.
                DfgaRecorder.recordClickChangeAccountButton(mActivity);
                AccountUtils.setAccountSwitched(mActivity, true);
                PwrdSessionState.getInstance().clearUserInfo();
                //退出
                if (PwrdSessionState.getInstance().getLogoutCallback() != null) {
                    // The callback is optional. With none registered, the session is still cleared
                    // and the fragment still closes.
                    PwrdSessionState.getInstance().getLogoutCallback().onLogoutSuccess(PwrdSDKPlatform.LOGOUT_METHOD.UI_SWITCH);
                }
                finishSelf();
            }
        });
    }

    private void setViews() {
        //设置右键可见
        mSdkHeadTitleView.setRightVisibility(View.VISIBLE);
        // Back does nothing on this screen. Only the close action leaves it, through goBack.
        mSdkHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                //Empty
            }
            @Override
            public void clickNavClose() {
                goBack();
            }
        });
        mSdkHeadTitleView.setOnClickHeaderListener(new SdkHeadTitleView.OnClickHeaderListener() {
            @Override
            public void onClickHeader() {
                //规定时间内点击足够次数时复制id
                if (ApiCallGuard.isClickedTimesWithin(CLICK_TIMES, DURATION)) {
                    // Copying happens only on the tap that makes ApiCallGuard report CLICK_TIMES
                    // taps within DURATION. Other header taps do nothing.
                    copyIDToClipboard();
                }
            }
        });
        // Profile and grid are filled before the listeners and texts. The show event is recorded
        // once per view build, not on later refreshes.
        refreshView(mActivity);
        this.initOnClickAction();
        refreshTextView(mActivity);
        DfgaRecorder.recordShowUserCenterView(mActivity);
    }

    /**
     * Data must be refreshed first, because the user view and the grid both read the fields it
     * fills. The item decoration is added on the first call only.
     */
    private void refreshView(Context context) {
        //设置数据
        refreshDataForRefreshView();
        //设置用户信息界面
        setUserInfoView(context);
        //设置RecyclerView
        setRecycleView();
    }

    /**
     * Only the header title and the button text are set here. The profile labels are set inside
     * refreshView, so a language change needs both calls.
     */
    private void refreshTextView(Context context) {
        mSdkHeadTitleView.setTitleText(ResourceUtils.getString(context, "global_lib_center"));
        mBtnCenterChangeAccount.setText(ResourceUtils.getString(context, "global_lib_center_change_account"));
    }

    /**
     * 设置用户信息界面
     */
    private void setUserInfoView(Context context) {
        // The account type is stored as a string and parsed to an int. It chooses the type icon,
        // the guest naming and, in refreshDataForRefreshView, the device-manager item.
        final int accountType = Integer.parseInt(mCurrentUserInfo.getType());
        //设置登录类型
        if (!TextUtils.isEmpty(LoginTypeUtils.getTypeIconName(accountType))) {
            // The icon is set only when LoginTypeUtils returns a name, so a type with no icon name
            // keeps whatever image the view already had.
            mImgCenterAccountType.setImageResource(ResourceUtils.getDrawableId(context, LoginTypeUtils.getTypeIconName(accountType)));
        }
        if (accountType == LoginTypeUtils.GUEST) {
            // A guest's name line becomes the localized guest label, a space and the uid. The
            // separate id line is hidden because it would repeat the uid.
            mTvCenterName.setText(String.format(Locale.getDefault(), "%s %s", ResourceUtils.getString(context, "global_lib_guest"), mCurrentUserInfo.getUid()));
            //隐藏游客界面显示的id
            mTvCenterId.setVisibility(View.GONE);
        }else {
            mTvCenterName.setText(mCurrentUserInfo.getName());
            mTvCenterId.setVisibility(View.VISIBLE);
        }
        // The id text is set for every account type, even while hidden for guests, so it holds the
        // current uid if the line becomes visible after a refresh.
        mTvCenterId.setText(String.format(Locale.getDefault(), "%s %s", ResourceUtils.getString(context, "global_lib_create_hint_id"), mCurrentUserInfo.getUid()));
        // Glide loads the avatar into a circle crop and shows the bundled center avatar drawable
        // while loading and when the load fails.
        Glide.with(context)
                .load(mCurrentUserInfo.getAvatar())
                .apply(RequestOptions.errorOf(ResourceUtils.getDrawableId(context, "global_lib_center_avatar")))
                .apply(RequestOptions.placeholderOf(ResourceUtils.getDrawableId(context, "global_lib_center_avatar")))
                .apply(RequestOptions.circleCropTransform())
                .into(mImgCenterAvatar);
    }

    /**
     * 设置RecyclerView
     */
    private void setRecycleView() {
        //横屏展示两列，竖屏展示一排 OrientationUtil.isLandscape
        final int SPAN_TIMES = OrientationUtil.isLandscape(mActivity) ? 2 : 1;
        //设置网格布局
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, SPAN_TIMES);
        // A new layout manager and adapter are created on each refresh, so the grid reflects the
        // list just rebuilt and the current orientation's column count.
        mRvCenterFunction.setLayoutManager(layoutManager);
        //设置适配器
        CenterFunctionAdapter adapter = new CenterFunctionAdapter(mActivity, mFunctionBeans);
        mRvCenterFunction.setAdapter(adapter);
        //创建分割线
        if (mRvCenterFunction.getItemDecorationCount() == 0) {
            // The RecyclerView itself is kept across refreshes, so adding a divider every time
            // would stack one more decoration per refresh.
            DividerGridItemDecoration divider = new DividerGridItemDecoration(mActivity);
            mRvCenterFunction.addItemDecoration(divider);
        }
        //设置监听
        adapter.setListener(new CenterFunctionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int functionImage) {
                // The adapter reports the tapped item's drawable id, and setOnItemClickAction
                // compares it with the known ids.
                setOnItemClickAction(functionImage);
            }
        });
    }

    /**
     * 设置RecycleView的监听事件
     * @param imageId
     */
    private void setOnItemClickAction(int imageId) {
        // Items are matched by drawable id rather than position, so the shorter guest list, which
        // has no device-manager item, still maps correctly. An id that matches no branch does
        // nothing.
        if (imageId == ResourceUtils.getDrawableId(mActivity, "global_lib_center_bind_account")) {
            DfgaRecorder.recordClickBindAccountButton(mActivity);
            switchFragment(FragmentAccountBind.class, null);
        }
        if (imageId == ResourceUtils.getDrawableId(mActivity, "global_lib_center_device_manager")) {
            DfgaRecorder.recordClickDeviceButton(mActivity);
            switchFragment(FragmentDevicesManager.class, null);
        }
        if (imageId == ResourceUtils.getDrawableId(mActivity, "global_lib_center_help")) {
            DfgaRecorder.recordClickHelpButton(mActivity);
            // Help needs a help URL and terms need a protocol URL. Without the URL, the user gets
            // a toast instead of the web view.
            if (!TextUtils.isEmpty(PwrdSessionState.getInstance().getHelpUrl())) {
                goToWebViewLoad(0);
            }else {
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            }
        }
        if (imageId == ResourceUtils.getDrawableId(mActivity, "global_lib_center_new_guest")) {
            DfgaRecorder.recordClickNewGuestButton(mActivity);
            // This re-reads the user from PwrdSessionState rather than mCurrentUserInfo. A guest (type
            // 0) gets the confirm screen, and other accounts get the hint screen.
            if (PwrdSessionState.getInstance().getUserInfo() != null) {
                // Only this navigation passes SwitchType.CLEAR_CURRENT. If the session has no
                // user, the tap records the click and goes nowhere.
                switchFragment(Integer.parseInt(PwrdSessionState.getInstance().getUserInfo().getType()) == LoginTypeUtils.GUEST?
                        FragmentCreateEnsure.class :
                        FragmentCreateHint.class, null, SwitchType.CLEAR_CURRENT);
            }
        }
        if (imageId == ResourceUtils.getDrawableId(mActivity, "global_lib_center_legal_item")) {
            DfgaRecorder.recordClickTermsButton(mActivity);
            if (!TextUtils.isEmpty(PwrdSessionState.getInstance().getProtocolUrl())){
                goToWebViewLoad(1);
            }else {
                ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
            }
        }
        if (imageId == ResourceUtils.getDrawableId(mActivity, "global_lib_center_other_settings")) {
            DfgaRecorder.recordClickOtherSettingsButton(mActivity);
            switchFragment(FragmentOtherSettings.class, null);
        }
    }

    /**
     * 初始化用户信息
     */
    private void refreshDataForRefreshView() {
        // Holds the session's user at the time of this refresh. setUserInfoView reads only this
        // field, not the session.
        mCurrentUserInfo = PwrdSessionState.getInstance().getUserInfo();
        //初始化功能界面数据
        mFunctionBeans = new ArrayList<>();  //功能List
        // The order of the adds sets the grid order: bind, new guest, device manager (not for
        // guests), help, legal, other settings. Each item's text uses the same resource name as
        // its drawable.
        mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_bind_account"), ResourceUtils.getString(mActivity, "global_lib_center_bind_account")));
        mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_new_guest"), ResourceUtils.getString(mActivity, "global_lib_center_new_guest")));
        // For a guest, whose type equals LoginTypeUtils.GUEST, the device-manager item is left
        // out, which gives five items instead of six.
        if (Integer.parseInt(mCurrentUserInfo.getType()) != LoginTypeUtils.GUEST) {
            mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_device_manager"), ResourceUtils.getString(mActivity, "global_lib_center_device_manager")));
        }
        mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_help"), ResourceUtils.getString(mActivity, "global_lib_center_help")));
        mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_legal_item"), ResourceUtils.getString(mActivity, "global_lib_center_legal_item")));
        mFunctionBeans.add(new FunctionBean(ResourceUtils.getDrawableId(mActivity, "global_lib_center_other_settings"), ResourceUtils.getString(mActivity, "global_lib_center_other_settings")));
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // The profile, grid and header texts are all rebuilt with the context built for the new
        // locale, so the guest label and item texts change too.
        refreshView(context);
        refreshTextView(context);
    }

    /**
     * 设置功能界面的Bean
     */
    public static class FunctionBean {
        /**
         * This drawable id is also the item's key: setOnItemClickAction uses it to decide what a
         * tap does.
         */
        int functionImage;
        String funcText;

        FunctionBean(int functionImage, String funcText) {
            this.functionImage = functionImage;
            this.funcText = funcText;
        }

        public int getFunctionImage() {
            return functionImage;
        }

        public String getFuncText() {
            return funcText;
        }

        public void setFunctionImage(int functionImage) {
            this.functionImage = functionImage;
        }

        public void setFuncText(String funcText) {
            this.funcText = funcText;
        }
    }
}
