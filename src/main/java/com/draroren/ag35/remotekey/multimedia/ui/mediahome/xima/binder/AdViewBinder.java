/*
 * Provides the RecyclerView row for String items in a multitype list, reusing the music card
 * layout as a banner. The holder sizes the cover image to three times the item height wide by the
 * item height tall, and binding hides the title text. The String value itself is never shown.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;

import me.drakeet.multitype.ItemViewBinder;

public class AdViewBinder extends ItemViewBinder<String, AdViewBinder.TitleHolder> {

    /**
     * Row height in pixels handed to each holder; the cover size comes from it, so 100 gives a
     * 300x100 cover.
     */
    int itemHeight;

    public AdViewBinder(int itemHeight) {

        this.itemHeight = itemHeight;
    }

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_home_item_cmusic, parent, false);
        return new TitleHolder(root,itemHeight);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, @NonNull String item) {
        // Hidden on every bind because the shared card layout carries a title view this row leaves
        // empty.
        holder.tvMname.setVisibility(View.GONE);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {

        ImageView ivCover;
        TextView tvMname;

        TitleHolder(@NonNull View itemView,int itemHeight) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);

            ViewGroup.LayoutParams coverLayoutParams = ivCover.getLayoutParams();
            coverLayoutParams.width= itemHeight*3;
            coverLayoutParams.height=itemHeight;
            ivCover.setLayoutParams(coverLayoutParams);


        }
    }
}
