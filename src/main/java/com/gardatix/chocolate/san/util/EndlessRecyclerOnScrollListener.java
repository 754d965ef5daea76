/*
 * Scroll listener that calls onLoadMore with a rising page number when the last visible item comes
 * within visibleThreshold of the end of the list. It remembers the item count from after the last
 * load. loading stays true until the adapter grows past that count, so each growth allows one more
 * request. A shrinking count resets paging to startingPageIndex.
 */
package com.gardatix.chocolate.san.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Number of items from the end at which the next page is requested.
     */
    private int visibleThreshold = 10;

    private int currentPage = 0;

    private int previousTotal = 0;

    /**
     * Starts true so the first item count is recorded before any load is requested.
     */
    private boolean loading = true;

    private int startingPageIndex = 0;

    RecyclerView.LayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    /**
     * Largest of the per-span last positions, because staggered grids report one per span; an
     * empty array gives 0.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }



    // scroll callback: requests the next page when the end of the list comes near
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        int lastVisibleItemPosition = 0;
        int totalItemCount =layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager)
            lastVisibleItemPosition = findMax(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        else if (layoutManager instanceof GridLayoutManager)
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        else if (layoutManager instanceof LinearLayoutManager)
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();


        // The list shrank, for example after a refresh, so paging restarts; on an empty list the
        // next growth is awaited before loading.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }


        // Growth past the remembered count means the previous page has arrived.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }


        // Example: 30 items with the last visible at 21 gives 21 + 10 = 31 > 30, so page 1 is
        // requested and loading blocks a repeat until more items arrive.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }

    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

}
