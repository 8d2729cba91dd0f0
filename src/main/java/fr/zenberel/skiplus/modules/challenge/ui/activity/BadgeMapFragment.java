/*
 * Places one marker per badge on a map and opens that badge's detail screen when its marker is
 * tapped. When the map is ready, drawChallenges reads badge ids from the BADGES argument, loads
 * each badge from the tracking database, turns its four-number criteria value into a midpoint and
 * adds a marker whose first icon is a plain translucent circle. Each marker then starts an image
 * download whose PicassoMarker target redraws the icon with the badge image inside the circle.
 * mBadges and mMarkers are filled in the same order, and the click listener relies on that to map
 * a marker back to its badge.
 */
package fr.zenberel.skiplus.modules.challenge.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgeFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgeFragment_;
import fr.zenberel.skiplus.modules.tracking.ui.utils.ScreenUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;

public class BadgeMapFragment extends MapFragment {

    /**
     * Used to shrink the badge image to the square that fits inside the circular icon.
     */
    private static final float TWO_SQUARE_ROOT = (float) Math.sqrt(2.0);
    /**
     * Kept index-aligned with mMarkers: entry i of each list belongs to the same badge.
     */
    private ArrayList<Badge> mBadges;
    private ArrayList<Marker> mMarkers;
    /**
     * Picasso holds its Target only weakly, so this list keeps every pending target reachable
     * until its image arrives.
     */
    private ArrayList<PicassoMarker> mPicassoMarkers;

    /**
     * Argument key under which the caller passes an integer list of badge ids.
     */
    public static final String BADGES = "BADGES";

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.fragment_challenge_show_on_map));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        drawChallenges();

        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // indexOf goes through Marker.equals, and the position is valid in mBadges because
                // both lists were filled in the same loop.
                final int index = mMarkers.indexOf(marker);
                if (index >= 0) {
                    final Badge badge = mBadges.get(index);
                    startFragment(BadgeFragment_.builder().arg(BadgeFragment.ARG_ID_BADGE, badge.getId()));
                }
                // Returning true consumes the tap even for unknown markers, so the map's default
                // info window and camera move never happen.
                return true;
            }
        });
    }

    private void drawChallenges() {

        // A missing BADGES entry yields no badges, so no markers and no camera move.
        final ArrayList<Integer> badgeIds = getArguments().getIntegerArrayList(BADGES);

        mBadges = new ArrayList<>();
        if (badgeIds != null) {
            for (Integer badgeId : badgeIds) {
                mBadges.add(TrackingDBHelper.getInstance(getActivity()).searchBadgeWithId(badgeId));
            }
        }

        mMarkers = new ArrayList<>();
        mPicassoMarkers = new ArrayList<>();


        // Bounds builder to center the map on the challenge
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (final Badge badge : mBadges) {
            // Tokens 0 and 2 are latitudes, 1 and 3 longitudes; for "45.0 6.0 45.2 6.4" the
            // midpoint is latitude 45.1, longitude 6.2.
            final String[] coordinates = badge.getCriteriaValue().split(" ");
            final double x1 = Double.parseDouble(coordinates[0]);
            final double x2 = Double.parseDouble(coordinates[2]);
            final double y1 = Double.parseDouble(coordinates[1]);
            final double y2 = Double.parseDouble(coordinates[3]);

            final double latitude = x1 + (x2 - x1) / 2;
            final double longitude = y1 + (y2 - y1) / 2;
            final String imageUrl = badge.getImage();
            final Marker marker = createMarker(latitude, longitude, imageUrl, badge.getName(), badge.getBackgroundColor());
            builder.include(marker.getPosition());

            mMarkers.add(marker);
        }

        // LatLngBounds.Builder.build throws when no point was included, so the camera step is
        // skipped for an empty list.
        if (mMarkers.isEmpty()) {
            return;
        }
        // Move the camera to be centered between all the markers
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels,
                50);

        // Padding of 50 pixels keeps edge markers off the screen border.
        animateCamera(cameraUpdate);
    }

    public Marker createMarker(double latitude, double longitude, String imageUrl, String title, String backgroundColorString) {

        // Light gray is passed alongside the stored color string, and the result tints both the
        // placeholder and the loaded icon.
        int color = ColorUtils.parseColor(backgroundColorString, Color.LTGRAY);

        // Draw simple circle in a bitmap descriptor
        final int size = ScreenUtils.valueToDpi(getResources(), 75);
        // Icon side comes from 75 scaled through ScreenUtils; the same value is recomputed in
        // onBitmapLoaded so both icons match.
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Applied after setColor, so alpha 200 of 255 replaces whatever alpha the badge color had.
        paint.setAlpha(200);

        // Centre and radius use integer halves of size, so the circle fills the square bitmap.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);

        final Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(title)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

        // Load the badge image through a target that replaces the default icon once loaded
        PicassoMarker picassoMarker = new PicassoMarker(marker, color);
        // The stored image path is appended to the web service base URL.
        Picasso.get().load(ConfigHelper.getInstance(getActivity()).getURLWebService() + imageUrl).into(picassoMarker);
        // Centres the icon on the badge midpoint instead of hanging it above.
        marker.setAnchor(0.5f, 0.5f);

        mPicassoMarkers.add(picassoMarker);

        return marker;
    }

    /**
     * Picasso target bound to one marker and its color; it only changes that marker's icon.
     */
    public class PicassoMarker implements Target {

        Marker mMarker;
        int mColor;

        PicassoMarker(Marker marker, int color) {
            mMarker = marker;
            mColor = color;
        }

        /**
         * Identity follows the wrapped marker, keeping hashCode consistent with equals.
         */
        @Override
        public int hashCode() {
            return mMarker.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PicassoMarker) {
                Marker marker = ((PicassoMarker) o).mMarker;
                return mMarker.equals(marker);
            } else {
                return false;
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            try {
                // Rebuilds the same translucent circle as createMarker, then draws the image on
                // top.
                final int size = ScreenUtils.valueToDpi(getResources(), 75);
                final Bitmap markerBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(markerBitmap);
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(mColor);
                paint.setAlpha(200);

                canvas.drawCircle(size / 2, size / 2, size / 2, paint);

                // Side of the square inscribed in the circle
                final int innerCircleSize = (int) (size / TWO_SQUARE_ROOT);
                // For size 150: inner side (int)(150 / 1.414) = 106, offset (150 - 106) / 2 = 22,
                // so the image fills 22..128 inside the circle.
                final int innerCircleDecay = (size - innerCircleSize) / 2;
                final Rect rect = new Rect(innerCircleDecay, innerCircleDecay, size - innerCircleDecay, size - innerCircleDecay);
                // setColor resets alpha to opaque, so the badge image is drawn without the
                // circle's 200 alpha.
                paint.setColor(Color.WHITE);
                canvas.drawBitmap(bitmap, null, rect, paint);

                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            } catch (IllegalStateException e) {
                // the fragment may no longer be attached
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

}
