/*
 * Binds each BaseItem to an lp_menu_search_result_item row. ViewHolder forwards taps by position
 * to fireOnClick of ArrayListRecyclerAdapter, which reaches the listener the fragment sets.
 * context must be set before the first row is created, which SearchResultAdapter_ does in its
 * constructor.
 */
package fr.zenberel.modules.menu.search.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.menu.R;

/**
 * Lists the items a search found, each by its name and description; a tap goes to the click
 * listener.
 */
public class SearchResultAdapter extends ArrayListRecyclerAdapter<BaseItem, SearchResultAdapter.ViewHolder> {

    /**
     * Used only to inflate rows; it stays null until the subclass sets it.
     */
    Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.lp_menu_search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseItem item = getItem(position);
        holder.name.setText(item.getName());
        // Rows without a description keep only their name.
        if (StringUtils.hasLength(item.getDescription())) {
            holder.description.setText(item.getDescription());
            // VISIBLE is set again because rows are reused: a row that hid its description for one
            // item would otherwise stay hidden for the next.
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows the row if items move after
                    // binding.
                    fireOnClick(getAdapterPosition());
                }
            });
        }
    }
}
