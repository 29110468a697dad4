/*
 * Calls ReportProblemService.reportProblem with a laid-out View and a problem text, then checks
 * the returned Intent. It must be a send action carrying a stream Uri that names a zip archive.
 * The second test makes the same call with no user signed in and with the text prefixed the way
 * the login screen builds it.
 */
package com.fenmeria.services;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bupos.R;
import com.fenmeria.model.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A problem report packs the screen and a copy of the database into an archive and hands it to a
 * mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemServiceTest {

    @Test
    public void reportIsPackedForTheMailApp() throws Exception {
        View screen = new View(RuntimeEnvironment.getApplication());
        // A View has a size only once it is laid out; 40 by 40 gives the screen capture something
        // to draw.
        screen.layout(0, 0, 40, 40);

        Intent share = new ReportProblemService().reportProblem(screen, "Yazıcı çalışmıyor");

        assertNotNull(share);
        // The archive travels as the EXTRA_STREAM Uri, and its name ends in .zip.
        Uri archive = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(archive);
        assertTrue(archive.toString().endsWith(".zip"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void problemReportFromTheLoginScreenIsPackedWithNoUserSignedIn() throws Exception {
        View screen = new View(RuntimeEnvironment.getApplication());
        screen.layout(0, 0, 40, 40);
        // AppData.user is cleared so the report is built with no user signed in.
        AppData.user = null;
        // The problem string resource, then a blank line, then the user's text.
        String problem = RuntimeEnvironment.getApplication().getString(R.string.problem) + "\n\nYazıcı çalışmıyor";

        Intent share = new ReportProblemService().reportProblem(screen, problem);

        assertNotNull(share);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
