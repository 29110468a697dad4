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


    /** A page of the change-table screen: the empty tables of the category named title. */
    public static com.fenmeria.activity.tableorders.ChangeTableContentFragment newInstance(int tabIndex, int indicatorColor, String title) {
        com.fenmeria.activity.tableorders.ChangeTableContentFragment fragment = new com.fenmeria.activity.tableorders.ChangeTableContentFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("title", title);
        args.putInt("indicator_color", indicatorColor);
        args.putInt("tabIndex", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /** The grid of the change-table page shown last. */
    public static android.widget.GridView getGridView() {
        return com.fenmeria.activity.tableorders.ChangeTableContentFragment.gridView;
    }
}
