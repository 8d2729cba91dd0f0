/*
 * Two pixel helpers that read the display metrics of the given context or resources.
 */
package fr.zenberel.skiplus.modules.tracking.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen sizes.
 */
public class ScreenUtils {

    /**
     * The screen's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        // Taken from the resources' display metrics, so it follows the current configuration.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The size in pixels of a value in dp.
     */
    public static int valueToDpi(Resources resources, int value) {
        // Multiplies by the density and rounds: 16 dp at density 2.75 gives 44 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics()));
    }
}
