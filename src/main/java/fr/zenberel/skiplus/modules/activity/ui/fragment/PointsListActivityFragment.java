/*
 * Lists daily statistics that earned points, newest day first, or shows an empty layout when none
 * remain. afterViews loads the data and only then sets the layout manager. loadData chooses the
 * statistics source from the client configuration, filters and orders the entries, and hands the
 * result to refreshDisplay, which toggles visibility between the list and the empty layout.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.PointsRecyclerAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class PointsListActivityFragment
    extends AbstractModuleFragment
{

    /**
     * Both views must be assigned before afterViews runs, since afterViews and refreshDisplay use
     * them without null checks.
     */
    RecyclerView mPointsRecyclerView;
    LinearLayout mEmptyLayout;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        this.topBarConfig.setTitle(getString(R.string.fragment_activity_points));
    }

    public void afterViews() {
        this.loadData();
        mPointsRecyclerView.setLayoutManager(new LayoutManager(getActivity()));
    }

    public void loadData() {
        List<Statistic> statisticList;
        // Outside a resort setup every stored statistic is used; otherwise only those for the
        // configured resort id are used.
        if ((ClientConfig.getInstance().isNotResort())) {
            statisticList = TrackingDBHelper.getInstance(getActivity()).getStatisticList();
        } else {
            statisticList = TrackingDBHelper.getInstance(getActivity()).getStatisticListForIdStation(ClientConfig.getInstance().skiPlusResortId);
        }
        // Matches are collected first and removed after the loop, since removing during a for-each
        // over the list could throw ConcurrentModificationException.
        List<Statistic> toRemoveStatistics = new ArrayList<Statistic>();
        for (Statistic statistic : statisticList) {
            // A day stays only if getPointsBadges plus getPointsDenivele is nonzero.
            if ((statistic.getPointsBadges() + statistic.getPointsDenivele()) == 0) {
                toRemoveStatistics.add(statistic);
            }
        }
        statisticList.removeAll(toRemoveStatistics);
        // Most recent day first
        Collections.sort(statisticList, new StatisticDateComparator());
        // Ascending sort, then reversal: days 3, 7 and 5 sort to 3, 5, 7 and come out as 7, 5, 3;
        // two entries on the same day end up in reverse of their original order.
        Collections.reverse(statisticList);
        refreshDisplay(statisticList);
    }

    public void refreshDisplay(List<Statistic> statisticList) {
        if (statisticList.size() > 0) {
            this.mPointsRecyclerView.setAdapter(new PointsRecyclerAdapter(getActivity(), this, statisticList));
            this.mEmptyLayout.setVisibility(View.GONE);
            this.mPointsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            this.mEmptyLayout.setVisibility(View.VISIBLE);
            this.mPointsRecyclerView.setVisibility(View.GONE);
        }
    }

    static class StatisticDateComparator
        implements Comparator<Statistic>
    {


        @Override
        public int compare(Statistic statistic1, Statistic statistic2) {
            // Each statistic is compared at midnight of its calendar day, so only year, month and
            // day matter; a month outside 1 to 12 makes the DateTime constructor throw.
            DateTime dt1 = new DateTime(statistic1.getYear(), statistic1.getMonth(), statistic1.getDay(), 0, 0);
            DateTime dt2 = new DateTime(statistic2.getYear(), statistic2.getMonth(), statistic2.getDay(), 0, 0);
            return dt1.compareTo(dt2);
        }

    }

}
