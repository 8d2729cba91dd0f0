package fr.zenberel.skiplus.modules;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import fr.zenberel.app.MainActivity;
import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment_;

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

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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

    /**
     * Opens the Ski+ home of source 80 as SkiPlusFragment.startSkiPlus does for its mode (ACTIVITY),
     * with the configuration the module's factory loads from the source.
     */
    public static void openHome(MainActivity activity) throws Exception {
        SkiPlusConfiguration configuration = SkiPlusConfiguration.getInstance();
        configuration.load(skiPlusSource());
        Config.showUi(activity, ActivityFragment_.builder().configuration(configuration).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Source 80 of the served configuration. The app leaves a source out while its module is not in
     * the build, so until the Ski+ entry is, its arguments are read from the document itself.
     */
    private static Source skiPlusSource() throws Exception {
        Source source = Config.getInstance().getSource(80);
        if (source != null) {
            return source;
        }
        source = new Source(80, ModuleType.SKI_PLUS, new LocalizedString(), "skiplus", 0, 80, 1);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(System.getProperty("zenberel.rootUrl") + "/application/3821/data.xml");
        NodeList arguments = document.getElementsByTagName("arg");
        for (int i = 0; i < arguments.getLength(); i++) {
            Element argument = (Element) arguments.item(i);
            if ("80".equals(((Element) argument.getParentNode()).getAttribute("id"))) {
                ReflectionHelpers.callInstanceMethod(source, "putString",
                        ClassParameter.from(String.class, argument.getAttribute("name")), ClassParameter.from(String.class, argument.getTextContent()));
            }
        }
        return source;
    }
}
