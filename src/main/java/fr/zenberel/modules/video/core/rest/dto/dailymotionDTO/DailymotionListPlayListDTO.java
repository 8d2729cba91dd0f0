/*
 * Holds Dailymotion's playlist list as deserialized; VideoManager reads list and maps each entry
 * to a Playlist.
 */
package fr.zenberel.modules.video.core.rest.dto.dailymotionDTO;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Answer of the Dailymotion API: the playlists of a channel.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class DailymotionListPlayListDTO {

    // Null when the key is absent; VideoManager then delivers an empty list.
    private List<PlaylistDTO> list;

    public List<PlaylistDTO> getList() {
        return list;
    }

    public static class PlaylistDTO {

        private String id;
        private String name;
        @JsonProperty("thumbnail_url")
        private String thumbnailUrl;
        /**
         * Seconds since 1970
         */
        @JsonProperty("created_time")
        private long createdTime;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public long getCreatedTime() {
            return createdTime;
        }
    }
}
