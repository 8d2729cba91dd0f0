/*
 * Holds the signed-in user in a Serializable bean. fullname joins whichever of firstname and
 * lastname are non-null with one space: a last name alone gives just that name, and neither gives
 * an empty string.
 */
package fr.zenberel.modules.login.core.model

import fr.zenberel.modules.login.core.model.config.BaseProvider
import java.io.Serializable

/**
 * The signed-in user, as the login provider sends it. specific is the provider's session, sent back
 * as it came for a logout or a new token; birthdate is kept as the provider writes it.
 */
class Profile : Serializable {
    var username: String? = null
    var firstname: String? = null
    var lastname: String? = null
    var email: String? = null
    var birthdate: String? = null
    var providerType: String? = null
    /**
     * Declared as BaseProvider, so the subclass chosen by its provider key is restored when the
     * profile is read back.
     */
    var provider: BaseProvider? = null
    var specific: Any? = null
    var redirectUrl: String? = null

    /**
     * First and last name, as the settings show them.
     */
    val fullname: String
        get() = listOfNotNull(firstname, lastname).joinToString(" ")
}
