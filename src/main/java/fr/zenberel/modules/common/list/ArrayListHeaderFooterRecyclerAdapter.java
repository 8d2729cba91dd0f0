/*
 * Wraps the list adapter so that added views appear before and after the items. Every adapter
 * position maps into one of three ranges: headers, items, footers. Item rows are inflated from
 * getItemLayoutId and bound by the subclass using item indexes. Headers and footers are shown
 * through FixedViewHolder frames.
 */
package fr.zenberel.modules.common.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that shows fixed views above and below its items. Item positions given to the
 * subclass and to the click listener count the items only; the view holders report the adapter
 * position to fireOnClick, which leaves the headers out.
 */
public abstract class ArrayListHeaderFooterRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends ArrayListRecyclerAdapter<T, RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    /**
     * The layout of one item row.
     */
    @LayoutRes
    protected abstract int getItemLayoutId();

    /**
     * Builds the subclass's holder around a freshly inflated item row.
     */
    public abstract VH onCreateViewHolder(View itemView);

    /**
     * position is the item's index in the list, with the headers already subtracted.
     */
    public abstract void onBindViewHolder(VH holder, T item, int position);

    public void addHeader(View header) {
        headers.add(header);
        // A full refresh, since every later position shifts by one.
        notifyDataSetChanged();
    }

    public void addFooter(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 items and 1 footer make 8 rows.
        return headers.size() + super.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER;
        }
        // In that example, positions 0–1 are headers, 2–6 are items and 7 is the footer.
        if (position >= headers.size() + super.getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // Inflated without attaching, so that RecyclerView adds the row itself.
            return onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
        }
        // Headers and footers go into a frame of their own, since RecyclerView may reuse a holder
        // for another header position.
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FixedViewHolder(frame);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            // Footer index in the example: position 7 − 2 − 5 = 0.
            View fixedView = position < headers.size()
                    ? headers.get(position)
                    : footers.get(position - headers.size() - super.getItemCount());
            ((FixedViewHolder) holder).show(fixedView);
        } else {
            // Adapter position 4 with 2 headers binds item 2.
            int itemPosition = position - headers.size();
            onBindViewHolder((VH) holder, getItem(itemPosition), itemPosition);
        }
    }

    @Override
    protected void fireOnClick(int adapterPosition) {
        // Converts to an item index: adapter position 3 with 2 headers fires for item 1. A header
        // position gives a negative index, which the base class ignores.
        super.fireOnClick(adapterPosition - headers.size());
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {

        FixedViewHolder(FrameLayout frame) {
            super(frame);
        }

        void show(View fixedView) {
            FrameLayout frame = (FrameLayout) itemView;
            // Leaves the frame as it is when it already shows exactly this view.
            if (frame.getChildCount() == 1 && frame.getChildAt(0) == fixedView) {
                return;
            }
            frame.removeAllViews();
            // A view may have only one parent, so it is detached from whatever frame showed it
            // before; addView would reject it otherwise.
            if (fixedView.getParent() instanceof ViewGroup) {
                ((ViewGroup) fixedView.getParent()).removeView(fixedView);
            }
            frame.addView(fixedView);
        }
    }
}
