/*
 * Binds one track per row, showing its play state through the icon and the decoration, and hands
 * taps to a PlayCallback. Each item's start time, parsed with ToolUtil.getTimeByHH_mm, is compared
 * with a time stamp taken when the binder is built. If that stamp is not later than the start
 * time, the title is shaded and taps do nothing.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musicplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.utils.ToolUtil;

import java.util.Date;

import me.drakeet.multitype.ItemViewBinder;

public class HistoryTrackListViewBinder extends ItemViewBinder<CommTrackBean, HistoryTrackListViewBinder.TitleHolder> {

    public interface PlayCallback{
        void doplay(CommTrackBean commTrackBean);
        void doShowDetial(CommTrackBean commTrackBean);
    }

    PlayCallback playCallback;
    /**
     * Captured once when the binder is created; every comparison uses this instant, not the time
     * of binding or of clicking.
     */
    Long nowTime = new Date().getTime();
    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        final View root = layoutInflater.inflate(R.layout.multimedia_track_item, viewGroup, false);
        return new TitleHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder titleHolder, @NonNull CommTrackBean item) {
        titleHolder.tvTitle.setText(item.getTrackTitle());
        if (item.getIsPlay() == 1){
            titleHolder.ivStartOrStop.setImageResource(R.drawable.multimedia_intracklist_stop);
            titleHolder.ivDecorate.setVisibility(View.VISIBLE);
        }else{
            titleHolder.ivStartOrStop.setImageResource(R.drawable.multimedia_intracklist_start);
            titleHolder.ivDecorate.setVisibility(View.INVISIBLE);
        }
        // The start-time check runs again at click time and the flag is read then, so a row
        // flagged as playing sends doShowDetial and any other row sends doplay; nothing happens if
        // no callback is set.
        titleHolder.itemMainlay.setOnClickListener(view -> {
            String BestStartTime = item.getStartTime();
            Long time  =0L;
            // A null or empty start time counts as 0, and nowTime in epoch milliseconds is always
            // greater, so such a row stays tappable.
            if(item.getStartTime()==null||item.getStartTime().equals("")) {
                time = 0L;
            }else {
                time = ToolUtil.getTimeByHH_mm(BestStartTime);
            }
            if (item.getIsPlay() == 1){
                if (playCallback != null && nowTime > time){
                    playCallback.doShowDetial(item);
                }
            }else{
                if (playCallback != null && nowTime > time){
                    playCallback.doplay(item);
                }
            }
        });

        String BestStartTime = item.getStartTime();
        Long time  =0L;
        if(item.getStartTime()==null||item.getStartTime().equals("")) {
            time = 0L;
        }else {
            time = ToolUtil.getTimeByHH_mm(BestStartTime);
        }
        // Equal times count as not yet started and get the shaded color.
        if(nowTime>time){
            titleHolder.tvTitle.setTextColor(titleHolder.tvTitle.getResources().getColor(R.color.base_colorMain));
        }else{
            titleHolder.tvTitle.setTextColor(titleHolder.tvTitle.getResources().getColor(R.color.multimedia_shade));
        }
    }

    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    static class TitleHolder extends RecyclerView.ViewHolder {

        ConstraintLayout itemMainlay;
        TextView tvTitle;
        ImageView ivDecorate;
        ImageView ivStartOrStop;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        TitleHolder(View view) {
            super(view);
            itemMainlay = view.findViewById(R.id.itemMainlay);
            tvTitle = view.findViewById(R.id.tvTitle);
            ivDecorate = (ImageView) view.findViewById(R.id.ivDecorate);
            ivStartOrStop = (ImageView) view.findViewById(R.id.ivStartOrStop);
        }
    }
}
