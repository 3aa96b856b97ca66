/*
 * Watches a RecyclerView and, once the visible items reach the end of the adapter, asks a
 * RefreshList for the next page after a 200 ms delay. onScrolled checks staggered grids on every
 * scroll, but linear layouts only when dx is positive. isRefreshing blocks further requests until
 * the caller reports that the page arrived. The caller must call notifyMorePages after each page
 * loads, which advances pageNumber. It calls noMorePages to stop requests and reset to start again
 * from page 0.
 */
package com.dortevik.utils;

import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class HorizontalEndlessScrollListener extends RecyclerView.OnScrollListener
{
    /**
     * Page number passed to onRefresh; starts at 0 and only notifyMorePages increases it.
     */
    private int pageNumber=0;
    private boolean isLoading=false;
    private boolean hasMorePages = true;
    /**
     * Set true when a request is posted and cleared only by notifyMorePages, so no second request
     * is posted while one is outstanding; reset leaves it untouched.
     */
    private boolean isRefreshing;

    private RefreshList refreshList;

    /**
     * Kept between calls so the staggered branch reuses the last known first position when no
     * positions come back.
     */
    private int pastVisibleItems;

    public HorizontalEndlessScrollListener(RefreshList refreshList) {
        this.refreshList = refreshList;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // getChildCount is the number of laid-out views, not the adapter size; with 6 views,
            // first visible position 14 and 20 items, 6 + 14 >= 20 triggers a load.
            int totalItemCount = staggeredGridLayoutManager.getChildCount();
            int totalCount = staggeredGridLayoutManager.getItemCount();
            int[] firstVisibleItems = null;
            // Passing null lets the layout manager allocate an array with one entry per span; only
            // the first span's position is used.
            firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
            if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                pastVisibleItems = firstVisibleItems[0];
            }

            // On the next scroll call after a trigger, isLoading is true, so the else branch
            // clears it and the call after that can match again; isRefreshing is what stops a
            // duplicate request.
            if ((totalItemCount + pastVisibleItems) >= totalCount && !isLoading) {
                isLoading = true;
                if (hasMorePages && !isRefreshing) {
                    isRefreshing = true;
                    // The Handler uses the calling thread's looper. pageNumber is read when the
                    // runnable runs, 200 ms later, not when it is posted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList.onRefresh(pageNumber);
                        }
                    }, 200);
                }
            }else {
                isLoading = false;
            }
        }
        else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){


            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Only scrolls with positive dx are checked here, so scrolling back or a zero dx never
            // requests a page or clears isLoading.
            if (dx > 0) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        isLoading=true;
                        if (hasMorePages && !isRefreshing) {
                            isRefreshing = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshList.onRefresh(pageNumber);
                                }
                            }, 200);
                        }
                    }
                }else{
                    // Clears the flag on the next positive-dx scroll after a trigger, as in the
                    // staggered branch.
                    isLoading = false;
                }
            }
        }
    }

    /**
     * Callback that the owner implements to fetch and append the given page.
     */
    public interface RefreshList {
        void onRefresh(int pageNumber);
    }

    /**
     * Allows requests again from page 0; isLoading and isRefreshing keep their current values.
     */
    public void reset() {
        hasMorePages =true;
        pageNumber=0;
    }

    public void noMorePages() {
        this.hasMorePages = false;
    }

    /**
     * Must be called once a requested page has been added; without it isRefreshing stays true and
     * scrolling never asks for another page.
     */
    public void notifyMorePages() {
        this.isRefreshing = false;
        this.pageNumber = pageNumber + 1;
    }

    /**
     * Requests the current page directly, ignoring isLoading, isRefreshing and hasMorePages.
     */
    public void loadMore() {
        refreshList.onRefresh(pageNumber);
    }
}
