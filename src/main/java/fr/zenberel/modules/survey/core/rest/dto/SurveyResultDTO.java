/*
 * Collects a user's answers for posting through SurveyService.sendSurvey. The identity fields are
 * fixed at construction, and each addAnswer call appends one screen and answer pair.
 */
package fr.zenberel.modules.survey.core.rest.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers a user gave to a survey, as posted to the CMS: the answer chosen on each screen of
 * the way the user went.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class SurveyResultDTO {

    private final int surveyId;
    private final String type;
    private final String uid;
    private final String language;
    // Keeps the order of the addAnswer calls; a screen added twice is kept twice, and a result
    // built with no calls holds an empty list.
    private final List<ScreenAnswer> answers = new ArrayList<>();

    public SurveyResultDTO(int surveyId, String type, String uid, String language) {
        this.surveyId = surveyId;
        this.type = type;
        this.uid = uid;
        this.language = language;
    }

    public void addAnswer(long screenId, long answerId) {
        answers.add(new ScreenAnswer(screenId, answerId));
    }

    /**
     * The answer chosen on one screen.
     */
    public static class ScreenAnswer {

        private final long screenId;
        private final long answerId;

        ScreenAnswer(long screenId, long answerId) {
            this.screenId = screenId;
            this.answerId = answerId;
        }
    }
}
