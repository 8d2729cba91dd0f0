/*
 * Builds a FlippingWidgetView inside a frame in a Robolectric activity, backed by a test adapter
 * whose pages come from one configured layout. It checks the loading indicator, one page per item,
 * and the timed flip from page to page. showWidget installs the test config and initialises its UI
 * layouts before any page is created, then attaches the widget and idles the looper. forgetConfig
 * clears the static config afterwards. The helpers find the flipper and the progress bar by
 * walking the widget's view tree, and read each page's text.
 */
package fr.zenberel.modules.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.TestConfig;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A flipping widget shows one page per item of its adapter, goes on to the next page while on
 * screen, and shows the adapter's loading state.
 */
@RunWith(RobolectricTestRunner.class)
public class FlippingWidgetViewTest {

    /**
     * One layout, PAGE, holding a single text view with id name; TextPages builds every page from
     * it and reads that view as holder.name.
     */
    private static final String LAYOUTS = "{\"layouts\": [{\"id\": \"PAGE\", \"views\": [{\"type\": \"text\", \"id\": \"name\"}]}]}";

    /**
     * Pages that show their item's text.
     */
    static class TextPages extends BaseWidgetRecyclerAdapter<String, StaticWidgetView> {
        TextPages(FlippingWidgetView widgetView) {
            super(widgetView, null);
        }

        @Override
        public StaticWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every page uses the PAGE layout from LAYOUTS, whatever the view type.
            return new StaticWidgetView(parent, "PAGE");
        }

        @Override
        public void onBindViewHolder(StaticWidgetView holder, int position) {
            // Each page shows its item's string in its name view.
            holder.name.setText(getItem(position));
        }
    }

    private FlippingWidgetView widget;
    private TextPages pages;

    @Before
    public void showWidget() throws Exception {
        // The layouts sit in CDATA so the JSON passes through the XML config as plain text.
        Config config = TestConfig.set("<config id=\"1\"><uiLayouts><![CDATA[" + LAYOUTS + "]]></uiLayouts></config>");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The UI layouts are initialised with the activity's resources before the widget is built,
        // so pages can be made from them.
        config.getUiLayouts().init(activity.getResources());
        FrameLayout tile = new FrameLayout(activity);
        activity.setContentView(tile);
        widget = new FlippingWidgetView(tile, null);
        pages = new TextPages(widget);
        // setAdapter returns the widget itself.
        assertTrue(widget.setAdapter(pages) == widget);
        // The widget's view is attached to the on-screen frame, because flipping happens only
        // while the widget is shown.
        tile.addView(widget.itemView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetConfig() {
        // Clears the static Config instance so that no config carries over into the next test.
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
    }

    @Test
    public void showsOnePagePerItemAndFlipsThroughThem() {
        // Before any data arrives the adapter is loading, so the progress bar shows.
        assertEquals(View.VISIBLE, loading().getVisibility());

        pages.replaceAll(Arrays.asList("Snow", "Wind", "Sun"));
        pages.setLoadingState(false);
        assertEquals(View.GONE, loading().getVisibility());
        assertEquals(Arrays.asList("Snow", "Wind", "Sun"), pageTexts());
        assertEquals(0, flipper().getDisplayedChild());

        // One flip interval moves the display from the first page to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FlippingWidgetView.FLIP_INTERVAL));
        assertEquals(1, flipper().getDisplayedChild());

        // A new item adds a page and keeps the one shown.
        pages.add("Fog");
        assertEquals(Arrays.asList("Snow", "Wind", "Sun", "Fog"), pageTexts());
        assertEquals(1, flipper().getDisplayedChild());
        // getPosition gives an item's index, or -1 when the item is absent.
        assertEquals(3, pages.getPosition("Fog"));
        assertEquals(-1, pages.getPosition("Rain"));

        // Three more intervals go to the third page, then the fourth, then wrap back to the first.
        for (int expected : new int[]{2, 3, 0}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FlippingWidgetView.FLIP_INTERVAL));
            assertEquals(expected, flipper().getDisplayedChild());
        }
    }

    @Test
    public void aSinglePageStaysStill() {
        pages.replaceAll(Arrays.asList("Snow"));
        assertEquals(1, flipper().getChildCount());
        // Two full intervals pass with a single page, and nothing moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * FlippingWidgetView.FLIP_INTERVAL));
        assertEquals(0, flipper().getDisplayedChild());
    }

    private ViewAnimator flipper() {
        // The first ViewAnimator found depth-first in the widget's view tree.
        return (ViewAnimator) find(widget.itemView, ViewAnimator.class);
    }

    private View loading() {
        return find(widget.itemView, ProgressBar.class);
    }

    private java.util.List<String> pageTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < flipper().getChildCount(); i++) {
            // Reads each page's name text in child order.
            texts.add(((android.widget.TextView) flipper().getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first, pre-order search: returns the view itself if it matches, otherwise the first
     * match among its children in order, or null when nothing matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
