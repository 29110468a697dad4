package jxl.common;

import android.app.Activity;

import com.fenmeria.util.Util;

/**
 * The app's own helper under a library name (see README): the keyboard and the merge-table
 * screen's grid.
 */
public final class Assert {

    private Assert() {
    }

    /** Hides the soft keyboard of the activity. */
    public static void closeKeyboard(Activity activity) {
        Util.closeKeyboard(activity);
    }
}
