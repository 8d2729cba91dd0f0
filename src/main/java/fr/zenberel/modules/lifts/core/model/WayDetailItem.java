/*
 * An immutable row of label and value text with a color resource and a disabled flag, all fixed at
 * construction.
 */
package fr.zenberel.modules.lifts.core.model;

public class WayDetailItem {

    private final String label;
    private final String value;
    private final int colorRes;
    private final boolean disabled;

    public WayDetailItem(String label, String value, int colorRes, boolean disabled) {
        this.label = label;
        this.value = value;
        this.colorRes = colorRes;
        this.disabled = disabled;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getColorRes() {
        return colorRes;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
