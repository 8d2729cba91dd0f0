/*
 * Computes proportional display heights and makes colour-filtered copies of bitmaps.
 */
package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Sizes and colours bitmaps.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The height a picture of the given size takes when shown at the given width with its
     * proportions kept; 0 when the picture's size is unknown.
     */
    public static int getMaxImageHeight(int width, int imageWidth, int imageHeight) {
        if (width <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return 0;
        }
        // An 800x600 picture shown at width 400 gives 400*600/800 = 300; the float product keeps
        // width*imageHeight from overflowing int.
        return Math.round((float) width * imageHeight / imageWidth);
    }

    /**
     * A copy of the bitmap whose opaque pixels are painted in the colour, keeping their alpha.
     */
    public static Bitmap applyColor(Bitmap source, int color) {
        // A new ARGB_8888 bitmap, so the source is not changed and the copy always has an alpha
        // channel.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
