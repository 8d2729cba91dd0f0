/*
 * Binds one day of a points history: its date, total points, drop and badge points, and a
 * horizontal strip of badges earned that day. setStatistic sets visibility and totals from the
 * Statistic, then asks TrackingDBHelper for that day's badges and fills a new
 * BadgeDetailRecyclerAdapter tied to the given fragment.
 */
package fr.zenberel.skiplus.modules.activity.ui.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.challenge.ui.adapter.BadgeDetailRecyclerAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.List;

import org.joda.time.DateTime;

public class PointsCellViewHolder extends RecyclerView.ViewHolder {

    /**
     * Supplied by the caller rather than taken from itemView; used for the layout manager and the
     * database helper.
     */
    private final Context mContext;

    private final LinearLayout mUnblockedLayout;

    private final TextView mDateTitleView;
    private final TextView mDatePointsView;

    private final TextView mDropPointsView;
    private final View mDropSeparatorView;
    private final TextView mBadgePointsView;

    private final RelativeLayout mDropLayout;

    private final RecyclerView mRecyclerView;

    public PointsCellViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        mDateTitleView = (TextView) itemView.findViewById(R.id.dateTitle);
        mDatePointsView = (TextView) itemView.findViewById(R.id.datePoints);
        mDropPointsView = (TextView) itemView.findViewById(R.id.dropPoints);
        mDropSeparatorView = itemView.findViewById(R.id.dropSeparator);
        mBadgePointsView = (TextView) itemView.findViewById(R.id.badgesPoints);

        mDropLayout = (RelativeLayout) itemView.findViewById(R.id.drop);

        mUnblockedLayout = (LinearLayout) itemView.findViewById(R.id.unblockedBadges);

        mRecyclerView = itemView.findViewById(R.id.badgesRecyclerView);
        // The horizontal layout manager is set once here; each bind only swaps the adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

    }

    public void setStatistic(AbstractModuleFragment fragment, Statistic statistic) {
        // The drop row and its separator hide only when drop points are exactly zero; badge points
        // always show, even at zero.
        if (statistic.getPointsDenivele() == 0) {
            mDropLayout.setVisibility(View.GONE);
            mDropSeparatorView.setVisibility(View.GONE);
        } else {
            mDropLayout.setVisibility(View.VISIBLE);
            mDropSeparatorView.setVisibility(View.VISIBLE);
            mDropPointsView.setText(String.valueOf(statistic.getPointsDenivele()));
        }

        mBadgePointsView.setText(String.valueOf(statistic.getPointsBadges()));

        mDateTitleView.setText(DateUtils.formatLongDate(new DateTime(statistic.getYear(), statistic.getMonth(), statistic.getDay(), 0, 0)));
        // The total is badges plus drop points: 40 and 15 give 55, or 40 alone when the drop row
        // is hidden.
        mDatePointsView.setText(String.valueOf(statistic.getPointsBadges() + statistic.getPointsDenivele()));

        // Les badges obtenus ce jour-là
        long fromDate = new DateTime(statistic.getYear(), statistic.getMonth(), statistic.getDay(), 0, 0).getMillis();
        // The range runs from midnight to 23:59 of that day in the default time zone. The query
        // runs on the calling thread at every bind.
        long dateTo= new DateTime(statistic.getYear(), statistic.getMonth(), statistic.getDay(), 23, 59).getMillis();
        List<Badge> badges = TrackingDBHelper.getInstance(mContext).getBadgeListForDates(fromDate, dateTo);

        // Null and empty results both hide the strip; an adapter from an earlier bind stays
        // attached but out of sight.
        if (badges != null && badges.size() > 0) {
            mUnblockedLayout.setVisibility(View.VISIBLE);
            // A new adapter per bind keeps badges from a previously bound day out.
            BadgeDetailRecyclerAdapter adapter = new BadgeDetailRecyclerAdapter(fragment);
            adapter.addAll(badges);
            mRecyclerView.setAdapter(adapter);
        } else {
            mUnblockedLayout.setVisibility(View.GONE);
        }
    }
}
