/*
 * Opens the social networks through the real MainActivity, against an AppServer whose app
 * configuration is replaced before the class runs, and reads what the screens show. The class rule
 * writes a configuration with three socialplus sources. It also routes every socialnetwork request
 * through a recorder into REQUESTS before serving the sample files. Each test starts the activity,
 * reaches a screen through the menu, the bottom bar or the dashboard, and waits for its list to
 * fill before reading the view texts. REQUESTS is static and every test adds to it, so the test
 * that counts requests clears it first.
 */
package fr.zenberel.modules.socialplus;

import static fr.zenberel.test.Screens.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.modules.socialplus.ui.SocialPlusCommentsDialogFragment;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkFacebookFragment;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkInstragramFragment;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkOtherFragment;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworkTwitterFragment;
import fr.zenberel.modules.socialplus.ui.SocialPlusNetworksFragment;
import fr.zenberel.stubs.StubServer;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/**
 * The social networks as a user opens them (menu, bottom bar, dashboard), against the replacement
 * server's sample feeds: the network list, the Facebook and Twitter feeds, a post's comments, a
 * network's web page, Instagram's error and the dashboard widget.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPlusTest {

    /**
     * The configured name is in lower case, which is what the toolbar title shows for this feed.
     */
    private static final String FACEBOOK = "<item><arg name=\"type\">facebook</arg><arg name=\"id\">100</arg>"
            + "<arg name=\"key\">zenberelresort</arg><arg name=\"name\" lang=\"en\">facebook</arg></item>";
    /**
     * An upper-case type with a suffix, which still resolves to Twitter.
     */
    private static final String TWITTER = "<item><arg name=\"type\">TWITTER_web</arg><arg name=\"key\">zenberel</arg>"
            + "<arg name=\"name\" lang=\"en\">Twitter</arg></item>";

    /** The paths of the social requests that reached the server. */
    private static final List<String> REQUESTS = new ArrayList<>();

    /**
     * Sources: 70 both feeds (menu, the sample data's widget), 71 Twitter alone, 72 a web page and
     * Instagram (bottom bar).
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        // super.before runs first, so the server and its data directory exist before the
        // configuration file in them is replaced.
        @Override
        protected void before() throws Throwable {
            super.before();
            // Keeps the sample data's source 70 widget. Its text is cut at its first "/>" when
            // placed in the dashboard, so only that self-closing element is kept.
            String sample = Files.readString(Paths.get("stubs/data/cms/application/3821/data.xml"));
            String widget = sample.substring(sample.indexOf("<widget source=\"70\""));
            // Written under the same application id, 3821, so the app loads this configuration
            // instead of the sample.
            Files.write(dataDir().resolve("cms/application/3821/data.xml"), ("<config id=\"3821\" productionId=\"3821\" timezone=\"Europe/Paris\">"
                    + "<source id=\"1\" type=\"dashboard\"><name lang=\"en\">Home</name></source>"
                    + "<source id=\"2\" type=\"slidingmenu\"><name lang=\"en\">Menu</name></source>"
                    + "<source id=\"70\" type=\"socialplus\"><name lang=\"en\">Social</name><array name=\"networks\">" + FACEBOOK + TWITTER + "</array></source>"
                    + "<source id=\"71\" type=\"socialplus\"><name lang=\"en\">News</name><array name=\"networks\">" + TWITTER + "</array></source>"
                    + "<source id=\"72\" type=\"socialplus\"><name lang=\"en\">More</name><array name=\"networks\">"
                    + "<item><arg name=\"type\">other</arg><arg name=\"key\">https://www.example.org/resort</arg><arg name=\"name\" lang=\"en\">Resort blog</arg></item>"
                    + "<item><arg name=\"type\">instagram</arg><arg name=\"key\">zenberel:4242</arg><arg name=\"name\" lang=\"en\">Instagram</arg></item>"
                    + "</array></source>"
                    + "<menu><module source=\"70\" order=\"70\"/></menu>"
                    + "<topBar><icon source=\"2\" url=\"/cms/images/menu.png\"/></topBar>"
                    + "<bottomBar><icon source=\"1\" url=\"/cms/images/home.png\"><title lang=\"en\">Home</title></icon><icon source=\"71\" url=\"/cms/images/home.png\"><title lang=\"en\">News</title></icon>"
                    + "<icon source=\"72\" url=\"/cms/images/home.png\"><title lang=\"en\">More</title></icon></bottomBar>"
                    + "<dashboard reference=\"home\" customization=\"EDIT\">" + widget.substring(0, widget.indexOf("/>") + 2) + "</dashboard>"
                    + "<uiLayouts><![CDATA[{\"layouts\": [{\"id\": \"SOCIAL_PLUS\", \"views\": [{\"type\": \"text\", \"id\": \"name\"}, {\"type\": \"image\", \"id\": \"icon\"}]}]}]]></uiLayouts>"
                    + "</config>").getBytes(StandardCharsets.UTF_8));
            // AppServer's private server field is read through reflection to add a route to it.
            StubServer server = ReflectionHelpers.getField(this, "server");
            server.route("/cms/socialnetwork/.*", exchange -> {
                // The path is recorded before the file is served, so a request counts even if no
                // file answers it.
                REQUESTS.add(exchange.getRequestURI().getPath());
                server.serveFile(exchange);
            });
        }
    };

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    /** The texts shown under this view, those of views hidden by their parent included if all is true. */
    private static List<String> texts(View view, boolean all) {
        List<String> texts = new ArrayList<>();
        // With all false, a view that is not VISIBLE is dropped together with its whole subtree.
        // With all true, every TextView is collected.
        if (!all && view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), all));
            }
        }
        return texts;
    }

    /** Waits for the screen of this class and for its list to show a row; returns the list. */
    private static RecyclerView list(MainActivity activity, Class<? extends Fragment> screen) {
        // Waits first for the screen and then for its first row to be bound, because both arrive
        // asynchronously.
        RecordingCallback.await(() -> screen.isInstance(current(activity)));
        RecyclerView list = current(activity).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> list.getChildCount() > 0);
        return list;
    }

    private static void tapBottomBar(MainActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(index).performClick();
    }

    /** Opens the menu from the top bar's icon, then its only entry, the networks of source 70. */
    private static RecyclerView openNetworks(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation icon appears after the toolbar is set up, and it is found as the
        // toolbar's first ImageButton child.
        RecordingCallback.await(() -> navigationButton(toolbar) != null);
        navigationButton(toolbar).performClick();
        RecyclerView menu = list(activity, MenuFragment.class);
        // The menu holds only source 70's entry.
        menu.getChildAt(0).performClick();
        return list(activity, SocialPlusNetworksFragment.class);
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** The Facebook feed, once its photo post shows with the page's likes on the tile. */
    private static RecyclerView openFacebook(MainActivity activity) {
        // The first row is Facebook, the first network of source 70.
        openNetworks(activity).getChildAt(0).performClick();
        RecyclerView feed = list(activity, SocialPlusNetworkFacebookFragment.class);
        View tile = current(activity).requireView().findViewById(R.id.background);
        // Waiting for the tile's like count makes sure the page details have loaded, not just the
        // posts.
        RecordingCallback.await(() -> texts(tile, false).contains("15,300 likes"));
        return feed;
    }

    @Test
    public void theMenuEntryListsTheNetworksAndFacebookShowsThePagesPosts() {
        MainActivity activity = start();
        // Only visible texts are read, so the list shows the network names in their configured
        // order.
        assertEquals(List.of("Facebook", "Twitter"), texts(openNetworks(activity), false));

        RecyclerView feed = openFacebook(activity);
        // The post's visible texts start with the author's name.
        List<String> post = texts(feed.getChildAt(0), false);
        assertEquals("Zenberel Resort", post.get(0));
        assertTrue(post.contains("Fresh snow this morning! Conditions on https://www.example.org/snow"));
        assertTrue(post.contains("Likes: 42 · 2 comments"));
        // The toolbar shows the configured name exactly as written, while the list row reads
        // "Facebook".
        assertEquals("facebook", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void seeCommentsShowsThePostsCommentsInADialog() {
        MainActivity activity = start();
        RecyclerView feed = openFacebook(activity);
        // The first post's comments link opens a dialog fragment tagged COMMENTS_DIALOG.
        feed.getChildAt(0).findViewById(R.id.seeComments).performClick();

        RecordingCallback.await(() -> activity.getSupportFragmentManager().findFragmentByTag("COMMENTS_DIALOG") != null);
        SocialPlusCommentsDialogFragment dialog = (SocialPlusCommentsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("COMMENTS_DIALOG");
        RecyclerView comments = dialog.requireView().findViewById(R.id.recyclerView);
        // The sample post has exactly two comments.
        RecordingCallback.await(() -> comments.getChildCount() == 2);
        List<String> shown = texts(dialog.requireView(), false);
        assertTrue(shown.contains("42 likes"));
        assertTrue(shown.containsAll(List.of("Ana Martin", "Can't wait to ski there!", "Luc Girard", "Is the blue run open?")));
    }

    @Test
    public void aOneNetworkSourceOpensItsTwitterTimelineAtOnce() {
        MainActivity activity = start();
        // Bottom bar index 1 is source 71, whose only network is Twitter, so its timeline opens
        // without the network list.
        tapBottomBar(activity, 1);
        RecyclerView timeline = list(activity, SocialPlusNetworkTwitterFragment.class);
        List<String> tweet = texts(timeline.getChildAt(0), false);
        assertTrue(tweet.containsAll(List.of("Zenberel", "@zenberel", "Lifts open at 8:30 today", "Favourites: 17 · 4 retweets")));
        View tile = current(activity).requireView().findViewById(R.id.background);
        RecordingCallback.await(() -> texts(tile, false).contains("1,280 followers"));

        // Tapping the tile starts an activity whose data is the Twitter profile address built from
        // the key.
        tile.performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://twitter.com/zenberel", profile.getDataString());
    }

    @Test
    public void aWebNetworkShowsItsPageAndInstagramItsErrorWithoutAskingTheServer() {
        MainActivity activity = start();
        // Bottom bar index 2 is source 72, with the web page first and Instagram second.
        tapBottomBar(activity, 2);
        RecyclerView networks = list(activity, SocialPlusNetworksFragment.class);
        networks.getChildAt(0).performClick();
        RecordingCallback.await(() -> current(activity) instanceof SocialPlusNetworkOtherFragment);
        SocialPlusNetworkOtherFragment page = (SocialPlusNetworkOtherFragment) current(activity);
        // The page loads the network's key, following the rule for OTHER networks.
        assertEquals("https://www.example.org/resort", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals("Resort blog", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        activity.onBackPressed();
        // REQUESTS is cleared after the web page and before Instagram, so it then holds only what
        // Instagram asks for.
        REQUESTS.clear();
        list(activity, SocialPlusNetworksFragment.class).getChildAt(1).performClick();
        RecordingCallback.await(() -> current(activity) instanceof SocialPlusNetworkInstragramFragment);
        View screen = current(activity).requireView();
        RecordingCallback.await(() -> screen.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        // Instagram shows its error with the tile hidden and sends no request to the server.
        assertEquals(View.GONE, screen.findViewById(R.id.background).getVisibility());
        assertEquals(List.of(), REQUESTS);
    }

    /** The sample data's widget, off the dashboard, added from the customization's add dialog. */
    @Test
    public void theDashboardWidgetAddedByTheUserShowsEachFeedsAudience() {
        DashboardFragment dashboard = (DashboardFragment) current(start());
        // Customization mode is entered through the options item, which makes the add-widget
        // button available.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.customize));
        dashboard.requireView().findViewById(R.id.add_widget).performClick();
        // "Social" is source 70's name, the entry picked in the add dialog.
        Screens.choose("Social");
        View tiles = dashboard.requireView().findViewById(R.id.tiles);
        // Texts are gathered with all true, so tile texts count even under a parent that is not
        // VISIBLE. The likes come from the Facebook feed and the followers from Twitter.
        RecordingCallback.await(() -> texts(tiles, true).containsAll(List.of("15,300 likes", "1,280 followers")));
    }
}
