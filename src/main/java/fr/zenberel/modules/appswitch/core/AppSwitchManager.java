/*
 * Manages the favourite apps of the app-switch module and the data around them. App versions come
 * from an AppSwitchRepository keyed by the source id. Favourites are a list of Favorite objects
 * kept in Hawk under one key, so every change is a read, edit and save cycle through getFavorites
 * and saveFavorites. updateSavedAppIds reconciles stored ids with fresh version data, updating the
 * favourites, the current app id and the common favourite items. Favourite and subscription
 * changes resend the push registration, and a static helper switches which launcher alias is
 * enabled.
 */
package fr.zenberel.modules.appswitch.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppSwitchConfiguration;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Favorite;
import fr.zenberel.modules.appswitch.core.rest.AppSwitchRepository;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

public class AppSwitchManager extends AbstractManager {
    /**
     * Hawk key of the legacy favourite format, a plain list of integer ids; only migrateFavorites
     * reads and deletes it.
     */
    @Deprecated
    private static final String OLD_FAVORITE_APP_IDS = "AppSwitch_Pref";
    /**
     * Hawk key holding the current List<Favorite>. Order matters: placeFirstInFavorite puts an
     * entry at index 0, and getFavoriteApps keeps this order.
     */
    private static final String FAVORITE_APPS = "FAVORITE_APPS";

    private final AppSwitchRepository repository = new AppSwitchRepository();
    private final AppSwitchConfiguration moduleConfiguration;

    public AppSwitchManager(AppSwitchConfiguration moduleConfiguration) {
        this.moduleConfiguration = moduleConfiguration;
    }

    /**
     * Forwards both outcomes of the repository fetch to the caller unchanged, including any
     * exception passed alongside the data.
     */
    public void getApps(ApiCache.Callback<List<AppVersion>> callback) {
        repository.getConfiguration(getSourceId(), CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<List<AppVersion>>() {
            @Override
            public void onDataRetrieved(List<AppVersion> appsVersion, DateTime cachedDate, boolean wasInCache, Exception e) {
                callback.onDataRetrieved(appsVersion, cachedDate, wasInCache, e);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                callback.onDataNotRetrieved(exception);
            }
        });
    }

    /**
     * Reads only the repository's cache for the source id, without starting a fetch.
     */
    public List<AppVersion> getAppsFromCache() {
        return repository.getConfigurationFromCache(getSourceId());
    }

    /**
     * Turns the legacy id list into Favorite objects with subscription on and saves them,
     * replacing whatever is stored under FAVORITE_APPS. The legacy key is deleted only after the
     * save, so a later call finds nothing and does nothing. With no legacy data the method returns
     * at once.
     */
    public void migrateFavorites() {
        List<Integer> oldIds = Hawk.get(OLD_FAVORITE_APP_IDS);
        if (oldIds != null) {
            List<Favorite> favorites = new ArrayList<>();

            for (Integer oldId : oldIds) {
                Favorite favorite = new Favorite(oldId);
                favorite.setSubscriptionEnabled(true);
                favorites.add(favorite);
            }

            saveFavorites(favorites);
            Hawk.delete(OLD_FAVORITE_APP_IDS);
        }
    }

    /**
     * Remaps stored ids to current app ids using each app's versions list. Example: if a favourite
     * holds id 12 and the app with id 5 lists versions [12, 13], the favourite becomes 5. A
     * favourite already equal to some app's id is left alone.
     */
    public void updateSavedAppIds(Context context, List<AppVersion> appVersions) {
        List<Favorite> favorites = getFavorites();
        // When the app id is forced, 0 is used, so the loop below changes the app id only if some
        // versions list contains 0.
        Integer appId = ConfigLoaderManager.isAppIdForced() ? 0 : ConfigLoaderManager.getAppId();

        for (Favorite favorite : favorites) {
            boolean hasId = appVersions.stream().anyMatch(appVersion -> appVersion.getId() == favorite.getId());
            if (hasId) {
                continue;
            }
            for (AppVersion appVersion : appVersions) {
                List<Integer> versions = appVersion.getVersions();

                if (versions == null) {
                    continue;
                }
                // There is no break, so if several apps list the same old id, the last one in
                // appVersions wins.
                if (versions.contains(favorite.getId())) {
                    favorite.setId(appVersion.getId());
                }
            }
        }
        // Runs for every call, whether or not any favourite needed remapping.
        for (AppVersion appVersion : appVersions) {
            List<Integer> versions = appVersion.getVersions();
            // Same lookup for the current app id: the app whose versions contain it becomes the
            // new app id, and the last match wins.
            if (versions != null && versions.contains(appId)) {
                ConfigLoaderManager.setAppId(appVersion.getId());
            }
        }
        saveFavorites(favorites);
        List<BaseItem> favoriteItems = FavoriteManager.getFavorites();
        // Drop favorite items whose app id no longer belongs to any known version
        for (int i = favoriteItems.size() - 1; i >= 0; i--) {
            BaseItem favoriteItem = favoriteItems.get(i);
            // Items with app id 0 are always kept. Any other item survives only if some app's
            // versions list holds its app id; the app ids themselves are not checked.
            if (favoriteItem.getAppId() == 0) {
                continue;
            }
            boolean versionFound = false;
            for (AppVersion appVersion : appVersions) {
                List<Integer> versions = appVersion.getVersions();
                if (versions != null && versions.contains(favoriteItem.getAppId())) {
                    versionFound = true;
                    break;
                }
            }
            if (!versionFound) {
                favoriteItems.remove(favoriteItem);
            }
        }
        FavoriteManager.saveFavorites(context, favoriteItems);
    }

