/*
 * A static record of the foreground activity is set on resume and cleared on pause. It lets one
 * countdown, shared by all activities, relaunch the app from whichever screen is showing when time
 * runs out; on a kiosk, each resume and each touch restarts it. The class also puts a start title
 * on the toolbar, toggles a loading view and swaps fragments in its container.
 */
package fr.zenberel.modules.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.KioskConfigurationManager;

/**
 * The base of the app's activities. It shows a loading indicator on demand and, on a kiosk, brings
 * the app back to its start screen after the configured time without a touch.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so the countdown fires on the UI thread whichever thread starts
     * it.
     */
    private static final Handler IDLE_HANDLER = new Handler(Looper.getMainLooper());
    private static Activity resumedActivity;
    private static final Runnable RETURN_TO_START = new Runnable() {
        @Override
        public void run() {
            // When nothing is in the foreground, as with the app in the background, the countdown
            // does nothing.
            if (resumedActivity != null) {
                Intent intent = resumedActivity.getPackageManager().getLaunchIntentForPackage(resumedActivity.getPackageName());
                if (intent != null) {
                    // CLEAR_TASK with NEW_TASK ends the current task and starts the launch
                    // activity in a fresh one, so back cannot return to earlier screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    resumedActivity.startActivity(intent);
                }
            }
        }
    };

    protected long sourceId;

    protected String overidedTitle;

    /**
     * Starts again the kiosk's countdown back to the start screen.
     */
    public static void startIdleTimer() {
        // Removing the pending return first keeps a single countdown; otherwise each touch would
        // add one more.
        cancelIdleTimer();
        KioskConfigurationManager.KioskConfiguration configuration = KioskConfigurationManager.getInstance().getConfiguration();
        // Without a kiosk configuration, the delay falls back to 60000 ms, one minute.
        IDLE_HANDLER.postDelayed(RETURN_TO_START, configuration != null ? configuration.getAutoReturnDelay() : 60000);
    }

    public static void cancelIdleTimer() {
        IDLE_HANDLER.removeCallbacks(RETURN_TO_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedActivity = this;
        if (ClientConfig.getInstance().isKiosk()) {
            startIdleTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared only by the activity it names, so a pause that arrives after another activity
        // has resumed does not erase that one.
        if (resumedActivity == this) {
            resumedActivity = null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (ClientConfig.getInstance().isKiosk()) {
            // The framework calls onUserInteraction for each key, touch or trackball event, so any
            // touch pushes the return back by the whole delay.
            startIdleTimer();
        }
    }

    /**
     * Also shows the title the activity was started with (overidedTitle), if any.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (overidedTitle != null) {
            setTitle(overidedTitle);
        }
    }

    /**
     * Shows or hides the activity's loading indicator, the view with id loading, if it has one.
     */
    public void setLoadingState(boolean active) {
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called when a module screen has described its top bar anew; activities with a top bar show it.
     */
    public void onNavigationBarsUpdate(AbstractModuleFragment fragment) {
    }

    /**
     * Shows a fragment in the container, under a tag; with addToBackStack the back key returns to
     * the previous one.
     */
    protected void startFragmentWithTag(String tag, Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Unlike commit, this does not throw once the activity has saved its state; the change is
        // then lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
