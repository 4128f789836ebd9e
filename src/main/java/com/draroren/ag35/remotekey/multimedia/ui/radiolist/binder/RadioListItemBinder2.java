/*
 * Binds a CommTrackBean into one grid cell of the radio search list as a circular cover and a
 * left-aligned title, both sized from the width the list passes in. Tapping a cell opens the album
 * track list for music-type items or the player for radio-type items, chosen by comparing the item
 * type with string resources.
 */
package com.draroren.ag35.remotekey.multimedia.ui.radiolist.binder;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.AlbumTrackListActivity2;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;

import me.drakeet.multitype.ItemViewBinder;

public class RadioListItemBinder2 extends ItemViewBinder<CommTrackBean, RadioListItemBinder2.TitleHolder> {

    /**
     * Pixel width for the cover and title; RadioSearchListFragment passes 5/13 of the screen
     * width.
     */
    int width;

    public RadioListItemBinder2(int width) {
        this.width = width;
    }

    @Override
    protected TitleHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_radio_item, parent, false);
        return new TitleHolder(root, width);
    }

    @Override
    protected void onBindViewHolder(TitleHolder holder, CommTrackBean item) {
        // The small cover is circle-cropped, cached on disk with Glide's automatic strategy, and
        // kept in the memory cache.
        RequestOptions options = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false);
        Glide.with(holder.ivCover.getContext())
                .load(item.getTrackCoverUrlSmall())
                .apply(options)
                .into(holder.ivCover);
        holder.tvMname.setText(item.getTrackTitle());
        holder.tvMname.setGravity(Gravity.LEFT);
        // The tap branches on the type text, so an item whose type matches neither string does
        // nothing when tapped.
        holder.itemMainlay.setOnClickListener(v->{
            if (item.getType().equals(holder.itemMainlay.getContext().getString(R.string.multimedia_constant_musicType))){
                Intent intent=new Intent(v.getContext(), AlbumTrackListActivity2.class);
                // AlbumTrackListActivity2 reads an album: the track's album is passed.
                CommAlbumBean album = new CommAlbumBean();
                album.setId(item.getAlbumId());
                album.setType(item.getType());
                album.setAlbumTitle(item.getAlbumTitle());
                album.setCoverUrlSmall(item.getAlbumCoverUrlSmall());
                album.setSource(item.getSource());
                intent.putExtra("item", album);
                v.getContext().startActivity(intent);
            }else if(item.getType().equals(holder.itemMainlay.getContext().getString(R.string.multimedia_constant_RadioType))){
                // Radio items go straight to the player with the whole track bean instead of an
                // album.
                Intent intent=new Intent(v.getContext(), MusicPlayerActivity3.class);
                intent.putExtra("item", item);
                intent.putExtra("needLoadSchedule", true);//广播需要加载节目表
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Sizing happens once per created view here rather than on every bind, since the width is
     * fixed for the binder.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        LinearLayout itemMainlay;
        ImageView ivCover;
        TextView tvMname;

        TitleHolder(View itemView, int width) {
            super(itemView);
            itemMainlay = itemView.findViewById(R.id.itemMainlay);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);
            // The cover is width wide and 6 px less tall, and the title gets the same width so it
            // lines up under the cover.
            ViewGroup.LayoutParams iparms = ivCover.getLayoutParams();
            iparms.width = width;
            iparms.height = width - 6;
            ivCover.setLayoutParams(iparms);
            ViewGroup.LayoutParams tparms = tvMname.getLayoutParams();
            tparms.width = width;
            tvMname.setLayoutParams(tparms);
        }
    }
}
