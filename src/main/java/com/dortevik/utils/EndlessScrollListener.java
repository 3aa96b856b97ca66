package com.dortevik.utils;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Paging of vertical lists (the vertical sibling of HorizontalEndlessScrollListener): when a
 * downward scroll reaches the last item, asks RefreshList for the current page, once, until the
 * caller reports the page with notifyMorePages() or the end with noMorePages().
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int pageNumber = 0;
    private boolean isLoading = false;
    private boolean hasMorePages = true;
    private boolean isRefreshing;

    private final RefreshList refreshList;

    public EndlessScrollListener(RefreshList refreshList) {
        this.refreshList = refreshList;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int visibleItemCount;
        int totalItemCount;
        int firstVisible;
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) manager;
            int[] first = staggered.findFirstVisibleItemPositions(null);
            firstVisible = first.length > 0 ? first[0] : 0;
            visibleItemCount = staggered.getChildCount();
            totalItemCount = staggered.getItemCount();
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) manager;
            firstVisible = linear.findFirstVisibleItemPosition();
            visibleItemCount = linear.getChildCount();
            totalItemCount = linear.getItemCount();
        } else {
            return;
        }
        if (!isLoading && visibleItemCount + firstVisible >= totalItemCount) {
            isLoading = true;
            if (hasMorePages && !isRefreshing) {
                isRefreshing = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList.onRefresh(pageNumber);
                    }
                }, 200);
            }
        } else {
            isLoading = false;
        }
    }

    public interface RefreshList {
        void onRefresh(int pageNumber);
    }

    /** Back to the first page, with more pages expected. */
    public void reset() {
        hasMorePages = true;
        isRefreshing = false;
        pageNumber = 0;
    }

    public void noMorePages() {
        this.hasMorePages = false;
        this.isRefreshing = false;
    }

    /** A page arrived: the next scroll to the end asks for the following one. */
    public void notifyMorePages() {
        this.isRefreshing = false;
        this.pageNumber = pageNumber + 1;
    }

    /** Asks for the current page right away. */
    public void loadMore() {
        refreshList.onRefresh(pageNumber);
    }
}
