/*
 * Shows the user's own location and their friends' locations as markers on a Google map, and a tap
 * on a friend's marker toggles a highlighted selection. Once the view exists, the child map
 * fragment is asked for its map and the view model is taken from the parent fragment. When the map
 * is ready, the user location and friends live data feed showUserMarker and showFriendsMarkers.
 * Each friend marker is kept paired with its Friend so that taps can be matched back and icons
 * redrawn. Every marker icon is a bitmap drawn off screen from an inflated layout.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.modules.common.utils.MapUtils
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.MyFriendsViewModel
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend
import fr.zenberel.skiplus.modules.myfriends.core.model.UserLocation

internal open class GoogleMapFragment : AbstractModuleFragment(),
                                   OnMapReadyCallback,
                                   OnMarkerClickListener
{
    // Ties a map marker to the friend it shows, so onMarkerClick can get from the tapped marker
    // back to the friend.
    class MarkerWrapper(val friend: Friend, val marker: Marker)

    private lateinit var map: GoogleMap

    private lateinit var viewModel: MyFriendsViewModel

    // Holds one entry per friend that has a location, and is thrown away and rebuilt on every
    // friends update.
    private val friendsMarkerWrapper: ArrayList<MarkerWrapper> = arrayListOf()

    // Compared with ==, so a refreshed friends list keeps the highlight on any friend equal to
    // this one.
    private var selectedFriend: Friend? = null

    // Paired with userMakerMap, which records the map this marker was added to, so a new map
    // instance gets a new marker instead of reusing one from an old map.
    private lateinit var userMaker: Marker

    private var userMakerMap: GoogleMap? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View?
    {
        return inflateViewWithTheme(
                inflater,
                container,
                R.layout.lp_sp_myfriends_fragment_google_map
        )
    }

    override fun setupTopBarConfig(context: Context)
    {
        super.setupTopBarConfig(context)
        topBarConfig.title = getString(R.string.lp_sp_myfriends_map_title)
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    )
    {
        super.onViewCreated(view, savedInstanceState)

        val mapFragment: SupportMapFragment =
                childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // Scoped to the parent fragment, so this fragment gets the same instance as any other code
        // using that parent as owner. onMapReady reads it, so it must be set before that callback
        // runs.
        viewModel = ViewModelProvider(requireParentFragment()).get(MyFriendsViewModel::class.java)
    }

    // Observer section

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    override fun onMapReady(map: GoogleMap)
    {
        this.map = map
        map.uiSettings.isMapToolbarEnabled = false
        map.setOnMarkerClickListener(this)

        // Tied to viewLifecycleOwner, so updates stop when the fragment's view is destroyed.
        viewModel.userLocationState.observe(viewLifecycleOwner, Observer { userLocation ->
            showUserMarker(userLocation.latitude, userLocation.longitude)
        })

        viewModel.friendsState.observe(viewLifecycleOwner, Observer { friends ->
            showFriendsMarkers(friends)
        })
    }

    // GoogleMap.OnMarkerClickListener Method

    override fun onMarkerClick(marker: Marker): Boolean
    {
        // The user's own marker matches no wrapper, so it falls through to return false.
        val markerWrapper = friendsMarkerWrapper.find { it.marker == marker }

        markerWrapper?.let {
            // Toggles the selection. Tapping friend A selects A, tapping A again clears it, and
            // tapping B while A is selected moves the highlight to B.
            selectedFriend = if (it.friend != selectedFriend) it.friend else null
            // Every icon is redrawn, not just the tapped one, so the friend selected before loses
            // the highlight.
            friendsMarkerWrapper.forEach {
                it.marker.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                                createFriendMarkerIcon(
                                        it.friend,
                                        it.friend == selectedFriend
                                )
                        )
                )
            }
            // Returning true consumes the tap, so the map skips its default camera move and info
            // window.
            return true
        }

        return false
    }

    /**
     * Shows a marker pointing to the user's current location.
     *
     * @param [latitude] The latitude of the user's current location.
     * @param [longitude] The longitude of the user's current location.
     */
    fun showUserMarker(latitude: Double, longitude: Double)
    {
        // Only the first location on each map creates the marker and moves the camera; later updates
        // just move the marker, so the camera no longer follows the user.
        if (!::userMaker.isInitialized || userMakerMap !== map) {
            var latLng = LatLng(latitude, longitude)
            // The result of addMarker is nullable here, and !! throws if no marker comes back.
            userMaker = map.addMarker(
                    MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(createUserMarkerIcon()))
            )!!
            userMakerMap = map
            map.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(latLng, MapUtils.DEFAULT_ZOOM_LEVEL)
            )
        } else {
            userMaker.setPosition(LatLng(latitude, longitude))
        }
    }

    /**
     * Shows markers for friends on the map.
     *
     * @param [friends] The list of friends to be displayed on the map.
     */
    fun showFriendsMarkers(friends: List<Friend>)
    {
        // Markers must be taken off the map before the list is cleared, or they would stay drawn
        // with nothing left to track them.
        friendsMarkerWrapper.forEach {
            it.marker.remove()
        }
        friendsMarkerWrapper.clear()

        // Friends with no location get no marker, so they can't be tapped or shown as selected.
        friends.forEach { friend ->
            friend.location?.let {
                val markerOptions = MarkerOptions()
                        .position(LatLng(it.latitude, it.longitude))
                        .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                        createFriendMarkerIcon(friend, friend == selectedFriend)
                                )
                        )

                friendsMarkerWrapper.add(MarkerWrapper(friend, map.addMarker(markerOptions)!!))
            }
        }
    }

    // UI methods

    /**
     * Creates a [Bitmap] used as the marker of the user's location on the map.
     */
    fun createUserMarkerIcon(): Bitmap
    {
        val layoutInflater =
                requireActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
        // Inflated with no parent, so the root's layout params are not applied.
        var view: View = layoutInflater.inflate(R.layout.lp_sp_myfriends_view_user_marker, null)
        // WRAP_CONTENT is passed directly as the measure spec
        view.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The bitmap is exactly the measured size, and layout must run before draw so the children
        // are placed inside it.
        val bitmap =
                Bitmap.createBitmap(
                        view.measuredWidth,
                        view.measuredHeight,
                        Bitmap.Config.ARGB_8888
                )
        val canvas = Canvas(bitmap)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Creates a [Bitmap] used as a friend's marker on the map, showing their initials,
     * name and last location time.
     */
    fun createFriendMarkerIcon(
            friend: Friend,
            isSelected: Boolean
    ): Bitmap
    {
        val layoutInflater =
                requireActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater

        val view: View = layoutInflater.inflate(R.layout.lp_sp_myfriends_view_friend_marker, null)

        val pointer: AppCompatImageView = view.findViewById(R.id.pointer)
        val initials: AppCompatTextView = view.findViewById(R.id.initials)
        val selected: View = view.findViewById(R.id.selected)
        val name: AppCompatTextView = view.findViewById(R.id.name)
        val visibility: AppCompatTextView = view.findViewById(R.id.visibility)

        // A LightingColorFilter multiplies each channel by white, which leaves it unchanged, then
        // adds the primary color, clamping the result. A black pixel becomes the primary color,
        // and a white one stays white.
        pointer.colorFilter =
                LightingColorFilter(
                        Color.WHITE,
                        ColorUtils.getColorFromAttr(view.context, R.attr.zenberel_color_primary)
                )

        initials.text = friend.initials

        name.text = friend.mediumName

        // With no location the visibility text stays as inflated, although showFriendsMarkers only
        // draws friends that have one.
        friend.location
                ?.let {
                    visibility.text = view.context.getString(
                            R.string.lp_sp_myfriends_visibility_info,
                            DateUtils.formatTimeAgo(view.context, it.date)
                    )
                }

        // INVISIBLE rather than GONE keeps the space taken, so the icon is the same size selected
        // or not and the marker doesn't shift.
        selected.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

        // UNSPECIFIED lets the view take its natural size, which then sets the bitmap size.
        view.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
        )

        val bitmap =
                Bitmap.createBitmap(
                        view.measuredWidth,
                        view.measuredHeight,
                        Bitmap.Config.ARGB_8888
                )
        val canvas = Canvas(bitmap)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }
}
