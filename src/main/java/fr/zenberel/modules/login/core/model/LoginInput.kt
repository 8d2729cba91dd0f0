/*
 * Holds the username and password that make up one login attempt.
 */
package fr.zenberel.modules.login.core.model

public data class LoginInput (
        val username: String,
        val password: String
)
