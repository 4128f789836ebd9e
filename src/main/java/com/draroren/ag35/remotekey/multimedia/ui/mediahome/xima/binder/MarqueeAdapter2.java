/*
 * Backs a scrolling list of tracks. setData stores the caller's list and appends copies of its
 * items, so the count becomes a whole number of lines plus one extra line. onBindViewHolder fills
 * the title, round cover and singer of each row. A tap hands the track to the callback registered
 * with setMarqueeItemCallBack.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

//用于滚动显示歌曲的适配器
public class MarqueeAdapter2 extends RecyclerView.Adapter<MarqueeAdapter2.ViewHolder> {
    private List<CommTrackBean> marqueeEntities; //滚动显示的歌单数据
    /**
     * Refers to the same list object as marqueeEntities, appended items included.
     */
    private List<CommTrackBean> marqueeEntitiesOrigin;

    // 设置数据，lineNumber为行数
    public void setData(List<CommTrackBean> RecycleData, int lineNumber) {
        // Works on the caller's list itself, so the caller sees it grow. With 5 tracks and 3
        // lines, 5 % 3 = 2, so one pad item (track 0) makes 6, then tracks 0, 1 and 2 are appended
        // again for 9 rows. The list must be non-empty and lineNumber positive: an empty list
        // fails at get(0) and lineNumber 0 divides by zero.
        marqueeEntities = RecycleData;
        marqueeEntitiesOrigin = RecycleData;
        int temp = marqueeEntities.size() % lineNumber;
        int pad = temp == 0 ? 0 : lineNumber - temp;
        int size = marqueeEntities.size();
        for (int i = 0; i < pad; i++) {
            marqueeEntities.add(RecycleData.get(i % size));
        }
        for (int i = 0; i < lineNumber; i++) {
            marqueeEntities.add(RecycleData.get(i));//把歌单内容加到可滚动的数据中
        }
    }

    public MarqueeAdapter2() {
    }

    // 建立并关联item布局文件和viewholder
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multimedia_item_marquee, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Null until setMarqueeItemCallBack is called; it is read at tap time, so a callback set after
     * binding still receives taps, and taps do nothing while it is null.
     */
    MarqueeItemCallBack marqueeItemCallBack;
    // 初始化布局，绑定组件对象，这里的position指的是第几个item
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CommTrackBean item = marqueeEntities.get(position);
        holder.tvTitle.setText(item.getTrackTitle());
        Glide.with(holder.civCaver.getContext()).load(item.getTrackCoverUrlSmall()).into(holder.civCaver);
        holder.tvSinger.setText(item.getAnnouncerName());
        holder.itemMainlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(marqueeItemCallBack!=null){
                   marqueeItemCallBack.onItemCallBack(item);
               }
            }
        });
    }
    public interface MarqueeItemCallBack{
        void onItemCallBack(CommTrackBean item);
    }
    // 返回集合长度
    @Override
    public int getItemCount() {
        // A null list, before setData runs, counts as empty.
        return marqueeEntities == null || marqueeEntities.size() == 0 ? 0 : marqueeEntities.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemMainlay;
        private CircleImageView civCaver;
        private TextView tvTitle;
        private TextView tvSinger;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemMainlay = itemView.findViewById(R.id.itemMainlay);
            civCaver = (CircleImageView) itemView.findViewById(R.id.civCaver);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSinger = (TextView) itemView.findViewById(R.id.tvSinger);

        }
    }

    public void setMarqueeItemCallBack(MarqueeItemCallBack marqueeItemCallBack) {
        this.marqueeItemCallBack = marqueeItemCallBack;
    }
}
