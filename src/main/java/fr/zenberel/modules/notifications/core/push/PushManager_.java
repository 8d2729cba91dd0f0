/*
 * The context given to a factory method is stored in context_, and init_ copies it into the
 * inherited context field; rebind repeats that copy for a new context. forceSendRegistration
 * returns at once while the superclass version runs on the executor's thread, so a caller cannot
 * rely on the registration having been sent when the call returns.
 */
package fr.zenberel.modules.notifications.core.push;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that injects the root context of PushManager and moves forceSendRegistration onto a
 * background executor. Each getInstance_ builds a new manager; they share the push id through
 * Hawk.
 */
public final class PushManager_
    extends PushManager {

    private Context context_;

    private Object rootFragment_;

    private PushManager_(Context context) {
        context_ = context;
        init_();
    }

    private PushManager_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static PushManager_ getInstance_(Context context) {
        return new PushManager_(context);
    }

    public static PushManager_ getInstance_(Context context, Object rootFragment) {
        return new PushManager_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Re-runs injection with the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void forceSendRegistration() {
        // The task has an empty id, a delay of 0 and an empty serial, so it is queued to run as
        // soon as the executor picks it up.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PushManager_.super.forceSendRegistration();
                } catch (Throwable e) {
                    // A failure inside the task is handed to the default uncaught-exception
                    // handler, because the caller has already returned and cannot see it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
