/*
 * A single Robolectric test of one page of the change-table screen. It stores two table categories
 * and four tables through the local services, then builds the Salon page through its
 * SamplePagerItem and checks which tables the page's grid offers. Of the three Salon tables, only
 * S1 must remain, and B1 is left out because it belongs to Bahçe.
 */
package com.fenmeria.activity.tableorders;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.model.Constants;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;

import jxl.biff.drawing.Chart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A page of the change-table screen offers only the enabled, empty tables of its category. */
@RunWith(RobolectricTestRunner.class)
public class ChangeTableContentFragmentTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void onlyEnabledEmptyTablesOfTheCategoryAreOffered() {
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Salon"), LOCAL);
        categories.insert(new TableCategory(0L, "Bahçe"), LOCAL);
        long salon = categories.getId("Salon");
        int empty = Constants.MealTableStatusCode.EMPTY.getCode();
        int busy = Constants.MealTableStatusCode.ORDER_RECIEVE.getCode();
        TableServiceImpl tables = new TableServiceImpl();
        // S2 differs from S1 only in the third constructor argument and S3 only in the second (the
        // busy status), and the test expects both to be left out of the page.
        tables.insert(new TableModel(0L, empty, 1, "S1", "", empty, 0L, -1L, salon, 0), LOCAL);
        tables.insert(new TableModel(0L, empty, 0, "S2", "", empty, 0L, -1L, salon, 0), LOCAL);
        tables.insert(new TableModel(0L, busy, 1, "S3", "", empty, 0L, -1L, salon, 0), LOCAL);
        tables.insert(new TableModel(0L, empty, 1, "B1", "", empty, 0L, -1L, categories.getId("Bahçe"), 0), LOCAL);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // createFragment(0) builds the page for the Salon item, which is committed synchronously,
        // and the idle pass then runs any posted work that fills its grid.
        ChangeTableContentFragment page = new ChangeTableContentFragment.SamplePagerItem("Salon", 0).createFragment(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();

        // The page keeps its grid in a static field, and Chart.getGridView must return that same
        // object before its adapter's single item is checked.
        assertSame(ChangeTableContentFragment.gridView, Chart.getGridView());
        assertEquals(1, Chart.getGridView().getAdapter().getCount());
        assertEquals("S1", ((TableModel) Chart.getGridView().getAdapter().getItem(0)).getTableName());
    }
}
