/*
 * Binds each album bean to a row showing a rounded cover loaded with Glide, the album title, its
 * description and a play-count line. Tapping a row opens the album's track list. The holder looks
 * up its views once, and every later bind reuses them.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.AlbumTrackListActivity2;
import com.draroren.ag35.remotekey.multimedia.utils.GlideRoundTransform;

import me.drakeet.multitype.ItemViewBinder;

public class MusicPlayAlbumViewBinder extends ItemViewBinder<CommAlbumBean, MusicPlayAlbumViewBinder.TitleHolder> {

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_muiscplay_item, parent, false);
        return new TitleHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, @NonNull CommAlbumBean item) {



        // Glide is tied to the cover view's context, and the round transform gets the value 5;
        // loading into the same view replaces the earlier request when a row is recycled.
        Glide.with(holder.ivCover.getContext())
                .load(item.getCoverUrlSmall())
                .apply(RequestOptions.bitmapTransform(new GlideRoundTransform(holder.ivCover.getContext(), 5)))

                .into(holder.ivCover);

        // A null play count shows the no-record text; otherwise the count is followed by a unit
        // suffix, so a value of 12 shows as 12 with that suffix.
        holder.tvClickSum.setText("播放次数：" + (item.getPlayCount() == null ? "暂无记录" : item.getPlayCount() + "万"));

        holder.tvExplain.setText(item.getAlbumInfo());
        holder.tvMname.setText(item.getAlbuTmitle());

        // The whole bean goes into the intent under the key "item", so the track-list screen must
        // read it back with that key, and the bean has to be Parcelable or Serializable for
        // putExtra to accept it.
        holder.itemMainlay.setOnClickListener(v -> {
            Intent toAlbumTrack = new Intent(v.getContext(), AlbumTrackListActivity2.class);
            toAlbumTrack.putExtra("item", item);
            v.getContext().startActivity(toAlbumTrack);
        });

    }

    static class TitleHolder extends RecyclerView.ViewHolder {

        ImageView ivCover;
        TextView tvMname;
        TextView tvExplain;
        TextView tvClickSum;
        ConstraintLayout itemMainlay;

        TitleHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);
            tvExplain = itemView.findViewById(R.id.tvExplain);
            tvClickSum = itemView.findViewById(R.id.tvClickSum);
            itemMainlay = itemView.findViewById(R.id.itemMainlay);
        }
    }
}
