/*
 * Shows the badges of one challenge in a grid under a header view, and lets the user share a
 * rendered image of that challenge. Data flows from loadData, which reads the challenge's badges
 * from TrackingDBHelper and pairs each one with its BadgeChallenge entry, into refresh, which
 * installs a new BadgesGridAdapter. A broadcast receiver, registered only between onResume and
 * onPause, reloads the grid when the package's badge-unlocked action arrives. Sharing shows a
 * progress dialog, downloads two images into an inflated share layout one after the other, renders
 * that layout to a file and hands it to ShareUtils; download errors and thrown exceptions end in
 * showErrorShare.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.ui.HeaderGridView;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.adapter.BadgesGridAdapter;
import fr.zenberel.skiplus.modules.challenge.ui.view.ChallengeFragmentHeader;
import fr.zenberel.skiplus.modules.challenge.ui.view.ChallengeFragmentHeader_;
import fr.zenberel.skiplus.modules.tracking.ui.utils.MediaUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.BadgeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChallengeFragment extends AbstractModuleFragment {

    public static final String ARG_ID_CHALLENGE = "ARG_ID_CHALLENGE";

    // Attributs
    private Boolean animate = true;
    /**
     * Challenge whose badges are shown; this class reads it but never assigns it, and
     * ChallengeFragment_ fills it from the fragment arguments before onCreate. The header,
     * loadData, the adapter and the share flow all read it.
     */
    Challenge challenge;

    // Views
    HeaderGridView gridView;
    /**
     * A new dialog is created for each share and dismissed either after sharing or in
     * showErrorShare, so showErrorShare expects shareChallenge to have run first.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Non-null exactly while registered, so onResume and onPause use it as the registration flag
     * and the receiver is never registered twice.
     */
    private BadgeUnlockedReceiver mBadgeReceiver;

    /**
     * Keeps the base top-bar setup and changes only its title.
     */
    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);

        // Custom title
        topBarConfig.setTitle(getString(R.string.challenges));
    }

    /**
     * ChallengeFragment_ calls this from onViewChanged after binding gridView, so the grid exists
     * here. The header is added before loadData, so it is already in place when refresh sets the
     * first adapter, and it gets the same animate flag that first adapter will use.
     */
    void afterViews() {
        ChallengeFragmentHeader header = ChallengeFragmentHeader_.build(getActivity());
        header.setChallengeAndBadge(this, challenge, animate);
        gridView.addHeaderView(header);
        loadData();
    }

    /**
     * Reloads the badges on the badge-unlocked action; the action check repeats the registered
     * filter's package-prefixed name, and any other intent is ignored.
     */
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
        super.onResume();
        // Register broadcast receiver for unlocked badges
        if (null == mBadgeReceiver) {
            mBadgeReceiver = new BadgeUnlockedReceiver();
            // The action is the package name with BADGE_UNLOCKED_INTENT appended directly, with no
            // separator, so senders must build it exactly this way to be received.
            getActivity().registerReceiver(mBadgeReceiver,
                    new IntentFilter(getActivity().getPackageName() + "BADGE_UNLOCKED_INTENT"));
        }
    }

    @Override
    public void onPause() {
        if (mBadgeReceiver != null) {
            getActivity().unregisterReceiver(mBadgeReceiver);
        }
        // Cleared after unregistering so that the next onResume registers a fresh receiver.
        mBadgeReceiver = null;
        super.onPause();
    }

    /**
     * Builds badgeChallengeList in parallel with badgeList, so that index i pairs with badge i.
     * ChallengeFragment_ runs this on a background thread, and its refresh override moves the
     * result to the main thread. Any Throwable is logged and the grid keeps its previous adapter.
     */
    protected void loadData() {
        try {
            List<Badge> badgeList = TrackingDBHelper.getInstance(getActivity())
                    .getBadgeListForChallenge(challenge.getId());
            BadgeChallenge badgeChallengeToAdd = null;
            ArrayList<BadgeChallenge> badgeChallengeList = new ArrayList<>();
            for (Badge badge : badgeList) {
                if (challenge != null) {
                    for (BadgeChallenge badgeChallenge : badge.getBadgeChallengeList()) {
                        // The first entry whose challenge id equals this challenge's id is taken,
                        // and the search stops there.
                        if (badgeChallenge.getChallenge().getId() == challenge.getId()) {
                            badgeChallengeToAdd = badgeChallenge;
                            break;
                        }
                    }
                    // One entry is added per badge, so both lists keep the same length and order
                    // for the adapter.
                    badgeChallengeList.add(badgeChallengeToAdd);
                }
            }
            refresh(badgeList, badgeChallengeList);
        } catch (Throwable e) {
            Logger.warn("", e);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add share item
        inflater.inflate(fr.zenberel.modules.common.R.menu.lp_common_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuShare comes from the common share menu inflated above; any other item goes to the
        // base class.
        if (item.getItemId() == fr.zenberel.modules.common.R.id.menuShare) {
            shareChallenge();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing without a challenge. The indeterminate dialog is shown before the downloads
     * because takeScreenShot returns at once and finishes asynchronously through Picasso
     * callbacks.
     */
    public void shareChallenge() {
        if (challenge != null) {

            mProgressDialog = new ProgressDialog(getActivity());
            // Show progress dialog
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();

            takeScreenShot();
        }
    }

    /**
     * The share layout is inflated without a parent and is never shown; it is only filled and
     * drawn into a file. The icon download starts only in the background's onSuccess, so both
     * images are loaded before rendering, and a failure in either download goes straight to
     * showErrorShare.
     */
    protected void takeScreenShot() {

        // Load badge view for share
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_badge, null, false);
        // The challenge's background and image paths are appended to this web-service base URL.
        final String baseUrlImage = ConfigHelper.getInstance(getActivity()).getURLWebService();

        // Download background image
        ImageView backgroundView = view.findViewById(R.id.background);
        Picasso.get().load(baseUrlImage + challenge.getBackground()).into(backgroundView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Download icon image
                ImageView imageView = view.findViewById(R.id.image);
                Picasso.get().load(baseUrlImage + challenge.getImage()).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Leave time for view rendering
                        Handler handler = new Handler();
                        // The 10 ms delay gives the image views time to take their new content
                        // before the view is drawn into a bitmap. Handler() binds to the thread
                        // running this callback, which Picasso delivers on the main thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isActivityFinished()) {
                                        return;
                                    }

                                    // Create bitmap
                                    File file = MediaUtils.getFileFromView(view, 500, 500);

                                    if (file != null) {
                                        // The cast of the divisor makes the division
                                        // floating-point, so partial progress is not truncated to
                                        // zero. For example, 3 badges won out of 4 gives 0.75,
                                        // which picks the progress message with (int)(0.75 * 100)
                                        // = 75.
                                        float lProgression = (challenge.getNbBadgeWon() / (float) challenge.getNbBadge());
                                        String shareMessage;
                                        // Exact comparisons work at the two ends: equal counts
                                        // give exactly 1.0 (won), and zero badges won gives
                                        // exactly 0 (started).
                                        if (lProgression == 1.0f) {
                                            // Challenge won
                                            shareMessage = getString(R.string.sp_share_challenge_won_message, challenge.getName());

                                        } else if (lProgression == 0) {
                                            // Challenge just started
                                            shareMessage = getString(R.string.sp_share_challenge_started_message, challenge.getName());
                                        } else {
                                            shareMessage = getString(R.string.sp_share_challenge_progress_message,
                                                    (int) (lProgression * 100), challenge.getName());
                                        }

                                        // Share
                                        ShareUtils.shareFile(getContext(), null, shareMessage, file, "image/*");

                                    }

                                    // Hide progress dialog
                                    mProgressDialog.dismiss();
                                } catch (Throwable t) {
                                    // Rendering and sharing errors land here too, and
                                    // showErrorShare dismisses the dialog.
                                    Logger.warn("", t);
                                    showErrorShare();
                                }
                            }
                        }, 10);
                    }

                    @Override
                    public void onError(Exception e) {
                        showErrorShare();
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                showErrorShare();
            }
        });

    }

    /**
     * Dismisses the progress dialog, then builds the alert only while the fragment still has a
     * context; once the fragment is detached, only the dismissal happens.
     */
    protected void showErrorShare() {
        mProgressDialog.dismiss();
        Context context = getContext();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.sp_share_error_downloading_image_message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Builds a fresh adapter over both lists on each call. The animation is requested only for the
     * first adapter, and afterwards animate stays false. Nothing happens while the fragment has no
     * activity.
     */
    protected void refresh(List<Badge> badgeList, ArrayList<BadgeChallenge> badgeChallengeList) {
        if (getActivity() != null) {
            gridView.setAdapter(new BadgesGridAdapter(getActivity(), R.layout.grid_badges_item, this, challenge,
                    badgeList, badgeChallengeList, animate, 6));
            animate = false;
        }
    }
}
