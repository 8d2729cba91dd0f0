/*
 * Immutable set of resource ids for one help row; the two-argument constructor stores 0 as
 * descriptionResId, which HelpAdapter treats as no description.
 */
package fr.zenberel.modules.runwaymap.ui.help;

public class HelpItem {

    public final int iconResId;
    public final int labelResId;
    public final int descriptionResId;

    public HelpItem(int iconResId, int labelResId, int descriptionResId) {
        this.iconResId = iconResId;
        this.labelResId = labelResId;
        this.descriptionResId = descriptionResId;
    }

    public HelpItem(int iconResId, int labelResId) {
        this(iconResId, labelResId, 0);
    }

}
