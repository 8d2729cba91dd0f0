/*
 * Lets the user pick a position by moving a map or by searching addresses, with search results
 * limited to France, and returns the chosen point and its address text to the caller. afterViews
 * adds the map fragment at the initial location and wires up the result list. Submitting a query
 * geocodes it on a new thread and fills the list; tapping a result moves the map there and shows
 * its address. Each time the camera settles, the location reported by the map fragment is
 * reverse-geocoded into an address. The location and address fields are the state these paths
 * share, and the validate menu item sends them back with RESULT_OK.
 */
package fr.zenberel.modules.inform.ui;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.common.ui.SearchViewDelegate;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.R;
import fr.zenberel.modules.inform.ui.adapter.AddressAdapter;

import java.io.IOException;
import java.util.List;

public class PositionActivity extends AbstractActivity
        implements MenuItem.OnMenuItemClickListener, GoogleMap.OnCameraIdleListener {

    /**
     * Half-width in degrees of the search box around the current location: for (48.85, 2.35) the
     * box runs from (47.95, 1.45) to (49.75, 3.25).
     */
    private static final double BOUNDING_BOX = 0.9;

    /**
     * The chosen point and its address text; they are package-visible because the subclass assigns
     * them from the launch extras.
     */
    LatLng location;
    /**
     * These views are assigned after the layout is set, and afterViews and the refresh methods
     * assume they are non-null.
     */
    ProgressBar progressBar;
    TextView tvInfoAddress;
    RecyclerView rvAddress;
    String address;

    private SearchView searchView;
    private SearchViewDelegate searchViewDelegate;
    private ConcreteMapFragment concreteMapFragment;
    /**
     * True while a reverse-geocoding call is running, so camera-idle events that arrive in the
     * meantime are ignored rather than queued.
     */
    private boolean searching = false;

    private final AddressAdapter addressAdapter = new AddressAdapter();

    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        new ToolbarDelegate(toolbar).init(this);
        // The map fragment starts at the initial location and is kept in a field, so
        // setMoveCallback and refreshLocation below can reach it.
        Fragment fragment = ConcreteMapFragment_.builder()
                .location(location)
                .build();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        concreteMapFragment = (ConcreteMapFragment) fragment;
        ft.add(R.id.mapFragmentContainer, fragment);
        ft.commit();
        rvAddress.setAdapter(addressAdapter);
        addressAdapter.setOnClickListener(new ArrayListRecyclerAdapter.OnClickListener<Address>() {
            @Override
            public void onItemClick(final int index, final Address address) {
                // A tapped result replaces both the location and the address, closes the search
                // field, hides the list and moves the map to that point.
                PositionActivity.this.address = AddressAdapter.getCompleteAddress(address);
                PositionActivity.this.location = new LatLng(address.getLatitude(), address.getLongitude());
                searchView.onActionViewCollapsed();
                rvAddress.setVisibility(View.GONE);
                refreshLocation();
            }
        });
        concreteMapFragment.setMoveCallback(this);
        // Shows the initial location and any address passed in, before the user does anything.
        refreshLocation();
    }

    public void refreshLocation() {
        // Moves the map first, then shows or hides the address line according to the current
        // address.
        concreteMapFragment.setLocation(location);
        refreshAddress();
    }

    public void refreshAddress() {
        // A null or empty address hides the line instead of showing blank text.
        if (StringUtils.hasLength(address)) {
            tvInfoAddress.setText(address);
            tvInfoAddress.setVisibility(View.VISIBLE);
        } else {
            tvInfoAddress.setVisibility(View.GONE);
        }
    }

    public void updateAddresses(final List<Address> results) {
        // Shows the list even when results is empty, so a search with no match displays an empty
        // list.
        addressAdapter.replaceAll(results);
        rvAddress.setVisibility(View.VISIBLE);
    }

    public void search(final String search) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                // Geocoder calls block, so they run on this thread; the list and progress bar are
                // updated from here through updateAddresses and setProgressBarVisible.
                Geocoder geocoder = new Geocoder(PositionActivity.this);
                List<Address> addresses = null;
                try {
                    // When the location is null or has a coordinate of exactly 0.0, the bounded
                    // search is skipped and the query goes straight to the worldwide one, which is
                    // also capped at 50 results.
                    if (location != null && location.latitude != 0.0 && location.longitude != 0.0) {
                        addresses = geocoder.getFromLocationName(search, 50,
                                location.latitude - BOUNDING_BOX, location.longitude - BOUNDING_BOX,
                                location.latitude + BOUNDING_BOX, location.longitude + BOUNDING_BOX);
                    }
                    // Falls back to an unbounded search when the bounded one found nothing or was
                    // skipped.
                    if (CollectionUtils.isEmpty(addresses)) {
                        addresses = geocoder.getFromLocationName(search, 50);
                    }
                    if (addresses != null) {
                        // on filtre pour ne garder que les adresses en France
                        int i = addresses.size();
                        // Walks backwards so that removing an entry never shifts an index still to
                        // be checked; an address with no country code is removed too, because
                        // equalsIgnoreCase(null) is false.
                        while (i-- > 0) {
                            if (!"FR".equalsIgnoreCase(addresses.get(i).getCountryCode())) {
                                addresses.remove(i);
                            }
                        }
                        // If both searches returned null, this is skipped and the list stays as it
                        // was.
                        updateAddresses(addresses);
                    }
                } catch (IOException e) {
                    // on ne fait rien
                }
                // Also runs after an IOException, so the progress bar is hidden whether or not
                // results arrived.
                setProgressBarVisible(false);
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view is built each time the menu is created; the two listener fields are
        // already set, because field initialisers run when the activity is constructed.
        getMenuInflater().inflate(R.menu.lp_inform_position_menu, menu);
        menu.findItem(R.id.menuValidate).setOnMenuItemClickListener(this);
        TopBarDelegate.colorMenuIcons(this, menu);
        searchViewDelegate = new SearchViewDelegate();
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = searchViewDelegate.addSearchViewToMenuItem(searchItem, menu);
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnCloseListener(closeListener);
        return true;
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            search(query);
            searchViewDelegate.showHiddenIcon();
            // Returning false lets the SearchView carry on with its default submit handling after
            // the search has started.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    private final SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            // Returning false keeps the SearchView's default close behaviour of clearing and
            // collapsing the field.
            rvAddress.setVisibility(View.GONE);
            searchViewDelegate.showHiddenIcon();
            return false;
        }
    };

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menuValidate) {
            Intent data = new Intent();
            // The point is returned under the key "latlng", although the input extra is read under
            // "location"; location or address may be null if neither was ever set.
            data.putExtra("latlng", location);
            data.putExtra("address", address);
            setResult(RESULT_OK, data);
            finish();
            return true;
        } else {
            return false;
        }
    }

    public void getAddressFromLocation(final LatLng latLng) {
        // Null points are ignored, and so is any call made while another lookup is running.
        if (latLng == null || searching) {
            return;
        }
        try {
            searching = true;
            setProgressBarVisible(true);
            Geocoder geocoder = new Geocoder(this);
            // Asks for a single reverse-geocoding result; when none comes back, location and
            // address keep their previous values and only the progress bar changes.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (CollectionUtils.hasItems(addresses)) {
                location = latLng;
                address = AddressAdapter.getCompleteAddress(addresses.get(0));
                // Only the address line is updated here; the map is not moved.
                refreshAddress();
            }
        } catch (IOException e) {
            showErrorMessage();
        }
        // Reached after success, after an empty result and after an IOException, so the flag and
        // the progress bar reset after each of these outcomes.
        searching = false;
        setProgressBarVisible(false);
    }

    public void showErrorMessage() {
        Toast.makeText(this, getString(R.string.lp_inform_no_connection),
                Toast.LENGTH_LONG).show();
    }

    protected void setProgressBarVisible(boolean visible) {
        // Skips the update once the activity is finishing, since the search thread may still
        // report after finish().
        if (!isFinishing()) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCameraIdle() {
        // Each camera stop triggers a reverse lookup of the point that the map fragment reports.
        getAddressFromLocation(concreteMapFragment.getCurrentLocation());
    }
}
