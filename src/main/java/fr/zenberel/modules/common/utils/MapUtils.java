/*
 * Google Maps helpers built around the optional kiosk configuration from
 * KioskConfigurationManager. When that configuration has a location, fakePosition feeds it to the
 * map's my-location layer and getZoomOnClient centres the camera on it; otherwise the camera
 * frames fixed bounds over mainland France. The class also draws location pin bitmaps in code,
 * sized in pixels and coloured either with a given colour or with the theme's primary colour
 * attribute read through ResourceUtil.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.KioskConfigurationManager;

/**
 * Google Maps helpers: the app's zoom levels and camera moves, its location pins, and the fixed
 * position of a kiosk.
 */
public class MapUtils {

    /**
     * The zoom level at which the map shows one place: a few streets around it.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 15f;

    /**
     * Mainland France, where the app's clients are, shown when no position of the client is known.
     */
    private static final LatLngBounds CLIENT_AREA = new LatLngBounds(new LatLng(41.3, -5.2), new LatLng(51.1, 9.6));

    private MapUtils() {
    }

    /**
     * On a kiosk with a configured position, makes the map's my-location layer show that
     * position rather than the device's; elsewhere, nothing changes.
     */
    public static void fakePosition(GoogleMap map) {
        // The configuration is read again on every call, so a change only affects maps set up
        // afterwards.
        KioskConfigurationManager.KioskConfiguration configuration = KioskConfigurationManager.getInstance().getConfiguration();
        if (map == null || configuration == null || !configuration.hasLocation()) {
            return;
        }
        // The mock location is built once here, and the same object is reported on every
        // activation.
        final Location location = configuration.getMockLocation(LocationManager.GPS_PROVIDER);
        map.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                // A single fix is sent on activation; the position never changes, so no further
                // updates follow and deactivate has nothing to release.
                listener.onLocationChanged(location);
            }

            @Override
            public void deactivate() {
            }
        });
    }

    /**
     * The camera move onto the client's area: the kiosk's position when configured, else mainland
     * France.
     */
    public static CameraUpdate getZoomOnClient() {
        KioskConfigurationManager.KioskConfiguration configuration = KioskConfigurationManager.getInstance().getConfiguration();
        if (configuration != null && configuration.hasLocation()) {
            KioskConfigurationManager.KioskConfiguration.Location location = configuration.getLocation();
            return CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM_LEVEL);
        }
        // newLatLngBounds without a map size may only be applied after the map has been laid out;
        // applied any earlier, moving the camera throws.
        return CameraUpdateFactory.newLatLngBounds(CLIENT_AREA, 0);
    }

    /**
     * The camera move that shows all the bounds, with the padding in pixels around them.
     */
    public static CameraUpdate zoomOn(LatLngBounds bounds, int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }

    /**
     * A location pin in the theme's primary colour, of the size R.dimen.lp_common_map_marker_size.
     */
    public static BitmapDescriptor getPrimaryColoredLocationIcon(Context context) {
        // The default size comes from a dimension resource that has already been converted to
        // whole pixels.
        return getPrimaryColoredLocationIcon(context, context.getResources().getDimensionPixelSize(R.dimen.lp_common_map_marker_size));
    }

    /**
     * A location pin in the theme's primary colour, the size in pixels high.
     */
    public static BitmapDescriptor getPrimaryColoredLocationIcon(Context context, int size) {
        // ResourceUtil.getColor gives 0 when the theme leaves the attribute unset, which makes the
        // pin body fully transparent, with only its white centre showing.
        return getColoredLocationIcon(context, size, ResourceUtil.getColor(context, R.attr.zenberel_color_primary));
    }

    /**
     * A location pin in the colour, the size in pixels high: a disc with a white centre above a
     * point that marks the place.
     */
    public static BitmapDescriptor getColoredLocationIcon(Context context, int size, int color) {
        // The height is at least 4 px and the width is three quarters of it but at least 3 px, so
        // the bitmap is never empty; e.g. a size of 48 gives a 36 x 48 bitmap with a disc radius
        // of 18.
        int height = Math.max(size, 4);
        int width = Math.max(Math.round(height * 0.75f), 3);
        float radius = width / 2f;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        // The point is a triangle from the bottom centre up to a chord 1.6 radii down, with its
        // ends 0.7 radii either side of the centre, so the disc drawn next hides its top edge;
        // with radius 18 the corners are (5.4, 28.8) and (30.6, 28.8) and the tip is (18, 48).
        Path pin = new Path();
        pin.moveTo(radius, height);
        pin.lineTo(radius - radius * 0.7f, radius * 1.6f);
        pin.lineTo(radius + radius * 0.7f, radius * 1.6f);
        pin.close();
        canvas.drawPath(pin, paint);
        canvas.drawCircle(radius, radius, radius, paint);

        // The same paint, recoloured, draws the white centre at 0.4 radii, 7.2 px when the radius
        // is 18.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius * 0.4f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
