package jxl.common;

import android.app.Activity;
import android.widget.GridView;

import com.fenmeria.activity.tableorders.MergeTableContentFragment;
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

    /** The grid of the merge-table page shown last. */
    public static GridView getGridView() {
        return MergeTableContentFragment.gridView;
    }
}
