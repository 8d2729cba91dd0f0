/*
 * Binds Challenge items into inflated rows: title, a badge counter, a progress bar capped at 100,
 * a background colour, and a front and a background image whose URLs are built from the web
 * service base URL. The base URL is read once in the constructor. A tap on a row reports the
 * holder's adapter position through fireOnClick.
 */
package fr.zenberel.skiplus.modules.stations.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.skiplus.modules.stations.R;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;

/**
 * Basic {@link RecyclerView} adapter with an hand-made list of {@link Challenge}.
 */
public class ChallengeListAdapter extends ArrayListRecyclerAdapter<Challenge, ChallengeListAdapter.ViewHolder> {
    private final int resource;
    /**
     * Image paths are appended to this prefix directly, with no separator added between them.
     */
    private final String baseUrlImage;

    /**
     * Constructor.
     *
     * @param context  the context used to read the web service configuration
     * @param resource the item layout to inflate
     */
    public ChallengeListAdapter(Context context, int resource) {
        this.resource = resource;
        // Read only here, so a later change to the web service configuration does not reach an
        // adapter that already exists.
        baseUrlImage = ConfigHelper.getInstance(context).getURLWebService();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(resource, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Challenge challenge = getItem(position);
        // Falls back to an opaque light grey when the challenge colour cannot be parsed.
        holder.backgroundImage.setBackgroundColor(ColorUtils.parseColor(challenge.getBackgroundColor(), 0xFFDDDDDD));
        holder.titleTextView.setText(challenge.getName());

        // For example, 3 badges won out of 5 shows "3/5". A total of zero or less clears the text,
        // so a recycled row does not keep the previous challenge's counter.
        if (challenge.getNbBadge() > 0) {
            holder.counterTextView.setText(challenge.getNbBadgeWon() + "/" + challenge.getNbBadge());
        } else {
            holder.counterTextView.setText("");
        }

        // Values below 100 are cast to int, which truncates (42.7 gives 42). Values of 100 or more
        // are pinned to 100.
        if (challenge.getPercentage() < 100) {
            holder.progressBar.setProgress((int) challenge.getPercentage());
        } else {
            holder.progressBar.setProgress(100);
        }

        SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + challenge.getImage(), holder.frontImage, true, false);
        // The colour set above is the view's background, so it stays behind the image loaded into
        // the same view.
        SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + challenge.getBackground(), holder.backgroundImage, false, true);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView frontImage;
        public final ImageView backgroundImage;
        public final TextView titleTextView;
        public final TextView counterTextView;
        public final ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            frontImage = (ImageView) view.findViewById(R.id.frontImage);
            backgroundImage = (ImageView) view.findViewById(R.id.backgroundImage);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            counterTextView = (TextView) view.findViewById(R.id.counterTextView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position to the adapter's click listeners as it
            // is.
            fireOnClick(getAdapterPosition());
        }
    }
}
