/*
 * List adapter for widget pages that carries a loading flag and mirrors it onto the owning widget
 * view. The flag starts on, so a new adapter shows the indicator until the module turns it off.
 * getPosition looks items up by value.
 */
package fr.zenberel.modules.common.widget;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;

/**
 * The pages of a flipping widget: its module loads the items for the widget holder, and binds each
 * to a widget view. The widget shows its loading indicator from the adapter's creation until the
 * module sets the loading state off.
 */
public abstract class BaseWidgetRecyclerAdapter<T, V extends BaseWidgetView> extends ArrayListRecyclerAdapter<T, V> {

    protected final WidgetHolder widgetHolder;

    /**
     * Must be non-null: the constructor already calls through it.
     */
    private final BaseWidgetView widgetView;

    private boolean loadingState;

    public BaseWidgetRecyclerAdapter(BaseWidgetView widgetView, WidgetHolder widgetHolder) {
        this.widgetView = widgetView;
        this.widgetHolder = widgetHolder;
        // The indicator is on from the moment the adapter exists.
        setLoadingState(true);
    }

    /**
     * Shows or hides the widget's loading indicator; may be called from any thread.
     */
    public void setLoadingState(boolean loadingState) {
        this.loadingState = loadingState;
        // The view moves the visibility change onto the main thread.
        widgetView.setLoadingState(loadingState);
    }

    public boolean getLoadingState() {
        return loadingState;
    }

    /**
     * The position of the item (by equals), or -1 when the adapter does not hold it.
     */
    public int getPosition(T item) {
        // A linear scan over getItemCount, so lookups cost one equals call per item.
        for (int i = 0; i < getItemCount(); i++) {
            T candidate = getItem(i);
            // Null-aware match: with items [a, null, b], getPosition(null) returns 1, and an item
            // that is absent returns -1.
            if (candidate == null ? item == null : candidate.equals(item)) {
                return i;
            }
        }
        return -1;
    }
}
