/*
 * Acts as a predicate over ways that groups WayFilter entries. A way passes when at least one
 * checked WayFilter's predicate accepts it, and fails when the list is empty or none match. The
 * group's own checked and extendable flags are stored and exposed, but apply does not read them.
 */
package fr.zenberel.modules.runwaymap.ui.filter;

import com.google.common.base.Predicate;

import fr.zenberel.components.runwaymap.core.model.Way;

import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class GroupFilter implements Predicate<Way> {
    private String name;
    private boolean extendable;
    /**
     * getWayFilters returns this list itself, so callers fill and change it; it starts empty.
     */
    private List<WayFilter> wayFilters = new ArrayList<>();
    private boolean checked;

    GroupFilter(String name, boolean extendable, boolean checked) {
        this.name = name;
        this.extendable = extendable;
        this.checked = checked;
    }

    @Override
    public boolean apply(@NullableDecl Way way) {
        for (WayFilter filter : wayFilters) {
            if(filter.isChecked() && filter.getPredicate().apply(way)) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExtendable() {
        return extendable;
    }

    public List<WayFilter> getWayFilters() {
        return wayFilters;
    }

}
