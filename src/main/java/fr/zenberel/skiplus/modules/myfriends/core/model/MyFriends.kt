/*
 * Holds the user's share code and friend list from the service.
 */
package fr.zenberel.skiplus.modules.myfriends.core.model

class MyFriends {
    var shareCode : String = ""
    var friends: List<Friend> = listOf()
}
