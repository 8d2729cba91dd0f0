/*
 * Exposes ski tracking controls to the JavaScript of a web view. The page can start and stop a
 * background tracking service, read its state along with per-day statistics, and get the current
 * user id. Each callable method reads the fragment's context and does nothing if the fragment is
 * detached. Results go back asynchronously through callCallback, either to a named callback or to
 * the default one. Starting tracking needs geolocation permission, then active GPS, then a
 * successful user sync by SkiPlusManager. getTracking and getToken also sync first and fall back
 * to empty results when the sync is cancelled or fails.
 */
package fr.zenberel.modules.skiplus

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface

import androidx.appcompat.app.AlertDialog

import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.location.LocationManager
import fr.zenberel.modules.common.location.LocationManager_
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.ui.BaseWebViewFragment
import fr.zenberel.modules.skiplus.core.SkiPlusManager
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class SkiPlusJavascriptInterface(webViewFragment: BaseWebViewFragment, moduleType: ModuleType) : BaseJavascriptInterface(webViewFragment, moduleType) {

    /**
     * Created once at construction through requireContext, so the fragment must already be
     * attached when this interface is built.
     */
    private val locationManager: LocationManager = LocationManager_.getInstance_(webViewFragment.requireContext())

    @JavascriptInterface
    fun startTracking() {
        val context = webViewFragment.context
        if (context != null) {
            // When the service is already running, the page gets an immediate answer through the
            // unnamed callback, not the "startTracking" one.
            if (TrackingService.isTrackingServiceRunning(context)) {
                callCallback(TrackingStatus(true))
            } else {
                // Nothing is answered until the permission callback fires. Tracking then starts
                // only if the permission was allowed and GPS is active.
                webViewFragment.requestGeolocationPermissions("skiplus", object : GeolocationPermissions.Callback {
                    override fun invoke(origin: String?, allow: Boolean, remember: Boolean) {
                        if (allow) {
                            if (locationManager.isGpsActivated) {
                                innerStartTracking(context)
                            } else {
                                askGPS(context)
                            }
                        } else {
                            callStarTrackingCallback(false)
                        }
                    }
                })
            }
        }
    }

    /**
     * Only Cancel answers the page, with false. Going to settings sends no callback and does not
     * retry the start afterwards.
     */
    private fun askGPS(context: Context) {
        AlertDialog.Builder(context)
                .setTitle(webViewFragment.getString(R.string.tracking_fragment_invalid_gps_title))
                .setMessage(webViewFragment.getString(R.string.explanation_location_message))
                .setPositiveButton(webViewFragment.getString(R.string.tracking_fragment_go_to_settings), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        webViewFragment.startActivity(intent)
                    }
                })
                .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        callStarTrackingCallback(false)
                        dialog.dismiss()
                    }
                })
                .show()
    }

    private fun innerStartTracking(context: Context) {
        val conf = SkiPlusConfiguration.getInstance()
        // The tracking configuration is loaded from the first configured source for the SKI_PLUS
        // key before syncing the user.
        conf.load(Config.getInstance().getFirstSourceForKey(ModuleType.SKI_PLUS))

        SkiPlusManager(context, true, object : SkiPlusManager.OnAuthListener {
            override fun onSucceed() {
                // The fragment context is read again because the sync finishes later. If the
                // fragment has detached by then, the service is not started and no callback is
                // sent.
                val fragmentContext = webViewFragment.context
                if (fragmentContext != null) {
                    val trackingIntent = Intent(fragmentContext, TrackingService_::class.java)
                    val syncIntent = Intent(fragmentContext, TrackingSyncService_::class.java)
                    // The sync service intent is handed to the tracking service as an extra, not
                    // started here.
                    trackingIntent.putExtra(TrackingService.SYNC_SERVICE_EXTRA, syncIntent)
                    context.startService(trackingIntent)
                    callStarTrackingCallback(true)
                }
            }

            override fun onCanceled() {
                callStarTrackingCallback(false)
            }

            override fun onFailed() {
                callStarTrackingCallback(false)
            }
        }).synchroniseUserData()
    }

    /**
     * All start results except the already-running shortcut go to the callback named
     * "startTracking".
     */
    private fun callStarTrackingCallback(running: Boolean) {
        callCallback("startTracking", TrackingStatus(running))
    }

    @JavascriptInterface
    fun stopTracking() {
        val context = webViewFragment.context
        if (context != null) {
            // If the service is not running, false is reported without touching it.
            if (!TrackingService.isTrackingServiceRunning(context)) {
                callCallback(TrackingStatus(false))
            } else {
                // The shared instance is cleared before the stop intent is sent.
                TrackingService.deleteInstance()
                TrackingService_.intent(context).stop()
                callCallback(TrackingStatus(false))
            }
        }
    }

    @JavascriptInterface
    fun getTracking() {
        val context = webViewFragment.context
        if (context != null) {
            // The running flag is taken before the sync starts, so every branch reports the state
            // as it was when called.
            val running = TrackingService.isTrackingServiceRunning(context)
            SkiPlusManager(context, true, object : SkiPlusManager.OnAuthListener {
                override fun onSucceed() {
                    val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
                    val user = UserHelper.getCurrentUser(context)
                    var dayTrackings: List<DayTracking> = emptyList()
                    // A missing user or null statistics still count as success and report an empty
                    // list.
                    if (user != null) {
                        val stats = TrackingDBHelper.getInstance(context).getStatistics(user.id)
                        if (stats != null) {
                            dayTrackings = stats.map {
                                // Each statistics row becomes a formatted day string. maxSpeed and
                                // distance are converted to Double, and a row with no station gets
                                // resortId 0.
                                DayTracking(LocalDate(it.year, it.month, it.day).toString(formatter),
                                        it.maxAltitude, it.maxSpeed.toDouble(), it.distance.toDouble(), it.denivele, it.duration, it.station?.id ?: 0)
                            }
                        }
                    }
                    callCallback("getTracking", TrackingStatusAndStats(running, dayTrackings))
                }

                // When the sync is cancelled or fails, the running flag is still reported, with
                // the default empty stats.
                override fun onCanceled() {
                    callCallback("getTracking", TrackingStatusAndStats(running))
                }

                override fun onFailed() {
                    callCallback("getTracking", TrackingStatusAndStats(running))
                }
            }).synchroniseUserData()
        }
    }

    @JavascriptInterface
    fun getToken() {
        val context = webViewFragment.context
        if (context != null) {
            val currentUserId = UserHelper.getCurrentUserId(context)
            // An id of 0 means no known user. Any other id is returned at once without syncing.
            if (currentUserId != 0) {
                callCallback("getToken", UserInfo(currentUserId))
            } else {
                // No known user yet: synchronise first, then report the resulting id
                SkiPlusManager(context, true, object : SkiPlusManager.OnAuthListener {
                    override fun onSucceed() {
                        val userId = UserHelper.getCurrentUserId(context)
                        if (userId != 0) {
                            callCallback("getToken", UserInfo(userId))
                        } else {
                            // UserInfo() carries a null userId, which is also what cancel and
                            // failure send.
                            callCallback("getToken", UserInfo())
                        }
                    }

                    override fun onCanceled() {
                        callCallback("getToken", UserInfo())
                    }

                    override fun onFailed() {
                        callCallback("getToken", UserInfo())
                    }
                }).synchroniseUserData()
            }
        }
    }

    /**
     * Open so that TrackingStatusAndStats can add statistics while keeping the same tracking flag.
     */
    open class TrackingStatus(val tracking: Boolean)

    open class UserInfo(val userId: Int? = null)

    class TrackingStatusAndStats(tracking: Boolean, val stats: List<DayTracking> = emptyList()) : TrackingStatus(tracking)

    /**
     * One day of statistics for the page. elevation is filled from the row's denivele value, and
     * all numbers default to zero.
     */
    class DayTracking(val date: String,
                      val maxAltitude: Double = 0.0,
                      val maxSpeed: Double = 0.0,
                      val distance: Double = 0.0,
                      val elevation: Double = 0.0,
                      val duration: Int = 0,
                      val resortId: Int = 0
    )
}
