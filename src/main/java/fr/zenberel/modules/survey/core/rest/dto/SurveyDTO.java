/*
 * Holds a survey as deserialized from the CMS answer to getSurvey, with Joda dates that are null
 * when absent, and with screens and theme read straight into the model types Screen and Theme.
 */
package fr.zenberel.modules.survey.core.rest.dto;

import fr.zenberel.modules.survey.core.model.Screen;
import fr.zenberel.modules.survey.core.model.Theme;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A survey as the CMS serves it; dates are optional.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class SurveyDTO {

    private int id;
    private DateTime startDate;
    private DateTime endDate;
    private Theme theme;
    private List<Screen> screens;

    public int getId() {
        return id;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public Theme getTheme() {
        return theme;
    }

    public List<Screen> getScreens() {
        return screens;
    }
}
