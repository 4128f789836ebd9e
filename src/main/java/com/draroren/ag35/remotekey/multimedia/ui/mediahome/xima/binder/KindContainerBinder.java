/*
 * Supplies a RecyclerView row for WrapTapBean items by inflating the kinds container layout;
 * binding changes nothing per item, so every row shows the layout as inflated.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTapBean;
import com.draroren.ag35.remotekey.multimedia.bean.WrapTapBean;
import com.draroren.ag35.remotekey.multimedia.widget.horizontalrefresh.HorizontalRefreshLayout;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class KindContainerBinder extends ItemViewBinder<WrapTapBean, KindContainerBinder.TitleHolder> {

    int itemWidth;
    /**
     * List given at construction and passed to every holder this binder creates.
     */
    List<CommTapBean> values;
    public KindContainerBinder(List<CommTapBean> values) {
        this.values=values;
    }

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_home_item_ckinds_container, parent, false);
        return new TitleHolder(root,values);
    }

    /**
     * The bound WrapTapBean is not read, and the holder's views stay as inflated.
     */
    @Override
    protected void onBindViewHolder( @NonNull TitleHolder holder,  @NonNull WrapTapBean item) {

    }

    static class TitleHolder extends RecyclerView.ViewHolder {

        HorizontalRefreshLayout refreshLay;
        RecyclerView recyclerKind;

        /**
         * Receives the binder's list but stores neither it nor any view from the layout.
         */
        TitleHolder(@NonNull View itemView, List<CommTapBean> values) {
            super(itemView);

        }
    }
}
