/*
 * Asks for more data when a linear RecyclerView comes to rest with its last item fully shown.
 * onScrolled records how far the list reaches, and onScrollStateChanged compares that with the
 * adapter's item count once scrolling stops.
 */
package com.bratetec.smartstore.uicomponent;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener{

    private int lastVisibleCount = 0;
    private RecyclerView.Adapter adapter = null;
    private OnLoadMoreListener loadMoreListener = null;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreScrollListener(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // The listener registers itself on the list it is given.
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            // Adding one turns a position into a count. With 20 items, a last fully visible
            // position of 19 gives 20, matching getItemCount; NO_POSITION (-1) becomes 0.
            this.lastVisibleCount = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() + 1;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Nothing fires until setOnLoadMoreListener has been called, and the check runs only when
        // the list settles to idle, not on every scroll step.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleCount == adapter.getItemCount() && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
