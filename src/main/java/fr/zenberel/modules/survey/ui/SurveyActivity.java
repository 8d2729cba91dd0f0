/*
 * Shows a queue of surveys one at a time, walking the ids and types extras with currentSurvey.
 * Each survey is fetched through SurveyManager. If it is inside its date window and has screens,
 * its sorted screens are shown one by one as ScreenFragments in the container. Screens move
 * forward through the ScreenListener callbacks, and completing sends the results, marks the survey
 * answered and advances. The survey field is the only loaded flag: load returns early while it is
 * set, so gotoNextSurvey must clear it before loading again. Running past the last id, or any load
 * or send failure, finishes the activity.
 */
package fr.zenberel.modules.survey.ui;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.navigation.topbar.TopBarDelegate;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.survey.R;
import fr.zenberel.modules.survey.core.SurveyManager;
import fr.zenberel.modules.survey.core.model.Screen;
import fr.zenberel.modules.survey.core.model.ScreenComparator;
import fr.zenberel.modules.survey.core.model.Survey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * The layout must supply toolbar, top_progress_bar and container, and may supply retry_button.
 * types must have at least as many entries as ids, because load reads both at the same
 * currentSurvey index.
 */
@EActivity(resName = "survey_activity_survey")
public class SurveyActivity extends AbstractActivity implements ScreenFragment.ScreenListener, UIStateDelegate.OnStateChangeListener {

    @ViewById protected Toolbar toolbar;
    @ViewById protected ProgressBar topProgressBar;

    /**
     * Must be non-null and non-empty when the first load runs, since load indexes it without
     * checks. The order of this list is the order in which surveys are shown.
     */
    @Extra("ids")
    protected ArrayList<Integer> ids;

    @Extra("types")
    protected ArrayList<String> types;

    /**
     * When true, back always falls through to the default handling, and the skip item finishes
     * directly instead of offering the later/never dialog.
     */
    @Extra("noIgnore")
    protected boolean noIgnore = false;

    @Bean
    protected SurveyManager surveyManager;

    /**
     * Switches the container between loading, data and error states, and reports each change to
     * onStateChange.
     */
    private UIStateDelegate stateDelegate;
    /**
     * Null until a survey passes the checks in onDataLoaded, and null again after gotoNextSurvey.
     */
    private Survey survey;


