/*
 * Binds each collected item to one row of a MultiType list. onCreateViewHolder inflates the row
 * and TitleHolder looks up its views once; onBindViewHolder then fills in the cover, title,
 * subtitle and source logo, and wires two click handlers. Tapping the collect icon hands the item
 * back through UnCollectCallback. Tapping the row converts the item with CarSong2CommTrack and
 * userId, then either reports a play request through the callback or starts a player or album-list
 * activity.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect;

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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.AlbumTrackListActivity2;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.draroren.ag35.remotekey.multimedia.utils.GlideRoundTransform;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;

import me.drakeet.multitype.ItemViewBinder;

public class MusicCollectAlbumBinder extends ItemViewBinder<CollectItemBean, MusicCollectAlbumBinder.TitleHolder> {
    /**
     * Passed to every CarSong2CommTrack conversion when a row is tapped; it is stored as given and
     * never checked.
     */
    String userId;
    /**
     * Read when a click happens, not when the row is bound, so a callback set after binding still
     * receives clicks from rows that are already shown.
     */
    UnCollectCallback unCollectCallback;

    public MusicCollectAlbumBinder(String userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.multimedia_collect_item, parent, false);
        return new TitleHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, @NonNull CollectItemBean item) {

        // Built fresh on every bind; the memory cache is skipped, and a failed load shows the
        // default music drawable.
        RequestOptions options = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).error(R.drawable.multimedia_muisc);

        // A URL of length 0 or 1 counts as missing, so "" shows the default drawable without
        // starting a Glide request.
        if (item.getPicUrl() != null && item.getPicUrl().length() > 1) {
            Glide.with(holder.ivCover.getContext()).load(item.getPicUrl()).apply(options.transform(new GlideRoundTransform(holder.ivCover.getContext(), 5))).into(holder.ivCover);
        } else {
            // Setting the image in both branches keeps a recycled row from showing the cover of
            // the item it held before.
            holder.ivCover.setImageResource(R.drawable.multimedia_muisc);
        }
        holder.tvMname.setText(item.getTitle());
        // Type and source are compared with equals on the returned value, so both must be
        // non-null. Only 音乐 items show the author; other types use INVISIBLE, which keeps the
        // row's layout space.
        if (item.getType().equals("音乐")) {
            holder.tvExplain.setText(item.getAuthor());
            holder.tvExplain.setVisibility(View.VISIBLE);
        } else {
            holder.tvExplain.setText("");
            holder.tvExplain.setVisibility(View.INVISIBLE);
        }
        if (item.getSource().equals("喜马拉雅")) {
            holder.ivXimalogo.setVisibility(View.VISIBLE);
        } else {
            holder.ivXimalogo.setVisibility(View.GONE);
        }

        // Both listeners are replaced on every bind and capture the current item, so a recycled
        // row reports its new item.
        holder.ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unCollectCallback != null)
                    unCollectCallback.UnCollectCallback(item);
            }
        });
        holder.itemMainlay.setOnClickListener(view -> {
            // && binds tighter than ||, so each source-and-type pair is tested as a unit. A 音乐
            // item from any source, or a 电台 or 音频 item from the listed sources, goes down the play
            // path; everything else goes down the list path.
            if (item.getType().equals("音乐") || item.getSource().equals("喜马拉雅") && item.getType().equals("电台") || item.getSource().equals("喜马拉雅") && item.getType().equals("音频") || item.getSource().equals("思必驰") && item.getType().equals("电台")) {//跳转播界面
                CommTrackBean commTrackBean = CarSong2CommTrack.commTrackBeanFromCollectItemBean(userId, item);
                LogUtil.d("Tester", commTrackBean.getSource() + "||" + commTrackBean.getType());
                // The branch is chosen from the converted bean's source and type, not the item's.
                // For example, a 音乐 track from either source is reported with "-1|album|song". A
                // pair that matches no branch does nothing.
                if (commTrackBean.getSource().equals("思必驰") && commTrackBean.getType().equals("音乐")) {
                    if (unCollectCallback != null)
                        unCollectCallback.PlayClickCallBack(commTrackBean, "-1|album|song");
                } else if (commTrackBean.getSource().equals("思必驰") && commTrackBean.getType().equals("电台")) {
                    if (unCollectCallback != null)
                        unCollectCallback.PlayClickCallBack(commTrackBean, "radioSearch");
                } else if (commTrackBean.getSource().equals("喜马拉雅") && commTrackBean.getType().equals("音乐")) {
                    if (unCollectCallback != null)
                        unCollectCallback.PlayClickCallBack(commTrackBean, "-1|album|song");

                } else if (commTrackBean.getSource().equals("喜马拉雅") && commTrackBean.getType().equals("广播")) {
                    if (unCollectCallback != null)
                        unCollectCallback.PlayClickCallBack(commTrackBean, "XMLY_PROGRAM|album|song");
                } else if (commTrackBean.getSource().equals("喜马拉雅") && commTrackBean.getType().equals("电台")) {
                    // This case opens MusicPlayerActivity3 directly instead of calling the
                    // callback, so it works even when no callback is set.
                    Intent intent = new Intent(view.getContext(), MusicPlayerActivity3.class);
                    intent.putExtra("item", commTrackBean);
                    view.getContext().startActivity(intent);
                }
            } else {//跳转专辑或电台列表界面
                // Only 音乐 and 广播 from this one source open AlbumTrackListActivity2 with the bean
                // stored under "item"; any other pair ignores the tap.
                CommAlbumBean commAlbumBean = CarSong2CommTrack.CommAlbumBeanFromCollectItemBean(userId, item);
                if (commAlbumBean.getSource().equals("喜马拉雅") && commAlbumBean.getType().equals("音乐")) {
                    Intent intent = new Intent(view.getContext(), AlbumTrackListActivity2.class);
                    intent.putExtra("item", commAlbumBean);
                    view.getContext().startActivity(intent);
                } else if (commAlbumBean.getSource().equals("喜马拉雅") && commAlbumBean.getType().equals("广播")) {
                    Intent intent = new Intent(view.getContext(), AlbumTrackListActivity2.class);
                    intent.putExtra("item", commAlbumBean);
                    view.getContext().startActivity(intent);
                }

            }
        });
    }

    public void setUnCollectCallback(UnCollectCallback unCollectCallback) {
        this.unCollectCallback = unCollectCallback;
    }

    /**
     * Declared package-private, so implementers must be in this package.
     */
    interface UnCollectCallback {
        void UnCollectCallback(CollectItemBean collectItemBean);

        void PlayClickCallBack(CommTrackBean commTrackBean, String userInput);
    }

    /**
     * The ids must exist in multimedia_collect_item; otherwise the fields stay null and binding
     * throws.
     */
    static class TitleHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvMname;
        TextView tvExplain;
        ImageView ivCollect;
        ImageView ivXimalogo;
        ConstraintLayout itemMainlay;

        TitleHolder(View itemView) {
            super(itemView);
            this.ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
            this.tvMname = (TextView) itemView.findViewById(R.id.tvMname);
            this.tvExplain = (TextView) itemView.findViewById(R.id.tvExplain);
            this.itemMainlay = (ConstraintLayout) itemView.findViewById(R.id.itemMainlay);
            this.ivXimalogo = (ImageView) itemView.findViewById(R.id.ivXimalogo);
            this.ivCollect = (ImageView) itemView.findViewById(R.id.ivCollect);
        }
    }
}
