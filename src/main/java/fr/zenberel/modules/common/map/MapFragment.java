/*
 * Shows a Google map inside a module screen. onViewCreated adds a SupportMapFragment under a fixed
 * tag and requests the map asynchronously. onMapReady stores the map and turns on the my-location
 * layer when permission is held. The position button and the permission result both go through
 * centerOnUserLocation. That method reads the newest last-known fix from the platform location
 * service and passes it to animateCamera, which does nothing until a map exists. The map field
 * runs from onMapReady to onDestroyView, and every map call checks it.
 */
package fr.zenberel.modules.common.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.MapUtils;

/**
 * A module screen with a Google map, in the view with id map of its layout, and a button that
 * centres the map on the user. The generated subclass injects locationManager and binds
 * buttonsContainer, where subclasses may add buttons of their own.
 */
public abstract class MapFragment extends AbstractModuleFragment {

    /**
     * The child fragment is found again by this tag after the screen is recreated, so a second map
     * fragment is not added.
     */
    private static final String MAP_TAG = "map";

    protected GoogleMap map;

    /**
     * This is the platform android.location.LocationManager, not the module's LocationManager
     * class of the same name.
     */
    protected LocationManager locationManager;

    protected ViewGroup buttonsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_map_fragment);
    }

    /**
     * Puts the map in the layout's map view, unless it is there already, and asks for it. A layout
     * without a map view gets no map.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view.findViewById(R.id.map) == null) {
            Logger.warn("%s has no map view", getClass().getSimpleName());
            return;
        }
        Fragment mapFragment = getChildFragmentManager().findFragmentByTag(MAP_TAG);
        // Only a missing child fragment leads to a transaction. An existing one is reused, and
        // getMapAsync is called on it again.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment, MAP_TAG).commit();
        }
        ((SupportMapFragment) mapFragment).getMapAsync(this::onMapReady);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is gone, so animateCamera and onRequestLocationPermissionResult
        // skip a map that belongs to a destroyed view.
        map = null;
        super.onDestroyView();
    }

    /**
     * The map is ready; subclasses call this first, then draw on map. Shows the user's position
     * when the app may know it.
     */
    @SuppressLint("MissingPermission")
    protected void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // setMyLocationEnabled needs a location permission, so it is only called after the check.
        if (hasLocationPermission()) {
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Moves the camera, once the map is ready.
     */
    public void animateCamera(CameraUpdate update) {
        if (map != null) {
            map.animateCamera(update);
        }
    }

    /**
     * The user's position button: centres the map on the user, asking for the permission first if
     * need be.
     */
    protected void userLocationClicked() {
        centerOnUserLocation(true);
    }

    /**
     * Centres the map on the user's last known position; false when it is unknown. Without the
     * permission, asks for it when askPermission is set.
     */
    protected boolean centerOnUserLocation(boolean askPermission) {
        if (!hasLocationPermission()) {
            if (askPermission) {
                requestLocationPermission();
            }
            // false also covers the case where a permission request was just started; the result
            // arrives later in onRequestLocationPermissionResult.
            return false;
        }
        Location location = getLastKnownLocation();
        if (location == null) {
            return false;
        }
        // If the map is not ready, animateCamera does nothing, but the method still returns true.
        animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), MapUtils.DEFAULT_ZOOM_LEVEL));
        return true;
    }

    /**
     * The most recent of the GPS and network positions; null without the permission or a position.
     */
    @SuppressLint("MissingPermission")
    protected Location getLastKnownLocation() {
        if (locationManager == null || !hasLocationPermission()) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers. A provider with no stored fix gives
        // null and is skipped.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The newest fix by getTime wins. For example, a GPS fix at time 1000 and a network
            // fix at time 2000 give the network fix. On equal times the earlier provider in the
            // list is kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        super.onRequestLocationPermissionResult(granted);
        if (granted && map != null) {
            map.setMyLocationEnabled(true);
            // Passes false because permission is now granted, so it is never requested again from
            // here.
            centerOnUserLocation(false);
        }
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission is enough. A fragment with no context counts as having
        // no permission.
        return getContext() != null
                && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
