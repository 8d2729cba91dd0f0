/*
 * Lists recorded ski days grouped by season in a SuperSLIM sectioned list. setStatistics groups
 * the statistics into seasons in list order and refreshes the list. Each season then shows a
 * sticky season header, a summary of that season's statistics and one cell per day. Position
 * lookups go through helpers inherited from StatisticsRecyclerAdapter, and every bound row is
 * tagged with its section's first position for the layout manager. Taps on a day's open and delete
 * actions are reported to the OnItemListener.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.utils.DistanceUtils;
import fr.zenberel.modules.common.utils.SeasonUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.DayCellViewHolder;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.DayHeaderViewHolder;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.NumbersViewHolder;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

public class DaysRecyclerAdapter extends StatisticsRecyclerAdapter {

    /**
     * View type codes: a per-season summary, a day cell and a sticky season header.
     */
    private static final int NUMBERS_HEADER = 0;
    private static final int CELL = 1;
    private static final int STICKY_HEADER = 2;

    private Context mContext;
    private NumberFormat format = NumberFormat.getNumberInstance();
    private OnItemListener mListener;

    public DaysRecyclerAdapter(Context context, OnItemListener listener) {
        mContext = context;
        mListener = listener;
        mStatistics = new ArrayList<>();
        mStatisticsBySeason = new LinkedHashMap<>();
        mHeadersNumber = 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case NUMBERS_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_activity_numbers, parent, false);
                return new NumbersViewHolder(view, true);
            case STICKY_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_days_header, parent, false);
                return new DayHeaderViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_days_cell, parent, false);
                return new DayCellViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // SuperSLIM needs its own LayoutParams on every row, so they are taken from the existing
        // ones, updated after the switch and set back.
        LayoutManager.LayoutParams lp = LayoutManager.LayoutParams.from(holder.itemView.getLayoutParams());

        switch (getItemViewType(position)) {
            case STICKY_HEADER: {
                // Season header
                List<Statistic> stats = seasonStatisticForPosition(position);
                // The header takes its season from the first statistic of the section; a season
                // list is never empty, since it is only created when a statistic is added.
                String season = SeasonUtils.getSeasonForDate(new DateTime(stats.get(0).getYear(), stats.get(0).getMonth(), stats.get(0).getDay(), 0, 0));
                ((DayHeaderViewHolder) holder).setSeason(season);
            } break;
            case CELL: {
                final Statistic statistic = statisticForPosition(position);

                // Dividing by 1000 gives the kilometre value that convertKmToMiles expects; height
                // gain is truncated to whole units.
                double distance = statistic.getDistance() / 1000f;
                int denivele = (int) statistic.getDenivele();

                boolean isDistanceUnitMetric = SettingsManager_.getInstance_(holder.itemView.getContext()).isDistanceUnitMetric();
                if (!isDistanceUnitMetric) {
                    denivele = (int) DistanceUtils.convertMeterToFeet(denivele);
                    distance = DistanceUtils.convertKmToMiles(distance);
                }

                int numbers = statistic.getPointsBadges();
                numbers += statistic.getPointsDenivele();

                // A day without a station looks up id -1, and no station or no name shows "- - -".
                // Month 1 picks the first name of the months array, days below 10 are padded so 7
                // becomes "07", and distance is rounded, e.g. 12.6 becomes 13.
                Station station = TrackingDBHelper.getInstance(mContext).searchStationWithId(statistic.getStation() == null ? -1 : statistic.getStation().getId());

                ((DayCellViewHolder) holder).setMonthDayResortAndNumbers(mContext.getResources().getStringArray(R.array.months)[statistic.getMonth() - 1], statistic.getDay() >= 10 ? statistic.getDay() + "" : "0" + statistic.getDay(),
                        station != null && station.getName() != null ? station.getName() : "- - -",
                        mContext.getString(R.string.fragment_days_numbers_format, format.format(denivele), DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DENIVELE, isDistanceUnitMetric), String.valueOf(Math.round(distance)), DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, isDistanceUnitMetric), "" + numbers, mContext.getString(R.string.pts_string)));

                ((DayCellViewHolder) holder).setOnOpenClickListener(view -> mListener.onItemClicked(statistic));
                ((DayCellViewHolder) holder).setOnDeleteClickListener(view -> mListener.onDeleteItemClicked(statistic));
            } break;
            case NUMBERS_HEADER: {
                List<Statistic> stats = seasonStatisticForPosition(position);
                ((NumbersViewHolder) holder).setStatistics(stats, true);
            } break;

        }

        // Every row, header or not, uses the linear section manager and points at its section's
        // first position.
        lp.setSlm(LinearSLM.ID);
        lp.setFirstPosition(sectionFirstPositionForPosition(position));
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {

        // Sticky headers are checked first; a row not matched as the other header type is a day
        // cell.
        if (isHeaderForPosition(position)) {
            return STICKY_HEADER;
        } else if (!isAnotherHeaderForPosition(STICKY_HEADER, position)) {
            return CELL;
        } else {
            return NUMBERS_HEADER;
        }

    }

    @Override
    public int getItemCount() {
        // Each season adds two rows to its days, a sticky header and a summary, e.g. 3 days over 2
        // seasons give 3 + 2 × 2 = 7 rows.
        return mStatistics.size() + mStatisticsBySeason.size() * 2;
    }

    /**
     * Replaces the data and rebuilds the grouping; LinkedHashMap keeps seasons in the order their
     * first day appears in the list, and days keep list order within a season.
     */
    public void setStatistics(List<Statistic> statistics) {
        mStatistics = statistics;
        mStatisticsBySeason = new LinkedHashMap<>();
        for (Statistic statistic : mStatistics) {
            String season = SeasonUtils.getSeasonForDate(new DateTime(statistic.getYear(), statistic.getMonth(), statistic.getDay(), 0, 0));
            List<Statistic> currentStats = mStatisticsBySeason.get(season);
            if (currentStats == null) {
                currentStats = new ArrayList<>();
            }
            currentStats.add(statistic);
            mStatisticsBySeason.put(season, currentStats);
        }
        notifyDataSetChanged();
    }

    /**
     * Callbacks for a day cell's open and delete actions; the adapter only forwards the clicked
     * statistic.
     */
    public interface OnItemListener {

        void onItemClicked(Statistic statistic);

        void onDeleteItemClicked(Statistic statistic);

    }

}
