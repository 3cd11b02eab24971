/*
 * Shows a list of settings rows in a RecyclerView, each row an icon and a label taken from one
 * SettingData entry. The row layout "global_item_setting" and the view IDs
 * "global_setting_type_img" and "global_setting_type_text" are looked up by name at runtime
 * through ResourceUtils, so they must exist in the host resources. A tap on a row goes to the
 * registered OnSettingClickListener with that row's position, and with no listener set, taps do
 * nothing.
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

import java.util.List;

public class OtherSettingsAdapter extends RecyclerView.Adapter<OtherSettingsAdapter.SettingViewHolder> {
    /**
     * Used both to inflate rows and to resolve resource names. The inner view holder reads it too,
     * which is why that holder is not static.
     */
    private Context context;
    /**
     * Read in place rather than copied; a null list shows zero rows.
     */
    private List<SettingData> settings;
    private OnSettingClickListener listener;

    public OtherSettingsAdapter(Context context, List<SettingData> settings) {
        this.context = context;
        this.settings = settings;
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "global_item_setting"),
                        parent, false);
        return new SettingViewHolder(rootView);
    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        // typeImgId goes straight to setImageResource, so it must be a drawable resource ID, not a
        // resource name.
        holder.typeImage.setImageResource(settings.get(position).typeImgId);
        holder.typeName.setText(settings.get(position).typeText);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the taps.
                if (listener != null) {
                    listener.onClickItem(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (settings == null) {
            return 0;
        }
        return settings.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView typeImage;
        TextView typeName;
        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            typeImage = itemView.findViewById(ResourceUtils.getId(context, "global_setting_type_img"));
            typeName = itemView.findViewById(ResourceUtils.getId(context, "global_setting_type_text"));
        }
    }

    /**
     * Pairs a drawable resource ID with the label text for one row.
     */
    public static class SettingData {
        public int typeImgId;
        public String typeText;

        public SettingData(int typeImgID, String typeText) {
            this.typeImgId = typeImgID;
            this.typeText = typeText;
        }

        @Override
        public String toString() {
            return "SettingData{" +
                    "typeImgID=" + typeImgId +
                    ", typeText='" + typeText + '\'' +
                    '}';
        }
    }

    public interface OnSettingClickListener {
        void onClickItem(View v, int position);
    }
}
