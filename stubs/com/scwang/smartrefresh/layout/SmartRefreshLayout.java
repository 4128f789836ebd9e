// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), not served
// by the registry: a container around one scrolling content view. Pulling down when the content is
// at its top calls onRefresh; pulling up when it is at its end calls onLoadMore (unless no more data).
// The finish* calls end the running refresh/load and hide the header/footer again.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private int[] primaryColors;
    private OnRefreshLoadMoreListener listener;
    private View headerView;
    private View footerView;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (sHeaderCreator != null) {
            RefreshHeader header = sHeaderCreator.createRefreshHeader(getContext(), this);
            if (header instanceof View) {
                headerView = (View) header;
                addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
                headerView.setVisibility(GONE);
            }
        }
        if (sFooterCreator != null) {
            RefreshFooter footer = sFooterCreator.createRefreshFooter(getContext(), this);
            if (footer instanceof View) {
                footerView = (View) footer;
                addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                footerView.setVisibility(GONE);
            }
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View content = content();
            if (content != null && Math.abs(dy) > touchSlop) {
                if (dy > 0 && !content.canScrollVertically(-1) && enableRefresh) return true;
                if (dy < 0 && !content.canScrollVertically(1) && enableLoadMore && !noMoreData) return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) return true;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop) autoRefresh();
            else if (dy < -touchSlop) autoLoadMore();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Starts a refresh as a pull-down does. */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading) return false;
        // Here the header just appears and onRefresh is called at once; the real library first
        // animates the header open and calls the listener once it reaches the refreshing state.
        refreshing = true;
        noMoreData = false;
        if (headerView != null) headerView.setVisibility(VISIBLE);
        if (listener != null) listener.onRefresh(this);
        return true;
    }

    /** Starts a load-more as a pull-up does. */
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || refreshing || loading) return false;
        loading = true;
        if (footerView != null) footerView.setVisibility(VISIBLE);
        if (listener != null) listener.onLoadMore(this);
        return true;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        primaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            primaryColors[i] = getContext().getResources().getColor(primaryColorId[i]);
        }
        // Only the first colour is used, as the layout's own background; the real
        // SmartRefreshLayout does not colour the layout itself but passes the primary colours on
        // to its header and footer.
        if (primaryColors.length > 0) setBackgroundColor(primaryColors[0]);
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        if (headerView != null) headerView.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        if (footerView != null) footerView.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        noMoreData = true;
        return this;
    }
}
