/*
 * Badge view holder that also writes the badge's point count into R.id.points, after the base
 * class has filled the images and title.
 */
package fr.zenberel.skiplus.modules.challenge.ui.view;

import android.view.View;
import android.widget.TextView;

import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;

public class BadgeDetailViewHolder extends BadgeViewHolder {
    private final TextView mPointsView;
    public BadgeDetailViewHolder(View view) {
        super(view);
        mPointsView = (TextView) view.findViewById(R.id.points);
    }

    @Override
    public void setData(Badge badge) {
        super.setData(badge);
        // String.valueOf turns the points into text before display.
        mPointsView.setText(String.valueOf(badge.getPoints()));
    }

}
