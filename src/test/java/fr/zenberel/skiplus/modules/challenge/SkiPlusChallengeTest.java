package fr.zenberel.skiplus.modules.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.skiplus.modules.SkiPlusTestSupport;
import fr.zenberel.skiplus.modules.challenge.ui.activity.BadgeMapFragment;
import fr.zenberel.skiplus.modules.challenge.ui.flipper.SPIconPageIndicator;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgeFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengeFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengeFragment_;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment_;
import fr.zenberel.skiplus.modules.challenge.ui.view.ChallengeViewHolder;
import fr.zenberel.skiplus.modules.ranking.ui.fragment.RankingFragment_;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ChallengeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.time.Duration;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Ski+ challenges, badges and ranking screens over the synced sample data: which screen a
 * challenge opens, the endless carousel, a badge's map and detail, the ranking's sorts and
 * columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every entry of the ranking
public class SkiPlusChallengeTest {

    /** Roots 1 (children 2 and 3) and 4 (none); badges 10 and 12 "pos" (12 won); the ranking of season 5. */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        SkiPlusTestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current() instanceof DashboardFragment);
        SkiPlusTestSupport.sync(activity);
    }

    @Test
    public void aChallengeOpensItsBadgesItsOnlyChildOrItsChildren() throws Exception {
        show(ChallengesFragment_.builder().build());
        GridView roots = grid();
        assertEquals(2, roots.getAdapter().getCount());
        tap(roots, 1);
        assertEquals("no child: its badges", 4, shownChallenge().getId());

        show(ChallengesFragment_.builder().build());
        tap(grid(), 0);
        assertTrue(current() instanceof ChallengesFragment);
        assertEquals("two children: their grid", 2, grid().getAdapter().getCount());

        TrackingDBHelper.getInstance(activity).getDao(ChallengeChallenge.class).executeRaw("DELETE FROM challengechallenge WHERE CHILD_ID = ?", "3");
        show(ChallengesFragment_.builder().build());
        tap(grid(), 0);
        assertEquals("one child: that child's badges", 2, shownChallenge().getId());
    }

    @Test
    public void aChallengeGridShowsTheBadgesWonSinceItOpened() {
        show(ChallengesFragment_.builder().arg("ARG_ID_CHALLENGE", 1).build());
        GridView children = grid();
        assertEquals("0/2", counter(children, 0));

        TrackingDBHelper db = TrackingDBHelper.getInstance(activity);
        Badge badge = db.searchBadgeWithId(10);
        badge.setObtained(true);
        db.updateBadge(badge);
        db.computePercentage();
        activity.sendBroadcast(new Intent(activity.getPackageName() + TrackingSyncService.BADGE_UNLOCKED_INTENT));
        RecordingCallback.await(() -> "1/2".equals(counter(children, 0)));
    }

    @Test
    public void theCarouselTurnsEndlesslyAndOpensAChallengeWithoutChildren() {
        View row = activity.getLayoutInflater().inflate(R.layout.fragment_activity_challenges, null);
        activity.addContentView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        new ChallengeViewHolder(row, activity, (AbstractModuleFragment) current(), TrackingDBHelper.getInstance(activity).getRootChallengeList());
        ViewPager pager = row.findViewById(R.id.viewPager);
        SPIconPageIndicator indicator = row.findViewById(R.id.indicator);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(0).isSelected());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("the next page after 5 s", 9, pager.getCurrentItem());
        assertTrue("page 9 of an endless pager shows the second of two", indicator.getChildAt(1).isSelected());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ("First day".contentEquals(((TextView) page.findViewById(R.id.title)).getText())) {
                page.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("challenge 4 has no child: its badges", current() instanceof ChallengeFragment);
    }

    @Test
    public void aBadgeIsOnItsMapAtTheCentreOfItsBoxAndOpensFromThere() {
        show(ChallengeFragment_.builder().challenge(TrackingDBHelper.getInstance(activity).searchChallengeWithId(2)).build());
        View seeOnMap = current().getView().findViewById(R.id.seeOnMap);
        assertEquals(View.VISIBLE, seeOnMap.getVisibility());
        seeOnMap.performClick();
        RecordingCallback.await(() -> current() instanceof BadgeMapFragment && ReflectionHelpers.getField(current(), "map") != null);
        GoogleMap map = ReflectionHelpers.getField(current(), "map");
        assertEquals("badge 10 alone", 1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(45.3075, marker.getPosition().latitude, 1e-9);
        assertEquals(6.58, marker.getPosition().longitude, 1e-9);

        map.performMarkerClick(marker);
        RecordingCallback.await(() -> current() instanceof BadgeFragment);
        View badge = current().getView();
        assertEquals("Summit", ((TextView) badge.findViewById(R.id.badgeTitleTextView)).getText().toString());
        assertEquals("50 points", ((TextView) badge.findViewById(R.id.pointsBadgeTextView)).getText().toString());
        assertEquals(View.VISIBLE, badge.findViewById(R.id.badgeToWonTextView).getVisibility());
        assertEquals(View.GONE, badge.findViewById(R.id.checkIcon).getVisibility());
    }

    @Test
    public void theRankingSortsOnTheChosenValueInTheUsersUnits() {
        show(RankingFragment_.builder().build());
        RecyclerView list = current().getView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() == 5);
        assertEquals("Camille Martin", text(list, 0, R.id.name));
        assertEquals("3", text(list, 0, R.id.rank));
        assertEquals("Jade P.", text(list, 1, R.id.name));
        assertEquals("980 pts", text(list, 1, R.id.points));
        assertNotNull("medals for the first three", ((ImageView) list.getChildAt(3).findViewById(R.id.rankImage)).getDrawable());
        assertEquals("", text(list, 3, R.id.rank));
        assertNull(((ImageView) list.getChildAt(4).findViewById(R.id.rankImage)).getDrawable());
        assertEquals("4", text(list, 4, R.id.rank));

        ((Spinner) current().getView().findViewById(R.id.rankMode)).setSelection(6);
        RecordingCallback.await(() -> "Hugo M.".equals(text(list, 1, R.id.name)));
        assertEquals("92 km/h", text(list, 1, R.id.points));
        assertEquals("72 km/h", text(list, 0, R.id.points));

        SettingsManager_.getInstance_(activity).setDistanceUnitMetric(false);
        ((TabLayout) current().getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecordingCallback.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("friends only", "Louis B.", text(list, 2, R.id.name));
        assertEquals("64.2 km/h", "40 mph", text(list, 2, R.id.points));
    }

    private Fragment current() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Challenge shownChallenge() {
        assertTrue(current() instanceof ChallengeFragment);
        return ReflectionHelpers.getField(current(), "challenge");
    }

    private void show(Fragment fragment) {
        fr.zenberel.modules.common.config.Config.showUi(activity, fragment);
        shadowOf(Looper.getMainLooper()).idle();
        current();
    }

    /** The grid of the challenges screen shown, once it has loaded (in the background). */
    private GridView grid() {
        GridView grid = current().getView().findViewById(R.id.gridView);
        RecordingCallback.await(() -> grid.getAdapter() != null);
        return grid;
    }

    private void tap(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String counter(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return ((TextView) grid.getChildAt(position).findViewById(R.id.counterTextView)).getText().toString();
    }

    private static String text(RecyclerView list, int row, int id) {
        View view = list.getChildAt(row);
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }
}
