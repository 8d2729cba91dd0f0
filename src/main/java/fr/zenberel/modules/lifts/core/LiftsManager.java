package fr.zenberel.modules.lifts.core;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.rest.LiftsRepository;

/**
 * Thin facade over LiftsRepository; results arrive through the ApiCache callback rather than as
 * return values.
 */
public class LiftsManager extends AbstractManager {

    private LiftsRepository repository;

    public LiftsManager() {
        this.repository = new LiftsRepository();
    }

    public void retrieveDomain(final int domainId, ApiCache.Callback<Domain> callback) {
        // Only the domain lookup is scoped by the manager's source id; slope, lift and link
        // lookups go by map, way and domain ids.
        repository.getDomain(getSourceId(), domainId, callback);
    }

    public void retrieveSlope(long mapId, long slopeId, int domainId, ApiCache.Callback<Slope> callback) {
        repository.getSlope(mapId, slopeId, domainId, callback);
    }

    public void retrieveLift(long mapId, long liftId, int domainId, ApiCache.Callback<Lift> callback) {
        repository.getLift(mapId, liftId, domainId, callback);
    }

    /**
     * The second id is a link id despite its name; it is passed through unchanged.
     */
    public void retrieveLink(long mapId, long liftId, int domainId, ApiCache.Callback<Link> callback) {
        repository.getLink(mapId, liftId, domainId, callback);
    }

}
