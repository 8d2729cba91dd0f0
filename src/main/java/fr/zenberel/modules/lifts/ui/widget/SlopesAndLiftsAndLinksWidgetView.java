/*
 * Shows a domain's open and total counts for slopes, lifts and links, plus a grid of per-level
 * slope items and a domain message. initContent points the LiftsManager at the widget's source,
 * shows the loading state and requests the Domain with this view as callback. onDataRetrieved
 * clears loading and posts setView to the UI thread. setView routes each OpenWayStats by type into
 * fill and rebuilds the slope grid. A failed retrieval only clears loading, leaving earlier
 * content in place.
 */
package fr.zenberel.modules.lifts.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.CircularProgressBar;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.lifts.core.LiftsManager;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.model.OpenSlopeStats;
import fr.zenberel.modules.lifts.core.model.OpenWayStats;

import java.util.Collections;

import org.joda.time.DateTime;

public class SlopesAndLiftsAndLinksWidgetView extends StaticWidgetView implements ApiCache.Callback<Domain> {

    public TextView slopeOpen;
    public TextView slopeTotal;
    public TextView slopeSeparator;
    public CircularProgressBar slopeCircularProgressBar;
    public FrameLayout slopesGroup;

    public TextView liftOpen;
    public TextView liftTotal;
    public TextView liftSeparator;
    public CircularProgressBar liftCircularProgressBar;

    public TextView linkOpen;
    public TextView linkTotal;
    public TextView linkSeparator;
    public CircularProgressBar linkCircularProgressBar;

    public TextView message;

    /**
     * Also used as each column's weight sum, so every item takes a quarter of the column height
     * even when the last column is not full.
     */
    private static final int SLOPE_LEVELS_PER_COLUMN = 4;

    public SlopesAndLiftsAndLinksWidgetView(ViewGroup container) {
        super(container, "PRL");
        // columns is only created when slopesGroup is already set once the superclass constructor
        // returns; otherwise setView skips the slope grid.
        if (slopesGroup != null) {
            columns = new LinearLayout(container.getContext());
            slopesGroup.addView(columns, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public LinearLayout columns;
    private final LiftsManager manager = new LiftsManager();

    @Override
    protected void initContent() {
        super.initContent();
        // The source id is set before retrieveDomain so the request targets this widget's source;
        // without a holder the manager keeps whatever id it already has.
        if (widgetHolder != null) {
            manager.setSourceId(widgetHolder.getSource().getId());
        }
        setLoadingState(true);
        manager.retrieveDomain(CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    public void setView(Domain domain) {
        // A null stats list is treated as empty. Entries whose type is not SLOPE, LIFT or LINK are
        // ignored, and a later entry of the same type overwrites an earlier one.
        for (OpenWayStats openWayStats : domain.getStats() == null ? Collections.<OpenWayStats>emptyList() : domain.getStats()) {
            if (openWayStats.getType() == WayType.SLOPE) {
                fill(openWayStats, slopeOpen, slopeTotal, slopeSeparator, slopeCircularProgressBar);
                if(columns != null) {
                    // Clearing first lets setView run repeatedly without stacking duplicate
                    // columns.
                    columns.removeAllViews();
                    // Slope levels are laid out in columns of SLOPE_LEVELS_PER_COLUMN items each
                    int i = 0;
                    LinearLayout column = null;
                    for (OpenSlopeStats openSlopeStats : domain.getSlopeLevelStats() == null ? Collections.<OpenSlopeStats>emptyList() : domain.getSlopeLevelStats()) {
                        // A new column starts at every fourth item, so column is set before its
                        // first use. For example, 6 levels give i values 0 to 5, with new columns
                        // at 0 and 4 holding 4 and 2 items.
                        if (i++ % SLOPE_LEVELS_PER_COLUMN == 0) {
                            column = createSlopeColumn(columns.getContext());
                            columns.addView(column);
                        }
                        column.addView(createSlopeItem(column, openSlopeStats));
                    }
                }
            } else if (openWayStats.getType() == WayType.LIFT) {
                fill(openWayStats, liftOpen, liftTotal, liftSeparator,liftCircularProgressBar);
            } else if (openWayStats.getType() == WayType.LINK) {
                fill(openWayStats, linkOpen, linkTotal, linkSeparator, linkCircularProgressBar);

            }
        }
        if (message != null) message.setText(domain.getMessage());
    }

    /**
     * Shared by the three way types. A negative open count hides the count and separator with
     * INVISIBLE, which keeps their space so the row does not shift. The progress bar gets total as
     * maximum and open as value, for example 8 of 12.
     */
    private void fill(OpenWayStats openWayStats, TextView open, TextView total, TextView separator, CircularProgressBar circularProgressBar) {
        if (openWayStats.getOpen() < 0) {
            if (open != null) open.setVisibility(View.INVISIBLE);
            if (separator != null) separator.setVisibility(View.INVISIBLE);
        } else {
            if (open != null) {
                open.setVisibility(View.VISIBLE);
                open.setText(String.valueOf(openWayStats.getOpen()));
            }
            if (separator != null) separator.setVisibility(View.VISIBLE);
        }

        if (total != null) total.setText(String.valueOf(openWayStats.getTotal()));
        if(circularProgressBar != null) {
            circularProgressBar.setMaxValue(openWayStats.getTotal());
            circularProgressBar.setValue(openWayStats.getOpen());
        }
    }

    private LinearLayout createSlopeColumn(Context context) {
        LinearLayout column = new LinearLayout(context);
        // Zero width with weight 1 gives every column an equal share of the row.
        column.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        column.setOrientation(LinearLayout.VERTICAL);
        column.setWeightSum(SLOPE_LEVELS_PER_COLUMN);
        return column;
    }

    private View createSlopeItem(ViewGroup container, OpenSlopeStats openSlopeStats) {
        // Each item is a separate SlopeWidgetView inflated against the column and filled at once;
        // only its itemView is kept.
        SlopeWidgetView slopeWidgetView = new SlopeWidgetView(container);
        slopeWidgetView.setView(openSlopeStats);
        // Zero height with weight 1, against the column weight sum of 4, sizes each item to a
        // quarter of the column.
        slopeWidgetView.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return slopeWidgetView.itemView;
    }


    @Override
    public void onDataRetrieved(Domain result, DateTime cacheLifetime, boolean fromCache, Exception error) {
        setLoadingState(false);
        // setView updates views, so it is posted through runOnUiThread.
        runOnUiThread(() -> setView(result));
    }

    @Override
    public void onDataNotRetrieved(Exception error) {
        setLoadingState(false);
    }
}
