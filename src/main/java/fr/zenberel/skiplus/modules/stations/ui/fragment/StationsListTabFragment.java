/*
 * Shows resort lists in two swipeable tabs, nearby resorts and favourites, and feeds them a
 * one-off device location and live search text. onCreateView builds the pager and asks for
 * location updates. The first fix is stored, updates are stopped, and the fix is handed to
 * whichever tab page is current. The page adapter records the current page in setPrimaryItem, and
 * both the search listener and the location callback read it. locationManager must be set before
 * onCreateView runs, because it is used without a null check.
 */
package fr.zenberel.skiplus.modules.stations.ui.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.location.LocationManagerInstance;
import fr.zenberel.modules.common.ui.SearchViewDelegate;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.stations.R;

public class StationsListTabFragment extends AbstractModuleFragment implements LocationListener, LocationManagerInstance.OnConnectionListener {


    /**
     * Smallest displacement passed to the location request, which the LocationRequest API reads as
     * metres.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000;

    private static final int UPDATE_INTERVAL_IN_SECONDS = 600;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 10;
    /**
     * 1000 ms × 600 s = 600000 ms, so updates are requested roughly every ten minutes; the int
     * product fits without overflow.
     */
    public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND *
            UPDATE_INTERVAL_IN_SECONDS;
    /*
     * Set the fastest update interval to 10 seconds
     */
    public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;


    ViewPager pager;

    LocationManagerInstance locationManager;

    /**
     * Built anew on every onCreateView; the search listener and the location callback both read
     * its current page.
     */
    private Adapter adapter;
    /**
     * Stays null until the first fix; onResume uses that to decide whether to ask again.
     */
    private Location location;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout root is used directly as the ViewPager, so the layout's root element
        // must be one.
        pager = (ViewPager) inflater.inflate(R.layout.sp_station_tab_list, container, false);
        // Child fragment manager, so the tab pages follow this fragment's lifecycle rather than
        // the activity's.
        adapter = new Adapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        // Does nothing unless requestLocationPermission() reports true; otherwise the
        // permission-result callback retries.
        requestLocationUpdates();

        return pager;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);

        final SearchView searchView = new SearchViewDelegate().addSearchViewToMenuItem(menu.findItem(R.id.action_search), menu);

        searchView.setQueryHint(getString(R.string.find_a_resort));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.debug("onQueryTextSubmit");
                // Returning true consumes the submit; filtering already happens on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.debug("onQueryTextChange");

                // getCurrentFragment() is null until the pager has set a primary page, hence the
                // null check.
                final StationsListProximityFragment fragment = ((StationsListProximityFragment) adapter.getCurrentFragment());
                if (fragment != null)
                    fragment.searchForStations(newText);

                return true;
            }
        });

    }

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.resort));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only retries while no fix has been received, since onLocationChanged stops updates after
        // the first one.
        if(location==null && checkLocationPermission()) {
            requestLocationUpdates();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the request in onResume or onCreateView so that updates never run while the
        // fragment is paused.
        locationManager.removeLocationUpdates(this);
    }


    @Override
    public void onDestroy() {
        // Cleared after disconnecting, so any later lifecycle call that reaches locationManager
        // would fail.
        locationManager.disconnectLocationClient();
        locationManager = null;
        super.onDestroy();
    }


    @Override
    public void onConnected() {

    }

    @Override
    public void onConnectionFailed() {
    }


    private void requestLocationUpdates() {
        if(requestLocationPermission()) {
            LocationRequest mLocationRequest = LocationRequest.create();
            // Low-power priority with a ten-minute interval; at most one fix is used anyway.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            // Set the fastest update interval to 10 seconds
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setSmallestDisplacement(MIN_DISTANCE_CHANGE_FOR_UPDATES);
            // The fragment serves as both the location listener and the connection listener, whose
            // callbacks are empty.
            locationManager.requestLocationUpdates(mLocationRequest, this, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.debug("onLocationChanged()");
        this.location = location;

        if (location != null)
            Logger.debug("Location:" + location.getLatitude() + "," + location.getLongitude());

        // Stopping after the first callback makes this a one-shot lookup; onResume asks again only
        // while location is still null.
        locationManager.removeLocationUpdates(this);

        final StationsListProximityFragment fragment = ((StationsListProximityFragment) adapter.getCurrentFragment());
        // A fix that arrives before any page is primary is kept in the location field but not
        // forwarded.
        if (fragment != null)
            fragment.setLocation(location);
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        if(granted) {
            // A denied permission leaves location null, and nothing is requested.
            requestLocationUpdates();
        }
    }



    /**
     * Pager adapter with a fixed two pages that also tracks which page is the primary one.
     */
    private class Adapter extends FragmentPagerAdapter {

        private Fragment mCurrentFragment;

        Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        public Adapter(FragmentManager fm) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps off-screen pages below the resumed
            // state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag;

            switch (position) {
                case 0:
                    frag = new StationsListProximityFragment_();
                    break;

                // Any position other than 0 gives the favourites page; getCount limits positions
                // to 0 and 1.
                default:
                    frag = new StationsListFavoritesFragment_();
                    break;
            }

            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;

            switch (position) {
                case 0:
                    title = getString(R.string.proximity);
                    break;

                default:
                    title = getString(R.string.favorites);
                    break;
            }

            return title;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // setPrimaryItem is called repeatedly for the same page, so the field changes only
            // when the page object differs.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
