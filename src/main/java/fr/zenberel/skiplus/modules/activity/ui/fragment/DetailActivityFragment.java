/*
 * Shows the summary of one day for the current user and the entry points from it. It reads the
 * day's Statistic and feeds it to the numbers block, counts badges and challenges whose dates fall
 * within the day, and opens the badges list, the challenges list or the day's map on click. The
 * year, month and day fields must be set from the arguments before afterViews runs, and the map is
 * passed the same three values under the same keys. The openMap flag makes the map open once,
 * automatically.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.view.View;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.CellViewHolder;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.NumbersViewHolder;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgesFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgesFragment_;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One day of the user's: its numbers, the badges and challenges won that day, and its map. With
 * OPEN_MAP the map opens at once, the first time the screen shows.
 */
public class DetailActivityFragment extends AbstractModuleFragment {

    /**
     * Keys shared with ActivityMapFragment, which reads the same three ints back from its
     * arguments.
     */
    public static final String DATE_YEAR_KEY = "DATE_YEAR_KEY";
    public static final String DATE_MONTH_KEY = "DATE_MONTH_KEY";
    public static final String DATE_DAY_KEY = "DATE_DAY_KEY";
    public static final String OPEN_MAP = "OPEN_MAP";

    /**
     * Month is 1-based, as Joda's DateTime constructor takes it in setupTopBarConfig and
     * afterViews.
     */
    int year;
    int month;
    int day;
    boolean openMap;

    View dayNumbers;
    View dayBadges;
    View dayChallenges;
    View dayMap;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(DateUtils.formatLongDate(new DateTime(year, month, day, 0, 0)));
    }

    /**
     * Runs each time the views are bound, so it rebuilds all four blocks from the database every
     * time the view is recreated, for example when coming back from the map.
     */
    public void afterViews() {
        TrackingDBHelper db = TrackingDBHelper.getInstance(getActivity());
        Statistic statistic = db.searchStatisticWithIdUserAndDate(ConfigHelper.getInstance(getActivity()).getCurrentUserId(), day, month, year);
        // The numbers block takes a list; an empty list stands for a day with no statistic.
        List<Statistic> statistics = new ArrayList<>();
        if (statistic != null) {
            statistics.add(statistic);
        }
        new NumbersViewHolder(dayNumbers, false).setStatistics(statistics, false);

        // The day runs from its midnight to the next, in milliseconds, as the badges and
        // challenges screens take it.
        final DateTime midnight = new DateTime(year, month, day, 0, 0);
        final long start = midnight.getMillis();
        // Subtracting 1 ms makes the range inclusive of the last millisecond of the day; on a
        // 24-hour day end is start + 86,399,999, and plusDays keeps the local time, so a
        // daylight-saving day gets 23 or 25 hours.
        final long end = midnight.plusDays(1).getMillis() - 1;

        CellViewHolder badges = new CellViewHolder(dayBadges);
        // The count shown is the size of the list fetched for the same start and end passed on
        // click, so the number matches what the opened list shows.
        badges.setTitleAndValue(getString(R.string.fragment_detail_activity_badges), String.valueOf(db.getBadgeListForDates(start, end).size()));
        badges.setOnClickListener(view -> startFragment(BadgesFragment_.builder()
                .arg(BadgesFragment.ARG_START_DATE, start).arg(BadgesFragment.ARG_END_DATE, end)));

        CellViewHolder challenges = new CellViewHolder(dayChallenges);
        challenges.setTitleAndValue(getString(R.string.fragment_detail_activity_challenges), String.valueOf(db.getChallengeListForDates(start, end).size()));
        challenges.setOnClickListener(view -> startFragment(ChallengesFragment_.builder()
                .arg(ChallengesFragment.ARG_START_DATE, start).arg(ChallengesFragment.ARG_END_DATE, end)));

        CellViewHolder map = new CellViewHolder(dayMap);
        map.setTitleAndValue(getString(R.string.fragment_detail_activity_map), "");
        // The map cell has no value, only a title, so the empty value view is hidden.
        map.hideValue(true);
        map.setOnClickListener(view -> openMap());

        if (openMap) {
            // Cleared before opening so the next afterViews call, when this view is recreated
            // after the map is closed, does not open the map again.
            openMap = false;
            openMap();
        }
    }

    private void openMap() {
        // Passes the day as three ints, not as millisecond bounds, because ActivityMapFragment
        // looks the statistic up by day, month and year.
        startFragment(ActivityMapFragment_.builder()
                .arg(DATE_YEAR_KEY, year).arg(DATE_MONTH_KEY, month).arg(DATE_DAY_KEY, day));
    }
}
