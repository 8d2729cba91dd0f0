/*
 * Shows a grid section of icons for an article, given a list of string ids and the full set of
 * prestations that can appear. Ids are mapped to drawables by matching prestation keys. The result
 * is displayed by DrawableAdapter in a seven-column grid.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.adapter.DrawableAdapter;
import fr.zenberel.modules.common.model.item.Article;

import java.util.ArrayList;
import java.util.List;

public class GridBlockDelegate extends BlockDelegate {

    private final List<String> data;
    private final AbstractPrestation[] drawables;
    private int title;
    /**
     * Set only once init has inflated the section; it stays false for empty data or a missing
     * stub.
     */
    private boolean visible;
    private boolean tint;

    public GridBlockDelegate(Article article, List<String> data, AbstractPrestation[] drawables, int title, ViewStub viewStub, boolean tint) {
        super(article, viewStub);
        this.drawables = drawables;
        this.data = data;
        this.title = title;
        this.tint = tint;
    }

    @Override
    public void init(Context context) {
        if (data != null && data.size() > 0 && viewStub != null && viewStub.get() != null) {

            View view = viewStub.get().inflate();

            TextView header = view.findViewById(R.id.header);
            applySectionStyle(header, title);

            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            // Seven columns per row; nested scrolling is off, so the grid scrolls with the
            // enclosing article page.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 7);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(new DrawableAdapter(getDrawables(data), tint));
            visible = true;
        }
    }

    private List<Integer> getDrawables(List<String> prestationsIds) {
        List<Integer> prestations = new ArrayList<>();
        // Output follows the order of the ids, not of the array. An id with no matching key adds
        // nothing, and a repeated id adds its image again. For example, ids [b, a] against
        // prestations a, b, c give [image of b, image of a].
        for (String id : prestationsIds) {
            for (AbstractPrestation prestation : drawables) {
                if (prestation.getKey().equals(id)) {
                    prestations.add(prestation.getImage());
                }
            }
        }
        return prestations;
    }

    public boolean isVisible() {
        return visible;
    }
}
