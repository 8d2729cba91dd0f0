/*
 * Opens a Google map for one place and chooses where to point the camera from whichever inputs
 * were given. afterViews adds the map fragment and asks for the map. onMapReady then draws any
 * GeoJSON and moves the camera. When there is no latitude it also starts an address lookup, whose
 * result reaches showPlace. The map field stays null until onMapReady, and showPlace ignores calls
 * made before that.
 */
package fr.zenberel.modules.common.ui;

import android.location.Address;
import android.location.Geocoder;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;

import java.io.IOException;
import java.util.List;

/**
 * A map of one place, under its title: a pin at the given position, or at the given address once
 * found, and the place's GeoJSON shapes.
 */
public class MapActivity extends AbstractActivity {

    /**
     * Used to find the map fragment again, so a recreated activity reuses the restored fragment
     * instead of adding a second map.
     */
    private static final String MAP_TAG = "map";
    private static final int BOUNDS_PADDING = 60;

    /** The place's position; NaN when only its address is known. */
    double latitude = Double.NaN;
    double longitude = Double.NaN;

    String address;

    String geojson;

    String title;

    Toolbar toolbar;

    /**
     * Null until onMapReady; showPlace checks it before drawing.
     */
    private GoogleMap map;

    void afterViews() {
        new ToolbarDelegate(toolbar).init(this);
        setTitle(title);

        Fragment mapFragment = getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment, MAP_TAG).commit();
        }
        ((SupportMapFragment) mapFragment).getMapAsync(this::onMapReady);
    }

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        MapUtils.fakePosition(map);

        // Stays null when there is no GeoJSON, so the camera falls through to the client default
        // below.
        LatLngBounds shapesBounds = null;
        if (StringUtils.hasLength(geojson)) {
            GeoJsonParser parser = new GeoJsonParser(geojson);
            parser.styleWithColor(ResourceUtil.getColor(this, R.attr.zenberel_color_primary));
            parser.setMarkerIcon(MapUtils.getPrimaryColoredLocationIcon(this));
            parser.addToMap(map, null, null);
            shapesBounds = parser.getBoundingBox();
        }

        // The camera takes the first match: a known position, then the shapes' bounding box, then
        // the client default. Example: GeoJSON plus only an address first frames the shapes, and
        // the address, once found, recentres the map on its pin.
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            showPlace(new LatLng(latitude, longitude));
        } else if (shapesBounds != null) {
            map.moveCamera(MapUtils.zoomOn(shapesBounds, BOUNDS_PADDING));
        } else {
            map.moveCamera(MapUtils.getZoomOnClient());
        }
        // Runs after the camera move, so the chosen view stays on screen while the address is
        // looked up.
        if (Double.isNaN(latitude) && StringUtils.hasLength(address)) {
            searchAddress();
        }
    }

    /**
     * Looks the address up, off the main thread; the place shows once found.
     */
    void searchAddress() {
        try {
            // At most one match is asked for; a failed lookup or an invalid address raises one of
            // the exceptions caught below, which are only logged.
            List<Address> results = new Geocoder(this).getFromLocationName(address, 1);
            if (results != null && !results.isEmpty() && results.get(0).hasLatitude() && results.get(0).hasLongitude()) {
                showPlace(new LatLng(results.get(0).getLatitude(), results.get(0).getLongitude()));
            } else {
                Logger.info("Address not found: %s", address);
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.warn("Address lookup failed", e);
        }
    }

    /**
     * Pins the place and centres the map on it; runs on the main thread.
     */
    void showPlace(LatLng position) {
        if (map == null) {
            return;
        }
        map.addMarker(new MarkerOptions()
                .position(position)
                .title(title)
                .icon(MapUtils.getPrimaryColoredLocationIcon(this)));
        // Moves without animation to a fixed zoom, replacing any earlier camera position such as
        // the shapes' bounds.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, MapUtils.DEFAULT_ZOOM_LEVEL));
    }
}
