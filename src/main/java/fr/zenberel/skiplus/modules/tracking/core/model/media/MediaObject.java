/*
 * Holds one media entry parsed from JSON: a label, a global URL, an optional video URL and a
 * millisecond timestamp. The type is derived from whether a video URL exists. The three desc
 * methods format the date in the default locale for display. extractJSONRepresentation writes the
 * fields back under the same keys plus a type label, skipping null fields, so a partly parsed
 * object produces no null entries.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.media;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaObject implements Serializable {

    private Date mDate;
    private String mUrl;
    private String mUrlVideo;
    private String mMediaLabel;
    private MediaType mType;
    private Boolean mIsLoading = false;

    /**
     * The label, global URL and date keys are required and the video URL is optional:
     * getString/getLong throw on a missing key, the error is only printed, and later fields stay null.
     */
    public MediaObject(JSONObject mediaJSONObject) {

        try {
            this.mMediaLabel = mediaJSONObject.getString("mediaLabel");
            // optString with a null fallback yields null for an absent key, and the type check
            // below relies on that.
            this.mUrlVideo = mediaJSONObject.optString("urlVideo", null);
            this.mUrl = mediaJSONObject.getString("urlGlobal");
            // The value is read as epoch milliseconds, which Date(long) expects.
            this.mDate = new Date(mediaJSONObject.getLong("date"));

            // When the video key is present this is always Video; a missing key leaves the
            // null default, which makes it a Photo.
            if (this.mUrlVideo != null) {
                this.mType = MediaType.Video;
            } else {
                this.mType = MediaType.Photo;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Short time style only, such as hours and minutes. The result is the empty string, not null,
     * when there is no date, so it can be concatenated directly.
     */
    public String timeTimestampDesc() {
        String formattedTime = "";

        if (this.mDate != null) {
            DateFormat dateFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
            formattedTime = dateFormat.format(this.mDate);
        }

        return formattedTime;
    }

    /**
     * Puts the medium-style date before the short time, separated by one space. Without a date,
     * both parts are empty and the empty string is returned.
     */
    public String timeStampDesc() {
        String formattedTime = timeTimestampDesc();

        if (this.mDate != null) {
            DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
            return (dateFormat.format(this.mDate) + " " + formattedTime);
        }
        return formattedTime;
    }

    /**
     * Full-style date with no time part, or the empty string when the date is missing.
     */
    public String dateTimeStampDesc() {
        String formattedTime = "";

        if (this.mDate != null) {
            DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.FULL);
            return dateFormat.format(this.mDate);
        }

        return formattedTime;
    }

    /*************************
     * GETTERS AND SETTERS
     *************************/
    public void setDate(Date date) {
        this.mDate = date;
    }

    public Date getDate() {
        return this.mDate;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public String getUrlVideo() {
        return mUrlVideo;
    }

    public String getMediaLabel() {
        return mMediaLabel;
    }

    /**
     * Only the global URL counts. If parsing threw before urlGlobal was read, or the key was
     * missing, the object is invalid even when it has a label.
     */
    public Boolean isValid() {
        return (this.mUrl != null);
    }

    public JSONObject extractJSONRepresentation() {
        JSONObject mediaObject = new JSONObject();
        try {
            if (this.mUrl != null)
                mediaObject.put("urlGlobal", this.mUrl);

            if (this.mUrlVideo != null)
                mediaObject.put("urlVideo", this.mUrlVideo);

            if (this.mDate != null)
                mediaObject.put("date", this.mDate.getTime());

            if (this.mMediaLabel != null)
                mediaObject.put("mediaLabel", this.mMediaLabel);

            // mType is null only when the constructor threw before setting it, because nothing
            // else assigns it.
            if (this.mType != null)
                mediaObject.put("type", this.mType.getLabel());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaObject;
    }

}
