package com.fenmeria.activity.tableorders;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bupos.R;

/**
 * Fragment changes of an activity's main container (frame_container):
 * {@code Utils.with(activity).replace(fragment, tagFragment).commit()}.
 */
public final class Utils {

    private final FragmentActivity activity;

    private Utils(FragmentActivity activity) {
        this.activity = activity;
    }

    public static Utils with(FragmentActivity activity) {
        return new Utils(activity);
    }

    /** Shows fragment in frame_container, tagged with the class name of tagFragment. */
    public FragmentTransaction replace(Fragment fragment, Fragment tagFragment) {
        return activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, tagFragment.getClass().getSimpleName());
    }
}
