/*
 * Wraps the synchronise step so that each call is queued on the AndroidAnnotations background
 * executor instead of running on the caller's thread. It also offers a builder for intents aimed
 * at this class.
 */
package fr.zenberel.skiplus.modules.tracking.core.services;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Subclass that runs TrackingSyncService's work in the background, one run at a time, and
 * provides an intent builder.
 */
public final class TrackingSyncService_ extends TrackingSyncService {

    /**
     * Builds an intent that starts this service; callers read it with get(), as the recording
     * screen does before passing it on as an extra.
     */
    public static TrackingSyncService_.IntentBuilder_ intent(Context context) {
        return new TrackingSyncService_.IntentBuilder_(context);
    }

    @Override
    void synchronise(final int startId) {
        // Tasks sharing the serial "sync" run one after another, so two start requests never
        // synchronise at the same time; the zero delay queues the task at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "sync") {
            @Override
            public void execute() {
                try {
                    TrackingSyncService_.super.synchronise(startId);
                } catch (final Throwable e) {
                    // A failure goes to the default uncaught-exception handler instead of being
                    // swallowed by the executor, so it is reported as if it had escaped the
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<TrackingSyncService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, TrackingSyncService_.class);
        }
    }
}
