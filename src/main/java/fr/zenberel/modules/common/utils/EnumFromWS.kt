/*
 * Lets EnumUtils.fromKey find a constant by an exact match on its key.
 */
package fr.zenberel.modules.common.utils

/**
 * An enum whose constants are read from the web service by a key of their own.
 */
interface EnumFromWS {
    val key: String
}
