/*
 * Lists the login provider types, each keyed by the string it also prints as, and picks one type
 * from a type and sub-type pair.
 */
package fr.zenberel.modules.login.core.model.config

import fr.zenberel.modules.common.utils.EnumFromWS
import fr.zenberel.modules.common.utils.EnumUtils

enum class ProviderType(override val key: String) : EnumFromWS {

    IN_APP("IN_APP"),
    FACEBOOK("FACEBOOK");

    override fun toString(): String {
        return key
    }

    companion object {

        fun getType(type: String?, subType: String?): ProviderType? {
            // Each string is matched to a ProviderType on its own before the precedence rule below
            // is applied.
            return getType(EnumUtils.fromKey(values(), type), EnumUtils.fromKey(values(), subType))
        }

        // The sub-type, when known, takes precedence over the type
        fun getType(type: ProviderType?, subType: ProviderType?): ProviderType? {
            return subType ?: type
        }
    }
}
