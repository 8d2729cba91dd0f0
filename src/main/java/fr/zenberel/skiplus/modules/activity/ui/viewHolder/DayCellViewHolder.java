/*
 * Binds a swipeable day row in which month, day, resort and a numbers summary fill four text
 * views. A content panel and a delete panel revealed by the swipe each get their own listener, and
 * all views are found once and reused across binds.
 */
package fr.zenberel.skiplus.modules.activity.ui.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.skiplus.modules.activity.R;

public class DayCellViewHolder extends RecyclerView.ViewHolder {

    private final SwipeRevealLayout mSwipeLayout;

    private final FrameLayout mContentView;
    private final FrameLayout mDeleteView;

    private final TextView mMonthView;
    private final TextView mDayView;
    private final TextView mResortView;
    private final TextView mNumbersView;

    public DayCellViewHolder(View itemView) {
        super(itemView);
        mSwipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipeLayout);

        mContentView = (FrameLayout) itemView.findViewById(R.id.content);
        mDeleteView = (FrameLayout) itemView.findViewById(R.id.delete);

        mMonthView = (TextView) itemView.findViewById(R.id.month);
        mDayView = (TextView) itemView.findViewById(R.id.day);
        mResortView = (TextView) itemView.findViewById(R.id.resort);
        mNumbersView = (TextView) itemView.findViewById(R.id.numbers);
    }

    public void setMonthDayResortAndNumbers(String month, String day, String resort, String numbers) {
        mMonthView.setText(month);
        mDayView.setText(day);
        mResortView.setText(resort);
        // Only numbers goes through StringUtils.fromHtml; the other three are set as plain text.
        mNumbersView.setText(StringUtils.fromHtml(numbers));
    }

    public void setOnOpenClickListener(View.OnClickListener listener) {
        // The listener sits on the content frame rather than on itemView, so taps on the delete
        // panel never reach it.
        mContentView.setOnClickListener(listener);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        // Closing the swipe layout, with false passed to close, resets a recycled row left open on
        // another item before the new delete listener is attached.
        mSwipeLayout.close(false);

        mDeleteView.setOnClickListener(listener);
    }
}
