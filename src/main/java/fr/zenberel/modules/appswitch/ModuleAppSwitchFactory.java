/*
 * Connects the app-switch module to the common module framework. It reports its module type,
 * builds the module's fragments and JavaScript bridge, and exposes favorite app ids. Several
 * operations look up the first configured source for the APP_SWITCH key on each call and wrap it
 * in a new AppSwitchConfiguration, so the factory keeps no state of its own. It also hooks two
 * lifecycle points: when the whole process goes to the background it may change the launcher icon,
 * and when the main activity resumes it fetches the app list and may prompt for a subscription to
 * the current app.
 */
package fr.zenberel.modules.appswitch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppSwitchConfiguration;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.ui.fragment.AppSwitchFragment_;
import fr.zenberel.modules.appswitch.ui.fragment.AppSwitchLoadingFragment_;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.BaseJavascriptInterface;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.AppConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleAppSwitch.AppSwitchInterface;
import fr.zenberel.modules.common.ui.BaseWebViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;
import org.joda.time.DateTime;

public class ModuleAppSwitchFactory extends BaseModuleFactory implements AppSwitchInterface {

    @Override
    public ModuleType getType() {
        return ModuleType.APP_SWITCH;
    }

    @Override
    public FragmentBuilder<?, ? extends AbstractModuleFragment> buildFragmentBuilder(Context context, Source source) {
        // Uses the source passed in by the caller rather than looking one up.
        return AppSwitchFragment_.builder().moduleConfiguration(new AppSwitchConfiguration(source));
    }

    @Override
    public BaseJavascriptInterface getJavascriptInterface(BaseWebViewFragment webViewFragment) {
        return new AppSwitchJavascriptInterface(webViewFragment, getType());
    }

    @Override
    public Object startModule(Context context, BaseItem item, Action action) {
        // Returns the fragment builder, not a built fragment. It returns null when no APP_SWITCH
        // source is configured or when the item is any BaseItem other than an App.
        Source source = Config.getInstance().getFirstSourceForKey(ModuleType.APP_SWITCH);
        if (source != null && item instanceof App) {
            return AppSwitchLoadingFragment_.builder().sourceId(source.getId()).moduleConfiguration(new AppSwitchConfiguration(source)).app((App) item);
        }
        return null;
    }

    @Override
    public void onAppCreate(Application application) {
        super.onAppCreate(application);

        // ProcessLifecycleOwner sends ON_STOP once the last activity of the process has stopped,
        // not on every activity stop, so the icon changes once per trip to the background.
        LifecycleObserver appLifecycleObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onEnterBackground() {
                // Dynamic icon
                AppConfig appConfig = Config.getInstance().getAppConfig();
                // A null app config or a disabled flag leaves the icon unchanged; otherwise the
                // icon is chosen from the current config id.
                if (appConfig != null && appConfig.isDynamicIcon()) {
                    AppSwitchManager.setAppLauncherIcon(application, Config.getInstance().getId());
                }
            }

        };

        // Registered on the lifecycle shared by the whole process, once per call to onAppCreate.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);
    }

    @Override
    public List<Integer> getFavoriteAppIds(boolean withSubscriptionOnly) {
        Source source = Config.getInstance().getFirstSourceForKey(ModuleType.APP_SWITCH);
        // With no source, returns a new empty list rather than null.
        if (source != null) {
            return new AppSwitchManager(new AppSwitchConfiguration(source)).getFavoriteAppIds(withSubscriptionOnly);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        super.onActivityResume(activity);

        // The match is a substring test on the class name relative to the package, so any activity
        // whose local name contains "MainActivity_" triggers the check.
        if (activity.getLocalClassName().contains("MainActivity_")) {
            Source source = Config.getInstance().getFirstSourceForKey(ModuleType.APP_SWITCH);
            if (source != null) {
                AppSwitchManager manager = new AppSwitchManager(new AppSwitchConfiguration(source));
                manager.setSourceId(source.getId());

                // Read before the asynchronous fetch, so the callback compares against the id in
                // effect at resume time.
                int appId = Config.getInstance().getId();
                manager.getApps(new ApiCache.Callback<List<AppVersion>>() {
                    @Override
                    public void onDataRetrieved(List<AppVersion> apps, DateTime lastChange, boolean isFromCache, Exception ex) {
                        // Only the first app whose id equals the current app id is considered; if
                        // none matches, nothing happens. The prompt is shown on the activity
                        // captured at resume.
                        apps.stream()
                                .filter(app -> app.getId() == appId)
                                .findFirst()
                                .ifPresent(app -> {
                                    if (manager.shouldAskForSubscription(app)) {
                                        manager.askForSubscription(activity, app);
                                    }
                                });
                    }

                    // A failed fetch shows no prompt and nothing is retried.
                    @Override
                    public void onDataNotRetrieved(Exception ex) {
                    }
                });
            }
        }
    }
}
