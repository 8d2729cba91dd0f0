/*
 * Lists the kinds of lift, each with a drawable for its icon and a string for its label. The
 * web-service key is the constant's own name, and toString returns the same key, so renaming a
 * constant changes the value it is read from.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

/**
 * Kind of lift, read from the web service by its name.
 */
public enum LiftType implements EnumFromWS {

    TELE_SKI(R.drawable.lp_runway_way_tele_ski, R.string.lp_runway_lift_type_tele_ski),
    TELESIEGE(R.drawable.lp_runway_way_telesiege, R.string.lp_runway_lift_type_telesiege),
    TELECABINE(R.drawable.lp_runway_way_telecabine, R.string.lp_runway_lift_type_telecabine);

    private final int iconRes;
    private final int labelRes;

    LiftType(int iconRes, int labelRes) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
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

    public int getLabelRes() {
        return labelRes;
    }
}
