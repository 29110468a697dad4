package jxl.biff.drawing;

import android.app.Activity;

import com.fenmeria.util.Util;

/**
 * The app's own helper under a library name (see README): the keyboard and the change-table
 * screen's pages.
 */
public final class Chart {

    private Chart() {
    }

    /** Hides the soft keyboard of the activity. */
    public static void closeKeyboard(Activity activity) {
        Util.closeKeyboard(activity);
    }
}
