/*
 * Starts the library activity and checks two things: its list holds one entry per name in the
 * library_names array, and its back image finishes the activity.
 */
package com.fenmeria.activity.general;

import android.widget.ListView;

import com.bupos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The about box's library page lists the libraries, and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    @Test
    public void libraryPageListsTheLibrariesAndBackClosesIt() {
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class);
        // The theme is set before setup, so onCreate inflates the layout with the app theme's
        // attributes.
        controller.get().setTheme(R.style.AppTheme);
        LibraryActivity activity = controller.setup().get();

        ListView list = activity.findViewById(R.id.lvLibraries);
        // A name added to or dropped from the array without the list following it fails here.
        assertEquals(activity.getResources().getStringArray(R.array.library_names).length, list.getAdapter().getCount());

        activity.findViewById(R.id.imgLibraryBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
