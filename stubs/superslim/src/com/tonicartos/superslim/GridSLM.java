// Stand-in for SuperSLiM's grid section layout id and params (see LayoutManager).
package com.tonicartos.superslim;

import android.view.ViewGroup;

/**
 * Names the section layout that puts its items side by side in rows.
 */
public final class GridSLM {

    public static final int ID = 2;

    private GridSLM() {
    }

    /**
     * A section item's params with the number of columns of its grid.
     */
    public static class LayoutParams extends LayoutManager.LayoutParams {

        int numColumns = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                numColumns = ((LayoutParams) source).numColumns;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            return source instanceof LayoutParams ? (LayoutParams) source : new LayoutParams(source);
        }

        public void setNumColumns(int columns) {
            numColumns = columns;
        }
    }
}
