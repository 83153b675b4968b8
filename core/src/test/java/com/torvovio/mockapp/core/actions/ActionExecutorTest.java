/*
 * Checks that ActionExecutor runs the background step away from the calling thread and delivers
 * each result to processResultInMain on the main looper, in the order the actions were submitted.
 * It also checks the no-threads mode, which runs both steps at once on the caller.
 */
package com.torvovio.mockapp.core.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionExecutorTest {
    /**
     * Both actions write here, so the log shows the order in which results arrived.
     */
    private final List<String> log = new ArrayList<>();

    private class Named extends Action<String> {
        final String name;
        /**
         * volatile because the background thread writes it and the test thread reads it.
         */
        volatile Thread backgroundThread;

        Named(String name) {
            this.name = name;
        }

        @Override
        protected String performActionInBackground() {
            backgroundThread = Thread.currentThread();
            return name;
        }

        @Override
        protected void processResultInMain(String result) {
            log.add(result + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }
    }

    @Test
    public void resultsReachTheMainLooperInOrderAfterTheBackgroundStep() throws Exception {
        Named first = new Named("first");
        ActionExecutor.getInstance().executeAction(first);
        ActionExecutor.getInstance().executeAction(new Named("second"));
        // Nothing is logged yet: results only run on the main looper, and this test runs that
        // looper only through idle().
        assertEquals(List.of(), log);
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, idling the main looper every 10 ms so that posted results
        // run.
        while (log.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("first@main", "second@main"), log);
        assertNotSame(Thread.currentThread(), first.backgroundThread);
    }

    @Test
    public void noThreadsRunsBothStepsAtOnceOnTheCallingThread() {
        Named action = new Named("now");
        // true runs both steps before returning, so the log is filled without idling the looper.
        ActionExecutor.getInstance().executeAction(action, true);
        assertEquals(List.of("now@main"), log);
        assertSame(Thread.currentThread(), action.backgroundThread);
    }
}
