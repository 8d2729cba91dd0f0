/*
 * Receives the Graph API /me fields through Jackson, which ignores fields not declared here.
 */
package fr.zenberel.modules.login.core.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The fields of the Graph API's /me that the login asks for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FacebookUser {
    var id: String? = null
    /**
     * The Graph API sends snake-case names, which JsonProperty maps onto these two fields.
     */
    @JsonProperty("first_name")
    var firstName: String? = null
    @JsonProperty("last_name")
    var lastName: String? = null
    var email: String? = null
}
