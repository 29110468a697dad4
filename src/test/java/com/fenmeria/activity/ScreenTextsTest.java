/*
 * Collects the text a user would see and fails when any of a set of English words appears in it.
 * shownTexts walks the view tree depth first and skips invisible views together with their
 * children. It writes each TextView's text, or its hint when the text is empty, on its own line,
 * and assertNoPlaceholder matches PLACEHOLDER against the whole string. The tests check the
 * cash-register screen saver and the password dialog reached from the day-end menu item. Each also
 * requires a known Turkish phrase, so an empty screen cannot pass.
 */
package com.fenmeria.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.general.CashRegisterScreenSaver;
import com.fenmeria.dao.SystemStatusDaoImpl;
import com.fenmeria.model.AppData;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens a new user opens show Turkish words, never a view's name or an English
 * placeholder (a view the code fills starts empty).
 */
@RunWith(AppTestRunner.class)
public class ScreenTextsTest {

    /** English words of the layouts' former placeholders ("Order note getir ys", "Cose screen saver", ...). */
    static final Pattern PLACEHOLDER = Pattern.compile("(?i)\\b(getir ys|screen saver|option|popup|sale tax|order|"
            + "cancel|confirm|password|print|details|price|customer|table|active|edit|back|close)\\b");

    /** The texts and (in empty fields) hints of the visible views under the root, one a line. */
    public static String shownTexts(View view) {
        StringBuilder shown = new StringBuilder();
        collect(view, shown);
        return shown.toString();
    }

    private static void collect(View view, StringBuilder shown) {
        // Returning here also skips the whole subtree, so children of a GONE layout never count,
        // even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, and a missing hint still adds an empty line. For
            // example, an empty field with the hint "Şifre" contributes "Şifre".
            shown.append(text.getText().length() > 0 ? text.getText() : text.getHint() == null ? "" : text.getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    public static void assertNoPlaceholder(View root) {
        String shown = shownTexts(root);
        // The collected text is the failure message. With (?i) and \b, "Order" matches but
        // "Orders" does not, because no word boundary follows "order" there.
        assertFalse(shown, PLACEHOLDER.matcher(shown).find());
    }

    @Test
    public void theScreenSaverShowsItsTextsInTurkish() {
        CashRegisterScreenSaver saver = Robolectric.buildActivity(CashRegisterScreenSaver.class).setup().get();
        View root = saver.getWindow().getDecorView();
        assertNoPlaceholder(root);
        // The positive check keeps a screen that shows nothing from passing.
        assertTrue(shownTexts(root), shownTexts(root).contains("Ekran koruyucuyu kapat"));
    }

    @Test
    public void theDayEndPasswordDialogAsksInTurkish() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        android.provider.Settings.Secure.putString(AppData.mainApplication.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A day is started for id 1 before the screen is built. The day-end item then opens a
        // dialog whose confirm button leads to the password dialog.
        new SystemStatusDaoImpl().startOfDay(1);
        ServiceUserActivity screen = Robolectric.buildActivity(ServiceUserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem dayEnd = ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_dayend);
        screen.onNavigationItemSelected(dayEnd);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog password = ShadowDialog.getLatestDialog();
        // The dialog's root is reached through its password field, so the check covers that whole
        // window.
        View root = password.findViewById(R.id.etPassword).getRootView();
        assertNoPlaceholder(root);
        assertTrue(shownTexts(root), shownTexts(root).contains("Şifre"));
    }
}
