package fr.zenberel.modules.classicsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.classicsocial.ui.ModuleClassicSocialFragment;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web module as a user opens it from the menu, against the replacement server: a page, and
 * offline pages downloaded as a zip.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Source 21: a CMS page; 22: the zip of the trail pages; 23: a zip with an entry outside its
     * folder; 24: a zip the server lacks; 25: neither a page nor a zip.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            super.before();
            write("cms/application/3821/data.xml", "<config id=\"3821\" productionId=\"3821\" timezone=\"Europe/Paris\">"
                    + "<source id=\"1\" type=\"dashboard\"><name lang=\"en\">Home</name></source>"
                    + "<source id=\"2\" type=\"slidingmenu\"><name lang=\"en\">Menu</name></source>"
                    + "<source id=\"21\" type=\"web\"><name lang=\"en\">Page</name><arg name=\"url\">" + baseUrl() + "/cms/page.html</arg></source>"
                    + "<source id=\"22\" type=\"web\"><name lang=\"en\">Trails</name><arg name=\"zipId\">trails</arg></source>"
                    + "<source id=\"23\" type=\"web\"><name lang=\"en\">Bad</name><arg name=\"zipId\">bad</arg></source>"
                    + "<source id=\"24\" type=\"web\"><name lang=\"en\">Missing</name><arg name=\"zipId\">missing</arg></source>"
                    + "<source id=\"25\" type=\"web\"><name lang=\"en\">Nothing</name></source>"
                    + "<menu><module source=\"21\" order=\"21\"/><module source=\"22\" order=\"22\"/><module source=\"23\" order=\"23\"/>"
                    + "<module source=\"24\" order=\"24\"/><module source=\"25\" order=\"25\"/></menu>"
                    + "<topBar><icon source=\"2\" url=\"/cms/images/menu.png\"/></topBar>"
                    + "<dashboard reference=\"home\" customization=\"OFF\"/></config>");
            zip("cms/moduleweb/22", "index.html", "<html><body><a href=\"map.html\">Trail map</a></body></html>", "map.html", "<html>Map</html>");
            zip("cms/moduleweb/23", "index.html", "<html>Bad</html>", "../escaped.html", "<html>Out</html>");
        }

        private void write(String path, String text) throws Exception {
            Path file = dataDir().resolve(path);
            Files.createDirectories(file.getParent());
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        }

        private void zip(String path, String... namesAndTexts) throws Exception {
            Path file = dataDir().resolve(path);
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
                for (int i = 0; i < namesAndTexts.length; i += 2) {
                    zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                    zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        }
    };

    private static Fragment current(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    /**
     * Opens the menu from the top bar's icon and taps its entry at this index.
     */
    private static ModuleClassicSocialFragment open(MainActivity activity, int entry) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecordingCallback.await(() -> navigationButton(toolbar) != null);
        navigationButton(toolbar).performClick();
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        RecyclerView menu = current(activity).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> menu.getChildCount() > entry);
        menu.getChildAt(entry).performClick();
        RecordingCallback.await(() -> current(activity) instanceof ModuleClassicSocialFragment);
        return (ModuleClassicSocialFragment) current(activity);
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private static String loaded(ModuleClassicSocialFragment web) {
        return shadowOf(web.getWebView()).getLastLoadedUrl();
    }

    private static void awaitError(ModuleClassicSocialFragment web) {
        RecordingCallback.await(() -> web.requireView().findViewById(R.id.error).getVisibility() == View.VISIBLE
                && web.requireView().findViewById(R.id.customViewContainer).getVisibility() != View.VISIBLE);
    }

    private static File extracted(String zipId) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "zips/" + zipId);
    }

    @Test
    public void aPageOfTheCmsIsLoadedWithTheLanguageAndPlatform() {
        ModuleClassicSocialFragment web = open(start(), 0);
        assertEquals(SERVER.baseUrl() + "/cms/page.html?lang=en&platform=ANDROID", loaded(web));
    }

    @Test
    public void aZipIsDownloadedOnceAndItsIndexShown() throws Exception {
        MainActivity activity = start();
        ModuleClassicSocialFragment web = open(activity, 1);
        View cover = web.requireView().findViewById(R.id.customViewContainer);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.progressBar).getVisibility());

        RecordingCallback.await(() -> loaded(web) != null && cover.getVisibility() != View.VISIBLE);
        File index = new File(extracted("trails"), "index.html");
        assertEquals("file://" + index.getPath(), loaded(web));
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("Trail map"));
        assertTrue(new File(extracted("trails"), "map.html").isFile());

        // Without the server's zip, a second visit can only show the pages kept.
        Files.delete(SERVER.dataDir().resolve("cms/moduleweb/22"));
        ModuleClassicSocialFragment again = open(activity, 1);
        assertEquals("file://" + index.getPath(), loaded(again));
    }

    @Test
    public void aZipEntryOutsideItsFolderShowsTheErrorAndLeavesNothing() {
        ModuleClassicSocialFragment web = open(start(), 2);
        awaitError(web);
        RecordingCallback.await(() -> !extracted("bad").exists());
        assertFalse(new File(extracted("bad").getParentFile(), "escaped.html").exists());
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "zips/bad.zip").exists());
    }

    @Test
    public void aMissingZipOrNoAddressShowsTheError() {
        MainActivity activity = start();
        awaitError(open(activity, 3));
        awaitError(open(activity, 4));
    }
}
