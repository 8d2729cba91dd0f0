/*
 * Wraps every adapter passed to setAdapter in a HeaderAdapter, which puts headers.size() × columns
 * cells before the real items. In each header row the first cell is a FullWidthCell holding the
 * header, stretched to the content width, and the other cells are FillerCells as tall as the
 * header. When the headers, the wrapped data or the column count change, notifyChanged reads the
 * column count again and refreshes the grid.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that scrolls views above its items, each header across the whole width. A header
 * takes one row of cells: its first cell holds the header, the other cells of the row stay empty.
 * Positions given to item listeners count the header cells.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * HeaderAdapter reads headers live, so a header added before setAdapter needs no notification.
     */
    public void addHeaderView(View header) {
        headers.add(header);
        if (headerAdapter != null) {
            headerAdapter.notifyChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the previously wrapped adapter, so its changes stop refreshing this
        // grid.
        if (headerAdapter != null) {
            headerAdapter.release();
        }
        // A null adapter is wrapped too, and the grid then shows the headers only.
        headerAdapter = new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The number of columns is only known once laid out when it is auto_fit.
        if (headerAdapter != null && headerAdapter.columns != columns()) {
            headerAdapter.notifyChanged();
        }
    }

    private int columns() {
        // getNumColumns may report AUTO_FIT (-1) before layout; clamping to 1 keeps the header
        // cell arithmetic valid.
        return Math.max(1, getNumColumns());
    }

    /**
     * The cell holding a header: as wide as the grid's content, whatever width the grid gives the
     * first column.
     */
    private class FullWidthCell extends FrameLayout {

        FullWidthCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's own measured width less its padding spans every column and the spacing
            // between them, so the header is not squeezed into one column.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * The empty cells beside a header, as tall as it, so the next row starts below the header.
     */
    private static class FillerCell extends View {
        private View header;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's last measured height, or zero when no header is linked.
            int height = header != null ? header.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderAdapter extends android.widget.BaseAdapter {

        private final ListAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /**
         * The column count cached at the last notification, so positions stay consistent between
         * refreshes; onLayout compares it with the current count.
         */
        private int columns = 1;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            columns = columns();
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        void release() {
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        void notifyChanged() {
            columns = columns();
            notifyDataSetChanged();
        }

        private int headerCells() {
            // With 2 headers and 3 columns there are 6 header cells, so wrapped item 0 sits at
            // position 6.
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + (adapter != null ? adapter.getCount() : 0);
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item and an id of -1.
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        /**
         * Returning false makes GridView ask isEnabled for each position, which turns the header
         * cells off for clicks and selection.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        /**
         * Only the wrapped adapter's types are counted; header cells use ITEM_VIEW_TYPE_IGNORE and
         * add none.
         */
        @Override
        public int getViewTypeCount() {
            return adapter != null ? adapter.getViewTypeCount() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled into item cells.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // With 3 columns, position 3 is the full-width cell of header 1, and positions 4 and 5
            // are its fillers.
            View header = headers.get(position / columns);
            if (position % columns != 0) {
                FillerCell filler = new FillerCell(parent.getContext());
                filler.header = header;
                return filler;
            }
            FullWidthCell cell = new FullWidthCell(parent.getContext());
            // A view can have only one parent, so the header is taken out of the cell that held it
            // before. A new cell is built on each call, since header cells are not recycled.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            cell.addView(header);
            return cell;
        }
    }
}
