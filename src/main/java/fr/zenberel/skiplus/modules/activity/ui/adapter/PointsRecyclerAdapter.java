/*
 * Lists point statistics grouped by season, each season shown as a header row followed by its
 * statistics. The constructor buckets statistics by the season key that SeasonUtils derives from
 * their date. The inherited StatisticsRecyclerAdapter helpers then map adapter positions onto
 * those buckets for view type, bound data and SuperSLiM section starts. Each header shows the
 * season with the sum of getPointsBadges and getPointsDenivele over its statistics.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.SeasonUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.PointsCellViewHolder;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.PointsHeaderViewHolder;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

public class PointsRecyclerAdapter extends StatisticsRecyclerAdapter {

    /**
     * HEADER is 0 and CELL is 1; these are the values getItemViewType returns.
     */
    private static final int CELL   = 1;
    private static final int HEADER = 0;

    private Context mContext;
    private AbstractModuleFragment mAbstractModuleFragment;

    public PointsRecyclerAdapter(Context context, AbstractModuleFragment abstractModuleFragment, List<Statistic> statistics) {
        mContext = context;
        mAbstractModuleFragment = abstractModuleFragment;
        // The list is kept as given, and its size plus the season count gives getItemCount.
        mStatistics = statistics;

        // LinkedHashMap keeps seasons in the order they first occur, and within a season
        // statistics keep list order. Rows are laid out from this map, not from the order of
        // mStatistics.
        mStatisticsBySeason = new LinkedHashMap<>();

        // One header row per season, used by the base-class position arithmetic.
        mHeadersNumber = 1;

        for (Statistic statistic : statistics) {

            // Month is passed straight to Joda, which takes months 1 to 12.
            DateTime dateTime = new DateTime(statistic.getYear(), statistic.getMonth(), statistic.getDay(), 0, 0);
            String key = SeasonUtils.getSeasonForDate(dateTime);

            List<Statistic> currentStatisticsForSeason = mStatisticsBySeason.get(key);

            if (currentStatisticsForSeason == null) {
                currentStatisticsForSeason = new ArrayList<>();
            }

            currentStatisticsForSeason.add(statistic);
            mStatisticsBySeason.put(key, currentStatisticsForSeason);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case HEADER:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_points_header, parent, false);
                vh = new PointsHeaderViewHolder(header);
                break;
            // Any view type other than HEADER falls through to a cell.
            default:
            case CELL:
                View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_points_cell, parent, false);
                vh = new PointsCellViewHolder(cell, mContext);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LayoutManager.LayoutParams lp = LayoutManager.LayoutParams.from(viewHolder.itemView.getLayoutParams());

        switch (getItemViewType(position)) {
            case CELL:
                // statisticForPosition skips the header rows that come before this position.
                Statistic statistic = statisticForPosition(position);
                PointsCellViewHolder pointsCellViewHolder = (PointsCellViewHolder) viewHolder;
                pointsCellViewHolder.setStatistic(mAbstractModuleFragment, statistic);
                break;
            case HEADER:
                List<Statistic> statisticsForSeason = seasonStatisticForPosition(position);

                int totalPoints = 0;

                // Totals both point kinds over every statistic of the section.
                for (Statistic statistic1 :statisticsForSeason) {
                    totalPoints += (statistic1.getPointsBadges() + statistic1.getPointsDenivele());
                }

                // The label is recomputed from the season's first statistic, which yields the same
                // key it was grouped under.
                DateTime seasonDateTime = new DateTime(statisticsForSeason.get(0).getYear(), statisticsForSeason.get(0).getMonth(), statisticsForSeason.get(0).getDay(), 0, 0);
                String season = SeasonUtils.getSeasonForDate(seasonDateTime);

                PointsHeaderViewHolder pointsHeaderViewHolder = (PointsHeaderViewHolder) viewHolder;
                pointsHeaderViewHolder.setSeasonAndPoints(season, totalPoints+"");
                break;
            default:
                break;
        }

        // Every row, header or cell, uses the linear section manager with its section's header
        // index as first position.
        lp.setSlm(LinearSLM.ID);
        lp.setFirstPosition(sectionFirstPositionForPosition(position));

        viewHolder.itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderForPosition(position)) {
            return HEADER;
        } else {
            return CELL;
        }
    }

    @Override
    public int getItemCount() {
        // Example: three statistics in one season and two in another give 7 rows, with headers at
        // 0 and 4.
        return mStatistics.size() + mStatisticsBySeason.size();
    }

}
