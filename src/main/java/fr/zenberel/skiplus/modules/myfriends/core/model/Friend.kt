/*
 * Holds one friend's id, names, sharing flag and optional location, and derives display strings
 * from the names. Jackson reads the names from the firstname and lastname keys. Equality and
 * hashing use only the id.
 */
package fr.zenberel.skiplus.modules.myfriends.core.model

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable
import java.util.Locale

class Friend : Serializable {
    @JsonProperty("firstname")
    var firstName : String = ""
    @JsonProperty("lastname")
    var lastName : String = ""
    var id : Long = 0
    var shareWith : Boolean = false
    var location : UserLocation? = null

    constructor(id: Long, firstName: String, lastName: String, shareWith: Boolean, location: UserLocation?) : this() {
        this.id = id
        this.firstName = firstName
        this.lastName = lastName
        this.shareWith = shareWith
        this.location = location
    }

    constructor()

    // Initials are only built when a first name is present
    val initials: String
        get() {
            // With firstName "ann" and lastName "lee" this gives "AL". With an empty first name it
            // gives "", even when the last name is set.
            return (if (firstName.isNotEmpty()) firstName.substring(0, 1) + (if (lastName.isNotEmpty()) lastName.substring(0, 1) else "") else "").uppercase(Locale.getDefault())
        }

    val mediumName: String
        get() {
            // Appends up to the first two letters of the last name, uppercased, so "Ann" and "lee"
            // give "Ann LE". trim drops the spare space when either name is empty, so "Ann" and ""
            // give "Ann".
            return "$firstName ${when(lastName.length){
                     0 -> ""
                     1 -> lastName.substring(0, 1).uppercase(Locale.getDefault())
                     else -> lastName.substring(0,2).uppercase(Locale.getDefault())
            }}".trim()
        }

    val fullName get() = "$firstName $lastName".trim()


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact runtime classes means a subclass instance is never equal to a Friend
        // with the same id.
        if (javaClass != other?.javaClass) return false

        other as Friend

        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
