/*
 * A lazily created singleton holds one KioskConfiguration. It starts as defaults, with no location
 * and an auto-return delay of 60000, until loadKioskConfiguration reads kiosk.json from the
 * external storage root with Jackson. From Android M on, the read happens only after all three
 * permissions are granted. Otherwise they are requested and false is returned, so the caller must
 * call again once the grant arrives. getConfiguration returns whatever object is current, and
 * getMockLocation turns its coordinates into a platform Location.
 */
package fr.zenberel.modules.common.config;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Kiosk configuration Manager <p>
 * <p>
 * Reads the configuration from the kiosk.json file at the external storage root.
 */
public class KioskConfigurationManager {

    public static class KioskConfiguration {

        /**
         * Config for mock location
         */
        public static class Location {
            private double latitude = 0d;
            private double longitude = 0d;

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }
        }

        private Location location;
        /**
         * Jackson keeps this initial value when the JSON omits the field, because each read starts
         * from a fresh instance.
         */
        private int autoReturnDelay = 60000;

        public Location getLocation() {
            return location;
        }

        public int getAutoReturnDelay() {
            return autoReturnDelay;
        }

        public boolean hasLocation() {
            // A missing object and a point where both coordinates are exactly zero are both
            // treated as no location.
            return location != null && (location.latitude != 0d || location.longitude != 0d);
        }

        /**
         * Return the android @Location object to simulate a user geolocation
         */
        public android.location.Location getMockLocation(String providerName) {
            // The fix is stamped with the current wall-clock time and elapsed-realtime nanos, with
            // accuracy 0.1 and speed 0. It is rebuilt on every call, so the timestamps are always
            // current.
            if (hasLocation()) {
                android.location.Location realLocation = new android.location.Location(providerName);
                realLocation.setLatitude(location.getLatitude());
                realLocation.setLongitude(location.getLongitude());
                realLocation.setAccuracy(0.1f);
                realLocation.setSpeed(0);
                realLocation.setTime(System.currentTimeMillis());
                realLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                return realLocation;
            } else {
                // Callers get null whenever hasLocation is false and must check for it.
                return null;
            }
        }
    }

    private static KioskConfigurationManager instance;
    private KioskConfiguration configuration = new KioskConfiguration();

    /**
     * Return KioskConfigurationManager singleton
     */
    public static synchronized KioskConfigurationManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new KioskConfigurationManager();
        }
        return instance;
    }

    private KioskConfigurationManager() {
    }

    /**
     * Load the configuration from file path
     */
    private void loadConfiguration(String path) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The whole configuration is replaced, not merged. Fields absent from the file take
            // class defaults, not earlier loaded values.
            configuration = mapper.readValue(new File(path), KioskConfiguration.class);
        } catch (IOException e) {
            Logger.warn("Kiosk Configuration", e);
        }
    }

    /**
     * Load the configuration from file; returns false when permissions had to be requested first
     */
    public boolean loadKioskConfiguration(Activity activity) {
        // Below Android M, permissions are granted at install time, so the file is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
            boolean granted = true;
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                }
            }

            if (!granted) {
                // The request is asynchronous, and the result arrives at the activity with request
                // code 1. Nothing is read on this call.
                activity.requestPermissions(permissions, 1);
                return false;
            }
        }

        File storage = Environment.getExternalStorageDirectory();

        // Without a storage directory nothing is loaded, yet the method still returns true. So
        // true means only that no permission request was needed.
        if (storage != null) {
            String path = storage.getAbsolutePath();
            loadConfiguration(path + "/kiosk.json");
        }

        return true;
    }

    public KioskConfiguration getConfiguration() {
        return configuration;
    }
}
