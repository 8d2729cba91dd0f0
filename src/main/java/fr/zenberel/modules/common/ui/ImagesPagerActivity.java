/*
 * Shows a list of picture URLs or device paths as swipeable full-screen pages, with a page
 * indicator and an optional share action. afterInject first fixes urls and clickedPosition, so
 * afterViews can pass them straight to the pager and the indicator. Both read the same urls list,
 * and the page-change listener keeps the indicator in step with swipes. The share action reads the
 * pager's current page when it is tapped, so it follows what is on screen.
 */
package fr.zenberel.modules.common.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;
import fr.zenberel.modules.common.utils.ShareUtils;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one page each, starting at the one the user tapped; each can be
 * zoomed, and the share button shares the one shown.
 */
public class ImagesPagerActivity extends AbstractActivity {

    /**
     * Its adapter is set in afterViews, which relies on afterInject having already checked urls
     * and clickedPosition.
     */
    ViewPager pager;

    Indicator indicator;

    /**
     * When false, onCreateOptionsMenu inflates no share menu, so the share action never appears.
     */
    boolean menuShareIsPresent = true;

    ArrayList<String> urls;

    Integer clickedPosition;

    /**
     * No pictures make an empty pager, and a missing or unknown position starts at the first one.
     */
    void afterInject() {
        if (urls == null) {
            urls = new ArrayList<>();
        }
        // Example: three pictures with clickedPosition 5 fail the size check and start at 0; with
        // an empty list any value fails it, since 0 >= 0.
        if (clickedPosition == null || clickedPosition < 0 || clickedPosition >= urls.size()) {
            clickedPosition = 0;
        }
    }

    void afterViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            new ToolbarDelegate(toolbar).init(this);
        }
        setTitle(overidedTitle != null ? overidedTitle : "");

        pager.setAdapter(new ImagesAdapter());
        // False jumps straight to the start page instead of scrolling through the pages before it.
        pager.setCurrentItem(clickedPosition, false);
        indicator.setNumberOfIndicator(urls.size());
        indicator.setPosition(clickedPosition);
        // A single dot tells nothing, so the indicator shows only for two or more pictures.
        indicator.setVisibility(urls.size() > 1 ? View.VISIBLE : View.GONE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setPosition(position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuShareIsPresent) {
            getMenuInflater().inflate(R.menu.lp_common_share, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The empty check keeps urls.get from failing when there is no picture to share.
        if (item.getItemId() == R.id.menuShare && !urls.isEmpty()) {
            ShareUtils.shareUrlOrText(this, overidedTitle, urls.get(pager.getCurrentItem()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One zoomable picture per page; a path on the device is loaded as a file.
     */
    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a plain identity test
            // matches the two.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView image = new TouchImageView(container.getContext());
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String url = urls.get(position);
            // Example: "/sdcard/a.jpg" is loaded as "file:/sdcard/a.jpg"; a URL that does not
            // start with a slash passes unchanged.
            if (url != null && url.startsWith("/")) {
                url = "file:" + url;
            }
            Picasso.get().load(url).into(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancelling first stops a load still in progress from later filling a view that has
            // left the pager.
            Picasso.get().cancelRequest((TouchImageView) object);
            container.removeView((View) object);
        }
    }
}
