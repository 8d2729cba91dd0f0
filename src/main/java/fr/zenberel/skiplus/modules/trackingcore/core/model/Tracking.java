/*
 * Holds one recorded session in memory: the station id, the ordered list of positions, an origin
 * flag and a timestamp. TrackingFileHelper turns it into JSON and back through its bean getters
 * and setters, and uses the timestamp to name the file.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tracking  implements Serializable {
    private int idStation = 0;
    /**
     * Starts as an empty list rather than null, so an unfilled tracking still serializes to an
     * empty array.
     */
    private List<TrackingPosition> track = new ArrayList<TrackingPosition>();
    private int fromSkiplus = 1;
    /**
     * If this is never set, the file is written as tracking_0.json. Every such tracking then
     * shares, and overwrites, that one file.
     */
    private long timestamp = 0;

    public List<TrackingPosition> getTrack() {
        return track;
    }

    public void setTrack(List<TrackingPosition> track) {
        this.track = track;
    }

    public int getIdStation() {
        return idStation;
    }

    public void setIdStation(int idStation) {
        this.idStation = idStation;
    }

    public int getFromSkiplus() {
        return fromSkiplus;
    }

    public void setFromSkiplus(int fromSkiplus) {
        this.fromSkiplus = fromSkiplus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
