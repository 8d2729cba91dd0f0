package fr.zenberel.skiplus.modules;

import android.content.Context;

import fr.zenberel.app.MainActivity;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.skiplus.modules.activity.ui.fragment.MediaFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.MoviesFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PhotosFragment_;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;

import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.lang.reflect.Field;

/**
 * What the Ski+ tests share: fresh Ski+ singletons, and user 1 of the sample data logged in on the
 * device and synced, and the way to the media screens.
 */
public final class SkiPlusTestSupport {

    private SkiPlusTestSupport() {
    }

    /** The Ski+ singletons outlive a test's Application: each test starts with its own. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{TrackingDBHelper.class, ConfigHelper.class, SkiPlusConfiguration.class, TrackingService.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field passes = SkiPassManager.class.getDeclaredField("ourInstance");
        passes.setAccessible(true);
        passes.set(null, null);
        TrackingService.inProgress = false;
        StationHelper.setSavedStation(null);
    }

    /** Logs user 1 in on the device and runs the sync. */
    public static TrackingDBService sync(Context context) throws Exception {
        User user = new User();
        user.setId(1);
        TrackingDBHelper.getInstance(context).addUser(user);
        UserHelper.setCurrentUserId(1, context);
        TrackingDBService service = new TrackingDBService(context);
        service.updateDatabase(() -> { });
        return service;
    }

    /** Opens the photos or the videos of the ski passes, as the Ski+ entry does in mode PHOTO or VIDEO. */
    public static MediaFragment openMedia(MainActivity activity, boolean photos) {
        Config.showUi(activity, photos ? PhotosFragment_.builder() : MoviesFragment_.builder());
        RecordingCallback.await(() -> Screens.current(activity) instanceof MediaFragment);
        return (MediaFragment) Screens.current(activity);
    }
}
