/*
 * Shows Filter items as buttons, highlights one as selected and reports the chosen Filter to an
 * OnFilterChange callback. addAll selects the first item of a new batch, and a click moves the
 * selection, then all rows are rebound so only the selected one is drawn white.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.Filter;

import java.util.List;

public class FilterAdapter
        extends ArrayListRecyclerAdapter<Filter, FilterAdapter.ViewHolder> {

    private final OnFilterChange callback;

    /**
     * Compared by reference in onBindViewHolder, so it must be an instance held in the list.
     */
    private Filter selected;

    public FilterAdapter(OnFilterChange callback) {
        this.callback = callback;
    }


    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FilterAdapter.ViewHolder(inflater.inflate(R.layout.lp_lifts_filter_item, parent, false));
    }

    @Override
    public void addAll(List<Filter> items) {

        if (items == null) {
            return;
        }

        // A non-empty batch makes its first element the selection, replacing any earlier choice.
        if (items.size() > 0) {
            selected = items.get(0);
        }
        // The callback fires only if items were present before this batch is added; filling an
        // empty adapter does not call it.
        if (getItemCount() > 0) {
            callback.onFilterChange(selected);
        }

        super.addAll(items);
    }

    @Override
    public void onBindViewHolder(FilterAdapter.ViewHolder holder, int position) {
        Filter item = getItem(position);
        // The selected item is white and the others opaque grey; the icon is tinted with the same
        // colour as the text.
        int color = (item == selected) ? Color.WHITE : 0xFFaFaFaF;
        holder.button.setCompoundDrawablesWithIntrinsicBounds(null, DrawableUtils.getTintedDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), item.getIcon()), color), null, null);
        holder.button.setText(item.getLabel());
        holder.button.setTextColor(color);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final Button button;

        ViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position >= 0) {
                selected = getItem(position);
                // Every row is rebound because the position of the previous selection is not
                // tracked.
                notifyItemRangeChanged(0, getItemCount());
                callback.onFilterChange(selected);
            }
        }
    }

    public interface OnFilterChange {
        void onFilterChange(Filter filter);
    }
}
