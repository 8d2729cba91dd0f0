/*
 * A started Service that, for each start, uploads the current user's tracks, badges and day
 * statistics, then stops that start id. Tracking files are read in turn: each is checked against
 * the still-locked badges, posted, then marked analysed and sent. Badges and days flagged unsent
 * are then posted in one request each, and flagged sent only after that request returns. When any
 * badge was unlocked, challenge percentages are recomputed before the broadcast.
 */
package fr.zenberel.skiplus.modules.tracking.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Tracking;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingPosition;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends what the device recorded to the Ski+ service, in the background: each tracking file not
 * yet analysed unlocks the badges its track meets (the day gets their points) and is posted; then
 * the badges won and the days not yet sent are posted. A new badge is announced by the broadcast
 * package name + BADGE_UNLOCKED_INTENT. The service stops once done.
 */
public class TrackingSyncService extends Service {

    /**
     * Appended to the package name to form the broadcast action, so receivers must build the same
     * string.
     */
    public static final String BADGE_UNLOCKED_INTENT = "BADGE_UNLOCKED_INTENT";

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service is used by starting it, not by binding to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronise(startId);
        // Not sticky: if the process is killed, the system does not restart the service; the next
        // start runs the next sync.
        return START_NOT_STICKY;
    }

    /**
     * Runs in the background, one run at a time.
     */
    void synchronise(int startId) {
        // Any failure is logged and swallowed, and stopSelf(startId) runs in every case. Passing
        // the id stops the service only if no later start has arrived.
        try {
            User user = UserHelper.getCurrentUser(this);
            if (user != null) {
                synchronise(user);
            }
        } catch (Exception e) {
            Logger.warn("Ski+ sync failed", e);
        } finally {
            stopSelf(startId);
        }
    }

    private void synchronise(User user) throws Exception {
        TrackingDBHelper db = TrackingDBHelper.getInstance(this);
        TrackingRestService rest = new TrackingRestService(this);
        String userPath = "/user/" + user.getId();

        boolean unlocked = false;
        // Loaded once for all files. A badge found by one file is removed from this list, so a
        // later file cannot unlock it again or add its points twice.
        List<Badge> locked = db.getBadgeList();
        for (TrackingFile file : db.getWaitingTrackingFile()) {
            Tracking tracking = TrackingFileHelper.readTrackingFile(this, file.getDate());
            // A file that reads as null is still marked analysed and sent below, so it is not
            // retried.
            if (tracking != null) {
                Statistic day = file.getStatistic();
                for (Iterator<Badge> iterator = locked.iterator(); iterator.hasNext(); ) {
                    Badge badge = iterator.next();
                    TrackingPosition position = firstPositionMeeting(badge, tracking.getTrack());
                    if (position != null) {
                        badge.setObtained(true);
                        badge.setSent(false);
                        badge.setDateObtained(position.getTime());
                        db.updateBadge(badge);
                        // The points go to the file's day, which is flagged unsent so its totals
                        // are posted again below; with no day, only the badge changes.
                        if (day != null) {
                            day.setPointsBadges(day.getPointsBadges() + badge.getPoints());
                            day.setSent(false);
                            db.updateStatistic(day);
                        }
                        iterator.remove();
                        unlocked = true;
                    }
                }
                // If this post throws, the whole run stops before the file is flagged, so the file
                // is read again next time.
                rest.executePost(userPath + "/tracking/" + tracking.getTimestamp(), tracking);
            }
            file.setAnalyzed(true);
            file.setSent(true);
            db.updateTrackingFile(file);
        }

        List<Badge> waitingBadges = db.getWaitingBadgeList();
        if (!waitingBadges.isEmpty()) {
            List<Map<String, Object>> badges = new ArrayList<>();
            for (Badge badge : waitingBadges) {
                Map<String, Object> sent = new HashMap<>();
                sent.put("id", badge.getId());
                sent.put("dateObtained", badge.getDateObtained());
                badges.add(sent);
            }
            // One request for all waiting badges: if it throws, none of them is flagged sent.
            rest.executePost(userPath + "/badges", badges);
            for (Badge badge : waitingBadges) {
                badge.setSent(true);
                db.updateBadge(badge);
            }
        }

        List<Statistic> waitingDays = new ArrayList<>();
        List<Map<String, Object>> days = new ArrayList<>();
        // waitingDays and days are filled together at the same indexes, so the rows flagged after
        // the post are exactly the ones sent.
        for (Statistic statistic : db.getStatistics(user.getId())) {
            if (!statistic.isSent()) {
                waitingDays.add(statistic);
                days.add(toJson(statistic));
            }
        }
        if (!days.isEmpty()) {
            rest.executePost(userPath + "/statistics", days);
            for (Statistic statistic : waitingDays) {
                statistic.setSent(true);
                db.updateStatistic(statistic);
            }
        }

        // Percentages are recomputed before the broadcast, so receivers read updated counts.
        if (unlocked) {
            db.computePercentage();
            sendBroadcast(new Intent(getPackageName() + BADGE_UNLOCKED_INTENT));
        }
    }

    /**
     * The first point of the track that meets the badge's criteria: "pos", a point inside the box
     * "lat1 lon1 lat2 lon2"; "spd", a speed of at least the value in km/h. Null when none does.
     */
    static TrackingPosition firstPositionMeeting(Badge badge, List<TrackingPosition> track) {
        try {
            if ("pos".equals(badge.getCriteriaType())) {
                // Splits on runs of whitespace after trimming, so "45.1 6.2 45.3 6.4" gives the
                // box between latitudes 45.1 and 45.3 and longitudes 6.2 and 6.4. The corners may
                // come in either order, because min and max are taken.
                String[] box = badge.getCriteriaValue().trim().split("\\s+");
                double lat1 = Double.parseDouble(box[0]), lon1 = Double.parseDouble(box[1]);
                double lat2 = Double.parseDouble(box[2]), lon2 = Double.parseDouble(box[3]);
                for (TrackingPosition position : track) {
                    if (position.getLatitude() >= Math.min(lat1, lat2) && position.getLatitude() <= Math.max(lat1, lat2)
                            && position.getLongitude() >= Math.min(lon1, lon2) && position.getLongitude() <= Math.max(lon1, lon2)) {
                        return position;
                    }
                }
            } else if ("spd".equals(badge.getCriteriaType())) {
                double kmh = Double.parseDouble(badge.getCriteriaValue().trim());
                for (TrackingPosition position : track) {
                    // Multiplying by 3.6 turns m/s into km/h: a point at 25 m/s reads as 90 km/h
                    // and meets a criterion of 90.
                    if (position.getSpeed() * 3.6 >= kmh) {
                        return position;
                    }
                }
            }
        } catch (RuntimeException e) {
            // A value with too few parts or non-numeric text lands here and counts as not met. An
            // unknown criteria type also falls through to null.
            Logger.warn("Unreadable criteria of badge " + badge.getId(), e);
        }
        return null;
    }

    private static Map<String, Object> toJson(Statistic statistic) {
        Map<String, Object> day = new HashMap<>();
        day.put("year", statistic.getYear());
        day.put("month", statistic.getMonth());
        day.put("day", statistic.getDay());
        // A day with no station is sent with stationId 0.
        day.put("stationId", statistic.getStation() != null ? statistic.getStation().getId() : 0);
        day.put("distance", statistic.getDistance());
        day.put("denivele", statistic.getDenivele());
        day.put("maxSpeed", statistic.getMaxSpeed());
        day.put("maxAltitude", statistic.getMaxAltitude());
        day.put("nbDown", statistic.getNbDown());
        day.put("duration", statistic.getDuration());
        day.put("pointsBadges", statistic.getPointsBadges());
        day.put("pointsDenivele", statistic.getPointsDenivele());
        return day;
    }
}
