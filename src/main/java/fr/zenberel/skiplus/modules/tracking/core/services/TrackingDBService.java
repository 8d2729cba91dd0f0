/*
 * Runs one sync, in this order. It reads the timestamps from ConfigHelper, asks
 * TrackingRestService for changes, and writes stations, shapes, badges and challenge links through
 * the TrackingDBHelper DAOs. The status is checked before any write, so a refused sync changes
 * nothing. The timestamps move only after every write, so a failure midway repeats the same range
 * next time. deleteStatistic likewise goes to the server first and the database second.
 */
package fr.zenberel.skiplus.modules.tracking.core.services;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import fr.zenberel.modules.common.utils.ThreadUtils;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.core.rest.exception.CGUNotAcceptedException;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.BadgeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ChallengeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Location;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Brings the local Ski+ database in line with the server, synchronously (call it off the main
 * thread).
 */
public class TrackingDBService {

    /**
     * Told whether a change reached the server and the database.
     */
    public interface Callback {
        /**
         * Called on the thread that ran deleteStatistic, not moved to the main thread.
         */
        void onSucceed();

        void onFailed();
    }

    private final Context context;
    private final TrackingRestService restService;

    public TrackingDBService(Context context) {
        this.context = context;
        this.restService = new TrackingRestService(context);
    }

    /**
     * Fetches the stations (with their shapes), badges and challenges changed since the last sync
     * and stores them: a station keeps its favourite flag, a badge won on the device stays won.
     * Then the sync timestamps take the server's, the challenges' counts and percentages are
     * computed, and the callback is told on the main thread.
     *
     * @throws CGUNotAcceptedException when the server asks for the terms to be accepted
     *                                 (statut -10 to -12)
     * @throws IOException             when the server cannot be reached or refuses
     */
    public void updateDatabase(fr.zenberel.modules.common.callback.Callback callback) throws CGUNotAcceptedException, IOException, SQLException {
        ConfigHelper config = ConfigHelper.getInstance(context);
        TrackingDBHelper db = TrackingDBHelper.getInstance(context);
        JsonNode answer = restService.sync(UserHelper.getCurrentUserId(context), config.getTimestampForStation(),
                config.getTimestampForBadge(), config.getTimestampForChallenge());
        // A missing statut reads as 0 and counts as success.
        int statut = answer.path("statut").asInt();
        // The range is checked first: -11 throws CGUNotAcceptedException, while -1 or -13 throw a
        // plain IOException.
        if (statut <= -10 && statut >= -12) {
            throw new CGUNotAcceptedException(statut);
        } else if (statut != 0) {
            throw new IOException("Sync refused, statut " + statut);
        }

        Dao<Station, Integer> stationDao = db.getStationDao();
        Dao<Location, Integer> locationDao = db.getDao(Location.class);
        // path returns an empty node for an absent key, so a missing list skips the loop.
        for (JsonNode node : answer.path("stations")) {
            Station station = TrackingRestService.MAPPER.convertValue(node, Station.class);
            Station old = stationDao.queryForId(station.getId());
            // The favourite flag is copied from the stored row before the server's copy is saved
            // over it; otherwise saving would drop the stored flag.
            if (old != null) {
                station.setFavorite(old.isFavorite());
            }
            stationDao.createOrUpdate(station);
            // The shape is replaced, not merged. The station's old points are deleted, then one
            // Location is created per point in the order sent, so a station sent without a shape
            // ends with none.
            DeleteBuilder<Location, Integer> oldShape = locationDao.deleteBuilder();
            oldShape.where().eq("station_id", station.getId());
            oldShape.delete();
            for (JsonNode point : node.path("shape")) {
                locationDao.create(new Location(station, point.path("latitude").asDouble(), point.path("longitude").asDouble()));
            }
        }

        Dao<Badge, Integer> badgeDao = db.getBadgeDao();
        for (JsonNode node : answer.path("badges")) {
            Badge badge = TrackingRestService.MAPPER.convertValue(node, Badge.class);
            Badge old = badgeDao.queryForId(badge.getId());
            // A badge already won on the device keeps its date and sent flag, even if the server
            // says it is not won. A badge the server reports as won is marked sent, since the
            // server already has it.
            if (old != null && old.isObtained()) {
                badge.setObtained(true);
                badge.setDateObtained(old.getDateObtained());
                badge.setSent(old.isSent());
            } else if (badge.isObtained()) {
                badge.setSent(true);
            }
            badgeDao.createOrUpdate(badge);
        }

        Dao<Challenge, Integer> challengeDao = db.getChallengeDao();
        Dao<BadgeChallenge, Integer> badgeChallengeDao = db.getDao(BadgeChallenge.class);
        Dao<ChallengeChallenge, Integer> challengeChallengeDao = db.getDao(ChallengeChallenge.class);
        for (JsonNode node : answer.path("challenges")) {
            Challenge challenge = TrackingRestService.MAPPER.convertValue(node, Challenge.class);
            // A stationId of 0, or none, leaves the challenge without a station; otherwise a
            // Station holding only the id serves as the link.
            int stationId = node.path("stationId").asInt();
            challenge.setStation(stationId != 0 ? new Station(stationId) : null);
            challengeDao.createOrUpdate(challenge);

            // The badge links are rebuilt from scratch. This challenge's rows are deleted, then
            // recreated, each pointing at a Badge that holds only its id.
            DeleteBuilder<BadgeChallenge, Integer> oldBadges = badgeChallengeDao.deleteBuilder();
            oldBadges.where().eq("CHALLENGE_ID", challenge.getId());
            oldBadges.delete();
            for (JsonNode link : node.path("badges")) {
                BadgeChallenge badgeChallenge = TrackingRestService.MAPPER.convertValue(link, BadgeChallenge.class);
                Badge badge = new Badge();
                badge.setId(link.path("id").asInt());
                badgeChallenge.setBadge(badge);
                badgeChallenge.setChallenge(challenge);
                badgeChallengeDao.create(badgeChallenge);
            }

            // Child challenges are rebuilt the same way: each child id becomes one
            // ChallengeChallenge row under this parent.
            DeleteBuilder<ChallengeChallenge, Integer> oldChildren = challengeChallengeDao.deleteBuilder();
            oldChildren.where().eq("PARENT_ID", challenge.getId());
            oldChildren.delete();
            for (JsonNode childId : node.path("children")) {
                Challenge child = new Challenge();
                child.setId(childId.asInt());
                challengeChallengeDao.create(new ChallengeChallenge(challenge, child));
            }
        }

        // A missing timestamp reads as 0 and is stored as such.
        long timestamp = answer.path("timestamp").asLong();
        config.setTimestampForStation(timestamp);
        config.setTimestampForBadge(timestamp);
        config.setTimestampForChallenge(timestamp);

        computePercentages(db);
        // executeOnUi hands the callback to the main thread after all the work here is done on the
        // caller's thread.
        ThreadUtils.executeOnUi(callback::done);
    }

