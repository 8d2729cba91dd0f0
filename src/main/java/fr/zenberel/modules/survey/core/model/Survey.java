/*
 * Holds a survey ready to be run. Everything but the type is fixed by the constructor, and the
 * type stays null until setType is called, which makes it the only mutable part.
 */
package fr.zenberel.modules.survey.core.model;

import java.util.List;

/**
 * A survey as the runner shows it: its screens, the dates it may be answered between (millis) and
 * its theme; the type is the one it was asked for with.
 */
public class Survey {

    private final int id;
    private final long startDate;
    private final long endDate;
    private final Theme theme;
    private final List<Screen> screens;
    private String type;

    /**
     * Stores every argument as given, without checks or copies, so changes to the screens list
     * show through getScreens.
     */
    public Survey(int id, long startDate, long endDate, Theme theme, List<Screen> screens) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.theme = theme;
        this.screens = screens;
    }

    public int getId() {
        return id;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * Long.MAX_VALUE for a survey without an end date.
     */
    public long getEndDate() {
        return endDate;
    }

    public Theme getTheme() {
        return theme;
    }

    public List<Screen> getScreens() {
        return screens;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
