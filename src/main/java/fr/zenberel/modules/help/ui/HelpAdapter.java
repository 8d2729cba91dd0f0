/*
 * Binds each Phone to a list row that shows its name, number, distance from the user and
 * description, in an adapter that also carries header and footer views. Rows are inflated from
 * lp_help_item, and a tap on a row is forwarded through fireOnClick with the row's adapter
 * position.
 */
package fr.zenberel.modules.help.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.list.ArrayListHeaderFooterRecyclerAdapter;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.help.R;
import fr.zenberel.modules.help.core.model.Phone;

public class HelpAdapter extends ArrayListHeaderFooterRecyclerAdapter<Phone, HelpAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, Phone item, int position) {

        String name = item.getName() != null  ?  item.getName().get() : null;
        // INVISIBLE rather than GONE keeps the view's layout space, so rows without a name still
        // line up with named ones.
        if (StringUtils.hasLength(name)) {
            holder.name.setText(name);
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setVisibility(View.INVISIBLE);
        }

        holder.phone.setText(item.getPhone());

        // A distance of zero or less means none was set, for example a phone with no coordinates,
        // and the no-location text is shown instead.
        if (item.getDistance() > 0) {

            String displayDistance = LocationUtils.formattedDistanceFromUser(
                    holder.distance.getContext(),
                    item.getDistance()
            );
            holder.distance.setText(displayDistance);
        } else {
            holder.distance.setText(R.string.lp_help_no_location);
        }

        final String description = item.getDescription() != null  ?  item.getDescription().get() : null;
        if (StringUtils.hasLength(description)) {
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            // Same rule as the name: a null or empty description hides the view but keeps its
            // space.
            holder.description.setVisibility(View.INVISIBLE);
        } 
    }

    @Override
    public ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.lp_help_item;
    }

    /**
     * Looks up the four text views once per inflated row and registers itself as that row's click
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView name;
        final TextView phone;
        final TextView distance;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
            distance = (TextView) itemView.findViewById(R.id.distance);
            description = (TextView) itemView.findViewById(R.id.description);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            fireOnClick(getAdapterPosition());
        }
    }
}
