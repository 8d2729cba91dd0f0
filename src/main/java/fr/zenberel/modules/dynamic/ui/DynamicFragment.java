/*
 * Loads a configuration tree of categories and then a list of items from DynamicManager, and shows
 * the items that pass the active filters in a map page and a list page of a swipe-locked pager,
 * with a top filter bar, a right-side filter drawer and a search overlay. Control runs load, then
 * configurationCallback (prune the tree, apply it, request items), then itemsCallback (keep valid
 * items, choose a start category or open a lone item), then setCurrentCategory, getFilteredItems
 * and setCurrentView, and finally setItems, which fans out to the child fragments and filters. The
 * current category, current view, filtered items and both filters are shared state that every path
 * updates. Because the instance is retained, a recreated view reapplies the stored configuration
 * and category instead of loading again.
 */
package fr.zenberel.modules.dynamic.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.data.Dashboard;
import fr.zenberel.modules.common.dashboard.data.DashboardManager;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig;
import fr.zenberel.modules.common.ui.LockableViewPager;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Filter;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarInterval;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarPredefined;
import fr.zenberel.modules.dynamic.core.model.FilterTopCategory;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter;
import fr.zenberel.modules.dynamic.ui.adapter.ItemAdapter_;
import fr.zenberel.modules.dynamic.ui.filter.FilterCalendarIntervalDelegate;
import fr.zenberel.modules.dynamic.ui.filter.FilterCalendarPredefinedDelegate;
import fr.zenberel.modules.dynamic.ui.filter.FilterCategoryDelegate;
import fr.zenberel.modules.dynamic.ui.filter.FilterInterface;
import fr.zenberel.modules.dynamic.ui.filter.FilterPassAll;
import fr.zenberel.modules.dynamic.ui.filter.FilterTopCategoryDelegate;
import fr.zenberel.modules.dynamic.ui.filter.ViewInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Serves as the item callback for both child fragments and both filters, and as the ViewInterface
 * hub that pushes configuration, category and items down to all of them.
 */
public class DynamicFragment extends AbstractModuleFragment implements OnItemSelected, ViewInterface, ItemPopupDelegate.OnVisibilityChange {

    /**
     * Not assigned in this class, yet onViewCreated calls setSourceId on it, so it must be
     * non-null by then.
     */
    DynamicManager dynamicManager;
    LocationManager locationManager;

    LockableViewPager pager;

    ViewGroup topFilterBlock;

    DrawerLayout drawer;

    View pane;

    View filterMain;

    View searchBlock;

    EditText searchText;

    RecyclerView searchList;

    TabLayout viewTypeTab;

    /**
     * Looked up again on every onPrepareOptionsMenu call.
     */
    MenuItem searchButton;

    private ItemAdapter searchAdapter;

    /**
     * Stays null when the configuration names no recognised top filter. It is created only while
     * null, so it survives later configuration updates.
     */
    private FilterInterface topFilter;
    /**
     * Starts as a pass-all filter in onViewCreated and is replaced on every setConfiguration.
     */
    private FilterInterface rightPanelFilter;

    /**
     * Created once and reused across view recreation; the pager shows the map as page 0 and the
     * list as page 1.
     */
    private DynamicMapFragment mapFragment;
    private DynamicListFragment listFragment;

    /**
     * Can be the Configuration itself, which acts as the root category; updateTopBarConfig and
     * onBackPressed compare against it by reference.
     */
    private Category currentCategory;

    /**
     * Null until the first three-argument setCurrentCategory, which then picks the default view.
     */
    private ViewType currentView;

    private Configuration configuration;

    /**
     * Items passing both filters, recomputed on each category or filter change; items holds every
     * valid item from the last fetch and is null until the first fetch.
     */
    private ArrayList<Item> filteredItems = new ArrayList<>();
    private List<Item> items;

