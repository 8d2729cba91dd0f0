package fr.zenberel.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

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
import java.util.List;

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
     * Answers with the configuration, loading it first if needed. The first time it is loaded, each
     * configured module is initialized and told that the app was created.
     */
    public void loadConfiguration(ApiCache.Callback<Config> listener) {
        if (Config.isLoaded() && modulesStarted) {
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
                if (!modulesStarted) {
                    modulesStarted = true;
                    for (BaseModuleFactory factory : Config.getInstance().getFactories()) {
                        factory.initialize(ZenberelApplication.this);
                        factory.onAppCreate(ZenberelApplication.this);
                    }
                }
                List<ApiCache.Callback<Config>> listeners = new ArrayList<>(configListeners);
                configListeners.clear();
                for (ApiCache.Callback<Config> configListener : listeners) {
                    configListener.onDataRetrieved(config, expirationDate, wasInCache, e);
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

    @Override
    public void onActivityResumed(Activity activity) {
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
