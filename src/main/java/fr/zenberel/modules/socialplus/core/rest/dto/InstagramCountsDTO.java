/*
 * Jackson fills followedBy from the followed_by key; if the key is missing it stays 0, because the
 * field is a primitive long.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The counts of an Instagram account.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class InstagramCountsDTO {

    @JsonProperty("followed_by")
    private long followedBy;

    public long getFollowedBy() {
        return followedBy;
    }
}
