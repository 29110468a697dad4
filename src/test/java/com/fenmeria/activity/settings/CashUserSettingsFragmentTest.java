package com.fenmeria.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.SaleTax;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.currency.CurrencyPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cash-register settings (job 41): a sale tax added from the tax list, the currency and its symbol's place. */
@RunWith(AppTestRunner.class)
public class CashUserSettingsFragmentTest {

    private SettingsService settings;
    private CashUserSettingsFragment fragment;

    @Before
    public void openTheScreen() {
        settings = AppData.mainApplication.component.getSettingsService();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        fragment = new CashUserSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private void addTax(String name, String rate) {
        fragment.selectSaleTax();
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        list.findViewById(R.id.btnAdd).performClick();
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.txtDesc)).setText(name);
        ((EditText) add.findViewById(R.id.txtRate)).setText(rate);
        add.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSaleTaxAddedFromTheListIsStoredAndASecondOneOfTheSameNameIsRefused() {
        int before = settings.getSaleTaxList().size();
        addTax("KDV 8", "8");
        SaleTax added = settings.getSaleTaxWithName("KDV 8");
        assertNotNull(added);
        assertEquals(8.0, added.getPercent(), 0.0);
        assertEquals(Constants.SaleTaxType.ADDED_TO_PRICE.getCode(), added.getType());
        assertEquals(before + 1, settings.getSaleTaxList().size());

        addTax("KDV 8", "18");
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertNotNull(((EditText) refused.findViewById(R.id.txtDesc)).getError());
        assertEquals(before + 1, settings.getSaleTaxList().size());
    }

    @Test
    public void theCurrencySymbolPlacedOnTheRightIsStored() {
        AppData.isSymbolOnLeft = true;
        Preference placement = fragment.findPreference("currency_symbol_placement");
        placement.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(AppData.isSymbolOnLeft);
        assertEquals("false", settings.getValue("isSymbolOnLeft"));
        assertTrue(placement.getSummary().toString().endsWith(fragment.getString(R.string.currency_on_the_right)));
    }

    @Test
    public void aCurrencyPickedIsStoredAndShown() {
        Preference currency = fragment.findPreference("change_currency");
        currency.performClick();
        ShadowLooper.idleMainLooper();
        CurrencyPicker picker = (CurrencyPicker) fragment.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("CURRENCY_PICKER");
        ViewGroup layout = (ViewGroup) picker.getView();
        ((EditText) layout.getChildAt(0)).setText("EUR");
        ListView list = (ListView) layout.getChildAt(1);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith("EUR ")) {
                row = i;
            }
        }
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();

        assertEquals("EUR", AppData.currencyCode);
        assertEquals("EUR", settings.getValue("currencyCode"));
        assertEquals(AppData.symbollocale, settings.getValue("symbollocale"));
        assertTrue(currency.getSummary().toString().contains("EUR"));
        assertFalse(picker.isAdded());
    }
}
