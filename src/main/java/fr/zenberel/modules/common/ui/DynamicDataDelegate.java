/*
 * Static helper that rebuilds a container's children from an article's DynamicData list, one
 * inflated name and value block per entry, in list order.
 */
package fr.zenberel.modules.common.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.DynamicData;
import fr.zenberel.modules.common.utils.CollectionUtils;

/**
 * Shows an article's named values ("Altitude: 1850 m", ...), one small block each, in a container.
 */
public final class DynamicDataDelegate {

    private DynamicDataDelegate() {
    }

    /**
     * Replaces the container's content with the article's values; the container is hidden when
     * there are none. A null container is ignored.
     */
    public static void populate(Article article, ViewGroup container) {
        if (container == null) {
            return;
        }
        // Cleared first, so calling populate again for another article, or for none, never keeps
        // old blocks.
        container.removeAllViews();
        if (article == null || !CollectionUtils.hasItems(article.getDynamicDatas())) {
            container.setVisibility(View.GONE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (DynamicData data : article.getDynamicDatas()) {
            // Inflated with the container as parent but not attached, so its layout params fit the
            // container; addView then attaches it.
            View block = inflater.inflate(R.layout.lp_common_dynamic_data_item, container, false);
            ((TextView) block.findViewById(R.id.name)).setText(data.getName());
            ((TextView) block.findViewById(R.id.value)).setText(data.getValue());
            container.addView(block);
        }
        // Shown here because an earlier call may have hidden the container.
        container.setVisibility(View.VISIBLE);
    }
}