    /**
     * Returns the AppVersion for each favourite in stored order and drops favourites with no app
     * of the same id. Example: favourites [5, 9, 3] against apps with ids 3 and 5 give [app 5, app
     * 3].
     */
    public List<AppVersion> getFavoriteApps(List<AppVersion> appVersions) {
        return getFavorites().stream()
                .map(favorite -> {
                    for (AppVersion appVersion : appVersions) {
                        if (appVersion.getId() == favorite.getId()) {
                            return appVersion;
                        }
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public List<Integer> getFavoriteAppIds(boolean withSubscriptionOnly) {
        // The subscription filter applies only when notifications are activated for the module.
        // Otherwise every favourite id is returned, even if withSubscriptionOnly is true.
        if (withSubscriptionOnly && moduleConfiguration.isActivatedNotifications()) {
            return getFavorites().stream()
                    .filter(Favorite::isSubscriptionEnabled)
                    .map(Favorite::getId)
                    .collect(Collectors.toList());
        }
        return getFavorites().stream()
                .map(Favorite::getId)
                .collect(Collectors.toList());
    }

    public boolean isInFavorite(AppVersion appVersion) {
        return getFavorites().stream().anyMatch(favorite -> favorite.getId() == appVersion.getId());
    }

    /**
     * Adds the app only if it is missing and removes it only if present, so repeated calls never
     * create duplicates. The list is saved and the push registration resent in every case, even
     * when nothing changed.
     */
    public void updateFavorite(Context context, AppVersion appVersion, boolean isFavorite) {
        List<Favorite> favorites = getFavorites();
        Optional<Favorite> favoriteOptional = favorites.stream().filter(favorite -> favorite.getId() == appVersion.getId()).findFirst();

        if (isFavorite && !favoriteOptional.isPresent()) {
            favorites.add(new Favorite(appVersion.getId()));
        }
        if (!isFavorite && favoriteOptional.isPresent()) {
            favorites.remove(favoriteOptional.get());
        }
        saveFavorites(favorites);
        PushManager_.getInstance_(context).forceSendRegistration();
    }

    /**
     * Moves an existing favourite to index 0, keeping its subscription state, or inserts a new
     * Favorite there. For example, [4, 7, 2] with appId 2 becomes [2, 4, 7].
     */
    public void placeFirstInFavorite(int appId) {
        List<Favorite> favorites = getFavorites();
        Optional<Favorite> favoriteOptional = favorites.stream().filter(favorite -> favorite.getId() == appId).findFirst();

        if (favoriteOptional.isPresent()) {
            favorites.remove(favoriteOptional.get());
            favorites.add(0, favoriteOptional.get());
        } else {
            favorites.add(0, new Favorite(appId));
        }
        saveFavorites(favorites);
    }

    /**
     * False when the app is not a favourite at all.
     */
    public boolean isSubscriptionEnabled(AppVersion appVersion) {
        Optional<Favorite> favoriteOptional = getFavorites().stream().filter(favorite -> favorite.getId() == appVersion.getId()).findFirst();

        return favoriteOptional.isPresent() && favoriteOptional.get().isSubscriptionEnabled();
    }

    /**
     * Changes only the first favourite with the app's id. If there is none, the list is saved
     * unchanged and the registration is still resent.
     */
    public void updateSubscription(Context context, AppVersion appVersion, boolean isSubscribed) {
        List<Favorite> favorites = getFavorites();
        favorites.stream()
                .filter(favorite -> favorite.getId() == appVersion.getId())
                .findFirst()
                .ifPresent(favorite -> favorite.setSubscriptionEnabled(isSubscribed));

        saveFavorites(favorites);
        PushManager_.getInstance_(context).forceSendRegistration();
    }

    /**
     * Always false when notifications are not activated, and false for apps that are not
     * favourites.
     */
    public boolean shouldAskForSubscription(AppVersion appVersion) {
        if (!moduleConfiguration.isActivatedNotifications()) {
            return false;
        }
        Optional<Favorite> favoriteOptional = getFavorites().stream().filter(favorite -> favorite.getId() == appVersion.getId()).findFirst();

        return favoriteOptional.isPresent() && favoriteOptional.get().shouldAskForSubscription();
    }

    /**
     * Yes turns the subscription on through updateSubscription. No, and cancelling the dialog,
     * only record on the favourite that the question was asked, without resending the
     * registration.
     */
    public void askForSubscription(Context context, AppVersion appVersion) {
        showYesNoDialog(
                context,
                context.getString(R.string.lp_appswitch_dialog_subscription_title),
                context.getString(R.string.lp_appswitch_dialog_message, appVersion.getName()),
                (dialog, which) -> updateSubscription(context, appVersion, true),
                (dialog, which) -> {
                    List<Favorite> favorites = getFavorites();
                    favorites.stream()
                            .filter(favorite -> favorite.getId() == appVersion.getId())
                            .findFirst()
                            .ifPresent(favorite -> favorite.setAlreadyAskForSubscription(true));
                    saveFavorites(favorites);
                });
    }

    public void showYesNoDialog(Context context, String title, String message, DialogInterface.OnClickListener onYesListener, DialogInterface.OnClickListener onNoListener) {
        // Inflated with a null parent and attachToRoot false, so the layout's root layout
        // parameters are not applied.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.lp_appswitch_dialog, null, false);

        TextView titleTextView = dialogView.findViewById(R.id.title);
        TextView messageTextView = dialogView.findViewById(R.id.message);
        Button noButton = dialogView.findViewById(R.id.decline_button);
        Button yesButton = dialogView.findViewById(R.id.accept_button);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        AlertDialog customAlertDialog = builder.create();
        // The window exists once create() has run. Its background is made transparent so the
        // default dialog background does not show around the inflated layout.
        customAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleTextView.setText(title);
        messageTextView.setText(message);

        // Each button calls its listener, if any, with which 0 for No and 1 for Yes, then
        // dismisses. The listeners therefore run while the dialog is still showing.
        noButton.setOnClickListener(view -> {
            if (onNoListener != null) {
                onNoListener.onClick(customAlertDialog, 0);
            }
            customAlertDialog.dismiss();
        });

        yesButton.setOnClickListener(view -> {
            if (onYesListener != null) {
                onYesListener.onClick(customAlertDialog, 1);
            }
            customAlertDialog.dismiss();
        });

        // A back press or an outside tap cancels the dialog and calls the No listener. No dismiss
        // is needed here, since cancelling already closes it.
        customAlertDialog.setOnCancelListener(dialog -> {
            if (onNoListener != null) {
                onNoListener.onClick(customAlertDialog, 0);
            }
        });

        customAlertDialog.show();
    }

    /**
     * Returns a new empty list when nothing is stored. Callers edit the returned list and must
     * pass it to saveFavorites for a change to persist.
     */
    public List<Favorite> getFavorites() {
        return Hawk.get(FAVORITE_APPS, new ArrayList<>());
    }

    /**
     * Overwrites the whole stored list.
     */
    public void saveFavorites(List<Favorite> favorites) {
        Hawk.put(FAVORITE_APPS, favorites);
    }

    /**
     * Enables the launcher alias named after appId, e.g. appId 7 gives fr.zenberel.app.Launcher7.
     * If no such component exists, the default alias is used.
     */
    public static void setAppLauncherIcon(Context context, long appId) {
        ComponentName componentToEnable = new ComponentName(context, String.format(Locale.ROOT, "fr.zenberel.app.Launcher%d", appId));
        try {
            context.getPackageManager().setComponentEnabledSetting(componentToEnable, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (IllegalArgumentException e) {
            componentToEnable = new ComponentName(context, "fr.zenberel.app.LauncherDefault");
            context.getPackageManager().setComponentEnabledSetting(componentToEnable, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        // If the service is unavailable, the chosen alias is still enabled but the other aliases
        // keep their state.
        LauncherApps launcher = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);

        if (launcher != null) {
            List<LauncherActivityInfo> info = launcher.getActivityList(
                    context.getPackageName(),
                    Process.myUserHandle()
            );

            // Disable every other launcher alias so only one icon remains
            for (LauncherActivityInfo activity : info) {
                ComponentName componentName = activity.getComponentName();
                // Compares against the component actually enabled, including the default fallback,
                // so that one is never disabled here.
                if (!componentName.equals(componentToEnable)) {
                    context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }
    }
}
