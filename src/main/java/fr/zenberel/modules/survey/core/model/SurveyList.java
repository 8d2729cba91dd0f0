/*
 * Holds the survey list of one source as the CMS returns it inside a ResultDTO; SurveyListFragment
 * shows each entry and passes its id and type to SurveyActivity_.
 */
package fr.zenberel.modules.survey.core.model;

import java.util.List;

/**
 * The surveys of a survey source, as its list shows them.
 */
public class SurveyList {

    private List<Entry> surveys;

    public List<Entry> getSurveys() {
        return surveys;
    }

    /**
     * A survey of the list: what the runner asks for (id, type) and the name shown.
     */
    public static class Entry {

        private int id;
        private String type;
        private String name;

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
