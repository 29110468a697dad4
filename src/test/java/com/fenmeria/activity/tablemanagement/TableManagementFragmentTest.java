/*
 * Robolectric tests of the table management screen. Each test creates categories and tables
 * through the local database services and hosts TableManagementFragment in activity_table's frame
 * container. It then drives the screen through its public fields (txtTableName, btnAdd, btnUpdate,
 * mViewPager) and the dialogs it opens. Each test first writes a device id into secure settings,
 * which the screen's cloud sync repository reads. The openIn helper stores the card or list mode
 * in the global AppData before the fragment is created. The tests also check card and list rows,
 * tabs and the form on a phone-sized window.
 */
package com.fenmeria.activity.tablemanagement;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bupos.R;
import com.fenmeria.activity.tableorders.TableOrdersFragmentTest;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin adds a table category, adds a table to it, renames and deletes the table. */
@RunWith(RobolectricTestRunner.class)
public class TableManagementFragmentTest {

    @Test
    public void aCategoryIsAskedForFirstThenATableIsAddedToItAndRenamed() {
        // The screen's cloud sync repository reads the device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // No category exists yet, so the screen opens a dialog as soon as the fragment is
        // committed.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_table);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, new TableManagementFragment()).commitNow();

        // No category yet: the screen asks for one before tables can be added.
        AlertDialog needCategory = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the first dialog opens the add-category dialog, which ShadowAlertDialog then
        // reports as the latest one.
        needCategory.findViewById(R.id.confirm_button).performClick();
        AlertDialog addCategory = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) addCategory.findViewById(R.id.txtMealCategory)).setText("Salon");
        addCategory.findViewById(R.id.confirm_button).performClick();
        // The main looper is idled so that work posted by the category save runs before the new
        // category's id is looked up by name.
        shadowOf(Looper.getMainLooper()).idle();
        long salon = new TableCategoryServiceImpl().getId("Salon");

        // The fragment is fetched back from the container, and the looper is idled again before
        // the form is used.
        TableManagementFragment screen = (TableManagementFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        shadowOf(Looper.getMainLooper()).idle();
        screen.txtTableName.setText("S1");
        // No table is chosen yet, so btnAdd adds one. No detail was typed, yet the stored detail
        // must be a dash.
        screen.btnAdd.performClick();

        TableServiceImpl tables = new TableServiceImpl();
        ArrayList<TableModel> inSalon = tables.getTableList(salon);
        assertEquals(1, inSalon.size());
        assertEquals("S1", inSalon.get(0).getTableName());
        assertEquals("-", inSalon.get(0).getTableDetail());

        // Choosing the table's card fills the form; Update stores the new name.
        screen.onDataChanged(inSalon.get(0));
        screen.txtTableName.setText("Window 1");
        screen.btnUpdate.performClick();
        // The category count staying at 1 shows that Update changed the existing row and did not
        // add a second one.
        assertEquals("Window 1", tables.getTable(inSalon.get(0).getTableId()).getTableName());
        assertEquals(1, tables.getTableList(salon).size());

        // Choosing it again and pressing the delete button asks first, then tells what was deleted.
        screen.onDataChanged(tables.getTable(inSalon.get(0).getTableId()));
        // With a table chosen, btnAdd opens a confirmation dialog and does not add a table.
        screen.btnAdd.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Window 1 silinsin mi?", ((TextView) confirm.findViewById(R.id.txtMessage)).getText().toString());
        confirm.findViewById(R.id.confirm_button).performClick();
        // The toast and the dialog message are compared as the exact strings built from the table
        // name, and Salon must be left with no tables.
        assertEquals("Window 1 silindi.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tables.getTableList(salon).size());
    }

    @Test
    public void aDeletedTablesCardLeavesThePageAndTheOtherTableStays() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        // This test and the ones below pass the literal "LOCALDB" as the action, not the constant.
        categories.insert(new TableCategory(0L, "Bahçe"), "LOCALDB");
        TableServiceImpl tables = new TableServiceImpl();
        // Both tables go into Bahçe with the same constructor values, so only their names tell
        // them apart.
        tables.insert(new TableModel(0, 0, 1, "B1", "-", 0, -1, -1, categories.getId("Bahçe"), 0), "LOCALDB");
        tables.insert(new TableModel(0, 0, 1, "B3", "-", 0, -1, -1, categories.getId("Bahçe"), 0), "LOCALDB");
        TableManagementFragment screen = openIn(Constants.ListType.CARD);

        // tapTheName, the table orders test's helper, is applied to B3 by its name in the current
        // page's card grid. The add button then asks for confirmation, and the confirm click
        // deletes the table.
        TableOrdersFragmentTest.tapTheName(screen.mViewPager.findViewById(R.id.gridview), "B3");
        screen.btnAdd.performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the page's cards are read again: B3's is gone, B1's stays
        android.widget.GridView grid = screen.mViewPager.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("B1", ((TableModel) grid.getAdapter().getItem(0)).getTableName());
    }

    @Test
    public void twoTablesAreDeletedAndEachCategoryIsRenamedOnItsOwnTab() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Salon"), "LOCALDB");
        categories.insert(new TableCategory(0L, "Garden"), "LOCALDB");
        TableServiceImpl tables = new TableServiceImpl();
        tables.insert(new TableModel(0, 0, 1, "S1", "-", 0, -1, -1, categories.getId("Salon"), 0), "LOCALDB");
        tables.insert(new TableModel(0, 0, 1, "G1", "-", 0, -1, -1, categories.getId("Garden"), 0), "LOCALDB");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_table);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, new TableManagementFragment()).commitNow();

        // Each pass fetches the fragment from the container again, chooses a table, confirms its
        // deletion and checks that the dialog has closed. After both passes no table is left.
        for (TableModel table : tables.getTableList()) {
            TableManagementFragment screen = (TableManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            screen.onDataChanged(table);
            screen.btnAdd.performClick();
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            confirm.findViewById(R.id.confirm_button).performClick();
            assertEquals(false, confirm.isShowing());
        }
        assertEquals(0, tables.getTableList().size());

        String[] names = {"Salon", "Garden"};
        // Tabs are visited from the second to the first. The pager moves to the tab, the settings
        // button opens the category dialog, and its update button opens a rename dialog. That
        // dialog's field must hold the tab's current name before " 2" is added to it.
        for (int tab = 1; tab >= 0; tab--) {
            shadowOf(Looper.getMainLooper()).idle();
            TableManagementFragment screen = (TableManagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            ((ViewPager) screen.requireView().findViewById(R.id.viewpager)).setCurrentItem(tab);
            screen.requireView().findViewById(R.id.imgSettings).performClick();
            ShadowAlertDialog.getLatestDialog().findViewById(R.id.btnUpdCat).performClick();
            AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            EditText name = rename.findViewById(R.id.txtMealCategory);
            assertEquals(names[tab], name.getText().toString());
            name.setText(names[tab] + " 2");
            rename.findViewById(R.id.confirm_button).performClick();
        }
        // The assertions expect the category list in insertion order, Salon first and Garden
        // second, each renamed once.
        assertEquals("Salon 2", categories.getTableCategoryList().get(0).getTableCategoryName());
        assertEquals("Garden 2", categories.getTableCategoryList().get(1).getTableCategoryName());
    }

    @Test
    public void theCategorySettingsButtonsNameTheCategory() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new TableCategoryServiceImpl().insert(new TableCategory(0L, "Salon"), "LOCALDB");
        TableManagementFragment screen = openIn(Constants.ListType.CARD);

        screen.requireView().findViewById(R.id.imgSettings).performClick();
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The settings dialog's delete and update buttons must carry the category name inside
        // their exact texts.
        assertEquals("Salon kategorisini sil", ((TextView) settings.findViewById(R.id.btnDelCat)).getText().toString());
        assertEquals("Salon kategorisini güncelle", ((TextView) settings.findViewById(R.id.btnUpdCat)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void aTableIsAddedThroughTheFormShownBesideTheTables() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Salon"), "LOCALDB");
        TableManagementFragment screen = openIn(Constants.ListType.CARD);

        // the form's name field and its Ekle button are whole on the screen, right of the tables
        EditText name = screen.requireView().findViewById(R.id.txtTableName);
        android.view.View add = screen.requireView().findViewById(R.id.btnVerify);
        Rect field = new Rect(), button = new Rect(), tables = new Rect();
        // getGlobalVisibleRect returning true, with a rect as tall as the view, means the view is
        // fully visible vertically. The pager's right edge lying at or left of the field's left
        // edge puts the tables beside the form.
        assertTrue(name.isShown() && name.getGlobalVisibleRect(field) && field.height() == name.getHeight());
        assertTrue(add.isShown() && add.getGlobalVisibleRect(button) && button.height() == add.getHeight());
        assertTrue(screen.mViewPager.getGlobalVisibleRect(tables) && tables.right <= field.left);
        name.setText("S1");
        // Here the form's btnVerify view is clicked, and the first table stored in Salon must be
        // S1.
        add.performClick();
        assertEquals("S1", new TableServiceImpl().getTableList(categories.getId("Salon")).get(0).getTableName());
    }

    /** The table management screen, its tables shown as cards or as a list. */
    private static TableManagementFragment openIn(Constants.ListType view) {
        // AppData.listOrCard is global and must be set before the fragment is created, so that its
        // pages start in the chosen mode.
        AppData.listOrCard = view.getDescription();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_table);
        TableManagementFragment screen = new TableManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen).commitNow();
        // Idling after commitNow lets posted work run before the caller reads the child pages.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void eachCardHoldsItsTableAndATapOnTheNameChoosesIt() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Salon"), "LOCALDB");
        TableServiceImpl tables = new TableServiceImpl();
        tables.insert(new TableModel(0, 0, 1, "S1", "-", 0, -1, -1, categories.getId("Salon"), 0), "LOCALDB");
        tables.insert(new TableModel(0, 1, 1, "S2", "Bahçe", 0, -1, -1, categories.getId("Salon"), 0), "LOCALDB");
        TableManagementFragment screen = openIn(Constants.ListType.CARD);
        // The screen's first child fragment is cast to TableManagementContentFragment, and its
        // gridView field is read directly.
        android.widget.GridView grid = ((TableManagementContentFragment) screen.getChildFragmentManager().getFragments().get(0)).gridView;

        // the order's card: its name on the card's own (blue) background
        android.view.View s2 = grid.getAdapter().getView(1, null, grid);
        // The name view's direct parent must be the card's llMain layout, so the name sits on the
        // card's own background.
        assertSame(s2.findViewById(R.id.llMain), s2.findViewById(R.id.tableName).getParent());
        TableOrdersFragmentTest.tapTheName(grid, "S1");
        // Tapping S1's name fills the form's name field with that table's name.
        assertEquals("S1", screen.txtTableName.getText().toString());
    }

    @Test
    public void inTheListEachRowHoldsItsTableAndTheScreensControlsShowTheirPictures() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Salon"), "LOCALDB");
        new TableServiceImpl().insert(new TableModel(0, 0, 1, "S1", "Pencere", 0, -1, -1, categories.getId("Salon"), 0), "LOCALDB");
        TableManagementFragment screen = openIn(Constants.ListType.LIST);
        // In list mode the page's mListView field is read instead of the grid.
        android.widget.ListView list = ((TableManagementContentFragment) screen.getChildFragmentManager().getFragments().get(0)).mListView;

        // the row the tap and the border go to holds the table's name, detail and sign
        android.view.View row = list.getAdapter().getView(0, null, list);
        android.view.View target = row.findViewById(R.id.primary_target_table);
        // Each of the name, detail and sign views is walked up through its parents until the
        // target or the root is reached. assertSame fails, naming the resource, when a view is not
        // inside primary_target_table.
        for (int id : new int[]{R.id.tvTableName, R.id.tvTableDetail, R.id.imgTableEnable}) {
            android.view.View v = row.findViewById(id);
            while (v != null && v != target) v = (android.view.View) v.getParent();
            assertSame(row.getResources().getResourceEntryName(id), target, v);
        }
        for (int id : new int[]{R.id.imgSettings, R.id.imgAddCircle, R.id.imgBtnTableSize}) {
            // Each of the screen's three image controls must have a drawable set, and the failure
            // message gives the resource name of any that lacks one.
            assertNotNull(row.getResources().getResourceEntryName(id), ((android.widget.ImageView) screen.requireView().findViewById(id)).getDrawable());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void onAPhoneBothCategoryTabsShowWholeAndTheSecondShowsItsPage() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Bahçe"), "LOCALDB");
        categories.insert(new TableCategory(0L, "Salon"), "LOCALDB");
        TableManagementFragment screen = openIn(Constants.ListType.CARD);
        // The sliding tabs view's first child is the strip that holds one title view per category,
        // and each title must be whole and on a single line.
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) screen.requireView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int tab = 0; tab < 2; tab++) {
            TextView title = (TextView) strip.getChildAt(tab);
            assertTrue(title.getText() + "", com.fenmeria.activity.quickorder.QuickOrderFragmentTest.whole(title) && title.getLineCount() == 1);
        }
        // Clicking the second title must move the pager to page 1.
        strip.getChildAt(1).performClick();
        assertEquals(1, screen.mViewPager.getCurrentItem());
    }
}
