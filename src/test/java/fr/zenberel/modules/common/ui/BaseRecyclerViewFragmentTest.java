/*
 * Hosts a minimal subclass of BaseRecyclerViewFragment in an AppCompat activity. The tests check
 * which of the loading, list, empty and error views is visible after each state change and what
 * the empty and error texts show. They also check which value load receives on pull-to-refresh and
 * on retry. The subclass records its load and afterViews calls and exposes the state delegate,
 * which the tests drive directly. assertShown checks all four views together, so each step also
 * proves the other three are gone.
 */
package fr.zenberel.modules.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.CacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A list screen shows exactly one of its loading, list, empty and error views, as its state
 * delegate says, and reloads from the network when pulled down or on retry.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerViewFragmentTest {

    /**
     * A list screen bound the way the generated subclasses bind theirs.
     */
    public static class ListFragment extends BaseRecyclerViewFragment {
        /**
         * Every value passed to load, in call order.
         */
        final List<Integer> loads = new ArrayList<>();
        /**
         * Counts afterViews calls; showing the list once should leave it at one.
         */
        int afterViewsCalls;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Both fields are set from the inflated layout before configureSwipeRefreshLayout
            // runs, so it finds the swipe layout in place.
            recyclerView = view.findViewById(R.id.recyclerView);
            swipe = view.findViewById(R.id.swipe);
            configureSwipeRefreshLayout();
        }

        @Override
        protected void afterViews() {
            afterViewsCalls++;
        }

        @Override
        protected void load(int pageNumber) {
            loads.add(pageNumber);
            // Like a real fetch starting, each load switches the screen to its loading view, which
            // the refresh tests check.
            stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        }

        /**
         * Exposes the protected stateDelegate so the tests can set states directly.
         */
        UIStateDelegate delegate() {
            return stateDelegate;
        }
    }

    private ListFragment fragment;
    private View root;

    @Before
    public void showList() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is applied before setup so the activity is created with an AppCompat theme,
        // which AppCompat's views require.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        fragment = new ListFragment();
        // commitNow attaches the fragment at once, and idling then runs anything posted during
        // view creation before the view is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        root = fragment.requireView();
    }

    @Test
    public void showsOneViewPerState() {
        assertEquals(1, fragment.afterViewsCalls);
        // Before any data arrives, the loading view is the one shown.
        assertShown(R.id.loading);

        fragment.delegate().setState(UIStateDelegate.UIState.DATA);
        assertShown(R.id.recyclerView);

        // The empty text is set before the switch to EMPTY, and the empty view then shows it.
        fragment.delegate().setEmptyText("No lift today");
        fragment.delegate().setState(UIStateDelegate.UIState.EMPTY);
        assertShown(R.id.empty);
        assertEquals("No lift today", ((TextView) root.findViewById(R.id.empty_text)).getText().toString());

        fragment.delegate().error("The server did not answer");
        assertShown(R.id.error);
        assertEquals("The server did not answer", ((TextView) root.findViewById(R.id.error_text)).getText().toString());

        // With no message, error falls back to the generic REST error string.
        fragment.delegate().error();
        assertEquals(root.getContext().getString(R.string.rest_errorGeneric), ((TextView) root.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void pullingDownOrRetryingReloadsFromTheNetwork() {
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read in order
        // to call onRefresh the way a pull would.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        // The value load receives is the CacheStrategy.ASYNC_ONLY constant.
        assertEquals(CacheStrategy.ASYNC_ONLY, (int) fragment.loads.get(0));
        assertShown(R.id.loading);

        fragment.delegate().setState(UIStateDelegate.UIState.DATA);
        // Reaching DATA should end the refresh indicator; the idle lets any posted update run
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());

        fragment.delegate().error();
        // Retry after an error acts like the pull: a second load with the same constant and the
        // loading view again.
        root.findViewById(R.id.retry_button).performClick();
        assertEquals(2, fragment.loads.size());
        assertEquals(CacheStrategy.ASYNC_ONLY, (int) fragment.loads.get(1));
        assertShown(R.id.loading);
    }

    @Test
    public void pullToRefreshCanBeTurnedOff() {
        assertTrue(fragment.getEnabledSwipeRefreshLayout());
        // Turning it off changes both the flag and the swipe layout's enabled state.
        fragment.setEnabledSwipeRefreshLayout(false);
        assertFalse(fragment.getEnabledSwipeRefreshLayout());
        assertFalse(root.findViewById(R.id.swipe).isEnabled());
    }

    /**
     * Each of the four views must be VISIBLE if it is the expected one and GONE otherwise; the
     * resource name in the message shows which view failed.
     */
    private void assertShown(int shownId) {
        for (int id : new int[]{R.id.loading, R.id.recyclerView, R.id.empty, R.id.error}) {
            assertEquals(root.getResources().getResourceEntryName(id), id == shownId ? View.VISIBLE : View.GONE,
                    root.findViewById(id).getVisibility());
        }
    }
}
