package fr.zenberel.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.startup.AppInitializer;

import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import fr.zenberel.config.BuildConfig;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.danlew.android.joda.JodaTimeInitializer;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;

/**
 * The app's start: sets the build's identity, starts the libraries the modules use, loads the
 * configuration and lets each configured module take part in the app's life.
 * The CMS root URL comes from the system property zenberel.rootUrl when it is set, else from
 * BuildConfig.
 */
public class ZenberelApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private final List<ApiCache.Callback<Config>> configListeners = new ArrayList<>();
    private boolean loadingConfig;
    private boolean modulesStarted;
    private final Set<BaseModuleFactory> startedFactories = new HashSet<>();
    /** The activity resumed before the modules started, told to them once they have. */
    private Activity resumedBeforeStart;

    @Override
    public void onCreate() {
        super.onCreate();
        ClientConfig.set(new ClientConfig(BuildConfig.PARENT_APP_ID, BuildConfig.APP_ID,
                System.getProperty("zenberel.rootUrl", BuildConfig.ZENBEREL_ROOT_URL),
                BuildConfig.CUSTOMER_TYPE, BuildConfig.SKIPLUS_RESORT_ID, BuildConfig.SKIPLUS_RESORT_AREA,
                BuildConfig.DEFAULT_DISTANCE_UNIT, BuildConfig.DEFAULT_TEMPERATURE_UNIT,
                ClientConfig.Mode.APP, ClientConfig.Platform.MOBILE, ClientConfig.Deployment.LIVE));
        // Joda-Time reads its time zones from the app's resources once this has run.
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer.class);
        // The process's lifecycle (the app going to the background): lifecycle-process starts it
        // from a provider of its own manifest, which is not merged.
        new ProcessLifecycleOwnerInitializer().attachInfo(this, null);
        Hawk.init(this).build();
        try {
            // Pictures' Last-Modified dates are kept for ImageUtils.getLastModifiedDate (webcam dates).
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ImageUtils.LAST_MODIFIED_RECORDER).build();
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(client)).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps one instance a process; an Application made again in the same process
            // (as under Robolectric) goes on with it.
        }
        LanguageHelper.applySelectedLocale(this);
        registerActivityLifecycleCallbacks(this);
        // The Ski+ recording's notifications are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "FOREGROUND_CHANNEL_ID", getString(R.string.sp_trackingcore_in_progress), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Answers with the configuration, loading it first if needed, and again once the app id has
     * changed (another version, the app switcher). Each configured module not started yet is
     * initialized and told that the app was created.
     */
    public void loadConfiguration(ApiCache.Callback<Config> listener) {
        if (Config.isLoaded() && modulesStarted && Config.getInstance().getId() == ConfigLoaderManager.getAppId()) {
            startModules();
            listener.onDataRetrieved(Config.getInstance(), DateTime.now(), true, null);
            return;
        }
        configListeners.add(listener);
        if (loadingConfig) {
            return;
        }
        loadingConfig = true;
        ConfigLoaderManager.load(this, new ApiCache.Callback<Config>() {
            @Override
            public void onDataRetrieved(Config config, DateTime expirationDate, boolean wasInCache, Exception e) {
                loadingConfig = false;
                modulesStarted = true;
                startModules();
                List<ApiCache.Callback<Config>> listeners = new ArrayList<>(configListeners);
                configListeners.clear();
                for (ApiCache.Callback<Config> configListener : listeners) {
                    configListener.onDataRetrieved(config, expirationDate, wasInCache, e);
                }
                if (resumedBeforeStart != null) {
                    onActivityResumed(resumedBeforeStart);
                }
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                loadingConfig = false;
                List<ApiCache.Callback<Config>> listeners = new ArrayList<>(configListeners);
                configListeners.clear();
                for (ApiCache.Callback<Config> configListener : listeners) {
                    configListener.onDataNotRetrieved(e);
                }
            }
        });
    }

    /**
     * Initializes the configured modules not started yet (the app switcher may have loaded another
     * app's configuration) and tells them that the app was created.
     */
    private void startModules() {
        for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
            if (startedFactories.add(factory)) {
                factory.initialize(this);
                factory.onAppCreate(this);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedBeforeStart = modulesStarted ? null : activity;
        if (modulesStarted) {
            for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
                factory.onActivityResume(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == resumedBeforeStart) {
            resumedBeforeStart = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
