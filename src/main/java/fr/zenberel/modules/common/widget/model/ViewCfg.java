/*
 * Describes one view's placement and look, read from JSON where the "type" property picks the
 * subclass, and applies it to an Android view inside a ConstraintLayout. Position and padding
 * values are percentages of the screen width, turned into pixels by convertSize, and the four edge
 * offsets become percent guidelines through place. configure detaches and re-adds the view and
 * rebuilds constraints from a clone of the parent, so it can run again on a view already shown.
 */
package fr.zenberel.modules.common.widget.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.zenberel.modules.common.utils.ColorUtils;

import java.io.Serializable;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
@JsonSubTypes({
        @JsonSubTypes.Type(
                value = ViewCfg.class,
                name = "view"
        ),
        @JsonSubTypes.Type(
                value = TextViewCfg.class,
                name = "text"
        ),
        @JsonSubTypes.Type(
                value = ImageViewCfg.class,
                name = "image"
        ),
        @JsonSubTypes.Type(
                value = GroupViewCfg.class,
                name = "group"
        ),
        @JsonSubTypes.Type(
                value = CircularProgressBarViewCfg.class,
                name = "circularProgressBar"
        ),
})
public class ViewCfg implements Serializable {
    private String id;

    // Edge offsets in percent of the parent; a negative value, the default -1, leaves that side
    // unanchored.
    private float left = -1f;
    private float right = -1f;
    private float top = -1f;
    private float bottom = -1f;
    // Stays 0, which is Color.TRANSPARENT, unless set through the String setter.
    private int backgroundColor;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;
    private float cornerRadius;
    private float alpha = 1;

    public String getId() {
        return id;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        // Parses an RGBA string, passing Color.TRANSPARENT to ColorUtils as the fallback value.
        this.backgroundColor = ColorUtils.parseRGBAColor(backgroundColor, Color.TRANSPARENT);
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setPadding(float padding) {
        this.paddingLeft = padding;
        this.paddingRight = padding;
        this.paddingTop = padding;
        this.paddingBottom = padding;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    // Returns a percentage of the screen width in pixels, halved in landscape, where widthPixels
    // is the longer side. Example: a 1920-pixel-wide landscape screen and 5 give 1920 * 5 / 100 =
    // 96, then 48.
    public static float convertSize(Context context, float percentage) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float width = metrics.widthPixels * percentage / 100;

        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return width / 2;
        } else {
            return width;
        }
    }

    public void configure(ConstraintLayout parent, View view) {

        // addView fails when the view already has a parent, so a view left in this parent by an
        // earlier call is detached first.
        if (view.getParent() == parent) {
            parent.removeView(view);
        }

        int paddingLeft = (int) convertSize(view.getContext(), this.paddingLeft);
        int paddingRight = (int) convertSize(view.getContext(), this.paddingRight);
        int paddingTop = (int) convertSize(view.getContext(), this.paddingTop);
        int paddingBottom = (int) convertSize(view.getContext(), this.paddingBottom);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        view.setAlpha(alpha);

        view.setBackgroundColor(backgroundColor);
        // A positive radius replaces the plain color with a rounded ShapeDrawable in the same
        // color. The eight radii are the x and y radii of the four corners, each converted from
        // percent like the padding.
        if (cornerRadius > 0) {
            float cornerRadius = convertSize(view.getContext(), this.cornerRadius);
            float radii[] = { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
            ShapeDrawable backgroundDrawable = new ShapeDrawable( new RoundRectShape( radii, null, radii) );
            backgroundDrawable.getPaint().setColor(backgroundColor);
            view.setClipToOutline(true);
            view.setBackground(backgroundDrawable);
        }

        // The set starts as a copy of the parent's current constraints, so the constraints of
        // sibling views survive applyTo.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parent);

        // Left and right offsets are x positions, so they use vertical guidelines, while top and
        // bottom use horizontal ones.
        place(constraintSet, view, left, right, ConstraintSet.VERTICAL);
        place(constraintSet, view, top, bottom, ConstraintSet.HORIZONTAL);

        // The view is added before applyTo so the constraints keyed by its id find it in the
        // parent; the view must already carry an id for them to bind.
        parent.addView(view);
        constraintSet.applyTo(parent);
    }

    private static void place(ConstraintSet constraintSet, View view, float start, float end, int orientation) {
        // With neither side given, both become 50, putting the start and end guidelines at the
        // middle so the view is centred at its own size.
        if (start < 0 && end < 0) {
            start = 50.0f;
            end = 50.0f;
        }

        int viewId = view.getId();

        if (start >= 0) {
            int startGuidelineId = ViewCompat.generateViewId();
            constraintSet.create(startGuidelineId, orientation == ConstraintSet.VERTICAL ? ConstraintSet.VERTICAL : ConstraintSet.HORIZONTAL);
            constraintSet.setGuidelinePercent(startGuidelineId, start / 100);
            if (orientation == ConstraintSet.VERTICAL) {
                constraintSet.connect(viewId, ConstraintSet.LEFT, startGuidelineId, ConstraintSet.LEFT);
            } else {
                constraintSet.connect(viewId, ConstraintSet.TOP, startGuidelineId, ConstraintSet.TOP);
            }
        }

        if (end >= 0) {
            int endGuidelineId = ViewCompat.generateViewId();
            constraintSet.create(endGuidelineId, orientation == ConstraintSet.VERTICAL ? ConstraintSet.VERTICAL : ConstraintSet.HORIZONTAL);
            // The end offset counts from the far edge, so the guideline sits at 1 - end / 100.
            // Example: right = 20 puts it at 0.8.
            constraintSet.setGuidelinePercent(endGuidelineId, 1 - end / 100);
            if (orientation == ConstraintSet.VERTICAL) {
                constraintSet.connect(viewId, ConstraintSet.RIGHT, endGuidelineId, ConstraintSet.RIGHT);
            } else {
                constraintSet.connect(viewId, ConstraintSet.BOTTOM, endGuidelineId, ConstraintSet.TOP);
            }
        }

        int sizeConstraint;
        // The view stretches between its guidelines only when both exist and leave room. Example:
        // left = 10 and right = 20 sum to 30, below 100, so it spans 10% to 80% of the width; a
        // missing side or a sum of 100 or more wraps content.
        if (start >= 0 && end >= 0 && start + end < 100) {
            sizeConstraint = ConstraintSet.MATCH_CONSTRAINT;
        } else {
            sizeConstraint = ConstraintSet.WRAP_CONTENT;
        }

        if (orientation == ConstraintSet.VERTICAL) {
            constraintSet.constrainWidth(viewId, sizeConstraint);
        } else {
            constraintSet.constrainHeight(viewId, sizeConstraint);
        }
    }

    public View createView(Context context) {
        return null;
    }
}
