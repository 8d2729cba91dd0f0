/*
 * Once the views exist, afterViews fills a MenuAdapter with Config's menu holders in their order
 * and starts listening to the search field. The adapter calls back onMenuItemClicked for entries
 * and onLinkSelected for the footer. A submitted query opens SearchResultFragment with this
 * fragment's source and theme.
 */
package fr.zenberel.modules.menu.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.navigation.NavigationListener;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.menu.R;
import fr.zenberel.modules.menu.search.ui.SearchResultFragment_;

/**
 * The menu screen: the configured sections and module entries in their order, the theme's footer
 * image, and a search field whose query opens the search results of this source.
 */
public class MenuFragment extends AbstractModuleFragment implements MenuAdapter.OnMenuItemClicked, SearchView.OnQueryTextListener {

    RecyclerView recyclerView;

    SearchView search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_menu_fragment);
    }

    void afterViews() {
        MenuAdapter adapter = new MenuAdapter(this);
        for (MenuHolder holder : Config.getInstance().getMenuHolders()) {
            adapter.add(holder);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        search.setOnQueryTextListener(this);
    }

    /**
     * Opens the chosen module as the new first screen, through the activity.
     */
    @Override
    public void onMenuItemClicked(MenuHolder holder) {
        // Entries without a source are ignored, and so are taps when the activity doesn't
        // implement NavigationListener.
        if (holder.getSource() != null && getActivity() instanceof NavigationListener) {
            ((NavigationListener) getActivity()).startModule(holder.getSource(), true);
        }
    }

    /**
     * Shows the footer's link as a web page in the app.
     */
    @Override
    public void onLinkSelected(String link) {
        // getContext is null once the fragment is detached, and the link is then dropped.
        if (getContext() != null) {
            Config.showUi(getContext(), Config.getWeb(null, link));
        }
    }

    /**
     * Opens the results of the query; a blank query is left in the field.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!StringUtils.hasLength(query)) {
            return true;
        }
        // Focus leaves the field before the results screen opens.
        search.clearFocus();
        // The trimmed query is both the search text and the title: " soup " searches for "soup"
        // and shows "soup".
        startFragment(SearchResultFragment_.builder()
                .query(query.trim())
                .sourceId(sourceId)
                .overrideTitle(query.trim())
                .themeId(themeId));
        // Returning true tells SearchView the submit is handled, so it performs no default action
        // of its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing triggers nothing; only a submit starts a search.
        return false;
    }
}
