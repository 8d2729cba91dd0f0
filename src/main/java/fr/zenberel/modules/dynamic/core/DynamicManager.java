/*
 * Fetches the dynamic module's configuration and items through a DynamicRepository for this
 * manager's source, sorts item lists on request, and keeps the last selected category id per
 * source in Hawk storage. Fetch results arrive through the ApiCache callbacks, with maxCache
 * passed on unchanged to the repository.
 */
package fr.zenberel.modules.dynamic.core;

import com.google.common.collect.Ordering;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.core.rest.DynamicRepository;

import java.util.Collections;
import java.util.List;

public class DynamicManager extends AbstractManager {

    private static final String SAVE_CATEGORY = "SAVE_CATEGORY_";
    /**
     * Read only by the DISTANCE sort, so it must be assigned before that sort is requested.
     */
    LocationManager locationManager;

    private DynamicRepository repository;

    public DynamicManager() {
        repository = new DynamicRepository();
    }

    public void getConfiguration(int maxCache, ApiCache.Callback<Configuration> callback) {
        repository.getConfiguration(getSourceId(), maxCache, callback);
    }

    public void getItems(int maxCache, ApiCache.Callback<List<Item>> callback) {
        repository.getItems(getSourceId(), maxCache, callback);
    }

    /**
     * Sort types without a case here return the input list untouched. The two date cases sort the
     * passed list in place and return it, so the caller's list changes, while the other cases
     * return whatever CollectionUtils gives.
     */
    public List<Item> getSortedCategory(List<Item> items, SortType sort) {

        List<Item> sortedItems = items;
        switch (sort) {
            case DISTANCE:
                sortedItems = CollectionUtils.sortByNearestElements(locationManager.getLastKnownLocation(), items);
                break;

            case ALPHABETICAL:
                sortedItems = CollectionUtils.sortByAlpha(items);
                break;

            case START_EVENT_DATE_DESC:
                Ordering ordering = Item.getOrderingByEndDate().compound(CollectionUtils.getOrderingByAlpha());
                Collections.sort(sortedItems, ordering);
                break;

            case START_EVENT_DATE_ASC:
                // Reversing the whole compound flips the date order, and the inner reverse cancels
                // out, so items with equal dates stay in ascending alphabetical order.
                Ordering reverseOrdering = Item.getOrderingByEndDate().compound(CollectionUtils.getOrderingByAlpha().reverse()).reverse();
                Collections.sort(sortedItems, reverseOrdering);
                break;
        }


        return sortedItems;
    }

    /**
     * The key joins SAVE_CATEGORY with the source's tile reference, so each tile keeps its own
     * choice; nothing is stored when the source is unknown.
     */
    public void saveCurrentCategoryId(long categoryId) {
        Source source = Config.getInstance().getSource(getSourceId());
        if (source != null)
            Hawk.put(SAVE_CATEGORY + source.getTileReference(), categoryId);
    }

    /**
     * Returns 0 both when nothing was saved and when the source is unknown.
     */
    public long getSavedCategoryId() {
        Source source = Config.getInstance().getSource(getSourceId());
        if (source != null)
            return Hawk.get(SAVE_CATEGORY + source.getTileReference(), 0L);
        return 0L;
    }
}
