/*
 * Turns the configuration's top categories into tabs, each tagged with its Category object, and
 * reports a tapped tab to the callback as a category selection rather than a filter change.
 * getView must run before setConfiguration, which rebuilds the tabs. setCurrentCategory selects
 * the matching tab under the updating flag, so following the current category is not reported as a
 * new choice.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * The top categories as tabs: choosing one enters it. Every item passes.
 */
public class FilterTopCategoryDelegate implements FilterInterface {

    private OnItemSelected callback;
    private TabLayout tabs;
    /**
     * True while the tabs follow the current category, so that no choice is reported.
     */
    private boolean updating;

    private final TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (!updating && callback != null) {
                // The tag is the Category that setConfiguration attached to this tab.
                callback.onCategorySelected((Category) tab.getTag(), true);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the tab already selected reports its category again.
            onTabSelected(tab);
        }
    };

    @Override
    public Predicate<Item> getPredicate() {
        return Predicates.alwaysTrue();
    }

    @Override
    public Interval getDateInterval() {
        return null;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        tabs = (TabLayout) LayoutInflater.from(context).inflate(R.layout.lp_dynamic_filter_tabs, parent, false);
        return tabs;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        // The listener is detached while the tabs are rebuilt, since adding the first tab to an
        // empty TabLayout selects it, and that selection would otherwise be reported as a choice.
        tabs.removeOnTabSelectedListener(listener);
        tabs.removeAllTabs();
        if (configuration.getCategories() != null) {
            for (Category category : configuration.getCategories()) {
                tabs.addTab(tabs.newTab().setText(category.getName()).setTag(category));
            }
        }
        tabs.addOnTabSelectedListener(listener);
    }

    /**
     * Selects the tab of the category, when it is a top one.
     */
    @Override
    public void setCurrentCategory(Category category) {
        // There is nothing to select before getView has created the tabs.
        if (tabs == null) {
            return;
        }
        updating = true;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // Compares by reference, so only the Category objects of the configuration itself
            // match; any other category leaves the selection as it was.
            if (tab != null && tab.getTag() == category) {
                tab.select();
            }
        }
        updating = false;
    }

    @Override
    public void setItems(List<Item> items, Interval interval) {
    }
}
