/*
 * Holds the error code and description of a refused login; Jackson skips any other field in the
 * body.
 */
package fr.zenberel.modules.login.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The body of a refused login; errorDescription is for the user when error is "displayable_error".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Error {
    var error: String? = null
    var errorDescription: String? = null
}
