/*
 * Shows on a map every track the current user recorded on one day, one polyline per track. When
 * the map is ready, the day's Statistic is looked up, and each of its tracking files is read and
 * drawn. The camera is then moved to fit every drawn point. Days with no statistic, unreadable
 * files or empty tracks leave the map without lines or without camera movement rather than
 * failing.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Tracking;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingPosition;

/**
 * Map of one day of the user's (the DATE_YEAR_KEY, DATE_MONTH_KEY and DATE_DAY_KEY arguments): one
 * line for each track recorded that day, the camera fitted to them.
 */
public class ActivityMapFragment extends MapFragment {

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(getString(R.string.fragment_detail_activity_map));
    }

    @Override
    protected void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        Bundle args = getArguments();
        // The lookup takes day, month, year in that order, while the arguments are read by key, so
        // the order of the three getInt calls must follow the method's parameters and not the key
        // names.
        Statistic statistic = TrackingDBHelper.getInstance(getActivity()).searchStatisticWithIdUserAndDate(
                ConfigHelper.getInstance(getActivity()).getCurrentUserId(), args.getInt(DetailActivityFragment.DATE_DAY_KEY),
                args.getInt(DetailActivityFragment.DATE_MONTH_KEY), args.getInt(DetailActivityFragment.DATE_YEAR_KEY));
        // No statistic, or one without a tracking list, means nothing is drawn and the camera
        // stays where the base map put it.
        if (statistic == null || statistic.getTrackings() == null) {
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // Stays false unless at least one point was added, because building LatLngBounds with no
        // included point throws IllegalStateException.
        boolean hasPoints = false;
        for (TrackingFile trackingFile : statistic.getTrackings()) {
            Tracking tracking;
            try {
                tracking = TrackingFileHelper.readTrackingFile(getActivity(), trackingFile.getDate());
            } catch (Exception e) {
                // A file that fails to read is logged by its date and skipped, so one bad track
                // does not hide the others.
                Logger.warn("Unreadable track %d: %s", trackingFile.getDate(), e);
                continue;
            }
            if (tracking == null || tracking.getTrack() == null || tracking.getTrack().isEmpty()) {
                continue;
            }
            // Each track gets its own polyline, so the end of one track is never joined by a
            // straight segment to the start of the next; width 8 is in screen pixels.
            PolylineOptions line = new PolylineOptions()
                    .color(ContextCompat.getColor(getActivity(), R.color.sp_activity_track_color))
                    .width(8);
            for (TrackingPosition position : tracking.getTrack()) {
                LatLng point = new LatLng(position.getLatitude(), position.getLongitude());
                line.add(point);
                // Every point of every track widens the same bounds, so the camera frames the
                // whole day rather than the last track.
                bounds.include(point);
                hasPoints = true;
            }
            this.map.addPolyline(line);
        }
        if (hasPoints) {
            // Uses the overload that takes an explicit size, here the full display width and
            // height with 50 px padding, which does not require the map view to have been laid out
            // yet.
            animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, 50));
        }
    }
}
