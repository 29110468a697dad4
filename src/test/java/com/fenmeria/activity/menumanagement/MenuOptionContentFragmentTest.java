/*
 * Shows the option group dialog of the menus screen in a fresh activity before each test, with
 * AppData.menu reset to an empty item list and the shared option selection cleared. Options are
 * added through the dialog's form with addOption. OK turns the title and the selected options into
 * one option group on AppData.menu and passes the menu to the listener, and completed records
 * those calls.
 */
package com.fenmeria.activity.menumanagement;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The option group dialog of the menus screen, adding to the menu being built. */
@RunWith(RobolectricTestRunner.class)
public class MenuOptionContentFragmentTest {

    private MenuOptionContentFragment fragment;
    /**
     * Holds each menu the dialog passes to its content listener.
     */
    private final List<Menu> completed = new ArrayList<>();

    @Before
    public void setUp() {
        // AppData is static, so the menu and the selected options are reset before each dialog is
        // shown.
        AppData.menu = new Menu();
        AppData.menu.setMenuItemList(new ArrayList<>());
        AppData.menuOptionsSelected.clear();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // The -1 numeric arguments and the add-option operation open the dialog for adding a new
        // group.
        fragment = MenuOptionContentFragment.newInstance(-1, -1,
                Constants.MenuOperation.ADD_MENU_OPTION.getDescription(), -1);
        fragment.menuContentListener = completed::add;
        fragment.show(activity.getSupportFragmentManager(), "option");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    private void addOption(String name, String price) {
        // The add icon opens the option form, and Add then takes the typed name and price.
        fragment.imgaddoption.performClick();
        fragment.txtoptionname.setText(name);
        fragment.txtOptionPrice.setText(price);
        fragment.btnAddoption.performClick();
    }

    /**
     * OK with no title sets an error and adds nothing. A second Ketchup is not added, so three
     * adds leave two options. An empty price stores 0.0 and 1.5 stores 150.0, in hundredths. The
     * group goes in at position 0 with at most 1 and at least 0 picks, and the selection is
     * emptied afterwards.
     */
    @Test
    public void anOptionGroupWithItsOptionsJoinsTheMenu() {
        View ok = fragment.getView().findViewById(R.id.btnOk);
        ok.performClick();
        assertNotNull(fragment.txtTitle.getError());
        assertTrue(AppData.menu.getMenuItemList().isEmpty());

        addOption("Ketchup", "1.5");
        addOption("Ketchup", "2");
        addOption("Mayonnaise", "");
        assertEquals(2, AppData.menuOptionsSelected.size());

        fragment.txtTitle.setText("Sauces");
        ok.performClick();
        assertEquals(1, completed.size());
        assertEquals(1, AppData.menu.getMenuItemList().size());
        Menu.Menu_Item item = AppData.menu.getMenuItemList().get(0);
        assertEquals("Sauces", item.getName());
        assertEquals(Constants.MenuItemType.MENU_OPTION_SELECTION_ADD.getCode(), item.getType());
        assertEquals(0, item.getPosition());
        assertEquals(1, item.getMaxSelection());
        assertEquals(0, item.getMinSelection());
        assertEquals(2, item.getMenuOptionsList().size());
        assertEquals(150.0, item.getMenuOptionsList().get(0).getExtraPrice(), 0.0);
        assertEquals(0.0, item.getMenuOptionsList().get(1).getExtraPrice(), 0.0);
        assertTrue(AppData.menuOptionsSelected.isEmpty());
    }

    /**
     * Opening the option form hides OK and the title, and its cancel brings them back and hides
     * the form.
     */
    @Test
    public void theOptionFormShowsAloneUntilItsCancel() {
        View ok = fragment.getView().findViewById(R.id.btnOk);
        assertFalse(fragment.txtoptionname.isShown());
        fragment.getView().findViewById(R.id.lladdoption).performClick();
        assertTrue(fragment.txtoptionname.isShown() && fragment.btnAddoption.isShown());
        assertFalse(ok.isShown() || fragment.txtTitle.isShown());
        fragment.getView().findViewById(R.id.btnCancelOption).performClick();
        assertTrue(ok.isShown() && fragment.txtTitle.isShown());
        assertFalse(fragment.btnAddoption.isShown());
    }

    /**
     * With the Turkish locale, 1,5 is read as 1.5 and stored as 150.0.
     */
    @Test
    @Config(qualifiers = "tr")
    public void aPriceTypedWithTheDecimalCommaIsStoredInHundredths() {
        addOption("Ketchup", "1,5");
        assertEquals(150.0, AppData.menuOptionsSelected.get(0).getExtraPrice(), 0.0);
    }
}
