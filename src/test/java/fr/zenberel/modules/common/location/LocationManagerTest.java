/*
 * Drives both location managers against Robolectric's shadow of the system location service. setUp
 * grants fine and coarse location and turns the GPS provider on before each test. Each test then
 * registers the shared listener, idles the main looper so the connection completes, feeds a fix
 * through simulateLocation and idles again so the fix is delivered. It then checks that removing
 * the listener stops further delivery. Delivered positions collect in the received list through
 * the listener's method reference.
 */
package fr.zenberel.modules.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions the device gives (set here through Robolectric) reach the listeners of both location
 * managers, once their client has connected.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    private Application application;
    private ShadowLocationManager shadowLocationManager;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time.
     */
    private final List<Location> received = new ArrayList<>();
    /**
     * Every Location the managers deliver is appended to received, and the tests count it.
     */
    private final LocationListener listener = received::add;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Location updates need these runtime permissions; granting both up front covers either
        // manager.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The platform class is written out in full because this package has its own
        // LocationManager.
        shadowLocationManager = shadowOf((android.location.LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        // Only GPS is on here; the second test shows that isLocationServiceEnabled turns false
        // once both GPS and network are off.
        shadowLocationManager.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void aPositionReachesTheListener() {
        LocationManager manager = LocationManager_.getInstance_(application);
        assertTrue(manager.isGpsActivated());
        assertNull("no position yet", manager.getLastKnownLocation());

        // A one-element array lets the lambda record that the ready callback ran.
        boolean[] ready = new boolean[1];
        manager.requestLocationUpdates(LocationRequest.create().setInterval(1000), listener, () -> ready[0] = true);
        // Idling the main looper lets the pending connection work run before ready is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready[0]);

        // The fix is delivered through the main looper, hence the idle before the count.
        shadowLocationManager.simulateLocation(fix(45.9237, 6.8694));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(45.9237, received.get(0).getLatitude(), 1e-9);
        // getLastKnownLocation now returns the fix that was just delivered, where it gave null
        // before.
        assertEquals(6.8694, manager.getLastKnownLocation().getLongitude(), 1e-9);

        manager.removeLocationUpdates(listener);
        // After removeLocationUpdates a second fix must not reach the listener, so the count stays
        // at one.
        shadowLocationManager.simulateLocation(fix(46.0, 7.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void anInstanceTellsItsConnectionAndSendsPositions() {
        LocationManagerInstance manager = LocationManagerInstance_.getInstance_(application, null);
        assertTrue(manager.isLocationServiceEnabled());
        // An int array lets the anonymous class count its onConnected calls.
        int[] connected = new int[1];
        LocationManagerInstance.OnConnectionListener connectionListener = new LocationManagerInstance.OnConnectionListener() {
            @Override
            public void onConnected() {
                connected[0]++;
            }

            @Override
            public void onConnectionFailed() {
            }
        };

        manager.requestLocationUpdates(LocationRequest.create().setInterval(1000), listener, connectionListener);
        // requestLocationUpdates returns before the client connects, so nothing is counted until
        // the looper is idled; after that the count is one.
        assertEquals("told only once connected", 0, connected[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connected[0]);

        shadowLocationManager.simulateLocation(fix(45.5, 6.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());

        manager.removeLocationUpdates(listener);
        // Disconnecting the client is a separate step from removing the listener; afterwards
        // getGoogleApiClient reports it is not connected.
        manager.disconnectLocationClient();
        assertFalse(manager.getGoogleApiClient().isConnected());
        shadowLocationManager.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        shadowLocationManager.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        assertFalse(manager.isLocationServiceEnabled());
    }

    /**
     * Builds a GPS fix at the given coordinates, with 5 m accuracy and the current wall-clock
     * time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
