package fr.zenberel.skiplus.modules.myfriends.core.model

import org.joda.time.DateTime

import java.io.Serializable

/**
 * A position of a user at a date, as sent to the server and read back on a friend sharing it; the
 * defaults give Jackson its no-argument constructor.
 */
class UserLocation(
        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        var altitude: Double = 0.0,
        var date: DateTime = DateTime()
) : Serializable
