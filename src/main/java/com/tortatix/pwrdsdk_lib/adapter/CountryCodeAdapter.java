/*
 * Lists country or area entries, each row showing the area name and its dialing code, and reports
 * the tapped row's position to an OnItemClickListener. The adapter keeps no selection state. The
 * caller maps the reported position back into the same list it passed to the constructor.
 */
package com.tortatix.pwrdsdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_lib.bean.CountryCodeBean;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter {
    private OnItemClickListener listener;
    private Context context;
    private List<CountryCodeBean.CountryCode> countries;

    public CountryCodeAdapter(Context context, List<CountryCodeBean.CountryCode> countries) {
        this.context = context;
        this.countries = countries;
    }

    @NonNull
    public CountryCodeViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryCodeViewHolder(LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayout(context, "global_item_country_code"), parent, false));
    }


    /**
     * Each bind replaces the row's click listener, so a recycled holder reports the position of
     * its current row. The listener is invoked without a null check, so setListener must run
     * before any tap.
     */
    public void bindViewHolder(@NonNull CountryCodeViewHolder holder, int position) {
        holder.nameView.setText(countries.get(position).getAreaName());
        holder.codeView.setText(countries.get(position).getCountryCode());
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
        // countries must be non-null; a null list throws here when RecyclerView asks for the
        // count.
        return countries.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CountryCodeViewHolder) holder, position);
    }

    /**
     * Holds the row root as the click target and looks up both text views by resource name.
     */
    class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        TextView codeView;

        public CountryCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(ResourceUtils.getId(context, "global_tv_country_name"));
            codeView = itemView.findViewById(ResourceUtils.getId(context, "global_tv_country_code"));
        }
    }

    /**
     * Receives the adapter position captured at bind time; with three entries it is 0, 1 or 2.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
