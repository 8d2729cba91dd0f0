/*
 * Manages a collapsible search field in an action menu and the visibility of the menu's other
 * items around it. The listeners installed by addSearchViewToMenuItem call hideOtherItems on
 * expand and showHiddenIcon on collapse, and hiddenItems is the state they share.
 */
package fr.zenberel.modules.common.ui;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a search field in a menu's search item. While the field is open it takes the bar's width,
 * so the menu's other items are hidden until showHiddenIcon brings them back.
 */
public class SearchViewDelegate {

    /**
     * Holds only the items this delegate hid, so items that were already invisible before the
     * expand stay hidden afterwards.
     */
    private final List<MenuItem> hiddenItems = new ArrayList<>();

    /**
     * The search field of the item: the one its menu declares, else a new one. The field collapses
     * back into the item's icon.
     */
    @SuppressLint("RestrictedApi")
    public SearchView addSearchViewToMenuItem(final MenuItem searchItem, final Menu menu) {
        SearchView searchView;
        if (searchItem.getActionView() instanceof SearchView) {
            searchView = (SearchView) searchItem.getActionView();
        } else {
            // The menu must be an appcompat MenuBuilder; the cast supplies the context for the new
            // field.
            searchView = new SearchView(((MenuBuilder) menu).getContext());
            searchItem.setActionView(searchView);
        }
        // COLLAPSE_ACTION_VIEW lets the item show as an icon that opens into the field.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                hideOtherItems(menu, searchItem);
                // Returning true lets the expand go ahead; false would keep the field closed.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showHiddenIcon();
                return true;
            }
        });
        return searchView;
    }

    /**
     * Shows again the menu items hidden while the search field was open.
     */
    public void showHiddenIcon() {
        for (MenuItem item : hiddenItems) {
            item.setVisible(true);
        }
        // Clearing makes a second call do nothing and starts the next expand with an empty list.
        hiddenItems.clear();
    }

    private void hideOtherItems(Menu menu, MenuItem searchItem) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != searchItem && item.isVisible()) {
                item.setVisible(false);
                hiddenItems.add(item);
            }
        }
    }
}
