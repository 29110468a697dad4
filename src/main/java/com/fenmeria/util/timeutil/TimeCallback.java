package com.fenmeria.util.timeutil;

/**
 * Receives the time that TimeUtil.fetchTimeOnce looked up, or the error of the lookup.
 */
public interface TimeCallback {

    /** The current time, in milliseconds since the epoch. */
    void onTimeReceived(long currentTimeMillis);

    /** The lookup failed; a callback that only waits for the time has the failure logged. */
    default void onError(Exception e) {
        TimeUtil.log.error("TimeUtil -> fetchTimeOnce -> " + e);
    }
}
