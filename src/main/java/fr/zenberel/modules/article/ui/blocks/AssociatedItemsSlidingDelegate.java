/*
 * Renders an article's associated items as a horizontal pager, one category per page, when the
 * display mode is SLIDING. It inflates the stub, titles the section and attaches
 * AssociatedCategoryAdapter to the pager. The adapter's previous/next callbacks move the pager by
 * one page.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.adapter.AssociatedCategoryAdapter;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.model.item.article.DisplayMode;
import fr.zenberel.modules.common.utils.CollectionUtils;

import java.util.ArrayList;

public class AssociatedItemsSlidingDelegate extends BlockDelegate {

    public AssociatedItemsSlidingDelegate(Article article, ViewStub viewStub) {
        super(article, viewStub);
    }

    @Override
    public void init(Context context) {
        ArrayList<AssociatedDataCategory> associatedArticles = article.getAssociatedArticles();

        // Unless the mode is SLIDING and hasItems accepts the category list, the stub is left
        // uninflated and the section never appears.
        if (article.getAssociatedArticleDisplayMode() == DisplayMode.SLIDING && CollectionUtils.hasItems(associatedArticles)) {
            if (viewStub == null) return;
            final ViewStub viewStubInner = viewStub.get();
            if (viewStubInner == null) return;

            final ViewGroup wrapper = (ViewGroup) viewStubInner.inflate();

            final TextView header = wrapper.findViewById(R.id.header);
            applySectionStyle(header, R.string.article_section_video);
            header.setText(article.getAssociatedArticleSectionTitle());

            final ViewPager2 viewPager = wrapper.findViewById(R.id.pager);

            final AssociatedCategoryAdapter adapter = new AssociatedCategoryAdapter(associatedArticles,
                    v -> {
                        // Moves back one page, doing nothing on the first page.
                        int position = viewPager.getCurrentItem();
                        if (position > 0) {
                            viewPager.setCurrentItem(--position);
                        }
                    }, v -> {
                int position = viewPager.getCurrentItem();
                // Advances one page unless already on the last; with 3 categories, a tap on page 2
                // is ignored.
                if (position < associatedArticles.size() - 1) {
                    viewPager.setCurrentItem(++position);
                }
            });

            viewPager.setAdapter(adapter);

            // Once a swipe or a programmatic move settles, bound pages are rebound, so each header
            // and list is rendered again from the adapter.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
