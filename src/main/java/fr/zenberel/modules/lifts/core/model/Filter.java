/*
 * Lists the ways a sector can be filtered by, each value pairing a string resource for its label
 * with a drawable resource for its icon. Sector.getFilteredSector decides which ways each value
 * keeps.
 */
package fr.zenberel.modules.lifts.core.model;

import fr.zenberel.modules.lifts.R;

public enum Filter {
    ALL(R.string.lp_lifts_all, R.drawable.lp_lifts_filter_all),
    LIFT(R.string.lp_lifts_lifts, R.drawable.lp_lifts_filter_lift_opened),
    OPEN(R.string.lp_lifts_open, R.drawable.lp_lifts_filter_slope_opened),
    SLOPE(R.string.lp_lifts_slopes, R.drawable.lp_runway_way_alpine_skiing),
    GROOMED(R.string.lp_lifts_groom, R.drawable.lp_runway_snow_groomer),
    WAITING(R.string.lp_lifts_waiting, R.drawable.lp_lifts_filter_scheduled),
    FAVORITES(R.string.lp_lifts_favorite, R.drawable.lp_common_favorite_full),
    LINK(R.string.lp_lifts_links, R.drawable.lp_runway_link);

    /**
     * Both fields hold Android resource ids from R, not text or images, so they must be resolved
     * through a Context.
     */
    private final int label;
    private final int icon;

    Filter(int label, int icon) {
        this.label = label;
        this.icon = icon;
    }

    public int getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }
}