    private UIStateDelegate stateDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_dynamic_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.pager);
        topFilterBlock = view.findViewById(R.id.topFilterBlock);
        drawer = view.findViewById(R.id.drawer);
        pane = view.findViewById(R.id.pane);
        filterMain = view.findViewById(R.id.filterMain);
        searchBlock = view.findViewById(R.id.searchBlock);
        searchText = view.findViewById(R.id.searchText);
        searchList = view.findViewById(R.id.searchList);
        viewTypeTab = view.findViewById(R.id.viewTypeTab);
        // Keeps the fields across configuration changes, so the null checks below reuse the
        // existing fragments, delegate, configuration and category.
        setRetainInstance(true);

        // Must run before setConfiguration, because setConfiguration calls searchAdapter directly;
        // each call builds a new adapter.
        initSearch();

        if(stateDelegate == null) {
            stateDelegate = new UIStateDelegate();
        }
        stateDelegate.setViews(getView(), R.id.data);

        dynamicManager.setSourceId(sourceId);

        if(mapFragment == null) {
            mapFragment = DynamicMapFragment_.builder().build();
            mapFragment.setAnalytics(analytics);
        }
        if(listFragment == null) {
            listFragment = DynamicListFragment_.builder().build();
            listFragment.setAnalytics(analytics);
        }
        // Must be non-null before setCallback below, which dereferences it.
        rightPanelFilter = new FilterPassAll();
        filterMain.setOnClickListener(v -> drawer.openDrawer(Gravity.RIGHT));

        setCallback(this);

        // With swiping locked, pages change only through the tabs attached below.
        pager.setSwipeLocked(true);
        pager.setAdapter(new ListPagerAdapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager has already moved, so changePager is false to avoid selecting the page
                // a second time.
                if (position == 0) {
                    setCurrentView(ViewType.MAP, false);
                } else {
                    setCurrentView(ViewType.LIST, false);
                }
                refreshFilterVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewTypeTab.setupWithViewPager(pager);

        // Loads on first creation or after a failed load. Otherwise it reapplies the retained
        // state with fromParent true, which keeps a lone-item leaf from reopening its item and
        // keeps the map from being forced.
        if (configuration == null || currentCategory == null) {
            load();
        } else {
            setConfiguration(configuration);
            setCurrentCategory(currentCategory, true, true);
        }
    }

    /**
     * Removes, bottom-up and in place, subcategories with neither items nor subcategories, and
     * returns whether the given category ends up empty. Example: A holds B (only child C, which is
     * empty) and D (one item). C is removed, then B becomes empty and is removed, so A keeps [D]
     * and the result is false.
     */
    private boolean clearRecursive(Category category){
        List<Category> categories = category.getCategories();
        if(categories != null){
            // Walks backwards so that a removal never shifts the indices still to be visited.
            for(int i=categories.size();i > 0; i--){
                Category item = categories.get(i-1);
                if(CollectionUtils.hasItems(item.getCategories())){
                    if(clearRecursive(item))
                        categories.remove(i-1);
                } else if(CollectionUtils.isEmpty(item.getCategories())
                        && CollectionUtils.isEmpty(item.getItems())){
                    categories.remove(i-1);
                }
            }
        }
        return CollectionUtils.isEmpty(category.getCategories())
                && CollectionUtils.isEmpty(category.getItems());
    }

    /**
     * Refreshes the title each time the fragment resumes, because other screens may have changed
     * the shared top bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTopBarConfig();
    }

    /**
     * The items request is sent only from configurationCallback, so items always arrive after a
     * configuration has been applied.
     */
    private void load() {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        dynamicManager.getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, configurationCallback);
    }

    private final ApiCache.Callback<Configuration> configurationCallback = new ApiCache.Callback<Configuration>() {
        @Override
        public void onDataRetrieved(Configuration configuration, DateTime date, boolean fromCache, Exception error) {
            // Prunes the tree before it is applied, so the child fragments and filters only ever
            // see the pruned categories.
            clearRecursive(configuration);
            setConfiguration(configuration);
            dynamicManager.getItems(CacheStrategy.ASYNC_IF_NEEDED, itemsCallback);
        }

        @Override
        public void onDataNotRetrieved(Exception error) {
            runOnUiThread(() -> stateDelegate.error(error));
        }
    };

    private final ApiCache.Callback<List<Item>> itemsCallback = new ApiCache.Callback<List<Item>>() {
        @Override
        public void onDataRetrieved(List<Item> items, DateTime date, boolean fromCache, Exception error) {
            runOnUiThread(() -> {
                // Keeps items whose data is present and valid, copied into a fresh list so the
                // result no longer depends on the fetched list.
                DynamicFragment.this.items = new ArrayList<>(Collections2.filter(items, item -> item != null && item.getData() != null && item.getData().isValid()));
                if (CollectionUtils.hasItems(DynamicFragment.this.items)) {
                    // With exactly one valid item, its data is opened directly and no category is
                    // chosen.
                    if(DynamicFragment.this.items.size() == 1){
                        BaseItem singleData = DynamicFragment.this.items.get(0).getData();
                        if(singleData != null){
                            redirectDataModel(singleData, 1, null);
                        }
                    } else {
                        Category category = getSingleCategory();
                        // Redirect to single category if only 1 exist
                        if (category != null && DynamicFragment.this.configuration.getView() != ViewType.GLOBAL) {
                            if (!CollectionUtils.hasItems(category.getItems())
                                    && !CollectionUtils.hasItems(category.getCategories())) {
                                DynamicFragment.this.stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
                            } else {
                                setCurrentCategory(category, false, true);
                                DynamicFragment.this.stateDelegate.setState(UIStateDelegate.UIState.DATA);
                            }
                        } else {
                            // The id was stored by the one-argument setCurrentCategory, so the
                            // last visited category is restored; an unknown id falls back to the
                            // root.
                            Category savedCategory = configuration.getCategoryWithId(dynamicManager.getSavedCategoryId());
                            if (savedCategory != null) {
                                setCurrentCategory(savedCategory, false, true);
                            } else {
                                setCurrentCategory(configuration, false, true);
                            }
                            DynamicFragment.this.stateDelegate.setState(UIStateDelegate.UIState.DATA);
                        }
                    }
                } else {
                    DynamicFragment.this.stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
                }
            });
            updateTopBarConfig();
        }

        @Override
        public void onDataNotRetrieved(Exception error) {
            DynamicFragment.this.runOnUiThread(() -> DynamicFragment.this.stateDelegate.error(error));
        }
    };

    /**
     * Auto-select needs a leaf category, exactly one filtered item and allowAutoSelect. Coming
     * from a child (fromParent), it climbs one more level so that going back never reopens the
     * lone item. Otherwise it opens the item and makes the parent current, so returning from the
     * item lands above the leaf.
     */
    public void setCurrentCategory(Category category, boolean fromParent, boolean allowAutoSelect) {
        setCurrentCategory(category);
        // Computed after the category has been pushed to the filters, so their predicates already
        // reflect the new category.
        filteredItems = getFilteredItems();
        if(CollectionUtils.isEmpty(category.getCategories())
                && filteredItems.size() == 1
                && allowAutoSelect
                ){
            if(fromParent){
                onParentCategorySelected();
                return;
            }
            Item item = filteredItems.iterator().next();
            if(item != null){
                onItemSelected(item);
                onParentCategorySelected();
                return;
            }
        }
        // Logs view_item_list with item_category only when the category carries an analytics
        // value.
        if(StringUtils.hasLength(category.getAnalytics())){
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("item_category", category.getAnalytics());
            AnalyticsHelper.getInstance().event("view_item_list", eventParams);
        }
        // On the first call the map is shown only if it is enabled and the category prefers it;
        // after that, entering a map-default category moves to the map, and every other case keeps
        // the current view without moving the pager.
        if (currentView == null) {
            if (configuration.isEnableMapView() && category.isMapViewDefault()) {
                setCurrentView(ViewType.MAP, true);
            } else {
                setCurrentView(ViewType.LIST, true);
            }
        } else if (configuration.isEnableMapView() && category.isMapViewDefault() && !fromParent) {
            setCurrentView(ViewType.MAP, true);
        } else {
            setCurrentView(currentView, false);
        }
        updateTopBarConfig();
    }

    /**
     * Combines the top filter (pass-all when it is absent) and the right-panel predicate with AND.
     * It returns an empty list before items have loaded.
     */
    private ArrayList<Item> getFilteredItems(){
        if(items == null){
            return new ArrayList<>();
        }
        return new ArrayList<>(Collections2.filter(items, Predicates.and(topFilter == null ? Predicates.alwaysTrue() : topFilter.getPredicate(), rightPanelFilter.getPredicate())));
    }


    /**
     * changePager is false when called from the page listener. Pushing filteredItems here is what
     * refreshes the map, since setItems only feeds the map while the current view is MAP.
     */
    private void setCurrentView(ViewType type, boolean changePager) {
        currentView = type;
        if (changePager) {
            if(currentView == ViewType.MAP){
                pager.setCurrentItem(0);
            } else {
                pager.setCurrentItem(1);
            }
        }
        setItems(filteredItems, topFilter == null ? null : topFilter.getDateInterval());
        refreshFilterVisibility();
        updateTopBarConfig();
    }

    public void updateTopBarConfig() {
        // Shows a back icon and the category name only inside a named, non-root category;
        // otherwise the title is overrideTitle or empty, with the default icon.
        if (null != currentCategory && configuration != currentCategory && null != currentCategory.getName()) {
            topBarConfig.setNavigationIconType(TopBarConfig.NavigationIconType.BACK);
            topBarConfig.setTitle(currentCategory.getName());
        } else {
            if (overrideTitle == null) {
                topBarConfig.setTitle("");
            } else {
                topBarConfig.setTitle(overrideTitle);
            }
            topBarConfig.setNavigationIconType(TopBarConfig.NavigationIconType.DEFAULT);
        }

        requestNavigationBarsUpdate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Toggles the search overlay. It does not return here, so control continues to the zone
        // check and then to super.
        if (itemId == R.id.search) {
            if (searchBlock.getVisibility() == View.VISIBLE){
                hideSearch();
            } else {
                searchBlock.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                UiUtils.showKeyboard(searchText);
            }
        }
        if (itemId == R.id.zone) {
            // The array is empty when there is no configuration or no zones. Picking entry i zooms
            // the map on zone i of the same list.
            String[] items = new String[(configuration != null && configuration.getZones() != null ? configuration.getZones().size() : 0)];
            for (int i = 0; i < items.length; ++i) {
                items[i] = configuration.getZones().get(i).getName();
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(configuration != null && configuration.getZonesLabel() != null ? configuration.getZonesLabel() : "")
                    .setItems(items, (dialog, which) -> {
                        dialog.dismiss();
                        mapFragment.zoomOnZone(configuration.getZones().get(which));
                    })
                    .create()
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lp_dynamic_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        searchButton = menu.findItem(R.id.search);
        // The search action is visible only once a configuration that enables search has loaded.
        searchButton.setVisible(configuration != null && configuration.isDisplaySearch());
    }

    @Override
    public void onCategorySelected(Category category, boolean allowAutoSelect) {
        setCurrentCategory(category, false, allowAutoSelect);
    }

    @Override
    public void onParentCategorySelected() {
        Category parent = configuration.getParentCategory(currentCategory);
        if (null != parent) {
            setCurrentCategory(parent, true, true);
        }
    }

    /**
     * Items without data are ignored. When adding to the dashboard is enabled and a suitable
     * fragment exists, that fragment is shown; otherwise the data opens through the normal
     * redirect.
     */
    @Override
    public void onItemSelected(Item item) {
        BaseItem dataModel = item.getData();

        if(dataModel == null) {
            return;
        }

        if(configuration != null && configuration.isAddToDashboard()) {
            AbstractModuleFragment abstractModuleFragment = getModuleFragmentWithAddToDashboardFeature(getContext(), dataModel, sourceId);
            if(abstractModuleFragment != null) {
                showUi(abstractModuleFragment, 0);
                return;
            }
        }
        redirectDataModel(dataModel);
    }

    /**
     * Returns null when there is no editable dashboard, when no widget holder uses this sourceId,
     * or when the data model's UI is neither a FragmentBuilder nor an AbstractModuleFragment. The
     * tile added is a copy of that holder, for the item.
     */
    public static AbstractModuleFragment getModuleFragmentWithAddToDashboardFeature(Context context, BaseItem dataModel, long sourceId) {
        Object builderOrFragment = Config.getInstance().getDataModelUi(context, dataModel, null);

        DashboardManager dashManager = DashboardManager.getInstance();

        Dashboard widgetDashboard = dashManager.getEditableDashboard();

        if(widgetDashboard == null) {
            return null;
        }

        // Takes a copy of the first holder whose source id matches. Later matches are ignored.
        WidgetHolder widgetHolder = widgetDashboard.getConfiguration().getWidgetHolders().stream()
                .filter(holder -> holder.getSource().getId() == sourceId)
                .findFirst()
                .map(WidgetHolder::getEmptyCopy)
                .orElse(null);

        if(widgetHolder == null) {
            return null;
        }
        // The copied tile is keyed by the item's id as a string, which is the same key
        // isInDashboard and removeFromDashboard match against.
        widgetHolder.setItemId(String.valueOf(dataModel.getId()));
        widgetHolder.setIgnoreConfig(true);

        AbstractModuleFragment fragment = null;

        // A builder is built into a new fragment; either way the result is cast to
        // AbstractModuleFragment.
        if(builderOrFragment instanceof FragmentBuilder) {
            fragment = (AbstractModuleFragment) ((FragmentBuilder) builderOrFragment).build();
        } else if(builderOrFragment instanceof AbstractModuleFragment) {
            fragment = (AbstractModuleFragment) builderOrFragment;
        }

        if(fragment == null) {
            return null;
        }

        fragment.setAddToDashboardInterface(new AddToDashboardInterface() {
            @Override
            public boolean isInDashboard() {
                for(WidgetHolder holder : widgetDashboard.getVisibleWidgetHolders()) {
                    if(holder.getItemId() != null && holder.getItemId().equals(String.valueOf(dataModel.getId())))  {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean addToDashboard() {
                return widgetDashboard.addVisibleWidget(context, widgetHolder);
            }

            @Override
            public void removeFromDashboard() {
                WidgetHolder widgetToDelete = null;
                // The loop does not stop at a match, so when several visible holders share the
                // item id, only the last one visited is removed.
                for(WidgetHolder holder : widgetDashboard.getVisibleWidgetHolders()) {
                    if(holder.getItemId() != null && holder.getItemId().equals(String.valueOf(dataModel.getId())))  {
                        widgetToDelete = holder;
                    }
                }
                if(widgetToDelete != null) {
                    widgetDashboard.removeVisibleWidget(context, widgetToDelete.getUuid());
                }
            }
        });

        return fragment;
    }

    @Override
    public void onFilterChange() {
        filteredItems = getFilteredItems();
        setItems(filteredItems, topFilter == null ? null : topFilter.getDateInterval());
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        if (mapFragment != null) {
            mapFragment.setCallback(callback);
            // The map also reports popup visibility back to this fragment, which drives onShow and
            // onHide.
            mapFragment.setPopupCallback(this);
        }
        if (listFragment != null) {
            listFragment.setCallback(callback);
        }
        rightPanelFilter.setCallback(callback);
        if(topFilter != null) {
            topFilter.setCallback(callback);
        }
    }

    @Override
    public void setConfiguration(Configuration config) {
        // The view work is posted to the UI thread, while searchAdapter is updated at once on the
        // caller's thread.
        runOnUiThread(() -> {
            configuration = config;
            if (mapFragment != null) {
                mapFragment.setConfiguration(config);
            }
            if (listFragment != null) {
                listFragment.setConfiguration(config);
            }
            // The tabs are only ever shown here; onShow hides them while a map popup is open.
            if(configuration.isEnableMapView()) {
                viewTypeTab.setVisibility(View.VISIBLE);
            }
            topFilterBlock.removeAllViews();
            if (topFilter == null && configuration.getFilter() != null) {
                // Every recognised filter overwrites the previous one, so the last recognised type
                // wins. For [predefined calendar, top category] the top-category delegate is used.
                for (Filter filter : configuration.getFilter()) {
                    if (filter instanceof FilterCalendarPredefined) {
                        topFilter = new FilterCalendarPredefinedDelegate();
                    } else if (filter instanceof FilterCalendarInterval) {
                        topFilter = new FilterCalendarIntervalDelegate();
                    } else if (filter instanceof FilterTopCategory){
                        topFilter = new FilterTopCategoryDelegate();
                    }
                }
            }
            if (topFilter != null) {
                topFilterBlock.addView(topFilter.getView(topFilterBlock.getContext(), topFilterBlock));
                topFilter.setCallback(this);
                topFilter.setConfiguration(configuration);
                topFilterBlock.setVisibility(View.VISIBLE);
            } else {
                topFilterBlock.setVisibility(View.GONE);
            }
            // A top-category bar already filters by category, so the right panel passes
            // everything; otherwise it becomes a category filter for this source.
            if(topFilter instanceof FilterTopCategoryDelegate){
                rightPanelFilter = new FilterPassAll(); // Disable category filter when category view
            } else {
                rightPanelFilter = new FilterCategoryDelegate(sourceId);
            }
            rightPanelFilter.getView(drawer.getContext(), drawer);
            rightPanelFilter.setCallback(this);
            rightPanelFilter.setConfiguration(configuration);
        });
        searchAdapter.setConfiguration(config);
    }

    @Override
    public void setCurrentCategory(Category category) {
        // Persists the id that itemsCallback restores on a later load. It does not recompute
        // filteredItems; the three-argument overload does that.
        dynamicManager.saveCurrentCategoryId(category.getId());
        currentCategory = category;
        if (mapFragment != null) {
            mapFragment.setCurrentCategory(currentCategory);
        }
        if (listFragment != null) {
            listFragment.setCurrentCategory(currentCategory);
        }
        rightPanelFilter.setCurrentCategory(currentCategory);
        if(topFilter != null) {
            topFilter.setCurrentCategory(currentCategory);
        }
        refreshFilterVisibility();
    }

    private void refreshFilterVisibility(){
        // The drawer is usable when its filter is available and the map is showing, or the list is
        // showing under a GLOBAL configuration. On the list branch this needs a configuration to
        // be set.
        boolean rightFilterEnabled = rightPanelFilter.isAvailable() && (currentView == ViewType.MAP || (currentView == ViewType.LIST && configuration.getView() == ViewType.GLOBAL));
        // Locking the drawer closed also stops it from being swiped open, not just hides the
        // button.
        drawer.setDrawerLockMode(rightFilterEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        filterMain.setVisibility(rightFilterEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setItems(List<Item> items, Interval interval) {
        // The list and the filters always receive the items, but the map only while it is the
        // current view.
        if (mapFragment != null && currentView == ViewType.MAP) {
            mapFragment.setItems(items, interval);
        }
        if (listFragment != null) {
            listFragment.setItems(items, interval);
        }
        rightPanelFilter.setItems(items, interval);
        if(topFilter != null) {
            topFilter.setItems(items, interval);
        }
    }

    @Override
    public void onShow() {
        // Hides the view-type tabs while a map popup is open; onHide restores them only if the map
        // view is enabled.
        viewTypeTab.setVisibility(View.GONE);
    }

    @Override
    public void onHide() {
        if(configuration != null && configuration.isEnableMapView()) {
            viewTypeTab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling order: close search, then the drawer, then move up a category. Going up is
        // skipped from the single top-level category of a configuration that has one, because that
        // category stands in for the root.
        if (searchBlock.getVisibility() == View.VISIBLE){
            UiUtils.hideKeyboard(searchBlock);
            hideSearch();
            return true;
        } else if (drawer.isDrawerOpen(Gravity.END)){
            drawer.closeDrawers();
            return true;
        } else if (configuration != null && currentCategory != null && configuration != currentCategory && configuration.getCategories() != null && currentCategory != getSingleCategory()){
            onParentCategorySelected();
            return true;
        } else {
            // Returning false leaves the back press to the host.
            return false;
        }
    }

    private Category getSingleCategory() {
        // Returns the only top-level category when there is exactly one, otherwise null.
        return configuration != null && configuration.getCategories() != null && configuration.getCategories().size() == 1
                ? configuration.getCategories().get(0)
                : null;
    }

    /**
     * The search reads the full items list, not filteredItems, so results ignore the top and right
     * filters. Only the top filter's date interval is passed on, for the adapter's display.
     */
    private void initSearch() {
        searchAdapter = ItemAdapter_.getInstance_(getContext());
        searchAdapter.setOnClickListener((position, item) -> onItemSelected(item));

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String content = charSequence.toString();
                searchAdapter.setHighLight(content);

                // Empty text or no loaded items clears the results instead of filtering.
                if (CollectionUtils.hasItems(items) && StringUtils.hasLength(content)) {
                    List<Item> results = new ArrayList<>(Collections2.filter(items, Item.getPredicateSearch(content)));
                    // Sorted with the ordering built from the same query that produced the
                    // matches.
                    Collections.sort(results, Item.getSearchOrdering(content));

                    searchAdapter.replaceAll(results, SortType.NORMAL, topFilter == null ? null : topFilter.getDateInterval());
                } else {
                    searchAdapter.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        UiUtils.addGrayDivider(searchList);
        searchList.setAdapter(searchAdapter);
    }

    private void hideSearch() {
        searchBlock.setVisibility(View.GONE);
        // Clearing the text also fires onTextChanged with empty content, which clears the adapter
        // before the explicit clear below.
        searchText.setText("");
        searchAdapter.clear();
    }

    /**
     * Hands out the two retained fragment instances: the map at position 0 and the list at every
     * other position, with the count fixed at 2.
     */
    private class ListPagerAdapter extends FragmentPagerAdapter {

        ListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mapFragment;
            } else {
                return listFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.lp_common_map);
            } else {
                return getString(R.string.lp_common_list);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Linear search returning the first item whose id matches. It returns null when either
     * argument is null or nothing matches.
     */
    static Item getItem(List<Item> items, Long id) {
        if(id != null && items != null){
            for(Item item : items){
                if(item.getId() == id){
                    return item;
                }
            }
        }
        return null;
    }
}
