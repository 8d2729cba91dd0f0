/*
 * Holds one video on top of the shared Item fields: its id on the hosting platform and its
 * duration, which starts as Period.ZERO. getURL turns that id into a playable address chosen by
 * the platform.
 */
package fr.zenberel.modules.video.core.model;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Video item
 */
public class Video extends Item implements Serializable {

    //region ********************************************** VARS ******************************************************

    /**
     * Id of the video on its platform
     */
    private String videoId;

    /**
     * Video duration
     */
    private Period duration = Period.ZERO;

    //endregion

    //region ********************************************** CTORS *****************************************************

    public Video() {
    }

    /**
     * The duration given here replaces the Period.ZERO default, so passing null leaves getDuration
     * returning null.
     */
    public Video(String id, String name, String plateforme, DateTime updateDate, Map<Thumbnail.Quality, Thumbnail> thumbnails, String url, String videoId, Period duration) {
        super(id, name, plateforme, updateDate, thumbnails, url);
        this.videoId = videoId;
        this.duration = duration;
    }

    //endregion

    //region ***************************************** GETTER AND SETTER **********************************************

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public Period getDuration() {
        return duration;
    }

    public void setDuration(Period duration) {
        this.duration = duration;
    }
    public String getURL()
    {
        if("dailymotion".equals(getPlateforme()))
            return "http://www.dailymotion.com/embed/video/"+videoId;
        return "https://www.youtube.com/v/"+videoId;
    }
    //endregion
}
