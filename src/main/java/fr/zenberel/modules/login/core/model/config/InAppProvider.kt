/*
 * Adds three mutable URL properties to BaseProvider; nothing in this class checks them, joins them
 * or reads them.
 */
package fr.zenberel.modules.login.core.model.config

/**
 * Sign-in with the user's name and password against urlApiLogin (login, logout and token below it);
 * the pages to recover a password and to sign up, when given.
 */
class InAppProvider : BaseProvider() {
    var urlApiLogin: String = ""
    var urlForgotPassword: String = ""
    var urlSignin: String = ""
}
