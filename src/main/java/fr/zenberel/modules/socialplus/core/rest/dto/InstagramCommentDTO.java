/*
 * One comment: id, text, author as an InstagramUserDTO, and the created_time key mapped to
 * createdDate as a Joda DateTime. InstagramItemDTO reuses this same shape for an item's caption.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

@SuppressWarnings({"UnusedDeclaration"})
public class InstagramCommentDTO {

    private String id;
    private String text;
    @JsonProperty("created_time")
    private DateTime createdDate;
    private InstagramUserDTO from;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public DateTime getCreatedDate() {
        return createdDate;
    }

    public InstagramUserDTO getFrom() {
        return from;
    }

}
