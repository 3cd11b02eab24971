/*
 * Shows the last-used stored account for one-tap token login, with a popup list for switching to
 * or deleting other stored accounts. onInitData loads accounts from AccountDbManager; when they
 * arrive, the first becomes mCurrentAccountInfo and setViews wires the clicks, builds the popup
 * and fills the views, so all of these steps wait for the load. The login button sends the current
 * account's token and uid to the server and routes the result to account recovery, a bind prompt,
 * the normal success handler or FragmentTokenErrorUI. Deleting an account calls the server,
 * removes the account locally whatever the outcome, and falls back to FragmentLogin once none
 * remain.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ViewSizeUtils;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.adapter.TokenAdapter;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;
import com.tortatix.pwrdsdk_lib.db.AccountInfo;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;
import com.tortatix.pwrdsdk_lib.utils.TimeUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentTokenLogin extends BaseLanguageFragment {

    private static final String TAG = "---FragmentTokenLogin---";
    /**
     * A game logo replaces the built-in one only when it decodes at exactly these pixel sizes; see
     * checkLogoSize.
     */
    private static final int TOKEN_LOGO_WIDTH = 200;
    private static final int TOKEN_LOGO_HEIGHT = 50;
    /**
     * Caps the popup list height at three rows however many accounts are stored.
     */
    private static final int MAX_ITEM_COUNT = 3;

    /**
     * Handed to TokenAdapter, and the adapter's click positions index into it, so its order has to
     * match the rows the adapter reports.
     */
    private List<AccountInfo> mAccountInfos = new ArrayList<>();

    @ViewMapping(str_ID = "img_token_login_show_more", type = "id")
    ImageView mImgTokenLoginShowMore;

    @ViewMapping(str_ID = "view_last_token", type = "id")
    View mViewLastToken;

    @ViewMapping(str_ID = "img_token_type", type = "id")
    ImageView mImgTokenType;

    @ViewMapping(str_ID = "tv_token_name", type = "id")
    TextView mTvTokenName;

    @ViewMapping(str_ID = "tv_token_login_time", type = "id")
    TextView mTvTokenLoginTime;

    @ViewMapping(str_ID = "btn_token_login", type = "id")
    Button mBtnTokenLogin;

    @ViewMapping(str_ID = "tv_token_login_other_ways", type = "id")
    TextView mTvTokenLoginOtherWays;

    @ViewMapping(str_ID = "global_iv_token_login_logo", type = "id")
    ImageView mTokenLoginLogo;

    private PopupWindow mTokenPopupWindow;

    /**
     * Measured size of the last-token row: the width sizes the popup list, and the height is used
     * per row and as the popup's upward offset.
     */
    private int mViewLastTokenWidth;

    private int mViewLastTokenHeight;

    private RecyclerView mRvTokenList;
    private TokenAdapter mTokenAdapter;

    /**
     * Account that the login button and the main row act on; set to the first loaded account, then
     * changed by list clicks and when it is itself deleted.
     */
    private AccountInfo mCurrentAccountInfo;


    @Override
    protected void onInitData() {

        // Results arrive only through onNext; each call appends to the list, resets the current
        // account to the list's first entry and runs setViews again.
        AccountDbManager.getInstance().loadAccounts(new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AccountInfo> accountInfos) {

                mAccountInfos.addAll(accountInfos);

                mCurrentAccountInfo = mAccountInfos.get(0);

                setViews();

            }

            @Override
            public void onError(Throwable t) {
                FileLogger.error(TAG+"DB query fail："+t.getMessage());
                // When the query fails there is nothing to show, so the regular login screen
                // replaces this one.
                switchFragment(FragmentLogin.class, null, SwitchType.CLEAR_CURRENT);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected View onInitView(View view) {
        ConstraintLayout contentView = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_token_login"), null);
        // Binds the fields only; their contents are filled later in setViews, once the accounts
        // have loaded.
        ViewInjector.inject(this, contentView);
        // Records the fast login view as shown each time this view is created.
        DfgaRecorder.recordShowFastLoginView(mActivity);
        return contentView;
    }

    private void setViews() {

        // Runs only after the accounts have loaded, because refreshView reads mCurrentAccountInfo.
        initOnClickAction();

        initPopupWindow();

        refreshView();
    }

    private void refreshView() {

        // The type icon changes only when LoginTypeUtils names one; otherwise the previous icon
        // stays.
        if (!TextUtils.isEmpty(LoginTypeUtils.getLoginTypeIconName(mCurrentAccountInfo.getType()))) {
            mImgTokenType.setImageResource(ResourceUtils.getDrawableId(mActivity, LoginTypeUtils.getLoginTypeIconName(mCurrentAccountInfo.getType())));
        }

        initResourcesView(mActivity);

    }

    private void initResourcesView(Context context) {

        mBtnTokenLogin.setText(ResourceUtils.getString(context, "global_lib_login"));
        mTvTokenLoginOtherWays.setText(ResourceUtils.getString(context, "global_lib_other_ways_login"));

        // Guest accounts show the localized guest label, a space and the uid; other types show the
        // stored name.
        if (mCurrentAccountInfo.getType() == LoginTypeUtils.GUEST) {
            mTvTokenName.setText(String.format(Locale.getDefault(),
                    "%s %s",
                    ResourceUtils.getString(mActivity, "global_lib_guest"),
                    mCurrentAccountInfo.getUid()));
        } else {
            mTvTokenName.setText(mCurrentAccountInfo.getName());
        }

        // Last login time is formatted as month and day after a localized prefix.
        mTvTokenLoginTime.setText(String.format(Locale.getDefault(),
                "%s %s",
                ResourceUtils.getString(mActivity, "global_lib_last_login"),
                TimeUtils.formatTime(mCurrentAccountInfo.getLastLoginTime(), "MM-dd")));

        mTokenLoginLogo.setImageResource(getTokenLoginLogo());

    }


    private int getTokenLoginLogo() {

        // inJustDecodeBounds makes decodeResource fill only outWidth and outHeight without
        // creating a bitmap, which is all the size check needs.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int resourceId = ResourceUtils.getDrawableId(mActivity, "game_token_login_logo");
        // A lookup that finds no drawable by this name returns 0, and the built-in logo is used.
        if (resourceId == 0) {
            FileLogger.debug(TAG + "The game failed to set guest login logo");
            return ResourceUtils.getDrawableId(mActivity, "global_lib_token_login_logo");
        }

        BitmapFactory.decodeResource(getResources(), resourceId, options);

        // A logo of any other size, such as 400 by 100, also falls back to the built-in one.
        if (checkLogoSize(options.outWidth, options.outHeight)) {
            FileLogger.debug(TAG + "setting token login logo success");
            return resourceId;
        } else {
            FileLogger.debug(TAG + "The game failed to set guest login logo");
            return ResourceUtils.getDrawableId(mActivity, "global_lib_token_login_logo");
        }
    }

    /**
     * Token Logo logo大小只能是 200 * 50
     *
     * @param width  logo 图宽
     * @param height logo 图高
     * @return 是否符合规范
     */
    private boolean checkLogoSize(int width, int height) {
        FileLogger.debug(TAG+"游戏设置token登录logo；宽 = "+width+"\t高 = "+height);
        // Both sides must match exactly: 200 by 50 passes, 200 by 51 fails.
        return TOKEN_LOGO_WIDTH == width && TOKEN_LOGO_HEIGHT == height;
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

        initResourcesView(context);
    }

    private void initPopupWindow() {
        // Row size is captured once when the popup is built and reused for every later opening.
        mViewLastTokenWidth = ViewSizeUtils.getViewSize(mViewLastToken)[0];
        mViewLastTokenHeight = ViewSizeUtils.getViewSize(mViewLastToken)[1];

        View contentView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_popupwindow_token"), null);
        mTokenPopupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        mTokenPopupWindow.setAnimationStyle(ResourceUtils.getStyleId(mActivity, "pop_anim_style"));

        // With outside touch enabled and a background drawable set, a tap outside the popup
        // dismisses it.
        mTokenPopupWindow.setOutsideTouchable(true);

        mTokenPopupWindow.setBackgroundDrawable(new ColorDrawable());

        mRvTokenList = contentView.findViewById(ResourceUtils.getId(mActivity, "rv_token_login_list"));

        mRvTokenList.setLayoutManager(new LinearLayoutManager(mActivity));

        mTokenAdapter = new TokenAdapter(mActivity, mAccountInfos);

        mTokenAdapter.setOnTokenActionListener(new TokenAdapter.OnTokenActionListener() {
            @Override
            public void onItemClick(int position) {

                // Selecting a row makes that account current, redraws the main row and closes the
                // popup.
                mCurrentAccountInfo = mAccountInfos.get(position);

                refreshView();

                mTokenPopupWindow.dismiss();
            }

            @Override
            public void onDeleteClick(int position) {

                DfgaRecorder.recordClickDeleteTokenButton(mActivity);

                // The adapter position indexes mAccountInfos here and is reused later for the
                // removal notifications.
                deleteFromServer(mAccountInfos.get(position), position);
            }
        });

        mRvTokenList.setAdapter(mTokenAdapter);

        View viewTokenAdd = contentView.findViewById(ResourceUtils.getId(mActivity, "view_token_login_add"));
        viewTokenAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DfgaRecorder.recordClickNewLoginButton(mActivity);

                if (mTokenPopupWindow != null) {
                    mTokenPopupWindow.dismiss();
                }
                // Called without a SwitchType, unlike the fallback switches that pass
                // CLEAR_CURRENT.
                switchFragment(FragmentLogin.class, null);
            }
        });
    }

    private void deleteFromServer(final AccountInfo accountInfo, final int position) {

        // Both outcomes call notifyRecycle, so the account is removed locally even when the server
        // delete fails; a failure is only logged.
        ApiServiceManager.deleteToken(mActivity, accountInfo.getToken(), accountInfo.getUid(), new SilentObserver<Object>(mActivity) {

            @Override
            protected String getTag() {
                return FragmentTokenLogin.this.toString();
            }

            @Override
            protected void onSuccess(Object aObject) {
                FileLogger.debug(TAG + "tokenDelete success");

                notifyRecycle(accountInfo, position);
            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                FileLogger.error(TAG+"tokenDelete error:  code:" + errorCode + "    errorMsg:" + errorMsg);
                notifyRecycle(accountInfo, position);
            }
        });
    }

    private void notifyRecycle(AccountInfo accountInfo, int position) {

        // Order: database, then the in-memory list, then the adapter; the list removal is by
        // object, the notification by position.
        AccountDbManager.getInstance().removeAccount(accountInfo);

        mAccountInfos.remove(accountInfo);

        mTokenAdapter.notifyItemRemoved(position);

        // Rebinds the rows after the removed one; removing position 1 of 4 leaves 3 entries and
        // updates the 2 rows starting at position 1.
        mTokenAdapter.notifyItemRangeChanged(position,mAccountInfos.size()-position);

        // When the deleted account was the current one, matched by uid, the first remaining
        // account takes its place.
        if (mCurrentAccountInfo.getUid().equals(accountInfo.getUid()) && mAccountInfos.size() != 0) {

            mCurrentAccountInfo = mAccountInfos.get(0);
        }

        // With no accounts left the popup closes and the regular login replaces this screen;
        // otherwise the main row is redrawn for a possibly new current account.
        if (mAccountInfos.size() == 0) {
            if(mTokenPopupWindow!= null){
                mTokenPopupWindow.dismiss();
            }
            switchFragment(FragmentLogin.class,null,SwitchType.CLEAR_CURRENT);
        } else {
            refreshView();
        }
    }

    private void initOnClickAction() {
        mBtnTokenLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //token登录点击事件
                DfgaRecorder.recordClickFastLoginButton(mActivity);
                tokenLogin();
            }
        });

        mTvTokenLoginOtherWays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //token登录其他登录方式
                DfgaRecorder.recordClickFastOtherLoginButton(mActivity);
                // Like the add entry in the popup, this switch passes no SwitchType.
                switchFragment(FragmentLogin.class, null);
            }
        });

        mImgTokenLoginShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DfgaRecorder.recordOpenFastLoginListView(mActivity);

                // The list height is the row height times the account count, capped at
                // MAX_ITEM_COUNT; 5 accounts with 60-pixel rows give 3 × 60 = 180.
                ConstraintLayout.LayoutParams layoutParams =
                        new ConstraintLayout.LayoutParams(mViewLastTokenWidth,
                                mViewLastTokenHeight * ((mAccountInfos.size() <= MAX_ITEM_COUNT) ? mAccountInfos.size() : MAX_ITEM_COUNT));
                mRvTokenList.setLayoutParams(layoutParams);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    // A negative y offset of one row height places the popup over the last-token
                    // row rather than below it; the overload with a gravity argument exists only
                    // from KitKat, so older versions use the three-argument form.
                    mTokenPopupWindow.showAsDropDown(mViewLastToken, 0, -mViewLastTokenHeight, 1);
                } else {
                    mTokenPopupWindow.showAsDropDown(mViewLastToken, 0, -mViewLastTokenHeight);
                }
            }
        });
    }

    private void tokenLogin() {

        // Identifies the session with the current account's stored token and uid.
        ApiServiceManager.tokenLogin(mActivity, mCurrentAccountInfo.getToken(), mCurrentAccountInfo.getUid(), new DataObserver<LoginBean>(mActivity) {

            @Override
            protected String getTag() {
                return FragmentTokenLogin.this.toString();
            }

            @Override
            protected void onSuccess(LoginBean data) {

                // A client-deleted flag of 1 opens account recovery with the hint text, uid and
                // token; on this path nothing is recorded and finishSelf is not called.
                if (data.getClientDeleted() == 1) {
                    //跳转到账号找回界面
                    Bundle bundle = new Bundle();
                    bundle.putString(FragmentAccountRecovery.RECOVERY_ACCOUNT_HINT_TEXT, data.getRecoverExpireMessage());

                    bundle.putString(FragmentAccountRecovery.RECOVERY_ACCOUNT_UID, data.getUid());
                    bundle.putString(FragmentAccountRecovery.RECOVERY_ACCOUNT_TOKEN, data.getToken());
                    bundle.putBoolean(FragmentAccountRecovery.RECOVERY_ACCOUNT_FROM_UI, true);
                    switchFragment(FragmentAccountRecovery.class, bundle);

                } else {

                    // The bind prompt needs all four conditions: the server enables it, the
                    // account is a guest, the local flag is still on, and the time since creation
                    // exceeds 259200 (3 × 24 × 60 × 60), which is three days when both times are
                    // in seconds.
                    if (data.getUseOpenBindLogic() == 1 && data.getLoginType() == LoginTypeUtils.GUEST
                            && AccountUtils.isOpenBindLogic(mActivity) && (TimeUtils.currentTime() - data.getCreateTime() > 3 * 24 * 60 * 60)) {

                        //游客token登录提示绑定
                        //      游客注册时间超过三天

                        PwrdSessionState.getInstance().saveUserInfo(data);

                        //更新数据库
                        AccountDbManager.getInstance().updateLogin(data);

                        // Turns the local flag off, so later token logins skip the prompt until
                        // the flag is set again.
                        AccountUtils.setOpenBindLogic(mActivity, false);

                        //如果是游客登录，跳转到提示绑定界面
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(FragmentBindHint.BIND_HINT_LOGINBEAN, data);

                        // The bind prompt opens as a new ActivityLogin while this fragment
                        // finishes; in this branch handleLoginSuccess is not called here.
                        Intent intent = ActivityLogin.getIntent(mContext, FragmentBindHint.class, bundle);
                        mContext.startActivity(intent);
                    } else {

                        LoginAssistPlatform.handleLoginSuccess(mContext, data);
                    }

                    DfgaRecorder.recordLoginSuccess(mContext, LoginTypeUtils.getRecordType(data.getLoginType()), data.getUid(), "token");

                    finishSelf();
                }

            }

            @Override
            protected void onError(int errorCode, String errorMsg) {
                FileLogger.error(TAG + "tokenLogin error: code:" + errorCode + "errorMsg:" + errorMsg);
                // 20001 opens FragmentTokenErrorUI with the account's stored type so the re-login
                // uses the same method; -1 only shows a toast, and the screen stays.
                if (errorCode == 20001) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(FragmentTokenErrorUI.LOGIN_TYPE, mCurrentAccountInfo.getType());
                    switchFragment(FragmentTokenErrorUI.class, bundle, SwitchType.CLEAR_CURRENT);
                } else if (errorCode == -1) {
                    ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_warm_prompt_hint"));
                }
                // Every error is recorded with the current account's record type.
                DfgaRecorder.recordLoginFail(mContext, LoginTypeUtils.getRecordType(mCurrentAccountInfo.getType()), "token", errorCode + ":" + errorMsg);
            }
        }, true);

    }

    @Override
    public void onBackPressed() {

        FileLogger.error("onBackPressed");
        // After the base back handling, a registered login callback is told that login was
        // cancelled.
        super.onBackPressed();
        if(PwrdSessionState.getInstance().getLoginCallback() != null){
            PwrdSessionState.getInstance().getLoginCallback().onLoginCancel();
        }
    }
}
