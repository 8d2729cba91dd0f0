/*
 * Base for list screens: stateDelegate, created in configureSwipeRefreshLayout, switches between
 * the list and the loading, empty and error views, and refreshEnd ties it to the pull-to-refresh
 * spinner. Subclasses implement load and report its outcome through stateDelegate. Any state but
 * LOADING then stops the spinner started by a pull.
 */
package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.pulltorefresh.PullToRefreshHelper;

/**
 * A module screen that shows a list, with pull-to-refresh and the loading, empty and error views.
 * The generated subclass binds recyclerView and swipe, then calls configureSwipeRefreshLayout,
 * which sets up the state delegate over the list and ends with afterViews. Pulling the list down,
 * or the error view's retry button, calls load with CacheStrategy.ASYNC_ONLY.
 */
public abstract class BaseRecyclerViewFragment extends AbstractModuleFragment {

    protected RecyclerView recyclerView;

    protected SwipeRefreshLayout swipe;

    /**
     * Stops the pull-to-refresh spinner once the screen leaves the loading state. The state
     * delegate holds its listener weakly, so the fragment keeps it.
     */
    private final UIStateDelegate.OnStateChangeListener refreshEnd = new UIStateDelegate.OnStateChangeListener() {
        @Override
        public void onStateChange(UIStateDelegate.UIState state) {
            // swipe is null when the layout has none or the views are not bound yet. LOADING is
            // skipped so that a reload keeps the spinner turning until its outcome is set.
            if (swipe != null && state != UIStateDelegate.UIState.LOADING) {
                swipe.setRefreshing(false);
            }
        }
    };

    /**
     * Fills the list, once its views are bound and set up.
     */
    protected abstract void afterViews();

    /**
     * Loads the list's data with this cache strategy (a CacheStrategy constant or a maximum age in
     * seconds) and reports it through the state delegate.
     */
    protected abstract void load(int cacheStrategy);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_recycler_view_fragment);
    }

    /**
     * Sets up the bound views: the state delegate over the list (starting in the loading state), a
     * vertical layout manager unless the layout gave one, pull-to-refresh and the retry button;
     * then calls afterViews.
     */
    protected void configureSwipeRefreshLayout() {
        // getView is null until onCreateView has returned a view. The null is passed on to
        // UIStateDelegate as it is, and only the retry lookup checks it.
        View view = getView();
        stateDelegate = new UIStateDelegate(view, R.id.recyclerView);
        stateDelegate.setListener(refreshEnd);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);

        // A layout manager set in the layout, such as a grid, is kept; only a missing one falls
        // back to a vertical list.
        if (recyclerView != null && recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        PullToRefreshHelper.configurePullToRefresh(swipe, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(CacheStrategy.ASYNC_ONLY);
            }
        });
        // The retry button is optional: a layout without one gets no click listener.
        View retry = view != null ? view.findViewById(R.id.retry_button) : null;
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load(CacheStrategy.ASYNC_ONLY);
                }
            });
        }
        // afterViews runs last, so a subclass finds the delegate in LOADING and the layout manager
        // in place.
        afterViews();
    }

    /**
     * Turns pull-to-refresh on or off, for lists that have nothing to reload.
     */
    public void setEnabledSwipeRefreshLayout(boolean enabled) {
        // Before binding, swipe is null and the call does nothing; the getter then reports false.
        if (swipe != null) {
            swipe.setEnabled(enabled);
        }
    }

    public boolean getEnabledSwipeRefreshLayout() {
        return swipe != null && swipe.isEnabled();
    }
}
