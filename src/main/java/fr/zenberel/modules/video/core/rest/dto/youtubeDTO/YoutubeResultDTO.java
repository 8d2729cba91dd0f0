/*
 * Holds the YouTube answer the CMS passes on, used both for channel playlists and for playlist
 * videos; VideoManager reads items and maps each ItemDTO to a Playlist or a Video. Fields are
 * matched by name, so they must keep the camelCase spelling of the JSON keys.
 */
package fr.zenberel.modules.video.core.rest.dto.youtubeDTO;

import java.util.List;
import java.util.Map;

/**
 * Answer of the YouTube Data API, as the CMS passes it on: the playlists of a channel or the videos of a playlist.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class YoutubeResultDTO {

    // Null when absent; VideoManager then delivers an empty list.
    private List<ItemDTO> items;

    public List<ItemDTO> getItems() {
        return items;
    }

    /**
     * A playlist, or a video of a playlist (then with resourceId and contentDetails).
     */
    public static class ItemDTO {

        /**
         * Becomes the model's id: the playlist's id in a channel answer, and in a playlist answer
         * the video entry's own id, separate from resourceId.videoId.
         */
        private String id;
        private SnippetDTO snippet;
        /**
         * Null for playlists; VideoManager then uses Period.ZERO.
         */
        private ContentDetailsDTO contentDetails;

        public String getId() {
            return id;
        }

        public SnippetDTO getSnippet() {
            return snippet;
        }

        public ContentDetailsDTO getContentDetails() {
            return contentDetails;
        }
    }

    public static class SnippetDTO {

        private String title;
        /**
         * ISO-8601 date and time
         */
        private String publishedAt;
        /**
         * By size: "default", "medium", "high"...
         */
        private Map<String, ThumbnailDTO> thumbnails;
        private ResourceIdDTO resourceId;

        public String getTitle() {
            return title;
        }

        public String getPublishedAt() {
            return publishedAt;
        }

        public Map<String, ThumbnailDTO> getThumbnails() {
            return thumbnails;
        }

        public ResourceIdDTO getResourceId() {
            return resourceId;
        }
    }

    public static class ThumbnailDTO {

        /**
         * Copied unchanged into a Thumbnail; a missing width or height reads as 0.
         */
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class ResourceIdDTO {

        /**
         * Passed to Video apart from the item id.
         */
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }

    public static class ContentDetailsDTO {

        /**
         * ISO-8601 duration, e.g. "PT4M13S"
         */
        private String duration;

        public String getDuration() {
            return duration;
        }
    }
}
