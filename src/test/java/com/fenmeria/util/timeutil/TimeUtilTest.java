/*
 * Checks under Robolectric that TimeUtil.fetchTimeOnce hands its callback a time between the clock
 * readings taken before the call and after the main looper is drained.
 */
package com.fenmeria.util.timeutil;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    /** The cash register's build asks the getTime function; its time reaches the callback. */
    @Test
    public void fetchTimeOnceHandsTheServicesTimeToTheCallback() {
        // Starts at -1 so that a callback that never runs fails the range check.
        AtomicLong received = new AtomicLong(-1);
        long before = System.currentTimeMillis();
        TimeUtil.fetchTimeOnce(new TimeCallback() {
            @Override
            public void onTimeReceived(long currentTimeMillis) {
                received.set(currentTimeMillis);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        // Runs the tasks queued on the main looper so that a callback posted there arrives before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.get() >= before && received.get() <= System.currentTimeMillis());
    }
}
