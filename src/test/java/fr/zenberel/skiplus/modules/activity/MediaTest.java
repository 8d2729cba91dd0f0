/*
 * Drives the media and ski-pass screens of a started MainActivity against a local AppServer,
 * asserting on what the views show, which intents were started and what is stored. Each test
 * starts from a reset, synced app sitting on the dashboard. From there it opens the media screen
 * in photo or video mode through SkiPlusTestSupport and acts through clicks, toolbar menu actions
 * and RecordingCallback.await polls, since the screens load in the background. Passes are added
 * either through the form or straight into SkiPassManager. The helpers read the toolbar menu by
 * title and re-read stored passes after a reset.
 */
package fr.zenberel.skiplus.modules.activity;

import static fr.zenberel.test.Screens.current;
import static fr.zenberel.test.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.R;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.skiplus.modules.SkiPlusTestSupport;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ForfaitFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ForfaitsFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.MediaFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PhotosFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.VideoActivity_;
import fr.zenberel.skiplus.modules.stations.ui.fragment.StationsListTabFragment;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPass;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The photos and videos of the ski passes and the passes themselves, over the synced sample data:
 * user 1's pass 12345678901234567890123 at Zenberel (97, Skidata numbers) has 3 photos on 2 days
 * and 1 video on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Twenty-three digits, the whole length the form accepts before it offers Save in the first
     * test.
     */
    private static final String PASS = "12345678901234567890123";

    /**
     * One server for the whole class, so the files it writes, such as the remove.json the deletion
     * test checks, land in the same data dir for every test.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the sync and the activity start, so each test sees only the
        // synced sample data and no pass left behind by an earlier test.
        SkiPlusTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        SkiPlusTestSupport.sync(app);
        activity = Screens.start(new Intent());
        // Nothing is opened until the dashboard shows, so every test starts its navigation from
        // the same screen.
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
    }

    @Test
    public void aPassAddedWithItsResortShowsItsPhotosByDayAndAPhotoOpensThePager() throws Exception {
        // The boolean chooses the side: true here for photos, false in the video test.
        MediaFragment photos = SkiPlusTestSupport.openMedia(activity, true);
        View screen = photos.requireView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noSkiPassLayout).getVisibility());
        // menuItem returns null when no item has that title, so this checks the pass-list entry is
        // hidden while no pass is stored.
        assertNull("no pass list without a pass", menuItem(app.getString(R.string.sp_photo_my_skipass)));

        // The empty state's button leads to the pass form, whose resort button then opens the
        // resort list.
        screen.findViewById(R.id.noSkiPassButton).performClick();
        RecordingCallback.await(() -> current(activity) instanceof ForfaitFragment);
        current(activity).requireView().findViewById(R.id.resortButton).performClick();
        RecordingCallback.await(() -> current(activity) instanceof StationsListTabFragment);
        ViewPager pager = (ViewPager) current(activity).requireView();
        // The resort list is inside a ViewPager whose page is created later, so the poll must
        // first see the list exist and then see its single synced resort laid out before clicking
        // it.
        RecordingCallback.await(() -> pager.findViewById(R.id.list) != null && ((RecyclerView) pager.findViewById(R.id.list)).getChildCount() == 1);
        ((RecyclerView) pager.findViewById(R.id.list)).getChildAt(0).performClick();

        // Back on the form, it must also be resumed before its views and menu are read.
        RecordingCallback.await(() -> current(activity) instanceof ForfaitFragment && current(activity).isResumed());
        View form = current(activity).requireView();
        assertEquals("Zenberel", ((TextView) form.findViewById(R.id.resortButton)).getText().toString());
        // Save is looked up by its title, so the test also depends on the menu's English text.
        assertNull("no save before a whole number", menuItem("Save"));
        ((TextView) form.findViewById(R.id.numberEditText)).setText(PASS);
        // The 23 digits are shown in groups of 2, 4, 4, 4, 4, 4 and 1: "12", "3456", "7890",
        // "1234", "5678", "9012", "3".
        assertEquals("12-3456-7890-1234-5678-9012-3", ((TextView) form.findViewById(R.id.numberFormattedTextView)).getText().toString());
        RecordingCallback.await(() -> menuItem("Save") != null);
        // The menu action is fired on the toolbar's own menu, the same route a tap on the item
        // takes.
        toolbar().getMenu().performIdentifierAction(menuItem("Save").getItemId(), 0);

        // Five rows are two day headers plus the three photos, so the poll waits until the
        // server's photos have been fetched and bound.
        RecordingCallback.await(() -> current(activity) instanceof PhotosFragment && current(activity).getView() != null
                && ((RecyclerView) current(activity).requireView().findViewById(R.id.recyclerView)).getChildCount() == 5);
        RecyclerView list = current(activity).requireView().findViewById(R.id.recyclerView);
        // The expected headers use the device's full date format, so they match whatever locale
        // the test runs in.
        DateFormat day = DateFormat.getDateInstance(DateFormat.FULL);
        // Only the headers carry text, so texts(list) returns just the two days, the newer one
        // first.
        assertEquals("a header a day, newest first", List.of(day.format(new Date(1797159900000L)), day.format(new Date(1797082800000L))), texts(list));
        // Saving the form stored the pass: after a reset it is the only one read back.
        assertEquals(List.of(PASS), passIds());

        // Row 4 is the last photo. The pager gets only the three photo URLs, headers dropped, so
        // that row is index 2 of the list it receives.
        list.getChildAt(4).performClick();
        Intent pagerIntent = Screens.nextStarted();
        assertEquals(ImagesPagerActivity_.class.getName(), pagerIntent.getComponent().getClassName());
        assertEquals(List.of("/skiplus/media/photo_3.jpg", "/skiplus/media/photo_2.jpg", "/skiplus/media/photo_1.jpg"),
                pagerIntent.getStringArrayListExtra("urls"));
        // The extra is checked as a boxed Integer, so a long or a string in it would fail the
        // equality.
        assertEquals(2, pagerIntent.getSerializableExtra("clickedPosition"));
    }

    @Test
    public void aRefreshFetchesTheVideosWhichPlayInTheVideoScreenAndShareTheirAddress() throws Exception {
        // Storing the pass with resort 97 directly skips the form, which the first test already
        // covers.
        SkiPassManager.getInstance(app).modifySkiPass(new SkiPass(97, PASS, "Family"));
        MediaFragment movies = SkiPlusTestSupport.openMedia(activity, false);
        RecyclerView list = movies.requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> list.getChildCount() == 1);
        // The one row is the empty state, a title and the string resource's message, shown before
        // any video is fetched.
        assertEquals(List.of("No video for your ski pass yet", app.getString(R.string.sp_movie_empty_message)), texts(list));

        SwipeRefreshLayout swipe = movies.requireView().findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from the layout's private field and called directly, which
        // runs the same code a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The wait ends once the server's video title is bound.
        RecordingCallback.await(() -> texts(list).contains("Speed zone"));

        list.getChildAt(0).performClick();
        Intent video = Screens.nextStarted();
        assertEquals(VideoActivity_.class.getName(), video.getComponent().getClassName());
        // The video's URL is passed as a plain string extra.
        assertEquals("/skiplus/media/video_1.mp4", video.getStringExtra("url"));
        // The player is built from the very intent the list started, so its title proves the
        // intent carries the video's name too.
        VideoActivity_ player = Robolectric.buildActivity(VideoActivity_.class, video).setup().get();
        assertEquals("Speed zone", player.getTitle().toString());

        list.getChildAt(0).findViewById(R.id.share).performClick();
        Intent chooser = Screens.nextStarted();
        // Sharing goes through a chooser. The text inside it starts with the title and the URL.
        // Only that first line is checked, so what follows it may change.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Discover my video Speed zone: /skiplus/media/video_1.mp4\n"));
    }

    @Test
    public void theMenuListsThePassesUnderTheirResortAndALongPressDeletesOne() throws Exception {
        SkiPassManager.getInstance(app).modifySkiPass(new SkiPass(97, PASS, "Family"));
        // Two passes at the same resort, so both must appear under a single resort header.
        SkiPassManager.getInstance(app).modifySkiPass(new SkiPass(97, "98765432109876543210987", "Guest"));
        SkiPlusTestSupport.openMedia(activity, true);
        RecordingCallback.await(() -> menuItem(app.getString(R.string.sp_photo_my_skipass)) != null);
        // The pass list is reached through the toolbar item's id, not its title.
        toolbar().getMenu().performIdentifierAction(R.id.my_ski_passes, 0);
        RecordingCallback.await(() -> current(activity) instanceof ForfaitsFragment && current(activity).getView() != null);
        RecyclerView list = current(activity).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> list.getChildCount() == 3);
        // Three rows: the resort header, then each pass as its name followed by its formatted
        // number.
        assertEquals(List.of("Zenberel", "Family", "12-3456-7890-1234-5678-9012-3", "Guest", "98-7654-3210-9876-5432-1098-7"), texts(list));

        // A long press selects the row and only then is Delete offered, which is why the test
        // waits for the menu item.
        Screens.row(list, "Guest").performLongClick();
        RecordingCallback.await(() -> menuItem("Delete") != null);
        toolbar().getMenu().performIdentifierAction(menuItem("Delete").getItemId(), 0);
        // Two rows left: the header and the remaining pass.
        RecordingCallback.await(() -> list.getChildCount() == 2);
        assertFalse(texts(list).contains("Guest"));
        assertEquals(List.of(PASS), passIds());
        // The server stub records the removal as a file under the pass's path, so its existence
        // shows the request reached the server.
        assertTrue("the server was told", Files.exists(SERVER.dataDir().resolve("skiplus/user/1/forfait/98765432109876543210987/remove.json")));
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    /**
     * Titles are compared as strings with String.valueOf, so an item without a title never
     * matches. The first match wins, and null means none matched.
     */
    private MenuItem menuItem(String title) {
        Menu menu = toolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The passes stored on the device, as a new start reads them. */
    private List<String> passIds() {
        // It resets before reading, so the ids come from what is stored, as the manager loads them
        // again, and not from screen state.
        List<String> ids = new ArrayList<>();
        try {
            SkiPlusTestSupport.reset();
        } catch (Exception e) {
            // A failing reset becomes an AssertionError, so the helper needs no throws clause and
            // the test fails at the point of the check.
            throw new AssertionError(e);
        }
        for (SkiPass pass : SkiPassManager.getInstance(app).getCurrentSkiPasses()) {
            ids.add(pass.getPassId());
        }
        return ids;
    }
}
