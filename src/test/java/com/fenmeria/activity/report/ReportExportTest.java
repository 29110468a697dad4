package com.fenmeria.activity.report;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.Constants;
import com.fenmeria.model.OrderBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report's share button: the orders go into an .xlsx workbook that is offered to the share sheet. */
@RunWith(AppTestRunner.class)
public class ReportExportTest {

    @Test
    public void theReportsOrdersAreSharedAsAWorkbook() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ReportFragment fragment = new ReportFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DATE, -1);
        fragment.beginCalendar = begin;
        fragment.endCalendar = Calendar.getInstance();
        fragment.getOrderList().add(new OrderBuilder().id(41).created(new Date()).totalAmount(25.5).build());
        fragment.getOrderList().add(new OrderBuilder().id(42).created(new Date()).totalAmount(14.0).build());

        new ShareReportThread(fragment).run();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);

        File file = new File(Constants.DIRECTORY_EXCELL_FILES, uri.getLastPathSegment());
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry sheet = zip.getEntry("xl/worksheets/sheet1.xml");
            String xml;
            try (InputStream in = zip.getInputStream(sheet)) {
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            assertTrue(xml.contains("<v>41.0</v>") && xml.contains("<v>25.5</v>"));
            assertTrue(xml.contains("<v>42.0</v>") && xml.contains("<v>14.0</v>"));
        }
    }
}
