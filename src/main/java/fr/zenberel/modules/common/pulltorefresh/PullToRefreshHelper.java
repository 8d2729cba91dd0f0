/*
 * Gives every screen the same pull-to-refresh setup. It reads the primary colour from the layout's
 * theme, uses it for the spinner and attaches the listener. The class cannot be instantiated and
 * has only the static method.
 */
package fr.zenberel.modules.common.pulltorefresh;

import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.R;

/**
 * Sets up pull-to-refresh the same way on every screen.
 */
public final class PullToRefreshHelper {

    private PullToRefreshHelper() {
    }

    /**
     * Has the layout call the listener when pulled down, with its spinner in the theme's primary
     * colour. A null layout is ignored.
     */
    public static void configurePullToRefresh(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener) {
        if (layout == null) {
            return;
        }
        // The attribute is resolved from the layout's own context, so a themed screen gets its own
        // primary colour.
        TypedArray attributes = layout.getContext().obtainStyledAttributes(new int[]{R.attr.zenberel_color_primary});
        // Index 0 is the only attribute requested. Dark grey is used when the theme does not
        // define it.
        layout.setColorSchemeColors(attributes.getColor(0, Color.DKGRAY));
        // The TypedArray has to be recycled, and only after the colour has been read from it.
        attributes.recycle();
        layout.setOnRefreshListener(listener);
    }
}
