/*
 * Read-only holder with getters only. likes is a primitive long, so a value that was never filled
 * reads 0 rather than null.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

/**
 * Holds the id, name and audience of a Twitter account, as the backend sends it.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class TwitterAccountDTO {

    private String id;

    private String name;

    /**
     * The account's followers.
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
