/*
 * Shows a list of challenges as an auto-scrolling carousel inside one RecyclerView row. Each page
 * displays a challenge's name, images and background color, and opens a challenge screen when
 * tapped. The pager adapter reports Integer.MAX_VALUE pages and maps each position onto the list
 * with a modulo, so the carousel looks endless. A Runnable on the holder's Handler moves the
 * indicator one page forward every 5 s. The page-change listener cancels that timer on each
 * scroll-state change and rearms it unless the user is dragging, and owners can pause or resume it
 * through stopHandler and startHandler.
 */
package fr.zenberel.skiplus.modules.challenge.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.ColorUtils;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.flipper.IconPagerAdapter;
import fr.zenberel.skiplus.modules.challenge.ui.flipper.SPIconPageIndicator;
import fr.zenberel.skiplus.modules.challenge.ui.flipper.ScrollerViewPager;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengeFragment_;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment_;
import fr.zenberel.skiplus.modules.tracking.ui.utils.SkiPlusImageUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.List;

public class ChallengeViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept as passed and read each time a page is built; the indicator receives its size only
     * once, at construction.
     */
    private final List<Challenge> mChallenges;
    private final Context mContext;
    private ScrollerViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private String mBaseUrlImage;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * holder; both the auto-advance runnable and the scroll listener use it.
     */
    private final Handler handler = new Handler();
    /**
     * Auto-advance step: when the next position would reach the adapter count it goes back to 0,
     * otherwise it moves one page forward. It then reposts itself after 5000 ms, so it repeats
     * until removeCallbacks is called. With getCount at Integer.MAX_VALUE, wrapping happens only
     * from position Integer.MAX_VALUE - 1.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Speed value 1000 is set before every automatic move; a user drag sets 200 instead in
            // the listener below.
            mViewPager.fixScrollSpeed(1000);
            if (mViewPager.getCurrentItem() + 1 >= mPagerAdapter.getCount()) {
                mIconPageIndicator.setCurrentItem(0);
            } else {
                mIconPageIndicator.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Pending non-animated jump back to page 0, scheduled only when a scroll settles on the last
     * adapter position; null when nothing is scheduled.
     */
    private Runnable mBackToFirstRunnable;
    private Handler mBackToFirstHandler;
    private final AbstractModuleFragment mActivityFragment;
    private SPIconPageIndicator mIconPageIndicator;

    /**
     * Pager adapter and icon source for the indicator; it builds each page on demand from
     * mChallenges and gives the same indicator icon for every index.
     */
    private class ChallengePageIndicator extends PagerAdapter implements IconPagerAdapter {


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the unbounded position onto the list: with 3 challenges, position 7 gives 7 % 3
            // = 1, the second challenge. The list must be non-empty, since a modulo by zero throws
            // ArithmeticException.
            final Challenge challenge = mChallenges.get(position % mChallenges.size());
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.challenge_view_holder, container, false);
            ImageView challengeImage = (ImageView) view.findViewById(R.id.challengeImage);
            ImageView backgroundImage = (ImageView) view.findViewById(R.id.backgroundImage);
            TextView title = (TextView) view.findViewById(R.id.title);

            title.setText(challenge.getName());

            // Image URLs are the web-service base URL with the challenge's relative path appended;
            // the two boolean flags are set differently for the foreground and the background
            // image.
            SkiPlusImageUtils.loadSmallThenBig(mBaseUrlImage + challenge.getImageRect(), challengeImage, true, false);
            SkiPlusImageUtils.loadSmallThenBig(mBaseUrlImage + challenge.getBackgroundRect(), backgroundImage, false, true);
            // Color.LTGRAY is passed as the default for the challenge's color string.
            backgroundImage.setBackgroundColor(ColorUtils.parseColor(challenge.getBackgroundColor(), Color.LTGRAY));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Children are read from the database at click time, so the destination
                    // reflects the current data rather than the data when the page was built.
                    List<Challenge> children = TrackingDBHelper.getInstance(mContext).getChildrenChallengeList(challenge.getId());
                    // A challenge without children opens its badges, as the challenges grid does
                    if (children.isEmpty()) {
                        mActivityFragment.startFragment(ChallengeFragment_.builder().challenge(challenge));
                    } else if (children.size() == 1) {
                        // A challenge with a single child challenge opens that child directly
                        Challenge currentChild = children.get(0);
                        mActivityFragment.startFragment(ChallengeFragment_.builder().challenge(currentChild));
                    } else {
                        // Several children open the challenge list for this parent instead.
                        mActivityFragment.startFragment(ChallengesFragment_.builder().arg("ARG_ID_CHALLENGE", challenge.getId()));
                    }
                }
            });

            // The page view is added to the container and returned as its own key, which
            // isViewFromObject and destroyItem rely on.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.sp_activity_indicator;
        }

        @Override
        public int getCount() {
            // A very large count makes the carousel look endless; the real item is always position
            // modulo the list size.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Binds the pager and indicator found in itemView, installs the adapter and arms the first 5 s
     * auto-advance.
     */
    public ChallengeViewHolder(View itemView, Context context,
                               AbstractModuleFragment activityFragment,
                               List<Challenge> challenges) {
        super(itemView);

        mContext = context;
        mActivityFragment = activityFragment;
        mChallenges = challenges;
        ConfigHelper config = ConfigHelper.getInstance(mContext);
        mBaseUrlImage = config.getURLWebService();

        mViewPager = (ScrollerViewPager) itemView.findViewById(R.id.viewPager);
        mIconPageIndicator = (SPIconPageIndicator) itemView.findViewById(R.id.indicator);

        mPagerAdapter = new ChallengePageIndicator();
        mViewPager.setAdapter(mPagerAdapter);

        mIconPageIndicator.setRealNbItems(challenges.size());
        mIconPageIndicator.setViewPager(mViewPager, challenges.size() * 4);

        mIconPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // Every state change cancels the pending auto-advance and any pending jump to page 0,
            // so at most one of each stays queued. While dragging, the timer stays off and the
            // slower speed 200 is set; any other state rearms the timer for 5 s.
            @Override
            public void onPageScrollStateChanged(int state) {
                handler.removeCallbacks(runnable);

                if (mBackToFirstHandler != null) {
                    mBackToFirstHandler.removeCallbacks(mBackToFirstRunnable);
                    mBackToFirstHandler = null;
                }

                if (state != ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.postDelayed(runnable, 5000);
                } else {
                    mViewPager.fixScrollSpeed(200);
                }

                // On settling at the last adapter position, Integer.MAX_VALUE - 1, the pager jumps
                // to page 0 without animation after 1 s; the next state change cancels that jump.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int lastIndex = mViewPager.getAdapter().getCount() - 1;
                    if (mViewPager.getCurrentItem() == lastIndex) {
                        mBackToFirstHandler = new Handler();
                        mBackToFirstRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mViewPager.setCurrentItem(0, false);
                            }
                        };
                        mBackToFirstHandler.postDelayed(mBackToFirstRunnable, 1000);
                    }
                }
            }
        });

        if (null != handler) {
            handler.postDelayed(runnable, 5000);
        }

    }

    /**
     * Removes every pending auto-advance post; the carousel stays still until startHandler or a
     * scroll-state change rearms it.
     */
    public void stopHandler() {
        handler.removeCallbacks(runnable);
    }

    public void startHandler() {
        // Removing first leaves exactly one pending post, so repeated calls do not stack timers
        // and speed up the carousel.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

}