    /**
     * A parent's counts are read from its children's stored ones: computing again until nothing
     * changes fills the tree from its leaves up.
     */
    private static void computePercentages(TrackingDBHelper db) throws SQLException {
        // before starts as null, so at least two passes run. The loop ends when a pass yields the
        // same list of badge counts as the pass before it.
        List<Integer> before = null;
        while (true) {
            db.computePercentage();
            List<Integer> counts = new ArrayList<>();
            for (Challenge challenge : db.getChallengeDao().queryForAll()) {
                counts.add(challenge.getNbBadge());
            }
            if (counts.equals(before)) {
                return;
            }
            before = counts;
        }
    }

    /**
     * Removes the day from the server, then from the database; a failed request leaves it.
     */
    public void deleteStatistic(Statistic statistic, Callback callback) {
        // Zero-pads each part, so month 3 and day 7 become 03 and 07 after the four-digit year.
        // Locale.ROOT keeps ASCII digits whatever the device language.
        String day = String.format(Locale.ROOT, "%04d%02d%02d", statistic.getYear(), statistic.getMonth(), statistic.getDay());
        try {
            restService.removeStatistic(UserHelper.getCurrentUserId(context), day);
        } catch (IOException e) {
            callback.onFailed();
            return;
        }
        // Reached only after the server call returns, so a failed request never removes the local
        // row.
        TrackingDBHelper.getInstance(context).deleteStatistic(statistic);
        callback.onSucceed();
    }
}
