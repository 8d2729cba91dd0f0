/*
 * Read-only shape of one comment: its id, text, author, creation time and like count.
 * @JsonProperty maps the snake_case keys created_time and like_count onto the camelCase fields.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

@SuppressWarnings({"UnusedDeclaration"})
public class FacebookCommentDTO {

    private String id;
    private String message;
    // The author is a FacebookPersonDTO, which carries only an id and a name.
    private FacebookPersonDTO from;
    @JsonProperty("created_time")
    private DateTime createdTime;
    @JsonProperty("like_count")
    private int likeCount;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public FacebookPersonDTO getFrom() {
        return from;
    }

    public DateTime getCreatedTime() {
        return createdTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

}
