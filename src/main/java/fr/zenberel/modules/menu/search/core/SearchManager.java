/*
 * Forwards a paged search to a SearchRepository, adding the source id from getSourceId() so
 * results arrive through the caller's cache callback. getSearchableItemsFromFactories returns a
 * new list for every query.
 */
package fr.zenberel.modules.menu.search.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.menu.search.core.rest.SearchRepository;

import java.util.ArrayList;
import java.util.List;

public class SearchManager extends AbstractManager {

    private SearchRepository repository = new SearchRepository();

    /**
     * The arguments are reordered for the repository, which takes the source id, then the query,
     * the page and the callback.
     */
    public void retrieveSearchedItems(final int page, ApiCache.Callback<List<BaseItem>> callback, String query) {
        repository.search(getSourceId(), query, page, callback);
    }

    public List<BaseItem> getSearchableItemsFromFactories(String query) {
        final List<BaseItem> finalData = new ArrayList<>();
        if (StringUtils.isEmpty(query)) {
            return finalData;
        }
        return finalData;
    }

}
