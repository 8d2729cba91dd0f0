/*
 * Builds the dashboard list of an activity screen: a challenge slider, a statistics summary, and
 * tappable cells for points, days, challenges, ranking, photos, videos and friends, each shown
 * only when its data and visible category allow. getItemCount lays out the rows and stores each
 * row's position in an index field, with -1 for a row left out. getItemViewType and
 * onBindViewHolder then match positions against those fields, so they rely on getItemCount having
 * run first, as RecyclerView does before binding. Tapping a cell asks the hosting ActivityFragment
 * to open the matching fragment, and onPause and onResume are forwarded to the slider's handler.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DaysListActivityFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.MoviesFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PhotosFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PointsListActivityFragment_;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.CellViewHolder;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.NumbersViewHolder;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment_;
import fr.zenberel.skiplus.modules.challenge.ui.view.ChallengeViewHolder;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.MyFriendsFragment_;
import fr.zenberel.skiplus.modules.ranking.ui.fragment.RankingFragment_;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.List;

public class ActivityRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; only the slider and the summary have their own
     * layouts, every other row is a CELL.
     */
    private static final int CHALLENGE = 0;
    private static final int NUMBERS = 1;
    private static final int CELL = 2;

    private Context mContext;
    private List<Challenge> mChallenges;
    private List<Statistic> mStatistics;
    private List<Station> mStations;
    private Boolean mShouldAnimate;
    private int mNbDays;
    private int mPoints;
    /**
     * Zero means no rank is known yet and is shown as "-".
     */
    private int mRank = 0;
    /**
     * Row positions filled in by getItemCount; -1 marks a row that is not shown.
     */
    private int mChallengesSliderIndex;
    private int mStatisticNumberIndex;
    private int mRankingIndex;
    private int mFriendsIndex;
    private int mPointsIndex;
    private int mNbDaysIndex;
    private int mStationsPhotosIndex;
    private int mStationsMoviesIndex;
    private int mChallengesIndex;
    /**
     * The slider holder created most recently; onPause and onResume act on it.
     */
    private ChallengeViewHolder mCurrentChallenges;
    private ActivityFragment mActivityFragment;

    /**
     * Categories allowed on screen; getItemCount consults it for every optional row.
     */
    private final List<SkiPlusConfiguration.Category> visibleCategories;

    public ActivityRecyclerAdapter(Context context, ActivityFragment activityFragment, List<Challenge> challenges, List<Statistic> statistics, List<Station> stations, Boolean shouldAnimate, List<SkiPlusConfiguration.Category> visibleCategories) {
        mContext = context;
        mActivityFragment = activityFragment;
        mChallenges = challenges;
        mStatistics = statistics;
        mStations = stations;
        mShouldAnimate = shouldAnimate;
        mNbDays = 0;
        mPoints = 0;
        // Statistics must not be null here. Each statistic counts as one day and adds its badge
        // and height-gain points, e.g. two entries with 10+5 and 3+2 points give 2 days and 20
        // points.
        for (Statistic statistic : statistics) {
            mNbDays++;
            mPoints += statistic.getPointsBadges();
            mPoints += statistic.getPointsDenivele();
        }
        this.visibleCategories = visibleCategories;
    }

    /**
     * Stops the slider's handler; does nothing until a challenge row has been created, and
     * onResume below mirrors this.
     */
    public void onPause() {
        if (mCurrentChallenges != null) {
            mCurrentChallenges.stopHandler();
        }
    }

    public void onResume() {
        if (mCurrentChallenges != null) {
            mCurrentChallenges.startHandler();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case CHALLENGE:
                // Stops the handler of any previous slider before it is replaced, so only the
                // newest slider keeps running.
                onPause();
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_activity_challenges, parent, false);
                mCurrentChallenges = new ChallengeViewHolder(view, mContext, mActivityFragment, mChallenges);
                return mCurrentChallenges;
            case NUMBERS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_activity_numbers, parent, false);
                return new NumbersViewHolder(view, false);
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_activity_cell, parent, false);
                view.setVisibility(View.VISIBLE);
                // Generic row whose title, value and click target are filled per position in
                // onBindViewHolder.
                return new CellViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the holder to the type getItemViewType gave for the same position. The
        // slider position has no branch, since the ChallengeViewHolder receives its challenges
        // when constructed.
        if (position == mStatisticNumberIndex) {
            ((NumbersViewHolder) holder).setStatistics(mStatistics, mShouldAnimate);
        } else if (position == mRankingIndex) {
            ((CellViewHolder) holder).setTitleAndValue(mContext.getString(R.string.sp_ranking), mRank == 0 ? "-" : String.valueOf(mRank));
            ((CellViewHolder) holder).hideValue(false);
            ((CellViewHolder) holder).setOnClickListener(view -> mActivityFragment.startFragment(RankingFragment_.builder()));
        } else if (position == mFriendsIndex) {
            ((CellViewHolder) holder).setTitleAndValue(mContext.getString(R.string.fragment_activity_my_friends), "");
            ((CellViewHolder) holder).hideValue(true);
            ((CellViewHolder) holder).setOnClickListener(view -> mActivityFragment.startFragment(MyFriendsFragment_.builder()));
        } else if (position == mPointsIndex) {
            ((CellViewHolder) holder).setTitleAndValue(mContext.getString(R.string.fragment_activity_points), mStatistics != null ? "" + mPoints : "-");
            ((CellViewHolder) holder).hideValue(false);
            ((CellViewHolder) holder).setOnClickListener(view -> {
                PointsListActivityFragment_.FragmentBuilder_ fragmentBuilder = PointsListActivityFragment_.builder();
                mActivityFragment.startFragment(fragmentBuilder);
            });
        } else if (position == mNbDaysIndex) {
            ((CellViewHolder) holder).setTitleAndValue(mContext.getString(R.string.fragment_activity_days), mStatistics != null ? "" + mNbDays : "-");
            ((CellViewHolder) holder).hideValue(false);
            ((CellViewHolder) holder).setOnClickListener(view -> {
                DaysListActivityFragment_.FragmentBuilder_ fragmentBuilder = DaysListActivityFragment_.builder();
                mActivityFragment.startFragment(fragmentBuilder);
            });
        } else if (position == mChallengesIndex) {
            // The value shown is the total of badges won across all challenges, e.g. 2 and 3
            // badges give 5.
            int nbBadgeWon = 0;
            for (Challenge challenge : mChallenges) {
                nbBadgeWon += challenge.getNbBadgeWon();
            }
            ((CellViewHolder) holder).setTitleAndValue(mContext.getString(R.string.fragment_activity_challenges), "" + nbBadgeWon);
            ((CellViewHolder) holder).hideValue(false);
            ((CellViewHolder) holder).setOnClickListener(view -> {
                ChallengesFragment_.FragmentBuilder_ fragmentBuilder = ChallengesFragment_.builder();
                mActivityFragment.startFragment(fragmentBuilder);
            });
        } else if (position == mStationsPhotosIndex) {
            ((CellViewHolder) holder).setTitleAndValue(mContext.getString(R.string.fragment_activity_pictures), SkiPassManager.getInstance(mContext).getCurrentSkiPassMediaDisplayCount(MediaType.Photo));
            ((CellViewHolder) holder).hideValue(false);
            ((CellViewHolder) holder).setOnClickListener(view -> {
                // Opens the photo list; the count shown beside it is read from the current ski
                // pass's photo media, as the movie cell below does for videos.
                PhotosFragment_.FragmentBuilder_ fragmentBuilder = PhotosFragment_.builder();
                mActivityFragment.startFragment(fragmentBuilder);
            });
        } else if (position == mStationsMoviesIndex) {
            ((CellViewHolder) holder).setTitleAndValue(mContext.getString(R.string.fragment_activity_movies), SkiPassManager.getInstance(mContext).getCurrentSkiPassMediaDisplayCount(MediaType.Video));
            ((CellViewHolder) holder).hideValue(false);
            ((CellViewHolder) holder).setOnClickListener(view -> {
                MoviesFragment_.FragmentBuilder_ fragmentBuilder = MoviesFragment_.builder();
                mActivityFragment.startFragment(fragmentBuilder);
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When the slider is hidden its index is -1, which matches no position, so row 0 falls
        // through to the summary.
        if (position == mChallengesSliderIndex) {
            return CHALLENGE;
        } else if (position == mStatisticNumberIndex) {
            return NUMBERS;
        }
        return CELL;
    }

    @Override
    public int getItemCount() {
        // Recomputes the layout on each call, assigning positions in a fixed order: slider,
        // summary, points, days, then challenges, ranking, photos and videos only when statistics
        // exist, and friends last.
        int initialPosition = 0;
        // Challenge slider
        boolean hasChallengeSection =
                mChallenges.size() > 0
                        && visibleCategories.contains(SkiPlusConfiguration.Category.BRAND);

        // The slider needs at least one challenge and the BRAND category; when present, every
        // other row shifts down by one.
        if (hasChallengeSection) {
            mChallengesSliderIndex = 0;
            initialPosition = 1;
        } else {
            mChallengesSliderIndex = -1;
        }

        // The statistics summary row is always present.
        mStatisticNumberIndex = initialPosition;
        initialPosition++;

        // Add Points Cell, only when the points category is visible
        if (visibleCategories.contains(SkiPlusConfiguration.Category.POINTS)) {
            mPointsIndex = initialPosition;
            initialPosition++;
        } else {
            mPointsIndex = -1;
        }

        // Add Day Cell
        mNbDaysIndex = initialPosition;
        initialPosition++;

        // When statistics are null this block is skipped and the challenges, ranking, photos and
        // movies indexes are not reassigned here.
        if (mStatistics != null) {
            // Add Challenges cell
            if (mChallenges != null
                    && mChallenges.size() > 0
                    && visibleCategories.contains(SkiPlusConfiguration.Category.CHALLENGE)) {
                mChallengesIndex = initialPosition;
                initialPosition++;
            } else {
                mChallengesIndex = -1;
            }

            // Add Ranking Cell
            mRankingIndex = initialPosition;
            initialPosition++;

            // Add Photos and Movies Cell
            if ((hasPhotoRFID() && visibleCategories.contains(SkiPlusConfiguration.Category.PHOTO))) {
                mStationsPhotosIndex = initialPosition;
                initialPosition++;
            } else {
                mStationsPhotosIndex = -1;
            }

            if ((hasVideoRFID() && visibleCategories.contains(SkiPlusConfiguration.Category.VIDEO))) {
                mStationsMoviesIndex = initialPosition;
                initialPosition++;
            } else {
                mStationsMoviesIndex = -1;
            }

        }

        // Add Friends Cell
        if (visibleCategories.contains(SkiPlusConfiguration.Category.FRIENDS)) {

            mFriendsIndex = initialPosition;
            initialPosition++;
        } else {
            mFriendsIndex = -1;
        }

        // Example: slider shown, POINTS, CHALLENGE and FRIENDS visible, statistics present, no
        // photo or video: slider 0, summary 1, points 2, days 3, challenges 4, ranking 5, friends
        // 6, count 7.
        return initialPosition;
    }

    /**
     * For a single resort, checks whether the configured resort station has a nonzero photo RFID;
     * a missing station gives false. Otherwise any station in the list with a nonzero value is
     * enough.
     */
    private boolean hasPhotoRFID() {
        if (!ClientConfig.getInstance().isNotResort()) {
            Station station = TrackingDBHelper.getInstance(mContext).getStationWithId(ClientConfig.getInstance().skiPlusResortId);
            return station != null && station.getPhotoRFID() != 0;
        } else {
            for (Station station : mStations) {
                if (station.getPhotoRFID() != 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same rule as hasPhotoRFID, applied to the video RFID.
     */
    private boolean hasVideoRFID() {
        if (!ClientConfig.getInstance().isNotResort()) {
            Station station = TrackingDBHelper.getInstance(mContext).getStationWithId(ClientConfig.getInstance().skiPlusResortId);
            return station != null && station.getVideoRFID() != 0;
        } else {
            for (Station station : mStations) {
                if (station.getVideoRFID() != 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stores the rank and refreshes only the ranking row, skipped when that row is not shown.
     */
    public void setRank(int rank) {
        mRank = rank;
        if (mRankingIndex >= 0) {
            notifyItemChanged(mRankingIndex);
        }
    }

}
