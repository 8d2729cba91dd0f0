/*
 * Marks an item as a channel's playlist; it adds no fields, and its id is what ChannelFragment
 * passes on as playlistId.
 */
package fr.zenberel.modules.video.core.model;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Playlist of a channel
 */
public class Playlist extends Item implements Serializable {

    public Playlist(String id, String name, String plateforme, DateTime updateDate, Map<Thumbnail.Quality, Thumbnail> thumbnails, String url) {
        super(id, name, plateforme, updateDate, thumbnails, url);
    }
}
