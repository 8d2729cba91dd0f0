/*
 * Jackson maps one post's JSON onto these fields. object_id and created_time are bound through
 * @JsonProperty, and the other keys match by field name. There are only getters, so callers see
 * the parsed post as read-only, and a key absent from the JSON leaves its field null.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

/**
 * One post of a page feed. A post without a message tells its story instead.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class FacebookItemDTO {

    private String id;

    // The photo or video the post shows, whose detail is asked for separately.
    @JsonProperty("object_id")
    private String objectId;

    private FacebookPersonDTO from;

    private String type;

    private String link;

    // Reading created_time as a Joda-Time DateTime needs a Jackson module for Joda types
    // registered on the mapper.
    @JsonProperty("created_time")
    private DateTime createdTime;

    private String message;

    private String story;

    // comments and likes are nested objects, not counts, and each is null when the post's JSON
    // lacks it.
    private FacebookCommentsDTO comments;

    private FacebookLikesDTO likes;

    public String getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public FacebookPersonDTO getFrom() {
        return from;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public DateTime getCreatedTime() {
        return createdTime;
    }

    public String getMessage() {
        return message;
    }

    public String getStory() {
        return story;
    }

    public FacebookCommentsDTO getComments() {
        return comments;
    }

    public FacebookLikesDTO getLikes() {
        return likes;
    }
}
