package com.fenmeria.util;

/**
 * A screen fragment that wants the back key first. The role activity asks the shown fragment;
 * false lets the activity go on with its own back handling.
 */
public interface IOnBackPressed {

    boolean onBackPressed();
}
