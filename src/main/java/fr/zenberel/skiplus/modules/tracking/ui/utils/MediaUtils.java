/*
 * Renders a view off-screen into a bitmap of a fixed pixel size and writes it as a PNG in the
 * share directory, returning the file or null.
 */
package fr.zenberel.skiplus.modules.tracking.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures made from views.
 */
public class MediaUtils {

    /**
     * Lays the view out at the given size in pixels and saves its drawing as a PNG among the
     * app's share files; null when it cannot be written.
     */
    public static File getFileFromView(View view, int width, int height) {
        // EXACTLY specs force the view to the requested size whatever its layout params. Laying it
        // out at the origin makes draw fill the bitmap from 0,0; a view that was never laid out
        // would draw nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // ARGB_8888 takes four bytes a pixel: 1080 by 1920 needs about 8.3 MB, freed by recycle in
        // finally.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Naming by the current millisecond gives each call its own file unless two calls share a
        // millisecond.
        File file = ShareUtils.getShareFile(view.getContext(), "skiplus_" + System.currentTimeMillis() + ".png");
        // Creates the share directory when absent; the result of mkdirs is not checked, so a
        // failure shows up as the IOException below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            Logger.warn("Unable to save the view's picture", e);
            return null;
        } finally {
            // Recycled on both paths, so the bitmap must not be used after this method.
            bitmap.recycle();
        }
    }
}
