/*
 * Holds a list row with a title and a value text view, found once in the constructor. The binder
 * sets both texts, toggles the value's visibility and puts a click listener on the whole row.
 */
package fr.zenberel.skiplus.modules.activity.ui.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.skiplus.modules.activity.R;

public class CellViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleView;
    private final TextView mValueView;

    public CellViewHolder(View itemView) {
        super(itemView);
        mTitleView = itemView.findViewById(R.id.title);
        mValueView = itemView.findViewById(R.id.value);
    }

    public void setTitleAndValue(String title, String value) {
        mTitleView.setText(title);
        mValueView.setText(value);
    }

    /**
     * INVISIBLE keeps the value's space, so the title does not shift. The Boolean is unboxed, so a
     * null argument throws NullPointerException.
     */
    public void hideValue(Boolean hideValue) {
        if(hideValue) {
            mValueView.setVisibility(View.INVISIBLE);
        } else {
            mValueView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
