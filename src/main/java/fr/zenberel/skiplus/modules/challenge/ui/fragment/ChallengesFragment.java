/*
 * Shows a grid of challenges and drills into one on click. loadData picks the list from the
 * fragment arguments: a date range, the children of one challenge or, when neither applies, the
 * root challenges. refreshDisplay puts that list behind a new ChallengesGridAdapter. The list is
 * reloaded on every onResume and when the package's badge-unlocked broadcast arrives while the
 * fragment is resumed. gridViewItemClicked opens either the badge screen or another instance of
 * this fragment for the clicked challenge's children.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.GridView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.adapter.ChallengesGridAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.List;

public class ChallengesFragment extends AbstractModuleFragment {


    // Constants
    public final static String ARG_START_DATE = "ARG_START_DATE";
    public final static String ARG_END_DATE = "ARG_END_DATE";
    /**
     * Written by gridViewItemClicked into the next instance's arguments and read back by that
     * instance's loadData as the parent challenge id.
     */
    private static final String ARG_ID_CHALLENGE = "ARG_ID_CHALLENGE";

    // Attributes
    private Boolean animate = true;
    private List<Challenge> challenges;
    ChallengesGridAdapter adapter;

    // Views
    protected GridView gridView;
    /**
     * Non-null only while registered, between onResume and onPause.
     */
    private BadgeUnlockedReceiver mBadgeReceiver;

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);

        // Custom title
        topBarConfig.setTitle(getString(R.string.challenges));
    }

    public void afterViews() {
        loadData();
    }

    public class BadgeUnlockedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals(getActivity().getPackageName() + "BADGE_UNLOCKED_INTENT")) {
                loadData();
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume, whether or not the receiver was already set.
        super.onResume();
        // Register broadcast receiver for unlocked badges
        if (null == mBadgeReceiver) {
            mBadgeReceiver = new BadgeUnlockedReceiver();
            getActivity().registerReceiver(mBadgeReceiver,
                    new IntentFilter(getActivity().getPackageName() + "BADGE_UNLOCKED_INTENT"));
        }
        // Refresh data
        loadData();
    }

    @Override
    public void onPause() {

        // Clear receivers
        if (mBadgeReceiver != null) {
            getActivity().unregisterReceiver(mBadgeReceiver);
        }
        mBadgeReceiver = null;
        super.onPause();
    }

    /**
     * The date range is used only when both date keys are present; with only one, the id branch
     * runs instead. A missing id reads as -1, which skips the children query.
     */
    public void loadData() {
        Bundle args = this.getArguments();
        challenges = null;
        if (args != null) {
            if (args.containsKey(ARG_START_DATE) && args.containsKey(ARG_END_DATE)) {
                challenges = TrackingDBHelper.getInstance(getActivity()).getChallengeListForDates(getArguments().getLong(ARG_START_DATE), getArguments().getLong(ARG_END_DATE));
            } else {
                int idChallenge = getArguments().getInt(ARG_ID_CHALLENGE, -1);
                Logger.debug("ID CHALLENGE:" + idChallenge);
                if (idChallenge != -1) {
                    challenges = TrackingDBHelper.getInstance(getActivity()).getChildrenChallengeList(idChallenge);
                }
            }
        }
        // If no branch loaded anything, the root challenges are used. challenges is cleared at the
        // start of each call, so this fallback reloads the current root list every time.
        if (challenges == null) {
            challenges = TrackingDBHelper.getInstance(getActivity()).getRootChallengeList();
        }
        refreshDisplay();
    }

    public void refreshDisplay() {
        // Leaves the grid as it is while the fragment is detached; otherwise only the first
        // adapter animates.
        if (getActivity() == null) {
            return;
        }
        // Each load gets an adapter over the list it has just read.
        adapter = new ChallengesGridAdapter(getActivity(), R.layout.grid_challenges_item, challenges, animate);
        animate = false;
        gridView.setAdapter(adapter);
    }

    /**
     * The number of children decides what opens. None opens ChallengeFragment_ for the clicked
     * challenge. Exactly one recurses into that child, so single-child levels are skipped. More
     * opens a new ChallengesFragment_ for the clicked id. For example, if A has one child B and B
     * has three children, clicking A recurses to B and opens the list of B's three children.
     */
    protected void gridViewItemClicked(Challenge challenge) {
        List<Challenge> challengeList = TrackingDBHelper.getInstance(getActivity()).getChildrenChallengeList(challenge.getId());
        if (challengeList.size() == 0) {
            // No children challenge, display badges
            startFragment(ChallengeFragment_.builder().challenge(challenge));
        } else if (challengeList.size() == 1) {
            // Only one children challenge
            gridViewItemClicked(challengeList.get(0));
        } else {
            ChallengesFragment_.FragmentBuilder_ moduleFragmentBuilder = ChallengesFragment_.builder();
            moduleFragmentBuilder.arg(ARG_ID_CHALLENGE, challenge.getId());
            startFragment(moduleFragmentBuilder);
        }
    }
}
