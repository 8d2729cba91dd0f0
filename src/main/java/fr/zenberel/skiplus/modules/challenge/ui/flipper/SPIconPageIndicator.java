/*
 * Keeps a row of icons in step with a ViewPager. notifyDataSetChanged rebuilds one icon per real
 * page from the adapter, and select highlights the icon that matches the pager's page. The
 * indicator registers itself as the pager's page listener and passes every event on to an optional
 * outer listener. setViewPager must come before setCurrentItem, because setCurrentItem moves the
 * pager directly.
 */
package fr.zenberel.skiplus.modules.challenge.ui.flipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of icons, one per real page of an endless pager (whose adapter is an IconPagerAdapter):
 * page p selects icon p % the number of real pages. Setting the current item moves the pager.
 */
public class SPIconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Count of distinct pages. While it is 0, no icons are built and index 0 counts as selected.
     */
    private int realNbItems;

    public SPIconPageIndicator(Context context) {
        this(context, null);
    }

    public SPIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the icons at once; called before setViewPager it draws nothing, and setViewPager
     * rebuilds them later.
     */
    public void setRealNbItems(int realNbItems) {
        this.realNbItems = realNbItems;
        notifyDataSetChanged();
    }

    /**
     * Follows the pager from the initial page on.
     */
    public void setViewPager(ViewPager pager, int initialPage) {
        // The old pager stops reporting to the indicator, so the indicator follows only one pager
        // at a time.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
        setCurrentItem(initialPage);
    }

    /**
     * Told of the pager's page changes, after the indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        select(item);
    }

    private void notifyDataSetChanged() {
        removeAllViews();
        if (viewPager == null || !(viewPager.getAdapter() instanceof IconPagerAdapter)) {
            return;
        }
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        // 4 dp on each side, rounded to whole pixels: at density 2.0 that gives 8 px.
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < realNbItems; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setPadding(padding, padding, padding, padding);
            addView(icon);
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int page) {
        // Example: with 3 real pages, pager page 7 selects icon 7 % 3 = 1, shown at full opacity,
        // while icons 0 and 2 drop to 0.4.
        int selectedIndex = realNbItems > 0 ? page % realNbItems : 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selectedIndex);
            getChildAt(i).setAlpha(i == selectedIndex ? 1f : 0.4f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
