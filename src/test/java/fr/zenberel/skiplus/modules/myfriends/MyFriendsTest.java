/*
 * Drives the friends screen in Robolectric, from the dashboard through the menu, and checks both
 * the views and the users.json that the test server keeps. setUp restores that file from the stub
 * copy, clears the ConfigHelper singleton and the cached friends response, grants location
 * permissions and logs in user 100, so every test starts from the same state. Each test goes
 * through start() and openFriends(), which wait with RecordingCallback.await until fragments and
 * rows exist, then acts on views and rereads the file through user() and friendEntry() to see what
 * the server stored. fix() feeds a GPS position after advancing the main looper.
 */
package fr.zenberel.skiplus.modules.myfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.components.runwaymap.ui.RunwayMapView;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.modules.runwaymap.RunwayMapTest;
import fr.zenberel.skiplus.modules.myfriends.core.rest.MyFriendsRepository;
import fr.zenberel.skiplus.modules.myfriends.core.services.ShareLocationService;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.GoogleMapFragment_;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.ListFragment;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.MapSelectorFragment;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.MyFriendsFragment;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.RunwayMapFragment;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The friends screen from the menu's "My friends" entry, as Ski+ user 100 of the sample data
 * (code CAMI23; friends Louis Bernard, who shares his position near station 97, and Emma Petit, who
 * does not; Hugo Roux, code HUGO89, is not a friend yet), against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every entry of the sample menu
public class MyFriendsTest {

