/*
 * Holds one screen of a survey, read from the CMS with its answers. ScreenFragment shows it and
 * records the tapped answer in chosenAnswer, and setTheme can replace the theme. Equality and
 * hashing use only the id, so a Screen works as a map or set key whatever answer it holds.
 */
package fr.zenberel.modules.survey.core.model;

import java.util.List;

/**
 * One screen of a survey: a question and its answers, the survey's progress once it is shown (0 to
 * 1), and the answer the user chose. Screens are equal when their ids are.
 */
public class Screen {

    /**
     * The position of the screen a survey starts with.
     */
    public static final String POSITION_START = "START";

    private long id;
    private String position;
    private float progressValue;
    private String text;
    /**
     * Iterated in order by ScreenFragment, one button per answer; null gives a screen with no
     * buttons.
     */
    private List<Answer> answers;
    private Theme theme;
    private Answer chosenAnswer;

    public long getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public float getProgressValue() {
        return progressValue;
    }

    public String getText() {
        return text;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public Answer getChosenAnswer() {
        return chosenAnswer;
    }

    public void setChosenAnswer(Answer chosenAnswer) {
        this.chosenAnswer = chosenAnswer;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Screen && ((Screen) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
