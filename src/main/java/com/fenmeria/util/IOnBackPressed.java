package com.fenmeria.util;

/**
 * A fragment that wants the Back key first. The activity asks the fragment on screen; false means
 * the fragment did not consume it and the activity goes back as usual.
 */
public interface IOnBackPressed {
    boolean onBackPressed();
}
