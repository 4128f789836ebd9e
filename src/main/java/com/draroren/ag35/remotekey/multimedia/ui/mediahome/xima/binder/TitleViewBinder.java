/*
 * Draws the section header row of a multitype list from a SourceClassicBean. The source name
 * decides whether the block under the title is shown, whether its tip line appears, and what taps
 * do. Taps on the more label open a list activity chosen by the title text on screen. Taps on the
 * title or the triangle report the source name and query condition to an optional
 * SourceSelectCallback. The holder remembers the block's inflated height, so a row collapsed to
 * zero for one item can be expanded again when it is reused for another.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.SourceClassicBean;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap.MusicListActivity;
import com.draroren.ag35.remotekey.multimedia.ui.radiolist.RadioListActivity;

import me.drakeet.multitype.ItemViewBinder;

public class TitleViewBinder extends ItemViewBinder<SourceClassicBean, TitleViewBinder.TitleHolder> {

    @NonNull
    @Override
    protected TitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.multimedia_home_item_titler, parent, false);
        return new TitleHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleHolder holder, final SourceClassicBean item) {
        // The more label's click handler later compares against this text, so what that tap does
        // follows the name set here.
        holder.tvTitle.setText(item.getShourceName());
        // The tip text is set on every bind; the branches below decide whether it shows.
        holder.tiptv.setText("\"你好小航，来点音乐\"");
        // Branches on the displayed title. The first and third literals open MusicListActivity
        // with that same literal in its hint extra, and the second opens RadioListActivity. Any
        // other title makes the tap do nothing.
        holder.tvMore.setOnClickListener(view -> {
            if (holder.tvTitle.getText().equals("音乐")) {
                Intent intent = new Intent(view.getContext(), MusicListActivity.class);
                intent.putExtra("hint", "音乐");
                view.getContext().startActivity(intent);
            } else if (holder.tvTitle.getText().equals("电台")) {
                view.getContext().startActivity(new Intent(view.getContext(), RadioListActivity.class));
            } else if (holder.tvTitle.getText().equals("广播")) {
                Intent intent = new Intent(view.getContext(), MusicListActivity.class);
                intent.putExtra("hint", "广播");
                view.getContext().startActivity(intent);
            }

        });
        // INVISIBLE rather than GONE, so the triangle still takes its space in the layout.
        holder.ivTriangle.setVisibility(View.INVISIBLE);
        // Three source names show the block with its tip, the radio name shows the block without
        // the tip, and every other name collapses it.
        if (item.getShourceName().equals("喜马拉雅音乐") ||
                (item.getShourceName().equals("QQ音乐")) ||
                item.getShourceName().equals("音乐")) {
            holder.constraintLayoutLay.setVisibility(View.VISIBLE);
            holder.tiptv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.constraintLayoutLay.getLayoutParams();
            // The inflated height has to be restored because the last branch may have set this
            // recycled holder's height to 0 for an earlier item.
            layoutParams.height = holder.h;
            holder.constraintLayoutLay.setLayoutParams(layoutParams);
        } else if (item.getShourceName().equals("电台")) {
            holder.constraintLayoutLay.setVisibility(View.VISIBLE);
            holder.tiptv.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = holder.constraintLayoutLay.getLayoutParams();
            layoutParams.height = holder.h;
            holder.constraintLayoutLay.setLayoutParams(layoutParams);
        } else {
            // Both GONE and a zero height are set here, which is why the two visible branches
            // reset the height from holder.h.
            holder.constraintLayoutLay.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = holder.constraintLayoutLay.getLayoutParams();
            layoutParams.height = 0;
            holder.constraintLayoutLay.setLayoutParams(layoutParams);
        }
        // Only the first two names checked above report a selection. For any other name the tap is
        // ignored even when a callback is set.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getShourceName().equals("喜马拉雅音乐") ||
                        (item.getShourceName().equals("QQ音乐"))) {
                    if (callback != null) {
                        callback.onSelectCallback(item.getShourceName(), item.getQueryConditionName());
                    }
                }
            }
        });
        // Uses the same check and callback as the title tap, so both views act as one selector.
        holder.ivTriangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getShourceName().equals("喜马拉雅音乐") ||
                        (item.getShourceName().equals("QQ音乐"))) {
                    if (callback != null) {
                        callback.onSelectCallback(item.getShourceName(), item.getQueryConditionName());
                    }
                }
            }
        });
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView tvMore;
        TextView tiptv;
        TextView tvTitle;
        ImageView ivTriangle;
        ConstraintLayout constraintLayoutLay;
        int h;

        TitleHolder(@NonNull View itemView) {
            super(itemView);
            tvMore = itemView.findViewById(R.id.tvMore);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivTriangle = itemView.findViewById(R.id.ivTriangle);
            constraintLayoutLay = itemView.findViewById(R.id.constraintLayoutLay);
            tiptv = itemView.findViewById(R.id.tiptv);
            // Read from the layout params the inflater attached, before any bind changes them;
            // visible rows are restored to this height.
            h = constraintLayoutLay.getLayoutParams().height;
        }

    }


    SourceSelectCallback callback;

    public void setSourceSelectCallback(SourceSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the source name and its query condition name exactly as held in the bean.
     */
    public interface SourceSelectCallback {
        void onSelectCallback(String name, String queryConditionName);
    }
}
