/*
 * Fills track list rows from CommTrackBean items. A ViewHolder looks up the cover, title, subtitle
 * and container views of an inflated item_track layout once. bindTrack writes the track's text
 * into those views and loads the small cover image through Glide with an ImageTransform. A tap on
 * the row reaches the TrackClickListener stored by setListener, and while no listener is set, taps
 * do nothing.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.tracks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.c_2;

import com.bumptech.glide.f.e_2;
import com.bumptech.glide.load.b.i;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.utils.ImageTransform;

public class TrackAdapter extends c_2 {
    TrackClickListener listener;
    @Override
    protected void a(RecyclerView.w holder, Object data) {
        // The casts assume each data item is a CommTrackBean and each holder was built by
        // inflateViewHolder; any other type throws ClassCastException.
        CommTrackBean track = (CommTrackBean) data;
        bindTrack((ViewHolder) holder, track);
    }

    @Override
    protected RecyclerView.w b(LayoutInflater inflater, ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    protected ViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing false for attachToRoot lets the parent supply layout params without the view
        // being added to it here.
        View view = inflater.inflate(R.layout.item_track, parent, false);
        return new ViewHolder(view);
    }

    protected void bindTrack(ViewHolder holder, final CommTrackBean track) {
        e_2 requestOptions = e_2.b().b(i.e)
                .b(true).b(R.drawable.home_default_bg).a(R.drawable.home_default_bg);
        com.bumptech.glide.c_2.b(holder.cover.getContext()).a(track.getTrackCoverUrlSmall())
                .a(requestOptions.b(new ImageTransform(holder.cover.getContext(), 5)))
                .a(holder.cover);
        // Announcer and album are joined by a pipe, e.g. "Host|Album"; a null part is printed as
        // "null".
        holder.subtitle.setText(track.getAnnouncerName() + "|" + track.getAlbumTitle());
        holder.title.setText(track.getTrackTitle());
        // The lambda captures the track of this bind, so a recycled row reports the track it was
        // most recently bound to.
        holder.container.setOnClickListener(v -> onTrackClick(track, v));
    }

    private void onTrackClick(CommTrackBean track, View view) {
        // A tap that arrives before setListener has been called is dropped.
        if (listener != null) {
            listener.onTrackSelected(track);
        }
    }

    public void setListener(TrackClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.w {
        ImageView cover;
        TextView title;
        TextView subtitle;
        ConstraintLayout container;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.item_tv_title);
            subtitle = itemView.findViewById(R.id.item_tv_subtitle);
            container = itemView.findViewById(R.id.track_container);
        }
    }

    public interface TrackClickListener {
        void onTrackSelected(CommTrackBean track);
    }
}
