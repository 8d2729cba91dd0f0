/*
 * Shows an adapter's items as pages in a ViewAnimator that fades from one page to the next on a
 * main-thread timer. The adapter's view holders are created and bound by hand, not by a
 * RecyclerView, and each item view is added to the animator. A data observer rebuilds every page
 * on any change, always on the main thread. The flip timer works like the pager widget's, but it
 * only runs while the widget is attached and has at least two pages.
 */
package fr.zenberel.modules.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A widget that shows the pages of an adapter one at a time, going on to the next page every
 * FLIP_INTERVAL milliseconds while it is on screen. The pages are built again whenever the
 * adapter's items change.
 */
public class FlippingWidgetView extends BaseWidgetView {

    static final int FLIP_INTERVAL = 5000;

    private final ViewAnimator flipper;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean attached;

    /**
     * The only adapter the observer is registered on; it is replaced by setAdapter.
     */
    private BaseWidgetRecyclerAdapter<?, ?> adapter;

    private final Runnable flipToNext = new Runnable() {
        @Override
        public void run() {
            if (flipper.getChildCount() > 1) {
                // showNext wraps from the last child back to the first.
                flipper.showNext();
            }
            // scheduleFlip decides whether another tick is needed.
            scheduleFlip();
        }
    };

    /**
     * Every kind of change rebuilds all pages; the reported ranges are ignored.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshPages();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshPages();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshPages();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshPages();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshPages();
        }
    };

    public FlippingWidgetView(ViewGroup parent, WidgetHolder widgetHolder) {
        super(parent.getContext(), widgetHolder);
        flipper = new ViewAnimator(parent.getContext());
        flipper.setInAnimation(AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.fade_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.fade_out));
        setContent(flipper);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
                scheduleFlip();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
                handler.removeCallbacks(flipToNext);
            }
        });
    }

    /**
     * Shows the adapter's pages, now and as they change; returns this widget.
     */
    public BaseWidgetView setAdapter(BaseWidgetRecyclerAdapter<?, ?> adapter) {
        if (this.adapter != null) {
            // Unregistered first, so the previous adapter's changes no longer rebuild this widget.
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        // A null adapter throws here.
        adapter.registerAdapterDataObserver(observer);
        refreshPages();
        return this;
    }

    private void refreshPages() {
        // Observers may be told of changes off the main thread, so view work is moved onto it. The
        // adapter field is read when the task runs, so a queued refresh shows whichever adapter is
        // current by then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPages(adapter);
            }
        });
    }

    /**
     * One page per item, keeping the page shown when it still exists.
     */
    private <V extends BaseWidgetView> void showPages(BaseWidgetRecyclerAdapter<?, V> pages) {
        // Read before removeAllViews, which resets the animator's displayed index to 0.
        int shown = flipper.getDisplayedChild();
        // Each refresh throws away the old page views and builds new ones.
        flipper.removeAllViews();
        for (int position = 0; position < pages.getItemCount(); position++) {
            // createViewHolder and bindViewHolder go through the adapter's own onCreateViewHolder
            // and onBindViewHolder, with the animator as parent.
            V page = pages.createViewHolder(flipper, pages.getItemViewType(position));
            pages.bindViewHolder(page, position);
            flipper.addView(page.itemView);
        }
        if (flipper.getChildCount() > 0) {
            // Clamped to the new count: if page 4 of 5 was shown and 3 pages remain, min(4, 2)
            // shows the last page. With no pages, nothing is set.
            flipper.setDisplayedChild(Math.min(shown, flipper.getChildCount() - 1));
        }
        // Restarts the countdown after every rebuild, so frequent data changes put the next flip
        // off.
        scheduleFlip();
    }

    /**
     * Counts FLIP_INTERVAL again from now, while the widget is on screen with two pages or more.
     */
    private void scheduleFlip() {
        handler.removeCallbacks(flipToNext);
        // With fewer than two pages nothing is posted, and the timer stays off until the pages are
        // rebuilt.
        if (attached && flipper.getChildCount() > 1) {
            handler.postDelayed(flipToNext, FLIP_INTERVAL);
        }
    }
}
