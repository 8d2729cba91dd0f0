/*
 * Shows a list of stations, one row each with the station name and its open-state block drawn in
 * the foreground grey. A tap on a row is passed on through the base adapter's click handling with
 * the row's position.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Station;

public class StationAdapter extends ArrayListRecyclerAdapter<Station, StationAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_lifts_station_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Station station = getItem(position);

        holder.name.setText(station.getName());

        // Uses fillState, the lighter helper, rather than fillStateAndState as the sector list
        // does.
        WayUtils.fillState(holder.blockOpen, station, ContextCompat.getColor(holder.name.getContext(),
                R.color.lp_lifts_foreground_grey));
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView name;
        final ViewGroup blockOpen;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            blockOpen = v.findViewById(R.id.blockOpen);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Hands the position to the base adapter, which notifies its click listener; the
            // position can be NO_POSITION if the list is changing.
            fireOnClick(getAdapterPosition());
        }
    }
}
