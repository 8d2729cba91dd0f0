/*
 * Lists only favourite stations, reusing the proximity list's view and sorting. afterViews chooses
 * between an empty-state layout and the list, and searchForStations filters favourites by name,
 * sorting them by distance when a location is known.
 */
package fr.zenberel.skiplus.modules.stations.ui.fragment;

import android.view.View;

import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.List;

public class StationsListFavoritesFragment extends StationsListProximityFragment {

    protected View noFavoritesLayout;


    @Override
    protected void afterViews() {
        // Visibility is decided once, at view setup; later searchForStations calls do not change
        // it, and INVISIBLE keeps the list's layout space.
        if (TrackingDBHelper.getInstance(getActivity()).searchFavoritesStationsWithName("").size() > 0) {
            noFavoritesLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            noFavoritesLayout.setVisibility(View.VISIBLE);
            list.setVisibility(View.INVISIBLE);
        }
        searchForStations("");
    }

    @Override
    public void searchForStations(String searched) {
        List<Station> stations = TrackingDBHelper.getInstance(getActivity()).searchFavoritesStationsWithName(searched);
        // Without a known location the stations stay in the order the database returns.
        if (location != null) {
            sortStationByDistance(stations, location);
        }
        refreshList(stations);
    }
}
