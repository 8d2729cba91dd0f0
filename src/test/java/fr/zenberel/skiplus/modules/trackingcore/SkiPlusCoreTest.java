package fr.zenberel.skiplus.modules.trackingcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import fr.zenberel.skiplus.modules.core.core.model.LoginResponse;
import fr.zenberel.skiplus.modules.core.core.model.User;
import fr.zenberel.skiplus.modules.core.core.rest.SkiPlusAuthRepository;
import fr.zenberel.skiplus.modules.tracking.core.rest.exception.CGUNotAcceptedException;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The Ski+ core against the replacement server: the login and its terms, the sync of the
 * database, a day recorded from the GPS fixes, and the sync service that unlocks the badges the
 * track meets and sends what was recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class SkiPlusCoreTest {

    /** The sample data: stations 97 and 131, challenge 1 over challenge 2 and its badges 10 ("pos") and 11 ("spd"). */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        // The Ski+ singletons outlive a test's Application: each test starts with its own.
        for (Class<?> type : new Class<?>[]{TrackingDBHelper.class, ConfigHelper.class, SkiPlusConfiguration.class, TrackingService.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        TrackingService.inProgress = false;
        StationHelper.setSavedStation(null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void theLoginAsksForTheTermsUntilTheyAreAccepted() {
        User user = new User();
        user.setEmail("anna@example.org");
        user.setFirstname("Anna");
        RecordingCallback<LoginResponse> refused = new RecordingCallback<>();
        new SkiPlusAuthRepository().auth(user, refused);
        assertEquals(-10, refused.await(1).data.get(0).getStatut());

        user.setCguAcceptDate("2026-12-14 09:00:00");
        RecordingCallback<LoginResponse> accepted = new RecordingCallback<>();
        new SkiPlusAuthRepository().auth(user, accepted);
        LoginResponse answer = accepted.await(1).data.get(0);
        assertEquals(0, answer.getStatut());
        assertEquals("Anna", answer.getUser().getFirstname());

        user.setCguAcceptDate(null);
        RecordingCallback<LoginResponse> again = new RecordingCallback<>();
        new SkiPlusAuthRepository().auth(user, again);
        assertEquals("the same user, who accepted them", answer.getUser().getId(), again.await(1).data.get(0).getUser().getId());
    }

    @Test
    public void theSyncFillsTheDatabaseAndKeepsWhatTheDeviceKnows() throws Exception {
        TrackingDBService service = sync();
        TrackingDBHelper db = TrackingDBHelper.getInstance(app);
        assertEquals(1765700000L, ConfigHelper.getInstance(app).getTimestampForChallenge());
        List<Challenge> roots = db.getRootChallengeList();
        assertEquals(1, roots.size());
        assertEquals("the root counts its child's badges", 2, roots.get(0).getNbBadge());
        assertEquals(2, db.getChildrenChallengeList(1).get(0).getId());
        assertEquals(97, StationHelper.getCurrentStation(app, 45.30, 6.58).getId());
        assertNull(StationHelper.getCurrentStation(app, 45.35, 6.58));
        assertEquals(97, StationHelper.getDefaultStation(app).getId());

        Station station = db.getStationWithId(97);
        station.setFavorite(true);
        db.updateStation(station);
        Badge badge = db.searchBadgeWithId(10);
        badge.setObtained(true);
        db.updateBadge(badge);
        service.updateDatabase(() -> { });
        assertTrue(db.getStationWithId(97).isFavorite());
        assertTrue(db.searchBadgeWithId(10).isObtained());
        assertEquals("one badge of two", 50f, db.getPercentage(2), 0.01f);
        assertEquals(50f, db.searchChallengeWithId(1).getPercentage(), 0.01f);
    }

    @Test
    public void theSyncStopsUntilTheTermsAreAccepted() throws Exception {
        Path file = SERVER.dataDir().resolve("skiplus/sync.json");
        byte[] sample = Files.readAllBytes(file);
        Files.write(file, "{\"statut\": -10}".getBytes(StandardCharsets.UTF_8));
        try {
            sync();
            fail("terms not accepted");
        } catch (CGUNotAcceptedException expected) {
            assertEquals(0, ConfigHelper.getInstance(app).getTimestampForStation());
        } finally {
            Files.write(file, sample);
        }
    }

    @Test
    public void theServiceRecordsTheDayFromTheFixesItKeeps() throws Exception {
        sync();
        ServiceController<TrackingService_> controller = startTracking();
        assertTrue(TrackingService.isTrackingInProgress());
        fix(45.3000, 6.58, 2000, 5, 5);
        assertEquals("the first fix writes the track and starts the sync",
                TrackingSyncService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        fix(45.3001, 6.58, 1990, 5, 5);
        fix(45.3002, 6.581, 1900, 5, 30);
        fix(45.3003, 6.581, 5000, 5, 5);
        fix(45.3004, 6.58, 1900, 5, 5);
        Statistic day = today();
        assertEquals(97, day.getStation().getId());
        assertEquals("44 m north; the inaccurate and the too high fixes, 78 m east, are left", 44.5, day.getDistance(), 0.5);
        assertEquals(1, day.getNbDown());
        assertEquals(90, day.getDenivele(), 0.01);

        controller.get().pauseTracking();
        fix(45.3005, 6.58, 1900, 5, 5);
        assertEquals("a pause hears no fix", 44.5, today().getDistance(), 0.5);

        controller.destroy();
        assertFalse(TrackingService.isTrackingInProgress());
        assertEquals(3, TrackingFileHelper.readTrackingFile(app, day.getTrackings().iterator().next().getDate()).getTrack().size());
    }

    @Test
    public void theSyncServiceUnlocksTheBadgesOfTheTrackAndSendsIt() throws Exception {
        sync();
        ServiceController<TrackingService_> controller = startTracking();
        fix(45.3000, 6.58, 2000, 5, 5);
        long summit = System.currentTimeMillis() / 1000;
        fix(45.3060, 6.58, 2300, 5, 5);
        controller.destroy();

        Robolectric.buildService(TrackingSyncService_.class).create().startCommand(0, 1);
        TrackingDBHelper db = TrackingDBHelper.getInstance(app);
        Path badges = SERVER.dataDir().resolve("skiplus/user/1/badges.json");
        RecordingCallback.await(() -> Files.exists(badges) && today().isSent());
        Badge won = db.searchBadgeWithId(10);
        assertTrue(won.isObtained());
        assertEquals(summit, won.getDateObtained());
        assertFalse("5 m/s is not 50 km/h", db.searchBadgeWithId(11).isObtained());
        assertEquals(50, today().getPointsBadges());
        assertTrue(new String(Files.readAllBytes(badges), StandardCharsets.UTF_8).contains("\"id\":10"));
        assertTrue(Files.exists(SERVER.dataDir().resolve("skiplus/user/1/statistics.json")));
        assertTrue(db.getWaitingTrackingFile().isEmpty());
        // The broadcast ends the sync, which marks the day sent before
        RecordingCallback.await(() -> (app.getPackageName() + TrackingSyncService.BADGE_UNLOCKED_INTENT).equals(
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction()));
    }

    /** Logs user 1 in on the device and runs the sync. */
    private TrackingDBService sync() throws Exception {
        fr.zenberel.skiplus.modules.trackingcore.core.model.User user = new fr.zenberel.skiplus.modules.trackingcore.core.model.User();
        user.setId(1);
        TrackingDBHelper.getInstance(app).addUser(user);
        UserHelper.setCurrentUserId(1, app);
        TrackingDBService service = new TrackingDBService(app);
        service.updateDatabase(() -> { });
        return service;
    }

    private ServiceController<TrackingService_> startTracking() {
        Intent intent = new Intent(app, TrackingService_.class)
                .putExtra(TrackingService.SYNC_SERVICE_EXTRA, TrackingSyncService_.intent(app).get());
        ServiceController<TrackingService_> controller = Robolectric.buildService(TrackingService_.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Sets a position 10 s after the last one. */
    private void fix(double latitude, double longitude, double altitude, float speed, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Statistic today() {
        DateTime now = new DateTime();
        return TrackingDBHelper.getInstance(app).searchStatisticWithIdUserAndDate(1, now.getDayOfMonth(), now.getMonthOfYear(), now.getYear());
    }
}
