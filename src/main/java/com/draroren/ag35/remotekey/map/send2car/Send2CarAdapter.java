/*
 * Builds the rows of a RecyclerView that lists Send2CarPoiItem entries with title, distance and
 * address, followed by one footer row that shows a loading progress bar. When the list is empty,
 * the single extra row becomes an empty-state view instead. Callers feed data through setDatas,
 * and set the keyword to highlight and the no-more-data flag before rows are bound. Taps on a row
 * or its send view go to an OnItemClickListener with the adapter position.
 */
package com.draroren.ag35.remotekey.map.send2car;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.StringDecoder;
import com.draroren.ag35.remotekey.map.R;

import java.util.ArrayList;
import java.util.List;

public class Send2CarAdapter extends RecyclerView.Adapter {
    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder; each
     * must stay distinct.
     */
    private final int ITEM_TYPE_POI= 0;
    private final int ITEM_TYPE_FOOTER= 1;
    private final int ITEM_TYPE_EMPTY= 2;//空布局

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Owned by the adapter: setDatas copies elements into it rather than keeping the caller's
     * list.
     */
    private List<Send2CarPoiItem> mSourceList = new ArrayList<>();

    /**
     * Read only when the footer is bound; setting it does not refresh the footer by itself.
     */
    private boolean mNoMoreData = false;
    private String mKeyword;

    private OnItemClickListener mOnItemClickListener;

    public Send2CarAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setSearchKeywords(String keywords) {
        mKeyword = keywords;
    }

    /**
     * A null list is treated as empty, so the adapter then shows only the empty-state row;
     * notifyDataSetChanged redraws every row.
     */
    public void setDatas(List<Send2CarPoiItem> list) {
        mSourceList.clear();
        if (list == null) {
            mSourceList.addAll(new ArrayList());
        } else {
            mSourceList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that edits it changes what the next
     * bind reads without any notify call.
     */
    public List<Send2CarPoiItem> getDatas(){
        return mSourceList;
    }

    public void setOnItemClickListener(OnItemClickListener l){
        mOnItemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_EMPTY) {
            return new EmptyViewHolder(mLayoutInflater.inflate(R.layout.map_send2car_poi_empty_view, parent, false));
        } else if (viewType == ITEM_TYPE_POI) {
            return new SendToCarViewHolder(mLayoutInflater.inflate(R.layout.map_send2car_item, parent, false));
        } else {
            return new FooterViewHolder(mLayoutInflater.inflate(R.layout.map_send2car_poi_load_more_footview, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SendToCarViewHolder) {
            final Send2CarPoiItem item = mSourceList.get(position);
            SendToCarViewHolder viewHolder = (SendToCarViewHolder)holder;
            String title = item.getTitle();
            SpannableString style = new SpannableString(title);
            // Highlight the search keyword in the title
            if (!TextUtils.isEmpty(mKeyword)) {
                // Only the first, case-sensitive match is coloured: title "Central Park" with
                // keyword "Park" gives index 8 and a span over characters 8 to 12.
                int index = title.indexOf(mKeyword);
                if (index >= 0) {
                    style.setSpan(new ForegroundColorSpan(mContext.getResources().
                                    getColor(com.draroren.ag35.remotekey.base.R.color.base_colorAccent)), index,
                            index + mKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            viewHolder.mTextViewTitle.setText(style);
            viewHolder.mTextViewDistance.setText(Utils.getDistanceMeters(item.getDistance()));
            viewHolder.mTextViewAddress.setText(item.getAddress());

            // Listeners are attached only if one was set before this bind; the lambda keeps the
            // position passed to this bind.
            if (mOnItemClickListener != null) {
                viewHolder.mLinearLayout.setOnClickListener((v) ->
                        mOnItemClickListener.onItemClick(v, position));
            }

            if(mOnItemClickListener != null){
                viewHolder.mTextViewSend2Car.setOnClickListener((v) ->
                    mOnItemClickListener.onSend2Car(v, position));
            }

        } else if (holder instanceof FooterViewHolder) {
            // With no more data the progress bar is hidden; otherwise it is shown while more
            // results load.
            if (mNoMoreData) {
                ((FooterViewHolder)holder).progress.setVisibility(View.GONE);
                ((FooterViewHolder)holder).load_more.setText(StringDecoder.decode(new byte[]{}, ""));
            } else {
                ((FooterViewHolder)holder).progress.setVisibility(View.VISIBLE);
                ((FooterViewHolder)holder).load_more.setText(StringDecoder.decode(new byte[]{}, ""));
            }
        } else {
            // The empty-state row needs no per-position data, so nothing is bound here.
            EmptyViewHolder viewHolder = (EmptyViewHolder)holder;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row beyond the data: with 3 items this returns 4, and with 0 items it returns
        // 1 for the empty-state row.
        return mSourceList.size() + 1;
    }

    /**
     * Takes effect the next time the footer row is bound.
     */
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list makes the only row, position 0, the empty-state view.
        if (mSourceList.size() == 0) {
            return ITEM_TYPE_EMPTY;
        } else {
            // The last position is the footer: with 3 items and a count of 4, position 3 gives (3
            // + 1) == 4, so it is a footer, and positions 0 to 2 are POI rows.
            return ((position + 1) == getItemCount()) ? ITEM_TYPE_FOOTER : ITEM_TYPE_POI;
        }

    }

    /**
     * True when the position equals the data size, which is the footer index when data exists;
     * with 3 items, position 3 returns true.
     */
    public boolean isFooter(int position) {
        return position == mSourceList.size();
    }

    /**
     * Caches the views of one POI row so binding avoids repeated lookups.
     */
    private static class SendToCarViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinearLayout;
        TextView mTextViewTitle;
        TextView mTextViewDistance;
        TextView mTextViewAddress;
        TextView mTextViewSend2Car;

        public SendToCarViewHolder(View view) {
            super(view);
            mLinearLayout = (LinearLayout)view.findViewById(R.id.item_layout);
            mTextViewTitle = (TextView)view.findViewById(R.id.item_title);
            mTextViewDistance = (TextView)view.findViewById(R.id.item_distance);
            mTextViewAddress = (TextView)view.findViewById(R.id.item_address);
            mTextViewSend2Car = (TextView)view.findViewById(R.id.item_send2car);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private ContentLoadingProgressBar progress;
        private TextView load_more;

        public FooterViewHolder(View view) {
            super(view);
            progress = (ContentLoadingProgressBar) view.findViewById(R.id.map_poi_loadmore_progress);
            load_more =  (TextView) view.findViewById(R.id.map_poi_loadmore_text);
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView mEmptyText;

        public EmptyViewHolder(View view){
            super(view);
            mEmptyText = (TextView)view.findViewById(R.id.poi_empty_layout);
        }
    }

    /**
     * Both callbacks receive the clicked view and the position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onSend2Car(View view, int position);
    }
}
