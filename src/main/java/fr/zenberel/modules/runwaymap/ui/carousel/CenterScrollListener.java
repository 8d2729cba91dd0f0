/*
 * Snaps a carousel so that a view ends up centred once a scroll that moved the list has stopped. A
 * drag or settle clears a flag. The next idle state then asks CarouselLayoutManager for the centre
 * offset and smooth-scrolls by it along the layout's orientation.
 */
package fr.zenberel.modules.runwaymap.ui.carousel;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    /**
     * True means no snap is pending; it starts true so an idle state seen before any drag or
     * settle scrolls nothing.
     */
    private boolean mAutoSet = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // With any other layout manager there is no centre offset to apply, so the flag is reset
        // and nothing scrolls.
        if (!(lm instanceof CarouselLayoutManager)) {
            mAutoSet = true;
            return;
        }
        CarouselLayoutManager llm = (CarouselLayoutManager) lm;
        // Fix the position after scrolling is done
        if (!mAutoSet && newState == RecyclerView.SCROLL_STATE_IDLE) {

            int offset = llm.getOffsetCenterView();

            // The offset is applied on one axis only, chosen by the layout manager's orientation.
            int orientation = llm.getOrientation();
            if (orientation == RecyclerView.HORIZONTAL) {
                recyclerView.smoothScrollBy(offset, 0);
            } else {
                recyclerView.smoothScrollBy(0, offset);
            }

            mAutoSet = true;
        }
        // This runs after the idle branch, so any drag or settle arms a snap for the next idle
        // state.
        if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
            mAutoSet = false;
        }
    }

}
