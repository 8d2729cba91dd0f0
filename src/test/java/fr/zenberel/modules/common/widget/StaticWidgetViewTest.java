/*
 * Checks that a widget built from a layout in the configuration gets each layout view made, placed
 * by percentages of its own size, coloured as the layout says and bound to the field of the same
 * id. Before each test a configuration is stored whose uiLayouts holds two layouts under one key,
 * and those layouts are initialised with the app's resources. The widget's constructor then picks
 * a variant and fills the fields. After each test the static Config instance is cleared, so every
 * test starts from the configuration it sets.
 */
package fr.zenberel.modules.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import org.robolectric.RuntimeEnvironment;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.TestConfig;
import fr.zenberel.modules.common.ui.CircularProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A widget drawn from a layout the server defines: the layout's views are made, placed in percent
 * of the widget, and assigned to the widget's fields of the same names.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticWidgetViewTest {

    /**
     * Two layouts share the key PRL and differ only by their analytics tag, so the constructor's
     * analytics argument alone picks between them. wrongType is a text while its field is an
     * ImageView, and total sits inside a nested group; these are the mismatch and nesting cases.
     * The assertions expect the eight-digit colours to read as blue and red.
     */
    private static final String LAYOUTS = "{\"layouts\": ["
            + "{\"id\": \"PRL\", \"backgroundColor\": \"#0000FFFF\", \"views\": ["
            + "  {\"type\": \"text\", \"id\": \"slopeOpen\", \"left\": 5, \"top\": 10, \"textColor\": \"#FF0000FF\"},"
            + "  {\"type\": \"circularProgressBar\", \"id\": \"slopeCircularProgressBar\", \"left\": 50, \"right\": 10, \"top\": 10, \"bottom\": 10},"
            + "  {\"type\": \"view\", \"id\": \"slopesGroup\", \"left\": 0, \"right\": 50, \"top\": 50, \"bottom\": 0},"
            + "  {\"type\": \"group\", \"id\": \"box\", \"left\": 0, \"right\": 50, \"top\": 0, \"bottom\": 50, \"views\": ["
            + "    {\"type\": \"text\", \"id\": \"total\"}]},"
            + "  {\"type\": \"text\", \"id\": \"wrongType\"}]},"
            + "{\"id\": \"PRL\", \"analytics\": \"winter\", \"views\": ["
            + "  {\"type\": \"text\", \"id\": \"name\", \"left\": 0, \"right\": 0, \"top\": 0, \"bottom\": 80},"
            + "  {\"type\": \"image\", \"id\": \"icon\"}]}"
            + "]}";

    /**
     * Fields as the modules' widgets declare them; one is private, as Kotlin widgets have them.
     */
    public static class SlopesWidget extends StaticWidgetView {
        public TextView slopeOpen;
        public CircularProgressBar slopeCircularProgressBar;
        public FrameLayout slopesGroup;
        /**
         * Binding must fill a private field too; the test can read it only because SlopesWidget is
         * nested in the test class.
         */
        private TextView total;
        public TextView missing;
        public ImageView wrongType;

        /**
         * Every SlopesWidget asks for the PRL key; a null analytics picks the untagged layout.
         */
        SlopesWidget(ViewGroup parent, String analytics) {
            super(parent, "PRL", analytics);
        }
    }

    private FrameLayout parent;

    @Before
    public void loadLayouts() throws Exception {
        Config config = TestConfig.set("<config id=\"1\"><uiLayouts><![CDATA[" + LAYOUTS + "]]></uiLayouts></config>");
        // The layouts are initialised against the app's resources before any widget is built from
        // them.
        config.getUiLayouts().init(RuntimeEnvironment.getApplication().getResources());
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
    }

    @After
    public void forgetConfig() {
        // Without this, the configuration set by TestConfig would stay the static instance for
        // later tests in the same process.
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
    }

    @Test
    public void bindsTheLayoutViewsToTheFieldsOfTheirNames() {
        SlopesWidget widget = new SlopesWidget(parent, null);

        assertNotNull(widget.slopeOpen);
        assertEquals(Color.RED, widget.slopeOpen.getCurrentTextColor());
        assertNotNull(widget.slopeCircularProgressBar);
        assertNotNull(widget.slopesGroup);
        assertNotNull("private field", widget.total);
        assertNull("not in the layout", widget.missing);
        assertNull("a text is not an image", widget.wrongType);
        // name is inherited from StaticWidgetView, since SlopesWidget doesn't declare it; it
        // belongs to the winter variant and stays null with the untagged layout.
        assertNull(widget.name);
        for (View view : new View[]{widget.slopeOpen, widget.slopeCircularProgressBar, widget.slopesGroup, widget.total}) {
            assertTrue(isInside(view, widget.itemView));
        }
        // total's parent is the box group, a ConstraintLayout apart from the root that holds
        // slopeOpen.
        assertTrue(widget.total.getParent() instanceof ConstraintLayout);
        assertTrue(widget.total.getParent() != widget.slopeOpen.getParent());

        // Positions are in percent of the widget: 5% of 1000 px, from 50% to 90%.
        layOut(widget.itemView, 1000, 400);
        // Left and top are percents from the near edge: 5% of 1000 px gives 50, and 10% of 400 px
        // gives 40.
        assertEquals(50, widget.slopeOpen.getLeft());
        assertEquals(40, widget.slopeOpen.getTop());
        // Right is a percent margin from the far edge: left 50 gives 500, and right 10 leaves 1000
        // - 100 = 900.
        assertEquals(500, widget.slopeCircularProgressBar.getLeft());
        assertEquals(900, widget.slopeCircularProgressBar.getRight());
        assertEquals(0, widget.slopesGroup.getLeft());
        assertEquals(500, widget.slopesGroup.getRight());
        // Top 50 of 400 px gives 200; bottom 0 lets the view reach 400.
        assertEquals(200, widget.slopesGroup.getTop());
        assertEquals(400, widget.slopesGroup.getBottom());
        // slopeOpen is a direct child of the layout root, which carries the layout's background
        // colour.
        View root = (View) widget.slopeOpen.getParent();
        assertEquals(Color.BLUE, ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void picksTheVariantOfItsAnalyticsTagAndUsesResourceIds() {
        SlopesWidget widget = new SlopesWidget(parent, "winter");

        assertNull(widget.slopeOpen);
        assertNotNull(widget.name);
        assertNotNull(widget.icon);
        // The bound view carries the app's resource id of the same name, so findViewById with
        // R.id.name returns the very object in the field.
        assertSame(widget.name, widget.itemView.findViewById(R.id.name));
    }

    @Test
    public void findsALayoutByItsNumericIdAndShowsNothingForAnUnknownKey() {
        // getLayout with the key alone returns the untagged variant, and the second constructor
        // takes that variant's numeric id.
        int layoutId = Config.getInstance().getUiLayouts().getLayout("PRL").getLayoutId();
        // The layout without an analytics tag: slopeOpen, total and wrongType.
        assertEquals(3, countTexts(new StaticWidgetView(parent, layoutId).itemView));
        // An unknown key still builds a widget, only with no text views in it.
        assertEquals(0, countTexts(new StaticWidgetView(parent, "NO_SUCH_LAYOUT").itemView));
    }

    private static int countTexts(View view) {
        int count = view instanceof TextView ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countTexts(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    /**
     * Measures with exact specs, then lays out at the origin; getLeft and the other edges stay
     * zero until layout has run.
     */
    static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static boolean isInside(View view, View ancestor) {
        // Climbs the parent chain until it meets the ancestor or reaches a parent that is not a
        // View, which ends the hierarchy.
        for (Object p = view; p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}
