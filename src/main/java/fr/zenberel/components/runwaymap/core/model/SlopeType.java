/*
 * Gives each kind of slope a plain icon and a round icon. Its key is the constant's name, which
 * toString also returns, so ALPINE_SKIING and PIETON must match the web service's values letter
 * for letter.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

/**
 * Kind of slope, read from the web service by its name; the round icon stands on coloured blocks.
 */
public enum SlopeType implements EnumFromWS {

    ALPINE_SKIING(R.drawable.lp_runway_way_alpine_skiing, R.drawable.lp_runway_circle_alpin_skiing),
    PIETON(R.drawable.lp_runway_way_pieton, R.drawable.lp_runway_circle_pieton);

    private final int iconRes;
    private final int roundIconRes;

    SlopeType(int iconRes, int roundIconRes) {
        this.iconRes = iconRes;
        this.roundIconRes = roundIconRes;
    }

    @Override
    public String getKey() {
        return name();
    }

    @Override
    public String toString() {
        return getKey();
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getRoundIconRes() {
        return roundIconRes;
    }
}
