/*
 * Draws a letter badge: a filled circle in the given colour with an upper-cased letter centred on
 * it. The chaining setters read the badge size and the text size from dimension resources through
 * the kept context. draw scales the circle to whatever bounds the drawable is given.
 */
package fr.zenberel.modules.dynamic.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.DimenRes;

/**
 * A category's badge when it has no icon: its first letter, in white, on a disc of its colour.
 */
public class CategoryIconDrawable extends Drawable {

    private final Context context;
    private final String letter;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no intrinsic size until sizeRes is called, so the drawable takes the size its
     * container gives it.
     */
    private int size = -1;

    public CategoryIconDrawable(Context context, char letter, int color) {
        this.context = context;
        // Only the one character given is kept, upper-cased; 'p' shows as "P".
        this.letter = String.valueOf(Character.toUpperCase(letter));
        circlePaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CategoryIconDrawable textSizeRes(@DimenRes int textSize) {
        // getDimension keeps the fractional value, which text sizes can use, while sizeRes rounds
        // to whole pixels.
        textPaint.setTextSize(context.getResources().getDimension(textSize));
        return this;
    }

    public CategoryIconDrawable sizeRes(@DimenRes int size) {
        this.size = context.getResources().getDimensionPixelSize(size);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle fits the shorter side: bounds of 100 by 60 give a circle of radius 30 at the
        // centre.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        // ascent is negative and descent positive, so half their sum moves the baseline until the
        // glyph box sits centred. Example: ascent -30 and descent 10 put the baseline 10 pixels
        // below the centre.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(letter, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter applies to the disc only; the letter keeps its white paint.
        circlePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the corners outside the circle are left empty.
        return PixelFormat.TRANSLUCENT;
    }
}
