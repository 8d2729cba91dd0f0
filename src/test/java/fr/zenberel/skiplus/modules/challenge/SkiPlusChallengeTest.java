/*
 * Drives the challenge, badge, day and ranking screens of a MainActivity built by Robolectric over
 * data synced from a local AppServer. Most tests go through the home's rows: challenges open as a
 * grid of roots, a root opens its badges, its only child or a grid of its children, and a
 * challenge's badges lead to a badge screen or a map. Some tests change the tracking database,
 * statistics or settings directly and then check that the screens show it. Because screens load in
 * the background, every read goes through current(), which flushes fragment transactions, and
 * through waits or explicit layouts. The helpers lay out grids at a fixed size so their cells
 * exist before they are tapped or read.
 */
package fr.zenberel.skiplus.modules.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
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
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.skiplus.modules.SkiPlusTestSupport;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DaysListActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DetailActivityFragment;
import fr.zenberel.skiplus.modules.challenge.ui.activity.BadgeMapFragment;
import fr.zenberel.skiplus.modules.challenge.ui.flipper.SPIconPageIndicator;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgeFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgesFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengeFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengesFragment;
import fr.zenberel.skiplus.modules.ranking.ui.fragment.RankingFragment;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ChallengeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Ski+ challenges, badges and ranking screens over the synced sample data, reached from the
 * Ski+ home: which screen a challenge opens, a challenge's header, badges and shared picture, the
 * endless carousel, a badge's map and detail, a day's badges, the rank and the ranking's sorts and
 * columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every entry of the ranking
public class SkiPlusChallengeTest {

    /** Roots 1 (children 2 and 3) and 4 (none); badges 10 and 12 "pos" (12 won); the ranking of season 5. */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * Built in setUp for each test; every helper reads its fragment container, toolbar menu and
     * home list.
     */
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
        GridView roots = openChallenges();
        // The two roots; position 1 is root 4, which has no children.
        assertEquals(2, roots.getAdapter().getCount());
        tap(roots, 1);
        // A root without children opens a challenge screen whose private challenge field holds
        // root 4.
        assertEquals("no child: its badges", 4, shownChallenge().getId());

        tap(openChallenges(), 0);
        assertTrue(current() instanceof ChallengesFragment);
        // Root 1 has children 2 and 3, so it opens a grid of the two.
        assertEquals("two children: their grid", 2, grid().getAdapter().getCount());

