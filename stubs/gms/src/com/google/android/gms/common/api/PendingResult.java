// Stand-in for Google Play services base (play-services-base, which the build does not include), because Google
// Play services cannot run here (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The answer of an old-style Play-services call. The stand-in's answers are known at once and handed to the
 * callback on the main looper.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Posts the result to the callback on the main looper.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
