package com.fenmeria.util.timeutil;

/**
 * Receives the time that TimeUtil.fetchTimeOnce looked up, or the error of the lookup.
 */
public interface TimeCallback {

    /** The current time, in milliseconds since the epoch. */
    void onTimeReceived(long currentTimeMillis);

    void onError(Exception e);
}
