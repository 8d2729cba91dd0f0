/*
 * Shows a single dynamic item as a dashboard widget, chosen by the item id stored in the widget
 * holder. During content setup it points the manager at the holder's source, then loads the
 * configuration and, only once that arrives, the item list. The item whose id matches is stored,
 * its tile view and title are written into the holder, and the layout is built on the UI thread. A
 * click opens a fragment for the stored item, so clicks do nothing until an item has been matched.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.view.ViewGroup;

import fr.zenberel.modules.common.ModuleFragmentListener;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.DynamicFragment;

import java.util.List;

import org.joda.time.DateTime;

public class BaseItemWidgetView extends StaticWidgetView {

    private DynamicManager dynamicManager;
    private Item item;

    public BaseItemWidgetView(ViewGroup parent, WidgetHolder widgetHolder) {
        // The widgetHolder argument is not passed to the superclass constructor, so the inherited
        // widgetHolder field is set here for initContent.
        super(parent, 0);
        this.widgetHolder = widgetHolder;
        dynamicManager = DynamicManager_.getInstance_(parent.getContext());
    }

    @Override
    protected void initContent() {
        super.initContent();
        // The source id is set before loadData so that both the configuration and item requests
        // use this holder's source.
        dynamicManager.setSourceId(widgetHolder.getSource().getId());
        loadData();
    }

    private void loadData() {
        // With no item id nothing is requested, item stays null, and customClickActions returns
        // without doing anything.
        if (StringUtils.isEmpty(this.widgetHolder.getItemId())) {
            Logger.debug("Holder not configured");
            return;
        }
        dynamicManager.getConfiguration(CacheStrategy.ASYNC_IF_NO_CACHE, new ApiCache.Callback<Configuration>() {
            @Override
            public void onDataRetrieved(final Configuration configuration, DateTime dateTime, boolean fromCache, Exception exception) {
                // Items are requested inside the configuration callback, so the configuration
                // needed for getTileView is already available when the items arrive.
                dynamicManager.getItems(CacheStrategy.ASYNC_IF_NO_CACHE, new ApiCache.Callback<List<Item>>() {
                    @Override
                    public void onDataRetrieved(List<Item> items, DateTime dateTime, boolean fromCache, Exception exception) {
                        if (widgetHolder == null) {
                            return;
                        }
                        for (Item item : items) {
                            // The holder's item id is a string, so it is parsed and compared with
                            // the numeric id; for example an id of "42" matches the item whose
                            // getId() is 42.
                            if (item.getId() != Integer.valueOf(widgetHolder.getItemId()).intValue()) {
                                continue;
                            }
                            TileView tileView = configuration.getTileView(item);
                            if (tileView != null) {
                                setData(item, tileView);
                            }
                            // The loop stops at the first item with a matching id, even when it
                            // has no tile view, so later items with the same id are ignored.
                            return;
                        }
                    }

                    @Override
                    public void onDataNotRetrieved(Exception exception) {

                    }
                });
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                // No data
            }
        });
    }

    /**
     * Holder updates and the listener call run on the callback's thread; only configureLayout and
     * init are posted to the UI thread. Storing item here is what enables customClickActions.
     */
    private void setData(Item item, TileView tileView) {
        this.item = item;
        widgetHolder.setTileView(tileView);
        widgetHolder.setTitle(item.getName());
        tileView.setRemovable(true);
        if (listener != null) {
            listener.OnTileViewChanged();
        }
        runOnUiThread(() -> {
            configureLayout(tileView.getLabelType().name());
            init(item.getName(), "", tileView);
        });
    }

    @Override
    public void customClickActions(ModuleFragmentListener listener) {
        if (widgetHolder == null || item == null) {
            return;
        }
        listener.openFragment(DynamicFragment.getModuleFragmentWithAddToDashboardFeature(itemView.getContext(), item.getData(), widgetHolder.getSource().getId()));
    }

    @Override
    public boolean hasCustomClickActions() {
        // Custom click handling is reported even before an item is loaded; in that case
        // customClickActions returns without action.
        return true;
    }
}
