/*
 * Binds CommTrackBean history rows for a MultiTypeAdapter. onCreateViewHolder inflates the row and
 * TitleHolder caches its views. onBindViewHolder loads the small cover with Glide, or a default
 * drawable when there is no URL, and fills in the title and announcer name. Taps on the row or on
 * the cover go to PlayCallback: doShowDetial when isPlay is 1, doplay otherwise. The owning
 * fragment supplies the width value and the callback.
 */
package com.draroren.ag35.remotekey.multimedia.ui.myhistory;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;

import me.drakeet.multitype.ItemViewBinder;

public class PlayMusicHistoryItemViewBinder extends ItemViewBinder<CommTrackBean, PlayMusicHistoryItemViewBinder.TitleHolder> {
    /**
     * Width from the creator, handed to each TitleHolder.
     */
    int w;

    public PlayMusicHistoryItemViewBinder(int w) {
        this.w = w;
    }

    /**
     * Receiver for row taps, split by the item's play state.
     */
    public interface PlayCallback {
        void doplay(CommTrackBean item);

        void doShowDetial(CommTrackBean item);
    }

    /**
     * May be null; taps then do nothing.
     */
    PlayCallback playCallback;

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {

        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the view itself.
        View root = layoutInflater.inflate(R.layout.multimedia_myhistory_item_music2, viewGroup, false);
        return new TitleHolder(root, w);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder titleHolder, @NonNull CommTrackBean item) {

        //显示图片
        if (item.getTrackCoverUrlSmall() != null && item.getTrackCoverUrlSmall().length() > 0)
            Glide.with(titleHolder.ivCover.getContext()).load(item.getTrackCoverUrlSmall()).into(titleHolder.ivCover);
        else {
            // Used for a null or empty URL; it also replaces the cover a recycled holder may still
            // be showing.
            titleHolder.ivCover.setImageResource(R.drawable.multimedia_muisc);
        }
        titleHolder.tvMname.setText(item.getTrackTitle());
        titleHolder.tvSinger.setText(item.getAnnouncerName());
        //播放事件2
        titleHolder.itemLay.setOnClickListener(v -> {
            Log.d("Alex", "" + item.getIsPlay());
            // For example, isPlay 1 asks for detail and any other value, such as 0, starts
            // playback.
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

        //播放事件1
        titleHolder.ivCover.setOnClickListener(v -> {
            Log.d("Alex", "" + item.getIsPlay());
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


    /**
     * Caches the row's views so binding does not search the hierarchy each time.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        CardView cardViewLay;
        ImageView ivCover;
        TextView tvMname;
        TextView tvSinger;
        ConstraintLayout itemLay;

        TitleHolder(@NonNull View itemView, int w) {
            super(itemView);

            cardViewLay = itemView.findViewById(R.id.cardViewLay);

            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);
            tvSinger = itemView.findViewById(R.id.tvSinger);
            itemLay = itemView.findViewById(R.id.itemLay);

        }
    }

    /**
     * Listeners read this field at tap time, so a callback set after rows are bound still takes
     * effect.
     */
    public void setPlayCallback(PlayCallback callback) {
        this.playCallback = callback;
    }
}
