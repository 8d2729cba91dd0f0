/*
 * A Serializable holder of the login settings that LoginRepository.getConfiguration hands to its
 * callback.
 */
package fr.zenberel.modules.login.core.model.config

import java.io.Serializable

/**
 * The login source's configuration: the providers offered, and whether the user may go on without
 * signing in.
 */
class Configuration : Serializable {
    var mandatory: Boolean = false
    var providers: List<BaseProvider> = emptyList()
}
