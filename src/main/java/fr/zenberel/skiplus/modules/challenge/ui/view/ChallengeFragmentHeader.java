/*
 * Header view for a challenge screen, with its child views bound by @ViewById. afterViews stores
 * the web-service base URL, and setChallengeAndBadge then fills the title, badge count,
 * description, progress, images and the optional gift and map links. The map link is shown only
 * when a badge of the challenge, read from TrackingDBHelper, has criteria type "pos", and clicking
 * it starts BadgeMapFragment_ with the ids of those badges.
 */
package fr.zenberel.skiplus.modules.challenge.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.activity.BadgeMapFragment;
import fr.zenberel.skiplus.modules.challenge.ui.activity.BadgeMapFragment_;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EViewGroup(R.layout.fragment_challenge_header)
public class ChallengeFragmentHeader extends LinearLayout {
	@ViewById
	ImageView backgroundImage;
	@ViewById
	ImageView challengeImage;
	@ViewById
	TextView badges;
	@ViewById
	TextView titleTextView;
	@ViewById
	ProgressBar progressBar;
	@ViewById
	TextView descriptionTextView;
	@ViewById
	TextView seeGiftTextView;
	@ViewById
	View seeGiftSeparatorView;
    @ViewById
    View seeOnMap;

	/**
	 * Set in afterViews; if still null, Java concatenation yields URLs such as "null" followed by
	 * the image path.
	 */
	private String baseUrlImage;
    public ChallengeFragmentHeader(Context context) {
        super(context);
    }

    public ChallengeFragmentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeFragmentHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
	
	@AfterViews
	public void afterViews() {
		baseUrlImage = ConfigHelper.getInstance(getContext()).getURLWebService();
	}

	/**
	 * Expects the views to be bound and challenge to be non-null; abstractModuleFragment is used
	 * only when the map link is clicked.
	 */
	public void setChallengeAndBadge(final AbstractModuleFragment abstractModuleFragment, final Challenge challenge, final Boolean isClickable) {

		if (challenge.getGiftUrl() == null) {
			seeGiftTextView.setVisibility(GONE);
			seeGiftSeparatorView.setVisibility(GONE);
		} else {
			seeGiftTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The gift URL is read again at click time and the browser opens only if it is
					// still non-null.
					if (challenge.getGiftUrl() != null) {
						IntentUtils.launchWebBrowser(getContext(), challenge.getGiftUrl());
					}
				}
			});
		}
		titleTextView.setText(challenge.getName());
		// For example 3 won out of 5 fills NB_BADGES_WON_ON_TOTAL2 with 3 and 5; a total of 0
		// leaves the text empty.
		if (challenge.getNbBadge() > 0) {
			badges.setText(getContext().getString(R.string.NB_BADGES_WON_ON_TOTAL2, challenge.getNbBadgeWon(), challenge.getNbBadge()));
		} else {
			badges.setText("");
		}
		descriptionTextView.setText(challenge.getDescription());
		// Values under 100 are cast, so 42.7 becomes 42; anything 100 or above is clamped, so 120
		// becomes 100.
		if (challenge.getPercentage() < 100) {
			progressBar.setProgress((int) challenge.getPercentage());
		} else {
			progressBar.setProgress(100);
		}

		backgroundImage.setBackgroundColor(ColorUtils.parseColor(challenge.getBackgroundColor(), Color.LTGRAY));

		// Image / Background image
		SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + challenge.getImageRect(), challengeImage, true, false);

		SkiPlusImageUtils.loadSmallThenBig(baseUrlImage + challenge.getBackgroundRect(), backgroundImage, false, true);

        // The badge list is queried on the calling thread and captured for the click handler
        // below.
        final List<Badge> badgeList = TrackingDBHelper.getInstance(getContext()).getBadgeListForChallenge(challenge.getId());
        if(badgeHasPosition(badgeList)) {
            seeOnMap.setVisibility(VISIBLE);
            seeOnMap.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only "pos" badges are collected; for badges with ids 4 ("pos"), 5 (other
                    // type) and 7 ("pos"), the map receives [4, 7].
                    ArrayList<Integer> badgeIds=new ArrayList<Integer>();
                    for(Badge badge:badgeList){
                        if(badge.getCriteriaType()!=null && badge.getCriteriaType().equals("pos")){
                            badgeIds.add(badge.getId());
                        }
                    }
                    abstractModuleFragment.startFragment(BadgeMapFragment_.builder().arg(BadgeMapFragment.BADGES, badgeIds));
                }
            });
        }else{
            seeOnMap.setVisibility(GONE);
        }
	}

    /**
     * Returns on the first badge with criteria type "pos"; an empty list gives false.
     */
    private Boolean badgeHasPosition(List<Badge> badges) {
        for (Badge badge:badges) {
            if(badge.getCriteriaType()!=null && badge.getCriteriaType().equals("pos")){
                return true;
            }
        }
        return false;
    }
}
