/*
 * afterViews hooks up the adapter and a scroll listener, then asks for page 0. Every request goes
 * through load, which hands SearchManager this fragment as the callback. Answers arrive in
 * onDataRetrieved or onDataNotRetrieved; both clear loading, and refreshSearch either replaces the
 * rows or appends to them. The listener and the callbacks share page, loading and lastPageReached,
 * which keep at most one next page in flight.
 */
package fr.zenberel.modules.menu.search.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.menu.R;
import fr.zenberel.modules.menu.search.core.SearchManager;
import fr.zenberel.modules.menu.search.ui.adapter.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The results of a search of the menu's source, a page at a time: the next page is asked for when
 * the list is scrolled to its end. A tap shows the item as the module that knows it does.
 */
public class SearchResultFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<BaseItem>>,
        ArrayListRecyclerAdapter.OnClickListener<BaseItem> {

    /**
     * The number of items of a full page; a shorter page is the last.
     */
    private static final int PAGE_SIZE = 20;

    SearchResultAdapter adapter;

    String query;

    private final SearchManager searchManager = new SearchManager();

    /**
     * The page asked for last, from 0.
     */
    private int page;

    /**
     * True from load until either callback runs. It stops the scroll listener from asking for the
     * same next page again while one is pending.
     */
    private boolean loading;

    private boolean lastPageReached;

    @Override
    protected void afterViews() {
        // The manager must know the source before the first load below.
        searchManager.setSourceId(sourceId);
        stateDelegate.setEmptyText(R.string.lp_menu_search_no_result);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
                // canScrollVertically(1) is false once the list shows its bottom. The item count
                // check keeps an empty result from asking for page 1.
                if (!loading && !lastPageReached && adapter.getItemCount() > 0 && !list.canScrollVertically(1)) {
                    load(page + 1);
                }
            }
        });
        load(0);
    }

    /**
     * Asks for a page of results. Page 0, or a cache strategy (negative) as pull-to-refresh gives,
     * starts the search again from its first page.
     */
    @Override
    protected void load(int pageNumber) {
        // A negative value such as -1 becomes page 0.
        page = Math.max(pageNumber, 0);
        loading = true;
        if (page == 0) {
            lastPageReached = false;
            stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        }
        searchManager.retrieveSearchedItems(page, this, query);
    }

    @Override
    public void onDataRetrieved(List<BaseItem> data, DateTime cacheUpdateDate, boolean wasLastCallInCache, Exception error) {
        loading = false;
        // For example, 20 items leave more to ask for, while 7 mark the end. A last page of
        // exactly 20 costs one more request, which then returns fewer.
        lastPageReached = data.size() < PAGE_SIZE;
        refreshSearch(data);
    }

    /**
     * A failed first page shows the error; a failed next page is asked for again at the next scroll.
     */
    @Override
    public void onDataNotRetrieved(Exception error) {
        loading = false;
        if (page == 0) {
            stateDelegate.error(error);
        } else {
            // If page 3 fails, page goes back to 2, so the next scroll to the end asks for page 3
            // again.
            page--;
        }
    }

    /**
     * Shows a first page in place of the former results, after the items the modules find
     * themselves, or adds a next page at the end.
     */
    void refreshSearch(List<BaseItem> data) {
        if (page == 0) {
            // Items from the modules' factories come first: 2 of them plus 20 from the server make
            // 22 rows.
            List<BaseItem> items = new ArrayList<>(searchManager.getSearchableItemsFromFactories(query));
            items.addAll(data);
            adapter.replaceAll(items);
        } else {
            adapter.addAll(data);
        }
        // The state is EMPTY only when neither the factories nor the server found anything.
        stateDelegate.setState(adapter.getItemCount() == 0 ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onItemClick(int position, BaseItem item) {
        redirectDataModel(item, 0, null);
    }
}
