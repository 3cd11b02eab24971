/*
 * Lists stored accounts in a RecyclerView, one row per AccountInfo showing a login-type icon, a
 * display name, the last-login date and a delete button. Rows come from the layout
 * "global_item_token", and their view IDs are resolved by name through ResourceUtils. A tap on a
 * row goes to the OnTokenActionListener as onItemClick, and a tap on its delete button as
 * onDeleteClick, each with the position that was bound. The showFirstBadge flag is shared by all
 * binds and marks the first row until any delete is tapped.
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
import com.tortatix.pwrdsdk_lib.db.AccountInfo;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;
import com.tortatix.pwrdsdk_lib.utils.TimeUtils;

import java.util.List;
import java.util.Locale;

public class TokenAdapter extends RecyclerView.Adapter<TokenAdapter.TokenViewHolder> {
    private Context context;
    /**
     * Must not be null, because getItemCount calls size() on it directly.
     */
    private List<AccountInfo> accounts;
    private OnTokenActionListener listener;
    /**
     * Starts true. Only the delete handler clears it, and nothing here sets it back.
     */
    private boolean showFirstBadge = true;

    public TokenAdapter(Context context, List<AccountInfo> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @NonNull
    @Override
    public TokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View rootView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "global_item_token"),
                        parent, false);
        return new TokenViewHolder(rootView);
    }

    public void setOnTokenActionListener(OnTokenActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TokenViewHolder holder, int position) {
        // The badge shows only at position 0 and only while showFirstBadge is still true. Holders
        // are recycled, so every other row hides it again.
        if (showFirstBadge && position == 0) {
            holder.commonIcon.setVisibility(View.VISIBLE);
        } else {
            holder.commonIcon.setVisibility(View.INVISIBLE);
        }

        // Guest accounts show the localized guest label followed by the uid, so label G and uid
        // 123 read "G 123". Other login types show the stored name.
        if (accounts.get(position).getType() == LoginTypeUtils.GUEST){
            holder.nameText.setText(String.format(Locale.getDefault(), "%s %s",
                    ResourceUtils.getString(context, "global_lib_guest"),
                    accounts.get(position).getUid()));
        } else {
            holder.nameText.setText(accounts.get(position).getName());
        }

        // The pattern "MM-dd" drops the year, so a login on March 5 shows as "03-05" after the
        // localized last-login prefix.
        String lastLogin = String.format(Locale.getDefault(), "%s %s",
                ResourceUtils.getString(context, "global_lib_last_login"),
                TimeUtils.formatTime(accounts.get(position).getLastLoginTime(), "MM-dd"));
        holder.timeText.setText(lastLogin);

        // The icon is set only when LoginTypeUtils returns a non-empty name. Otherwise the row
        // keeps the image from the layout or from an earlier bind of this holder.
        if (!TextUtils.isEmpty(LoginTypeUtils.getIconName(accounts.get(position).getType()))) {
            holder.typeIcon.setImageResource(ResourceUtils.getDrawableId(context,
                    LoginTypeUtils.getIconName(accounts.get(position).getType())));
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
                // Cleared after the listener runs. The badge only disappears once rows are bound
                // again, for example after the adapter is notified of the change.
                showFirstBadge = false;
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }


    /**
     * An inner class rather than a static one, so it can use the adapter's context to resolve view
     * IDs.
     */
    class TokenViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView typeIcon;
        TextView nameText;
        TextView timeText;
        ImageView commonIcon;
        ImageView deleteButton;

        public TokenViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            typeIcon = itemView.findViewById(ResourceUtils.getId(context, "img_item_token_type"));
            nameText = itemView.findViewById(ResourceUtils.getId(context, "tv_item_token_name"));
            timeText = itemView.findViewById(ResourceUtils.getId(context, "tv_item_token_time"));
            commonIcon = itemView.findViewById(ResourceUtils.getId(context, "img_item_token_common"));
            deleteButton = itemView.findViewById(ResourceUtils.getId(context, "img_item_token_delete"));
        }
    }

    public interface OnTokenActionListener {
        void onItemClick(int position);
        void onDeleteClick(int position);
    }


}
