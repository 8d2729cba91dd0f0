/*
 * Read-only holder for an account's id, display name and like count, exposing only getters and
 * implementing Serializable.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import java.io.Serializable;

public class FacebookAccountInfoDTO implements Serializable {

    private String id;
    private String name;
    /**
     * Held as a long, so like counts above the int range still fit.
     */
    private long likes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getLikes() {
        return likes;
    }
    
}
