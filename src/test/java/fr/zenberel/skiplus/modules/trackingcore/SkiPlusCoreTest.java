/*
 * Runs the Ski+ tracking core under Robolectric against the stub server held as a class rule. Each
 * test resets shared state and grants location, and most then sync the database through
 * SkiPlusTestSupport before they drive the login, the tracking service, the recording screen or
 * the sync service. Fixes are injected with SkiPlusTestSupport.fix, and results are read back from
 * the singleton TrackingDBHelper and ConfigHelper and from the tracking files. The server's data
 * folder is copied once for the whole class, so a test that rewrites sync.json to get a refusal
 * restores the saved bytes in a finally block.
 */
package fr.zenberel.skiplus.modules.trackingcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.modules.skiplus.core.SkiPlusManager;
import fr.zenberel.skiplus.modules.SkiPlusTestSupport;
import fr.zenberel.skiplus.modules.core.core.SkiPlusLoginManager;
import fr.zenberel.skiplus.modules.core.core.model.User;
import fr.zenberel.skiplus.modules.tracking.core.rest.exception.CGUNotAcceptedException;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService;
import fr.zenberel.skiplus.modules.tracking.R;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_;
import fr.zenberel.skiplus.modules.tracking.ui.activity.NewTrackingActivity_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Ski+ core against the replacement server: the login and its terms, the sync of the
 * database, a day recorded from the GPS fixes (by the service, and from the recording screen), and
 * the sync service that unlocks the badges the track meets and sends what was recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class SkiPlusCoreTest {

    /**
     * The sample data: stations 97 and 131; challenge 1 over challenges 2 (badges 10 "pos" and 11
     * "spd") and 3 (badge 12, won), challenge 4 (badge 13 "spd").
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * The Robolectric Application of the current test, fetched again in every setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is fetched, so each test starts from the state
        // SkiPlusTestSupport resets and not from what the previous test left.
        SkiPlusTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Location permissions and an enabled GPS provider are set up front, and the tracking
        // tests depend on them to receive fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void theLoginAsksForTheTermsUntilTheyAreAccepted() {
        Profile profile = new Profile();
        profile.setEmail("anna@example.org");
        profile.setFirstname("Anna");
        List<Object> answers = new ArrayList<>();
        SkiPlusLoginManager.LoginCallback callback = new SkiPlusLoginManager.LoginCallback() {
            @Override
            public void onSucceed(User user) {
                answers.add(user);
            }

            @Override
            public void onFailed() {
                answers.add("failed");
            }

            @Override
            public void onCCUAcceptanceNeeded() {
                answers.add("terms");
            }
        };
        SkiPlusLoginManager login = new SkiPlusLoginManager(app);
        // With no acceptance date, the first login is expected to end in onCCUAcceptanceNeeded, so
        // the list records "terms" and not a user.
        login.login(profile, null, callback);
        // await drives the main looper, where the callback answers arrive, until exactly one
        // answer has been added.
        RecordingCallback.await(() -> answers.size() == 1);
        assertEquals("terms", answers.get(0));

        // Passing the current time as the acceptance date is expected to log in and hand back the
        // user.
        login.login(profile, DateTime.now(), callback);
        RecordingCallback.await(() -> answers.size() == 2);
        User user = (User) answers.get(1);
        assertEquals("Anna", user.getFirstname());

        // The third login again passes no date, yet it must succeed with the same id, so the
        // acceptance from the second call has to be remembered.
        login.login(profile, null, callback);
        RecordingCallback.await(() -> answers.size() == 3);
        assertEquals("the same user, who accepted them", user.getId(), ((User) answers.get(2)).getId());
    }

    @Test
    public void theSyncFillsTheDatabaseAndKeepsWhatTheDeviceKnows() throws Exception {
        // The TrackingDBService is kept so that updateDatabase can be run a second time over local
        // changes.
        TrackingDBService service = sync();
        TrackingDBHelper db = TrackingDBHelper.getInstance(app);
        // The challenge timestamp stored after the sync is taken from the sample data.
        assertEquals(1765700000L, ConfigHelper.getInstance(app).getTimestampForChallenge());
        List<Challenge> roots = db.getRootChallengeList();
        assertEquals(2, roots.size());
        // Root challenge 1 holds challenges 2 (badges 10 and 11) and 3 (badge 12), so it counts 2
        // + 1 = 3 badges.
        assertEquals("the root counts its children's badges", 3, roots.get(0).getNbBadge());
        assertEquals(2, db.getChildrenChallengeList(1).size());
        // A point near station 97 resolves to it, while the point 0.05 degrees further north lies
        // in no station and gives null.
        assertEquals(97, StationHelper.getCurrentStation(app, 45.30, 6.58).getId());
        assertNull(StationHelper.getCurrentStation(app, 45.35, 6.58));
        assertEquals(97, StationHelper.getDefaultStation(app).getId());

        // The favorite flag and the obtained badge are set only on the device, and the second
        // updateDatabase must keep both rather than overwrite them with the server's copy.
        Station station = db.getStationWithId(97);
        station.setFavorite(true);
        db.updateStation(station);
        Badge badge = db.searchBadgeWithId(10);
        badge.setObtained(true);
        db.updateBadge(badge);
        service.updateDatabase(() -> { });
        assertTrue(db.getStationWithId(97).isFavorite());
        assertTrue(db.searchBadgeWithId(10).isObtained());
        // Challenge 2 has badge 10 obtained and badge 11 not, so 1 of 2 gives 50 percent.
        assertEquals("one badge of two", 50f, db.getPercentage(2), 0.01f);
        // Challenge 1 averages its children: 50 for challenge 2 and 100 for challenge 3, whose
        // badge is won, gives (50 + 100) / 2 = 75.
        assertEquals("the mean of its children's, the other one won", 75f, db.searchChallengeWithId(1).getPercentage(), 0.01f);
    }

    @Test
    public void theSyncStopsUntilTheTermsAreAccepted() throws Exception {
        // This file lives in the class-wide copy of the data, so every test that follows sees
        // whatever is written here.
        Path file = SERVER.dataDir().resolve("skiplus/sync.json");
        byte[] sample = Files.readAllBytes(file);
        // This body replaces the sample answer, and the sync is expected to turn it into a
        // CGUNotAcceptedException.
        Files.write(file, "{\"statut\": -10}".getBytes(StandardCharsets.UTF_8));
        try {
            sync();
            fail("terms not accepted");
        } catch (CGUNotAcceptedException expected) {
            // The station timestamp stays 0, so nothing from the refused sync was stored.
            assertEquals(0, ConfigHelper.getInstance(app).getTimestampForStation());
        } finally {
            // The sample answer is restored whether or not the exception came.
            Files.write(file, sample);
        }
    }

    @Test
    public void aKnownUserRefusedByTheSyncAcceptsTheTermsAndLogsInAgain() throws Exception {
        Profile profile = new Profile();
        profile.setEmail("camille@example.org");
        profile.setProviderType("SKIPLUS");
        // The saved profile with provider type SKIPLUS stands for a user already known to the app
        // before the refused sync.
        new LoginManager().saveProfile(profile);
        // The first sync runs on the sample data, before the answer is replaced with the refusal.
        sync();
        Path file = SERVER.dataDir().resolve("skiplus/sync.json");
        byte[] sample = Files.readAllBytes(file);
        Files.write(file, "{\"statut\": -10}".getBytes(StandardCharsets.UTF_8));
        // The activity hosts the terms dialog that the refused sync is expected to show.
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        boolean[] succeeded = new boolean[1];
        try {
            new SkiPlusManager(activity, true, new SkiPlusManager.OnAuthListener() {
                @Override
                public void onCanceled() {
                }

                @Override
                public void onSucceed() {
                    succeeded[0] = true;
                }

                @Override
                public void onFailed() {
                }
            }).synchroniseUserData();
            // This waits until a dialog is showing. The finally block then restores the sample
            // answer before the positive click, so the login that follows the acceptance gets a
            // normal sync.
            RecordingCallback.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Files.write(file, sample);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordingCallback.await(() -> succeeded[0]);
        assertFalse("the acceptance reached the server",
                new String(Files.readAllBytes(SERVER.dataDir().resolve("skiplus/users.json")), StandardCharsets.UTF_8).contains("2026-12-01 10:00:00"));
    }

    @Test
    public void theServiceRecordsTheDayFromTheFixesItKeeps() throws Exception {
        sync();
        // startTracking also passes the sync service intent, which the first fix is expected to
        // start.
        ServiceController<TrackingService_> controller = startTracking();
        assertTrue(TrackingService.isTrackingInProgress());
        // After the coordinates come the altitude and two values. The last one (30 in one later
        // fix against 5 everywhere else) is what makes a fix inaccurate.
        SkiPlusTestSupport.fix(app, 45.3000, 6.58, 2000, 5, 5);
        // getNextStartedService takes the intent off Robolectric's list, so this check consumes
        // the sync service start.
        assertEquals("the first fix writes the track and starts the sync",
                TrackingSyncService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SkiPlusTestSupport.fix(app, 45.3001, 6.58, 1990, 5, 5);
        // This fix is the inaccurate one and the next, at 5000, is the too high one. Neither may
        // count, which is also why the detour 0.001 degrees east adds no distance.
        SkiPlusTestSupport.fix(app, 45.3002, 6.581, 1900, 5, 30);
        SkiPlusTestSupport.fix(app, 45.3003, 6.581, 5000, 5, 5);
        SkiPlusTestSupport.fix(app, 45.3004, 6.58, 1900, 5, 5);
        Statistic day = today();
        assertEquals(97, day.getStation().getId());
        // The kept fixes go from 45.3000 to 45.3004 at the same longitude. At about 111 km per
        // degree of latitude, 0.0004 degrees gives about 44.5 m.
        assertEquals("44 m north; the inaccurate and the too high fixes, 78 m east, are left", 44.5, day.getDistance(), 0.5);
        // The altitudes 2000, 1990 and 1900 of the kept fixes make a single descent.
        assertEquals(1, day.getNbDown());
        assertEquals(90, day.getDenivele(), 0.01);

        // While paused, the service must ignore fixes, so the distance stays at 44.5 m.
        controller.get().pauseTracking();
        SkiPlusTestSupport.fix(app, 45.3005, 6.58, 1900, 5, 5);
        assertEquals("a pause hears no fix", 44.5, today().getDistance(), 0.5);

        // Destroying the service ends the tracking, and the day's file must then hold only the
        // three kept fixes.
        controller.destroy();
        assertFalse(TrackingService.isTrackingInProgress());
        assertEquals(3, TrackingFileHelper.readTrackingFile(app, day.getTrackings().iterator().next().getDate()).getTrack().size());
    }

    @Test
    public void theRecordingScreenRunsTheServiceShowsTheDayAndSavesIt() throws Exception {
        sync();
        // The service is created by hand, and its binder is registered for its component, so the
        // screen's bindService connects to this very instance.
        TrackingService_ service = Robolectric.buildService(TrackingService_.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackingService_.class), service.onBind(null));
        NewTrackingActivity_ screen = Robolectric.buildActivity(NewTrackingActivity_.class).setup().get();
        // The screen is expected to start the service with two extras: the intent of the screen to
        // reopen and the intent of the sync service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService_.class.getName(), started.getComponent().getClassName());
        assertEquals(NewTrackingActivity_.class.getName(),
                ((Intent) started.getParcelableExtra(TrackingService.ACTIVITY_TO_OPEN_EXTRA)).getComponent().getClassName());
        assertEquals(TrackingSyncService_.class.getName(),
                ((Intent) started.getParcelableExtra(TrackingService.SYNC_SERVICE_EXTRA)).getComponent().getClassName());
        // Robolectric only records startService, so the command is delivered by hand with the
        // intent the screen built, and the looper then runs what it posted.
        service.onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        SkiPlusTestSupport.fix(app, 45.3000, 6.58, 2000, 5, 5);
        // The two fixes are 0.0010 degrees of latitude apart, about 111 m, which the screen shows
        // as 0.11 km.
        SkiPlusTestSupport.fix(app, 45.3010, 6.58, 2000, 5, 5);
        assertEquals("Distance: 0.11 km", ((TextView) screen.findViewById(R.id.distanceTextView)).getText().toString());
        Button pause = screen.findViewById(R.id.pauseButton);
        // A click on pause must stop the tracking and relabel the button Resume.
        pause.performClick();
        assertFalse(TrackingService.isTrackingInProgress());
        assertEquals("Resume", pause.getText().toString());

        // Stop finishes the screen with RESULT_OK and saves the day with the 111 m.
        screen.findViewById(R.id.stopButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("the day is saved", 111, today().getDistance(), 1);
    }

    @Test
    public void theSyncServiceUnlocksTheBadgesOfTheTrackAndSendsIt() throws Exception {
        sync();
        ServiceController<TrackingService_> controller = startTracking();
        SkiPlusTestSupport.fix(app, 45.3000, 6.58, 2000, 5, 5);
        // The time is taken in seconds, the unit of getDateObtained, just before the fix that
        // earns badge 10.
        long summit = System.currentTimeMillis() / 1000;
        SkiPlusTestSupport.fix(app, 45.3060, 6.58, 2300, 5, 5);
        controller.destroy();

        // The sync service is run once, after tracking has ended, over the day that was just
        // recorded.
        Robolectric.buildService(TrackingSyncService_.class).create().startCommand(0, 1);
        TrackingDBHelper db = TrackingDBHelper.getInstance(app);
        // The broadcast action is the package name followed by the service's constant.
        String unlocked = app.getPackageName() + TrackingSyncService.BADGE_UNLOCKED_INTENT;
        // Waiting for the broadcast means the unlock has been done before the database is read.
        RecordingCallback.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> unlocked.equals(intent.getAction())));
        // The stub server stores each POST as a JSON file under the request path, so the badges
        // sent for user 1 can be read here.
        Path badges = SERVER.dataDir().resolve("skiplus/user/1/badges.json");
        Badge won = db.searchBadgeWithId(10);
        assertTrue(won.isObtained());
        assertEquals(summit, won.getDateObtained());
        // Badge 11 stays locked because the fixes moved at 5 m/s, which is 18 km/h, under the 50
        // km/h its test message names.
        assertFalse("5 m/s is not 50 km/h", db.searchBadgeWithId(11).isObtained());
        assertEquals(50, today().getPointsBadges());
        assertTrue(new String(Files.readAllBytes(badges), StandardCharsets.UTF_8).contains("\"id\":10"));
        assertTrue(Files.exists(SERVER.dataDir().resolve("skiplus/user/1/statistics.json")));
        assertTrue(today().isSent());
        // After the send, no tracking file may be left waiting.
        assertTrue(db.getWaitingTrackingFile().isEmpty());
    }

    /**
     * Syncs the device database from the stub server and returns the service so a test can run it
     * again.
     */
    private TrackingDBService sync() throws Exception {
        return SkiPlusTestSupport.sync(app);
    }

    private ServiceController<TrackingService_> startTracking() {
        // The sync service intent travels as an extra, and the tracking service starts it itself
        // once it has written a track.
        Intent intent = new Intent(app, TrackingService_.class)
                .putExtra(TrackingService.SYNC_SERVICE_EXTRA, TrackingSyncService_.intent(app).get());
        ServiceController<TrackingService_> controller = Robolectric.buildService(TrackingService_.class, intent).create().startCommand(0, 1);
        // Idling the main looper runs the work that onStartCommand posted, so the service is
        // tracking before the first fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Reads today's statistic for user 1 by day, month and year, from the local calendar of the
     * test machine.
     */
    private Statistic today() {
        DateTime now = new DateTime();
        return TrackingDBHelper.getInstance(app).searchStatisticWithIdUserAndDate(1, now.getDayOfMonth(), now.getMonthOfYear(), now.getYear());
    }
}
