/*
 * Sends a tap anywhere on the cell to a callback, along with the cell's adapter position. The
 * click listener reads callback when the tap happens, so the callback can be set or replaced after
 * construction. Taps before a callback is set are dropped.
 */
package fr.zenberel.modules.common.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A cell of a menu or a bar that reports taps by position.
 */
public class BaseClickableViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClicked {
        void onItemClicked(int position);
    }

    private OnItemClicked callback;

    public BaseClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // While an adapter update is pending this position can be
                    // RecyclerView.NO_POSITION (-1); it is passed on unchanged.
                    callback.onItemClicked(getAdapterPosition());
                }
            }
        });
    }

    public void setCallback(OnItemClicked callback) {
        this.callback = callback;
    }
}
