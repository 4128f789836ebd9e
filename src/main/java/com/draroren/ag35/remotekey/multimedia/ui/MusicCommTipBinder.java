/*
 * Binds a list-state tip row whose status picks which of three layouts is visible: 3 shows the
 * no-data layout, 4 the network-error layout, and 1 the loading layout. Any other status changes
 * nothing, so a recycled holder keeps whatever visibility its previous binding set.
 */
package com.draroren.ag35.remotekey.multimedia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;

import me.drakeet.multitype.ItemViewBinder;

public class MusicCommTipBinder extends ItemViewBinder<ListTipBean, MusicCommTipBinder.TitleHolder> {
    @Override
    protected TitleHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_comm_tip_item, parent, false);
        return new TitleHolder(root);
    }

    @Override
    protected void onBindViewHolder(TitleHolder holder, ListTipBean item) {
        if (item.getStatus() == 3) {
            holder.loadingLay.setVisibility(View.GONE);
            holder.webError.setVisibility(View.GONE);
            holder.noDataLay.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 4) {
            holder.loadingLay.setVisibility(View.GONE);
            holder.webError.setVisibility(View.VISIBLE);
            holder.noDataLay.setVisibility(View.GONE);
        } else if (item.getStatus() == 1) {
            holder.loadingLay.setVisibility(View.VISIBLE);
            holder.webError.setVisibility(View.GONE);
            holder.noDataLay.setVisibility(View.GONE);
        }
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        /**
         * Exactly one of the three is made visible for statuses 1, 3 and 4.
         */
        LinearLayout loadingLay, noDataLay, webError;

        TitleHolder(View root) {
            super(root);
            noDataLay = root.findViewById(R.id.noDataLay);
            loadingLay = root.findViewById(R.id.loadingLay);
            webError = root.findViewById(R.id.webError);
        }
    }
}
