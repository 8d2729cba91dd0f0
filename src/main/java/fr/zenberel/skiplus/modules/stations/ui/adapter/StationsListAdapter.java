/*
 * Binds Station items into rows with a name, an image and, when the user's location and the
 * station's coordinates are known, a distance rounded to whole kilometres or miles according to
 * the user's distance setting. The user's location is fixed when the adapter is built, so
 * distances do not follow later moves. Image URLs are built from the web service base URL read in
 * the constructor. A tap on a row reports its adapter position through fireOnClick.
 */
package fr.zenberel.skiplus.modules.stations.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DistanceUtils;
import fr.zenberel.skiplus.modules.stations.R;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;

/**
 * Basic {@link RecyclerView} Adapter for stations.
 */
public class StationsListAdapter extends ArrayListRecyclerAdapter<Station, StationsListAdapter.ViewHolder> {

    /**
     * May be null. The distance label is then hidden on every row.
     */
    private final Location location;
    private final int resource;
    private String baseUrlImage;

    /**
     * constructor.
     *
     * @param context  the context used to read the web service configuration
     * @param resource the item layout
     * @param location the location of the current user
     */
    public StationsListAdapter(Context context, int resource, Location location) {
        this.resource = resource;
        this.location = location;
        baseUrlImage = ConfigHelper.getInstance(context).getURLWebService();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(resource, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Station entry = getItem(position);
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (entry != null) {
            holder.name.setText(entry.getName());

            // A latitude or longitude of exactly 0 counts as unknown, and the label is hidden. The
            // VISIBLE set below restores it when the row is reused for a station with known
            // coordinates.
            if (location == null || entry.getLongitude() == 0 || entry.getLatitude() == 0) {
                holder.distance.setVisibility(View.GONE);
            } else {
                // computes the distance between station and position, in meters
                final boolean isMetric = SettingsManager_.getInstance_(holder.itemView.getContext()).isDistanceUnitMetric();
                float[] results = new float[1];
                // distanceBetween writes the distance in metres into results[0].
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), entry.getLatitude(), entry.getLongitude(), results);
                float distance = results[0] / 1000; // in km
                // if needed, transforms it to miles
                if (!isMetric) {
                    // Conversion happens after the division by 1000, so it starts from kilometres.
                    // For example, 12 345 m gives 12.345 km, and on the imperial setting that is
                    // converted to miles.
                    distance = (float) DistanceUtils.convertKmToMiles(distance);
                }
                // adds the measure unit symbol
                holder.distance.setText(Math.round(distance) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, isMetric));
                holder.distance.setVisibility(View.VISIBLE);
            }

            // The image loads whether or not the distance is shown.
            SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + entry.getImage(), holder.stationImage, false, false);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView stationImage;
        public final TextView distance;
        public final TextView name;

        public ViewHolder(View view) {
            super(view);
            stationImage = (ImageView) view.findViewById(R.id.stationImage);
            name = (TextView) view.findViewById(R.id.name);
            distance = (TextView) view.findViewById(R.id.distance);
            // An anonymous listener forwards the tap to the adapter with this holder's current
            // adapter position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireOnClick(getAdapterPosition());
                }
            });
        }
    }
}
