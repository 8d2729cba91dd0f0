/*
 * Fills a badge page from the local tracking database once the views are bound. The badge comes
 * from ARG_ID_BADGE. When ARG_ID_CHALLENGE is given, a matching per-challenge record replaces the
 * image, background and color. Images load from the web service base plus the stored paths.
 * Obtained badges show the won date and check icon instead of the to-win text, and the map link
 * appears only for criteria type pos and opens a map fragment for this single badge.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.activity.BadgeMapFragment;
import fr.zenberel.skiplus.modules.challenge.ui.activity.BadgeMapFragment_;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.BadgeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A badge (argument ARG_ID_BADGE): its pictures (as the challenge ARG_ID_CHALLENGE shows it, when
 * given), name, description, points, and the day it was won or that it is still to win; a badge
 * won at a place opens its map.
 */
public class BadgeFragment extends AbstractModuleFragment {

    public static final String ARG_ID_BADGE = "ARG_ID_BADGE";
    public static final String ARG_ID_CHALLENGE = "ARG_ID_CHALLENGE";

    protected ImageView backgroundImage;
    protected ImageView badgeImage;
    protected TextView badgeTitleTextView;
    protected TextView descriptionBadgeTextView;
    protected TextView pointsBadgeTextView;
    protected TextView badgeWonTextView;
    protected TextView badgeToWonTextView;
    protected ImageView checkIcon;
    protected View seeOnMap;
    protected View seeOnMapSeparator;
    protected RelativeLayout relativeLayout;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(context.getString(R.string.sp_badge_title));
    }

    /**
     * With no arguments, or no badge matching the id, the views stay as inflated; a missing
     * ARG_ID_BADGE key reads as 0.
     */
    public void afterViews() {
        Bundle args = getArguments();
        TrackingDBHelper db = TrackingDBHelper.getInstance(getActivity());
        final Badge badge = args != null ? db.searchBadgeWithId(args.getInt(ARG_ID_BADGE)) : null;
        if (badge == null) {
            return;
        }

        String image = badge.getImage();
        String background = badge.getBackground();
        String color = badge.getBackgroundColor();
        // The challenge record replaces all three values together or none of them, so a match with
        // a null field clears that part instead of falling back to the badge's own value.
        if (args.containsKey(ARG_ID_CHALLENGE)) {
            BadgeChallenge badgeChallenge = db.searchBadgeChallengeWithIdChallengeAndBadge(args.getInt(ARG_ID_CHALLENGE), badge.getId());
            if (badgeChallenge != null) {
                image = badgeChallenge.getImage();
                background = badgeChallenge.getBackground();
                color = badgeChallenge.getBackgroundColor();
            }
        }
        String baseUrlImage = ConfigHelper.getInstance(getActivity()).getURLWebService();
        relativeLayout.setBackgroundColor(ColorUtils.parseColor(color, Color.LTGRAY));
        if (StringUtils.hasLength(image)) {
            SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + image, badgeImage, true, false);
        }
        if (StringUtils.hasLength(background)) {
            SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + background, backgroundImage, false, true);
        }

        badgeTitleTextView.setText(badge.getName());
        descriptionBadgeTextView.setText(badge.getDescription());
        pointsBadgeTextView.setText(getString(R.string.sp_badge_points, badge.getPoints()));
        if (badge.isObtained()) {
            // dateObtained is in seconds
            String day = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(badge.getDateObtained() * 1000));
            badgeWonTextView.setText(getString(R.string.sp_badge_won, day));
        }
        // All three visibilities are set on every call, so the views follow the badge's current
        // state if afterViews runs again.
        checkIcon.setVisibility(badge.isObtained() ? View.VISIBLE : View.GONE);
        badgeWonTextView.setVisibility(badge.isObtained() ? View.VISIBLE : View.GONE);
        badgeToWonTextView.setVisibility(badge.isObtained() ? View.GONE : View.VISIBLE);

        // The constant comes first, so a null criteria type simply hides the map link.
        boolean hasPosition = "pos".equals(badge.getCriteriaType());
        seeOnMap.setVisibility(hasPosition ? View.VISIBLE : View.GONE);
        seeOnMapSeparator.setVisibility(hasPosition ? View.VISIBLE : View.GONE);
        // The listener is set even while the link is hidden. The list holds only this badge's id
        // and is passed under the BADGES argument.
        seeOnMap.setOnClickListener(view -> {
            ArrayList<Integer> badgeIds = new ArrayList<>();
            badgeIds.add(badge.getId());
            startFragment(BadgeMapFragment_.builder().arg(BadgeMapFragment.BADGES, badgeIds));
        });
    }
}
