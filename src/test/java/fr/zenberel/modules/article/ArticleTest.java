/*
 * Exercises the article screen inside MainActivity as it opens from a deep link by id or by import
 * id, from a menu search result and from another article's associated items. It also covers
 * ArticleActivity in picker mode and the intents ContactInfoAdapter starts. The server rule swaps
 * app 3821's config for a minimal one with a dashboard, a sliding menu and an article source, plus
 * a menu item list holding one article. Some tests write JSON into the data directory while
 * running, so the server answers differently on the next request. Helpers walk view trees
 * depth-first: texts gathers visible TextView texts, find locates a TextView by its text, and
 * tapRow clicks that text's parent.
 */
package fr.zenberel.modules.article;

import static fr.zenberel.test.Screens.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.article.ui.ArticleActivity_;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter.ContactInfo;
import fr.zenberel.modules.article.ui.adapter.ContactInfoAdapter.InfoType;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.common.ui.MapActivity_;
import fr.zenberel.modules.menu.search.ui.SearchResultFragment;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The article screen as the app opens it (deep links, a menu search result, an associated item)
 * and as the picker starts it, against the replacement server's sample articles 3000 and 3001.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            // The base setup fills the data directory first; the writes below then overwrite its
            // files.
            super.before();
            // A minimal app: one dashboard, a sliding menu reached from the top-bar icon, and an
            // article source, so every article screen opens inside MainActivity.
            write("cms/application/3821/data.xml", "<config id=\"3821\" productionId=\"3821\" timezone=\"Europe/Paris\">"
                    + "<source id=\"1\" type=\"dashboard\"><name lang=\"en\">Home</name></source>"
                    + "<source id=\"2\" type=\"slidingmenu\"><name lang=\"en\">Menu</name></source>"
                    + "<source id=\"30\" type=\"article\"><name lang=\"en\">Articles</name></source>"
                    + "<menu colorDefault=\"#212121\" colorSelected=\"#1565C0\"><module source=\"1\" order=\"30\"/></menu>"
                    + "<topBar><icon source=\"2\" url=\"/cms/images/menu.png\"/></topBar>"
                    + "<dashboard reference=\"home\" customization=\"OFF\"/>"
                    + "</config>");
            // The menu's only item is article 3000 given by name alone, which is what the menu
            // search finds.
            write("cms/modulemenu/2/items.json", "[{\"type\": \"ARTICLE\", \"id\": 3000, \"name\": \"Ski school\"}]");
        }
    };

    private static void write(String path, String text) throws Exception {
        Path file = SERVER.dataDir().resolve(path);
        // Parent directories are created so new paths such as the import folder can be written; an
        // existing file is overwritten.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static MainActivity start(String deepLink) {
        // A null link gives a plain launch; otherwise a VIEW intent carries the deep link. setup()
        // runs the activity through create, start and resume.
        Intent intent = deepLink == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        return Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
    }

    /**
     * Waits for an article screen showing the given title in the top bar and its blocks.
     */
    private static View awaitArticle(MainActivity activity, String title) {
        // String.valueOf turns a null title into "null" instead of throwing, so the wait keeps
        // polling while the title is unset.
        RecordingCallback.await(() -> current(activity) instanceof ArticleFragment
                && title.equals(String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()))
                && current(activity).requireView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return current(activity).requireView();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews count, so texts of hidden blocks are left out; the result follows
        // depth-first tree order.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static View find(View view, String text) {
        // Unlike texts, this matches a TextView whether shown or not, and returns the first hit in
        // depth-first order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no TextView in the tree has exactly this text.
        return null;
    }

    /**
     * Clicks the parent row of the text; a text not on screen makes find return null and the call
     * throw.
     */
    private static void tapRow(View root, String text) {
        ((View) find(root, text).getParent()).performClick();
    }

    @Test
    public void aDeepLinkByIdShowsTheArticleBlocksWhoseRowsAndShareOpenOtherApps() {
        MainActivity activity = start("zenberel://data/article/3000");
        View screen = awaitArticle(activity, "Ski school");
        // containsAll ignores order and extra texts, so this checks that each block and its title
        // are present without fixing the layout.
        assertTrue(texts(screen).containsAll(List.of("Ski school", "Information", "1 place du Village, 74400 Chamonix",
                "+33450000010", "school@example.org", "Website", "Facebook", "Sport", "Description",
                "Videos", "A morning at the school", "Opening times", "Prices", "Adult: 45 EUR a lesson",
                "Services and equipment", "Payment methods", "Services", "Equipment", "Where to eat", "Mountain hut")));

        // The payment icons list is found inside the block whose title is "Payment methods".
        RecyclerView payments = (RecyclerView) ((ViewGroup) find(screen, "Payment methods").getParent()).findViewById(R.id.recycler_view);
        // Measuring and laying it out by hand, 1000 by 200, makes the RecyclerView create its
        // child views so they can be read.
        payments.measure(0, 0);
        payments.layout(0, 0, 1000, 200);
        // Icons come in the order of the article's payment ids, cash then credit card; the count
        // of 2 shows the unknown id made no view.
        assertEquals("the ids in order, the unknown one dropped", List.of(R.drawable.lp_article_payment_cash, R.drawable.lp_article_payment_credit_card),
                List.of(shadowOf(((ImageView) payments.getChildAt(0)).getDrawable()).getCreatedFromResId(),
                        shadowOf(((ImageView) payments.getChildAt(1)).getDrawable()).getCreatedFromResId()));
        assertEquals(2, payments.getChildCount());

        tapRow(screen, "+33450000010");
        // Tapping the phone row dials a tel URI, with the "+" encoded as %2B.
        assertEquals(Uri.parse("tel:%2B33450000010"), shadowOf(activity).getNextStartedActivity().getData());
        tapRow(screen, "Website");
        // The website row starts a VIEW intent for the page's address.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.org/school"), browser.getData());

        shadowOf(activity).clickMenuItem(R.id.menuShare);
        // Sharing goes through a chooser, so the shared intent is inside EXTRA_INTENT; its text
        // starts with the name, a blank line, then the description.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ski school\n\nLessons every morning, for every level."));

        // Tapping the associated item "Mountain hut" opens that article in the same activity.
        tapRow(screen, "Mountain hut");
        awaitArticle(activity, "Mountain hut");
    }

    @Test
    public void aDeepLinkByImportIdShowsTheErrorUntilTheArticleIsServedAndItsPhotosOpen() throws Exception {
        // Nothing is served for this import id yet, so the screen shows its error view.
        MainActivity activity = start("zenberel://data/article?importId=NEW-3005");
        RecordingCallback.await(() -> current(activity) instanceof ArticleFragment
                && current(activity).requireView().findViewById(R.id.error).getVisibility() == View.VISIBLE);

        String photo = SERVER.baseUrl() + "/cms/images/footer.png";
        // Serving the article now, then pressing retry, must load it without reopening the screen.
        write("cms/modulearticle/3821/import/NEW-3005.json", "{\"data\": {\"type\": \"ARTICLE\", \"id\": 3005, \"name\": \"Ice rink\","
                + " \"pictures\": [{\"url\": \"" + photo + "\"}]}}");
        current(activity).requireView().findViewById(R.id.retry_button).performClick();
        // The article's one picture becomes one child of the images list.
        RecyclerView images = awaitArticle(activity, "Ice rink").findViewById(R.id.images);
        RecordingCallback.await(() -> images.getChildCount() == 1);

        images.getChildAt(0).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesPagerActivity_.class.getName(), pager.getComponent().getClassName());
        // Tapping the photo starts the images pager with the picture URLs in the "urls" extra.
        assertEquals(List.of(photo), pager.getStringArrayListExtra("urls"));
    }

    @Test
    public void aMenuSearchResultOpensTheWholeArticleLoadedFromTheServer() {
        MainActivity activity = start(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is only there once the top bar is set up, so the wait covers it
        // too.
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment && navigationButton(toolbar) != null);
        navigationButton(toolbar).performClick();
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        ((SearchView) current(activity).requireView().findViewById(R.id.search)).setQuery("ski", true);
        RecordingCallback.await(() -> current(activity) instanceof SearchResultFragment);
        RecyclerView results = current(activity).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> results.getChildCount() == 1);

        results.getChildAt(0).performClick();
        // The menu item held only a name, so seeing the Description block proves the full article
        // was loaded from the server.
        assertTrue("the result held only a name", texts(awaitArticle(activity, "Ski school")).contains("Description"));
    }

    /**
     * The toolbar's navigation button is its first ImageButton child; null until one has been
     * added.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void slidingBlocksShowTheirPageAndTheAssociatedPagesStepWithTheirArrowsToAnItemThatOpensAtOnce() {
        MainActivity activity = start("zenberel://data/article/3001");
        View screen = awaitArticle(activity, "Mountain hut");
        // The sliding block is the parent of its "Menus" title.
        View sliding = (View) find(screen, "Menus").getParent();
        // The highlighted page is shown first, so its title reads "Lunch" and the previous arrow
        // is hidden with INVISIBLE.
        assertEquals("the highlighted page's title", "Lunch", ((TextView) sliding.findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, sliding.findViewById(R.id.previousView).getVisibility());

        // The associated pages sit in a ViewPager2; the wait lets its first page bind.
        ViewPager2 pager = screen.findViewById(R.id.pager);
        RecordingCallback.await(() -> find(pager, "Lessons") != null);
        ((View) find(pager, "Lessons").getParent()).findViewById(R.id.nextView).performClick();
        // The next arrow on the first page moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        RecordingCallback.await(() -> find(pager, "Lake walk") != null);
        tapRow(pager, "Lake walk");
        // Article 3002 is not on the server, yet its screen shows with a description, so the item
        // opens at once from the data it already had.
        assertTrue("3002 is not on the server", texts(awaitArticle(activity, "Lake walk")).contains("Description"));
    }

    @Test
    public void theMapButtonOfAnArticleWithOnlyAShapeOpensTheMapOnTheShape() throws Exception {
        // A GeoJSON LineString with coordinates as longitude, latitude pairs, and no position on
        // the article itself.
        String shape = "{\"type\": \"LineString\", \"coordinates\": [[6.86, 45.92], [6.88, 45.93]]}";
        // The shape's quotes are escaped so it sits inside the JSON as one string value;
        // "complete" set to true lets the screen use this data as it is.
        write("cms/modulearticle/3007.json", "{\"data\": {\"type\": \"ARTICLE\", \"id\": 3007, \"name\": \"Trail\", \"complete\": true, \"geoJson\": \""
                + shape.replace("\"", "\\\"") + "\"}}");
        MainActivity activity = start("zenberel://data/article/3007");
        awaitArticle(activity, "Trail").findViewById(R.id.map_button).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity_.class.getName(), map.getComponent().getClassName());
        // The map activity receives the same GeoJSON text, unchanged, in GEOJSON_EXTRA.
        assertEquals(shape, map.getStringExtra(MapActivity_.GEOJSON_EXTRA));
    }

    @Test
    public void thePickerEndsWithResultOneWhenTheArticleIsChosen() {
        // Article 3009 is not on the server, so the picker works only from the object it is given.
        Article article = new Article();
        article.setId(3009);
        article.setName("Not on the server");
        Activity activity = Robolectric.buildActivity(ArticleActivity_.class,
                ArticleActivity_.intent(RuntimeEnvironment.getApplication()).article(article).picker(true).get()).setup().get();
        RecordingCallback.await(() -> activity.findViewById(R.id.add_to_dashboard) != null);
        View add = activity.findViewById(R.id.add_to_dashboard);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Choosing the article ends the activity with result code 1.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactRowsOpenTheMapAtThePositionOrAddressAndMailAboutTheArticle() {
        // A bare Activity is enough here, since the adapter only needs something to start intents
        // from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactInfo placed = new ContactInfo(InfoType.ADDRESS, "1 place du Village");
        // Only the first address row carries a position; the second has the same text without one.
        placed.setPosition(45.5, 6.25);
        List<ContactInfo> rows = List.of(placed, new ContactInfo(InfoType.ADDRESS, "1 place du Village"),
                new ContactInfo(InfoType.EMAIL, "school@example.org"), new ContactInfo(InfoType.CATEGORY, "Sport"));
        ContactInfoAdapter adapter = new ContactInfoAdapter("Ski school", rows);
        // Started intents are read back newest first below, so the category row, which starts
        // nothing, leaves the mail as the first one read.
        for (ContactInfo row : rows) {
            adapter.launchContact(row, activity);
        }
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("the category opened nothing after the mail", "mailto:school@example.org", mail.getDataString());
        // The mail goes to the address with the article name as its subject.
        assertEquals("Ski school", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // An address without a position opens geo:0,0 with the encoded address as the query.
        assertEquals("geo:0,0?q=1%20place%20du%20Village", shadowOf(activity).getNextStartedActivity().getDataString());
        // With a position, the URI uses six-decimal latitude and longitude, repeated in the query
        // with the comma as %2C and the article name in brackets.
        assertEquals("geo:45.500000,6.250000?q=45.500000%2C6.250000(Ski%20school)", shadowOf(activity).getNextStartedActivity().getDataString());
        // Only three rows started anything, so after three reads the queue is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
