/*
 * Forwards domain, slope, lift and link lookups to one repository, passing each caller's cache
 * limit and callback through unchanged. Results come back through the ApiCache callback rather
 * than as return values.
 */
package fr.zenberel.modules.lifts.core;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.rest.LiftsRepository;

public class LiftsManager extends AbstractManager {

    /**
     * Created once in the constructor and never replaced, so every lookup on this manager goes
     * through the same repository instance.
     */
    private LiftsRepository repository;

    public LiftsManager() {
        this.repository = new LiftsRepository();
    }

    public void retrieveDomain(final int maxCache, ApiCache.Callback<Domain> callback) {
        // Only the domain lookup is scoped by the manager's source id; slope, lift and link
        // lookups go by map and way ids.
        repository.getDomain(getSourceId(), maxCache, callback);
    }

    public void retrieveSlope(long mapId, long slopeId, int maxCache, ApiCache.Callback<Slope> callback) {
        repository.getSlope(mapId, slopeId, maxCache, callback);
    }

    public void retrieveLift(long mapId, long liftId, int maxCache, ApiCache.Callback<Lift> callback) {
        repository.getLift(mapId, liftId, maxCache, callback);
    }

    public void retrieveLink(long mapId, long linkId, int maxCache, ApiCache.Callback<Link> callback) {
        repository.getLink(mapId, linkId, maxCache, callback);
    }

}
