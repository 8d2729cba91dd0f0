/*
 * Feeds a flipping widget with up to three items from a dynamic source, each shown by a view
 * chosen from the item's data type. The constructor requests the configuration first and, once it
 * arrives, requests the items with the adapter itself as the callback. The stored configuration
 * decides whether the items are sorted and is handed to every view holder before binding. The
 * loading state is cleared after the items are applied, or when either request fails.
 */
package fr.zenberel.modules.dynamic.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.widget.AutoAndManualFlippingWidgetView;
import fr.zenberel.modules.common.widget.BaseAutoAndManualFlippingWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.DynamicManager_;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.tile.DynamicArticleView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicItemView;
import fr.zenberel.modules.dynamic.ui.tile.DynamicWebcamView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ItemWidgetAdapter extends BaseAutoAndManualFlippingWidgetRecyclerAdapter<Item, DynamicItemView> implements ApiCache.Callback<List<Item>>{
        private final DynamicManager manager;
        private Configuration configuration;
        /**
         * The source's analytics string is passed to every view holder this adapter creates.
         */
        private String sourceAnalytics;

        public ItemWidgetAdapter(Context context, AutoAndManualFlippingWidgetView widgetView, WidgetHolder widgetHolder) {
            super(widgetView, widgetHolder);
            this.sourceAnalytics = widgetHolder.getSource().getAnalytics();
            this.manager = DynamicManager_.getInstance_(context);
            this.manager.setSourceId(widgetHolder.getSource().getId());
            this.manager.getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<Configuration>() {
                @Override
                public void onDataRetrieved(Configuration data, DateTime lastUpdate, boolean isCacheData, Exception e) {
                    // The configuration is stored before the items are requested because
                    // onDataRetrieved reads it for sorting. If the configuration request fails,
                    // items are never requested and only the loading state is cleared.
                    configuration = data;
                    manager.getItems(CacheStrategy.ASYNC_IF_NEEDED, ItemWidgetAdapter.this);
                }

                @Override
                public void onDataNotRetrieved(Exception e) {
                    setLoadingState(false);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            Item item = getItem(position);
            // The data type's ordinal is the view type, and onCreateViewHolder compares it against
            // the same ordinals. Items with null data never reach the adapter, because both
            // selection passes in onDataRetrieved skip them.
            return item.getData().getType().ordinal();
        }

        @Override
        public DynamicItemView onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types other than ARTICLE and WEBCAM fall through to the generic DynamicItemView.
            if (viewType == DynamicType.ARTICLE.ordinal()) {
                return new DynamicArticleView(parent, this.sourceAnalytics, true);
            }else if (viewType == DynamicType.WEBCAM.ordinal()) {
                return new DynamicWebcamView(parent, this.sourceAnalytics, true);
            }
            return new DynamicItemView(parent, this.sourceAnalytics, true);
        }

        @Override
        public void onBindViewHolder(DynamicItemView holder, int position) {
            super.onBindViewHolder(holder, position);
            Item item = getItem(position);
            // The configuration is set before setData so the holder has it when filling in the
            // item.
            holder.setConfiguration(this.configuration);
            holder.setData(holder.itemView.getContext(), item);
        }

        @Override
        public void onDataRetrieved(List<Item> items, DateTime lastUpdate, boolean isCacheData, Exception e) {
            List<Item> filteredItems = new ArrayList<>();
            // Items are reordered only when the configuration defines a sort; otherwise the
            // received order is kept.
            if(this.configuration.getSort()!=null){
                items = this.manager.getSortedCategory(items,this.configuration.getSort());
            }
            // The first pass keeps items whose data has a non-empty image URL and stops at three.
            // For example, given A without an image and B, C, D, E with images, the result is B,
            // C, D.
            for (Item item: items) {
                if (item.getData()==null || !StringUtils.hasLength(item.getData().getImageURL())) {
                    continue;
                }
                filteredItems.add(item);
                if (filteredItems.size() == 3) {
                    break;
                }
            }

            // No item with an image: fall back to the first items
            if (filteredItems.size() == 0) {
                // Items are still skipped when their data is null, so if every item lacks data the
                // widget receives an empty list.
                for (Item item: items) {
                    if (item.getData() == null) {
                        continue;
                    }
                    filteredItems.add(item);

                    if (filteredItems.size() == 3) {
                        break;
                    }
                }
            }
            // The adapter's contents are replaced with the selection, which may be empty, before
            // the loading state is cleared.
            replaceAll(filteredItems);
            setLoadingState(false);
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            setLoadingState(false);
        }
}
