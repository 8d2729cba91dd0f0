/*
 * Shows a ski-area runway map taken from the parent fragment's shared MyFriendsViewModel, and
 * places the user's marker and the friends' location markers on it. When the selected map arrives,
 * the top bar title is set from the map's name and the map view is initialised with this fragment
 * as its state listener. Only when that view reports the DATA state are the way overlays redrawn
 * and the location and friends observers attached. Friend markers are rebuilt from scratch on each
 * friends update, and each is wrapped in a MarkerWrapper that binds the friend's fields to the
 * inflated view and tracks selection. The selection itself lives in selectedFriend, so it carries
 * over when the markers are rebuilt.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.content.Context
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
import fr.zenberel.components.runwaymap.ui.RunwayMapView_
import fr.zenberel.components.runwaymap.ui.TileView
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.ui.UIStateDelegate.UIState
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.MyFriendsViewModel
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend

open class RunwayMapFragment : AbstractModuleFragment(), UIStateDelegate.OnStateChangeListener {
    private lateinit var mapView: RunwayMapView_
    private lateinit var viewModel: MyFriendsViewModel
    private var userMarker: View? = null
    private var selectedFriend: Friend? = null
    private val friendsMarkerWrappers = arrayListOf<MarkerWrapper>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflateViewWithTheme(
            inflater,
            container,
            R.layout.lp_sp_myfriends_fragment_runwaymap
        )
    }

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)

        // The title starts with an empty map name as its format argument; the selectedMapState
        // observer replaces it once the map is known.
        topBarConfig.title =
            getString(
                R.string.lp_sp_myfriends_runwaymap_title,
                ""
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapView = view.findViewById(R.id.map)
        // Scoping to the parent fragment gives this fragment the same ViewModel instance as
        // anything else using that parent as owner.
        viewModel =
            ViewModelProvider(requireParentFragment())
                .get(MyFriendsViewModel::class.java)

        viewModel.selectedMapState.observe(viewLifecycleOwner, Observer { map ->
            if (map != null) {
                topBarConfig.title =
                    getString(
                        R.string.lp_sp_myfriends_runwaymap_title,
                        map.name
                    )
                requestNavigationBarsUpdate()
                // Passing this as the listener is what routes the map view's state changes into
                // onStateChange.
                mapView.init(map.data, this)
            }
        })
    }

    override fun onStateChange(state: UIState) {
        // State changes can arrive after the view is destroyed, and reading viewLifecycleOwner
        // below would then throw.
        if (view == null) {
            return
        }

        if (state == UIState.DATA) {
            // A null slopeMap or null wayWidth counts as 0, so ways are only redrawn for a
            // positive width.
            if (mapView.slopeMap?.wayWidth ?: 0 > 0) {
                mapView.tileView.clearWays()
                mapView.slopeMap?.wayRepresentations?.forEach { wayRepresentation ->
                    val way =
                        wayRepresentation.getWay(mapView.mapData.id)
                    way?.let {
                        mapView.tileView.addWay(it, true, false)
                    }
                }
                mapView.tileView.setDrawWayLabel(true)
                mapView.tileView.sortSlopes()
            }
            mapView.animateToCenter()

            // The location and friends observers are attached only here, so no markers are drawn
            // before the map holds data.
            viewModel.userLocationState.observe(viewLifecycleOwner, Observer { location ->
                showUserMarker(
                    location.latitude,
                    location.longitude
                )
            })

            viewModel.friendsState.observe(viewLifecycleOwner, Observer { friends ->
                showFriendsMarkers(friends)
            })
        }
    }

    fun showUserMarker(latitude: Double, longitude: Double) {
        // Location updates that arrive before the map reports DATA are dropped, not queued.
        if (mapView.state != UIState.DATA) {
            return
        }

        // The old marker is removed first, so at most one user marker is on the map.
        userMarker?.let {
            mapView.removeMarker(it)
            userMarker = null
        }

        // When no image coordinates come back, no marker is added and userMarker stays null.
        mapView.getCoordinatesOnImage(latitude, longitude)?.let {
            userMarker = LayoutInflater.from(requireContext())
                .inflate(R.layout.lp_sp_myfriends_view_user_marker, mapView, false)
            mapView.tileView.addMarker(
                userMarker, it.x, it.y, -0.5f, -1f,
                TileView.MarkerType.OTHER
            )
        }
        mapView.invalidate()
    }

    fun showFriendsMarkers(friends: List<Friend>) {
        // Every update removes all old friend views and clears the list before adding new ones.
        friendsMarkerWrappers.forEach {
            mapView.removeMarker(it.view)
        }
        friendsMarkerWrappers.clear()

        friends.forEach {
            // Friends with no location, or with a location that cannot be projected, get neither a
            // marker nor a wrapper, so they cannot be selected on the map.
            val coordinates = it.location?.let { location ->
                mapView.getCoordinatesOnImage(location.latitude, location.longitude)
            }
            if (coordinates != null) {
                val marker =
                    LayoutInflater.from(requireContext())
                        .inflate(R.layout.lp_sp_myfriends_view_friend_marker, mapView, false)

                val wrapper =
                    MarkerWrapper(it, marker, it == selectedFriend)
                marker.setOnClickListener {
                    onMarkerClicked(wrapper)
                }
                mapView.tileView.addMarker(
                    marker,
                    coordinates.x,
                    coordinates.y,
                    -0.5f,
                    -1f,
                    TileView.MarkerType.OTHER
                )

                friendsMarkerWrappers.add(wrapper)
            }
        }
        mapView.tileView.invalidate()
    }

    fun onMarkerClicked(clickedMarkerWrapper: MarkerWrapper) {
        // Clicking the highlighted marker clears the selection, and clicking any other marker
        // selects that friend. For example, clicking B while A is selected hides A's highlight and
        // shows B's.
        selectedFriend =
            if (clickedMarkerWrapper.isSelected) null else clickedMarkerWrapper.friend

        friendsMarkerWrappers.forEach {
            it.isSelected = it.friend == selectedFriend
        }

        mapView.tileView.invalidate()
    }

    /**
     * The visibility of the marker's "selected" child view is the only store for isSelected.
     */
    class MarkerWrapper(var friend: Friend, var view: View, isSelected: Boolean) {
        private var pointer: AppCompatImageView = view.findViewById(R.id.pointer)
        private var initialsView: AppCompatTextView = view.findViewById(R.id.initials)
        private var nameView: AppCompatTextView = view.findViewById(R.id.name)
        private var visibilityView: AppCompatTextView = view.findViewById(R.id.visibility)
        private var selectedView: View = view.findViewById(R.id.selected)

        var isSelected: Boolean
            get() = selectedView.visibility == View.VISIBLE
            set(value) {
                // INVISIBLE keeps the child's layout space, so the marker's size does not change
                // when it is selected.
                selectedView.visibility = if (value) View.VISIBLE else View.INVISIBLE
            }

        init {
            // Multiplying by white leaves the pointer's colours unchanged, and the theme's primary
            // colour is then added to each channel.
            pointer.setColorFilter(
                LightingColorFilter(
                    Color.WHITE,
                    ColorUtils.getColorFromAttr(this.view.context, R.attr.zenberel_color_primary)
                )
            )
            initialsView.text = friend.initials
            nameView.text = friend.mediumName
            // Without a location, the visibility text keeps whatever the layout sets.
            friend.location?.let {
                visibilityView.text =
                    this.view.context.getString(
                        R.string.lp_sp_myfriends_visibility_info,
                        DateUtils.formatTimeAgo(this.view.context, it.date)
                    )
            }

            // This runs last because the setter writes to selectedView, which is bound above.
            this.isSelected = isSelected
        }

    }
}
