// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves. Zoom levels follow the usual web map scale: the world is 256 dp wide at zoom 0 and twice as
 * wide at each next level, from {@link #MIN_ZOOM} to {@link #MAX_ZOOM}.
 */
public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    /**
     * Latitude where the square web map ends.
     */
    private static final double MAX_LATITUDE = 85.05112878;

    private CameraUpdateFactory() {
    }

    /**
     * Centres on the point at the given zoom level.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height) -> CameraPosition.fromLatLngZoom(latLng, clampZoom(zoom)));
    }

    /**
     * Fits the bounds, with padding pixels on each side, into the map's size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Any map size is taken: a map not yet laid out (0 wide) counts as 1 pixel, so the zoom
        // usually drops to MIN_ZOOM, where Play services throws IllegalStateException.
        return new CameraUpdate((current, width, height) -> fit(bounds, width, height, padding));
    }

    /**
     * Fits the bounds, with padding pixels on each side, into a map of the given size in pixels.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, mapWidth, mapHeight) -> fit(bounds, width, height, padding));
    }

    /**
     * Centres on the middle of the bounds at the largest zoom that shows all of them.
     */
    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (density <= 0) density = 1f;
        double widthDp = Math.max(1, width - 2 * padding) / density;
        double heightDp = Math.max(1, height - 2 * padding) / density;

        double west = bounds.southwest.longitude;
        double longitudeSpan = ((bounds.northeast.longitude - west) % 360.0 + 360.0) % 360.0;
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);

        double zoom = Math.min(zoomToFit(widthDp, longitudeSpan / 360.0), zoomToFit(heightDp, (north - south) / (2 * Math.PI)));
        LatLng centre = new LatLng(latitudeOf((south + north) / 2), west + longitudeSpan / 2);
        return CameraPosition.fromLatLngZoom(centre, clampZoom((float) zoom));
    }

    /**
     * The zoom at which a part of the world's width (0..1) takes the given size in dp.
     */
    private static double zoomToFit(double sizeDp, double worldFraction) {
        if (worldFraction <= 0) return MAX_ZOOM;
        return Math.log(sizeDp / (256.0 * worldFraction)) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
