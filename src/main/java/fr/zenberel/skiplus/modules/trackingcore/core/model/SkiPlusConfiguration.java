/*
 * Holds the Ski+ settings as one process-wide object. getInstance creates it on first use. load
 * resets every field to its default, then overwrites each value the source provides, and the
 * getters hand out the current values. Enum names go through valueOf, which ignores case and
 * surrounding spaces and falls back on a default.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import fr.zenberel.modules.common.config.Source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The settings of the Ski+ source in use, read from its arguments: "mode" (the first screen),
 * "categories" (comma-separated rows of the home; all when absent), "displaySpeed",
 * "stopTrackingOutside" (stop recording out of the station's shape) and "zoneId" (of the media).
 * One instance is shared; each load replaces what an earlier one read.
 */
public class SkiPlusConfiguration implements Serializable {

    public enum Mode {
        ACTIVITY, BANNER, PHOTO, VIDEO, FRIENDS
    }

    public enum Category {
        BRAND, POINTS, CHALLENGE, PHOTO, VIDEO, FRIENDS
    }

    /**
     * Created on the first getInstance call and kept for the process; load changes it in place, so
     * every holder sees the new values.
     */
    private static SkiPlusConfiguration instance;

    private Mode mode = Mode.ACTIVITY;
    private List<Category> visibleCategories = new ArrayList<>(Arrays.asList(Category.values()));
    private boolean displaySpeed = true;
    private boolean stopTrackingOutside = false;
    private int zoneId = 0;

    public static SkiPlusConfiguration getInstance() {
        if (instance == null) {
            instance = new SkiPlusConfiguration();
        }
        return instance;
    }

    /**
     * Reads the source's arguments; a null source or an unknown value leaves the defaults.
     */
    public void load(Source source) {
        // Defaults are restored before reading, so a key absent from this source, or a null
        // source, never keeps a value read from an earlier one.
        mode = Mode.ACTIVITY;
        visibleCategories = new ArrayList<>(Arrays.asList(Category.values()));
        displaySpeed = true;
        stopTrackingOutside = false;
        zoneId = 0;
        if (source == null) {
            return;
        }
        mode = valueOf(Mode.class, source.getString("mode"), Mode.ACTIVITY);
        String categories = source.getString("categories");
        if (categories != null) {
            visibleCategories = new ArrayList<>();
            // Each comma-separated name is matched on its own and unknown names are dropped:
            // "photo, video, x" gives [PHOTO, VIDEO], and an empty string gives an empty list
            // because its single empty piece matches no category.
            for (String name : categories.split(",")) {
                Category category = valueOf(Category.class, name, null);
                if (category != null) {
                    visibleCategories.add(category);
                }
            }
        }
        displaySpeed = source.getBoolean("displaySpeed", true);
        stopTrackingOutside = source.getBoolean("stopTrackingOutside", false);
        // intValue keeps only the low 32 bits of the long read.
        zoneId = source.getLong("zoneId", 0L).intValue();
    }

    private static <E extends Enum<E>> E valueOf(Class<E> type, String name, E defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        try {
            // Trimmed and upper-cased with Locale.ROOT, so " banner" matches BANNER whatever the
            // device's language; a name matching no constant throws, and the default is returned.
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * The live list, not a copy: changes made through it last until the next load.
     */
    public List<Category> getVisibleCategories() {
        return visibleCategories;
    }

    public boolean shouldDisplaySpeed() {
        return displaySpeed;
    }

    public boolean shouldStopTrackingWhenLeavingPerimeter() {
        return stopTrackingOutside;
    }

    public int getZoneId() {
        return zoneId;
    }
}
