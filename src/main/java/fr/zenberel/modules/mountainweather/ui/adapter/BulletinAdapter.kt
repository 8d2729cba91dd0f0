/*
 * Shows a list of title and description pairs in a RecyclerView, inflating one bulletin row per
 * item. Item storage and getItem come from ArrayListRecyclerAdapter, so items are supplied through
 * that base class.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.mountainweather.R

class BulletinAdapter : ArrayListRecyclerAdapter<BulletinAdapter.Info, BulletinAdapter.ViewHolder>() {

    data class Info(val title: String, val description: String)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val tvRoadInfo: TextView = itemView.findViewById(R.id.tvRoadInfo)
        internal val description: TextView = itemView.findViewById(R.id.description)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lp_mountain_weather_bulletin_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // The title goes into the view with id tvRoadInfo.
        holder.tvRoadInfo.text = item.title
        holder.description.text = item.description
    }
}
