/*
 * Binds CommAlbumBean items to the shared music card layout in a multitype RecyclerView. Each bind
 * loads the small cover with Glide, sets the album title, attaches a click listener and picks a
 * card style from the album's tab name. A tap opens AlbumTrackListActivity2 with the bean as the
 * "item" extra, but only for albums whose source equals a specific string resource; other albums
 * ignore the tap.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.AlbumTrackListActivity2;

import me.drakeet.multitype.ItemViewBinder;

public class AlbumItemViewBinder extends ItemViewBinder<CommAlbumBean, AlbumItemViewBinder.TitleHolder> {

    int itemHeight;

    public AlbumItemViewBinder(int itemHeight) {

        this.itemHeight = itemHeight;
    }

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_home_item_cmusic, parent, false);
        return new TitleHolder(root, itemHeight);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, @NonNull CommAlbumBean item) {

        Glide.with(holder.ivCover.getContext()).load(item.getCoverUrlSmall()).into(holder.ivCover);
        holder.tvMname.setText(item.getAlbuTmitle());
        // The listener is replaced on every bind, so a recycled card always opens the album it
        // currently shows.
        holder.cardViewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Dev " + item.getSource() + "|" + v.getContext().getString(R.string.multimedia_constant_ximalaya));
                // equals is called on getSource, so the bean must carry a non-null source or the
                // tap throws.
                if (item.getSource().equals(v.getContext().getString(R.string.multimedia_constant_ximalaya))) {
                    Intent intent = new Intent(v.getContext(), AlbumTrackListActivity2.class);
                    intent.putExtra("item", item);
                    v.getContext().startActivity(intent);
                }
            }
        });
        // Both branches set radius, decoration visibility and gravity, so a recycled holder never
        // keeps the other style. New-song cards turn round: a 120 px wide cover gives radius 63.
        // Other cards get corners of 15, the front decoration and left-aligned text.
        if (item.getTapname().equals("新歌")) {
            holder.cardViewLay.setRadius(holder.coverWidth / 2 + 3);
            holder.ivFrontDecorate.setVisibility(View.GONE);
            holder.tvMname.setGravity(Gravity.CENTER);
        } else {
            holder.cardViewLay.setRadius(15);
            holder.ivFrontDecorate.setVisibility(View.VISIBLE);
            holder.tvMname.setGravity(Gravity.LEFT);
        }
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        CardView cardViewLay;
        ImageView ivCover;
        TextView tvMname;
        LinearLayout itemLay;
        ImageView ivFrontDecorate;
        int coverWidth;

        @SuppressLint("RestrictedApi")
        TitleHolder(@NonNull View itemView, int itemHeight) {
            super(itemView);
            cardViewLay = itemView.findViewById(R.id.cardViewLay);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);
            itemLay = itemView.findViewById(R.id.itemLay);
            ivFrontDecorate = itemView.findViewById(R.id.ivFrontDecorate);
            // Read once when the holder is built, from the layout params before any measuring, so
            // it is a pixel width only when the layout declares a fixed width.
            coverWidth = ivCover.getLayoutParams().width;

        }
    }
}
