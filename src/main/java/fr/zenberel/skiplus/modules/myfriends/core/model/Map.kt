/*
 * Serializable bundle of a named map's data, its optional slope map, the friends shown on it, and
 * whether the user is on it.
 */
package fr.zenberel.skiplus.modules.myfriends.core.model

import fr.zenberel.components.runwaymap.core.model.MapData
import fr.zenberel.components.runwaymap.core.model.SlopeMap

import java.io.Serializable
import java.util.ArrayList

class Map(
        var name: String = "",
        var data: MapData,
        var slopeMap: SlopeMap? = null,
        var friends: ArrayList<Friend> = ArrayList(),
        var containsUser: Boolean = false
) : Serializable
