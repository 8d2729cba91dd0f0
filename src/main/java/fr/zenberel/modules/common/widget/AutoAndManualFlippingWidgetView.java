/*
 * Pages through an adapter in a ViewPager2 that advances by itself on a main-thread timer. A
 * single Runnable, flipToNext, is the only task ever posted, and every trigger (attaching, a page
 * being selected, a new adapter, the runnable itself) goes through scheduleFlip. scheduleFlip
 * removes any pending post before posting again, so at most one flip is ever pending. The attached
 * flag, kept by the attach listener, decides whether anything is posted at all.
 */
package fr.zenberel.modules.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * A widget that shows the pages of an adapter one at a time, going on to the next page every
 * FLIP_INTERVAL milliseconds while it is on screen; the user may also swipe to a page, which
 * starts the countdown again.
 */
public class AutoAndManualFlippingWidgetView extends BaseWidgetView {

    static final int FLIP_INTERVAL = 5000;

    private final ViewPager2 pager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean attached;

    private final Runnable flipToNext = new Runnable() {
        @Override
        public void run() {
            // Read on each run, so a later adapter, or a change in its item count, takes effect on
            // the next tick.
            RecyclerView.Adapter<?> adapter = pager.getAdapter();
            if (adapter != null && adapter.getItemCount() > 1) {
                // The modulo wraps the last page to the first: with 3 pages, current page 2 gives
                // (2 + 1) % 3 = 0, scrolled smoothly.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getItemCount(), true);
            }
            // Rescheduled even with 0 or 1 pages, so the timer keeps ticking and picks up pages
            // that arrive later.
            scheduleFlip();
        }
    };

    public AutoAndManualFlippingWidgetView(ViewGroup parent, WidgetHolder widgetHolder) {
        super(parent.getContext(), widgetHolder);
        pager = new ViewPager2(parent.getContext());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for the automatic flips alike, so each one restarts the
                // full interval.
                scheduleFlip();
            }
        });
        setContent(pager);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
                scheduleFlip();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
                // Dropping the pending post here keeps the main-looper handler from flipping a
                // pager that is off screen.
                handler.removeCallbacks(flipToNext);
            }
        });
    }

    /**
     * Shows the adapter's pages; returns this widget.
     */
    public BaseWidgetView setAdapter(BaseAutoAndManualFlippingWidgetRecyclerAdapter<?, ?> adapter) {
        pager.setAdapter(adapter);
        // Restarts the countdown for the new pages; this does nothing until the widget is
        // attached.
        scheduleFlip();
        return this;
    }

    /**
     * Counts FLIP_INTERVAL again from now, while the widget is on screen.
     */
    private void scheduleFlip() {
        handler.removeCallbacks(flipToNext);
        if (attached) {
            handler.postDelayed(flipToNext, FLIP_INTERVAL);
        }
    }
}
