/*
 * Holds a year, a month and a day, given once to the constructor and never changed, as a BaseItem
 * so it can sit among other items.
 */
package fr.zenberel.modules.skiplus.core.model;

import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * A link to the tracking of a day (data/tracking?date=yyyyMMdd).
 */
public class TrackingDeepLink extends BaseItem {
    private final int year;
    private final int month;
    private final int day;

    public TrackingDeepLink(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
