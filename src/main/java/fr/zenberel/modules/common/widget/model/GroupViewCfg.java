/*
 * Layout entry for a ConstraintLayout that holds child entries; the widget builds those children
 * into it.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A box of a server-defined layout that holds other views, placed inside it in percent.
 */
public class GroupViewCfg extends ViewCfg {
    /**
     * Starts as an empty list, so getViews is non-null unless the list is replaced.
     */
    private List<ViewCfg> views = new ArrayList<>();

    public List<ViewCfg> getViews() {
        return views;
    }

    /**
     * The empty box; the widget places the views inside it.
     */
    @Override
    public View createView(Context context) {
        // Children are not added here; StaticWidgetView.addViews places them after this view is
        // configured.
        return new ConstraintLayout(context);
    }
}
