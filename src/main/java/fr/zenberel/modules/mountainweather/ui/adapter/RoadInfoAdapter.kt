/*
 * Lists label and value pairs, one row each, with the pair's first value in the left label and its
 * second value in the right one. Storage and `getItem` come from `ArrayListRecyclerAdapter`.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.mountainweather.R

class RoadInfoAdapter : ArrayListRecyclerAdapter<Pair<String, String>, RoadInfoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // `attachToRoot` is false because the RecyclerView attaches the row itself. The parent is
        // passed only so the row gets proper layout params.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.lp_mountain_weather_road_info_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.label.text = item.first
        holder.value.text = item.second
    }

    /**
     * The holder keeps the two text views found once at creation, so each bind only sets their
     * text.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal val label: TextView = itemView.findViewById(R.id.label)
        internal val value: TextView = itemView.findViewById(R.id.value)
    }
}
