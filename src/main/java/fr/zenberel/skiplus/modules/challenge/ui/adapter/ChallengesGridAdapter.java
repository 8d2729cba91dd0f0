/*
 * Fills a grid with challenge tiles showing a background colour and image, an icon, the name, a
 * progress bar and a won/total badge counter. getView inflates and sizes a tile once and caches
 * its views in a tag ViewHolder. On every call it then binds the challenge's data, loads both
 * images from the web service base URL, and may animate the tile. It also hides the title when the
 * database lists child challenges for that challenge. The only state shared across calls is the
 * animation counter.
 */
package fr.zenberel.skiplus.modules.challenge.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.Date;
import java.util.List;
import java.util.Random;

public class ChallengesGridAdapter extends ArrayAdapter<Challenge> {

    private final Context context;
    private final int resource;
    private LayoutInflater mInflater;
    private String baseUrlImage;
    /**
     * When false, no tile animates.
     */
    private Boolean mAnimate;
    /**
     * Counts animated tiles and doubles as the next position allowed to animate.
     */
    private int mAlreadyAnimated = 0;

    public ChallengesGridAdapter(Context context, int resource, List<Challenge> objects, Boolean animate) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.baseUrlImage = ConfigHelper.getInstance(context).getURLWebService();
        this.mAnimate = animate;

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Challenge challenge = this.getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the root view gets no layout params generated from the
            // grid.
            convertView = this.mInflater.inflate(resource, null);

            holder = new ViewHolder();
            holder.challengeImage = (ImageView) convertView.findViewById(R.id.challengeImage);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.backgroundImage);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.counterTextView = (TextView) convertView.findViewById(R.id.counterTextView);

            // Tiles are sized only on first inflation. A 600 px wide grid gives a 300 px minimum
            // tile height and a 300 px square background. It also gives a 200 px square icon whose
            // minimum and maximum height are 150 px.
            convertView.setMinimumHeight(parent.getWidth() / 2);

            holder.backgroundImage.setMinimumHeight(parent.getWidth() / 2);
            holder.backgroundImage.setMaxHeight(parent.getWidth() / 2);
            ViewGroup.LayoutParams layoutParams = holder.backgroundImage.getLayoutParams();
            layoutParams.height = parent.getWidth() / 2;
            layoutParams.width = parent.getWidth() / 2;
            holder.backgroundImage.setLayoutParams(layoutParams);

            holder.challengeImage.setMinimumHeight(parent.getWidth() / 4);
            holder.challengeImage.setMaxHeight(parent.getWidth() / 4);
            ViewGroup.LayoutParams layoutParams1 = holder.challengeImage.getLayoutParams();
            layoutParams1.height = parent.getWidth() / 3;
            layoutParams1.width = parent.getWidth() / 3;
            holder.challengeImage.setLayoutParams(layoutParams1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Nothing is bound for a null item.
        if (challenge != null) {
            holder.backgroundImage.setBackgroundColor(ColorUtils.parseColor(challenge.getBackgroundColor(), Color.LTGRAY));
            holder.titleTextView.setText(challenge.getName());

            // Percentages of 100 or more fill the bar; lower values are cast to int first.
            if (challenge.getPercentage() < 100) {
                holder.progressBar.setProgress((int) (challenge.getPercentage()));
            } else {
                holder.progressBar.setProgress(100);
            }

            // The counter reads won over total, for example "3/8".
            holder.counterTextView.setText(challenge.getNbBadgeWon() + "/" + challenge.getNbBadge());
            Logger.debug("image : "+challenge.getImage());
            Logger.debug("background : "+challenge.getBackground());
            Logger.debug("width : "+parent.getWidth() / 2);

            // Both paths are appended to the base URL with no emptiness check; the background is
            // requested as a square of half the grid width.
            SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + challenge.getImage(), holder.challengeImage, true, true);

            SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + challenge.getBackground(), holder.backgroundImage, parent.getWidth() / 2,  parent.getWidth() / 2);

            // A tile animates only when the counter equals its position, so positions 0 to 5 each
            // animate once, in order. When position 0 is bound again the counter is already 1, so
            // it does not animate. A position bound out of order waits until the counter reaches
            // it.
            if (mAnimate && mAlreadyAnimated < 6 && mAlreadyAnimated == position) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.appear);
                animation.setStartOffset(100 + (new Random(new Date().getTime()).nextInt() * 200) % 200);

                convertView.startAnimation(animation);
                mAlreadyAnimated++;
            }
            // The database is queried on each bind; a challenge with at least one child challenge
            // has its title hidden.
            List<Challenge> list = TrackingDBHelper.getInstance(context).getChildrenChallengeList(challenge.getId());
            if (list.size() > 0) {
                holder.titleTextView.setVisibility(View.GONE);
            } else {
                holder.titleTextView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Cached views of one tile, stored as its tag so recycling skips the lookups.
     */
    private class ViewHolder {
        public ImageView backgroundImage;
        public ImageView challengeImage;
        public TextView titleTextView;
        public ProgressBar progressBar;
        public TextView counterTextView;
    }
}
