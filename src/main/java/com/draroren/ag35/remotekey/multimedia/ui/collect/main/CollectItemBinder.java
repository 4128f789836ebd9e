/*
 * Binds collected items into cards whose cover is sized from the width w, and dispatches a click
 * by the item's type and source strings. Playlists open AlbumTrackListActivity2 with an album bean
 * built by CarSong2CommTrack. 喜马拉雅 radio opens MusicPlayerActivity3 with a track bean, and other
 * radio goes to the registered ClickCallback tagged "radioSearch". A "空" item is a placeholder
 * that keeps its grid space but shows nothing.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.AlbumTrackListActivity2;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;

import me.drakeet.multitype.ItemViewBinder;

public class CollectItemBinder extends ItemViewBinder<CollectItemBean, CollectItemBinder.TitleHolder> {
    /**
     * Card width in pixels, used by every holder to size the cover and title.
     */
    int w;
    /**
     * Passed into every bean conversion so the built album or track carries this user id.
     */
    String userId;

    public CollectItemBinder(int w, String userId) {
        this.w = w;
        this.userId = userId;
    }

    @Override
    protected TitleHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_home_item_cmusic, parent, false);
        return new TitleHolder(root, w);
    }

    @Override
    protected void onBindViewHolder(TitleHolder holder, CollectItemBean item) {
        Glide.with(holder.ivCover.getContext()).load(item.getPicUrl()).into(holder.ivCover);
        // getType must not be null because equals is called on it; INVISIBLE rather than GONE
        // keeps the placeholder's slot in the layout.
        if (item.getType().equals("空")) {
            holder.itemLay.setVisibility(View.INVISIBLE);
        } else {
            holder.itemLay.setVisibility(View.VISIBLE);
            holder.tvMname.setText(item.getTitle());
        }
        // The listener is also set on placeholders, but "空" matches no branch, so clicking one
        // does nothing.
        holder.cardViewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Dev " +
                        item.getId() + "|");
                if (item.getType().equals("单曲集合")) {
                    Toast.makeText(holder.cardViewLay.getContext(), "单曲集合", Toast.LENGTH_LONG).show();
                } else if (item.getType().equals("歌单")) {
                    // Both sources open the same album screen with the same bean; the other source
                    // only adds a toast first.
                    if (item.getSource().equals("喜马拉雅")) {
                        Intent intent = new Intent(view.getContext(), AlbumTrackListActivity2.class);
                        intent.putExtra("item", CarSong2CommTrack.CommAlbumBeanFromCollectItemBean(userId, item));
                        view.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(holder.cardViewLay.getContext(), "其他 专辑", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(view.getContext(), AlbumTrackListActivity2.class);
                        intent.putExtra("item", CarSong2CommTrack.CommAlbumBeanFromCollectItemBean(userId, item));
                        view.getContext().startActivity(intent);
                    }
                } else if (item.getType().equals("电台")) {
                    if (item.getSource().equals("喜马拉雅")) {
                        Intent intent = new Intent(view.getContext(), MusicPlayerActivity3.class);
                        intent.putExtra("item", CarSong2CommTrack.commTrackBeanFromCollectItemBean(userId, item));
                        view.getContext().startActivity(intent);
                    } else {
                    	// With no callback registered, tapping a non-喜马拉雅 radio item does nothing.
                    	if(clickCallback!=null) {
                            clickCallback.PlayClickCallBack(CarSong2CommTrack.commTrackBeanFromCollectItemBean(userId, item),"radioSearch");

                        }
                    }
                }
            }
        });
    }

    ClickCallback clickCallback;

    /**
     * Stores the single callback used for non-喜马拉雅 radio clicks; a later call replaces it and null
     * disables those clicks.
     */
    public void setUnCollectCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ClickCallback {
        void PlayClickCallBack(CommTrackBean commTrackBean, String currentType);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        CardView cardViewLay;
        ImageView ivCover;
        TextView tvMname;
        LinearLayout itemLay;
        ImageView ivFrontDecorate;

        TitleHolder(View root, int w) {
            super(root);
            cardViewLay = root.findViewById(R.id.cardViewLay);
            ivCover = root.findViewById(R.id.ivCover);
            tvMname = root.findViewById(R.id.tvMname);
            itemLay = root.findViewById(R.id.itemLay);
            ivFrontDecorate = root.findViewById(R.id.ivFrontDecorate);
            //宽高最好相等
            ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
            // The cover is a square 74 px narrower than the card; for w = 300 it is 226 by 226,
            // and the title gets the same 226 px width.
            lp.width = w - 74;
            lp.height = w - 74;
            ivCover.setLayoutParams(lp);
            ViewGroup.LayoutParams lp2 = tvMname.getLayoutParams();
            lp2.width = w - 74;
            tvMname.setLayoutParams(lp2);
        }
    }
}
