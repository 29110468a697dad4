package com.fenmeria.activity.general;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help screen: the help centre page, and the contact dialog's mail row. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void helpLoadsTheHelpCentreAndTheContactDialogWritesAMailToSupport() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HelpFragment help = new HelpFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, help).commitNow();

        assertTrue(shadowOf(help.webView).getLastLoadedUrl().startsWith("https://help-two.example/"));

        help.requireView().findViewById(R.id.fbtnhelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("info@shop-two.example", ((TextView) dialog.findViewById(R.id.txtmail)).getText().toString());

        dialog.findViewById(R.id.llmail).performClick();
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getData().toString());
        assertEquals("MarketPos " + host.getString(R.string.needHelp), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