    /**
     * Runs once the views are bound: it sets up the toolbar without an icon, creates the state
     * delegate on the container, wires retry and starts the first load.
     */
    @AfterViews
    protected void afterViews() {

        new ToolbarDelegate(toolbar)
                .init(this)
                .setIcon(null);

        stateDelegate = new UIStateDelegate(this, R.id.container);
        stateDelegate.setListener(this);

        // bind retry button to load()
        View retryButton = findViewById(R.id.retry_button);
        // The retry button is optional, so the lookup can return null.
        if (retryButton != null)
            retryButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { load(); } });

        load();
    }

    /**
     * Returns early when a survey is already held, so a retry press or a repeated call never
     * fetches twice. Until the data arrives, the skip item and the progress bar stay hidden.
     */
    @UiThread
    void load() {
        // do we already have it ?
        if (survey != null) return;

        displaySkipButton=false;
        supportInvalidateOptionsMenu();

        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        topProgressBar.setVisibility(View.GONE);

        surveyManager.retrieveSurvey(new ApiCache.Callback<Survey>() {

            @Override
            public void onDataRetrieved(Survey survey, DateTime dateTime, boolean wasInCache, Exception exception) {
                // The cache flag, timestamp and exception are not used, so cached and fresh data
                // take the same path.
                onDataLoaded(survey);
            }

            @Override
            public void onDataNotRetrieved(Exception exception) {
                onDataError();
            }
        }, ids.get(currentSurvey), types.get(currentSurvey));
    }


    /**
     * A single failed fetch or send ends the whole queue rather than skipping to the next survey.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onDataError() {
        finish();
    }


    /**
     * Shows a survey only when startDate < now < endDate, in milliseconds. For example, with start
     * 1000 and end 2000, a now of 1500 shows it, while 1000 or 2000 skip to the next survey. A
     * survey with no screens is skipped too.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void onDataLoaded(Survey pSurvey) {
        topProgressBar.setProgress(0);

        List<Screen> screens = pSurvey.getScreens();

        long now = System.currentTimeMillis();
        if (pSurvey.getStartDate() >= now || now >= pSurvey.getEndDate() || screens == null || screens.size() <= 0) {
            // try next survey
            gotoNextSurvey();
            return;
        }

        // Only a survey that passed the checks is kept, so a skipped survey leaves the field null.
        survey = pSurvey;
        survey.setType(types.get(currentSurvey));

        // Sorts in place so the start screen sits at index 0; the next line and onScreenDisplayed
        // both rely on that.
        Collections.sort(screens, new ScreenComparator());

        // set survey theme to every screen that has no theme
        for (Screen screen : screens) {
            // Screens without their own theme inherit the survey theme, before the first fragment
            // is created.
            if (screen.getTheme() == null) {
                screen.setTheme(survey.getTheme());
            }
        }

        // The first screen opens without sliding, so it is not pushed on the back stack.
        openScreen(screens.get(0), false);

        if (survey.getTheme() != null) {
            this.topProgressBar.setProgressDrawable(DrawableUtils.getTintedDrawable(this.topProgressBar.getProgressDrawable(), survey.getTheme().getProgressBarColor()));
        }

        topProgressBar.setVisibility(View.VISIBLE);
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
        invalidateOptionsMenu();
    }

    /**
     * findScreen returns null for an unknown id, and updateProgressBar then leaves the bar as it
     * is.
     */
    @Override public void onNextScreen(long id) {
        openScreen(findScreen(id), true);
    }

    /**
     * Does nothing if no survey is loaded. On a successful send, the survey id is recorded as
     * answered before moving on.
     */
    @Override public void onComplete() {
        if (survey != null) {
            surveyManager.sendSurveyResults(survey, new ApiCache.Callback<Void>() {
                @Override
                public void onDataRetrieved(Void aVoid, DateTime dateTime, boolean wasInCache, Exception e) {
                    SurveyManager.markAsAlreadyAnswered(SurveyActivity.this, survey.getId());
                    gotoNextSurvey();
                }

                @Override
                public void onDataNotRetrieved(Exception e) {
                    onDataError();
                }
            });
        }
    }


    /**
     * Advances the index and clears survey so that load will fetch. For example, with two ids,
     * going from 0 to 1 loads the second survey, and going from 1 to 2 finishes. The old fragment
     * is removed so its screen does not stay visible during loading.
     */
    private void gotoNextSurvey() {
        ++currentSurvey;
        survey = null;
        if (currentSurvey < ids.size()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commit();
            }
            load();
        }
        else {
            finish();
        }
    }


    /**
     * Scans linearly by id and returns null when there is no survey, no screen list or no match.
     */
    private Screen findScreen(long id) {
        if (survey != null) {
            List<Screen> screens = survey.getScreens();
            if (screens != null) {
                for (Screen screen : screens) {
                    if (screen.getId() == id) {
                        return screen;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Updates the progress bar first, then replaces the container content. With slide, the four
     * animations cover enter, exit, pop-enter and pop-exit, and the transaction goes on the back
     * stack so back returns to the previous screen.
     */
    private void openScreen(Screen screen, boolean slide) {
        updateProgressBar(screen);
        ScreenFragment screenFragment = ScreenFragment.newInstance();
        screenFragment.setScreen(screen, this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (slide) {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        }
        transaction.replace(R.id.container, screenFragment, null);
        if (slide) {
            transaction.addToBackStack(null);
        }
        try {
            transaction.commit();
        }
        catch (Exception e) {
            // commit failures are ignored
        }
    }


    // ajustements that need to be done when a new screen (fragment) has been displayed
    private void onScreenDisplayed() {
        // Triggered by back-stack changes, it resyncs the progress bar with the fragment now
        // shown. It shows skip only when that fragment holds the first sorted screen of the first
        // survey, so popping back to that screen brings the skip item back.
        ScreenFragment screenFragment = (ScreenFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (screenFragment != null) {
            updateProgressBar(screenFragment.getScreen());
            List<Screen> list = survey == null ? null : survey.getScreens();
            displaySkipButton = currentSurvey == 0 && list != null && screenFragment.getScreen() != null && screenFragment.getScreen().equals(list.get(0));
            supportInvalidateOptionsMenu();
        }
    }

    private void updateProgressBar(Screen screen) {
        if (screen != null) {
            // The progress value is scaled by 100 and rounded; for example, 0.35 animates the bar
            // to 35. With autoCancel, a new animation on the same property cancels one still
            // running.
            ObjectAnimator animation = ObjectAnimator.ofInt(topProgressBar, "progress", Math.round(screen.getProgressValue() * 100));
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAutoCancel(true);
            animation.start();
        }
    }



    /**
     * Registered only between onResume and onPause, so back-stack changes while paused do not
     * update the bar or menu.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            onScreenDisplayed();
        }
    };

    /**
     * Back is ignored while loading. Otherwise the fragment's onBackPressed runs first, and the
     * activity handles back only if the fragment did not consume it or noIgnore is true.
     */
    @Override
    public void onBackPressed() {

        ScreenFragment screenFragment = (ScreenFragment) getSupportFragmentManager().findFragmentById(R.id.container);

        if (stateDelegate.getState() == UIStateDelegate.UIState.LOADING) {
            return; // if loading, nothing happens when back is pressed
        }

        if (screenFragment == null || !screenFragment.onBackPressed() || noIgnore == true) {
            super.onBackPressed();
        }
    }


    /**
     * If a survey finished loading while no fragment was in the container, onDataLoaded runs
     * again, which re-sorts the screens and opens the first one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // screen not displayed, but the load is already finished ?
        if (survey != null &&
                getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            onDataLoaded(survey);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }




    /** for the skip button (first screen) **/

    private boolean displaySkipButton;
    /**
     * Index into ids and types; it starts at 0 and only ever increases.
     */
    private int currentSurvey;

    /**
     * The menu is rebuilt on every invalidate, and the skip item is added only while
     * displaySkipButton is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (displaySkipButton) {
            MenuItem skipButton = menu.add(0, R.id.menu_skip, 0, R.string.lp_survey_skip);
            skipButton.setIcon(R.drawable.lp_common_close);
            skipButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        TopBarDelegate.colorMenuIcons(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Skip either closes directly (noIgnore) or asks the user. "Later" just finishes, while
        // "never" marks every non-null id in the list as ignored at startup, including surveys not
        // reached yet.
        if (item.getItemId() == R.id.menu_skip) {
            if(noIgnore == true) {
                finish();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.lp_survey_skip_message)
                        .setPositiveButton(R.string.lp_survey_skip_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.lp_survey_skip_never, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                for (Integer surveyToIgnore : ids) { if (surveyToIgnore != null) SurveyManager.markAsIgnoredAtStartup(SurveyActivity.this, surveyToIgnore); }
                                finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStateChange(UIStateDelegate.UIState state) {
        // Skip is shown in the error state or on the first survey. For example, loading survey
        // index 1 hides it, but an error there shows it.
        displaySkipButton = state == UIStateDelegate.UIState.ERROR || currentSurvey == 0;
        supportInvalidateOptionsMenu();
    }

}
