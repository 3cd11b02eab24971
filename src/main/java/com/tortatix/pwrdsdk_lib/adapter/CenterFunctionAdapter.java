/*
 * Shows user-center function entries, each with an image and a label taken from a
 * FragmentUserCenter.FunctionBean. A tap on a row reports the entry's image resource id, not its
 * position, to the OnItemClickListener, so that id is the value that tells entries apart.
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
import com.tortatix.pwrdsdk_lib.ui.FragmentUserCenter;

import java.util.List;

public class CenterFunctionAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<FragmentUserCenter.FunctionBean> functions;
    private OnItemClickListener listener;

    public CenterFunctionAdapter(Context context, List<FragmentUserCenter.FunctionBean> functions) {
        this.context = context;
        this.functions = functions;
    }

    @NonNull
    public CenterFunctionViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CenterFunctionViewHolder(LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayout(context, "global_item_user_center"), parent, false));
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The click handler looks up functions.get(position) at click time, using the position
     * captured at bind time. It calls listener without a null check, so setListener must be called
     * before rows can be tapped. Two entries with the same image id report the same value.
     */
    public void bindViewHolder(@NonNull CenterFunctionViewHolder holder, int position) {
        holder.icon.setImageResource(functions.get(position).getFunctionImage());
        holder.label.setText(functions.get(position).getFuncText());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(functions.get(position).getFunctionImage());
            }
        });
    }


    @Override
    public int getItemCount() {
        // functions must be non-null; no empty list is substituted here, so a null list throws
        // when RecyclerView asks for the count.
        return functions.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CenterFunctionViewHolder) holder, position);
    }

    /**
     * Inner class so findViewById can resolve ids by name through the adapter's context.
     */
    class CenterFunctionViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView label;

        public CenterFunctionViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(ResourceUtils.getId(context, "img_item_user_center_function"));
            label = itemView.findViewById(ResourceUtils.getId(context, "tv_item_user_center_function"));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int functionImage);
    }
}
