/*
 * Draws one dot per page in a row centred inside the padding, the dot at position at the colour's
 * full alpha and the others faded. onMeasure and onDraw derive the same row width from radius and
 * gap, which are fixed in pixels from the screen density. Each setter invalidates the view.
 */
package fr.zenberel.modules.common.ui.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot drawn solid and the others faded.
 */
public class Indicator extends View {

    private static final int FADED_ALPHA = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int numberOfIndicator;
    private int position;
    private int color = Color.WHITE;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 3dp and the gap 6dp; at density 2 that is a 6px radius and a 12px gap.
        radius = 3 * density;
        gap = 6 * density;
    }

    public void setNumberOfIndicator(int numberOfIndicator) {
        // A negative count draws no dots.
        this.numberOfIndicator = Math.max(0, numberOfIndicator);
        // The count changes the measured width, so it needs a new layout and not just a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * The page shown; a position outside the pages leaves every dot faded.
     */
    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five dots at density 2 measure 5*12 + 4*12 = 108px plus padding; no dots measure as the
        // padding only.
        int width = (int) Math.ceil(numberOfIndicator * 2 * radius + Math.max(0, numberOfIndicator - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no dots, the row width below would come out as minus one gap.
        if (numberOfIndicator == 0) {
            return;
        }
        float rowWidth = numberOfIndicator * 2 * radius + (numberOfIndicator - 1) * gap;
        // This is the centre of the first dot, with the row centred within the padding.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(color);
        int alpha = Color.alpha(color);
        for (int i = 0; i < numberOfIndicator; i++) {
            // Faded dots get 100/255 of the colour's alpha, so an alpha of 255 gives 100 and an
            // alpha of 128 gives 50.
            paint.setAlpha(i == position ? alpha : alpha * FADED_ALPHA / 255);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
