/*
 * Hosts the friends screens in one container. The list is placed once, and map screens replace it
 * on a back stack that back presses unwind. It owns the view model that children obtain through
 * their parent, maps its load state to the loading, error and data views, and turns one-shot
 * statuses into toasts. Children call showMapSelector and showSelectedMap to navigate, and
 * shareLocation and addFriend to open the dialogs that feed the view model.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig
import fr.zenberel.modules.common.ui.ToastManager
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.MyFriendsViewModel

/**
 * The friends screen: holds the view model that its child screens share (the list first, then the
 * map selector and the chosen map on its own back stack), shows the loading and error states of
 * the friends data, and the dialogs of the location sharing and of a friend's code.
 */
open class MyFriendsFragment : AbstractModuleFragment() {

    private lateinit var viewModel: MyFriendsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflateViewWithTheme(inflater, container, R.layout.lp_sp_myfriends_fragment)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model outlives child replacements and every child
        // that asks its parent gets this same instance.
        viewModel = ViewModelProvider(this).get(MyFriendsViewModel::class.java)
        stateDelegate = UIStateDelegate(view, R.id.container)
        view.findViewById<View>(R.id.retry_button)?.setOnClickListener {
            // Setting Loading before reloading shows the loading view at once, before the load
            // reports back.
            viewModel.state.value = MyFriendsViewModel.State.Loading
            viewModel.loadMyFriendData()
        }
        // Adds the list only when the container is empty, so after a recreation the restored child
        // and back stack are kept rather than replaced.
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            childFragmentManager.beginTransaction().replace(R.id.container, ListFragment_.builder().build()).commitNow()
        }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            stateDelegate.setState(when (state) {
                MyFriendsViewModel.State.Loading -> UIStateDelegate.UIState.LOADING
                MyFriendsViewModel.State.Error -> UIStateDelegate.UIState.ERROR
                else -> UIStateDelegate.UIState.DATA
            })
        }
        // The status is reset to null once shown. A toast thus appears once and is not repeated
        // when the observer is attached again, as after a view recreation.
        viewModel.status.observe(viewLifecycleOwner) { status ->
            if (status != null) {
                showStatus(status)
                viewModel.status.value = null
            }
        }
    }

    /**
     * The top bar of the child shown, once there is one.
     */
    override fun getTopBarConfig(): TopBarConfig =
        (childFragmentManager.findFragmentById(R.id.container) as? AbstractModuleFragment)?.topBarConfig ?: topBarConfig

    /**
     * Back closes the map selector or the map first.
     */
    override fun onBackPressed(): Boolean {
        // Pops at once rather than scheduling the pop, so the top bar update that follows reads
        // the child now shown.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
            requestNavigationBarsUpdate()
            return true
        }
        return super.onBackPressed()
    }

    fun showMapSelector() {
        showChild(MapSelectorFragment_.builder().build())
    }

    /**
     * Shows the map chosen in the selector: a runway map when the selection holds one, else the
     * world map.
     */
    fun showSelectedMap() {
        showChild(if (viewModel.selectedMapState.value != null) RunwayMapFragment_.builder().build() else GoogleMapFragment_.builder().build())
    }

    /**
     * Each child goes on the back stack, so back walks from a map to the selector to the list.
     */
    private fun showChild(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Asks for how many hours the position is shared, then starts sharing it.
     */
    fun shareLocation() {
        // The dialog rows follow the array's order, so tapping row which starts sharing for
        // hours[which] hours.
        val hours = resources.getIntArray(R.array.lp_sp_myfriends_share_hours)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.lp_sp_myfriends_share_location_title)
            .setItems(hours.map { getString(R.string.lp_sp_myfriends_share_hours_item, it) }.toTypedArray()) { _, which ->
                viewModel.startSharingLocation(hours[which])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Asks for a friend's code, showing the user's own, then adds that friend.
     */
    fun addFriend(ownShareCode: String) {
        val input = EditText(requireContext())
        input.id = R.id.friend_code
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.lp_sp_myfriends_add_title)
            .setMessage(getString(R.string.lp_sp_myfriends_add_message, ownShareCode))
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val code = input.text.toString().trim()
                // A blank entry trims to nothing and is dropped without any message.
                if (code.isNotEmpty()) {
                    viewModel.addFriend(code)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Each view model status maps to one toast: only an added friend shows as positive, and every
     * error shows as negative.
     */
    private fun showStatus(status: MyFriendsViewModel.Status) {
        val toasts = ToastManager.getInstance()
        when (status) {
            MyFriendsViewModel.Status.FRIEND_ADDED -> toasts.showPositiveToast(requireContext(), R.string.lp_sp_myfriends_status_added)
            MyFriendsViewModel.Status.ALREADY_FRIENDS_ERROR -> toasts.showNegativeToast(requireContext(), R.string.lp_sp_myfriends_status_already)
            MyFriendsViewModel.Status.UNKNOWN_CODE_ERROR -> toasts.showNegativeToast(requireContext(), R.string.lp_sp_myfriends_status_unknown_code)
            MyFriendsViewModel.Status.OWN_CODE_ERROR -> toasts.showNegativeToast(requireContext(), R.string.lp_sp_myfriends_status_own_code)
            MyFriendsViewModel.Status.UNKNOWN_ERROR -> toasts.showNegativeToast(requireContext(), R.string.rest_errorGeneric)
        }
    }
}
