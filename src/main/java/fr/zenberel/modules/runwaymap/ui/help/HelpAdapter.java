/*
 * Supplies a fixed list of help rows to a RecyclerView. The constructor fills the list once with
 * HelpItem entries, each pairing an icon with a label string and, for some, a description string.
 * onCreateViewHolder inflates one row layout per holder, and onBindViewHolder copies the item at a
 * position into that holder's three views, hiding the description when the item has none.
 */
package fr.zenberel.modules.runwaymap.ui.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.runwaymap.R;

public class HelpAdapter extends ArrayListRecyclerAdapter<HelpItem, HelpAdapter.ViewHolder> {

    /**
     * The order of these add calls is the display order. Of the ten entries, only the first
     * (location) and the last (filter) carry a description; the rest use the two-argument HelpItem
     * constructor, which stores 0.
     */
    public HelpAdapter() {
        add(new HelpItem(R.drawable.lp_common_my_location,
                         R.string.lp_runway_map_help_location, R.string.lp_runway_map_help_location_description));
        add(new HelpItem(R.drawable.lp_runway_hd,
                         R.string.lp_runway_map_help_hd));
        add(new HelpItem(R.drawable.lp_runway_map_help_slope,
                         R.string.lp_runway_map_help_slope));
        add(new HelpItem(R.drawable.lp_runway_map_help_lift,
                         R.string.lp_runway_map_help_lift));
        add(new HelpItem(R.drawable.lp_runway_slope_open,
                         R.string.lp_runway_map_help_trail_open));
        add(new HelpItem(R.drawable.lp_runway_slope_forecast,
                         R.string.lp_runway_map_help_trail_scheduled));
        add(new HelpItem(R.drawable.lp_runway_slope_stopped,
                         R.string.lp_runway_map_help_trail_stopped));
        add(new HelpItem(R.drawable.lp_runway_slope_closed,
                         R.string.lp_runway_map_help_trail_closed));
        add(new HelpItem(R.drawable.lp_runway_slope_out_period,
                         R.string.lp_runway_map_help_trail_off_period));
        add(new HelpItem(R.drawable.lp_common_sliders,
                         R.string.lp_runway_map_help_filter,
                         R.string.lp_runway_map_help_filter_description));
    }

    @Override
    public HelpAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are resolved against it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_runway_map_help_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HelpAdapter.ViewHolder holder, int position) {
        final HelpItem item = getItem(position);
        holder.icon.setImageResource(item.iconResId);
        holder.label.setText(item.labelResId);
        // A descriptionResId of 0 is the no-description marker set by HelpItem's two-argument
        // constructor. Both branches set visibility because a recycled holder keeps whatever
        // visibility its previous row left.
        if (item.descriptionResId == 0) {
            holder.description.setVisibility(View.GONE);
        }
        else {
            holder.description.setText(item.descriptionResId);
            holder.description.setVisibility(View.VISIBLE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView label;
        public final TextView description;

        ViewHolder(View view) {
            super(view);
            icon = (ImageView)view.findViewById(R.id.icon);
            label = (TextView)view.findViewById(R.id.label);
            description = (TextView)view.findViewById(R.id.description);
        }

    }
}
