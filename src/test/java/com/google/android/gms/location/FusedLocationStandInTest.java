/*
 * Runs a FusedLocationProviderClient against Robolectric's location shadows in one pass. It grants
 * the location permissions, enables the GPS provider, subscribes a callback and simulates a fix.
 * It then checks that the callback and getLastLocation both see that fix. It ends by removing the
 * callback and checking that a later fix is no longer delivered.
 */
package com.google.android.gms.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The location stand-in hands on to android.location: a position set through Robolectric's ShadowLocationManager
 * reaches a LocationCallback and getLastLocation.
 */
@RunWith(RobolectricTestRunner.class)
public class FusedLocationStandInTest {

    @Test
    public void deliversThePositionSetOnTheLocationManager() {
        Application application = RuntimeEnvironment.getApplication();
        // Both location permissions and an enabled GPS provider are set up before the client
        // subscribes.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(application);
        List<Location> received = new ArrayList<>();
        LocationCallback callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                received.add(result.getLastLocation());
            }
        };
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000);
        client.requestLocationUpdates(request, callback, Looper.getMainLooper());

        shadowOf(locationManager).simulateLocation(fix(45.9237, 6.8694));
        // Delivery is posted to the main looper given to requestLocationUpdates, so nothing
        // reaches the callback until that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(45.9237, received.get(0).getLatitude(), 1e-9);
        assertEquals(6.8694, received.get(0).getLongitude(), 1e-9);

        List<Location> last = new ArrayList<>();
        // getLastLocation answers through a Task whose success listener runs on the main looper,
        // hence the second idle.
        Task<Location> task = client.getLastLocation().addOnSuccessListener(last::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isSuccessful());
        assertEquals(1, last.size());
        assertEquals(45.9237, last.get(0).getLatitude(), 1e-9);

        client.removeLocationUpdates(callback);
        // A fix sent after removeLocationUpdates must leave the count at one, showing the callback
        // was unsubscribed.
        shadowOf(locationManager).simulateLocation(fix(46.0, 7.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries a provider, an accuracy and a time, like a real GPS reading.
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
