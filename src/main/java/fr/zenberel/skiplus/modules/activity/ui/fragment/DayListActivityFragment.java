/*
 * Lists the tracked days of one season, newest first. loadData reads statistics, taking all of
 * them or only those for the configured resort. It keeps the days whose date falls in the season
 * named by the SEASON_ARG_KEY argument, sorts them and calls refreshDisplay to set the list
 * adapter. Tapping a day opens a detail fragment for that year, month and day.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.widget.ListView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.utils.SeasonUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.SeasonHistoryListAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

public class DayListActivityFragment extends AbstractModuleFragment {

  /**
   * Read straight from getArguments(), so arguments must be set; if the key is absent the title
   * ends in "null", and no day matches unless getSeasonForDate returns null.
   */
  public static String SEASON_ARG_KEY = "SEASON_ARG_KEY";

  @ViewById(R.id.seasonHistory)
  ListView seasonHistory;
  private List<Statistic> statisticList;
  private List<Statistic> currentSeasonStatistic;

  @Override
  protected void setupTopBarConfig(Context context) {
    super.setupTopBarConfig(context);
    topBarConfig.setTitle(getString(R.string.fragment_day_list_activity_season) + " " + getArguments().getString(SEASON_ARG_KEY));
  }

  @AfterViews
  public void afterViews() {
    loadData();
  }

  @Background
  public void loadData() {

    // A fresh list on each load, so reloading replaces the shown days instead of adding to them.
    currentSeasonStatistic = new ArrayList<>();
    // The resort id filter is used only when the client config is a resort.
    if (ClientConfig.getInstance().isNotResort()) {
      statisticList = TrackingDBHelper.getInstance(getActivity()).getStatisticList();

    } else {
      statisticList = TrackingDBHelper.getInstance(getActivity()).getStatisticListForIdStation(ClientConfig.getInstance().skiPlusResortId);
    }
    for (Statistic statistic : statisticList) {
      // Joda months run 1 to 12 and the time is midnight in the default zone; a stored date that
      // does not exist makes the constructor throw.
      DateTime date = new DateTime(statistic.getYear(), statistic.getMonth(), statistic.getDay(), 0, 0);
      if (SeasonUtils.getSeasonForDate(date).equals(getArguments().getString(SEASON_ARG_KEY))) {
        currentSeasonStatistic.add(statistic);
      }
    }

    // most recent day first
    Collections.sort(currentSeasonStatistic, new Comparator<Statistic>() {
      public int compare(Statistic lhs, Statistic rhs) {
        DateTime lhsDate = new DateTime(lhs.getYear(), lhs.getMonth(), lhs.getDay(), 0, 0);
        DateTime rhsDate = new DateTime(rhs.getYear(), rhs.getMonth(), rhs.getDay(), 0, 0);
        // Arguments are swapped for descending order: lhs Jan 10 and rhs Jan 12 give a positive
        // result, so Jan 12 sorts first. Long.compare avoids overflow from subtracting millis.
        return Long.compare(rhsDate.getMillis(), lhsDate.getMillis());
      }
    });
    refreshDisplay();
  }

  @UiThread
  public void refreshDisplay() {
    // The adapter gets currentSeasonStatistic itself, so the list must not be changed afterwards
    // without reloading.
    seasonHistory.setAdapter(new SeasonHistoryListAdapter(getActivity(), R.layout.history_day_item, currentSeasonStatistic));
  }

  @ItemClick(R.id.seasonHistory)
  protected void seasonHistoryItemClicked(Statistic statistic) {
    // The detail screen gets only the date parts of the tapped row, not the Statistic.
    DetailActivityFragment_.FragmentBuilder_ builder_ = DetailActivityFragment_.builder();
    builder_.arg(DetailActivityFragment.DATE_YEAR_KEY, statistic.getYear());
    builder_.arg(DetailActivityFragment.DATE_MONTH_KEY, statistic.getMonth());
    builder_.arg(DetailActivityFragment.DATE_DAY_KEY, statistic.getDay());

    startFragment(builder_);
  }

}
