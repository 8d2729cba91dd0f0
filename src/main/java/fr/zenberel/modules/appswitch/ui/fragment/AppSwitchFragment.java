/*
 * Shows the available apps in two lists: the user's favorites, and an "around me" list sorted by
 * distance. onViewCreated binds the views, builds an AppSwitchManager and two adapters, shows a
 * loading state and asks the manager for the apps. The result comes back through the ApiCache
 * callbacks. onDataRetrieved stores the list, or opens the primary app straight away.
 * refreshDisplay then rebuilds both lists from the stored apps, the search text and the location
 * permission. It runs again after each keystroke, permission result, favorite change and
 * subscription change. Clicking an app makes it a favorite and opens the loading fragment for it.
 */
package fr.zenberel.modules.appswitch.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppSwitchConfiguration;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.ui.adapter.AppVersionAdapter;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Fragment used to display content of the switch app with additional features:
 * <ul>
 * <li>display of apps closed to position if allowed</li>
 * <li>possibility to add apps to favorites</li>
 * <li>apps search</li>
 * </ul>
 *
 */
public class AppSwitchFragment extends AbstractModuleFragment implements ApiCache.Callback<List<AppVersion>>, AppVersionAdapter.AppListener {

    /**
     * Both limits are 40. MAX_APP_FORCE_DISPLAY applies to the total number of apps: at or below
     * it, the around-me list shows even without location permission. LIMIT_APP_NUMBER caps how
     * many rows that list holds.
     */
    private static final int MAX_APP_FORCE_DISPLAY = 40;
    private static final int LIMIT_APP_NUMBER = 40;

    TextView title;
    EditText search;

    View favoriteSection;
    TextView favoriteTitle;
    protected RecyclerView favoriteRecyclerView;

    View aroundmeSection;
    TextView aroundmeTitle;
    protected RecyclerView aroundmeRecyclerView;

    TextView geolocationMessage;

    View permissions;
    View data;

    View activateLocation;

    private AppSwitchManager manager;

    private AppVersionAdapter favoriteAdapter;
    private AppVersionAdapter aroundmeAdapter;

    /**
     * Null until the first onDataRetrieved. While null, refreshDisplay builds two empty lists.
     */
    private List<AppVersion> apps;

    /**
     * Not set in this class. It must be non-null by onViewCreated, where it is read without a
     * check.
     */
    LocationManager locationManager;
    protected UIStateDelegate stateDelegate;

