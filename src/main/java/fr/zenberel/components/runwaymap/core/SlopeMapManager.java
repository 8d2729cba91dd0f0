/*
 * Fetches slope maps through SlopeMapRepository with the ASYNC_IF_NEEDED cache strategy. For a
 * list, retrieveNext asks for one id, waits for its callback, appends the map and calls itself
 * again, so requests never overlap and the results keep the ids' order. The list callback receives
 * the earliest expiration of all the maps, with wasInCache always false.
 */
package fr.zenberel.components.runwaymap.core;

import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.SlopeMap;
import fr.zenberel.components.runwaymap.core.rest.SlopeMapRepository;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Source;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Loads slope maps from the CMS, through the cache.
 */
public class SlopeMapManager {

    private final SlopeMapRepository repository = new SlopeMapRepository();

    public void retrieveSlopeMap(long mapId, ApiCache.Callback<SlopeMap> callback) {
        repository.getSlopeMap(mapId, CacheStrategy.ASYNC_IF_NEEDED, callback);
    }

    /**
     * The slope maps of the ids, in their order, one after the other; fails as soon as one does.
     */
    public void retrieveSlopeMaps(List<Long> mapIds, ApiCache.Callback<List<SlopeMap>> callback) {
        retrieveNext(mapIds, new ArrayList<>(), null, callback);
    }

    /**
     * The index of the next id is the number of maps gathered so far; expiration carries the
     * earliest date seen, null before the first map arrives.
     */
    private void retrieveNext(List<Long> mapIds, List<SlopeMap> slopeMaps, DateTime expiration, ApiCache.Callback<List<SlopeMap>> callback) {
        if (slopeMaps.size() == mapIds.size()) {
            // An empty id list ends here at once, with the current time as its expiration.
            callback.onDataRetrieved(slopeMaps, expiration != null ? expiration : DateTime.now(), false, null);
            return;
        }
        retrieveSlopeMap(mapIds.get(slopeMaps.size()), new ApiCache.Callback<SlopeMap>() {
            @Override
            public void onDataRetrieved(SlopeMap data, DateTime expirationDate, boolean wasInCache, Exception e) {
                slopeMaps.add(data);
                // Keeps the sooner of the two dates: maps expiring at 10:00 and then 9:00 give the
                // whole list 9:00.
                retrieveNext(mapIds, slopeMaps, expiration == null || expirationDate.isBefore(expiration) ? expirationDate : expiration, callback);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                callback.onDataNotRetrieved(e);
            }
        });
    }

    public MapData getMapDataFromSource(Source source) {
        return MapData.parse(source);
    }
}
