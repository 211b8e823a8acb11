package com.taltatro.videochat.livechat.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for an older page when the user scrolls up near the top of the list. After onLoadMore it
 * stays quiet until resetState is called.
 */
public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 3;
    private final LinearLayoutManager layoutManager;
    private boolean loading;
    private int page;

    public PagingScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        onScrolledToPosition(layoutManager.findLastVisibleItemPosition());
        if (dy < 0 && !loading && layoutManager.findFirstVisibleItemPosition() <= VISIBLE_THRESHOLD) {
            loading = true;
            onLoadMore(++page, layoutManager.getItemCount(), view);
        }
    }

    public void resetState() {
        loading = false;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    public abstract void onScrolledToPosition(int lastVisibleItemPosition);
}
