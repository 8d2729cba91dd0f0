/*
 * A ViewPager whose private scroller is replaced, through reflection, by one that ignores the
 * requested duration and always uses scrollDuration with a decelerating curve. Until
 * fixScrollSpeed is called, the default scroller stays in place and scrollDuration has no effect.
 */
package fr.zenberel.skiplus.modules.challenge.ui.flipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.utils.Logger;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes scroll for a set time.
 */
public class ScrollerViewPager extends ViewPager {

    /**
     * Read each time a scroll starts, so changing it after the swap still takes effect.
     */
    private int scrollDuration = 250;

    public ScrollerViewPager(Context context) {
        super(context);
    }

    public ScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes each later page change scroll for the duration, in ms.
     */
    public void fixScrollSpeed(int duration) {
        scrollDuration = duration;
        try {
            // ViewPager keeps its scroller private: it is replaced by one that takes our duration.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // The replacement is installed only once; later calls just change scrollDuration,
            // which the inner class reads from this pager.
            if (!(scroller.get(this) instanceof FixedDurationScroller)) {
                scroller.set(this, new FixedDurationScroller(getContext()));
            }
        } catch (ReflectiveOperationException e) {
            // On failure the default scroller stays, and page changes keep their usual speed.
            Logger.warn("The pager's scroll speed cannot be set", e);
        }
    }

    private class FixedDurationScroller extends Scroller {

        FixedDurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }
}
