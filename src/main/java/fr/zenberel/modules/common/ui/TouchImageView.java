/*
 * Stores the image's transform as a zoom factor plus a top-left offset in view pixels, and turns
 * them into the image matrix after every change. Pinch and double-tap gestures go through
 * zoomAround and drags through moveBy, and both end in keepInView and applyMatrix. fitImage resets
 * everything whenever the image or the view size changes. onZoomListener is told only when the
 * zoom value actually changes.
 */
package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that the user zooms with two fingers or a double tap and moves with one finger. At
 * the minimum zoom the whole image fits the view; the image never leaves the view's edges.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Told each time the zoom changes.
     */
    public interface OnZoomListener {
        void notifyZoomChange();
    }

    /**
     * Limits are relative to fitScale: 1 fits the view, and 4 shows the image four times that
     * size.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnZoomListener onZoomListener;

    /** Scale that fits the whole image in the view. */
    private float fitScale = 1f;
    private float currentZoom = MIN_ZOOM;
    /** Position of the image's top left corner in the view. */
    private float left;
    private float top;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(currentZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report scrolls and
                // double taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the old position minus the new one, so negating them moves the
                // image along with the finger.
                moveBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above the minimum goes back to fit; otherwise it zooms to 2.5
                // around the tapped point.
                zoomAround(currentZoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout has passed, so a double tap never also
                // counts as a click.
                return performClick();
            }
        });
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    /**
     * The zoom relative to the whole image fitting the view: 1 fits, 2 shows it twice as large.
     */
    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * Zooms around the middle of the view, within the minimum and maximum zoom.
     */
    public void setZoom(float zoom) {
        zoomAround(zoom, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets an image from the layout before this class's fields exist.
        if (imageMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event: the scale detector handles pinches, and the gesture
        // detector handles drags and taps.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, one-finger moves pan the image instead of scrolling a parent pager.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(currentZoom > MIN_ZOOM || event.getPointerCount() > 1);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Back to the minimum zoom, the image centred in the view.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Read before the reset, so the listener is told only when the zoom really was different.
        boolean zoomChanged = currentZoom != MIN_ZOOM;
        currentZoom = MIN_ZOOM;
        // With no image, or before layout, the matrix falls back to scale 1 at the top-left
        // corner.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            fitScale = 1f;
            left = 0;
            top = 0;
        } else {
            // Example: a 2000×1000 image in a 1080×1920 view gives fitScale min(0.54, 1.92) =
            // 0.54. The image then shows at 1080×540, with left 0 and top (1920 − 540) / 2 = 690.
            fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
            left = (getWidth() - drawable.getIntrinsicWidth() * fitScale) / 2;
            top = (getHeight() - drawable.getIntrinsicHeight() * fitScale) / 2;
        }
        applyMatrix();
        if (zoomChanged && onZoomListener != null) {
            onZoomListener.notifyZoomChange();
        }
    }

    private void zoomAround(float zoom, float focusX, float focusY) {
        // Clamped to 1..4; the early return below skips the redraw and the listener when nothing
        // changes, as when pinching at the maximum.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (newZoom == currentZoom) {
            return;
        }
        // currentZoom is never below 1, so this never divides by zero.
        float ratio = newZoom / currentZoom;
        // The point under the focus stays where it is.
        left = focusX - (focusX - left) * ratio;
        // Example: continuing from fitImage's numbers, zooming from 1 to 2 around (540, 960) gives
        // ratio 2, left 540 − 540×2 = −540, and top 960 − 270×2 = 420.
        top = focusY - (focusY - top) * ratio;
        currentZoom = newZoom;
        // In that example the image becomes 2160×1080, so left −540 lies within −1080..0 and
        // stays, while top is centred at (1920 − 1080) / 2 = 420.
        keepInView();
        applyMatrix();
        if (onZoomListener != null) {
            onZoomListener.notifyZoomChange();
        }
    }

    private void moveBy(float dx, float dy) {
        left += dx;
        top += dy;
        keepInView();
        applyMatrix();
    }

    /**
     * An image smaller than the view is centred; a larger one covers the view to its edges.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float scale = fitScale * currentZoom;
        left = clamp(left, getWidth(), drawable.getIntrinsicWidth() * scale);
        top = clamp(top, getHeight(), drawable.getIntrinsicHeight() * scale);
    }

    private static float clamp(float start, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        // Keeps the image edge to edge: start stays between viewSize − imageSize, where the
        // image's far edge meets the view's, and 0. For example, clamp(200, 1080, 2160) gives 0.
        return Math.max(viewSize - imageSize, Math.min(0, start));
    }

    private void applyMatrix() {
        imageMatrix.setScale(fitScale * currentZoom, fitScale * currentZoom);
        // Scaling first and translating after keeps left and top in view pixels, not image pixels.
        imageMatrix.postTranslate(left, top);
        setImageMatrix(imageMatrix);
    }
}
