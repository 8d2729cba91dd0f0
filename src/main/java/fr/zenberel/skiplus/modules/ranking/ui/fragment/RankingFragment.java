/*
 * Ranking screen that lets the user filter by tab (friends or not), criterion, station and season,
 * and shows the result in a RankAdapter. afterViews builds the spinners and adapters and registers
 * this fragment as the listener for all of them. Every tab or spinner selection then calls load,
 * which reads the current filters, shows the loading state and asks RankingManager for data. The
 * callbacks either fill the adapter or pass the error to the state delegate. Nothing loads until
 * the station spinner has a selected item.
 */
package fr.zenberel.skiplus.modules.ranking.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.skiplus.modules.ranking.R;
import fr.zenberel.skiplus.modules.ranking.core.RankingManager;
import fr.zenberel.skiplus.modules.ranking.core.model.RankMode;
import fr.zenberel.skiplus.modules.ranking.core.model.Ranking;
import fr.zenberel.skiplus.modules.ranking.ui.adapter.RankAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.List;

import org.joda.time.DateTime;

public class RankingFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<Ranking>, TabLayout.OnTabSelectedListener, AdapterView.OnItemSelectedListener {
  private RankingManager rankingManager;
  /**
   * One adapter per fragment, attached to the recycler in afterViews and refilled on every
   * successful load.
   */
  private final RankAdapter adapter = new RankAdapter();

  Spinner rankMode;
  Spinner station;
  Spinner season;
  TabLayout tabLayout;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sp_ranking, container, false);
  }

  @Override
  protected void setupTopBarConfig(Context context) {
    super.setupTopBarConfig(context);
    topBarConfig.setTitle(getString(R.string.sp_ranking));
  }

  @Override
  protected void afterViews() {
    rankingManager = new RankingManager();
    recyclerView.setAdapter(adapter);
    UiUtils.addGrayDivider(recyclerView);

    Context context = getContext();
    if (context != null) {
      // The order of this array must match the RankMode declaration order, because load and
      // onDataRetrieved index RankMode.values() by spinner position.
      rankMode.setAdapter(ArrayAdapter.createFromResource(context, R.array.sp_ranking_modes, R.layout.sp_ranking_filter_item));
      season.setAdapter(ArrayAdapter.createFromResource(context, R.array.sp_ranking_season, R.layout.sp_ranking_filter_item));
      // Starts on the last season entry; its position is sent as the season value.
      season.setSelection(season.getAdapter().getCount() -1);
    }

    tabLayout.addOnTabSelectedListener(this);
    rankMode.setOnItemSelectedListener(this);
    station.setOnItemSelectedListener(this);
    season.setOnItemSelectedListener(this);

    // Filled last: until the station spinner has an item, load returns without requesting
    // anything.
    loadStations();
  }

  protected void loadStations() {
    Context context = getContext();
    if (context != null) {
      List<Station> stations = TrackingDBHelper.getInstance(context).searchStationsWithName("");
      // Placeholder entry inserted at index 0, so the first spinner choice sends this unset
      // Station's id.
      Station defaultStation = new Station();
      defaultStation.setName(getString(R.string.sp_ranking_all_stations));
      // Inserting at the front requires the list returned by the helper to be mutable.
      stations.add(0, defaultStation);
      setStations(stations);
    }
  }

  protected void setStations(List<Station> stations) {
    Context context = getContext();
    if (context != null) {
      station.setAdapter(new ArrayAdapter(context, R.layout.sp_ranking_filter_item, stations));
    }
  }

  @Override
  protected void load(int cacheStrategy) {
    final Context context = getContext();
    if (context == null) {
      return;
    }
    // Selections fired before the stations are loaded are ignored here.
    if(station.getSelectedItem() != null) {
      stateDelegate.setState(UIStateDelegate.UIState.LOADING);

      int currentUserId = ConfigHelper.getInstance(context).getCurrentUserId();
      // The second tab (index 1) is the friends' ranking.
      boolean friendsTabSelected = tabLayout.getSelectedTabPosition() == 1;

      // Spinner positions are used directly as the criterion index and the season value.
      rankingManager.retrieveRank(currentUserId, RankMode.values()[rankMode.getSelectedItemPosition()],
        season.getSelectedItemPosition(), ((Station) station.getSelectedItem()).getId(), friendsTabSelected, this);
    }
  }

  @Override
  public void onDataRetrieved(Ranking data, DateTime dt, boolean isPermanent, Exception error) {
    // The criterion is read again from the spinner at delivery time, not taken from the request.
    adapter.setData(data, RankMode.values()[rankMode.getSelectedItemPosition()]);
    stateDelegate.setState(UIStateDelegate.UIState.DATA);
  }

  @Override
  public void onDataNotRetrieved(Exception error) {
    stateDelegate.error(error);
  }

  // Selection functions
  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Any tab change refetches with ASYNC_ONLY.
    load(CacheStrategy.ASYNC_ONLY);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Fires for all three spinners, so changing any filter reloads with the current values of all
    // of them.
    load(CacheStrategy.ASYNC_ONLY);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }
}
