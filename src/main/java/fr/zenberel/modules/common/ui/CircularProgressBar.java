/*
 * Custom view that draws a full track ring and, over it, an arc for value/maxValue. Setters only
 * store a setting and call invalidate. onDraw recomputes the bounds and the sweep every time, so
 * settings may be changed in any order.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top in proportion to value out of maxValue.
 */
public class CircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Starts at 100, so a value reads as a percentage until setMaxValue changes it. value starts
     * at zero, which shows an empty ring.
     */
    private float maxValue = 100;
    private float value;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        setColors(Color.WHITE, Color.TRANSPARENT);
        // Four density-independent pixels: a screen of density 2 gives an 8-pixel stroke.
        setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setColors(int progressColor, int trackColor) {
        progressPaint.setColor(progressColor);
        trackPaint.setColor(trackColor);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        progressPaint.setStrokeWidth(width);
        trackPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * A value below zero shows an empty ring, one above the maximum a full one.
     */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the ring
        // inside the padded area.
        float inset = progressPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        // With value 30 and maxValue 120 the ratio is 0.25: a 90° sweep clockwise from -90° (the
        // top) to the right-hand side. A maxValue of zero or less draws no arc.
        float ratio = maxValue > 0 ? Math.max(0, Math.min(1, value / maxValue)) : 0;
        canvas.drawArc(bounds, -90, 360 * ratio, false, progressPaint);
    }
}
