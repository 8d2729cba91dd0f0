/*
 * Fills a season header with the season label and a points figure, both passed in as ready-made
 * strings; views are found once in the constructor.
 */
package fr.zenberel.skiplus.modules.activity.ui.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.skiplus.modules.activity.R;

public class PointsHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mSeasonView;
    private final TextView mPointsView;

    public PointsHeaderViewHolder(View itemView) {
        super(itemView);
        mSeasonView = itemView.findViewById(R.id.season);
        mPointsView = itemView.findViewById(R.id.points);
    }

    public void setSeasonAndPoints(String season, String points) {
        mSeasonView.setText(season);
        mPointsView.setText(points);
    }
}
