/*
 * Adapter that inflates itemLayoutId for every row, hands each row's item and the current scroll
 * flag to convert, and reports row taps through an optional listener. onAttachedToRecyclerView
 * sets both the scroll listener behind isScrolling and the parent later given to the listener. The
 * caller's list is kept by reference, not copied, so edits to it show once the adapter is
 * notified.
 */
package com.draroren.ag35.remotekey.multimedia.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter of one row layout: subclasses fill each row in {@link #convert}; taps on a row
 * go to the {@link OnItemClickListener}.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    protected final Context context;
    protected final List<T> list;
    private final int itemLayoutId;
    private boolean isScrolling;
    private RecyclerView recyclerView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public BaseRecyclerAdapter(Context context, List<T> list, int itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
    }

    /** Fills the row for item at position; isScrolling is true while the list scrolls. */
    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Dragging and settling both count as scrolling; only SCROLL_STATE_IDLE clears the
                // flag.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return new BaseRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseRecyclerHolder holder, int position) {
        // The flag is read at bind time. A row bound during a fling keeps the true value it got
        // and is not rebound when scrolling stops unless the adapter is notified.
        convert(holder, list.get(position), position, isScrolling);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, not when the row was bound, so
                    // the listener sees the row's current place after inserts or moves. It can be
                    // RecyclerView.NO_POSITION (-1) while an update is pending.
                    listener.onItemClick(recyclerView, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and list.get is never reached.
        return list == null ? 0 : list.size();
    }
}
