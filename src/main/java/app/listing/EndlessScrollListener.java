package app.listing;

import android.widget.AbsListView;

/**
 * currentPage counts pages loaded. The next page number passed is currentPage + 1, and
 * onLoadMore's return value says whether a load is now in progress.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * Loading starts when no more than five items lie beyond the last visible one.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;

    public EndlessScrollListener() {}
    
    /**
     * Call reset when the adapter is cleared so paging restarts at startingPageIndex.
     */
    public void reset() {
    	currentPage 		= startingPageIndex;
    	previousItemCount 	= 0;
    	loading 			= true;
	}

    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	//EMPTY
    }

    @Override
    public void onScroll(	final AbsListView view,
    						final int firstVisibleItem,
    						final int visibleItemCount,
    						final int totalItemCount) {
        // If the total item count has shrunk, assume the list is invalidated
        // and reset it back to initial state
        if (totalItemCount < previousItemCount) {
            this.currentPage 		= startingPageIndex;
            this.previousItemCount 	= totalItemCount;
            
            if (totalItemCount == 0) {
                this.loading 		= true;
            }
        }

        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousItemCount)) {
            loading 			= false;
            previousItemCount 	= totalItemCount;
            currentPage++;
        }
        
        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && ((firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount)) {
        	loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }
}
