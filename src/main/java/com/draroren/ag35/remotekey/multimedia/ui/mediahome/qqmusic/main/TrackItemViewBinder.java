/*
 * Renders a CommTrackBean as a card with a title and a cover image for a multitype RecyclerView
 * adapter, and passes card taps to an optional ItemCallback. onCreateViewHolder inflates the card
 * layout and caches its child views in Holder. onBindViewHolder fills them for each item and loads
 * the small cover through Glide. The callback field is read at tap time, so it can be set before
 * or after items are bound.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.qqmusic.main;

import android.util.Log;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;

import me.drakeet.multitype.ItemViewBinder;

public class TrackItemViewBinder extends ItemViewBinder<CommTrackBean, TrackItemViewBinder.Holder> {
    int w;

    public TrackItemViewBinder(int w) {
        super();
        this.w = w;
    }

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.multimedia_home_item_cmusic, parent, false);
        return new Holder(view, w);
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull final CommTrackBean item) {
        String p = item.getTrackCoverUrlSmall();

        Log.d("TrackItemViewBinder", "p:" + p);
        holder.tvMname.setText(item.getTrackTitle());
        // The listener closes over this bind's item, so each rebind of a recycled holder replaces
        // it and a tap reports the track now shown.
        holder.cardViewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemCallback != null)
                    itemCallback.onItemCallback(item);
            }
        });
        // CardView takes the radius in pixels, so 15 gives different physical rounding on screens
        // of different density.
        holder.cardViewLay.setRadius(15);
        // Covers are center-cropped to fill the view and use Glide's disk cache but skip its
        // memory cache. The same music drawable shows while loading and after a failed load.
        RequestOptions options = RequestOptions.centerCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .placeholder(R.drawable.multimedia_muisc)
                .error(R.drawable.multimedia_muisc);

        // Trimming removes whitespace around the URL before Glide uses it as the load source.
        Glide.with(holder.ivCover.getContext())
                .load(p.trim())
                .apply(options)
                .into(holder.ivCover);

    }

    public static class Holder extends RecyclerView.ViewHolder {
        CardView cardViewLay;
        ImageView ivCover;
        TextView tvMname;
        LinearLayout itemLay;
        ImageView ivFrontDecorate;


        /**
         * Looks up the card's child views once per holder, so binds do not search the view tree
         * again.
         */
        Holder(@NonNull View itemView, int w) {
            super(itemView);
            cardViewLay = itemView.findViewById(R.id.cardViewLay);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);
            itemLay = itemView.findViewById(R.id.itemLay);
            ivFrontDecorate = itemView.findViewById(R.id.ivFrontDecorate);


        }
    }

    ItemCallback itemCallback;

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    /**
     * Called with the bean of the tapped card.
     */
    public interface ItemCallback {
        void onItemCallback(CommTrackBean commTrackBean);
    }
}
