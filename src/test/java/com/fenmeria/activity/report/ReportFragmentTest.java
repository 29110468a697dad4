/*
 * Seeds meals and paid cash orders into the local store, opens the report fragment in a
 * Robolectric activity with the range from today's start to a minute ahead, and checks each report
 * card, chart and range control. Two helpers measure layout in window coordinates: one checks that
 * a view is shown uncut, the other finds the row cell that lines up with a header. Card reports
 * open through a click followed by a main-looper drain. The overview charts are filled by calling
 * the fragment's card threads' run methods directly on the test thread.
 */
package com.fenmeria.activity.report;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.OrderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The report screen: each card names the report it opens, which then shows in the window in place of the cards until back, its values under
 * their headers; product sales show each product's share of the revenue; the date
 * report of the day adds up the orders stored today; the overview's cards draw them.
 */
@RunWith(AppTestRunner.class)
public class ReportFragmentTest {

    /**
     * One item of the given meal id and one cash payment of amount. Created and completed both
     * take the given date, so that date alone decides whether a report range holds the order.
     */
    private static Order paidOrder(long mealId, double amount, Date completed) {
        Order.OrderItem tea = new Order.OrderItemBuilder().itemId(mealId).type(1).quantity(1000).orderItemOptionList(new ArrayList<>())
                .orderItemProductList(new ArrayList<>()).build();
        Order.Payment cash = new Order.PaymentBuilder().id(-1).paymentTypeCode(Constants.PaymentTypeCode.CASH)
                .amount(amount).userName("Service").build();
        return new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(completed).completed(completed)
                .totalAmount(amount).orderItemList(new ArrayList<>(Collections.singletonList(tea)))
                .paymentList(new ArrayList<>(Collections.singletonList(cash))).build();
    }

