/*
 * Holds the items behind a RecyclerView and sends insert and change notifications as items are
 * added or replaced. The first addAll on an empty adapter borrows the caller's list instead of
 * copying it. takeOwnItems copies that list before the adapter writes to it, so the caller's list
 * is never modified here.
 */
package fr.zenberel.modules.common.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, which the subclass binds to its view holders. The
 * view holders report taps with fireOnClick, which hands the item to the click listener.
 */
public abstract class ArrayListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Told which item was tapped, and where it is in the list.
     */
    public interface OnClickListener<T> {
        void onItemClick(int position, T item);
    }

    private List<T> items = new ArrayList<>();

    /**
     * False while items is the list given to addAll, which the adapter then never changes itself.
     */
    private boolean ownItems = true;

    private OnClickListener<T> onClickListener;

    public void setOnClickListener(OnClickListener<T> onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void add(T item) {
        // Copies a borrowed list first, so the caller's list is not changed.
        takeOwnItems();
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Appends the items; a null list adds nothing. An empty adapter takes the list itself, so that
     * what its owner changes in it (a sort, say) shows once the owner notifies the adapter.
     */
    public void addAll(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = this.items.size();
        // Example: an empty adapter given a list of 3 keeps that very list and reports inserts at
        // positions 0–2.
        if (start == 0) {
            this.items = items;
            ownItems = false;
        } else {
            takeOwnItems();
            this.items.addAll(items);
        }
        // start is the old size: 4 items plus 2 more notify a range starting at 4 with a count of
        // 2.
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Shows these items instead of the current ones; a null list empties the adapter.
     */
    public void replaceAll(List<T> items) {
        // Copied, so later changes to the caller's list do not reach the adapter.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<T>();
        ownItems = true;
        notifyDataSetChanged();
    }

    public void clear() {
        // A new list instead of clearing in place, so a borrowed list is left as it was.
        items = new ArrayList<>();
        ownItems = true;
        notifyDataSetChanged();
    }

    private void takeOwnItems() {
        if (!ownItems) {
            items = new ArrayList<>(items);
            ownItems = true;
        }
    }

    /**
     * Hands the item at this position to the click listener, if any; a position outside the list
     * (such as RecyclerView.NO_POSITION while an item is removed) is ignored.
     */
    protected void fireOnClick(int position) {
        if (onClickListener != null && position >= 0 && position < items.size()) {
            onClickListener.onItemClick(position, items.get(position));
        }
    }
}
