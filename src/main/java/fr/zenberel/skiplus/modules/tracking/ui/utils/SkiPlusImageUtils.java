/*
 * Both public overloads build the full-size Picasso request with their sizing options and hand it
 * to one private step. That step first loads a copy of at most 64 pixels into the view. It starts
 * the full request only from that load's callback, on success or on error, so the view shows a
 * quick preview before the larger picture replaces it.
 */
package fr.zenberel.skiplus.modules.tracking.ui.utils;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads Ski+ pictures quickly: a small copy first, then the picture at its full size over it.
 */
public class SkiPlusImageUtils {

    /**
     * Longest side of the preview in pixels; onlyScaleDown keeps smaller pictures at their own
     * size.
     */
    private static final int SMALL_SIZE = 64;

    /**
     * Fits the picture into the view: whole (fit) or filling it (centerCrop); neither keeps the
     * picture's own size.
     */
    public static void loadSmallThenBig(String url, ImageView imageView, boolean fit, boolean centerCrop) {
        RequestCreator big = Picasso.get().load(url);
        // When both flags are true, centerCrop wins; fit() defers the load until the view has been
        // measured.
        if (centerCrop) {
            big.fit().centerCrop();
        } else if (fit) {
            big.fit().centerInside();
        }
        loadSmallThenBig(url, imageView, big);
    }

    /**
     * Crops the picture to the given size in pixels (the picture's own size when one is 0).
     */
    public static void loadSmallThenBig(String url, ImageView imageView, int width, int height) {
        RequestCreator big = Picasso.get().load(url);
        // A negative side is treated like 0.
        if (width > 0 && height > 0) {
            big.resize(width, height).centerCrop();
        }
        loadSmallThenBig(url, imageView, big);
    }

    private static void loadSmallThenBig(String url, final ImageView imageView, final RequestCreator big) {
        // The same URL is requested twice: the preview is drawn into the view first, and the
        // callback then chains the full load.
        Picasso.get().load(url).resize(SMALL_SIZE, SMALL_SIZE).centerInside().onlyScaleDown().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // noPlaceholder keeps the preview on screen while the full picture loads, instead
                // of clearing the view.
                big.noPlaceholder().into(imageView);
            }

            @Override
            public void onError(Exception e) {
                // A failed preview does not stop the full load, which then runs without
                // noPlaceholder.
                big.into(imageView);
            }
        });
    }
}