    /**
     * One server serves every test in the class; its dataDir holds the users.json that setUp
     * overwrites and that user() rereads.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * Shared mapper for reading users.json and for writing it back in the ski-map test.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Set in setUp before any test runs; fix() and the clipboard and service checks read it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the sample users, with no friends list cached from another test.
        Files.copy(Paths.get("stubs/data/skiplus/users.json"), users(), StandardCopyOption.REPLACE_EXISTING);
        // Nulling the static field named instance on ConfigHelper means a later access cannot
        // reuse state an earlier test left in it.
        java.lang.reflect.Field instance = ConfigHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the location code and the sharing service run with no permission
        // request pending.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // fix() simulates a GPS location, so this provider must be enabled for the shadow to
        // deliver it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // User 100 is the sample account whose code the first test expects to read back as CAMI23.
        UserHelper.setCurrentUserId(100, app);
        // Binding with flags 0 connects only to a running service: none runs here.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ShareLocationService.class));
        // The cache entry is identified by the getFriends(100) call, so the list the screen loads
        // next comes from the freshly copied file.
        ApiCache.clearCache(new MyFriendsRepository(app).getService().getFriends(100));
    }

    @Test
    public void theMenuEntryShowsTheCodeAndTheFriendsAndAddsAFriendByCode() throws Exception {
        // The activity is kept because openFriends needs it here and the test reads nothing else
        // from it.
        MainActivity activity = start();
        ListFragment list = openFriends(activity);
        assertEquals("CAMI23", ((TextView) list.requireView().findViewById(R.id.code)).getText().toString());
        // Each row yields its initials and then its name, so two friends give four texts in row
        // order: Louis first, then Emma.
        assertEquals(List.of("LB", "Louis Bernard", "EP", "Emma Petit"), texts(rows(list)));
        // Row 0 (Louis) has its switch on and row 1 (Emma) has it off, matching the shareWith
        // flags in the sample data.
        assertTrue(shareSwitch(list, 0).isChecked());
        assertFalse(shareSwitch(list, 1).isChecked());

        // The refusals come first because they leave the data unchanged, so each message is
        // checked against the same two-friend list; only HUGO89 succeeds.
        assertEquals("This is your own code", addFriend(list, "CAMI23"));
        assertEquals("Unknown code", addFriend(list, "NOPE00"));
        assertEquals("You are already friends", addFriend(list, "LOUI45"));
        assertEquals("Friend added", addFriend(list, "HUGO89"));
        // The successful add appends a third row at index 2, which the next line reads through its
        // initials.
        RecordingCallback.await(() -> rows(list).getChildCount() == 3);
        assertEquals("HR", texts(rows(list).getChildAt(2)).get(0));
        // The friendship is stored on the new friend's side as well: the first entry in user 103's
        // friends array is user 100.
        assertEquals(100, user(103).get("friends").get(0).get("id").asInt());
    }

    @Test
    public void theShareToggleAndTheRemovalReachTheServer() throws Exception {
        ListFragment list = openFriends(start());
        // Row 1 is Emma, user 102, so the click should set shareWith on user 100's entry for 102.
        shareSwitch(list, 1).performClick();
        // Polls the stored file rather than the view, because the switch changes state before the
        // server answers.
        RecordingCallback.await(() -> friendEntry(100, 102).get("shareWith").asBoolean());

        // Row 0 is Louis; removal asks first and changes nothing until the dialog is confirmed.
        rows(list).getChildAt(0).findViewById(R.id.remove_button).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Louis Bernard from your friends?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for one row confirms the removal reached the list before its texts are compared.
        RecordingCallback.await(() -> rows(list).getChildCount() == 1);
        assertEquals(List.of("EP", "Emma Petit"), texts(rows(list)));
        // Removal is mutual: user 101 no longer lists user 100, so friendEntry returns null.
        assertNull("both sides", friendEntry(101, 100));
    }

    @Test
    public void aNewCodeIsAskedForThenCopiedAndShared() throws Exception {
        ListFragment list = openFriends(start());
        list.requireView().findViewById(R.id.refresh_code_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView code = list.requireView().findViewById(R.id.code);
        // Both conditions are needed: a new code alone could show while the request is still
        // finishing, and the button is enabled again only after that.
        RecordingCallback.await(() -> !code.getText().toString().equals("CAMI23") && list.requireView().findViewById(R.id.refresh_code_btn).isEnabled());
        // The code shown must equal the shareCode the server stored for user 100.
        assertEquals(user(100).get("shareCode").asText(), code.getText().toString());

        list.requireView().findViewById(R.id.copy_code_btn).performClick();
        // Copying puts the code as the first item of the primary clip.
        assertEquals(code.getText().toString(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        list.requireView().findViewById(R.id.share_code_btn).performClick();
        // Sharing starts a chooser, and the text intent it wraps sits in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(": " + code.getText()));
    }

    @Test
    public void sharingThePositionPostsEachFixUntilTheChosenHoursAreOver() throws Exception {
        ListFragment list = openFriends(start());
        SwitchCompat sharing = list.requireView().findViewById(R.id.share_location_switch);
        sharing.performClick();
        AlertDialog hours = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first option is one hour; clicking item 0 picks it.
        assertEquals("1 h", hours.getListView().getAdapter().getItem(0));
        hours.getListView().performItemClick(null, 0, 0);
        RecordingCallback.await(sharing::isChecked);
        // Robolectric only records a started service, so the test reads the intent and runs the
        // service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShareLocationService.class.getName(), started.getComponent().getClassName());

        // The service is built from the recorded intent, then given one start command with flags 0
        // and start id 1.
        ServiceController<ShareLocationService> service = Robolectric.buildService(ShareLocationService.class, started).create().startCommand(0, 1);
        fix(45.301, 6.581);
        // The service posts the fix to the server, which stores it as user 100's location.
        RecordingCallback.await(() -> user(100).has("location"));
        assertEquals(45.301, user(100).get("location").get("latitude").asDouble(), 1e-9);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The looper is advanced 61 minutes, past the one hour chosen even after the 30 s that
        // fix() already idled, so the service should have stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertTrue("an hour later", shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theWorldMapShowsTheFriendsWhoShareTheirPosition() throws Exception {
        MainActivity activity = start();
        ListFragment list = openFriends(activity);
        MyFriendsFragment friends = (MyFriendsFragment) list.requireParentFragment();
        list.requireView().findViewById(R.id.show_on_map).performClick();
        // Tapping show_on_map replaces the list with the map selector inside MyFriendsFragment's
        // own container.
        RecordingCallback.await(() -> child(friends) instanceof MapSelectorFragment);
        ViewGroup maps = child(friends).requireView().findViewById(R.id.maps);
        // The entries appear after the friends' positions load, so the test waits for them before
        // reading.
        RecordingCallback.await(() -> maps.getChildCount() > 0);
        // With the sample positions no friend is on the ski map, so its count reads 0.
        assertEquals("the ski map that places positions, then the world map",
                List.of("Ski map", "Friends here: 0", "World map", "You and every friend who shares a position"), texts(maps));

        // The last entry is the world map.
        maps.getChildAt(maps.getChildCount() - 1).performClick();
        RecordingCallback.await(() -> child(friends) instanceof GoogleMapFragment_);
        assertEquals("World map", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        SupportMapFragment mapFragment = (SupportMapFragment) child(friends).getChildFragmentManager().findFragmentById(R.id.map);
        // A one-slot array lets the lambda store the map, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> map[0] = ready);
        // Exactly one marker: Louis, the only friend who shares a position.
        RecordingCallback.await(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals("Louis alone shares his position", 45.305, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);

        // true means the fragment handled back itself by returning to the selector instead of
        // leaving the screen.
        assertTrue(friends.onBackPressed());
        RecordingCallback.await(() -> child(friends) instanceof MapSelectorFragment);
    }

    @Test
    public void theSkiMapShowsTheFriendsWhoShareTheirPositionOnIt() throws Exception {
        // Louis and Emma on ski map 1001; Emma still does not share her position.
        JsonNode users = JSON.readTree(users().toFile());
        // Only users who already have a location object are moved; users without one still have
        // none.
        for (JsonNode user : users) {
            if (user.has("location")) {
                ((ObjectNode) user.get("location")).put("latitude", 45.91).put("longitude", 6.88);
            }
        }
        // Written back before start() so that the server returns the moved positions when the
        // screen loads.
        JSON.writeValue(users().toFile(), users);
        ListFragment list = openFriends(start());
        MyFriendsFragment friends = (MyFriendsFragment) list.requireParentFragment();
        list.requireView().findViewById(R.id.show_on_map).performClick();
        RecordingCallback.await(() -> child(friends) instanceof MapSelectorFragment);
        ViewGroup maps = child(friends).requireView().findViewById(R.id.maps);
        // One and not two: Emma still does not share, so only Louis counts on this ski map.
        RecordingCallback.await(() -> texts(maps).contains("Friends here: 1"));
        // Child 0 is the ski map entry, which comes before the world map.
        maps.getChildAt(0).performClick();
        RecordingCallback.await(() -> child(friends) instanceof RunwayMapFragment);
        RunwayMapView map = child(friends).requireView().findViewById(R.id.map);
        // Waits for both the drawn tiles and exactly one marker, because markers are placed on a
        // drawn map.
        RecordingCallback.await(() -> RunwayMapTest.drawn(map.getTileView()) && RunwayMapTest.markers(map.getTileView()).size() == 1);
        View louis = RunwayMapTest.markers(map.getTileView()).get(0);
        assertTrue(texts(louis).contains("LB"));
        // A marker with width or height 0 would carry its initials but show nothing.
        assertTrue("a marker with a size", louis.getWidth() > 0 && louis.getHeight() > 0);
    }

    /**
     * Builds MainActivity_ through the full lifecycle and returns only once the dashboard fills
     * the main container.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    /** Opens the menu from the top bar's icon and taps its "My friends" entry. */
    private static ListFragment openFriends(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation icon is added to the toolbar later, so it is polled instead of being read
        // at once.
        RecordingCallback.await(() -> navigationButton(toolbar) != null);
        navigationButton(toolbar).performClick();
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        // The menu's list id lives in the menu module's R class, not in this package's.
        RecyclerView menu = current(activity).requireView().findViewById(fr.zenberel.modules.menu.R.id.recyclerView);
        RecordingCallback.await(() -> menu.getChildCount() > 0);
        // Every laid-out row whose texts include "My friends" is clicked, with no break; the tall
        // screen in @Config makes sure the entry is laid out at all.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i)).contains("My friends")) {
                menu.getChildAt(i).performClick();
            }
        }
        // Two levels must settle: MyFriendsFragment in the activity's container, then ListFragment
        // in its own child container.
        RecordingCallback.await(() -> current(activity) instanceof MyFriendsFragment && child((MyFriendsFragment) current(activity)) instanceof ListFragment);
        ListFragment list = (ListFragment) child((MyFriendsFragment) current(activity));
        // Waits for rows so that callers can index rows 0 and 1 straight away.
        RecordingCallback.await(() -> rows(list).getChildCount() > 0);
        return list;
    }

    /** Types the code in the add dialog and returns the message shown. */
    private static String addFriend(ListFragment list, String code) {
        // Clearing earlier toasts means the wait below sees only the toast that answers this add.
        ShadowToast.reset();
        list.requireView().findViewById(R.id.add_friend_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.friend_code)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordingCallback.await(() -> ShadowToast.getLatestToast() != null);
        // The message is read from a text view inside the toast's custom view, not from a plain
        // toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(fr.zenberel.modules.common.R.id.text)).getText().toString();
    }

    /**
     * Runs pending transactions first, so a fragment that was just committed is found at once.
     */
    private static Fragment current(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(fr.zenberel.modules.common.R.id.container);
    }

    /**
     * Same as current(), but on the child manager and the container of MyFriendsFragment.
     */
    private static Fragment child(MyFriendsFragment friends) {
        friends.getChildFragmentManager().executePendingTransactions();
        return friends.getChildFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView rows(ListFragment list) {
        return list.requireView().findViewById(R.id.friends_recycler);
    }

    /**
     * The row index is the index of a laid-out child view, so it only holds while every row is on
     * screen.
     */
    private static SwitchCompat shareSwitch(ListFragment list, int row) {
        return rows(list).getChildAt(row).findViewById(R.id.share_switch);
    }

    /** Sets a position after the 30 s that the position requests leave between two. */
    private void fix(double latitude, double longitude) {
        // Advances the main looper's clock 30 s before the position is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(2000);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Handed to the shadow LocationManager, which passes it to the listeners registered for
        // GPS.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs whatever the delivery posted to the main looper, so the service's reaction happens
        // before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The live copy under the server's data dir; setUp refills it from stubs/data on every run.
     */
    private static Path users() {
        return SERVER.dataDir().resolve("skiplus/users.json");
    }

    /**
     * Rereads the file on every call, so the polls in the tests see each write the server makes.
     * It returns null when no user has that id, and it turns IOException into AssertionError so it
     * can be called inside await lambdas.
     */
    private static JsonNode user(int id) {
        try {
            for (JsonNode user : JSON.readTree(users().toFile())) {
                if (user.get("id").asInt() == id) {
                    return user;
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /**
     * Returns user userId's entry for friendId, or null when there is none, as after a removal.
     */
    private static JsonNode friendEntry(int userId, int friendId) {
        for (JsonNode entry : user(userId).get("friends")) {
            if (entry.get("id").asInt() == friendId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Takes the first ImageButton child of the toolbar as its navigation button; returns null
     * until one has been added.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Collects text depth-first in child order. Only visible TextViews count, and SwitchCompat is
     * left out because it is itself a TextView. A ViewGroup is walked even when it is hidden, and
     * empty texts are kept.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && !(view instanceof SwitchCompat)) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
