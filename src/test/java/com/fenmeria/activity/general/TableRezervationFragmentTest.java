/*
 * Drives the table reservation fragment's week view with synthetic touches on a fixed 800 by 1600
 * dp screen. Each test seeds a table category and tables in the local database, plus one customer
 * in the first test. It then puts the fragment into the table activity's layout, idles the looper
 * and draws the view onto an off-screen bitmap. Touch points are computed from the view's own
 * geometry fields. A short tap leads through the date picker, reservation dialog, customer picker
 * and table dialog to a saved reservation. A long press on a drawn event deletes only that one.
 */
package com.fenmeria.activity.general;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.bupos.R;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.Rezervation;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.RezervationServiceImpl;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;
import com.fenmeria.util.customerutil.CustomerPicker;
import com.fenmeria.util.weekview.WeekView;
import com.fenmeria.util.weekview.WeekView$EventRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reservation is made from a tap on the week view (date, customer, table, note), shows
 * in the week view, and a long press on it deletes it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w800dp-h1600dp-mdpi")
public class TableRezervationFragmentTest {

    /**
     * Every seed insert targets the local database through this action string.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    /**
     * idleFor moves the main looper's clock forward and runs whatever falls due, so delayed work
     * such as a long-press timeout fires.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The down time and event time are both now, so each call makes a fresh single-pointer event.
     * The event is recycled because obtain takes it from a pool.
     */
    private static void touch(WeekView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Drawing onto a bitmap the size of the view runs its drawing code, so the geometry fields and
     * event rectangles read below are filled in.
     */
    private static void draw(WeekView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aReservationIsMadeFromATapAndDeletedByALongPress() {
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Salon"), LOCAL);
        TableServiceImpl tables = new TableServiceImpl();
        // The empty-status code is looked up by its description and used for both status fields of
        // the seeded table.
        int empty = tables.getStatusCode(Constants.MealTableStatus.EMPTY.getDescription());
        tables.insert(new TableModel(0L, empty, 1, "S1", "", empty, 0L, 0L, categories.getId("Salon"), 0), LOCAL);
        CustomerServiceImpl customers = new CustomerServiceImpl();
        // There is only one customer, so the picker's first row below is this one.
        customers.insertCustomer(new Customer("Deniz", "5550001", "deniz@example.org", "", "90", null), LOCAL);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_table);
        TableRezervationFragment screen = new TableRezervationFragment();
        // activity_table supplies frame_container, and commitNow places the fragment there
        // synchronously.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen).commitNow();
        idle(100);
        WeekView weekView = screen.mWeekView;
        draw(weekView);

        // Tap tomorrow's column at 19:15.
        float gridTop = weekView.mHeaderHeight + weekView.mHeaderRowPadding * 2 + weekView.mHeaderMarginBottom + weekView.mTimeTextHeight / 2;
        // x skips the time column, then one whole day column and its gap, landing mid-column in
        // the second day. The test expects that day to be tomorrow.
        float x = weekView.mHeaderColumnWidth + weekView.mWidthPerDay + weekView.mColumnGap + weekView.mWidthPerDay / 2;
        float y = gridTop + weekView.mHourHeight * 19.25f;
        touch(weekView, MotionEvent.ACTION_DOWN, x, y);
        // Down and up with no time between count as a tap, not a long press.
        touch(weekView, MotionEvent.ACTION_UP, x, y);
        idle(1000);

        // The date picker opens on the tapped day; OK keeps it.
        CalendarDatePickerDialogFragment datePicker = (CalendarDatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(datePicker);
        ((DatePickerDialog) datePicker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // The reservation dialog goes on to the customer picker, then the table dialog.
        AlertDialog rezervationDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        rezervationDialog.findViewById(R.id.btnSelectCustomer).performClick();
        idle(100);
        CustomerPicker picker = (CustomerPicker) activity.getSupportFragmentManager().findFragmentByTag("CUSTOMER_PICKER");
        // Position 0 is the only seeded customer.
        picker.getMlistViewCustomer().performItemClick(null, 0, 0);
        idle(100);
        AlertDialog tableDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With one table seeded, confirming leaves S1 as the table, as the saved history id below
        // confirms.
        tableDialog.findViewById(R.id.btnOk).performClick();
        idle(100);

        AlertDialog filledDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) filledDialog.findViewById(R.id.etRezervationNote)).setText("Doğum günü");
        filledDialog.findViewById(R.id.btnSave).performClick();
        idle(100);

        RezervationServiceImpl rezervations = new RezervationServiceImpl();
        ArrayList<Rezervation> list = rezervations.getRezervationList();
        assertEquals(1, list.size());
        Rezervation saved = list.get(0);
        // The date is compared by day of year and hour only, so the tapped minute is not checked.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar at = Calendar.getInstance();
        at.setTime(saved.getDate());
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        // The reservation stores history ids, the latest history row of the table and of the
        // customer, not their plain ids.
        assertEquals(tables.getMaxTableHistroyId(tables.getTableList().get(0).getTableId()), saved.getTableHistoryId());
        assertEquals(customers.getMaxCustomerHistroyId(customers.getCustomerListInfo().get(0).getId()), saved.getCustomerHistoryId());
        assertEquals("Doğum günü", saved.getNote());
        assertEquals(1, screen.events.size());
        // The event title joins the table name, customer name and note, one per line.
        assertEquals("S1\nDeniz\nDoğum günü", screen.events.get(0).mName);

        // A long press on the drawn reservation deletes it.
        idle(3000);
        // The view is drawn again so its event rectangles include the new reservation.
        draw(weekView);
        RectF drawn = null;
        // Only drawn events have a rectangle. The loop keeps the last such one, and with one
        // reservation it is the only one.
        for (WeekView$EventRect eventRect : weekView.mEventRects) {
            if (eventRect.rectF != null) {
                drawn = eventRect.rectF;
            }
        }
        assertNotNull(drawn);
        touch(weekView, MotionEvent.ACTION_DOWN, drawn.centerX(), drawn.centerY());
        // Holding the press for a second before the up lets the long-press timeout fire. That
        // removes the reservation from both the database and the screen's events.
        idle(1000);
        touch(weekView, MotionEvent.ACTION_UP, drawn.centerX(), drawn.centerY());
        assertEquals(0, rezervations.getRezervationList().size());
        assertEquals(0, screen.events.size());
    }

    @Test
    public void aLongPressDeletesOnlyThePressedOfTwoReservationsAtOneTime() {
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Salon"), LOCAL);
        TableServiceImpl tables = new TableServiceImpl();
        int empty = tables.getStatusCode(Constants.MealTableStatus.EMPTY.getDescription());
        tables.insert(new TableModel(0L, empty, 1, "S1", "", empty, 0L, 0L, categories.getId("Salon"), 0), LOCAL);
        // Two tables, so two reservations share the same time below.
        tables.insert(new TableModel(0L, empty, 1, "S2", "", empty, 0L, 0L, categories.getId("Salon"), 0), LOCAL);
        // Tomorrow at exactly 12:00:00.000, shared by both reservations.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 1);
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        RezervationServiceImpl rezervations = new RezervationServiceImpl();
        for (TableModel table : tables.getTableList()) {
            // Each reservation is tied to its table's latest history id and carries the table
            // name.
            rezervations.insert(new Rezervation(0L, 0L, tables.getMaxTableHistroyId(table.getTableId()), table.getTableName(), at.getTime()), LOCAL);
        }

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_table);
        TableRezervationFragment screen = new TableRezervationFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen).commitNow();
        idle(3000);
        WeekView weekView = screen.mWeekView;
        draw(weekView);

        // A long press on the first drawn of the two reservations at 12:00.
        WeekView$EventRect pressed = null;
        // The null check on pressed keeps the first event with a rectangle, unlike the first
        // test's loop, which keeps the last.
        for (WeekView$EventRect eventRect : weekView.mEventRects) {
            if (eventRect.rectF != null && pressed == null) {
                pressed = eventRect;
            }
        }
        assertNotNull(pressed);
        // The id and rectangle are copied before the press, so they do not depend on the event
        // object after the deletion.
        long pressedId = pressed.originalEvent.mId;
        RectF drawn = new RectF(pressed.rectF);
        touch(weekView, MotionEvent.ACTION_DOWN, drawn.centerX(), drawn.centerY());
        idle(1000);
        touch(weekView, MotionEvent.ACTION_UP, drawn.centerX(), drawn.centerY());

        ArrayList<Rezervation> left = rezervations.getRezervationList();
        assertEquals(1, left.size());
        // The remaining row must be the other reservation, which shows the long press hit only the
        // event under its point.
        assertNotEquals(pressedId, left.get(0).getId());
        assertEquals(1, screen.events.size());
    }
}
