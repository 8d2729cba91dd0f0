/*
 * getRegistrationId makes and stores one random id per install, and every message carries it.
 * forceSendRegistration runs on a background thread and sends the registration, then the app list,
 * then the position when the app config allows geo push. onCustomizationEvent sends the dashboard
 * whenever EventBus delivers a change. Every request uses a new NotificationRepository with
 * NO_CACHE and a LoggingCallback, so no answer is read and failures are only logged.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.location.LocationManager_;
import fr.zenberel.modules.common.modules.moduleAppSwitch.AppSwitchInterface;
import fr.zenberel.modules.common.userpreference.UserPreferenceManager;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.notifications.core.model.AppsPushInfo;
import fr.zenberel.modules.notifications.core.model.DashboardsPushInfo;
import fr.zenberel.modules.notifications.core.model.LocationPushInfo;
import fr.zenberel.modules.notifications.core.model.RegistrationPushInfo;
import fr.zenberel.modules.notifications.core.rest.NotificationRepository;

import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

/**
 * The device's push registration with the CMS: the push id made once per install, the apps whose
 * notifications it receives, its position (geo push) and the widgets of its dashboard.
 */
@EBean
public class PushManager {

    /**
     * The Hawk key under which the id survives restarts.
     */
    private static final String REGISTRATION_ID_KEY = "push_registration_id";
    /**
     * Sent as the platform field of every registration.
     */
    private static final String PLATFORM = "ANDROID";

    @RootContext
    Context context;

    /**
     * The push id of this install, made the first time it is asked for.
     */
    public synchronized String getRegistrationId() {
        String registrationId = Hawk.get(REGISTRATION_ID_KEY);
        // Null only until the first call of this install stores an id.
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            Hawk.put(REGISTRATION_ID_KEY, registrationId);
        }
        return registrationId;
    }

    /**
     * Sends the registration, the subscribed apps and, with geo push, the position, now.
     */
    @Background
    public void forceSendRegistration() {
        // Each step reports to its own LoggingCallback, so a failure in one is logged under its
        // own label.
        register();
        sendAppsPushInfo();
        // Without geo push, no location is requested at all.
        if (Config.getInstance().getAppConfig().isGeoPushSupport()) {
            sendLocationPushInfo();
        }
    }

    void register() {
        RegistrationPushInfo pushInfo = new RegistrationPushInfo(getRegistrationId(),
                SettingsManager_.getInstance_(context).getUid(), PLATFORM, LanguageHelper.getLanguageISO2Value());
        new NotificationRepository().register(pushInfo, CacheStrategy.NO_CACHE, new LoggingCallback("registration"));
    }

    /**
     * The favourite apps of the app switcher whose notifications are on; nothing without an app
     * switcher.
     */
    void sendAppsPushInfo() {
        // The first source with AppSwitchInterface, whose factory is cast to it below. When there
        // is none, the apps call is skipped.
        Source appSwitch = Config.getInstance().getFirstSourceWithInterface(AppSwitchInterface.class);
        if (appSwitch != null) {
            List<Integer> appIds = ((AppSwitchInterface) appSwitch.getFactory()).getFavoriteAppIds(true);
            new NotificationRepository().sendAppsPushInfo(new AppsPushInfo(getRegistrationId(), appIds),
                    CacheStrategy.NO_CACHE, new LoggingCallback("apps"));
        }
    }

    /**
     * Sends the first position the device gives, then stops listening.
     */
    void sendLocationPushInfo() {
        final LocationManager locationManager = LocationManager_.getInstance_(context);
        locationManager.requestLocationUpdates(new LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
                new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Updates are removed before sending, so a later update reaching this
                        // listener does not send a second position.
                        locationManager.removeLocationUpdates(this);
                        new NotificationRepository().sendLocationPushInfo(
                                new LocationPushInfo(getRegistrationId(), location.getLatitude(), location.getLongitude()),
                                CacheStrategy.NO_CACHE, new LoggingCallback("location"));
                    }
                }, null);
    }

    /**
     * Sends the dashboard's widgets as the user arranged them.
     */
    @Subscribe
    public void onCustomizationEvent(UserPreferenceManager.CustomizationEvent event) {
        // Under EventBus's default mode, this runs on the thread that posted the event.
        // Config.getInstance().getId() is the app currently loaded, so the dashboard is filed
        // under that app.
        DashboardsPushInfo pushInfo = new DashboardsPushInfo(getRegistrationId(), Config.getInstance().getId(),
                event.getWidgetCustomizations());
        new NotificationRepository().sendDashboardsPushInfo(pushInfo, CacheStrategy.NO_CACHE, new LoggingCallback("dashboards"));
    }

    /**
     * Nothing waits for the answers: a failure is logged, and the next sending repeats it all.
     */
    private static class LoggingCallback implements ApiCache.Callback<ResponseBody> {

        /**
         * The label used in the warning, as in "Push location not sent".
         */
        private final String what;

        LoggingCallback(String what) {
            this.what = what;
        }

        /**
         * A success needs no action, and the body is not read.
         */
        @Override
        public void onDataRetrieved(ResponseBody data, DateTime expirationDate, boolean wasInCache, Exception e) {
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            Logger.warn("Push " + what + " not sent", e);
        }
    }
}
