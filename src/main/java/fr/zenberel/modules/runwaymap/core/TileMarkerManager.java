/*
 * A thin manager that fetches a runway map's marker categories through the repository, scoped to
 * this manager's source id; maxCache is passed on unchanged and the result arrives through the
 * callback.
 */
package fr.zenberel.modules.runwaymap.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories;
import fr.zenberel.modules.runwaymap.core.rest.RunwayMapRepository;

public class TileMarkerManager extends AbstractManager {
    /**
     * Each manager instance has its own repository.
     */
    private RunwayMapRepository repository = new RunwayMapRepository();

    /**
     * Results arrive through the callback; the source id comes from the manager.
     */
    public void retrieveRunways(int maxCache, ApiCache.Callback<GalleryCategories> callback) {
        repository.getRunwayMap(getSourceId(), maxCache, callback);
    }

}
