/*
 * Shows the devices signed in to the account, with the first row as the current device and every
 * later row offering a delete action. The constructor swaps a null list for an empty one.
 * removeDevice takes an item out of the held list and notifies RecyclerView so the later rows
 * rebind. A delete tap only reports the view and position to OnDeviceOperateListener; the adapter
 * itself does not remove anything on a tap.
 */
package com.tortatix.pwrdsdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.bean.DeviceBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<DeviceBean> devices;
    private OnDeviceOperateListener listener;

    private static String TAG = "DeviceAdapter---";

    public DeviceAdapter(Context context, List<DeviceBean> devices, OnDeviceOperateListener listener) {
        this.context = context;
        if (devices == null) {
            this.devices = new ArrayList<DeviceBean>();
        } else {
            this.devices = devices;
        }
        this.listener = listener;
    }

    /**
     * Other osType values set no icon, so the image stays as inflated or as an earlier binding
     * left it.
     */
    private void bindDevice(DeviceViewHolder holder, DeviceBean device) {
        holder.nameView.setText(device.getDeviceName());
        // 2 is Android, 3 is iOS
        if (device.getOsType() == 2) {
            holder.osIcon.setImageResource(ResourceUtils.getDrawableId(context, "global_lib_android_logo"));
        } else if (device.getOsType() == 3) {
            holder.osIcon.setImageResource(ResourceUtils.getDrawableId(context, "global_lib_ios_logo"));
        }
    }

    /**
     * Multiplying by the long literal 1000l keeps the product in long; an int product would
     * overflow for any value above 2,147,483 seconds. SimpleDateFormat here uses the device's
     * default locale and time zone, so the same second can show a different day on different
     * devices.
     */
    private String formatLoginTime(int lastLoginTimeSecond) {
        DateFormat format = new SimpleDateFormat("MM-dd");
        long lastLoginTimeMillis = lastLoginTimeSecond * 1000l;
        return format.format(lastLoginTimeMillis);
    }

    @NonNull
    public DeviceViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayout(context, "global_item_device"), parent, false));
    }

    /**
     * Items after the removed one shift down by one, and the range change makes them rebind so
     * each click listener captures its new position. Example: with 5 devices, removing position 1
     * leaves 4 and rebinds positions 1 to 3.
     */
    public void removeDevice(int position) {
        devices.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, devices.size() - position);
    }

    public void bindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        DeviceBean device = devices.get(position);
        bindDevice(holder, device);
        // Row 0 always shows as the current device with no login time. Its listener is cleared
        // because a recycled holder may still carry a delete handler from another row.
        if (position == 0) {
            holder.lastLoginView.setVisibility(View.GONE);
            holder.operateView.setText(ResourceUtils.getString(context, "global_lib_current_device"));
            holder.operateView.setOnClickListener(null);
        } else {
            holder.lastLoginView.setVisibility(View.VISIBLE);
            String loginTime = formatLoginTime(device.getLastLoginTime());
            FileLogger.debug(TAG + loginTime);
            holder.lastLoginView.setText(ResourceUtils.getString(context, "global_lib_last_login") + " " + loginTime);
            holder.operateView.setText(ResourceUtils.getString(context, "global_lib_delete"));
            holder.operateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, position);
                }
            });
        }
    }

    /**
     * Replaces the list without notifying RecyclerView and without the null substitution the
     * constructor applies.
     */
    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DeviceViewHolder) holder, position);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        ImageView osIcon;
        TextView lastLoginView;
        TextView operateView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(ResourceUtils.getId(context, "tv_item_device_name"));
            osIcon = itemView.findViewById(ResourceUtils.getId(context, "img_item_device_type"));
            lastLoginView = itemView.findViewById(ResourceUtils.getId(context, "tv_item_device_lastLogin"));
            operateView = itemView.findViewById(ResourceUtils.getId(context, "tv_item_device_operate"));
        }
    }

    public interface OnDeviceOperateListener {
        void onClick(View v, int position);
    }
}
