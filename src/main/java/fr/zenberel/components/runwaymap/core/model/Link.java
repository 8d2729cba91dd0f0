/*
 * Marks a link way: both its DynamicType and its WayType are LINK, and it adds no fields of its
 * own.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.modules.common.model.item.DynamicType;

/**
 * A link between two parts of a ski area.
 */
public class Link extends Way {

    public Link() {
        setType(DynamicType.LINK);
    }

    @Override
    public WayType getWayType() {
        return WayType.LINK;
    }
}
