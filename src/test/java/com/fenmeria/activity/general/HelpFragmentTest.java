/*
 * Exercises the help screen in two ways: as a fragment in a bare host activity, and as
 * HelpActivity. The fragment's web view must load the help-centre page. The floating help button
 * opens a contact dialog. Its mail, phone and WhatsApp rows each start an intent that the shadow
 * activity records rather than runs, and its close image dismisses it.
 */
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help screen: the help centre page, and the contact dialog's mail, phone and WhatsApp rows. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void helpLoadsTheHelpCentreAndTheContactDialogWritesAMailToSupport() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HelpFragment help = new HelpFragment();
        // commitNow builds the view synchronously, so the web view and the help button exist for
        // the checks that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, help).commitNow();

        // The shadow web view records the last URL passed to it without fetching anything, so only
        // the URL's start is checked.
        assertTrue(shadowOf(help.webView).getLastLoadedUrl().startsWith("https://help-two.example/"));

        help.requireView().findViewById(R.id.fbtnhelp).performClick();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // alert dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("info@shop-two.example", ((TextView) dialog.findViewById(R.id.txtmail)).getText().toString());

        dialog.findViewById(R.id.llmail).performClick();
        Intent mail = shadowOf(host).getNextStartedActivity();
        // The mail row builds an ACTION_SENDTO intent with a bare mailto: URI. Its subject goes in
        // an extra, made of a fixed prefix, a space and the need-help string.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getData().toString());
        assertEquals("MarketPos " + host.getString(R.string.needHelp), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theHelpButtonAndTheContactDialogsCloseShowTheirWords() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        com.google.android.material.floatingactionbutton.FloatingActionButton fab = help.findViewById(R.id.fbtnhelp);
        assertNotNull(fab.getDrawable());
        // A null tint list means no tint is applied, so the drawable keeps its own colours.
        assertNull(fab.getImageTintList());
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ImageView close = dialog.findViewById(R.id.cancelimg);
        assertNotNull(close.getDrawable());
        close.performClick();
        // Tapping the close image must dismiss the whole dialog, not just react to the click.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theContactDialogShowsThePhoneAndWhatsAppRowsWithTheirWordsAndTheyCallAndOpenWhatsApp() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.fbtnhelp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        android.view.ViewGroup phone = dialog.findViewById(R.id.llphone), whatsapp = dialog.findViewById(R.id.llwhatsapp);
        // The first child of each row is its label, checked by text so that a missing or wrong
        // string fails.
        assertEquals("Telefon", ((TextView) phone.getChildAt(0)).getText().toString());
        assertEquals("WhatsApp", ((TextView) whatsapp.getChildAt(0)).getText().toString());
        phone.performClick();
        // The phone row dials a tel: URI that holds the number as displayed, spaces included.
        assertEquals("tel:+90 555 000 00 00", shadowOf(help).getNextStartedActivity().getDataString());
        whatsapp.performClick();
        // The WhatsApp row's intent carries the WhatsApp send link as its data. Only the start of
        // the link is pinned.
        assertTrue(shadowOf(help).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send"));
    }
}
