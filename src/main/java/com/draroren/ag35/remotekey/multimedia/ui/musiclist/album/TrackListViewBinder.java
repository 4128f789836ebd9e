/*
 * Shows one track per list row and makes the row's icon, decoration and tap action depend on
 * whether the track is flagged as playing. Each row inflates its layout once and caches its views
 * in a holder. A tap hands the track to a callback set from outside: a playing track asks for its
 * details, and any other track asks to be played.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.album;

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

import me.drakeet.multitype.ItemViewBinder;

public class TrackListViewBinder extends ItemViewBinder<CommTrackBean, TrackListViewBinder.TitleHolder> {

    /**
     * Null until setPlayCallback is called, so taps before then do nothing.
     */
    PlayCallback playCallback;

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_track_item, parent, false);
        return new TitleHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, @NonNull CommTrackBean item) {

        holder.tvTitle.setText(item.getTrackTitle());
        // Only an isPlay value of exactly 1 counts as playing; any other value, such as 0, shows
        // the start icon and hides the decoration.
        if (item.getIsPlay() == 1) {
            holder.ivStartOrStop.setImageResource(R.drawable.multimedia_intracklist_stop);
            holder.ivDecorate.setVisibility(View.VISIBLE);
        } else {
            holder.ivStartOrStop.setImageResource(R.drawable.multimedia_intracklist_start);
            holder.ivDecorate.setVisibility(View.INVISIBLE);
        }

        // The listener reads isPlay when the tap happens, not when the row is bound, so if the
        // bean's flag changes without a rebind, the tap follows the new flag while the icon still
        // shows the old one.
        holder.itemMainlay.setOnClickListener(v -> {
            if (item.getIsPlay() == 1) {
                if (playCallback != null) {
                    playCallback.doShowDetial(item);
                }
            } else {
                if (playCallback != null) {
                    playCallback.doplay(item);
                }
            }
        });

    }

    static class TitleHolder extends RecyclerView.ViewHolder {

        ConstraintLayout itemMainlay;
        TextView tvTitle;
        ImageView ivDecorate;
        ImageView ivStartOrStop;

        TitleHolder(View itemView) {
            super(itemView);
            itemMainlay = itemView.findViewById(R.id.itemMainlay);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivDecorate = itemView.findViewById(R.id.ivDecorate);
            ivStartOrStop = itemView.findViewById(R.id.ivStartOrStop);


        }
    }

    public void setPlayCallback(PlayCallback callback) {
        playCallback = callback;

    }

    public interface PlayCallback {
        void doplay(CommTrackBean trackBean);

        void doShowDetial(CommTrackBean trackBean);
    }


}
