/*
 * Holds one answer of a survey screen; ScreenFragment puts its text on a button and, on a tap,
 * hands next to its listener.
 */
package fr.zenberel.modules.survey.core.model;

/**
 * An answer offered by a screen: its text and the screen it leads to (none ends the survey).
 */
public class Answer {

    private long id;
    private String text;
    private Long next;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * The id of the next screen, or null when this answer completes the survey.
     */
    public Long getNext() {
        return next;
    }
}
