/*
 * A Picasso Target that shows the loaded bitmap as the start compound drawable of a TextView,
 * scaled to the height of one line of text and tinted when a colour is given, and that clears this
 * drawable when the load fails.
 */
package fr.zenberel.modules.common.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Puts a loaded image at the start of a text, as high as its line, tinted when a colour is given.
 */
public class TextViewDrawableTarget implements Target {

    private final TextView textView;
    private final Integer tintColor;

    public TextViewDrawableTarget(TextView textView, Integer tintColor) {
        this.textView = textView;
        this.tintColor = tintColor;
        // The text view keeps the target, which Picasso holds only weakly.
        textView.setTag(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Drawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
        int size = textView.getLineHeight();
        // The width keeps the bitmap's aspect ratio at the line height, in integer arithmetic: a
        // 64 x 32 bitmap on 40 px lines gives 80 x 40, and a bitmap of zero height falls back to a
        // square.
        drawable.setBounds(0, 0, bitmap.getHeight() > 0 ? size * bitmap.getWidth() / bitmap.getHeight() : size, size);
        if (tintColor != null) {
            drawable.setTint(tintColor);
        }
        // Relative placement puts the picture on the left in left-to-right text and on the right
        // in right-to-left text; any other compound drawables are removed.
        textView.setCompoundDrawablesRelative(drawable, null, null, null);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // Clearing the drawables removes a picture left by an earlier load.
        textView.setCompoundDrawablesRelative(null, null, null, null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
