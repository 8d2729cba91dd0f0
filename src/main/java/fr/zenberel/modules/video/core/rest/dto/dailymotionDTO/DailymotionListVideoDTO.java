/*
 * Holds Dailymotion's video list as deserialized; VideoManager turns each entry into a Video,
 * using id both as the item id and as the video id.
 */
package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Answer of the Dailymotion API: the videos of a playlist.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class DailymotionListVideoDTO {

    private List<VideoDTO> list;

    public List<VideoDTO> getList() {
        return list;
    }

    public static class VideoDTO {

        private String id;
        private String title;
        @JsonProperty("thumbnail_url")
        private String thumbnailUrl;
        /**
         * Seconds
         */
        private int duration;
        /**
         * Seconds since 1970
         */
        @JsonProperty("created_time")
        private long createdTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        /**
         * Primitive, so a missing key reads as 0 and VideoManager builds a zero Period; a missing
         * createdTime likewise maps to the epoch start.
         */
        public int getDuration() {
            return duration;
        }

        public long getCreatedTime() {
            return createdTime;
        }
    }
}
