/*
 * Tints and recolours drawables and resolves drawable ids by name. The drawable-colouring methods
 * call mutate first, so the change stays off other drawables loaded from the same resource.
 * Drawable types they do not handle are left as they are, and applyColorToImageView works on the
 * view's filter instead.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Colours drawables and finds drawables by name.
 */
public class DrawableUtils {

    /**
     * Converted with the system density; 2dp at density 3 gives 6px.
     */
    private static final float STROKE_WIDTH_DP = 2f;

    private DrawableUtils() {
    }

    /**
     * A copy of the drawable resource tinted with the colour; null when there is no such drawable.
     */
    public static Drawable getTintedDrawable(Resources resources, int drawableRes, int color) {
        return getTintedDrawable(ResourcesCompat.getDrawable(resources, drawableRes, null), color);
    }

    /**
     * The drawable, mutated so that other users of its resource keep their colour, tinted with the
     * colour; null for null.
     */
    public static Drawable getTintedDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate returns this same drawable, so the drawable passed in is the one that gets
        // tinted.
        Drawable tinted = drawable.mutate();
        tinted.setTint(color);
        // With SRC_IN, opaque pixels take the colour and transparent pixels stay transparent.
        tinted.setTintMode(PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /**
     * The id of the app's drawable of that name, or 0 when the name is empty or names none.
     */
    public static int retrieveDrawableRes(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // Searched in the app's package, which also holds the drawables of its merged libraries;
        // an unknown name gives 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Paints the image view's picture in the colour.
     */
    public static void applyColorToImageView(int color, ImageView imageView) {
        // The filter belongs to the view and stays on any image set later.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets the fill colour of a shape (or colour) drawable; other drawables are left as they are.
     */
    public static void setSolidShapeColorDrawable(Drawable drawable, int color) {
        // Each branch mutates before recolouring; a null drawable matches no branch and is
        // ignored.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.mutate()).setColor(color);
        } else if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable.mutate()).getPaint().setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable.mutate()).setColor(color);
        }
    }

    /**
     * Gives a shape drawable a 2dp outline in the colour; other drawables are left as they are.
     */
    public static void setStrokeShapeColorDrawable(Drawable drawable, int color) {
        if (drawable instanceof GradientDrawable) {
            // Density 2.75 gives 5.5, rounded to 6px; the system density is used here, not the
            // context's.
            int width = Math.round(STROKE_WIDTH_DP * Resources.getSystem().getDisplayMetrics().density);
            ((GradientDrawable) drawable.mutate()).setStroke(width, color);
        }
    }
}
