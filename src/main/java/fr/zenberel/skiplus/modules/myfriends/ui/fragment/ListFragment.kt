/*
 * Shows the user's share code, friend list and location-sharing switch, and turns taps into calls
 * on MyFriendsViewModel or on the parent MyFriendsFragment. The view model is fetched with the
 * parent fragment as owner, so the parent shares the same instance. onViewCreated wires the views,
 * then observes three LiveData streams whose callbacks redraw the code, the list and the switch.
 * The update methods use lateinit views, so they must not run before onViewCreated.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.ui.ToastManager
import fr.zenberel.modules.common.utils.DialogUtils
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.MyFriendsViewModel
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend
import fr.zenberel.skiplus.modules.myfriends.ui.adapter.FriendsListAdapter

open class ListFragment : AbstractModuleFragment() {
    /**
     * Lives in the parent fragment's ViewModelStore, so it outlasts this fragment's view.
     */
    private lateinit var viewModel: MyFriendsViewModel

    /**
     * All assigned in onViewCreated; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerManager: RecyclerView.LayoutManager
    private lateinit var friendsListAdapter: FriendsListAdapter
    private lateinit var code: AppCompatTextView
    private lateinit var refreshCodeButton: AppCompatImageView
    private lateinit var locationSharingSwitch: SwitchCompat

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflateViewWithTheme(inflater, container, R.layout.lp_sp_myfriends_fragment_list)

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        topBarConfig.title = getString(R.string.lp_sp_myfriends_title)
    }

    /**
     * requireParentFragment throws IllegalStateException when this fragment has no parent, so it
     * must be hosted as a child fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // view model
        viewModel = ViewModelProvider(requireParentFragment()).get(MyFriendsViewModel::class.java)

        recyclerManager = LinearLayoutManager(context)
        // The first callback asks for confirmation before deleting a friend; the second passes the
        // friend and the new share flag straight to the view model.
        friendsListAdapter = FriendsListAdapter(
            { friend -> removeFriend(friend) },
            { friend, share -> viewModel.updateShare(friend, share) }
        )

        view.findViewById<RecyclerView>(R.id.friends_recycler).apply {
            // Tells the RecyclerView that adapter changes never resize it, so list updates skip
            // relayout of its parent.
            setHasFixedSize(true)
            addItemDecoration(
                DividerItemDecoration(this@ListFragment.context, DividerItemDecoration.VERTICAL).apply {
                    // If the drawable cannot be loaded, the decoration keeps the platform's
                    // default divider.
                    ContextCompat.getDrawable(context, R.drawable.lp_common_item_divider)?.let {
                        this.setDrawable(it)
                    }
                }
            )
            layoutManager = recyclerManager
            adapter = friendsListAdapter
        }

        code = view.findViewById<AppCompatTextView>(R.id.code)

        refreshCodeButton = view.findViewById<AppCompatImageView>(R.id.refresh_code_btn).apply {
            setOnClickListener {
                refreshCode()
            }
        }

        locationSharingSwitch = view.findViewById<SwitchCompat>(R.id.share_location_switch).apply {
            setOnClickListener {
                // A SwitchCompat toggles itself before the click listener runs, so this line
                // restores the old state. The branch then reads that old state: a switch that was
                // on stops sharing, one that was off starts the permission and share flow. The
                // visible state changes only when locationSharingState emits.
                isChecked = !isChecked
                if (isChecked) {
                    viewModel.stopSharingLocation()
                } else {
                    shareLocation()
                }
            }
        }

        // Looked up with a safe call, so a layout without one of these views gets no listener for
        // it.
        view.findViewById<AppCompatButton>(R.id.share_code_btn)?.setOnClickListener {
            shareCode()
        }

        view.findViewById<AppCompatButton>(R.id.copy_code_btn)?.setOnClickListener {
            copyCode()
        }

        view.findViewById<View>(R.id.add_friend_layout)?.setOnClickListener {
            addFriend()
        }

        view.findViewById<Button>(R.id.retry_button)?.setOnClickListener {
            viewModel.loadMyFriendData()
        }

        view.findViewById<View>(R.id.show_on_map)?.setOnClickListener {
            showMap()
        }

        // live data observers
        viewModel.shareCodeState.observe(viewLifecycleOwner, this::updateShareCodeUI)
        // Tied to viewLifecycleOwner, the observers detach when the view is destroyed and receive
        // the latest value on start, so a recreated view is filled at once.
        viewModel.friendsState.observe(viewLifecycleOwner, this::updateFriendsUI)
        viewModel.locationSharingState.observe(viewLifecycleOwner, this::updateLocationSharingUI)
    }

    fun updateLocationSharingUI(isEnabled: Boolean) {
        locationSharingSwitch.isChecked = isEnabled
    }

    fun updateShareCodeUI(state: MyFriendsViewModel.ShareCodeState) {
        // Refreshing greys out the code and button, disables the button and starts an endless
        // rotation; the old code text stays until Data arrives.
        when (state) {
            is MyFriendsViewModel.ShareCodeState.Refreshing -> {
                this.code.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_grey))
                this.refreshCodeButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.light_grey))
                this.refreshCodeButton.isEnabled = false
                this.refreshCodeButton.startAnimation(
                    AnimationUtils.loadAnimation(
                        requireContext(),
                        R.anim.lp_common_infinite_rotate
                    )
                )
            }
            is MyFriendsViewModel.ShareCodeState.Data -> {
                // Data shows the new code and undoes every Refreshing change, including stopping
                // the rotation.
                this.code.text = state.shareCode
                this.code.setTextColor(Color.BLACK)
                this.refreshCodeButton.setColorFilter(Color.BLACK)
                this.refreshCodeButton.isEnabled = true
                this.refreshCodeButton.clearAnimation()
            }
        }
    }

    fun updateFriendsUI(friends: List<Friend>) {
        friendsListAdapter.setFriends(friends)
    }

    /**
     * The refresh starts only after the user confirms.
     */
    fun refreshCode() {
        DialogUtils.confirmDialog(
            requireContext(),
            messageResId = R.string.lp_sp_myfriends_refresh_confirmation_message,
            listener = { _, _ -> viewModel.refreshShareCode() }
        ).show()
    }

    /**
     * Does nothing unless the code state holds Data with a non-null code. The message combines the
     * app's label and the code and is sent as plain text through the system chooser with no title.
     */
    fun shareCode() {
        (viewModel.shareCodeState.value as? MyFriendsViewModel.ShareCodeState.Data)?.shareCode?.let {
            val appName = with(requireContext()) {
                applicationInfo.loadLabel(packageManager).toString()
            }
            val message = getString(R.string.lp_sp_myfriends_share_code_message, appName, it)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, message)
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, null))
        }
    }

    fun copyCode() {
        (viewModel.shareCodeState.value as? MyFriendsViewModel.ShareCodeState.Data)?.shareCode?.let {
            val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip's label is the literal "ids"; its text is the code.
            val clipData = ClipData.newPlainText("ids", it)
            clipboardManager.setPrimaryClip(clipData)
            ToastManager.getInstance().showPositiveToast(requireContext(), getString(R.string.lp_sp_myfriends_copy_message))
        }
    }

    fun shareLocation() {
        // When requestLocationPermission returns false, the flow continues in
        // onRequestLocationPermissionResult; a parent that is not a MyFriendsFragment drops the
        // call.
        if (requestLocationPermission()) {
            (parentFragment as? MyFriendsFragment)?.shareLocation()
        }
    }

    /**
     * Granting re-enters shareLocation, which checks the permission again; refusing tells the view
     * model to stop sharing.
     */
    override fun onRequestLocationPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            shareLocation()
        } else {
            viewModel.stopSharingLocation()
        }
    }

    /**
     * Passes the user's own code to the parent only once it is loaded; otherwise the tap is
     * ignored.
     */
    fun addFriend() {
        (viewModel.shareCodeState.value as? MyFriendsViewModel.ShareCodeState.Data)?.shareCode?.let {
            (parentFragment as? MyFriendsFragment)?.addFriend(it)
        }
    }

    /**
     * The message includes the friend's full name; confirming deletes through the view model,
     * cancelling closes the dialog unchanged.
     */
    fun removeFriend(friend: Friend) {
        DialogUtils.confirmDialog(
            context = requireContext(),
            message = requireContext().getString(R.string.lp_sp_myfriends_add_confirmation_message, friend.fullName),
            listener = { _, _ -> viewModel.removeFriend(friend) },
            listenerCancel = { dialog, _ -> dialog.cancel() }
        ).show()
    }

    /**
     * Ignored when the parent is not a MyFriendsFragment.
     */
    fun showMap() {
        (parentFragment as? MyFriendsFragment)?.showMapSelector()
    }
}
