/*
 * Seeds paid cash orders into the local order store, opens the report fragment in a bare
 * Robolectric activity, and drives its date card and its share, export and help buttons by clicks.
 * The share and export tests poll the main looper until a chooser intent is recorded. They then
 * follow its stream URI to the workbook on disk and read the first worksheet's XML out of the zip
 * to see which amounts were written. The no-file test runs the completion runnable directly, with
 * the fragment's in-progress flag set beforehand, to see that the flag is cleared and an error
 * dialog is shown.
 */
package com.fenmeria.activity.report;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.services.OrderService;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The date report charts the day's two sales; its share and export buttons offer the range's orders as an .xlsx workbook to the share sheet, titled for it; an export with no file says so. */
@RunWith(AppTestRunner.class)
public class ReportExportTest {

    /**
     * Builds an unsaved order (id -1, INSERT action) with one item of id 7 and one cash payment
     * equal to amount. Created and completed share the given date, so that date alone decides
     * whether a report range holds the order.
     */
    private static Order paidOrder(double amount, Date completed) {
        Order.OrderItem tea = new Order.OrderItemBuilder().itemId(7).quantity(1).orderItemOptionList(new ArrayList<>())
                .orderItemProductList(new ArrayList<>()).build();
        Order.Payment cash = new Order.PaymentBuilder().id(-1).paymentTypeCode(Constants.PaymentTypeCode.CASH)
                .amount(amount).userName("Service").build();
        return new OrderBuilder().id(-1).action(Constants.Action.INSERT).created(completed).completed(completed)
                .totalAmount(amount).orderItemList(new ArrayList<>(Collections.singletonList(tea)))
                .paymentList(new ArrayList<>(Collections.singletonList(cash))).build();
    }

    @Test
    public void theDaysTwoSalesAreChartedAndSharedAsAWorkbook() throws Exception {
        // User 1 becomes the current user before any order is stored.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        OrderService orders = AppData.mainApplication.component.getOrderService();
        orders.insert(paidOrder(25.5, new Date()), Constants.DataOperationAction.LOCALDB.getAction());
        orders.insert(paidOrder(14.0, new Date()), Constants.DataOperationAction.LOCALDB.getAction());
        // commitNow attaches the fragment synchronously so its views exist for findViewById, and
        // idleMainLooper then drains whatever it posted while being created.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ReportFragment fragment = new ReportFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        // The range runs from an hour back to a minute ahead, so both orders stamped with new
        // Date() fall inside it. The Calendar fields and the Date fields are set together so they
        // agree.
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.HOUR_OF_DAY, -1);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 1);
        fragment.beginCalendar = begin;
        fragment.endCalendar = end;
        fragment.dateStart = begin.getTime();
        fragment.dateEnd = end.getTime();
        // The date card builds the chart, and the entry at index 9 of its first bar set must hold
        // 39.5, the sum 25.5 + 14.0 of the two orders.
        activity.findViewById(R.id.card4).performClick();
        ShadowLooper.idleMainLooper();
        BarDataSet amounts = fragment.barChart2.getData().getDataSetByIndex(0);
        assertEquals(39.5f, amounts.getEntryForIndex(9).getY(), 0.001f);

        activity.findViewById(R.id.ibtnShare).performClick();
        Intent chooser = null;
        // The chooser does not appear during the click itself, so the loop sleeps 50 ms and drains
        // the main looper up to 100 times, about five seconds in all. If no intent is recorded,
        // chooser stays null and the next assertion fails with a NullPointerException.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Raporu gönder", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real SEND intent as EXTRA_INTENT, and that intent carries the
        // workbook's URI as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);

        // Only the URI's last path segment is used, joined to the export directory, so the file is
        // read straight from disk.
        File file = new File(Constants.DIRECTORY_EXCELL_FILES, uri.getLastPathSegment());
        // An .xlsx workbook is a zip archive whose first sheet lives in xl/worksheets/sheet1.xml,
        // where numeric cells appear as <v> elements, so the amounts are matched as text.
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry sheet = zip.getEntry("xl/worksheets/sheet1.xml");
            String xml;
            try (InputStream in = zip.getInputStream(sheet)) {
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            assertTrue(xml.contains("<v>25.5</v>") && xml.contains("<v>14.0</v>"));
        }
    }

    @Test
    public void theExportButtonWritesTheRangesOrdersToAWorkbookAndOffersIt() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        OrderService orders = AppData.mainApplication.component.getOrderService();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        orders.insert(paidOrder(25.5, new Date()), Constants.DataOperationAction.LOCALDB.getAction());
        // Yesterday's 99.0 order lies before the range used below, so it must be absent from the
        // sheet.
        orders.insert(paidOrder(99.0, yesterday.getTime()), Constants.DataOperationAction.LOCALDB.getAction());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ReportFragment fragment = new ReportFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        // Widens the fragment's own calendars, set when it opened, by an hour back and a minute
        // forward; dateStart and dateEnd are not changed here.
        fragment.beginCalendar.add(Calendar.HOUR_OF_DAY, -1);
        fragment.endCalendar.add(Calendar.MINUTE, 1);

        activity.findViewById(R.id.ibtnExportExcel).performClick();
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipFile zip = new ZipFile(new File(Constants.DIRECTORY_EXCELL_FILES, uri.getLastPathSegment()))) {
            String xml;
            try (InputStream in = zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml"))) {
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // the range's order only, and the export may run again
            assertTrue(xml.contains("<v>25.5</v>") && !xml.contains("<v>99.0</v>") && xml.contains("<row r=\"3\">"));
            // With no row numbered 4, the sheet stops at row 3. The in-progress flag must already
            // be cleared once the chooser is offered.
            assertTrue(!xml.contains("<row r=\"4\">") && !fragment.isExcelFileCreating().get());
        }
    }

    @Test
    public void theHelpButtonOpensTheReportsHelpPage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReportFragment()).commitNow();
        ShadowLooper.idleMainLooper();

        // The help VIEW intent is recorded by the click itself, so it is read at once, with no
        // looper idling.
        activity.findViewById(R.id.fbtnHelpReport).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().contains("how-to-view-the-report"));
    }

    @Test
    public void anExportThatMadeNoFileSaysSoAndMayRunAgain() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ReportFragment fragment = new ReportFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        // Setting the flag first lets the assertion below show that the runnable clears it.
        fragment.isExcelFileCreating().set(true);

        // as the export hands it to the UI thread when the workbook could not be written
        new androidx.work.DialogTaskDoneRunnable(fragment, 14, new android.app.AlertDialog.Builder(activity).create(), null).run();
        // The latest dialog tracked by Robolectric must carry the error text, and no chooser or
        // other activity may be started.
        assertEquals("Rapor dosyası oluşturulamadı.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!fragment.isExcelFileCreating().get() && shadowOf(activity).getNextStartedActivity() == null);
    }
}