    /**
     * Also read without a null check in onViewCreated, so it must be assigned before the view is
     * created.
     */
    AppSwitchConfiguration moduleConfiguration;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_appswitch);
    }

    @Override
    protected void setupTopBarConfig(final Context contextThemeWrapper) {
        super.setupTopBarConfig(contextThemeWrapper);

        final int[] attrs = new int[]{R.attr.zenberel_color_primary};
        final Resources.Theme theme = contextThemeWrapper.getTheme();
        // Colors come from the fragment's own themeId style, not the context's current theme.
        // Transparent is the fallback.
        final TypedArray a = theme.obtainStyledAttributes(themeId, attrs);
        final int primaryColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();

        topBarConfig.setStatusBarBackgroundColor(primaryColor);
        topBarConfig.setHasDarkStatusBarTexts(false);
        // The top bar stays hidden, and the title view in this layout shows the module title
        // instead.
        topBarConfig.setVisible(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = view.findViewById(R.id.title);
        search = view.findViewById(R.id.search);

        favoriteSection = view.findViewById(R.id.favorite_section);
        favoriteTitle = view.findViewById(R.id.favorite_title);
        favoriteRecyclerView = view.findViewById(R.id.favorite_recycle_view);

        aroundmeSection = view.findViewById(R.id.aroundme_section);
        aroundmeTitle = view.findViewById(R.id.aroundme_title);
        aroundmeRecyclerView = view.findViewById(R.id.aroundme_recycle_view);

        geolocationMessage = view.findViewById(R.id.geolocation_message);

        permissions = view.findViewById(R.id.permissions);
        data = view.findViewById(R.id.data);

        activateLocation = view.findViewById(R.id.activate_location);

        enableResizeOnInput();
        // A new manager for each view creation. Favorites and subscriptions are read and written
        // through it.
        manager = new AppSwitchManager(moduleConfiguration);
        manager.setSourceId(sourceId);
        title.setText(overrideTitle);
        search.setHint(moduleConfiguration.getSearchHint());
        aroundmeTitle.setText(moduleConfiguration.getAroundMeTitle());
        favoriteTitle.setText(moduleConfiguration.getFavoritesTitle());
        geolocationMessage.setHint(moduleConfiguration.getGeolocationMessage());

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every keystroke re-filters and re-sorts the whole app list.
                refreshDisplay();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });

        favoriteAdapter = new AppVersionAdapter(requireContext(), manager, this);
        // Only the favorites list can offer notification subscription, and only when the module
        // configuration enables it.
        favoriteAdapter.setAllowSubscription(moduleConfiguration.isActivatedNotifications());
        UiUtils.addGrayDivider(favoriteRecyclerView);
        favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        favoriteRecyclerView.setAdapter(favoriteAdapter);

        aroundmeAdapter = new AppVersionAdapter(requireContext(), manager, this);
        UiUtils.addGrayDivider(aroundmeRecyclerView);
        aroundmeRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        aroundmeRecyclerView.setAdapter(aroundmeAdapter);

        // Without permission, the adapters get no location, and distance sorting uses whatever
        // getLastKnownLocation returns later.
        if (checkLocationPermission()) {
            final Location lastLocation = locationManager.getLastKnownLocation();
            favoriteAdapter.setUserLocation(lastLocation);
            aroundmeAdapter.setUserLocation(lastLocation);
        }

        // A delegate set before the view was created is reused; otherwise a new one is made here.
        if (stateDelegate == null) {
            stateDelegate = new UIStateDelegate();
        }
        stateDelegate.setViews(getView(), R.id.data);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);

        activateLocation.setOnClickListener(v -> requestLocationPermission());

        // The result comes back asynchronously through onDataRetrieved or onDataNotRetrieved.
        manager.getApps(this);
    }

    @Override
    public void onDataRetrieved(List<AppVersion> data, DateTime cacheDate, boolean wasInCache, Exception error) {
        // Saved before any early return, so later refreshes still see the list.
        apps = data;

        final int productionId = Config.getInstance().getProductionId();

        // Example: the user has no favorites, the production id is 12 and the parent app id is 3.
        // If the list contains an app with id 12, onAppClicked makes it a favorite and opens it,
        // and the early return skips the rest, leaving the state at LOADING. When the production
        // id equals the parent app id, the normal list is shown instead.
        if (manager.getFavorites().isEmpty() && productionId != ClientConfig.getInstance().parentAppId) {
            // Hack to open primary app if no favorite app are set by the user
            final AppVersion primaryApp = data.stream().filter(app -> app.getId() == productionId).findFirst().orElse(null);
            if (primaryApp != null) {
                onAppClicked(primaryApp);
                return;
            }
        }

        manager.updateSavedAppIds(requireContext(), data);

        for (AppVersion app : data) {
            // Run on each app before the first refreshDisplay builds the lists.
            app.generateStandardName();
        }

        refreshDisplay();

        // Switched to DATA only after both lists have been filled.
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        // Apps kept from an earlier call, if any, stay in place; only the state view changes.
        stateDelegate.error(e);
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        if (granted) {
            favoriteAdapter.setUserLocation(locationManager.getLastKnownLocation());
            aroundmeAdapter.setUserLocation(locationManager.getLastKnownLocation());
        }
        // Runs even when permission is denied, so the permission panel and activate-location
        // button reflect the result.
        refreshDisplay();
    }

    private void refreshDisplay() {
        List<AppVersion> favorites = new ArrayList<>();
        List<AppVersion> nearMe = new ArrayList<>();
        // With apps still null these defaults stay in place. Then, without location permission,
        // the permission panel shows and both sections are hidden.
        boolean nearMeDisplayed = false;

        if (apps != null) {
            favorites = manager.getFavoriteApps(apps);

            List<AppVersion> unfavoriteApps = new ArrayList<>(apps);
            // Non-favorites are the full list minus the favorites. This relies on AppVersion
            // equality.
            unfavoriteApps.removeAll(favorites);

            // While searching, favorites and non-favorites are both filtered by the standardized
            // query. The around-me list is forced visible and includes apps marked only visible in
            // search.
            if (StringUtils.hasLength(search.getText().toString())) {
                final List<AppVersion> searchAppResults = new ArrayList<>(Collections2.filter(unfavoriteApps, AppVersion.getSearchPredicate(StringUtils.standardize(search.getText().toString()))));
                favorites = new ArrayList<>(Collections2.filter(favorites, AppVersion.getSearchPredicate(StringUtils.standardize(search.getText().toString()))));
                // If search field contains something aroundme component is displayed
                nearMeDisplayed = true;
                nearMe = searchAppResults;
            } else {
                // Without a search, apps flagged onlyVisibleInSearch and null entries are left out
                // of the around-me list.
                final List<AppVersion> visibleInLocalApps = new ArrayList<>(Collections2.filter(unfavoriteApps, new Predicate<AppVersion>() {
                    @Override
                    public boolean apply(AppVersion app) {
                        return app != null && !app.isOnlyVisibleInSearch();
                    }
                }));

                nearMe = visibleInLocalApps;
            }

            // Sorted by distance from the last known location, with ties broken alphabetically.
            // The truncation below therefore keeps the closest apps.
            Collections.sort(nearMe, CollectionUtils.getDistanceComparator(locationManager.getLastKnownLocation()).compound(CollectionUtils.getOrderingByAlpha()));

            // Limit the displayed results, and force their display if there are at most 40 apps
            if (nearMe.size() > LIMIT_APP_NUMBER) {
                // Example: 55 matching apps leave the 40 closest. subList is a view over the
                // sorted list and is passed as is to the adapter.
                nearMe = nearMe.subList(0, LIMIT_APP_NUMBER);
            }

            // Compares the total app count, not the filtered count. With 30 apps the list is
            // always shown. With 41 apps and no search, it shows only if location permission is
            // granted.
            if (apps.size() <= MAX_APP_FORCE_DISPLAY) {
                nearMeDisplayed = true;
            }

        }

        // Display permission if not location asked
        if (!nearMeDisplayed && !checkLocationPermission()) {
            aroundmeSection.setVisibility(View.GONE);
            permissions.setVisibility(View.VISIBLE);
        } else {
            if (nearMe.isEmpty()) {
                aroundmeSection.setVisibility(View.GONE);
            } else {
                aroundmeSection.setVisibility(View.VISIBLE);
                aroundmeAdapter.replaceAll(nearMe);
            }

            permissions.setVisibility(View.GONE);
        }

        // The activate-location button depends only on the permission, not on which section is
        // visible.
        activateLocation.setVisibility(checkLocationPermission() ? View.GONE : View.VISIBLE);


        // Also hidden when a search filters out every favorite.
        if (favorites.isEmpty()) {
            favoriteSection.setVisibility(View.GONE);
        } else {
            favoriteSection.setVisibility(View.VISIBLE);
            favoriteAdapter.replaceAll(favorites);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The first back press clears a non-empty search and consumes the event; the next one
        // falls through to the default handling.
        if (StringUtils.hasLength(search.getText().toString())) {
            search.setText("");
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onAppClicked(AppVersion app) {
        // App clicked become favorite
        manager.updateFavorite(requireContext(), app, true);
        // The loading fragment receives only the app id wrapped in a new App, plus the theme,
        // source and configuration.
        openFragment(AppSwitchLoadingFragment_.builder()
                .themeId(themeId)
                .sourceId(sourceId)
                .moduleConfiguration(moduleConfiguration)
                .app(new App(app.getId()))
                .build());
        if (app.getName() != null) {
            // Analytics are skipped for apps without a name.
            AnalyticsHelper.getInstance().appLoading(app.getName(), null);
        }

        // Refreshes so the clicked app moves into the favorites section.
        refreshDisplay();
    }

    @Override
    public void onUpdateFavorite(final AppVersion app, final boolean newIsFavorite) {
        // Dialog required when an application is removed from favorite
        if (newIsFavorite) {
            // Adding a favorite needs no confirmation and refreshes at once.
            manager.updateFavorite(requireContext(), app, true);
            refreshDisplay();
        } else {
            // The favorite is removed only from the confirming button. The null second listener
            // leaves the other choice with no action.
            manager.showYesNoDialog(requireContext(), requireContext().getString(R.string.lp_appswitch_dialog_favorite_title), requireContext().getString(R.string.lp_appswitch_disable_favorite_confirmation, app.getName()), (dialog, which) -> {
                manager.updateFavorite(requireContext(), app, false);
                refreshDisplay();
            }, null);
        }
    }

    @Override
    public void onUpdateNotification(AppVersion app, boolean subscribe) {
        // Dialog required when an application is unsubscribed
        if (subscribe) {
            // Subscribing needs no confirmation and refreshes at once.
            manager.updateSubscription(requireContext(), app, true);
            refreshDisplay();
        } else {
            // As with favorites, unsubscribing happens only after confirmation, followed by a
            // refresh.
            manager.showYesNoDialog(requireContext(), requireContext().getString(R.string.lp_appswitch_dialog_subscription_title), requireContext().getString(R.string.lp_appswitch_disable_subscription_confirmation, app.getName()), (dialog, which) -> {
                manager.updateSubscription(requireContext(), app, false);
                refreshDisplay();
            }, null);
        }
    }
}
