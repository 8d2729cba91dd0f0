/*
 * Gives each grooming state its icon. isGroomed is true for GROOMED only, so NO_ENTRETIEN, and any
 * value added later, counts as not groomed. The key is the constant's name.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

/**
 * Whether a slope has been groomed, read from the web service by its name.
 */
public enum WayMaintenance implements EnumFromWS {

    GROOMED(R.drawable.lp_runway_snow_groomer),
    NO_ENTRETIEN(R.drawable.lp_runway_no_snow_groomer);

    private final int iconRes;

    WayMaintenance(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public String getKey() {
        return name();
    }

    @Override
    public String toString() {
        return getKey();
    }

    public boolean isGroomed() {
        return this == GROOMED;
    }

    public int getIconRes() {
        return iconRes;
    }
}
