/*
 * Adapts a list of associated-item categories into pager pages, one category per page. Each bound
 * page shows a sliding header with the category name and previous/next arrows. It then rebuilds a
 * list of item views from that category's data. Arrow taps are forwarded to the two listeners
 * given at construction, which do the actual page change. Item taps resolve a screen through
 * Config and show it.
 */
package fr.zenberel.modules.article.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.article.ui.blocks.AssociatedItemView;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;

import java.util.List;

public class AssociatedCategoryAdapter extends RecyclerView.Adapter<AssociatedCategoryAdapter.ViewHolder> {

    /**
     * Read by position on every bind; its size also decides whether the header appears and which
     * arrows appear.
     */
    List<AssociatedDataCategory> categories;
    /**
     * Called with the page's root view, not the arrow itself, when the previous arrow is tapped.
     */
    View.OnClickListener previousListener;
    View.OnClickListener nextListener;

    public AssociatedCategoryAdapter(List<AssociatedDataCategory> categories, View.OnClickListener previousListener, View.OnClickListener nextListener) {
        this.categories = categories;
        this.previousListener = previousListener;
        this.nextListener = nextListener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_article_associated_category, parent, false);
        return new ViewHolder(inflated);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AssociatedDataCategory category = this.categories.get(position);

        // With a single category there is nothing to slide to, so the whole header is hidden and
        // the title is left unset.
        if (getItemCount() <= 1) {
            holder.slidingHeader.setVisibility(View.GONE);
        } else {
            holder.title.setText(category.getName());

            // Arrows follow the page position. With three categories, page 0 shows only next, page
            // 1 shows both and page 2 shows only previous.
            if (position > 0) {
                holder.previousView.setVisibility(View.VISIBLE);
                holder.previousView.setOnClickListener(v -> AssociatedCategoryAdapter.this.previousListener.onClick(holder.itemView));
            } else {
                holder.previousView.setVisibility(View.GONE);
            }

            if (position < getItemCount() - 1) {
                holder.nextView.setVisibility(View.VISIBLE);
                holder.nextView.setOnClickListener(v -> AssociatedCategoryAdapter.this.nextListener.onClick(holder.itemView));
            } else {
                holder.nextView.setVisibility(View.GONE);
            }
        }

        // Holders are recycled, so views from an earlier bind are cleared first; otherwise items
        // from several categories would pile up in one page.
        holder.list.removeAllViews();

        if (category.getData() != null) {
            for (BaseItem item : category.getData()) {

                // Null entries are skipped rather than rendered as empty rows.
                if (item != null) {
                    AssociatedItemView itemView = new AssociatedItemView(holder.list.getContext());
                    itemView.setItem(item);
                    itemView.setOnClickListener(v -> {
                        // The target screen is resolved at tap time; if it is an article screen,
                        // it is given the tapped item's name before being shown.
                        Object dataModelUi = Config.getInstance().getDataModelUi(holder.list.getContext(), item, null);
                        if (dataModelUi instanceof ArticleFragment) {
                            ((ArticleFragment) dataModelUi).setSlidingSelectName(item.getName());
                        }
                        Config.showUi(holder.list.getContext(), dataModelUi);
                    });
                    holder.list.addView(itemView);
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ViewGroup list;
        public final View slidingHeader;
        public final View previousView;
        public final TextView title;
        public final View nextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            list = itemView.findViewById(R.id.list);
            slidingHeader = itemView.findViewById(R.id.slidingHeader);
            previousView = itemView.findViewById(R.id.previousView);
            title = itemView.findViewById(R.id.title);
            nextView = itemView.findViewById(R.id.nextView);
        }
    }
}
