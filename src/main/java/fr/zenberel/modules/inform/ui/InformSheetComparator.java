/*
 * Stateless Comparator for InformSheet values, offered only through the shared INSTANCE because
 * the private constructor blocks any other instance; the whole ordering comes from the delegated
 * call.
 */
package fr.zenberel.modules.inform.ui;

import fr.zenberel.modules.inform.core.model.InformSheet;

import java.util.Comparator;

public final class InformSheetComparator implements Comparator<InformSheet> {
    public static final InformSheetComparator INSTANCE = new InformSheetComparator();

    private InformSheetComparator() {
    }

    // Uses the ordering defined by InformListFragment's sort.
    @Override
    public int compare(InformSheet sheet, InformSheet other) {
        return InformListFragment.compareSheets(sheet, other);
    }
}
