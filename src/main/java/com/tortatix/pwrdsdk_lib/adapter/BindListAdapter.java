/*
 * Builds and displays a list of third-party account types a user can link, each row marked as
 * already linked or offering a link button. The static buildBindData turns login type codes into
 * BindData rows, dropping GUEST and any type without an icon or text name. It then calls
 * markBoundTypes to flag the rows whose type appears among the session user's third-party
 * accounts. The adapter shows those rows in a RecyclerView: linked rows show a check image, and
 * unlinked rows show a clickable area that reports its position to the registered
 * OnBindItemClickListener.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.DrawableUtils;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class BindListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BindData> bindDataList;
    private OnBindItemClickListener listener;


    public BindListAdapter(Context context, List<BindData> bindDataList) {
        this.context = context;
        this.bindDataList = bindDataList;
    }

    /**
     * Reads the session's third-party users before filtering, so PwrdSessionState must already
     * hold user info. Input order is kept, and a null list yields null rather than an empty list.
     * Example: types [GUEST, 5, 9], where type 9 has no icon name, give a single row for type 5.
     */
    public static List<BindData> buildBindData(Context context, List<Integer> loginTypeList) {
        List<UserInfo.ThirdUser> users = PwrdSessionState.getInstance().getUserInfo().getThirdUsers();
            if (loginTypeList != null) {
                List<BindData> list = new ArrayList<>();
                for (int loginType : loginTypeList) {
                    BindData bindData = null;
                    if (!TextUtils.isEmpty(LoginTypeUtils.getIconName(loginType)) && !TextUtils.isEmpty(LoginTypeUtils.getTextName(loginType)) && loginType != LoginTypeUtils.GUEST) {
                        bindData = new BindData();
                        bindData.typeDrawableId = ResourceUtils.getDrawableId(context, LoginTypeUtils.getIconName(loginType));
                        bindData.typeText = ResourceUtils.getString(context, LoginTypeUtils.getTextName(loginType));
                        bindData.bindType = loginType;
                    }
                    if (bindData != null) {
                        list.add(bindData);
                    }
                }
                markBoundTypes(users, list);
                return list;
            } else {
                return null;
            }
    }


    /**
     * Sets isBind on every row whose bindType equals some user's thirdType parsed as an int, and
     * returns the same list it was given, so null or empty input comes back unchanged. Each
     * thirdType must be a decimal integer string, or parseInt throws NumberFormatException.
     * Example: rows of type 5 and 7 with one user of thirdType "7" leave 5 unbound and mark 7
     * bound. Flags are only ever set here, never cleared.
     */
    public static List<BindData> markBoundTypes(List<UserInfo.ThirdUser> users, List<BindData> data) {
        if (data != null && !data.isEmpty()) {
            if (users != null && !users.isEmpty()) {
                for (BindData bindData : data) {
                    for (UserInfo.ThirdUser user : users) {
                        if(bindData.bindType == Integer.parseInt(user.getThirdType())) {
                            bindData.isBind = true;
                        }
                    }
                }
            }
            return data;
        } else {
            return data;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BindViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return bindDataList == null ? 0 : bindDataList.size();
    }

    @NonNull
    public BindViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BindViewHolder(LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayout(context, "global_item_account_bind_list_view"), parent, false));
    }

    /**
     * Both branches set the visibility of goLayout and haveBindIcon, because a recycled holder may
     * still show the state of a previous row. The position is captured when the row is bound, so
     * the callback receives the index the row had at bind time.
     */
    public void bindViewHolder(@NonNull BindViewHolder holder, int position) {
        BindData bindData = bindDataList.get(position);
        holder.iconView.setBackground(DrawableUtils.getDrawable(context, bindData.typeDrawableId));
        holder.textView.setText(bindData.typeText);
        if (bindData.isBind) {
            holder.goLayout.setVisibility(View.GONE);
            holder.haveBindIcon.setVisibility(View.VISIBLE);
        } else {
            holder.goLayout.setVisibility(View.VISIBLE);
            holder.haveBindIcon.setVisibility(View.GONE);
            holder.goLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickBindItem(holder.goLayout, position);
                    }
                }
            });
        }
    }

    public void setListener(OnBindItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Non-static so it can use the adapter's context to resolve view ids by resource name when the
     * row is inflated.
     */
    final class BindViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView textView;
        private ConstraintLayout goLayout;
        private ImageView haveBindIcon;

        public BindViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ResourceUtils.getId(context, "global_account_bind_type_icon"));
            textView = itemView.findViewById(ResourceUtils.getId(context, "global_account_bind_type_text"));
            haveBindIcon = itemView.findViewById(ResourceUtils.getId(context, "global_account_have_bind_img"));
            goLayout = itemView.findViewById(ResourceUtils.getId(context, "global_account_bind_go"));
        }
    }

    public interface OnBindItemClickListener {
        void onClickBindItem(View view, int position);
    }


    /**
     * Row model: typeDrawableId and typeText are resolved resource values, bindType is the login
     * type code compared against each user's thirdType, and isBind is set only by markBoundTypes.
     */
    public static class BindData {
        public int typeDrawableId;
        public String typeText;
        public boolean isBind;
        public int bindType;

        @Override
        public String toString() {
            return "BindData{" +
                "typeDrawableId=" + typeDrawableId +
                ", typeText='" + typeText + '\'' +
                ", isBind=" + isBind +
                ", bindType=" + bindType +
                '}';
        }
    }
}
