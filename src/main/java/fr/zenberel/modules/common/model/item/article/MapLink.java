/*
 * Item that points to a place on a map. Its type is always MAP_LINK, and mapId is read from JSON
 * next to the inherited id.
 */
package fr.zenberel.modules.common.model.item.article;

import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.DynamicType;

/**
 * A place on one of the ski maps; the id is the place's, mapId the map's.
 */
public class MapLink extends BaseItem {
    private long mapId;

    public MapLink() {
        setType(DynamicType.MAP_LINK);
    }

    public long getMapId() {
        return mapId;
    }
}
