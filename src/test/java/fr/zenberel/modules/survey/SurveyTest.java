/*
 * Drives the survey module through the running app against a local sample server, and checks what
 * it saves there. The tests cover the survey shown at start-up, its skip dialog, the list reached
 * from the menu, the passing over of surveys that cannot be shown, and screen ordering. The static
 * helpers poll the main activity or the SurveyActivity through RecordingCallback.await until a
 * fragment or view appears, then click views the way a user would. Intents are read from the
 * application's shared queue of started activities, so the order of startUpSurvey, open and
 * clearNextStartedActivities calls matters.
 */
package fr.zenberel.modules.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.modules.survey.core.model.Screen;
import fr.zenberel.modules.survey.core.model.ScreenComparator;
import fr.zenberel.modules.survey.ui.ScreenFragment;
import fr.zenberel.modules.survey.ui.SurveyActivity;
import fr.zenberel.modules.survey.ui.SurveyActivity_;
import fr.zenberel.modules.survey.ui.SurveyListFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Surveys as the user meets them, against the replacement server with the sample data: the one
 * the app shows at start-up, its skip choices, and the survey source's list in the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every entry of the sample menu
public class SurveyTest {

    /**
     * The sample data, with three more surveys that the runner must pass over: one ended, one
     * without screens, one not begun.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        // Runs after the base rule has filled dataDir with the sample data, so the extra survey
        // files land beside survey 500 and are served with it.
        @Override
        protected void before() throws Throwable {
            super.before();
            // Surveys 510 and 512 share this one START screen, so only their dates set them apart
            // from a showable survey, while 511 differs only by having an empty screens list.
            String screens = "\"screens\": [{\"id\": 1, \"position\": \"START\", \"text\": \"Too late\", \"answers\": []}]";
            write(510, "\"endDate\": \"2020-01-01T00:00:00.000Z\", " + screens);
            write(511, "\"screens\": []");
            write(512, "\"startDate\": \"2099-01-01T00:00:00.000Z\", " + screens);
        }

        private void write(int id, String fields) throws Exception {
            Path file = dataDir().resolve("cms/modulesurvey/application/3821/survey/" + id + ".json");
            // Wraps the fields in the server's envelope; write(511, "\"screens\": []") writes
            // {"data": {"id": 511, "screens": []}}.
            Files.write(file, ("{\"data\": {\"id\": " + id + ", " + fields + "}}").getBytes(StandardCharsets.UTF_8));
        }
    };

    /**
     * Starts the app and returns the survey it opens at start-up, or null when it opens none.
     */
    private static SurveyActivity startUpSurvey() {
        // Each call builds a new MainActivity over the same data directory, so a survey finished
        // or refused during an earlier call in the same test is already recorded.
        FragmentActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current(main) instanceof DashboardFragment);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drains started intents until it finds the survey activity, dropping every other start.
        // When the queue empties, intent becomes null and the loop stops.
        while (intent != null && !SurveyActivity_.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the tutorial starts too
        }
        // Returns null only when no SurveyActivity_ intent was queued during this start.
        return intent != null ? open(intent) : null;
    }

    private static SurveyActivity open(Intent intent) {
        // Fails fast when the next queued start belongs to some other activity, before the wrong
        // activity is built.
        assertEquals(SurveyActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SurveyActivity_.class, intent).setup().get();
    }

    private static Fragment current(FragmentActivity activity) {
        // Runs commits made with commit(), which are otherwise applied later, so that a screen
        // just replaced is the one found in R.id.container.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void awaitScreen(SurveyActivity survey, String text) {
        // Checks getView() first because requireView throws while the fragment has no view yet,
        // which would break the poll instead of letting it retry.
        RecordingCallback.await(() -> current(survey) instanceof ScreenFragment && current(survey).getView() != null
                && text.equals(((TextView) current(survey).requireView().findViewById(R.id.text)).getText().toString()));
    }

    private static void answer(SurveyActivity survey, String text) {
        ViewGroup answers = current(survey).requireView().findViewById(R.id.answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // Clicks every answer whose label matches exactly; when no label matches, nothing is
            // clicked.
            if (((TextView) answers.getChildAt(i)).getText().toString().equals(text)) {
                answers.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Taps the top bar's skip action, once the survey shows it.
     */
    private static void skip(SurveyActivity survey) {
        Toolbar toolbar = survey.findViewById(R.id.toolbar);
        // The skip item is polled for because the toolbar menu exists only once the survey has set
        // it up, and performIdentifierAction on a missing item does not run the skip.
        RecordingCallback.await(() -> toolbar.getMenu().findItem(R.id.menu_skip) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_skip, 0);
    }

    private static void choose(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the button click posted to the main looper, such as finishing the
        // activity, before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String postedAnswers() throws Exception {
        Path result = SERVER.dataDir().resolve("cms/modulesurvey/application/3821/survey/500/result.json");
        // Re-serialises only the answers array with compact JSON, so the result can be compared
        // with a string literal written without spaces.
        return new ObjectMapper().readTree(result.toFile()).get("answers").toString();
    }

    private static View menuButton(Toolbar toolbar) {
        // Returns the toolbar's first ImageButton child, or null when the toolbar has not added
        // one yet; the caller polls on that null.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects texts depth-first in child order. Buttons count too, since they extend
        // TextView, while views of other kinds add nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theStartUpSurveyAnsweredToItsEndIsPostedAndNotShownAgain() throws Exception {
        SurveyActivity survey = startUpSurvey();
        awaitScreen(survey, "How was your stay?");
        answer(survey, "Great");
        awaitScreen(survey, "Will you come back next winter?");
        answer(survey, "Yes");
        RecordingCallback.await(survey::isFinishing);
        // Each pair records a screen and the answer chosen on it; the path here runs from screen 1
        // through answer 11 to screen 3, answered with 31.
        assertEquals("[{\"screenId\":1,\"answerId\":11},{\"screenId\":3,\"answerId\":31}]", postedAnswers());

        // Once answered to its end, the survey is no longer started on the next launch.
        assertNull(startUpSurvey());
    }

    @Test
    public void skippingForLaterShowsTheSurveyAgainAtTheNextStartAndNeverDoesNot() {
        SurveyActivity survey = startUpSurvey();
        awaitScreen(survey, "How was your stay?");
        skip(survey);
        // The positive button only postpones: the second start shows the same first screen again.
        choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(survey.isFinishing());

        survey = startUpSurvey();
        awaitScreen(survey, "How was your stay?");
        skip(survey);
        // The negative button refuses the survey, so the third start opens no survey.
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(survey.isFinishing());

        assertNull(startUpSurvey());
    }

    @Test
    public void theMenuListsTheSourcesSurveysAndOneOpenedThereIsLeftAtOnce() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        RecordingCallback.await(() -> current(main) instanceof DashboardFragment && menuButton(toolbar) != null);
        // Drops the survey and tutorial starts queued at launch, so that the next
        // getNextStartedActivity is the one the list click causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        menuButton(toolbar).performClick();
        RecordingCallback.await(() -> current(main) instanceof MenuFragment);
        RecyclerView menu = current(main).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> texts(menu).contains("Surveys"));
        // Relies on each menu row giving exactly one text, so the index of "Surveys" in the
        // flattened list is also the index of its child row.
        menu.getChildAt(texts(menu).indexOf("Surveys")).performClick();

        RecordingCallback.await(() -> current(main) instanceof SurveyListFragment);
        RecyclerView list = current(main).requireView().findViewById(R.id.recyclerView);
        // Only two of the sample surveys are listed; the list is laid out asynchronously, hence
        // the poll on the child count.
        RecordingCallback.await(() -> list.getChildCount() == 2);
        assertEquals(List.of("Your stay", "Snow of the day"), texts(list));
        list.getChildAt(1).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Surveys opened from the list carry noIgnore, and the test then expects skip to finish at
        // once without asking later or never.
        assertTrue(intent.getBooleanExtra("noIgnore", false));
        SurveyActivity survey = open(intent);
        awaitScreen(survey, "How was the snow today?");
        assertEquals("Snow of the day", ((Toolbar) survey.findViewById(R.id.toolbar)).getTitle().toString());
        skip(survey);
        assertTrue(survey.isFinishing());
        // No dialog was shown, unlike skip on the start-up survey, which offers the postpone or
        // refuse choice.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void surveysOutOfTheirDatesOrWithoutScreensArePassedOver() {
        startUpSurvey();
        // Builds the intent directly with the three unshowable surveys ahead of survey 500. The
        // first screen reached must be survey 500's, so each of 510 to 512 was skipped in turn.
        SurveyActivity survey = open(SurveyActivity_.intent(RuntimeEnvironment.getApplication())
                .ids(new ArrayList<>(List.of(510, 511, 512, 500))).types(new ArrayList<>(List.of("POLL", "POLL", "POLL", "POLL"))).get());
        awaitScreen(survey, "How was your stay?");
    }

    @Test
    public void anAnswerLeadsToItsScreenWithItsProgressAndOnlyTheWayTakenIsPosted() throws Exception {
        SurveyActivity survey = startUpSurvey();
        ProgressBar progress = survey.findViewById(R.id.top_progress_bar);
        awaitScreen(survey, "How was your stay?");
        // The first screen's progress is 25; after the detour through screen 2 the bar reads 75.
        RecordingCallback.await(() -> progress.getProgress() == 25);
        answer(survey, "Great");
        awaitScreen(survey, "Will you come back next winter?");
        // Back returns to screen 1, and the answer given on screen 3 is dropped from what is
        // posted.
        survey.onBackPressed();
        awaitScreen(survey, "How was your stay?");
        answer(survey, "Could be better");
        awaitScreen(survey, "What should we improve first?");
        RecordingCallback.await(() -> progress.getProgress() == 75);
        answer(survey, "The restaurants");
        RecordingCallback.await(survey::isFinishing);
        // Only the path finally taken is posted, screen 1 with answer 12 then screen 2 with answer
        // 22, with nothing recorded for screen 3.
        assertEquals("[{\"screenId\":1,\"answerId\":12},{\"screenId\":2,\"answerId\":22}]", postedAnswers());
    }

    @Test
    public void screensStartWithTheStartScreenThenFollowTheirIdsThoseWithoutPositionLast() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // Uses the app's own mapper setup so that position parses into the same values the app
        // reads from the server.
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        List<Screen> screens = mapper.readValue("[{\"id\": 1}, {\"id\": 12, \"position\": \"END\"}, {\"id\": 3, \"position\": \"END\"}, "
                + "{\"id\": 40, \"position\": \"START\"}, {\"id\": 7, \"position\": \"END\"}]",
                new TypeReference<List<Screen>>() { });
        screens.sort(new ScreenComparator());
        // Traced: START id 40 comes first, then the END screens by ascending id (3, 7, 12), and id
        // 1, which has no position, comes last.
        assertEquals(List.of(40L, 3L, 7L, 12L, 1L), screens.stream().map(Screen::getId).toList());
    }
}
