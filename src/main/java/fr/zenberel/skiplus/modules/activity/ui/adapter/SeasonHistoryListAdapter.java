/*
 * Renders one list row per Statistic showing month, day, station name, and the denivele and
 * distance figures in the user's chosen units. Rows reuse a recycled view and its tagged
 * ViewHolder, so findViewById runs only when a view is first inflated. The station is looked up by
 * id through TrackingDBHelper, or taken from StationHelper's default when the statistic has none.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.utils.DistanceUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.List;

public class SeasonHistoryListAdapter extends ArrayAdapter<Statistic> {

    private final Context           context;
    private final int               resourceId;
    private       LayoutInflater    mInflater;

    public SeasonHistoryListAdapter(Context context, int resourceId, List<Statistic> datas) {
        super(context, resourceId, datas);
        this.context = context;
        this.resourceId = resourceId;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Statistic statistic = getItem(position);
        final ViewHolder viewHolder;

        // A fresh view is inflated and its text views are cached in a tag, while recycled views
        // read the cached holder back.
        if (convertView == null) {
            convertView = mInflater.inflate(resourceId, null);

            viewHolder = new ViewHolder();
            viewHolder.month = (TextView) convertView.findViewById(R.id.monthTextView);
            viewHolder.day = (TextView) convertView.findViewById(R.id.dayTextView);
            viewHolder.station = (TextView) convertView.findViewById(R.id.stationTextView);
            viewHolder.information = (TextView) convertView.findViewById(R.id.informationTextView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Months are 1-based here, so month 1 reads the first entry of the months array.
        viewHolder.month.setText(context.getResources().getStringArray(R.array.months)[statistic.getMonth() - 1]);
        viewHolder.day.setText(String.valueOf(statistic.getDay()));

        Station station = null;
        // A statistic without a station falls back to the default station. A lookup that returns
        // null leaves the station text null.
        if (statistic.getStation() != null) {
            station = TrackingDBHelper.getInstance(context).searchStationWithId(statistic.getStation().getId());
        } else {
            station = StationHelper.getDefaultStation(context);
        }
        viewHolder.station.setText(station != null ? station.getName() : null);

        // Distance is divided by 1000 to give kilometres, the unit convertKmToMiles expects. For
        // example, 12345 becomes 12.345.
        float distance = statistic.getDistance() / 1000f;
        double denivele = statistic.getDenivele();

        // The unit setting is read on every bind, so a change shows on the next redraw.
        boolean isMetric = SettingsManager_.getInstance_(getContext()).isDistanceUnitMetric();

        if (!isMetric) {
            distance = (float) DistanceUtils.convertKmToMiles(distance);
            denivele = DistanceUtils.convertMeterToFeet(denivele);
        }
        // Both values are rounded to whole numbers, so 12.345 shows as 12 followed by the distance
        // unit.
        viewHolder.information.setText(Math.round(denivele) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DENIVELE, isMetric) + " - " + Math.round(distance) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, isMetric));
        return convertView;
    }

    /**
     * Cached views for one row, stored as the row view's tag.
     */
    private class ViewHolder {
        public TextView month;
        public TextView day;
        public TextView station;
        public TextView information;
    }
}
