/*
 * Ties each difficulty to its key, a flag that tells American levels apart, and the resources that
 * draw it: a line colour, an icon, a ringed sign, a bar and a label. European levels share the
 * alpine skiing icon and the European bar and differ by colour and ring, while each American level
 * uses one drawable of its own for icon, ring and bar alike.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

/**
 * Difficulty of a slope, European or American, read from the web service by its key. The order
 * is the drawing order: later levels are drawn over earlier ones.
 */
public enum SlopeLevel implements EnumFromWS {

    /**
     * No level, or one the app does not know.
     */
    EMPTY("", false, R.color.lp_runway_slope_empty, R.drawable.lp_runway_way_alpine_skiing, R.drawable.lp_runway_level_border_empty, R.drawable.lp_runway_level_line_eu, R.string.lp_runway_level_empty),
    /**
     * Keys match the constant names except EMPTY's, which is "", so EMPTY is written back as ""
     * rather than as null.
     */
    GREEN("GREEN", false, R.color.lp_runway_slope_green, R.drawable.lp_runway_way_alpine_skiing, R.drawable.lp_runway_level_border_green, R.drawable.lp_runway_level_line_eu, R.string.lp_runway_level_green),
    BLUE("BLUE", false, R.color.lp_runway_slope_blue, R.drawable.lp_runway_way_alpine_skiing, R.drawable.lp_runway_level_border_blue, R.drawable.lp_runway_level_line_eu, R.string.lp_runway_level_blue),
    RED("RED", false, R.color.lp_runway_slope_red, R.drawable.lp_runway_way_alpine_skiing, R.drawable.lp_runway_level_border_red, R.drawable.lp_runway_level_line_eu, R.string.lp_runway_level_red),
    BLACK("BLACK", false, R.color.lp_runway_slope_black, R.drawable.lp_runway_way_alpine_skiing, R.drawable.lp_runway_level_border_black, R.drawable.lp_runway_level_line_eu, R.string.lp_runway_level_black),
    /**
     * American levels borrow European colours: easiest green, more difficult blue, the two hardest
     * black, so their lines look like green, blue and black slopes.
     */
    US_EASIEST("US_EASIEST", true, R.color.lp_runway_slope_green, R.drawable.lp_runway_level_us_easiest, R.drawable.lp_runway_level_us_easiest, R.drawable.lp_runway_level_us_easiest, R.string.lp_runway_level_us_easiest),
    US_MORE_DIFFICULT("US_MORE_DIFFICULT", true, R.color.lp_runway_slope_blue, R.drawable.lp_runway_level_us_more_difficult, R.drawable.lp_runway_level_us_more_difficult, R.drawable.lp_runway_level_us_more_difficult, R.string.lp_runway_level_us_more_difficult),
    US_MOST_DIFFICULT("US_MOST_DIFFICULT", true, R.color.lp_runway_slope_black, R.drawable.lp_runway_level_us_most_difficult, R.drawable.lp_runway_level_us_most_difficult, R.drawable.lp_runway_level_us_most_difficult, R.string.lp_runway_level_us_most_difficult),
    /**
     * A level added at the end is drawn above all the others, since the order is the drawing
     * order.
     */
    US_EXPERTS_ONLY("US_EXPERTS_ONLY", true, R.color.lp_runway_slope_black, R.drawable.lp_runway_level_us_experts_only, R.drawable.lp_runway_level_us_experts_only, R.drawable.lp_runway_level_us_experts_only, R.string.lp_runway_level_us_experts_only);

    private final String key;
    /**
     * True for the four US_ levels only.
     */
    private final boolean us;
    private final int colorRes;
    private final int iconRes;
    private final int borderRes;
    private final int lineRes;
    private final int labelRes;

    SlopeLevel(String key, boolean us, int colorRes, int iconRes, int borderRes, int lineRes, int labelRes) {
        this.key = key;
        this.us = us;
        this.colorRes = colorRes;
        this.iconRes = iconRes;
        this.borderRes = borderRes;
        this.lineRes = lineRes;
        this.labelRes = labelRes;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        // For EMPTY this returns "", not "EMPTY".
        return key;
    }

    public boolean isUs() {
        return us;
    }

    /**
     * The colour of the level's lines on the map.
     */
    public int getColorRes() {
        return colorRes;
    }

    /**
     * The level's own sign; European levels show the slope type's icon in their colour instead.
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * The level's sign in a ring, beside slope names and counts.
     */
    public int getBorderRes() {
        return borderRes;
    }

    /**
     * The bar under a level's count.
     */
    public int getLineRes() {
        return lineRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
