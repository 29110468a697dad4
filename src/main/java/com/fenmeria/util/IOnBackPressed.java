package com.fenmeria.util;

/**
 * A fragment that wants the back key first. The host activity calls onBackPressed on the fragment
 * shown in its container; false means the fragment handled the key, true lets the activity go back.
 */
public interface IOnBackPressed {
    boolean onBackPressed();
}
