/*
 * Binds a list of Friend values to recycled rows and turns taps into calls on the two lambdas its
 * owner passes in. Besides the current list, the adapter keeps no state. The owner replaces that
 * list whole through setFriends. Each bind wires the row's switch and remove button to the friend
 * bound at that moment.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend

/**
 * The rows of the friends: initials, name, whether the user's position is shared with the friend
 * (a switch) and a remove button.
 */
class FriendsListAdapter(
        private val onRemove: (Friend) -> Unit,
        private val onShare: (Friend, Boolean) -> Unit
) : RecyclerView.Adapter<FriendsListAdapter.ViewHolder>() {

    private var friends: List<Friend> = listOf()

    /**
     * Swaps the whole list and redraws every row, with no diffing, so any change to the list must
     * come through here to show.
     */
    fun setFriends(friends: List<Friend>) {
        this.friends = friends
        notifyDataSetChanged()
    }

    override fun getItemCount() = friends.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lp_sp_myfriends_item_friend, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val friend = friends[position]
        holder.initials.text = friend.initials
        holder.name.text = friend.fullName
        // Clears the listener before setting the checked state. Otherwise, restoring a recycled
        // row's switch would report a change for the friend previously bound to that row.
        holder.share.setOnCheckedChangeListener(null)
        holder.share.isChecked = friend.shareWith
        holder.share.setOnCheckedChangeListener { _, isChecked -> onShare(friend, isChecked) }
        holder.remove.setOnClickListener { onRemove(friend) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val initials: TextView = view.findViewById(R.id.initials)
        val name: TextView = view.findViewById(R.id.name)
        val share: SwitchCompat = view.findViewById(R.id.share_switch)
        val remove: View = view.findViewById(R.id.remove_button)
    }
}
