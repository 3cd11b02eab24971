/*
 * Shows a settings list under a header with a back arrow, where the only entry built is account
 * deletion. Tapping that entry opens a confirm dialog, and confirming sends a delete request with
 * the session user's uid, token and device id. On success the account is flagged as deleted,
 * removed from the local account store and cleared from the session. The logout callback is then
 * told the method was DELETE_USER, and the fragment closes.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.adapter.OtherSettingsAdapter;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.PwrdSDKPlatform;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;
import com.tortatix.pwrdsdk_lib.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentOtherSettings extends BaseLanguageFragment {

    public static final String TAG = "FragmentOtherSettings";

    /**
     * Filled by ViewInjector.inject in onInitView, so these fields are null before the layout is
     * inflated.
     */
    @ViewMapping(type = "id", str_ID = "global_other_settings_header")
    SdkHeadTitleView mHeaderView;
    @ViewMapping(type = "id", str_ID = "global_other_settings_list")
    RecyclerView mRecyclerView;

    /**
     * Built by initRecyclerViewData, and it must exist before the adapter is created, because the
     * adapter is given this list.
     */
    private List<OtherSettingsAdapter.SettingData> mSettingDatas;
    private OtherSettingsAdapter mOtherSettingsAdapter;

    @Override
    protected void onInitData() {

    }

    @Override
    protected View onInitView(View rootView) {
        ConstraintLayout contentView = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_other_settings_view"), null);
        ViewInjector.inject(this, contentView);
        setViews();
        return contentView;
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {

    }

    private void setViews() {
        DfgaRecorder.recordOpenOtherSettingsView(mActivity);

        mHeaderView.setTitleText(ResourceUtils.getString(mActivity, "global_lib_center_other_settings"));
        // The header's back arrow is shown and runs goBack; a close tap does nothing here.
        mHeaderView.setLeftVisibility(View.VISIBLE);
        mHeaderView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {

            }
        });

        // The data is built first because the adapter created on the next line takes the list.
        initRecyclerViewData();
        mOtherSettingsAdapter = new OtherSettingsAdapter(mActivity, mSettingDatas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mOtherSettingsAdapter);
        mOtherSettingsAdapter.setOnSettingClickListener(new OtherSettingsAdapter.OnSettingClickListener() {
            @Override
            public void onClickItem(View view, int position) {
                onClickSettingItem(position);
            }
        });
    }

    private void onClickSettingItem(int position) {
        // Items are told apart by their icon resource id, so the delete action runs only for the
        // entry whose icon is global_lib_account_delete.
        if (mSettingDatas.get(position).typeImgId == ResourceUtils.getDrawableId(mActivity, "global_lib_account_delete")) {
            showDeleteAccountDialog();

            // The click is recorded when the dialog opens, whatever the user then chooses.
            DfgaRecorder.recordClickDeleteAccountButton(mActivity);
        }
    }

    private void showDeleteAccountDialog() {

        // The negative listener is empty because AlertDialog already dismisses itself on any
        // button tap.
        final AlertDialog deleteDialog = new AlertDialog.Builder(mActivity).
                setMessage(ResourceUtils.getString(mActivity, "global_lib_delete_tip_text"))
                .setNegativeButton(ResourceUtils.getString(mActivity, "global_lib_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(ResourceUtils.getString(mActivity, "global_lib_delete"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only from the positive button.
                        deleteAccount();

                    }
                })
                .create();
        DialogUtil.showDialog(deleteDialog);

    }


    private void deleteAccount() {
        final UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
        // With no user in the session, no request is sent and nothing is shown.
        if (userInfo != null) {

            ApiServiceManager.deleteUser(mActivity, userInfo.getUid(), userInfo.getToken(), DeviceInfoUtils.getDeviceId(mActivity),
                    new DataObserver<Object>(mActivity) {
                        @Override
                        protected void onSuccess(Object o) {
                            FileLogger.debug("---DataObserver---delete user success");
                            // userInfo was captured before the request, so its uid is still
                            // available here even though the session user is cleared afterwards.
                            AccountUtils.setAccountDeleted(mActivity,true);
                            AccountDbManager.getInstance().removeAccountByUid(userInfo.getUid());
                            PwrdSessionState.getInstance().clearUserInfo();
                            if(PwrdSessionState.getInstance().getLogoutCallback() != null)
                            {
                                PwrdSessionState.getInstance().getLogoutCallback().onLogoutSuccess(PwrdSDKPlatform.LOGOUT_METHOD.DELETE_USER);
                            }
                            finishSelf();
                        }

                        @Override
                        protected void onError(int code, String errorMsg) {
                            FileLogger.error("---DataObserver--- code : " + code + " errorMsg : " + errorMsg);
                            // Only code -1 shows a toast; other errors are only logged, and the
                            // fragment stays open.
                            if(code == -1)
                            {
                                ToastUtil.showShort(ResourceUtils.getString(mActivity,"global_lib_warm_prompt_hint"));
                            }
                        }

                        @Override
                        protected String getTag() {
                            return FragmentOtherSettings.this.toString();
                        }
                    });
        }
    }

    private void initRecyclerViewData() {
        // A fresh list is created on each call, so the single delete entry is never added twice.
        mSettingDatas = new ArrayList<>();

        mSettingDatas.add(new OtherSettingsAdapter.SettingData(ResourceUtils.getDrawableId(mActivity, "global_lib_account_delete"),
                ResourceUtils.getString(mActivity, "global_lib_other_setting_delete")));
    }
}
