package com.fenmeria.util;

/**
 * A fragment that wants the back key first. The role activities call it on back and go back
 * themselves only when it returns true.
 */
public interface IOnBackPressed {

    boolean onBackPressed();
}
