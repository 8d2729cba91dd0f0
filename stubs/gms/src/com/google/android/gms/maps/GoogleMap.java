// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing: it keeps its markers, lines, areas, camera and listeners. Camera moves take effect at
 * once (animateCamera does not animate) and the camera-idle listener is told on the main looper afterwards. The
 * perform* methods let tests play the user's taps.
 */
public final class GoogleMap {

    /**
     * Told of a tap on the map outside markers and shapes.
     */
    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    /**
     * Told of a tap on a marker; returning false lets the map centre on the marker.
     */
    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    /**
     * Told of a tap on a clickable area.
     */
    public interface OnPolygonClickListener {

        void onPolygonClick(Polygon polygon);
    }

    /**
     * Told of a tap on a clickable line.
     */
    public interface OnPolylineClickListener {

        void onPolylineClick(Polyline polyline);
    }

    /**
     * Told when the camera has stopped moving.
     */
    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final UiSettings uiSettings;

    private View view;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private final Runnable cameraIdle = () -> {
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    };
    private final LocationSource.OnLocationChangedListener myLocationListener = location -> myLocation = location;

    GoogleMap(GoogleMapOptions options) {
        Boolean toolbar = options.getMapToolbarEnabled();
        uiSettings = new UiSettings(toolbar == null || toolbar);
    }

    /**
     * The view that stands for the map; its size is the map's size for camera moves that fit bounds.
     */
    void setView(View view) {
        this.view = view;
    }

    /**
     * Throws IllegalArgumentException without a position, as the real map does.
     */
    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("Position must be specified");
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /**
     * Removes every marker, line and area.
     */
    public void clear() {
        for (Marker marker : markers) marker.remove();
        for (Polyline polyline : polylines) polyline.remove();
        for (Polygon polygon : polygons) polygon.remove();
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, getWidth(), getHeight());
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    /**
     * Moves at once, like {@link #moveCamera}.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * Replaces the source of the my-location layer; null leaves the layer without a position.
     */
    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) locationSource.deactivate();
        // A null source only leaves the layer without positions here, whereas the real map falls
        // back to its built-in location provider when given null.
        locationSource = source;
        if (locationSource != null && myLocationEnabled) locationSource.activate(myLocationListener);
    }

    /**
     * Turns the my-location layer on or off, activating or deactivating the location source.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        // No location permission is checked here; the real map throws SecurityException when the
        // layer is turned on without location permission.
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(myLocationListener);
        } else {
            locationSource.deactivate();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The last position the location source gave while the layer was on, else null.
     */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    /**
     * The markers on the map, in the order they were added (a stand-in helper for tests).
     */
    public List<Marker> getMarkers() {
        markers.removeIf(Marker::isRemoved);
        return new ArrayList<>(markers);
    }

    /**
     * The lines on the map (a stand-in helper for tests).
     */
    public List<Polyline> getPolylines() {
        polylines.removeIf(Polyline::isRemoved);
        return new ArrayList<>(polylines);
    }

    /**
     * The areas on the map (a stand-in helper for tests).
     */
    public List<Polygon> getPolygons() {
        polygons.removeIf(Polygon::isRemoved);
        return new ArrayList<>(polygons);
    }

    /**
     * Plays a tap on the map at the point (a stand-in helper for tests).
     */
    public void performMapClick(LatLng latLng) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(latLng);
    }

    /**
     * Plays a tap on a marker; when no listener takes it, the camera centres on the marker. Returns whether the
     * listener took it (a stand-in helper for tests).
     */
    public boolean performMarkerClick(Marker marker) {
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        // Only the camera moves, and at once; the real map animates to the marker and also opens
        // the marker's info window when the listener is missing or returns false.
        if (!handled) moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
        return handled;
    }

    /**
     * Plays a tap on an area; only clickable areas reach the listener (a stand-in helper for tests).
     */
    public void performPolygonClick(Polygon polygon) {
        if (polygon.isClickable() && onPolygonClickListener != null) onPolygonClickListener.onPolygonClick(polygon);
    }

    /**
     * Plays a tap on a line; only clickable lines reach the listener (a stand-in helper for tests).
     */
    public void performPolylineClick(Polyline polyline) {
        if (polyline.isClickable() && onPolylineClickListener != null) {
            onPolylineClickListener.onPolylineClick(polyline);
        }
    }

    /**
     * The map view's width, or the screen's while the view has no size yet.
     */
    private int getWidth() {
        // Falling back to the screen size lets a bounds camera update work before layout here,
        // while the real map rejects such an update until the map has a size.
        if (view != null && view.getWidth() > 0) return view.getWidth();
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getHeight() {
        if (view != null && view.getHeight() > 0) return view.getHeight();
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
