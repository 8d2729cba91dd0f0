/*
 * Renders an article's associated items as one flat vertical list when the article's display mode
 * is LIST. For each category that has items, it adds a header view and then one view per item, all
 * into the same container inflated from the stub. Tapping an item resolves its screen through
 * Config and shows it.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.model.item.article.DisplayMode;
import fr.zenberel.modules.common.utils.CollectionUtils;

import java.util.ArrayList;

public class AssociatedItemsListDelegate extends BlockDelegate {

    /**
     * Container inflated from the stub in init; createCategoryHeaderView uses it as the inflation
     * parent, so it must be set before any headers are built.
     */
    private ViewGroup list;

    public AssociatedItemsListDelegate(Article article, ViewStub viewStub) {
        super(article, viewStub);
    }

    @Override
    public void init(Context context) {

        ArrayList<AssociatedDataCategory> associatedArticles = article.getAssociatedArticles();

        if (article.getAssociatedArticleDisplayMode() == DisplayMode.LIST && CollectionUtils.hasItems(associatedArticles)) {

            // A missing stub, or one whose held value is null, leaves nowhere to inflate, so the
            // block is skipped.
            if (viewStub == null) return;
            final ViewStub viewStubInner = viewStub.get();
            if (viewStubInner == null) return;

            ViewGroup wrapper = (ViewGroup) viewStubInner.inflate();

            list = wrapper.findViewById(R.id.list);

            for (AssociatedDataCategory category : associatedArticles) {
                // Categories without items get neither a header nor rows, so no empty header
                // appears.
                if (CollectionUtils.hasItems(category.getData())) {
                    list.addView(createCategoryHeaderView(context, category));
                    for (BaseItem item : category.getData()) {
                        list.addView(createItemView(context, item));
                    }
                }
            }
        }
    }

    private View createCategoryHeaderView(final Context context, AssociatedDataCategory category) {
        View view = LayoutInflater.from(context).inflate(R.layout.lp_article_block_header, list, false);
        final TextView header = view.findViewById(R.id.header);
        applySectionStyle(header, R.string.article_section_video);
        header.setText(category.getName());
        return view;
    }

    private View createItemView(final Context context, final BaseItem item) {
        AssociatedItemView view = new AssociatedItemView(context);
        view.setItem(item);

        view.setOnClickListener(v -> {
            Object dataModelUi = Config.getInstance().getDataModelUi(context, item, null);
            // Unlike the sliding variant, the article screen is given the current article's name,
            // not the tapped item's.
            if (dataModelUi instanceof ArticleFragment) {
                ((ArticleFragment) dataModelUi).setSlidingSelectName(article.getName());
            }
            Config.showUi(context, dataModelUi);
        });
        return view;
    }
}
