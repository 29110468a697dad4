/*
 * Robolectric tests of the stock review screen. Each test stores meals in a Drinks category
 * through the local database services and hosts StockStatusFragment in a bare themed activity. It
 * then reads the ListView of the StockContentFragment child page that the review creates. The
 * shared open helper sets the global AppData user, role and drawer position before the fragment is
 * added. The tests check a row's texts and colour, how rows fit in a phone-sized window, and the
 * history chart that a row's button opens and closes.
 */
package com.fenmeria.activity.stockmanagement;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.QuickOrderFragmentTest;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.StockHistoryModel;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Drawer 10: the stock review lists a meal of its category's tab with its stock, below the critical level in red. */
@RunWith(RobolectricTestRunner.class)
public class StockStatusFragmentTest {

    /**
     * Action key that every insert in this class passes, so the services write to the local
     * database.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    /** Stores the meals in Drinks (stock 4, critical level 5) and opens the review on its tab's list. */
    private static ListView open(String... meals) {
        // Global state is set before the fragment exists: user 1 comes from the application
        // component's user service, the role is the cash-register role, and position 10 is the
        // drawer entry the class doc names.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.roleCode = Constants.RoleCode.CASH_REGISTER.getDescription();
        AppData.fragmentPos = 10;
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        for (String meal : meals) {
            // Every meal gets the same constructor values, including stock 4 and critical level 5,
            // so each row is under its critical level. The category id is looked up by name, so
            // Drinks must be inserted before the loop.
            new MealServiceImpl().insert(new Meal(0L, meal, 12.5, categories.getId("Drinks"), null, 1, 1, null, 4, "", 0.0, 5,
                    "cup", 1, 1, "", 0, 0.0, 0, 1), LOCAL);
        }

        // setup() takes the activity through create, start and resume so a fragment can be
        // committed at once, and the theme is set before the review inflates its views.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        StockStatusFragment review = new StockStatusFragment();
        // commitNow runs the transaction synchronously, and idling the main looper afterwards runs
        // any work posted during creation before the child fragments are read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, review).commitNow();
        ShadowLooper.idleMainLooper();

        StockContentFragment tab = null;
        // The loop keeps the last StockContentFragment found among the review's children, and
        // assertNotNull fails the test when the review created none.
        for (Fragment page : review.getChildFragmentManager().getFragments()) {
            if (page instanceof StockContentFragment) {
                tab = (StockContentFragment) page;
            }
        }
        assertNotNull(tab);
        return tab.requireView().findViewById(R.id.stockList);
    }

    @Test
    public void aMealsStockIsShownOnItsCategoryTabAndBelowTheCriticalLevelInRed() {
        ListView list = open("Tea");
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the row is checked without the
        // list having laid it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tea", ((TextView) row.findViewById(R.id.tvMealName)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.text_number_of_meal)).getText().toString());
        TextView remain = row.findViewById(R.id.txtRemain);
        // The remain text is compared as the exact string the adapter produces, and its colour
        // must be Color.RED because stock 4 is below the critical level 5.
        assertEquals("%-20.00", remain.getText().toString());
        assertEquals(Color.RED, remain.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void onAPhoneThreeMealsRowsShowWholeWithTheirValuesOnALine() {
        // getChildAt returns the rows the list actually laid out in the 360 by 640 dp portrait
        // window. whole is the quick order test's helper for the check its message calls whole in
        // the window, and a line count of 1 means the remain value did not wrap.
        ListView list = open("Tea", "Coffee", "Ayran");
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertTrue("row " + i + " whole in the window", QuickOrderFragmentTest.whole(row));
            assertEquals(1, ((TextView) row.findViewById(R.id.txtRemain)).getLineCount());
        }
    }

    @Test
    public void theChartButtonShowsTheMealsStockHistoryOldestFirstAndClosesAgain() {
        ListView list = open("Tea");
        long tea = new MealServiceImpl().getMealId("Tea");
        StockHistoryServiceImpl history = new StockHistoryServiceImpl();
        // Three history entries with stock 10, 7 and then 4 are inserted in that order, each
        // stamped with the current time, and the chart must list them in that same order.
        for (int quantity : new int[]{10, 7, 4}) {
            history.insert(new StockHistoryModel(-1L, tea, quantity, new Date()), LOCAL);
        }
        // The chart's handler reads the signed-in screen, as after the login.
        LoginActivity.mInstance = Robolectric.buildActivity(LoginActivity.class).get();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // After notifyDataSetChanged the idle pass rebuilds the visible row, so the row read next
        // is bound after the history and the login instance exist.
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(0);
        View button = row.findViewById(R.id.imgchart);
        assertTrue(button.isShown());

        // The first click opens the row's chart, which after idling must be shown with a height
        // above zero.
        button.performClick();
        ShadowLooper.idleMainLooper();
        LineChart chart = row.findViewById(R.id.chart);
        assertTrue(chart.isShown() && chart.getHeight() > 0);
        // Data set 0 holds the stock values and data set 1 holds the critical level 5, with one
        // entry for each of the three history rows.
        ILineDataSet stock = chart.getData().getDataSetByIndex(0);
        ILineDataSet critical = chart.getData().getDataSetByIndex(1);
        for (int i = 0; i < 3; i++) {
            assertEquals(new float[]{10, 7, 4}[i], stock.getEntryForIndex(i).getY(), 0.001);
            assertEquals(5, critical.getEntryForIndex(i).getY(), 0.001);
        }
        // A second click on the same button hides the chart again, and the row's target area must
        // then measure 150 in height.
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(chart.isShown());
        assertEquals(150, row.findViewById(R.id.primary_target_stockCash).getHeight());
    }
}
