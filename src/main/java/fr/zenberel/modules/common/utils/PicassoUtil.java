/*
 * Picasso helpers: a Transformation that recolours a bitmap's visible pixels with one colour, and
 * a loader that tries a list of picture URLs in order, moving on only when the previous load
 * reports an error. The fallback chain is driven by Picasso's error callback, which calls
 * loadMultipleUrls again with the rest of the list.
 */
package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * Picasso helpers: tinting loaded pictures, falling back from one URL to the next.
 */
public class PicassoUtil {

    private PicassoUtil() {
    }

    /**
     * A transformation that paints the picture's opaque pixels in the colour, keeping its alpha.
     */
    public static Transformation tintTransformation(final int color) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // SRC_IN keeps each source pixel's alpha and replaces its colour, so transparent
                // areas stay transparent.
                paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                new Canvas(result).drawBitmap(source, 0, 0, paint);
                // A Picasso transformation that returns a new bitmap has to recycle the source;
                // createBitmap always gives a new one here.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // The key includes the colour so that Picasso caches one result per tint of the
                // same picture.
                return "tint-" + color;
            }
        };
    }

    /**
     * Loads the first URL into the view and, when it fails, the next one, and so on; empty URLs
     * are skipped.
     */
    public static void loadMultipleUrls(final List<String> urls, final ImageView imageView) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            final String url = urls.get(i);
            if (!TextUtils.isEmpty(url)) {
                // subList is a view over the caller's list, so that list must not be structurally
                // changed while the chain of loads is still running.
                final List<String> rest = urls.subList(i + 1, urls.size());
                Picasso.get().load(url).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.warn("The picture %s could not be loaded", url);
                        // The next attempt starts from the remaining URLs; once none are left, the
                        // chain simply stops.
                        loadMultipleUrls(rest, imageView);
                    }
                });
                // Only the first non-empty URL is requested now, and later ones wait for its error
                // callback; when the list is empty or holds only empty URLs, nothing is loaded and
                // the view keeps its current image.
                return;
            }
        }
    }
}
