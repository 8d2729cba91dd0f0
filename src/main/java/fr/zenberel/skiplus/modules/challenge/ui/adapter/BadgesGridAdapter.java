/*
 * Fills a grid with badge tiles, sizing each tile from the grid's width and dimming badges not yet
 * obtained. Colour and images come from an optional per-position BadgeChallenge, or else from the
 * Badge itself. getView inflates and sizes a tile once and keeps its views in a tag ViewHolder. On
 * every call it then rebinds data, may start an appear animation, and resets the click listener. A
 * click opens the badge screen with the badge id, plus the challenge id when a challenge was
 * given; the animation counters are state shared across all getView calls.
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
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgeFragment_;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.BadgeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class BadgesGridAdapter extends ArrayAdapter<Badge> {

    public static final String ARG_ID_CHALLENGE = "ARG_ID_CHALLENGE";
    public static final String ARG_ID_BADGE = "ARG_ID_BADGE";
    private final Context context;
    private final int resource;
    private Challenge mChallenge;
    private LayoutInflater mInflater;
    /**
     * Prefix joined to the relative image paths of badges; read once from ConfigHelper at
     * construction.
     */
    private String baseUrlImage;
    /**
     * Looked up by the same position as the badge list, so entry i decorates badge i; it may be
     * null or shorter than the badge list.
     */
    private ArrayList<BadgeChallenge> badgeChallengeList = new ArrayList<BadgeChallenge>();
    private AbstractModuleFragment mAbstractModuleFragment;

    /**
     * Number of tiles animated so far; it only grows, so at most mToAnimate tiles animate over the
     * adapter's life.
     */
    private int mAlreadyAnimated = 0;
    private int mToAnimate = 0;
    private Boolean mAnimate = true;


    /**
     * Base constructor; the public constructor calls it first so the context, inflater and base
     * URL are set before the other fields.
     */
    private BadgesGridAdapter(Context context, int resource, List<Badge> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.baseUrlImage = ConfigHelper.getInstance(context).getURLWebService();
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BadgesGridAdapter(Context context, int resource, AbstractModuleFragment abstractModuleFragment, Challenge challenge, List<Badge> list, ArrayList<BadgeChallenge> lstBadgeChallenge, Boolean animation, int toAnimate) {
        this(context, resource, list);
        // Replaces the empty default list; a null argument is accepted because getView checks for
        // null before indexing.
        this.badgeChallengeList = lstBadgeChallenge;
        mAbstractModuleFragment = abstractModuleFragment;
        mChallenge = challenge;
        mAnimate = animation;
        mToAnimate = toAnimate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Badge badge = this.getItem(position);
        String background = null;
        String badgeImage = null;
        String badgeBackground = null;

        // Tile side is a third of the grid's width with a floor of 110 px: a 450 px grid gives
        // 150, while a 300 px grid gives 100, so 110 is kept.
        int viewHeight = 110;
        if (parent.getWidth() / 3 > 110) {
            viewHeight = parent.getWidth() / 3;
        }

        ViewHolder holder;

        if (convertView == null) {
            convertView = this.mInflater.inflate(resource, parent, false);

            holder = new ViewHolder();
            holder.itemView = convertView;

            holder.badgeImage = (ImageView) convertView.findViewById(R.id.badgeImage);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.backgroundImage);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);

            // Sizing happens only when a tile is first inflated; a recycled tile keeps the size
            // computed then.
            convertView.setMinimumHeight(viewHeight);

            holder.backgroundImage.setMinimumHeight(viewHeight);
            holder.backgroundImage.setMaxHeight(viewHeight);
            ViewGroup.LayoutParams layoutParams = holder.backgroundImage.getLayoutParams();
            layoutParams.height = viewHeight;
            layoutParams.width = viewHeight;
            holder.backgroundImage.setLayoutParams(layoutParams);

            // The badge icon is a sixth of the grid's width, for example 75 px in a 450 px grid,
            // with no floor.
            holder.badgeImage.setMinimumHeight(parent.getWidth() / 6);
            holder.badgeImage.setMaxHeight(parent.getWidth() / 6);
            ViewGroup.LayoutParams layoutParams1 = holder.badgeImage.getLayoutParams();
            layoutParams1.height = parent.getWidth() / 6;
            layoutParams1.width = parent.getWidth() / 6;
            holder.badgeImage.setLayoutParams(layoutParams1);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A BadgeChallenge at this position overrides the badge's own colour and images; otherwise
        // the badge supplies them, and with neither all three stay null.
        if (badgeChallengeList != null && position < badgeChallengeList.size() && badgeChallengeList.get(position) != null) {

            BadgeChallenge badgeChallenge = badgeChallengeList.get(position);
            background = badgeChallenge.getBackgroundColor();
            badgeImage = badgeChallenge.getImage();
            badgeBackground = badgeChallenge.getBackground();

        } else if (badge != null) {
            background = badge.getBackgroundColor();
            badgeImage = badge.getImage();
            badgeBackground = badge.getBackground();
        }

        // Light grey is the default passed for when the colour string gives no usable colour.
        holder.backgroundImage.setBackgroundColor(ColorUtils.parseColor(background, Color.LTGRAY));

        holder.titleTextView.setText((badge != null) ? badge.getName() : "");
        // Obtained badges show at full opacity; unobtained or missing badges show at half.
        convertView.setAlpha((badge != null && badge.isObtained()) ? 1f : 0.5f);

        if (StringUtils.hasLength(badgeImage)) {
            // Image paths are appended to the web service base URL; a null or empty path skips the
            // load.
            SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + badgeImage, holder.badgeImage, true, false);
        }

        if (StringUtils.hasLength(badgeBackground)) {
            // The background image is requested at half the grid's width in both dimensions.
            SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + badgeBackground, holder.backgroundImage, parent.getWidth() / 2, parent.getWidth() / 2);
        }

        // The first mToAnimate calls with animation enabled animate, whatever their position,
        // since the counter is not tied to position.
        if (mAnimate && mAlreadyAnimated < mToAnimate) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.appear);
            // The start offset is derived from a Random seeded with the current time and created
            // anew for each animated tile.
            animation.setStartOffset(100 + (new Random(new Date().getTime()).nextInt() * 200) % 200);

            convertView.startAnimation(animation);
            mAlreadyAnimated++;
        }

        // The listener is reset on each call so a recycled tile opens the badge it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BadgeFragment_.FragmentBuilder_ fragmentBuilder = BadgeFragment_.builder();

                if (mChallenge != null) {
                    fragmentBuilder.arg(ARG_ID_CHALLENGE, mChallenge.getId());
                }

                // Without a badge nothing is started, even when the challenge id was already added
                // to the builder.
                if (badge != null) {
                    fragmentBuilder.arg(ARG_ID_BADGE, badge.getId());
                    mAbstractModuleFragment.startFragment(fragmentBuilder);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds one tile's views, stored as its tag so recycled tiles skip the findViewById lookups.
     */
    private class ViewHolder {
        public View itemView;
        public ImageView backgroundImage;
        public ImageView badgeImage;
        public TextView titleTextView;
    }

}
