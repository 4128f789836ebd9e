/*
 * Binds one CommTrackBean row in a multitype RecyclerView list. onCreateViewHolder inflates the
 * row layout and TitleHolder caches its four views once. onBindViewHolder then loads the small
 * cover with Glide, fills the two text lines and wires the row click to the optional ItemCallback.
 * The callback is read from the field each time a click happens, so setItemCallback can be called
 * before or after rows are bound.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.utils.GlideRoundTransform;

import me.drakeet.multitype.ItemViewBinder;

public class QQMusicPlayAlbumViewBinder extends ItemViewBinder<CommTrackBean, QQMusicPlayAlbumViewBinder.TitleHolder> {
    @Override
    protected TitleHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false so the parent's layout params apply to the row, but the
        // RecyclerView itself decides when to add it.
        View root = inflater.inflate(R.layout.multimedia_muiscplay_qqitem, parent, false);
        return new TitleHolder(root);
    }

    @Override
    protected void onBindViewHolder(TitleHolder holder, CommTrackBean item) {
        // The same drawable serves as placeholder while the cover loads and as the error image if
        // it fails. skipMemoryCache(true) makes Glide fetch again from the disk cache or network
        // instead of reusing an in-memory bitmap.
        RequestOptions options = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .error(R.drawable.multimedia_muisc)
                .placeholder(R.drawable.multimedia_muisc);
        // into(ivCover) ties the request to this ImageView, so a recycled holder's earlier load is
        // replaced by the one for the new item.
        Glide.with(holder.ivCover.getContext())
                .load(item.getTrackCoverUrlSmall())
                .apply(options.transform(new GlideRoundTransform(holder.ivCover.getContext(), 5)))
                .into(holder.ivCover);
        // Example: announcer "Ann" and album "Hits" give "Ann|Hits". A null getter result is
        // joined as the text "null".
        holder.tvExplain.setText(item.getAnnouncerName() + "|" + item.getAlbumTitle());
        holder.tvMname.setText(item.getTrackTitle());

        // A new listener is set on every bind, replacing the previous one, so a recycled row
        // reports its current item and not an old one.
        holder.itemMainlay.setOnClickListener(view -> {
            if (itemCallback != null) {
                itemCallback.onItemCallback(item);
            }
        });
    }

    /**
     * Receives the bean of the row the user tapped.
     */
    public interface ItemCallback {
        void onItemCallback(CommTrackBean qqMusicPlayAlbumBean);
    }

    /**
     * Null until setItemCallback is called; clicks made while it is null do nothing.
     */
    ItemCallback itemCallback;

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    /**
     * Looks up the row views once per holder so binds do not repeat findViewById.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvMname;
        TextView tvExplain;
        ConstraintLayout itemMainlay;


        TitleHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);
            tvExplain = itemView.findViewById(R.id.tvExplain);
            itemMainlay = itemView.findViewById(R.id.itemMainlay);
        }
    }

}
