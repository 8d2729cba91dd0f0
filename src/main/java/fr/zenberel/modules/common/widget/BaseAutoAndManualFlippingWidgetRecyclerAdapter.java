/*
 * Adapter base for ViewPager2 pages that forces each bound page's item view to fill the pager in
 * both directions.
 */
package fr.zenberel.modules.common.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The pages of an AutoAndManualFlippingWidgetView. Subclasses that bind their pages call
 * super.onBindViewHolder, which makes the page fill the widget, as its pager requires.
 */
public abstract class BaseAutoAndManualFlippingWidgetRecyclerAdapter<T, V extends BaseWidgetView> extends BaseWidgetRecyclerAdapter<T, V> {

    public BaseAutoAndManualFlippingWidgetRecyclerAdapter(AutoAndManualFlippingWidgetView widgetView, WidgetHolder widgetHolder) {
        super(widgetView, widgetHolder);
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        // Params can be null when the page has not yet been laid out in the pager's RecyclerView.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Replaced only when they are not already match_parent both ways; setting layout params
        // asks for a new layout on every bind.
        if (params == null || params.width != ViewGroup.LayoutParams.MATCH_PARENT || params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            // RecyclerView.LayoutParams, because the pages live inside the pager's internal
            // RecyclerView.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
