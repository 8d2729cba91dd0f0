/*
 * Fills the views of one slope-level item from a single OpenSlopeStats. Every view is
 * null-checked, so a layout may lack any of them.
 */
package fr.zenberel.modules.lifts.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.OpenSlopeStats;

public class SlopeWidgetView extends StaticWidgetView {

    public SlopeWidgetView(ViewGroup container) {
        super(container, "PRL_SLOPE");
    }

    public ImageView icon;
    public TextView open;
    public TextView separator;
    public TextView total;
    public TextView color_2;


    public void setView(OpenSlopeStats slopeStats) {
        if (icon != null && slopeStats.getLevel() != null) icon.setImageResource(slopeStats.getLevel().getBorderRes());
        // A negative open count means there is no open figure to show. The count and separator are
        // removed with GONE so the remaining views close up; for example, open -1 with total 12
        // shows only "12".
        if (slopeStats.getOpen() < 0) {
            if (open != null) open.setVisibility(View.GONE);
            if (separator != null) separator.setVisibility(View.GONE);
        } else {
            if (open != null) {
                open.setText(String.valueOf(slopeStats.getOpen()));
                open.setVisibility(View.VISIBLE);
            }
            if (separator != null) separator.setVisibility(View.VISIBLE);
        }
        if (total != null) total.setText(String.valueOf(slopeStats.getTotal()));

        // Without a level the swatch falls back to the empty-slope colour, while the icon above
        // keeps whatever image it already had.
        if (color_2 != null) color_2.setBackgroundResource(slopeStats.getLevel() == null ? R.color.lp_runway_slope_empty : slopeStats.getLevel().getColorRes());
    }
}
