/*
 * Holds one toggleable filter over ways: a drawable and name for display, a mutable checked flag,
 * and a Guava Predicate that decides which Way objects match.
 */
package fr.zenberel.modules.runwaymap.ui.filter;

import android.graphics.drawable.Drawable;

import com.google.common.base.Predicate;

import fr.zenberel.components.runwaymap.core.model.Way;

public class WayFilter {

    private Drawable drawable;
    private String name;
    private boolean checked;
    private Predicate<Way> predicate;

    /**
     * Package-private, so only this package creates filters; checked is only the initial state,
     * and later changes go through setChecked.
     */
    WayFilter(Drawable drawable, String name, boolean checked, Predicate<Way> predicate) {
        this.drawable = drawable;
        this.name = name;
        this.checked = checked;
        this.predicate = predicate;
    }

    public Drawable getDrawable() {
        return drawable;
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

    public Predicate<Way> getPredicate() {
        return predicate;
    }

}
