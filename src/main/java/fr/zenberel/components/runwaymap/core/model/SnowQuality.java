/*
 * Names the snow conditions, each with a label string in the public field text. The key is the
 * constant's name, and NOT_DEFINED is what Slope.getSnowquality gives when a slope has none.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

/**
 * Snow on a slope, read from the web service by its name; text is its label.
 */
public enum SnowQuality implements EnumFromWS {

    NOT_DEFINED(R.string.lp_runway_snow_not_defined),
    POWDER(R.string.lp_runway_snow_powder),
    PACKED_POWDER(R.string.lp_runway_snow_packed_powder),
    HARD(R.string.lp_runway_snow_hard),
    SPRING(R.string.lp_runway_snow_spring);

    public final int text;

    SnowQuality(int text) {
        this.text = text;
    }

    @Override
    public String getKey() {
        return name();
    }

    @Override
    public String toString() {
        return getKey();
    }
}
