// Stand-in for SuperSLiM's section layout manager, which no Maven repository serves. Only the members the app calls:
// rows top to bottom, a grid section's rows side by side in its number of columns.
package com.tonicartos.superslim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays every item out from the top, one under the other; items whose params name {@link GridSLM#ID} share rows of
 * {@link GridSLM.LayoutParams#setNumColumns} cells. Scrolls vertically over the laid-out items.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    private int mScroll;
    private int mContentHeight;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return LayoutParams.from(lp);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int column = 0;
        int rowHeight = 0;
        // Every item is fetched and laid out on each pass, and none is recycled when it scrolls
        // off screen, unlike SuperSLiM, which only keeps the visible views attached.
        for (int position = 0; position < state.getItemCount(); position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            int columns = params instanceof GridSLM.LayoutParams && params.slm == GridSLM.ID
                    ? Math.max(1, ((GridSLM.LayoutParams) params).numColumns) : 1;
            if (columns == 1 || column == 0 || column >= columns) {
                top += rowHeight;
                rowHeight = 0;
                column = 0;
            }
            int cellWidth = width / columns;
            view.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                    params.height >= 0 ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int left = getPaddingLeft() + column * cellWidth;
            layoutDecorated(view, left, top - mScroll, left + cellWidth, top - mScroll + view.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
            column = columns == 1 ? 0 : column + 1;
        }
        mContentHeight = top + rowHeight + getPaddingBottom();
        mScroll = Math.max(0, Math.min(mScroll, mContentHeight - getHeight()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = Math.max(-mScroll, Math.min(dy, Math.max(0, mContentHeight - getHeight() - mScroll)));
        mScroll += scrolled;
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }

    @Override
    public void scrollToPosition(int position) {
        // Ignores the position and always goes back to the top, unlike a RecyclerView layout
        // manager in SuperSLiM, which brings the given item into view.
        mScroll = 0;
        requestLayout();
    }

    /**
     * The section an item belongs to, told by its first position, and the layout of that section.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        int slm = LinearSLM.ID;
        /**
         * Stored and copied but never read by onLayoutChildren, so section grouping by first
         * position has no effect in this stub, unlike SuperSLiM, which builds its sections from
         * it.
         */
        int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                slm = ((LayoutParams) source).slm;
                firstPosition = ((LayoutParams) source).firstPosition;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            return source instanceof LayoutParams ? (LayoutParams) source : new LayoutParams(source);
        }

        public void setSlm(int id) {
            slm = id;
        }

        public void setFirstPosition(int position) {
            firstPosition = position;
        }
    }
}
