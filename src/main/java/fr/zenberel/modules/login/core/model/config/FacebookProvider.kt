package fr.zenberel.modules.login.core.model.config

/**
 * Sign-in with Facebook.
 */
class FacebookProvider : BaseProvider()
