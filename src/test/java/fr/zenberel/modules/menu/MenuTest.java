/*
 * Drives the menu through Robolectric against a local server whose data directory the class rule
 * fills once, before any test of the class. Each test starts the main activity, waits for the
 * dashboard, and opens the menu by tapping the toolbar's image button. It then reads back what the
 * lists show by walking their view trees for visible text. Every check of the screen goes through
 * current(), which flushes pending fragment transactions first. The loading and screen changes a
 * check depends on are waited for with RecordingCallback.await, which is given a condition to wait
 * on.
 */
package fr.zenberel.modules.menu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.ui.WebViewFragment;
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

/**
 * The menu as a user opens it from the top bar's icon, against the replacement server: its
 * entries, its footer link and its search.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The sample data, with a menu whose sections and entries are listed out of their order, and
     * the searchable items of the menu's source (25 of them about pistes).
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            super.before();
            // The menu's children carry order 3, 0, 1, 2 in document order, so the expected list
            // Resort, Menu, Start, Home page only appears if entries are sorted by that attribute
            // and not by position. Module 2 has no title, so its entry must take its source's
            // name, Menu.
            write("cms/application/3821/data.xml", "<config id=\"3821\" productionId=\"3821\" timezone=\"Europe/Paris\">"
                    + "<theme><menuFooter url=\"/cms/images/footer.png\" link=\"https://www.example.org/partner\"/></theme>"
                    + "<source id=\"1\" type=\"dashboard\"><name lang=\"en\">Home</name></source>"
                    + "<source id=\"2\" type=\"slidingmenu\"><name lang=\"en\">Menu</name></source>"
                    + "<menu colorDefault=\"#212121\" colorSelected=\"#1565C0\">"
                    + "<module source=\"1\" order=\"3\"><title lang=\"en\">Home page</title></module>"
                    + "<section order=\"0\"><title lang=\"en\">Resort</title></section>"
                    + "<module source=\"2\" order=\"1\"/>"
                    + "<section order=\"2\"><title lang=\"en\">Start</title></section>"
                    + "</menu>"
                    + "<topBar><icon source=\"2\" url=\"/cms/images/menu.png\"/></topBar>"
                    + "<dashboard reference=\"home\" customization=\"OFF\"/>"
                    + "</config>");
            // Of these four items only Ski school and Resort home (its description says ski)
            // contain the search test's word, so that test expects exactly these two rows, in this
            // order.
            StringBuilder items = new StringBuilder("["
                    + "{\"type\": \"ARTICLE\", \"id\": 101, \"name\": \"Ski school\", \"description\": \"Lessons every morning\"},"
                    + "{\"type\": \"WEBCAM\", \"id\": 201, \"name\": \"Summit webcam\", \"description\": \"Live view\"},"
                    + "{\"type\": \"MODULE\", \"id\": 1, \"name\": \"Resort home\", \"description\": \"News of the ski area\"},"
                    + "{\"type\": \"ARTICLE\", \"id\": 102, \"name\": \"Restaurants\"}");
            // Adds 25 items with ids 1001 to 1025, all described as a blue piste, so a search for
            // "piste" returns 25 results, which the paging test expects as a first page of 20 and
            // then 5 more.
            for (int i = 1; i <= 25; i++) {
                items.append(",{\"type\": \"ARTICLE\", \"id\": ").append(1000 + i).append(", \"name\": \"Run ").append(i).append("\", \"description\": \"A blue piste\"}");
            }
            // The closing bracket is appended only after the loop, because each appended item
            // begins with its own comma.
            write("cms/modulemenu/2/items.json", items.append("]").toString());
        }

        private void write(String path, String text) throws Exception {
            // The CMS paths are nested, so their parent folders are created before the file is
            // written under the server's data directory.
            Path file = dataDir().resolve(path);
            Files.createDirectories(file.getParent());
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        }
    };

    private static MainActivity start() {
        // setup() takes the activity through its start-up lifecycle, and waiting for the dashboard
        // means the configuration has loaded and the first screen is in place.
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    private static Fragment current(MainActivity activity) {
        // A committed replace may not have run yet, so findFragmentById could still return the
        // previous screen without this flush.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the top bar's configured icon, once the current screen has set it, and waits for the
     * menu's list to be drawn.
     */
    private static RecyclerView openMenu(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The icon only appears once the current screen has set it, so the button is polled for
        // before it is clicked.
        RecordingCallback.await(() -> navigationButton(toolbar) != null);
        navigationButton(toolbar).performClick();
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        RecyclerView list = current(activity).requireView().findViewById(R.id.recyclerView);
        // The menu's rows are drawn after the fragment appears, so the list is returned only once
        // it has at least one child.
        RecordingCallback.await(() -> list.getChildCount() > 0);
        return list;
    }

    private static View navigationButton(Toolbar toolbar) {
        // The first ImageButton child is taken as the navigation icon, and null means it has not
        // been added yet, which is what openMenu polls on.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth first in child order. A TextView counts only when visible, but its empty text is
        // still added. A ViewGroup is walked whatever its own visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theMenuListsTheConfiguredEntriesInOrderAndOpensTheChosenOneOrTheFooterLink() {
        MainActivity activity = start();
        RecyclerView menu = openMenu(activity);
        // The footer row shows an image and no text, so it adds nothing to the texts but is the
        // fifth child.
        assertEquals("an entry without a title has its module's name", List.of("Resort", "Menu", "Start", "Home page"), texts(menu));
        assertEquals("the footer image ends the list", 5, menu.getChildCount());

        // Child 3 is the Home page entry. Opening it leaves an empty back stack, so the dashboard
        // is shown as a root screen and not pushed on top.
        menu.getChildAt(3).performClick();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The menu was replaced by the dashboard, so it is opened again before the footer is
        // tapped.
        menu = openMenu(activity);
        // Child 4 is the footer image, which opens a web view whose url argument is the footer's
        // link.
        menu.getChildAt(4).performClick();
        RecordingCallback.await(() -> current(activity) instanceof WebViewFragment);
        assertEquals("https://www.example.org/partner", current(activity).requireArguments().getString("url"));
    }

    @Test
    public void aSearchShowsTheServedResultsAndATapOpensOne() {
        MainActivity activity = start();
        openMenu(activity);
        SearchView search = current(activity).requireView().findViewById(R.id.search);
        // The true argument submits the query. It is in capitals while the items are not, and both
        // rows are still expected.
        search.setQuery("SKI", true);
        RecordingCallback.await(() -> current(activity) instanceof SearchResultFragment);
        RecyclerView results = current(activity).requireView().findViewById(R.id.recyclerView);
        // Each result row gives two texts, its name and then its description, so two rows give the
        // four strings checked next.
        RecordingCallback.await(() -> results.getChildCount() == 2);
        assertEquals(List.of("Ski school", "Lessons every morning", "Resort home", "News of the ski area"), texts(results));
        assertEquals("SKI", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        // The second row is the MODULE item with id 1, the dashboard's source, so tapping it leads
        // back to the dashboard.
        results.getChildAt(1).performClick();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
    }

    @Test
    public void aLongSearchAsksForItsNextPageAtTheEndOfTheList() {
        MainActivity activity = start();
        openMenu(activity);
        ((SearchView) current(activity).requireView().findViewById(R.id.search)).setQuery("piste", true);
        RecordingCallback.await(() -> current(activity) instanceof SearchResultFragment);
        RecyclerView results = current(activity).requireView().findViewById(R.id.recyclerView);
        // The adapter's count is polled rather than the drawn children, because only the number of
        // loaded results matters here: 20 for the first page.
        RecordingCallback.await(() -> results.getAdapter().getItemCount() == 20);

        // Scrolling to the last loaded position, 19, is what makes the list ask for the next page,
        // which brings the count to 20 + 5 = 25.
        results.scrollToPosition(19);
        RecordingCallback.await(() -> results.getAdapter().getItemCount() == 25);
        results.scrollToPosition(24);
        // The last drawn child's first text must be "Run 25", so the added page was also drawn, in
        // the served order.
        RecordingCallback.await(() -> results.getChildCount() > 0 && "Run 25".equals(texts(results.getChildAt(results.getChildCount() - 1)).get(0)));
    }
}
