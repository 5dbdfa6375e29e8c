package net.norlario.colmapp.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the end of a list is near, as it scrolls or its rows change. The
 * first page is taken as already shown, so the first call asks for page 1 after it. A new request
 * is made only once the list has grown since the previous one.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // How many rows may remain below the last visible one before more are asked for.
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private RecyclerView.Adapter<?> observedAdapter;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Each change of the list's rows is checked as a scroll is, so that a reload whose rows
        // leave the ones in view in place is seen too.
        if (view.getAdapter() != null && view.getAdapter() != observedAdapter) {
            observedAdapter = view.getAdapter();
            observedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    onScrolled(view, 0, 0);
                }
            });
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // A shrunk list (for example after a refresh) starts the counting again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The previous request has delivered once the list has grown.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    /**
     * Load the given page; totalItemsCount is the number of rows shown so far.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
