/*
 * Binds CommTrackBean items to the shared music card layout in a multitype RecyclerView. Each bind
 * loads the small track cover with Glide, sets the track title, hides the front decoration and
 * installs a click listener. A tap opens MusicPlayerActivity3 with the bean as the "item" extra,
 * but only when the track's source equals a specific string resource; other tracks ignore the tap.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;

import me.drakeet.multitype.ItemViewBinder;

public class RadioItemViewBinder extends ItemViewBinder<CommTrackBean, RadioItemViewBinder.TitleHolder> {

    int itemHeight;

    public RadioItemViewBinder(int itemHeight) {

        this.itemHeight = itemHeight;
    }

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_home_item_cmusic, parent, false);
        return new TitleHolder(root, itemHeight);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, @NonNull CommTrackBean item) {

        Glide.with(holder.ivCover.getContext()).load(item.getTrackCoverUrlSmall()).into(holder.ivCover);
        holder.tvMname.setText(item.getTrackTitle());
        // Replaced on each bind, so a recycled card opens the track it now shows; equals is called
        // on getSource, so the source must be non-null.
        holder.cardViewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Dev " + item.getSource() + "|" + v.getContext().getString(R.string.multimedia_constant_ximalaya));
                if (item.getSource().equals(v.getContext().getString(R.string.multimedia_constant_ximalaya))) {
                    Intent intent = new Intent(holder.cardViewLay.getContext(), MusicPlayerActivity3.class);
                    intent.putExtra("item", item);
                    holder.cardViewLay.getContext().startActivity(intent);
                }
            }
        });
        // Every radio card hides the decoration that album cards can show on the same layout.
        holder.ivFrontDecorate.setVisibility(View.GONE);

    }

    static class TitleHolder extends RecyclerView.ViewHolder {

        CardView cardViewLay;
        ImageView ivCover;
        TextView tvMname;
        ImageView ivFrontDecorate;

        /**
         * Looks up the card views once per holder, so each bind reuses them without searching the
         * view tree.
         */
        TitleHolder(@NonNull View itemView, int itemHeight) {
            super(itemView);
            cardViewLay = itemView.findViewById(R.id.cardViewLay);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);
            ivFrontDecorate = itemView.findViewById(R.id.ivFrontDecorate);


        }
    }
}