    /** The report screen with the range from the day's start to a minute from now. */
    private static ReportFragment openForToday() {
        // The fragment is committed and the looper drained first, so its views exist before the
        // range fields are overwritten below.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ReportFragment fragment = new ReportFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        // Only hour and minute are zeroed, so the start keeps the current seconds and
        // milliseconds, for example 00:00:42.317 if called at 15:10:42.317. Orders stamped with
        // new Date() still fall well inside.
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 1);
        fragment.beginCalendar = dayStart;
        fragment.endCalendar = end;
        fragment.dateStart = dayStart.getTime();
        fragment.dateEnd = end.getTime();
        return fragment;
    }

    /** True when the view's whole rectangle, not squeezed below its minimum height, shows in the window. */
    private static boolean wholeInWindow(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // The visible rectangle has the full height only when nothing clips the view. Math.max(1,
        // ...) makes a zero-height view fail even when its minimum height is 0.
        return view.isShown() && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && view.getHeight() >= Math.max(1, view.getMinimumHeight());
    }

    /** The text of the row's cell that spans the header's column, or null when no cell does. */
    private static String under(View header, ViewGroup row) {
        // Cells are matched by the same window x and the same width rather than by index, so a
        // value drawn in another column or at another width gives null. The first shown match
        // wins, and the cast needs that cell to be a TextView.
        int[] h = new int[2], c = new int[2];
        header.getLocationInWindow(h);
        for (int k = 0; k < row.getChildCount(); k++) {
            row.getChildAt(k).getLocationInWindow(c);
            if (row.getChildAt(k).isShown() && c[0] == h[0] && row.getChildAt(k).getWidth() == header.getWidth()) {
                return ((TextView) row.getChildAt(k)).getText().toString();
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachCardOpensItsTitledReportInTheWindowAndBackReturnsToTheCards() {
        // Two meals at 25.0 and 15.5 are each sold once today. The payment type's total is then
        // 40.50, and the products' shares are 25 / 40.5 = 61.73 % and 15.5 / 40.5 = 38.27 %.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        MealServiceImpl meals = new MealServiceImpl();
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        for (Object[] meal : new Object[][]{{"Lahmacun", 25.0}, {"Çorba", 15.5}}) {
            meals.insert(new Meal(0L, (String) meal[0], (Double) meal[1], 1, null, 1, 1, null, null, "", 0.0, null, "",
                    1, 0, "", 0, 0.0, 0, 1), local);
            // The meal's id is looked up by name after the insert, since the Meal was built with
            // id 0.
            AppData.mainApplication.component.getOrderService().insert(
                    paidOrder(meals.getMealId((String) meal[0]), (Double) meal[1], new Date()), local);
        }
        ReportFragment fragment = openForToday();
        android.app.Activity activity = fragment.requireActivity();
        View cardScreen = activity.findViewById(R.id.llCardScreen);
        View detail = activity.findViewById(R.id.llReportDetail);
        ListView list = activity.findViewById(R.id.lstReport);

        // Cards and report names pair by index: the first TextView of each card's first child
        // group must show its report's name.
        int[] cards = {R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6};
        int[] names = {R.string.report7, R.string.report8, R.string.report9, R.string.reportPaymentTime, R.string.report6, R.string.report3};
        for (int i = 0; i < cards.length; i++) {
            ViewGroup card = activity.findViewById(cards[i]);
            String name = ((TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(0)).getText().toString();
            assertEquals(activity.getString(names[i]), name);
            card.performClick();
            ShadowLooper.idleMainLooper();
            // the report replaces the cards: its title, headers and every row down to the total in the window
            assertEquals(View.GONE, cardScreen.getVisibility());
            assertEquals(name, fragment.reportTitle.getText().toString());
            assertTrue(wholeInWindow(fragment.reportTitle) && wholeInWindow(activity.findViewById(R.id.txt1)));
            // The last adapter row must be the last visible one and must be shown uncut; card6 is
            // left out of this check.
            if (cards[i] != R.id.card6) {
            assertEquals(name, list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
                assertTrue(name, wholeInWindow(list.getChildAt(list.getChildCount() - 1)));
            }
            if (cards[i] == R.id.card1 || cards[i] == R.id.card2) {
                // each value sits in the column of its header: cash's count and amount, the products' share and revenue
                String[][] rows = cards[i] == R.id.card1 ? new String[][]{{"2.00", "40.50"}} : new String[][]{{"61.73 %", "25.00"}, {"38.27 %", "15.50"}};
                for (int row = 0; row < rows.length; row++) {
                    assertEquals(rows[row][0], under(activity.findViewById(R.id.txt2), (ViewGroup) list.getChildAt(row)));
                    assertTrue(under(activity.findViewById(R.id.txt3), (ViewGroup) list.getChildAt(row)).startsWith(rows[row][1]));
                }
            }
            // The back image button restores the card screen and hides the detail, so the next
            // card is clicked from the cards.
            activity.findViewById(R.id.imgbtnback).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, cardScreen.getVisibility());
            assertEquals(View.GONE, detail.getVisibility());
        }
    }

    @Test
    public void theMostProfitCardChartsTheTenMostProfitableOfElevenProducts() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        // Eleven orders, where order k has meal k, amount k and item profit k, for k from 1 to 11.
        // The profit is set on the built item before the insert.
        for (int k = 1; k <= 11; k++) {
            Order order = paidOrder(k, k, new Date());
            order.getOrderItemList().get(0).setProfit(k);
            AppData.mainApplication.component.getOrderService().insert(order, Constants.DataOperationAction.LOCALDB.getAction());
        }
        ReportFragment fragment = openForToday();
        // Calling run directly fills the chart synchronously on the test thread, so no polling is
        // needed.
        fragment.getCard5Thread().run();

        com.github.mikephil.charting.data.BarDataSet profits =
                (com.github.mikephil.charting.data.BarDataSet) fragment.barMostProfit.getData().getDataSetByIndex(1);
        // The data set at index 1 holds the profits: ten entries for eleven products, the first
        // being 11, the largest.
        assertEquals(10, profits.getEntryCount());
        assertEquals(11f, profits.getEntryForIndex(0).getY(), 0.001f);
    }

    @Test
    public void theDateReportTotalsTheDaysStoredOrders() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        OrderService orders = AppData.mainApplication.component.getOrderService();
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        Date now = new Date();
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        orders.insert(paidOrder(7, 25.0, now), local);
        orders.insert(paidOrder(7, 15.5, now), local);
        // A clone of the day's start moved one day back lies before the range, so 99.0 is left
        // out. That leaves a total of 25.0 + 15.5 = 40.5 from two sales.
        Calendar yesterday = (Calendar) dayStart.clone();
        yesterday.add(Calendar.DATE, -1);
        orders.insert(paidOrder(7, 99.0, yesterday.getTime()), local);

        ReportFragment fragment = openForToday();
        fragment.requireActivity().findViewById(R.id.card4).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(40.5, fragment.getTotalamount(), 0.001);
        assertEquals(2, fragment.getSaleCount());

        // the overview's cards for the same range: payment types and users have data, no stock is critical
        fragment.getCard1Thread().run();
        fragment.getCard3Thread().run();
        fragment.getCard4Thread().run();
        fragment.getCard6Thread().run();
        assertEquals(View.VISIBLE, fragment.piePaymentTypes.getVisibility());
        assertEquals(1, fragment.piePaymentTypes.getData().getEntryCount());
        assertEquals(View.VISIBLE, fragment.pieUserSales.getVisibility());
        assertEquals(View.VISIBLE, fragment.barMostSaled.getVisibility());
        assertEquals(View.VISIBLE, fragment.llNodata6.getVisibility());
    }

    @Test
    public void aYearLongDateReportTotalsTheOrdersOfTheWholeRangeAndDatesEachBar() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        OrderService orders = AppData.mainApplication.component.getOrderService();
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        Calendar earlier = Calendar.getInstance();
        // An order 300 days old falls inside the range only after beginCalendar moves a year back
        // below. dateStart is updated to match, and dateEnd keeps its minute-ahead value.
        earlier.add(Calendar.DATE, -300);
        orders.insert(paidOrder(7, 25.0, earlier.getTime()), local);
        orders.insert(paidOrder(7, 15.5, new Date()), local);

        ReportFragment fragment = openForToday();
        fragment.beginCalendar.add(Calendar.YEAR, -1);
        fragment.dateStart = fragment.beginCalendar.getTime();
        fragment.requireActivity().findViewById(R.id.card4).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(40.5, fragment.getTotalamount(), 0.001);
        assertEquals(2, fragment.getSaleCount());
        // Each bar's date label must be, in parentheses, two digits, slash, two digits, slash,
        // four digits, a slash and a space, then two digits, a colon and two digits.
        for (String date : fragment.getSaleDates()) {
            assertTrue(date, date.matches("\\(\\d\\d/\\d\\d/\\d{4}/ \\d\\d:\\d\\d\\)"));
        }
    }

    @Test
    public void backOnTheCardsLeavesTheScreenAndOnAReportReturnsToTheCards() {
        ReportFragment fragment = openForToday();
        android.app.Activity activity = fragment.requireActivity();
        activity.findViewById(R.id.card4).performClick();
        ShadowLooper.idleMainLooper();
        // One press is a DOWN event then an UP event. The first press, made on an open report,
        // returns to the cards without finishing the activity; the second, made on the cards,
        // finishes it.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCardScreen).getVisibility());
        assertFalse(activity.isFinishing());

        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void theRangesTwoPickersAreTitledByTheEndTheySetAndFitAPhone() {
        android.app.Activity activity = openForToday().requireActivity();
        android.widget.Spinner filters = activity.findViewById(R.id.spnFilterReport);
        // The filter spinner's last entry is selected before the pickers are opened.
        filters.setSelection(filters.getCount() - 1);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.llSelectStartDateTime).performClick();
        android.app.Dialog begin = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's shown texts, joined by the helper from another test class, must start with
        // the start picker's title as their own first line.
        assertTrue(com.fenmeria.activity.ScreenTextsTest.shownTexts(begin.getWindow().getDecorView()).startsWith("Başlangıç tarihi ve saati\n"));
        // the picker's İptal and Tamam (its ids 103 and 102) lie whole in the phone's window
        assertTrue(wholeInWindow(begin.findViewById(103)) && wholeInWindow(begin.findViewById(102)));
        begin.dismiss();
        // The end picker opens from its own row and must carry the end title as its first line.
        activity.findViewById(R.id.llSelectEndDateTime).performClick();
        android.app.Dialog end = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(com.fenmeria.activity.ScreenTextsTest.shownTexts(end.getWindow().getDecorView()).startsWith("Bitiş tarihi ve saati\n"));
    }

    @Test
    public void theRangesEditButtonsDrawTheirPictureAtTheirWholeSize() {
        android.app.Activity activity = openForToday().requireActivity();
        // Each edit button must be shown with a nonzero width. The width of its drawn picture, as
        // measured by the quick-order test's helper, must equal the button's width within 1 pixel,
        // so it is neither shrunk nor cut.
        for (int id : new int[]{R.id.ibtnSelectBeginDateTime, R.id.ibtnSelectEndDateTime}) {
            android.widget.ImageView edit = activity.findViewById(id);
            assertTrue(edit.isShown() && edit.getWidth() > 0);
            assertEquals(edit.getWidth(), com.fenmeria.activity.quickorder.QuickOrderFragmentTest.pictureWidth(edit), 1f);
        }
    }

    @Test
    @Config(qualifiers = "tr-rTR")
    public void thisWeeksRangeRunsFromItsFirstDayToTheLastMomentOfItsSeventh() {
        // In the tr-rTR locale, Calendar's first day of the week is Monday, and spinner entry 2 is
        // the range this test checks.
        ReportFragment fragment = openForToday();
        android.widget.Spinner filters = fragment.requireActivity().findViewById(R.id.spnFilterReport);
        filters.setSelection(2);
        ShadowLooper.idleMainLooper();

        Calendar begin = fragment.beginCalendar;
        // The end must be begin plus 7 days minus 1 ms. A Monday 00:00:00.000 start therefore
        // gives a Sunday 23:59:59.999 end.
        Calendar lastMoment = (Calendar) begin.clone();
        lastMoment.add(Calendar.DATE, 7);
        lastMoment.add(Calendar.MILLISECOND, -1);
        assertEquals(Calendar.MONDAY, begin.get(Calendar.DAY_OF_WEEK));
        // The sum is 0 only when hour, minute, second and millisecond are all 0, because none of
        // them can be negative.
        assertEquals(0, begin.get(Calendar.HOUR_OF_DAY) + begin.get(Calendar.MINUTE) + begin.get(Calendar.SECOND) + begin.get(Calendar.MILLISECOND));
        assertEquals(lastMoment.getTimeInMillis(), fragment.endCalendar.getTimeInMillis());
    }
}
