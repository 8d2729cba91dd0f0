/*
 * Keeps every answer an ApiCache callback receives. Successes and failures share one counter, so
 * await(count) is met by any mix of them. A success appends to data, fromCache and errors at the
 * same index, while a failure only replaces the field failure. The static await polls a condition,
 * moving the main looper's clock between polls, and fails once ten seconds of real time have
 * passed.
 */
package fr.zenberel.test;

import static org.junit.Assert.fail;

import android.os.Looper;

import fr.zenberel.modules.common.cache.ApiCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.robolectric.Shadows;

/**
 * Keeps what an ApiCache callback receives; await() runs the main looper (where answers are
 * delivered) until the expected number of answers has come.
 */
public class RecordingCallback<T> implements ApiCache.Callback<T> {

    public final List<T> data = new ArrayList<>();
    public final List<Boolean> fromCache = new ArrayList<>();
    public final List<Exception> errors = new ArrayList<>();
    public Exception failure;
    /**
     * Counts both kinds of answer.
     */
    private int answers;

    @Override
    public void onDataRetrieved(T data, DateTime expirationDate, boolean wasInCache, Exception e) {
        this.data.add(data);
        fromCache.add(wasInCache);
        errors.add(e);
        answers++;
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        // A later failure overwrites an earlier one, and only the count keeps the earlier one.
        failure = e;
        answers++;
    }

    /**
     * The check is >=, so answers beyond count still pass. It returns this so a test can chain.
     */
    public RecordingCallback<T> await(int count) {
        await(() -> answers >= count);
        return this;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds of real time.
     */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            // Moving the clock on runs what is due on the main looper, layout passes included.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The short real sleep lets background threads, such as the requests that post the
                // answers, make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
