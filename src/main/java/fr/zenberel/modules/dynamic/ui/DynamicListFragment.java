/*
 * Shows one level of a listing. A RecyclerView chains a sub-category adapter and an item adapter,
 * so category rows come first, then item rows. The screen that holds this page pushes the
 * configuration, the current category and the items through the ViewInterface setters, in any
 * order. Each push, and the end of view setup, calls refresh, which does nothing until the item
 * adapter, configuration, category and items are all present. Taps on rows go back to the holder
 * through the OnItemSelected callback.
 */
package fr.zenberel.modules.dynamic.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter_;
import fr.zenberel.modules.dynamic.ui.filter.ViewInterface;
import fr.zenberel.modules.dynamic.ui.tile.DynamicCategoryView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;

/**
 * The list page of a listing: the current category's sub-categories, then its items that pass the
 * filters, in the category's sort; in the GLOBAL view, every item that passes.
 */
public class DynamicListFragment extends AbstractModuleFragment implements ViewInterface {

    /**
     * The subclass fills this in onCreate, before refresh can use it to sort a category's items.
     */
    DynamicManager dynamicManager;

    /**
     * The subclass sets this once the view exists and clears it when the view is destroyed.
     */
    RecyclerView recyclerView;

    /**
     * This adapter is final and built with the fragment, so it lasts through view re-creation,
     * while the item adapter is made anew in each afterViews.
     */
    private final CategoryAdapter categoryAdapter = new CategoryAdapter();
    private ItemAdapter itemAdapter;

    private OnItemSelected callback;
    private Configuration configuration;
    private Category currentCategory;
    private List<Item> items;
    /**
     * Null when no date filter is set. refresh does not filter with it; it hands it to the rows
     * along with the items.
     */
    private Interval interval;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_dynamic_list);
    }

    /**
     * Runs once recyclerView is bound. The refresh at the end shows whatever the setters stored
     * before the view existed.
     */
    void afterViews() {
        itemAdapter = ItemAdapter_.getInstance_(getContext());
        itemAdapter.setOnClickListener((position, item) -> {
            if (callback != null) {
                callback.onItemSelected(item);
            }
        });
        categoryAdapter.setOnClickListener((position, category) -> {
            if (callback != null) {
                callback.onCategorySelected(category, true);
            }
        });
        // ConcatAdapter shows all of categoryAdapter's rows before any of itemAdapter's.
        recyclerView.setAdapter(new ConcatAdapter(categoryAdapter, itemAdapter));
        refresh();
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setCurrentCategory(Category category) {
        this.currentCategory = category;
        // Takes effect at once if the view is ready; otherwise afterViews shows the category
        // later.
        refresh();
    }

    @Override
    public void setItems(List<Item> items, Interval interval) {
        this.items = items;
        this.interval = interval;
        refresh();
    }

    private void refresh() {
        // Any missing piece makes refresh a no-op, and whichever of the setters or afterViews
        // supplies the last piece fills the list.
        if (itemAdapter == null || configuration == null || currentCategory == null || items == null) {
            return;
        }
        itemAdapter.setConfiguration(configuration);
        // In the GLOBAL view the category tree is ignored: no category rows are shown, and all
        // items go to the adapter in the order given, with the configuration's sort.
        if (configuration.getView() == ViewType.GLOBAL) {
            categoryAdapter.clear();
            itemAdapter.replaceAll(items, configuration.getSort(), interval);
            return;
        }
        categoryAdapter.replaceAll(currentCategory.getCategories());
        List<Item> categoryItems = new ArrayList<>();
        if (currentCategory.getItems() != null) {
            // Items follow the category's id order, and ids with no loaded item are skipped.
            // Example: ids 4, 9, 2 with only items 4 and 2 loaded give 4, 2 before sorting.
            for (Long id : currentCategory.getItems()) {
                Item item = DynamicFragment.getItem(items, id);
                if (item != null) {
                    categoryItems.add(item);
                }
            }
        }
        // A category without a sort lists as NORMAL.
        SortType sort = currentCategory.getSort() != null ? currentCategory.getSort() : SortType.NORMAL;
        // The manager orders the items by the sort. The same sort, with the interval, is then
        // handed to the rows.
        itemAdapter.replaceAll(dynamicManager.getSortedCategory(categoryItems, sort), sort, interval);
    }

    /**
     * The rows of the sub-categories, as the server's DYNAMIC_CATEGORY layout draws them.
     */
    private static class CategoryAdapter extends ArrayListRecyclerAdapter<Category, DynamicCategoryView> {

        @NonNull
        @Override
        public DynamicCategoryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            DynamicCategoryView view = new DynamicCategoryView(parent);
            // Each row spans the full width and takes a fixed height from the dimension resource.
            view.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getResources().getDimensionPixelSize(R.dimen.lp_dynamic_category_item_height)));
            // The position is read when the row is tapped, not when it is bound, so it follows
            // later changes to the list.
            view.itemView.setOnClickListener(v -> fireOnClick(view.getAdapterPosition()));
            return view;
        }

        @Override
        public void onBindViewHolder(@NonNull DynamicCategoryView holder, int position) {
            holder.setData(holder.itemView.getContext(), getItem(position));
        }
    }
}
