/*
 * Adds to a linear layout a measure of how far the child nearest the centre lies from it.
 */
package fr.zenberel.modules.runwaymap.ui.carousel;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A list laid out in a line that knows how far its child nearest the centre is from it.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    /**
     * Layout is never reversed, since the third argument is false.
     */
    public CarouselLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    /**
     * How far to scroll to bring the centre of the child nearest the list's centre onto it; 0
     * without children.
     */
    public int getOffsetCenterView() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        int center = (horizontal ? getWidth() : getHeight()) / 2;
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Decorated edges include item decorations, so spacing added by them shifts the centre
            // that is measured.
            int childCenter = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
            // The first child seeds offset, so even a child at distance 0 counts. After that, only
            // a strictly nearer child replaces it, so on a tie the earlier child wins. Example:
            // width 1000 gives centre 500, and child centres 300 then 650 give offsets -200 then
            // 150, so 150 is returned.
            if (i == 0 || Math.abs(childCenter - center) < Math.abs(offset)) {
                offset = childCenter - center;
            }
        }
        return offset;
    }
}
