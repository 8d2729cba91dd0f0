/*
 * Talks to the survey API through a SurveyRepository and keeps two flags per survey in a private
 * preferences file. retrieveSurvey turns the repository's SurveyDTO into a Survey, and
 * retrieveSurveyList passes the list request through with this manager's source id.
 * sendSurveyResults follows the chosen answers from screen to screen before posting them. The
 * static mark and check methods need only a Context, so they work without a manager, and each flag
 * is stored under a prefix followed by the survey id.
 */
package fr.zenberel.modules.survey.core;

import android.content.Context;
import android.content.SharedPreferences;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.language.LanguageHelper;
import fr.zenberel.modules.survey.core.model.Answer;
import fr.zenberel.modules.survey.core.model.Screen;
import fr.zenberel.modules.survey.core.model.Survey;
import fr.zenberel.modules.survey.core.model.SurveyList;
import fr.zenberel.modules.survey.core.rest.SurveyRepository;
import fr.zenberel.modules.survey.core.rest.dto.SurveyDTO;
import fr.zenberel.modules.survey.core.rest.dto.SurveyResultDTO;

import java.util.List;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.joda.time.DateTime;

/**
 * Loads the surveys and their lists, posts the answers, and keeps in the preferences which surveys
 * were answered and which the user asked never to be shown at start-up again.
 */
@EBean
public class SurveyManager extends AbstractManager {

    private static final String PREFERENCES = "survey";
    /**
     * The survey id is appended to each prefix, so survey 12 is stored under answered_12 and
     * ignoredAtStartup_12.
     */
    private static final String KEY_ANSWERED = "answered_";
    private static final String KEY_IGNORED = "ignoredAtStartup_";

    /**
     * Filled by the generated subclass; sendSurveyResults reads it to get the uid.
     */
    @RootContext
    Context context;

    /**
     * One repository per manager, created together with the manager.
     */
    private final SurveyRepository repository = new SurveyRepository();

    /**
     * Loads a survey of the application, asked for with its type.
     */
    public void retrieveSurvey(final ApiCache.Callback<Survey> callback, Integer id, String type) {
        repository.getSurvey(id, type, CacheStrategy.ASYNC_IF_NEEDED, new ApiCache.Callback<SurveyDTO>() {
            @Override
            public void onDataRetrieved(SurveyDTO dto, DateTime expirationDate, boolean wasInCache, Exception e) {
                // A missing start date becomes 0 and a missing end date becomes Long.MAX_VALUE, so
                // a survey without dates counts as open from the epoch on with no end. The
                // repository's expiration date, cache flag and exception are passed on unchanged.
                callback.onDataRetrieved(new Survey(dto.getId(),
                        dto.getStartDate() != null ? dto.getStartDate().getMillis() : 0,
                        dto.getEndDate() != null ? dto.getEndDate().getMillis() : Long.MAX_VALUE,
                        dto.getTheme(), dto.getScreens()), expirationDate, wasInCache, e);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                // The failure is forwarded as it is, and no Survey is built.
                callback.onDataNotRetrieved(e);
            }
        });
    }

    /**
     * Loads the surveys of this manager's source, with a cache strategy or a maximum age.
     */
    public void retrieveSurveyList(ApiCache.Callback<SurveyList> callback, int maxCache) {
        // maxCache goes to the repository unchanged, and the source id comes from getSourceId of
        // the parent manager.
        repository.getSurveyList(getSourceId(), maxCache, callback);
    }

    /**
     * Posts the answers chosen along the way from the survey's first screen (its screens sorted) to
     * the screen whose answer completed it; answers left behind by going back are not posted.
     */
    public void sendSurveyResults(Survey survey, final ApiCache.Callback<Void> callback) {
        // The result carries the survey id and type, the uid from the settings manager and the
        // current two-letter language code.
        SurveyResultDTO result = new SurveyResultDTO(survey.getId(), survey.getType(),
                SettingsManager_.getInstance_(context).getUid(), LanguageHelper.getLanguageISO2Value());
        List<Screen> screens = survey.getScreens();
        // screens must hold at least one screen, because the walk starts at the first one in list
        // order.
        Screen screen = screens.get(0);
        // The walk stops at a screen with no chosen answer, at an answer whose next id matches no
        // screen, or after as many steps as there are screens, which also ends a chain that loops
        // back. Example: with screens 1, 2 and 3, where 1 is answered toward 3 and 3 is answered
        // with no next screen, answers for 1 and 3 are posted, and 2 is skipped even if it holds
        // an old choice.
        for (int i = 0; i < screens.size() && screen != null && screen.getChosenAnswer() != null; i++) {
            Answer answer = screen.getChosenAnswer();
            result.addAnswer(screen.getId(), answer.getId());
            // Cleared before the search, so a next id that matches no screen ends the walk.
            screen = null;
            for (Screen candidate : screens) {
                // There is no break, so if several screens share the next id, the last one in the
                // list wins.
                if (answer.getNext() != null && candidate.getId() == answer.getNext()) {
                    screen = candidate;
                }
            }
        }
        // The response body is closed and discarded, and the caller gets null data with the same
        // expiration date, cache flag and exception.
        repository.sendSurvey(survey.getId(), result, new ApiCache.Callback<ResponseBody>() {
            @Override
            public void onDataRetrieved(ResponseBody body, DateTime expirationDate, boolean wasInCache, Exception e) {
                body.close();
                callback.onDataRetrieved(null, expirationDate, wasInCache, e);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                callback.onDataNotRetrieved(e);
            }
        });
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value changes at once, so
     * isAlreadyAnswered in the same process sees the mark immediately.
     */
    public static void markAsAlreadyAnswered(Context context, int surveyId) {
        getPreferences(context).edit().putBoolean(KEY_ANSWERED + surveyId, true).apply();
    }

    /**
     * An id that was never marked reads false.
     */
    public static boolean isAlreadyAnswered(Context context, int surveyId) {
        return getPreferences(context).getBoolean(KEY_ANSWERED + surveyId, false);
    }

    /**
     * The Integer is turned into text by the concatenation, so a null id stores the key
     * ignoredAtStartup_null.
     */
    public static void markAsIgnoredAtStartup(Context context, Integer surveyId) {
        getPreferences(context).edit().putBoolean(KEY_IGNORED + surveyId, true).apply();
    }

    public static boolean isIgnoredAtStartup(Context context, int surveyId) {
        return getPreferences(context).getBoolean(KEY_IGNORED + surveyId, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app, and every Context of the app reaches the same
        // file by this name.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
