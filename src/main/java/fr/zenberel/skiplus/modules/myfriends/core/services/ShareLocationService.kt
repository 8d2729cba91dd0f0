/*
 * A started service that sends fused location updates to MyFriendsRepository while an end date
 * lies in the future. onStartCommand stores the end date, arms a main-thread timer that stops the
 * service at that date, and asks for high-accuracy updates. Each update also checks the date and
 * stops the service once it is reached, as a second guard beside the timer. onDestroy cancels both
 * the timer and the updates.
 */
package fr.zenberel.skiplus.modules.myfriends.core.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import fr.zenberel.skiplus.modules.myfriends.core.model.UserLocation
import fr.zenberel.skiplus.modules.myfriends.core.rest.MyFriendsRepository
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

/**
 * Shares the user's position with the friends: each new position is sent to the server until the
 * date of [EXTRA_END_DATE], then the service stops. Binding (flags 0) only tells whether it runs.
 */
class ShareLocationService : Service() {

    companion object {
        const val EXTRA_END_DATE = "EXTRA_END_DATE"
    }

    private val binder = Binder()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as a single instance so removeCallbacks can cancel the pending stop on each new start
     * and in onDestroy.
     */
    private val stopRunnable = Runnable { stopSelf() }
    private lateinit var repository: MyFriendsRepository
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var endDate: DateTime? = null

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val location = locationResult.lastLocation ?: return
            // Also true when endDate is null, so an update arriving after the date is never sent.
            if (endDate?.isAfterNow != true) {
                stopSelf()
                return
            }
            repository.sendUserLocation(UserLocation(location.latitude, location.longitude, location.altitude, DateTime(location.time)))
        }
    }

    override fun onCreate() {
        super.onCreate()
        repository = MyFriendsRepository(applicationContext)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    }

    /**
     * A new start replaces the end date; a date already past (or none) stops the sharing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra, or one that is not a DateTime, gives null through the safe cast.
        val end = intent?.getSerializableExtra(EXTRA_END_DATE) as? DateTime
        endDate = end
        handler.removeCallbacks(stopRunnable)
        if (end == null || !end.isAfterNow) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Example: an end two hours away posts the stop with a delay of 7,200,000 ms.
        handler.postDelayed(stopRunnable, end.millis - DateTime.now().millis)
        val request = LocationRequest.create().apply {
            // Asks for an update about every 30 s, delivered only after a move of at least 10 m.
            interval = TimeUnit.SECONDS.toMillis(30)
            smallestDisplacement = 10f
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        // If the process is killed, the last intent is delivered again, so the same end date is
        // read again and sharing resumes until that date.
        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        handler.removeCallbacks(stopRunnable)
        fusedLocationClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }
}