        SkiPlusTestSupport.openHome(activity); // opening syncs: the link is removed after it
        // The link to child 3 is deleted straight in the database, after the home was opened, so
        // the sync that runs when the home opens cannot restore it.
        TrackingDBHelper.getInstance(activity).getDao(ChallengeChallenge.class).executeRaw("DELETE FROM challengechallenge WHERE CHILD_ID = ?", "3");
        // The Challenges row is tapped without going back through openChallenges, which would open
        // the home again and sync.
        row("Challenges").performClick();
        RecordingCallback.await(() -> current() instanceof ChallengesFragment && current().getView() != null);
        tap(grid(), 0);
        // With one child left, tapping root 1 skips the grid and shows child 2's badges.
        assertEquals("one child: that child's badges", 2, shownChallenge().getId());
    }

    @Test
    public void aChallengeGridShowsTheBadgesWonSinceItOpened() throws Exception {
        tap(openChallenges(), 0);
        GridView children = grid();
        // Child 2 has two badges and none won: "0/2".
        assertEquals("0/2", counter(children, 0));

        TrackingDBHelper db = TrackingDBHelper.getInstance(activity);
        Badge badge = db.searchBadgeWithId(10);
        badge.setObtained(true);
        db.updateBadge(badge);
        // The percentages are recomputed after the badge is saved, so the counter the grid reads
        // is up to date.
        db.computePercentage();
        // The action is the package name followed by BADGE_UNLOCKED_INTENT. The grid stays open,
        // so this broadcast is what brings it to show "1/2".
        activity.sendBroadcast(new Intent(activity.getPackageName() + TrackingSyncService.BADGE_UNLOCKED_INTENT));
        RecordingCallback.await(() -> "1/2".equals(counter(children, 0)));
    }

    @Test
    public void aChallengeShowsItsProgressAndBadgesSharesAPictureAndOpensABadge() throws Exception {
        // The share draws the challenge's picture and its background from the server's images, so
        // both names get a copy of one PNG before the challenge opens.
        Path images = Files.createDirectories(SERVER.dataDir().resolve("skiplus/images")); // the pictures the share draws
        for (String image : new String[]{"challenge_2.png", "challenge_2_bg.png"}) {
            Files.copy(Paths.get("stubs/data/cms/images/home.png"), images.resolve(image), StandardCopyOption.REPLACE_EXISTING);
        }
        GridView badges = openSummitAndSpeed();
        // containsAll rather than equality, so other texts in the grid may vary without failing
        // the test.
        assertTrue("the header, then the badges", Screens.texts(badges).containsAll(Arrays.asList("Summit and speed", "0 / 2 badges", "Summit", "Speedster")));

        shadowOf(activity).clickMenuItem(R.id.menuShare);
        Intent chooser = Screens.nextStarted();
        // Intents started earlier, such as the tutorial shown at start, are skipped until the
        // chooser appears.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) { // after the start's tutorial
            chooser = Screens.nextStarted();
        }
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I started the challenge Summit and speed with Ski+!\n"));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture's URI ends with the file name in the share folder; a non-zero length shows
        // the picture was written.
        assertTrue(ShareUtils.getShareFile(activity, picture.getLastPathSegment()).length() > 0);

        cell(badges, "Summit").performClick();
        RecordingCallback.await(() -> current() instanceof BadgeFragment);
        View badge = current().getView();
        assertEquals("Summit", ((TextView) badge.findViewById(R.id.badgeTitleTextView)).getText().toString());
        // Badge 10 is not won, so its "to win" label shows and its check icon is hidden.
        assertEquals("50 points", ((TextView) badge.findViewById(R.id.pointsBadgeTextView)).getText().toString());
        assertEquals(View.VISIBLE, badge.findViewById(R.id.badgeToWonTextView).getVisibility());
        assertEquals(View.GONE, badge.findViewById(R.id.checkIcon).getVisibility());
    }

    @Test
    public void theCarouselTurnsEndlesslyAndOpensAChallengeWithoutChildren() throws Exception {
        SkiPlusTestSupport.openHome(activity);
        View row = home().getChildAt(0);
        ViewPager pager = row.findViewById(R.id.viewPager);
        SPIconPageIndicator indicator = row.findViewById(R.id.indicator);
        // Idling the main looper lets the carousel settle on its start page before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The carousel starts at page 8 of an endless pager with two challenges. 8 mod 2 = 0, so
        // the first dot is selected.
        assertEquals(8, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(0).isSelected());

        // Five seconds of looper time fire the carousel's timer once: page 9, and 9 mod 2 = 1, the
        // second dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("the next page after 5 s", 9, pager.getCurrentItem());
        assertTrue("page 9 of an endless pager shows the second of two", indicator.getChildAt(1).isSelected());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only laid-out pages are children, so the loop searches them for the title and clicks
            // the first match. If none matches, nothing is clicked and the last assertion fails.
            if ("First day".contentEquals(((TextView) page.findViewById(R.id.title)).getText())) {
                page.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The page leads to challenge 4; with no child it opens straight on its badges.
        assertTrue("challenge 4 has no child: its badges", current() instanceof ChallengeFragment);
    }

    @Test
    public void aBadgeIsOnItsMapAtTheCentreOfItsBoxAndOpensFromThere() throws Exception {
        openSummitAndSpeed();
        View seeOnMap = current().getView().findViewById(R.id.seeOnMap);
        // The map button shows for challenge 2, whose badge 10 has a position.
        assertEquals(View.VISIBLE, seeOnMap.getVisibility());
        seeOnMap.performClick();
        // The map comes asynchronously, so the wait also needs the fragment's private map field to
        // be set.
        RecordingCallback.await(() -> current() instanceof BadgeMapFragment && ReflectionHelpers.getField(current(), "map") != null);
        GoogleMap map = ReflectionHelpers.getField(current(), "map");
        assertEquals("badge 10 alone", 1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        // Exact to 1e-9, so the marker must sit at the expected centre, not merely near it.
        assertEquals(45.3075, marker.getPosition().latitude, 1e-9);
        assertEquals(6.58, marker.getPosition().longitude, 1e-9);

        // A marker click opens that marker's badge, the same one the grid leads to.
        map.performMarkerClick(marker);
        RecordingCallback.await(() -> current() instanceof BadgeFragment);
        assertEquals("Summit", ((TextView) current().getView().findViewById(R.id.badgeTitleTextView)).getText().toString());
    }

    @Test
    public void aDayListsTheBadgesWonThatDay() throws Exception {
        // A day's statistic is added to the current user for station 97, so the days list has a
        // row for the day badge 12 was won.
        Statistic statistic = new Statistic(); // 12 December 2025, when badge 12 was won
        statistic.setUser(UserHelper.getCurrentUser(activity));
        statistic.setYear(2025);
        statistic.setMonth(12);
        statistic.setDay(12);
        statistic.setStation(TrackingDBHelper.getInstance(activity).getStationWithId(97));
        UserHelper.getCurrentUser(activity).getStatistics().add(statistic);
        SkiPlusTestSupport.openHome(activity);
        row("Days").performClick();
        RecordingCallback.await(() -> current() instanceof DaysListActivityFragment && current().getView() != null);
        RecyclerView days = current().requireView().findViewById(R.id.mDayRecyclerView);
        // The day row is found by its day-of-month text, "12".
        RecordingCallback.await(() -> Screens.texts(days).contains("12"));
        Screens.row(days, "12").findViewById(R.id.content).performClick();
        RecordingCallback.await(() -> current() instanceof DetailActivityFragment && current().getView() != null);
        current().requireView().findViewById(R.id.dayBadges).performClick();
        // The badge grid is laid out before its texts are read, because cells exist only after
        // layout.
        RecordingCallback.await(() -> current() instanceof BadgesFragment && Screens.texts(layOut(grid())).contains("Glacier lake"));
        // Only badge 12 was won that day, so the grid holds exactly one badge.
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void theRankingRowShowsTheRankAndItsScreenSortsOnTheChosenValueInTheUsersUnits() throws Exception {
        SkiPlusTestSupport.openHome(activity);
        // The home's ranking row shows the user's rank, 3, once the ranking has loaded.
        RecordingCallback.await(() -> Screens.texts(row("Ranking")).contains("3"));
        row("Ranking").performClick();
        RecordingCallback.await(() -> current() instanceof RankingFragment && current().getView() != null);
        RecyclerView list = current().getView().findViewById(R.id.recyclerView);
        // Both counts must reach 5: the adapter has its items and the rows are laid out, so
        // getChildAt can read every row.
        RecordingCallback.await(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() == 5);
        // Row 0 is the user's own entry, with its rank 3, above the ranked list.
        assertEquals("Camille Martin", text(list, 0, R.id.name));
        assertEquals("3", text(list, 0, R.id.rank));
        assertEquals("Jade P.", text(list, 1, R.id.name));
        assertEquals("980 pts", text(list, 1, R.id.points));
        // Rows 1 to 3 get a medal image and an empty rank text; row 4 has no image and shows its
        // rank, 4.
        assertNotNull("medals for the first three", ((ImageView) list.getChildAt(3).findViewById(R.id.rankImage)).getDrawable());
        assertEquals("", text(list, 3, R.id.rank));
        assertNull(((ImageView) list.getChildAt(4).findViewById(R.id.rankImage)).getDrawable());
        assertEquals("4", text(list, 4, R.id.rank));

        ((Spinner) current().getView().findViewById(R.id.rankMode)).setSelection(6);
        RecordingCallback.await(() -> "Hugo M.".equals(text(list, 1, R.id.name)));
        assertEquals("92 km/h", text(list, 1, R.id.points));
        assertEquals("72 km/h", text(list, 0, R.id.points));

        // The unit is switched before the tab changes, so the friends list loaded next shows
        // speeds in mph.
        SettingsManager_.getInstance_(activity).setDistanceUnitMetric(false);
        ((TabLayout) current().getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecordingCallback.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("friends only", "Louis B.", text(list, 2, R.id.name));
        // The message gives the metric value: 64.2 km/h / 1.609 ≈ 39.9, shown as "40 mph".
        assertEquals("64.2 km/h", "40 mph", text(list, 2, R.id.points));
    }

    private Fragment current() {
        // Pending transactions are run first, so a fragment committed by a click just before is
        // already the one found.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Challenge shownChallenge() {
        assertTrue(current() instanceof ChallengeFragment);
        // The challenge shown is read from the fragment's private field, so renaming that field
        // breaks this helper.
        return ReflectionHelpers.getField(current(), "challenge");
    }

    /** Opens the Ski+ home and taps its Challenges row: the grid of the root challenges. */
    private GridView openChallenges() throws Exception {
        SkiPlusTestSupport.openHome(activity);
        row("Challenges").performClick();
        RecordingCallback.await(() -> current() instanceof ChallengesFragment && current().getView() != null);
        return grid();
    }

    /** From the home, the first root's first child, challenge 2: its header and badges. */
    private GridView openSummitAndSpeed() throws Exception {
        tap(openChallenges(), 0);
        tap(grid(), 0);
        RecordingCallback.await(() -> current() instanceof ChallengeFragment);
        return layOut(grid());
    }

    /** The home's list, wherever the home is shown. */
    private RecyclerView home() {
        return activity.findViewById(R.id.mRecyclerView);
    }

    /** The home's row of that title. */
    private View row(String title) {
        for (int i = 0; i < home().getChildCount(); i++) {
            // A row's first text is its title. Rows not laid out are not children, so a title off
            // screen gives the AssertionError, which lists the texts found.
            if (title.equals(Screens.texts(home().getChildAt(i)).get(0))) {
                return home().getChildAt(i);
            }
        }
        throw new AssertionError("No row " + title + " in " + Screens.texts(home()));
    }

    /** The grid of the challenges screen shown, once it has loaded (in the background). */
    private GridView grid() {
        GridView grid = current().getView().findViewById(R.id.gridView);
        // The view itself exists once the screen is shown, but its adapter is set only after the
        // background load, so the helper waits for it.
        RecordingCallback.await(() -> grid.getAdapter() != null);
        return grid;
    }

    private void tap(GridView grid, int position) {
        // The grid is laid out first so the cell at that position exists. The click uses the
        // adapter's id for it, as a real tap would.
        layOut(grid).performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        // Idling runs the fragment change the click posted, so current() shows its result next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String counter(GridView grid, int position) {
        // Reads the "won/total" counter of a cell, such as "0/2".
        return ((TextView) layOut(grid).getChildAt(position).findViewById(R.id.counterTextView)).getText().toString();
    }

    /** The grid's cell that shows the text. */
    private static View cell(GridView grid, String text) {
        // The grid is laid out again on each pass, so the cell count is always current, and each
        // child is matched on whether its texts include the one sought.
        for (int i = 0; i < layOut(grid).getChildCount(); i++) {
            if (Screens.texts(grid.getChildAt(i)).contains(text)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("No cell " + text + " in " + Screens.texts(grid));
    }

    private static GridView layOut(GridView grid) {
        // An exact 1080 by 1920 px measure and layout, so the grid's cells are created as children
        // before they are read or clicked, whatever size the screen has.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static String text(RecyclerView list, int row, int id) {
        View view = list.getChildAt(row);
        // Gives null for a row not laid out yet, so a wait's condition can poll it without
        // throwing.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }
}
