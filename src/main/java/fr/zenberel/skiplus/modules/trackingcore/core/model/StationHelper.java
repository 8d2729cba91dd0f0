/*
 * Keeps station choices in static fields shared by every screen for the life of the process, and
 * looks stations up through TrackingDBHelper. getDefaultStation falls back from the client's
 * resort station to the saved one, then to the out-of-resort row.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

import fr.zenberel.modules.common.config.ClientConfig;

/**
 * The stations the screens share: the one saved as the user's (the resort's, or the one where a
 * fix fell), the one chosen in the stations list, and the stations' sync time.
 */
public abstract class StationHelper {

    /**
     * The station of the statistics recorded out of any known resort.
     */
    public static final int OUT_OF_RESORT_STATION_ID = 131;

    /**
     * Static and not persisted by this class, so it stays null until setSavedStation is called in
     * this process.
     */
    private static Station savedStation;
    private static Station chosenStation;
    private static boolean isChoosingStation;

    public static Station getSavedStation() {
        return savedStation;
    }

    public static void setSavedStation(Station station) {
        savedStation = station;
    }

    /**
     * The station whose shape holds the position, or null.
     */
    public static Station getCurrentStation(Context context, double latitude, double longitude) {
        return TrackingDBHelper.getInstance(context).searchStationByLocation(latitude, longitude);
    }

    /**
     * The resort's station, else the saved one, else the out-of-resort station (null when the
     * database lacks it).
     */
    public static Station getDefaultStation(Context context) {
        TrackingDBHelper db = TrackingDBHelper.getInstance(context);
        Station station = null;
        // isNotResort false means the client is a resort, so its skiPlusResortId is looked up; a
        // missing row still falls through to the saved station.
        if (!ClientConfig.getInstance().isNotResort()) {
            station = db.getStationWithId(ClientConfig.getInstance().skiPlusResortId);
        }
        if (station == null) {
            station = savedStation;
        }
        if (station == null) {
            station = db.getStationWithId(OUT_OF_RESORT_STATION_ID);
        }
        return station;
    }

    /**
     * Only forwards the value to ConfigHelper; it is kept there, not here.
     */
    public static void setTimestamp(long timestamp, Context context) {
        ConfigHelper.getInstance(context).setTimestampForStation(timestamp);
    }

    public static boolean getIsChoosingStation() {
        return isChoosingStation;
    }

    /**
     * A flag only: nothing in this class reads it to change the other lookups.
     */
    public static void setIsChoosingStation(boolean choosing) {
        isChoosingStation = choosing;
    }

    public static Station getChosenStation() {
        return chosenStation;
    }

    public static void setChosenStation(Station station) {
        chosenStation = station;
    }
}
