/*
 * Lists the label and value pairs of a way's detail screen, one row per WayDetailItem. Each
 * value's text colour is chosen by a fixed order of precedence, so a disabled entry always looks
 * greyed out whatever colour it carries.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.WayDetailItem;

public class WayDetailAdapter extends ArrayListRecyclerAdapter<WayDetailItem, WayDetailAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_lifts_way_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WayDetailItem item = getItem(position);

        holder.label.setText(item.getLabel());
        holder.value.setText(item.getValue());

        // Order matters: disabled wins, then a colour resource of 0 falls back to the theme's
        // primary colour, else the given resource is used. For example, an enabled item with
        // colour resource 0 shows in the primary colour, and a disabled one with a set colour
        // still shows light grey.
        if (item.isDisabled()) {
            holder.value.setTextColor(Color.LTGRAY);
        } else if (item.getColorRes() == 0) {
            holder.value.setTextColor(ResourceUtil.getColor(holder.value.getContext(), R.attr.zenberel_color_primary));
        } else {
            holder.value.setTextColor(ContextCompat.getColor(holder.value.getContext(), item.getColorRes()));
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView label;
        final TextView value;

        ViewHolder(View v) {
            super(v);
            label = v.findViewById(R.id.label);
            value = v.findViewById(R.id.value);
        }
    }
}
