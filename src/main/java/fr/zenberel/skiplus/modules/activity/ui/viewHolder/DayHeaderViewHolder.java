/*
 * Shows a season label in a section header row; the text view is found once and replaced on each
 * bind.
 */
package fr.zenberel.skiplus.modules.activity.ui.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.skiplus.modules.activity.R;

public class DayHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mSeasonView;

    public DayHeaderViewHolder(View itemView) {
        super(itemView);
        mSeasonView = itemView.findViewById(R.id.season);
    }

    public void setSeason(String season) {
        mSeasonView.setText(season);
    }
}
