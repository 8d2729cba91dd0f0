/*
 * Dispatches Runnables to the main thread through AndroidAnnotations' UiThreadExecutor, or to its
 * BackgroundExecutor after a delay.
 */
package fr.zenberel.modules.common.utils;

import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Runs work on the main thread or on the background executor the generated classes share.
 */
public class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Runs the task on the main thread: at once when called from it, else as soon as the main
     * looper gets to it.
     */
    public static void executeOnUi(Runnable task) {
        // On the main thread the task runs inline, so the caller sees its effects as soon as the
        // call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // From any other thread the task is posted with no delay.
            UiThreadExecutor.runTask("", task, 0L);
        }
    }

    /**
     * Runs the task on a background thread after the delay in milliseconds.
     */
    public static void executeOnBackground(Runnable task, long delayMillis) {
        BackgroundExecutor.execute(task, delayMillis);
    }
}
