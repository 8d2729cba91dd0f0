/*
 * Shows a loading state while the chosen app's configuration is fetched through
 * ConfigLoaderManager, and an error with a retry button when that fails. The fields app and
 * moduleConfiguration come from arguments set before the view exists. load() switches the global
 * app id. Its callback then either reorders the favorites, informs the hosting activity and
 * restarts, or restores the old id and reports the error.
 */
package fr.zenberel.modules.appswitch.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fr.zenberel.modules.appswitch.AppSwitchNavigationInterface;
import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppSwitchConfiguration;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.ui.UIStateDelegate;

import org.joda.time.DateTime;

/**
 * Switches the app to another one: loads the other app's configuration, then starts the app anew
 * on it, at the app's link when it has one. A failure puts the previous app back and offers to
 * retry.
 */
public class AppSwitchLoadingFragment extends AbstractModuleFragment {

    /**
     * app must be set before the view is created, because load() reads its id right away.
     */
    AppSwitchConfiguration moduleConfiguration;
    App app;

    private UIStateDelegate stateDelegate;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_appswitch_loading);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built from the inflated view, so it exists only from here on; both load() and its
        // callbacks use it.
        stateDelegate = new UIStateDelegate(view, R.id.data);
        // A retry runs the whole switch again, saving whatever app id is current at that moment.
        view.findViewById(R.id.retry_button).setOnClickListener(v -> load());
        load();
    }

    private void load() {
        // Saved so a failed load can put it back; app ids are ints here, so the long from
        // app.getId() is narrowed by the cast.
        final int previousAppId = ConfigLoaderManager.getAppId();
        ConfigLoaderManager.setAppId((int) app.getId());
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        ConfigLoaderManager.load(requireContext(), new ApiCache.Callback<Config>() {
            @Override
            public void onDataRetrieved(Config config, DateTime expirationDate, boolean wasInCache, Exception e) {
                new AppSwitchManager(moduleConfiguration).placeFirstInFavorite((int) app.getId());
                if (getActivity() instanceof AppSwitchNavigationInterface) {
                    ((AppSwitchNavigationInterface) getActivity()).onAppSwitch(app);
                }
                // restart() does nothing once the fragment has no context.
                restart();
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                ConfigLoaderManager.setAppId(previousAppId);
                // The answer can arrive after the view is destroyed, and stateDelegate works on
                // that view, so the error is shown only while it exists.
                if (getView() != null) {
                    stateDelegate.error(e);
                }
                if (getActivity() instanceof AppSwitchNavigationInterface) {
                    ((AppSwitchNavigationInterface) getActivity()).onAppSwitchFailed();
                }
            }
        });
    }

    /**
     * Starts the launch activity in a new task, so no screen of the previous app stays.
     */
    private void restart() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // getLaunchIntentForPackage returns null when the package has no launcher activity; then
        // no restart happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair clears the task before
            // the launch activity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (app.getNetwork() != null && app.getNetwork().getUrl() != null) {
                // The app's network URL, when present, becomes the intent's data for the
                // relaunched activity.
                intent.setData(Uri.parse(app.getNetwork().getUrl()));
            }
            context.startActivity(intent);
        }
    }
}
