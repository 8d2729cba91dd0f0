/*
 * Backs a friends screen with LiveData for the loading state, the share code, the friends list,
 * the device location, whether location sharing is running, and a list of slope maps tagged with
 * the friends and user inside each one. init sets starting values, then starts location updates,
 * loads friend data, loads maps and binds to ShareLocationService. onCleared undoes the pending
 * reload, the location updates and the binding. Friend data reloads itself on the main handler
 * when the validity time from the repository is reached. mapsState is recomputed from the shared
 * maps field whenever friendsState or userLocationState changes.
 */
package fr.zenberel.skiplus.modules.myfriends.core

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import fr.zenberel.components.runwaymap.core.SlopeMapManager
import fr.zenberel.components.runwaymap.core.model.SlopeMap
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend
import fr.zenberel.skiplus.modules.myfriends.core.model.Map
import fr.zenberel.skiplus.modules.myfriends.core.model.MyFriends
import fr.zenberel.skiplus.modules.myfriends.core.model.UserLocation
import fr.zenberel.skiplus.modules.myfriends.core.rest.MyFriendsRepository
import fr.zenberel.skiplus.modules.myfriends.core.services.ShareLocationService
import java.io.Serializable
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime

class MyFriendsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Its success and error callbacks assign LiveData.value directly, which LiveData allows only
     * on the main thread, so they are expected to run there.
     */
    private val repository = MyFriendsRepository(application.applicationContext)
    private val slopeMapManager = SlopeMapManager()

    private val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(application)
    private var locationCallback: LocationCallback? = null

    sealed class State {
        object Loading : State()
        object Error : State()
        object Data : State()
    }

    sealed class ShareCodeState {
        object Refreshing : ShareCodeState()
        class Data(val shareCode: String) : ShareCodeState()
    }

    enum class Status {
        FRIEND_ADDED,
        ALREADY_FRIENDS_ERROR,
        UNKNOWN_CODE_ERROR,
        OWN_CODE_ERROR,
        UNKNOWN_ERROR
    }

    val state = MutableLiveData<State>()
    val userLocationState = MutableLiveData<UserLocation>()
    val shareCodeState = MutableLiveData<ShareCodeState>()
    val friendsState = MutableLiveData<List<Friend>>()

    val locationSharingState = MutableLiveData<Boolean>()
    /**
     * Binding is done with flags 0, so binding never creates the service. onServiceConnected fires
     * only while ShareLocationService is running, which makes this connection report whether
     * sharing is active.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            locationSharingState.value = true
        }
        override fun onServiceDisconnected(arg0: ComponentName) {
            locationSharingState.value = false
            bindShareLocationService()
        }
    }

    val mapsState = MediatorLiveData<List<Map>>()
    /**
     * These Map objects are changed in place: their friends lists are cleared and refilled and
     * containsUser is toggled. mapsState then re-emits the same list instance.
     */
    private var maps: List<Map> = listOf()

    val selectedMapState = MutableLiveData<Map?>()

    val status = MutableLiveData<Status>()

    private val handler = Handler(Looper.getMainLooper())

    /**
     * One shared instance, so removeCallbacks can cancel the pending reload before a new one is
     * scheduled.
     */
    private val reloadRunnable = Runnable {
        loadMyFriendData()
    }

    init {
        Logger.info("init")

        // Starting values are set before any loading begins, so observers first see Loading, a
        // refreshing share code, no friends and no selected map.
        state.value = State.Loading
        shareCodeState.value = ShareCodeState.Refreshing
        friendsState.value = listOf()
        locationSharingState.value = false
        selectedMapState.value = null

        startUserTracking()
        loadMyFriendData()
        loadMaps()

        // Lets locationSharingState pick up a sharing service that was already running before this
        // ViewModel existed.
        bindShareLocationService()
    }

    override fun onCleared() {
        Logger.info("onCleared")

        super.onCleared()

        // Without this, a scheduled reload could still fire after the ViewModel is cleared.
        handler.removeCallbacks(reloadRunnable)
        stopUserTracking()
        unbindShareLocationService()
    }

    fun loadMyFriendData() {
        repository.getFriendsList({ myFriends, validity ->
            friendsState.value = myFriends.friends
            shareCodeState.value = ShareCodeState.Data(myFriends.shareCode)

            // On periodic reloads the state is already Data, so it is not emitted again.
            if (state.value !is State.Data) {
                state.value = State.Data
            }

            // The delay is the time left until validity. A validity 60 s ahead gives 60000 ms, and
            // a validity already past gives a negative delay, which Handler treats as 0, so the
            // reload runs at once.
            postponeReload(validity.millis - DateTime.now().millis)
        }, {
            // No reload is scheduled on failure, so periodic refreshing stops until
            // loadMyFriendData is called again.
            state.value = State.Error
        })
    }

    private fun postponeReload(duration: Long) {
        // Removing first keeps at most one reload pending.
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, duration)
    }

    fun refreshShareCode() {
        // The current code is captured before switching to Refreshing so a failed refresh can
        // restore it. If no code was loaded yet, it restores an empty string.
        val previousShareCode = (shareCodeState.value as? ShareCodeState.Data)?.shareCode ?: ""

        shareCodeState.value = ShareCodeState.Refreshing

        repository.refreshShareCode({ myFriends ->
            shareCodeState.value = ShareCodeState.Data(myFriends.shareCode)
            friendsState.value = myFriends.friends
        }, {
            shareCodeState.value = ShareCodeState.Data(previousShareCode)
        })
    }

    fun addFriend(code: String) {
        // Each of the repository's outcome callbacks maps to exactly one Status value.
        repository.addFriend(code, { myFriends ->
            friendsState.value = myFriends.friends
            status.value = Status.FRIEND_ADDED
        }, {
            status.value = Status.ALREADY_FRIENDS_ERROR
        }, {
            status.value = Status.UNKNOWN_CODE_ERROR
        }, {
            status.value = Status.OWN_CODE_ERROR
        }, {
            status.value = Status.UNKNOWN_ERROR
        })
    }

    fun removeFriend(friend: Friend) {
        repository.removeFriend(friend.id, {
            friendsState.value = it.friends
        }, {
            status.value = Status.UNKNOWN_ERROR
        })
    }

    fun updateShare(friend: Friend, shareWith: Boolean) {
        repository.updateShare(friend.id, shareWith, {
            friendsState.value = it.friends
        }, {
            // Reassigning the same list notifies observers again, so UI toggles can fall back to
            // the stored share settings after a failed update.
            friendsState.value = friendsState.value
            status.value = Status.UNKNOWN_ERROR
        })
    }

    fun bindShareLocationService() {
        val service = Intent(getApplication(), ShareLocationService::class.java)
        getApplication<Application>().bindService(service, connection, 0)
    }

    private fun unbindShareLocationService() {
        getApplication<Application>().unbindService(connection)
    }

    fun startSharingLocation(hours: Int) {
        // Set before the service starts. The connection callback sets it to true again once the
        // bound service connects.
        locationSharingState.value = true

        val service = Intent(getApplication(), ShareLocationService::class.java)
        // The end date is now plus the given hours, so 3 gives three hours from now. It is sent as
        // a Serializable extra.
        service.putExtra(ShareLocationService.EXTRA_END_DATE, DateTime.now().plusHours(hours) as Serializable)
        getApplication<Application>().startService(service)
    }

    fun stopSharingLocation() {
        locationSharingState.value = false

        val service = Intent(getApplication(), ShareLocationService::class.java)
        getApplication<Application>().stopService(service)
    }

    private fun startUserTracking() {
        // Updates arrive at most about every 30 s, and only after a move of at least 10 m, with
        // high accuracy.
        val locationRequest = LocationRequest.create().apply {
            interval = TimeUnit.SECONDS.toMillis(30)
            smallestDisplacement = 10f
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val location = locationResult.lastLocation
                if (location != null) {
                    userLocationState.value = UserLocation(
                        location.latitude,
                        location.longitude,
                        location.altitude,
                        DateTime(location.time)
                    )
                }
            }
        }

        // Using the main looper lets onLocationResult assign userLocationState.value directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback!!, Looper.getMainLooper())
    }

    private fun stopUserTracking() {
        // Does nothing if tracking is already stopped, so a second call has no effect.
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
            locationCallback = null
        }
    }

    fun selectMap(map: Map) {
        selectedMapState.value = map
    }

    private fun loadMaps() {
        val mapSources = Config.getInstance().getSources(ModuleType.RUNWAY_MAP)
        // Each source gives one static map. Duplicate ids keep only the first map, so the ids list
        // holds no repeats.
        val staticMaps = mapSources.map(slopeMapManager::getMapDataFromSource).distinctBy { it.id }
        val ids = staticMaps.map { it.id }
        slopeMapManager.retrieveSlopeMaps(ids, object : ApiCache.Callback<List<SlopeMap>> {
            override fun onDataRetrieved(slopeMaps: List<SlopeMap>, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                // zip pairs static maps and slope maps by position and stops at the shorter list.
                // Maps whose slope map has no location are dropped.
                maps = staticMaps.zip(slopeMaps)
                    .map { Map(it.first.name, it.first, it.second) }
                    .filter { it.slopeMap?.hasLocation() == true }
                // Applies the friends and user location already loaded, since the addSource
                // handlers only run on a later emission or activation.
                friendsState.value?.forEach { friend ->
                    friend.location?.let { findMap(maps, it.latitude, it.longitude)?.friends?.add(friend) }
                }
                userLocationState.value?.let { findMap(maps, it.latitude, it.longitude)?.containsUser = true }
                mapsState.value = maps
            }

            override fun onDataNotRetrieved(e: Exception?) {
                // Failure leaves an empty map list, and the source handlers then have nothing to
                // tag.
                maps = listOf()
                mapsState.value = maps
            }
        })

        // Registered right away. Until the slope maps arrive, maps is empty and this handler emits
        // an empty list. MediatorLiveData only forwards changes while mapsState has active
        // observers.
        mapsState.addSource(friendsState) { friends ->
            for (map in maps) {
                // Every friend is reassigned from scratch on each change, so friends who moved or
                // were removed do not stay on their old map.
                map.friends.clear()
            }

            for (friend in friends) {
                friend.location?.let { location ->
                    findMap(maps, location.latitude, location.longitude)?.friends?.add(friend)
                }
            }

            mapsState.value = maps
        }

        mapsState.addSource(userLocationState) { location ->
            for (map in maps) {
                map.containsUser = false
            }

            // Only the first map covering the user's position is flagged.
            findMap(maps, location.latitude, location.longitude)?.containsUser = true
            mapsState.value = maps
        }
    }

    // First map whose image covers the given coordinates
    private fun findMap(maps: List<Map>, latitude: Double, longitude: Double): Map? {
        for (map in maps) {
            // A non-null image position means the point falls on this map, so with overlapping
            // maps the earlier one in the list wins.
            if (map.slopeMap?.getCoordinatesOnImage(latitude, longitude) != null) {
                return map
            }
        }

        return null
    }
}
