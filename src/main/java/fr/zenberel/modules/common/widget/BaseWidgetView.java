/*
 * Base view holder for dashboard widgets. Its itemView is a FrameLayout that holds a centred
 * ProgressBar, and setContent slides the content in beneath that bar. The first attach to a window
 * calls initContent once per instance. setLoadingState can be called from any thread, because
 * runOnUiThread sends the change to the main looper through one static handler.
 * hasCustomClickActions and customClickActions are hooks for subclasses.
 */
package fr.zenberel.modules.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.ModuleFragmentListener;

/**
 * A widget's view, drawn by its module for a widget holder: a dashboard tile, or a page of a
 * flipping widget. It is a view holder, whose itemView holds the content and a loading indicator
 * above it. The first time the view is attached to a window, initContent starts loading what it
 * shows.
 */
public abstract class BaseWidgetView extends RecyclerView.ViewHolder {

    /**
     * Told when the widget has changed its holder's tile (size, colours, label), so the dashboard
     * lays its tiles out again.
     */
    public interface OnTileViewChangedListener {
        void OnTileViewChanged();
    }

    /**
     * Static, so a single main-looper handler serves every widget instance.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected WidgetHolder widgetHolder;

    /**
     * Null until setListener is called.
     */
    protected OnTileViewChangedListener listener;

    private final ProgressBar loading;

    private boolean contentInitialized;

    protected BaseWidgetView(Context context, WidgetHolder widgetHolder) {
        // itemView is always this FrameLayout; setContent and the constructor cast to it.
        super(new FrameLayout(context));
        this.widgetHolder = widgetHolder;
        loading = new ProgressBar(context);
        // Hidden until setLoadingState(true).
        loading.setVisibility(View.GONE);
        ((FrameLayout) itemView).addView(loading, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The attach event fires each time the view enters a window again (for example
                // when it is scrolled back into a list). The flag limits initContent to the first
                // attach.
                if (!contentInitialized) {
                    contentInitialized = true;
                    initContent();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Puts the content into the widget, under the loading indicator, filling it.
     */
    protected void setContent(View content) {
        FrameLayout frame = (FrameLayout) itemView;
        // Iterates backwards so that removing index i does not shift the children still to be
        // visited. Children [oldContent, loading] leave only loading.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i) != loading) {
                frame.removeViewAt(i);
            }
        }
        // Index 0 is what keeps the indicator on top, since FrameLayout draws its children in
        // order.
        frame.addView(content, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts loading what the widget shows; called once, when first attached.
     */
    protected void initContent() {
    }

    /**
     * The dashboard widget that this view draws; set by BaseModuleFactory.getDynamicWidgetView.
     */
    public void setWidgetHolder(WidgetHolder widgetHolder) {
        // Only stores the holder; nothing already shown is redrawn.
        this.widgetHolder = widgetHolder;
    }

    public void setListener(OnTileViewChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the loading indicator; may be called from any thread.
     */
    public void setLoadingState(final boolean active) {
        // Calls made on the main thread apply at once, while calls from other threads are queued.
        // Mixing the two can therefore apply them out of call order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(active ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Runs the task now on the main thread, else posts it there.
     */
    protected void runOnUiThread(Runnable task) {
        // Compares loopers to tell whether this is the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    /**
     * Whether a tap on the widget does something of its own (customClickActions) rather than open
     * its module.
     */
    public boolean hasCustomClickActions() {
        // False here; a subclass that returns true also overrides customClickActions.
        return false;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void customClickActions(ModuleFragmentListener listener) {
    }
}
