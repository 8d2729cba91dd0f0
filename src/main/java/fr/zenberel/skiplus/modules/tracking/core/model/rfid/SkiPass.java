/*
 * Identifies a ski pass by its pass id and the id of its station, with a display name that can
 * change. Each call to getStationName looks the station up again through the tracking database
 * helper. Media are fetched through the SkiPassManager singleton, and its callback is turned into
 * a Bolts Task that carries a MediaContent or the error. The pair of pass id and station id drives
 * equality and both string keys.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.rfid;

import android.content.Context;

import bolts.Task;
import bolts.TaskCompletionSource;

import fr.zenberel.skiplus.modules.tracking.core.model.media.CallbackMedia;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaObject;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;

public class SkiPass {
    private final int stationId;
    private final String passId;
    private String name;

    public SkiPass(int stationId, String passId, String name) {
        this.stationId = stationId;
        this.passId = passId;
        this.name = name;
    }

    /**
     * For example, pass "ABC" at station 97 gives "ABC$cacheKey$97".
     */
    String cacheMetadataKey() {
        return passId + "$cacheKey$" + stationId;
    }

    /**
     * Returns null when the database has no station with this id.
     */
    public String getStationName(Context context) {
        Station station = getStation(context);
        if (station != null) {
            return station.getName();
        }
        return null;
    }

    private Station getStation(Context context) {
        return TrackingDBHelper.getInstance(context).getStationWithId(stationId);
    }

    /**
     * The task completes when the manager calls done: with the exception if one is given,
     * otherwise with the list and flag wrapped in MediaContent. If done is never called, the task
     * never completes.
     */
    Task<MediaContent> findMediaContent(Context context, final MediaType type, boolean forceLoading) {
        final TaskCompletionSource<MediaContent> mainTask = new TaskCompletionSource<>();

        SkiPassManager.getInstance(context).getSkiPassMedia(type, this, forceLoading,
                new CallbackMedia() {
                    @Override
                    public void done(Boolean downloaded, ArrayList<MediaObject> list, Exception exception) {
                        if (exception != null) {
                            mainTask.setError(exception);
                        } else {
                            // downloaded is unboxed into the boolean field local here, so it must
                            // not be null.
                            mainTask.setResult(new MediaContent(list, downloaded));
                        }
                    }
                });
        return mainTask.getTask();
    }

    public int getStationId() {
        return stationId;
    }

    public String getPassId() {
        return passId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Underscore-joined form, for example "ABC_97", unlike the cache key format.
     */
    public String getUniqueId() {
        return passId + "_" + stationId;
    }

    /**
     * Two passes are equal when both the pass id and the station id match, and the name is
     * ignored. passId on this side must be non-null, since equals is called on it.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SkiPass)) {
            return false;
        }

        final SkiPass otherSkiPass = (SkiPass) other;

        return this.passId.equals(otherSkiPass.passId) && (this.stationId == otherSkiPass.stationId);
    }

    static class MediaContent {
        ArrayList<MediaObject> medias;
        boolean local;

        MediaContent(ArrayList<MediaObject> medias, boolean local) {
            this.medias = medias;
            this.local = local;
        }
    }
}
