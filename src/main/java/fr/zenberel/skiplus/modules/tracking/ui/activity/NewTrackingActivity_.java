/*
 * Binds the recording screen's views by id, then triggers its setup. onCreate installs a notifier
 * for this instance and registers the activity as its listener. After super.onCreate it sets the
 * layout, and the setContentView override notifies the listener. onViewChanged then looks up every
 * view and calls afterViews, so the parent's setup always sees bound fields. The nested builder
 * starts the screen, and from an activity it can start it for a result.
 */
package fr.zenberel.skiplus.modules.tracking.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import fr.zenberel.skiplus.modules.tracking.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the views of NewTrackingActivity and provides an intent builder.
 */
public final class NewTrackingActivity_ extends NewTrackingActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; the static replace call makes it the current one while init_
     * registers this activity with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is saved and restored after super.onCreate, so
        // registrations made during this creation go to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the listener is already registered; the view notification itself
        // waits for setContentView below.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view fires onViewChanged, which binds the views and runs afterViews.
        setContentView(R.layout.sp_tracking_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the lookups in onViewChanged go through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the real layout is in place, so the lookups
        // find the views; calling setContentView again rebinds the fields and runs afterViews
        // again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewTrackingActivity_.IntentBuilder_ intent(Context context) {
        return new NewTrackingActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout's views with these ids must be TextViews and Buttons for the casts to hold; a
        // missing id leaves its field null.
        chronoTextView = (TextView) hasViews.internalFindViewById(R.id.chronoTextView);
        distanceTextView = (TextView) hasViews.internalFindViewById(R.id.distanceTextView);
        dropTextView = (TextView) hasViews.internalFindViewById(R.id.dropTextView);
        speedTextView = (TextView) hasViews.internalFindViewById(R.id.speedTextView);
        maxSpeedTextView = (TextView) hasViews.internalFindViewById(R.id.maxSpeedTextView);
        runsTextView = (TextView) hasViews.internalFindViewById(R.id.runsTextView);
        altitudeTextView = (TextView) hasViews.internalFindViewById(R.id.altitudeTextView);
        pauseButton = (Button) hasViews.internalFindViewById(R.id.pauseButton);
        stopButton = (Button) hasViews.internalFindViewById(R.id.stopButton);
        // Setup runs last, once all nine fields are assigned.
        afterViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<NewTrackingActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, NewTrackingActivity_.class);
        }

        /**
         * A non-activity context cannot return a result, so it just starts the activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity, the result comes back to that activity's onActivityResult with
            // requestCode, such as the RESULT_OK set by stop().
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The returned starter is built on the same context, so callers can chain calls after
            // the start.
            return new PostActivityStarter(context);
        }
    }
}
