/*
 * Login reply that adds the user and an integer token to the post result, and defines two negative
 * status codes for accounts already registered.
 */
package fr.zenberel.skiplus.modules.core.core.model;

import fr.zenberel.skiplus.modules.tracking.core.rest.PostResult;

import java.io.Serializable;

public class LoginResponse extends PostResult implements Serializable {
    private User user;
    private int token;

    public User getUser() {
        return user;
    }

    public int getToken() {
        return token;
    }

    public static int STATUS_ALREADY_REGISTERED = -1;
    public static int STATUS_ALREADY_REGISTERED_FACEBOOK = -2;
}
