/*
 * Binds SimpleRadioHistoryBean entries for a MultiTypeAdapter. Each row shows the cover loaded
 * with Glide and the radio name, and the front decoration image is hidden. Tapping the cover calls
 * PlayCallback.doplay only when the item's source equals the multimedia_constant_ximalaya string.
 */
package com.draroren.ag35.remotekey.multimedia.ui.myhistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.SimpleRadioHistoryBean;

import me.drakeet.multitype.ItemViewBinder;

public class PlayRadiohistoryItemViewBinder extends ItemViewBinder<SimpleRadioHistoryBean, PlayRadiohistoryItemViewBinder.TitleHolder> {
    /**
     * Width from the creator, handed to each TitleHolder.
     */
    int w;

    public PlayRadiohistoryItemViewBinder(int w) {
        this.w = w;
    }

    public interface PlayCallback {
        void doplay(SimpleRadioHistoryBean item);
    }

    PlayCallback playCallback;

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the view itself.
        View root = layoutInflater.inflate(R.layout.multimedia_home_item_cmusic2, viewGroup, false);
        return new TitleHolder(root, w);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder titleHolder, @NonNull SimpleRadioHistoryBean item) {
        //显示图片
        Glide.with(titleHolder.ivCover.getContext()).load(item.getCaverPic()).into(titleHolder.ivCover);
        titleHolder.tvMname.setText(item.getRadioName());
        //播放事件->播放
        titleHolder.ivCover.setOnClickListener(v -> {
            System.out.println("Alex " + item.getSource() + "|" + v.getContext().getString(R.string.multimedia_constant_ximalaya));
            // Compares against the localized resource string, so the source must equal that value
            // for the current locale; taps on items from other sources do nothing.
            if (item.getSource().equals(v.getContext().getString(R.string.multimedia_constant_ximalaya))) {
                // No null check here, so a callback must be set before the cover can be tapped.
                playCallback.doplay(item);
            }
        });
        // Hidden on every bind, so a recycled row never shows the decoration.
        titleHolder.ivFrontDecorate.setVisibility(View.GONE);
    }


    /**
     * Caches the cover, name and decoration views for binding.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {

        ImageView ivCover;
        TextView tvMname;
        ImageView ivFrontDecorate;

        TitleHolder(@NonNull View itemView, int w) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.ivCover);
            tvMname = itemView.findViewById(R.id.tvMname);
            ivFrontDecorate = itemView.findViewById(R.id.ivFrontDecorate);

        }
    }

    /**
     * The tap listener reads this field when it fires, so setting it after binding still works.
     */
    public void setPlayCallback(PlayCallback callback) {
        this.playCallback = callback;
    }
}
