/*
 * Jackson fills the fields by name, binding full_name and profile_picture through @JsonProperty.
 * counts is a nested object and stays null when the JSON has no counts. Only getters are exposed,
 * so callers see the parsed user as read-only.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An Instagram user: the author of a medium or a comment, or the account itself with its counts.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class InstagramUserDTO {

    private String id;

    private String username;

    @JsonProperty("full_name")
    private String fullname;

    @JsonProperty("profile_picture")
    private String profilePictureUrl;

    private InstagramCountsDTO counts;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public InstagramCountsDTO getCounts() {
        return counts;
    }
}
