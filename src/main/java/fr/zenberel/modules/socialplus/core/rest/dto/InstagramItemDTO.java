/*
 * One post: id, type, caption, author, image set, creation time, and nested likes and comments
 * blocks. Each of those blocks pairs a count with a data list.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings({"UnusedDeclaration"})
public class InstagramItemDTO {

    private String id;
    private String type;
    // The caption reuses the comment shape, so it has its own id, text, author and time.
    private InstagramCommentDTO caption;
    // Here created_time is read as a raw long, unlike the DateTime that InstagramCommentDTO uses
    // for the same key.
    @JsonProperty("created_time")
    private long createdDate;
    private InstagramUserDTO user;
    private InstagramImagesDTO images;
    // Likes hold user entries and comments hold InstagramCommentDTO entries, through the same
    // generic block.
    private InstagramItemDataDTO<InstagramUserDTO> likes;
    private InstagramItemDataDTO<InstagramCommentDTO> comments;


    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public InstagramCommentDTO getCaption() {
        return caption;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public InstagramUserDTO getUser() {
        return user;
    }

    public InstagramImagesDTO getImages() {
        return images;
    }

    public InstagramItemDataDTO<InstagramUserDTO> getLikes() {
        return likes;
    }

    public InstagramItemDataDTO<InstagramCommentDTO> getComments() {
        return comments;
    }

}
