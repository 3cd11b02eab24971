/*
 * Lists the signed-in user's devices and lets the user delete them one at a time. setView, run
 * from onInitView after the @ViewMapping fields are filled, sets up the title bar and version
 * text, starts the device-list request and builds the RecyclerView with a DeviceAdapter over
 * mDevices. The list reply sorts the devices and gives the adapter the new list; a delete click
 * sends a request for that device's ndid and, on success, removes whatever row the device holds at
 * that moment. mDevices is read by the click handler and both replies, so a reply locates its row
 * again instead of trusting the clicked position.
 */
package com.tortatix.pwrdsdk_lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.annotaion.ViewMapping;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_base.util.ViewInjector;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.adapter.DeviceAdapter;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.bean.DeviceBean;
import com.tortatix.pwrdsdk_lib.bean.DeviceList;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.base.BaseLanguageFragment;
import com.tortatix.pwrdsdk_lib.ui.view.SdkHeadTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备管理界面
 */
public class FragmentDevicesManager extends BaseLanguageFragment {

    private static final String TAG = "FragmentDevicesManager---";
    /**
     * Put in front of the version number in the version text view.
     */
    private static final String SDK_VERSION_PREFIX = "v";

    @ViewMapping(str_ID = "device_sdkHeadTitleView", type = "id")
    private SdkHeadTitleView mSdkHeadTitleView;
    @ViewMapping(str_ID = "rt_sdk_version", type = "id")
    private TextView mSdkVersionTextView;
    @ViewMapping(str_ID = "rv_devices_list", type = "id")
    private RecyclerView mRecyclerView;

    /**
     * Starts as an empty list so the adapter has data before the server answers; the list reply
     * replaces it.
     */
    private List<DeviceBean> mDevices = new ArrayList<>();
    private DeviceAdapter mDeviceAdapter;

    /**
     * Used on a language change; only the title depends on the language here.
     */
    private void refreshTextView(Context context) {
        mSdkHeadTitleView.setTitleText(ResourceUtils.getString(context, "global_lib_center_device_manager"));
    }

    private void setView() {
        mSdkHeadTitleView.setTitleText(ResourceUtils.getString(mActivity, "global_lib_center_device_manager"));
        mSdkHeadTitleView.setLeftVisibility(View.VISIBLE);
        // Only back navigation is handled; the close action does nothing on this page.
        mSdkHeadTitleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                goBack();
            }

            @Override
            public void clickNavClose() {

            }
        });

        // Shows the prefix followed by the fixed version string, giving "v1.4.0".
        mSdkVersionTextView.setText(SDK_VERSION_PREFIX + "1.4.0");

        // The list request uses the uid and token of the session user at setup time.
        UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
        ApiServiceManager.listDevices(mActivity, userInfo.getUid(), userInfo.getToken(),
                new DataObserver<DeviceList>(mActivity) {
                    @Override
                    protected void onError(int errCode, String msg) {
                        FileLogger.error(TAG + "getDevices error");
                        // Only errCode -1 shows the network error toast; the list then stays as it
                        // was.
                        if (errCode == -1) {
                            ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_net_error_hint"));
                        }
                    }

                    @Override
                    protected void onSuccess(DeviceList deviceList) {
                        FileLogger.debug(TAG + deviceList);
                        // Sorts in place using DeviceBean's natural ordering before the adapter
                        // sees the list, so rows appear in that order.
                        Collections.sort(deviceList.getDevices());
                        // Replaces the list that clicks index into and gives the same reference to
                        // the adapter, then redraws every row.
                        mDevices = deviceList.getDevices();
                        mDeviceAdapter.setDevices(mDevices);
                        mDeviceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected String getTag() {
                        return FragmentDevicesManager.this.toString();
                    }

                });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Built over mDevices as it stands now; later lists reach the adapter through setDevices.
        mDeviceAdapter = new DeviceAdapter(mActivity, mDevices, new DeviceAdapter.OnDeviceOperateListener() {
            @Override
            public void onClick(View view, final int position) {
                UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
                if (userInfo == null) {
                    return;
                }

                // The device is captured at click time; another delete may move or remove its row
                // before this reply arrives.
                final DeviceBean device = mDevices.get(position);
                // Deletes by the device's ndid for the current user's token and uid.
                ApiServiceManager.deleteDevice(mActivity, userInfo.getToken(), device.getNdid(), userInfo.getUid(), new DataObserver<Object>(mActivity) {
                    @Override
                    protected void onError(int errCode, String msg) {
                        //埋点
                        DfgaRecorder.recordClickDeleteDeviceButton(mActivity, "failed");

                        // Only errCode -1 shows the network error toast; any other failure is only
                        // logged and recorded.
                        if (errCode == -1) {
                            ToastUtil.showShort(ResourceUtils.getString(mActivity, "global_lib_net_error_hint"));
                        }
                        FileLogger.error(TAG + "删除设备失败：" + msg);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        //埋点
                        DfgaRecorder.recordClickDeleteDeviceButton(mActivity, "success");

                        FileLogger.debug("---DataObserver---删除" + device);
                        // Fills the localized deletion message template with the removed device's
                        // name.
                        ToastUtil.showShort(String.format(ResourceUtils.getString(mActivity, "global_lib_delete_device_hint"), device.getDeviceName()));
                        // The row is looked up now; it is gone if a delete before this one removed it.
                        int index = mDevices.indexOf(device);
                        if (index >= 0) {
                            // Removes the row at the index found just now; a row already gone is
                            // skipped.
                            mDeviceAdapter.removeDevice(index);
                        }
                    }

                    @Override
                    protected String getTag() {
                        return FragmentDevicesManager.this.toString();
                    }
                });
            }
        });

        // The adapter is attached last, after the layout manager and animator are set.
        mRecyclerView.setAdapter(mDeviceAdapter);

        //埋点
        DfgaRecorder.recordOpenDeviceView(mActivity);
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) {
        // Only the title is language dependent, so it is all that gets refreshed.
        refreshTextView(context);
    }

    @Override
    protected View onInitView(View rootView) {
        // Inflated with no parent and injected before setView, which uses the filled fields;
        // rootView is not used.
        ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "global_fragment_devices_manager"), null);
        ViewInjector.inject(this, constraintLayout);

        setView();

        return constraintLayout;
    }

    @Override
    protected void onInitData() {

    }
}
