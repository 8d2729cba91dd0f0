/*
 * Shows the help phones with the user's current coordinates in a header and an optional
 * description in a footer, and orders the phones by distance from the user. Phones and description
 * are fields that must be set before afterViews runs; load does nothing, so the screen goes
 * straight to the data state. Location updates are registered after views when permission and GPS
 * allow, on resume, and on permission grant, and they are removed on pause. Each update refreshes
 * the header and recomputes distances and sort order, and tapping a phone opens the dialer for its
 * number.
 */
package fr.zenberel.modules.help.ui;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.LocationSource;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DeviceUtils;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.help.R;
import fr.zenberel.modules.help.core.model.Phone;

import java.util.ArrayList;
import java.util.Collections;

public class HelpListFragment extends BaseRecyclerViewFragment implements LocationSource.OnLocationChangedListener,
        LocationListener,
        ArrayListRecyclerAdapter.OnClickListener<Phone> {

    private final HelpAdapter adapter = new HelpAdapter();

    ArrayList<Phone> phones;

    LocalizedString description;

    LocationManager locationManager;

    // header
    private TextView latitude;
    private TextView longitude;

    @Override
    protected void afterViews() {

        // header
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with the recycler view as parent so it gets layout params, but not attached;
        // the adapter adds it as a header instead.
        View header = inflater.inflate(R.layout.lp_help_header, recyclerView, false);
        latitude = header.findViewById(R.id.latitude);
        longitude = header.findViewById(R.id.longitude);

        TextView footer = (TextView) inflater.inflate(R.layout.lp_help_footer, recyclerView, false);
        if (description != null) {
            footer.setText(description.get());
        }

        adapter.addHeader(header);
        adapter.addFooter(footer);
        adapter.addAll(phones);
        adapter.setOnClickListener(this);

        recyclerView.setAdapter(adapter);
        stateDelegate.setState(UIStateDelegate.UIState.DATA);

        // Short-circuit: GPS is checked only when the permission request returns true.
        if (requestLocationPermission() && locationManager.isGpsActivated()) {
            registerToLocationUpdates();
        }
        updateHeader();
        refreshList();
        // Pull-to-refresh is turned off because load does nothing and all data comes from the
        // arguments.
        setEnabledSwipeRefreshLayout(false);
    }

    private void registerToLocationUpdates() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for a high-accuracy fix every 5000 ms; once the request is ready, the header is
        // filled from the last known location.
        mLocationRequest.setInterval(5000);

        locationManager.requestLocationUpdates(mLocationRequest, this, new LocationManager.OnRequestLocationUpdateReady() {
            @Override
            public void requestLocationUpdateReady() {
                updateHeader();
            }
        });
    }

    @Override
    protected void load(int pageNumber) {}

    void sendPosition(Phone item, String userPhone) {

        // Opens the dialer for the tapped phone's number.
        IntentUtils.launchPhone(getContext(), item.getPhone());
    }

    @Override
    public void onItemClick(int position, Phone o) {

        sendPosition(o, DeviceUtils.getUserPhone(getActivity()));
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.debug("onLocationChanged " + location.getLatitude() + " " +location.getLongitude());

        updateHeader();
        refreshList();
    }

    void refreshList(){
        Location lastLocation = locationManager.getLastKnownLocation();
        if (lastLocation != null) {
            for (Phone phone : phones) {
                // A phone is skipped only when both coordinates are exactly zero, meaning the
                // configuration gave no position; skipped phones keep whatever distance they
                // already had.
                if (phone.getLatitude() != 0 || phone.getLongitude() != 0) {
                    float distance = LocationUtils.distance(
                            lastLocation.getLatitude(),
                            lastLocation.getLongitude(),
                            phone.getLatitude(),
                            phone.getLongitude()
                    );

                    phone.setDistance(distance);
                }
            }

            // Sorts ascending by stored distance, so phones at 1200 and 300 end up as 300 then
            // 1200. With no known location no sort happens and the adapter is only told to rebind.
            Collections.sort(phones, (lhs, rhs) -> Float.compare(lhs.getDistance(), rhs.getDistance()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The null checks cover calls made before afterViews has found the header views; with no known
     * location the header keeps its previous text.
     */
    void updateHeader(){
        Location lastLocation = locationManager.getLastKnownLocation();
        if (lastLocation != null) {
            if (longitude != null) longitude.setText(String.valueOf(lastLocation.getLongitude()));
            if (latitude != null) latitude.setText(String.valueOf(lastLocation.getLatitude()));
        }
   }

    void changeGPSStateFromUser() {
        locationManager.askTurnOnGPS(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without permission nothing is registered and the header is left alone; with permission
        // but GPS off, the user is asked to turn GPS on instead of registering.
        if (checkLocationPermission()) {
            if (locationManager.isGpsActivated()) {
                registerToLocationUpdates();
            } else {
                changeGPSStateFromUser();
            }
            updateHeader();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop while paused, so onLocationChanged does not refresh views in the background
        // until onResume registers again.
        locationManager.removeLocationUpdates(this);
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean isGranted) {
        // A denial registers nothing, and the list keeps the order it already has.
        if (isGranted) {
            registerToLocationUpdates();
        }
    }
}
