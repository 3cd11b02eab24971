/*
 * Shows the available login methods as icon rows and reports the tapped row's position to an
 * OnItemClickListener. Each row's icon and text come from LoginTypeUtils names resolved through
 * ResourceUtils. When more than three methods are listed, the text labels are hidden so only icons
 * show.
 */
package com.tortatix.pwrdsdk_lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

import java.util.List;

public class LoginTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Integer> loginTypes;
    private OnItemClickListener listener;

    public LoginTypeAdapter(Context context, List<Integer> loginTypes) {
        this.context = context;
        this.loginTypes = loginTypes;
    }

    @NonNull
    public LoginTypeViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoginTypeViewHolder(LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayout(context, "global_item_login_type"), parent, false));
    }

    /**
     * The label is only ever hidden here, never made visible again, so with three or fewer types
     * its visibility is whatever the layout declares. Example: four types hide all four labels.
     */
    public void bindViewHolder(@NonNull LoginTypeViewHolder holder, int position) {
        if (loginTypes.size() > 3) {
            holder.label.setVisibility(View.GONE);
        }

        // Same filter as BindListAdapter.buildBindData, but here a failing type keeps its row.
        // GUEST, or a type without an icon or text name, gets no icon or text set, yet the row
        // still reports clicks.
        boolean isDisplay = !TextUtils.isEmpty(LoginTypeUtils.getIconName(loginTypes.get(position))) && !TextUtils.isEmpty(LoginTypeUtils.getTextName(loginTypes.get(position))) && loginTypes.get(position) != LoginTypeUtils.GUEST;

        if(isDisplay) {
            holder.icon.setImageResource(ResourceUtils.getDrawableId(context, LoginTypeUtils.getIconName(loginTypes.get(position))));
            holder.label.setText(ResourceUtils.getString(context, LoginTypeUtils.getTextName(loginTypes.get(position))));
        }

        // listener is called without a null check, so setListener must be called before any tap.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return loginTypes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LoginTypeViewHolder) holder, position);
    }

    /**
     * Inner class so ids can be resolved by name through the adapter's context.
     */
    class LoginTypeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView label;

        public LoginTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(ResourceUtils.getId(context, "global_img_login_type"));
            label = itemView.findViewById(ResourceUtils.getId(context, "global_tv_login_type"));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
