/*
 * Slides a view down as content scrolls down and back up as it scrolls up, as a CoordinatorLayout
 * behavior: only vertical nested scrolls are followed, and each consumed vertical distance is
 * added to the view's translation, kept between zero and the view's height.
 */
package fr.zenberel.modules.lifts.ui;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       View child,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes,
                                       int type) {
        // Equality, not a bit test, so a scroll that reports both axes at once is not followed.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               View child,
                               View target,
                               final int dxConsumed,
                               final int dyConsumed,
                               final int dxUnconsumed,
                               final int dyUnconsumed,
                               int type,
                               int[] consumed) {
        // Example: with height 56, translation 50 and dyConsumed 10, tempY is 60 and is clamped to
        // 56, the view's full height; a later dyConsumed of -20 brings it to 36, and it never goes
        // below 0.
        float tempY = child.getTranslationY() + dyConsumed;
        if (tempY < 0) {
            tempY = 0;
        } else if (tempY > child.getHeight()) {
            tempY = child.getHeight();
        }
        child.setTranslationY(tempY);
    }
}
