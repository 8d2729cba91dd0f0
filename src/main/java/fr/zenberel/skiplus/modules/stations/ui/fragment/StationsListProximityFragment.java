/*
 * Shows ski stations from the local tracking database in a RecyclerView, nearest first once a
 * location is known. Both afterViews and setLocation start searchForStations, which queries
 * stations by name, optionally sorts and filters them, and passes the result to refreshList.
 * refreshList builds a fresh adapter each time. A tap either records the station as the chosen one
 * and goes back, or opens its detail screen, depending on StationHelper's choosing flag.
 */
package fr.zenberel.skiplus.modules.stations.ui.fragment;

import android.content.Context;
import android.location.Location;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.stations.R;
import fr.zenberel.skiplus.modules.stations.ui.adapter.StationsListAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationsListProximityFragment extends AbstractModuleFragment implements ArrayListRecyclerAdapter.OnClickListener<Station> {


    /**
     * Stays null until the first non-null setLocation. Once set it is never replaced, and it is
     * used both for sorting and by the adapter.
     */
    protected Location location;

    @ViewById(R.id.list)
    protected RecyclerView list;


    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.resort));
    }

    @AfterViews
    protected void afterViews() {
        searchForStations("");
    }

    @Background
    public void searchForStations(String query) {
        Logger.info("searchForStations %s", query);

        TrackingDBHelper trackingDB = TrackingDBHelper.getInstance(getActivity());
        List<Station> stations = trackingDB.searchStationsWithName(query);
        Logger.debug("StationsListProximityFragment nb " + stations.size());

        // Without a location the database order is kept.
        if (location != null) {
            sortStationByDistance(stations, location);

        }
        // While a station is being chosen, only stations with a non-zero video or photo RFID are
        // listed. For example, video 0 with photo 7 is kept, and both 0 is dropped.
        if (StationHelper.getIsChoosingStation()) {
            ArrayList<Station> list = new ArrayList<Station>();
            for (Station station : stations) {
                if (station.getVideoRFID() != 0 || station.getPhotoRFID() != 0) {
                    list.add(station);
                }
            }
            refreshList(list);
        } else refreshList(stations);
    }

    public void setLocation(Location loc) {

        // Only the first non-null location is accepted. A null call leaves the field null, so a
        // later real location still triggers the re-search.
        if (this.location == null) {
            this.location = loc;
            if (this.location != null) {
                searchForStations("");
            }
        }
    }

    @UiThread
    public void refreshList(List<Station> stations) {
        // Skips the work once the fragment is detached, since the adapter needs the activity as
        // its context.
        if (getActivity() == null) {
            return;
        }
        Logger.info("refreshList");

        // A new adapter replaces the old one on every refresh rather than updating it.
        if (stations != null && list != null) {
            StationsListAdapter adapter = new StationsListAdapter(getActivity(), R.layout.sp_station_item, this.location);
            adapter.addAll(stations);
            adapter.setOnClickListener(this);
            list.setAdapter(adapter);
        }
    }

    protected void sortStationByDistance(List<Station> stations, final Location location) {
        Logger.debug("Current location:" + location.getLatitude() + "," + location.getLongitude());
        // Sorts the list in place by straight-line metres from location, recomputing both
        // distances on every comparison. For example, 1200 m against 3500 m gives -2300, so the
        // nearer station comes first.
        Collections.sort(stations, new Comparator<Station>() {

            @Override
            public int compare(Station o1, Station o2) {
                float[] distanceToO1 = new float[1];
                float[] distanceToO2 = new float[1];

                Location.distanceBetween(location.getLatitude(), location.getLongitude(), o1.getLatitude(), o1.getLongitude(), distanceToO1);
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), o2.getLatitude(), o2.getLongitude(), distanceToO2);

                return (int) (distanceToO1[0] - distanceToO2[0]);
            }
        });
    }

    @Override
    public void onItemClick(int position, Station station) {
        if (isActivityFinished())
            return;
        // In choosing mode the tapped station is stored and the screen is left through back
        // navigation. Otherwise the detail fragment is opened for that station.
        if (StationHelper.getIsChoosingStation()) {
            StationHelper.setChosenStation(station);
            getActivity().onBackPressed();
        }else {
        startFragment(DetailStationFragment_.builder().station(station));
        }
    }

}
