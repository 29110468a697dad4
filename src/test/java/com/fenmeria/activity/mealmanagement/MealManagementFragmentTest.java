/*
 * Tests a products management fragment inside a bare AppCompatActivity that open() builds; each
 * test stores its categories and meals straight into the local DB through the service classes.
 * Helpers find the fragment's child pages by their "title" argument and read product rows from
 * each page's ListView by the first line of the name text. The tests click views, run the main
 * looper and then read the results back from the services. For work that finishes later, such as
 * delete and bulk update, a test polls up to 40 times with a 50 ms sleep and a looper idle each
 * time. The controller and activity fields are set by open(); tests use them to pause and resume
 * the host and to read the intents it started.
 */
package com.fenmeria.activity.mealmanagement;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.quickorder.QuickOrderFragmentTest;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer 21: the products screen lists, searches, opens and deletes products; its category settings add a category. */
@RunWith(AppTestRunner.class)
public class MealManagementFragmentTest {

    /**
     * Kept so that a test can pause and resume the host, which makes the screen reload its rows.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    /**
     * Sets AppData.user to user 1 and hosts the fragment in a frame_container nested in a
     * content_frame. commitNow adds the fragment at once, and the looper idle runs its posted work
     * so the pages exist when this returns.
     */
    private MealManagementFragment open() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        // The screen's cloud sync reads the device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        // The theme is set before the fragment's views are inflated, so they take AppTheme.
        activity.setTheme(R.style.AppTheme);
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content_frame);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.frame_container);
        content.addView(container);
        activity.setContentView(content);
        MealManagementFragment screen = new MealManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, screen).commitNow();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The first row of the category's page. */
    private static View firstRow(MealManagementFragment screen, String category) {
        // Only pages with a view are searched. The row is built by the adapter with no
        // convertView, so it reflects the adapter's data even when the list has not laid out any
        // children; the method returns null when no page has that title.
        for (Fragment page : screen.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && category.equals(page.requireArguments().getCharSequence("title").toString())) {
                ListView list = page.requireView().findViewById(R.id.Listi);
                return list.getAdapter().getView(0, null, list);
            }
        }
        return null;
    }

    private static String name(View row) {
        // The name view can hold more than one line (a later check finds the price "14.00" in it),
        // so only the text before the first newline is the product name.
        return ((TextView) row.findViewById(R.id.txtMealName)).getText().toString().split("\n")[0];
    }

    @Test
    public void productsOfTwoCategoriesAreListedSearchedOpenedAndDeleted() throws Exception {
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), local);
        categories.insert(new MealCategory(0L, "Soups"), local);
        MealServiceImpl meals = new MealServiceImpl();
        // Each category gets one product with its own barcode, 8690001 for Tea and 8690002 for
        // Soup.
        meals.insert(new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, null, 4, "8690001", 0.0, 5, "cup", 1, 1, "", 0, 0.0, 0, 1), local);
        meals.insert(new Meal(0L, "Soup", 30.0, categories.getId("Soups"), null, 1, 1, null, 4, "8690002", 0.0, 5, "bowl", 1, 1, "", 0, 0.0, 0, 1), local);
        MealManagementFragment screen = open();
        assertEquals("Tea", name(firstRow(screen, "Drinks")));
        assertEquals("Soup", name(firstRow(screen, "Soups")));

        EditText search = screen.requireView().findViewById(R.id.tvSearchBarcode);
        // The barcode search is not limited to the open tab: after the pager remakes its pages,
        // the page titled Drinks lists Soup, found by 8690002.
        search.setText("8690002");
        // the pager makes its pages again on its next layout
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Soup", name(firstRow(screen, "Drinks")));
        search.setText("");
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

        // Clicking a row's cell starts the detail activity, and its mealId extra must match Tea's
        // stored id.
        firstRow(screen, "Drinks").findViewById(R.id.llAdminMealListCell).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(meals.getMealId("Tea"), opened.getLongExtra("mealId", 0));
        MealDetailActivity detail = Robolectric.buildActivity(MealDetailActivity.class, opened).setup().get();
        // The price is set to 14 and saved with the multi-function button. Pausing and resuming
        // the host then reloads the list, so the Drinks row shows 14.00.
        detail.txtMealPrice.setText("14");
        detail.btnMultiFunction.performClick();
        detail.finish();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(((TextView) firstRow(screen, "Drinks").findViewById(R.id.txtMealName)).getText().toString().contains("14.00"));

        // A category that holds a product is not deleted.
        screen.showDelCategoryDialog();
        // After the confirm, a second dialog shows MealManagement_Alert14, and Drinks still has an
        // id greater than 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(activity.getString(R.string.MealManagement_Alert14),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(categories.getId("Drinks") > 0);

        // Select-all ticks the one shown Drinks row, so the bulk dialog's delete button reads
        // delete(1). Confirming starts the deletion that the loop below waits for.
        screen.requireView().findViewById(R.id.checkBoxSelectAllToBeDeleted).performClick();
        screen.requireView().findViewById(R.id.fabAdd).performClick();
        Button delete = ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete);
        assertEquals(activity.getString(R.string.delete) + "(1)", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // until the worker has deleted and its handler has closed the progress (not in the next test)
        for (int i = 0; i < 40 && (meals.getAllMealsAdmin().size() > 1 || screen.getProgressDialog().isShowing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Soup", meals.getAllMealsAdmin().get(0).getMealName());
        assertEquals(1, meals.getAllMealsAdmin().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void onAPhoneThreeProductsRowsShowWholeWithTheirMarksUnderTheHeaders() {
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), local);
        for (String name : new String[]{"Tea", "Coffee", "Ayran"}) {
            new MealServiceImpl().insert(new Meal(0L, name, 12.5, categories.getId("Drinks"), null, 1, 1, null, 4, "", 0.0, 5, "cup", 1, 1, "", 0, 0.0, 0, 1), local);
        }
        MealManagementFragment screen = open();
        ListView list = screen.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.Listi);
        View printable = screen.requireView().findViewById(R.id.txtPrintable);
        for (int i = 0; i < 3; i++) {
            View mark = list.getChildAt(i).findViewById(R.id.imgPrintable);
            assertTrue("row " + i + " whole in the window", QuickOrderFragmentTest.whole(list.getChildAt(i)) && QuickOrderFragmentTest.whole(mark));
            int[] at = new int[2];
            int[] header = new int[2];
            mark.getLocationInWindow(at);
            printable.getLocationInWindow(header);
            // Centres are compared within 2 px. For example, a header at x=200 that is 40 px wide
            // has its centre at 220, so the mark's left plus half its width must fall between 218
            // and 222.
            assertEquals("under its header", header[0] + printable.getWidth() / 2, at[0] + mark.getWidth() / 2, 2);
        }
        // In card mode the phone shows the cards three to a row (eight left each 42 px, too narrow for its name and price).
        screen.requireView().findViewById(R.id.imBtnChangeView).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.widget.GridView grid = screen.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.gridview);
        View card = grid.getChildAt(2);
        // The third card is at least a third of the grid's width less 8 px, and it shares the
        // first card's top, so all three cards sit in one row.
        assertTrue("a third of the grid wide", QuickOrderFragmentTest.whole(card) && card.getWidth() >= grid.getWidth() / 3 - 8);
        assertEquals(card.getTop(), grid.getChildAt(0).getTop());
        screen.requireView().findViewById(R.id.imBtnChangeView).performClick();
    }

    /** The tick boxes of the rows shown on the category's page, by product name. */
    private static java.util.Map<String, Boolean> ticks(MealManagementFragment screen, String category) {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The TreeMap orders products by name, so toString always reads Ayran, Coffee, Tea. Only
        // laid-out children are read, unlike firstRow, and the 100 ms idle lets a click's redraw
        // finish first.
        java.util.Map<String, Boolean> ticks = new java.util.TreeMap<>();
        for (Fragment page : screen.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && category.equals(page.requireArguments().getCharSequence("title").toString())) {
                ListView list = page.requireView().findViewById(R.id.Listi);
                for (int i = 0; i < list.getChildCount(); i++) {
                    ticks.put(name(list.getChildAt(i)), ((CheckBox) list.getChildAt(i).findViewById(R.id.chx)).isChecked());
                }
            }
        }
        return ticks;
    }

    /**
     * Returns the laid-out row of the named product on the titled page, or null if that row is not
     * shown.
     */
    private static View row(MealManagementFragment screen, String category, String product) {
        for (Fragment page : screen.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && category.equals(page.requireArguments().getCharSequence("title").toString())) {
                ListView list = page.requireView().findViewById(R.id.Listi);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (name(list.getChildAt(i)).equals(product)) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void selectAllTicksTheShownRowsAndAfterOneIsUntickedTheOthersAreUpdated() throws Exception {
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), local);
        categories.insert(new MealCategory(0L, "Appetizers"), local); // second tab, first by name in the update's category list
        MealServiceImpl meals = new MealServiceImpl();
        for (String name : new String[]{"Tea", "Coffee", "Ayran"}) {
            meals.insert(new Meal(0L, name, 12.5, categories.getId("Drinks"), null, 1, 1, null, 4, "", 0.0, 5, "cup", 1, 1, "", 0, 0.0, 0, 1), local);
        }
        AppData.delOperations.clear(); // as in a new app: an earlier test's screen was never closed
        MealManagementFragment screen = open();
        View all = screen.requireView().findViewById(R.id.checkBoxSelectAllToBeDeleted);
        TextView count = screen.requireView().findViewById(R.id.tvSelectedValue);
        // No row is ticked when the screen opens.
        assertEquals("{Ayran=false, Coffee=false, Tea=false}", ticks(screen, "Drinks").toString());

        // One click on select-all ticks all three rows and the counter reads 3; a second click
        // clears them again.
        all.performClick();
        assertEquals("{Ayran=true, Coffee=true, Tea=true}", ticks(screen, "Drinks").toString());
        assertEquals("3", count.getText().toString());
        all.performClick();
        assertEquals("{Ayran=false, Coffee=false, Tea=false}", ticks(screen, "Drinks").toString());

        all.performClick();
        ticks(screen, "Drinks");
        // Unticking Coffee after select-all leaves Ayran and Tea ticked and drops the counter to
        // 2.
        row(screen, "Drinks", "Coffee").findViewById(R.id.chx).performClick();
        assertEquals("{Ayran=true, Coffee=false, Tea=true}", ticks(screen, "Drinks").toString());
        assertEquals("2", count.getText().toString());

        screen.requireView().findViewById(R.id.fabAdd).performClick();
        Dialog bulk = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // The bulk dialog's category spinner starts at Drinks, not at Appetizers, which comes
        // first by name.
        assertEquals("Drinks", ((android.widget.Spinner) bulk.findViewById(R.id.spnMealCategory1)).getSelectedItem());
        ((EditText) bulk.findViewById(R.id.txtMealPrice)).setText("20");
        bulk.findViewById(R.id.btnUpdate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Waits until Tea's stored price is 20 and the progress dialog is closed, for at most 40
        // rounds.
        for (int i = 0; i < 40 && (meals.getMeal(meals.getMealId("Tea")).getPrice() != 20.0 || screen.getProgressDialog().isShowing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Only the ticked Tea and Ayran get the new price; the unticked Coffee keeps 12.5, and Tea
        // stays in Drinks.
        assertEquals(20.0, meals.getMeal(meals.getMealId("Tea")).getPrice(), 0.001);
        assertEquals(20.0, meals.getMeal(meals.getMealId("Ayran")).getPrice(), 0.001);
        assertEquals(12.5, meals.getMeal(meals.getMealId("Coffee")).getPrice(), 0.001);
        assertEquals(categories.getId("Drinks"), meals.getMeal(meals.getMealId("Tea")).getCategoryId());
    }

    /** Ticks every product of the first tab, opens the bulk dialog, types the price and time and presses update and confirm. */
    private static void bulkUpdate(MealManagementFragment screen, MealServiceImpl meals, String price, String time) throws Exception {
        // Waits only while the progress dialog is showing, so callers check the stored values
        // after it returns.
        screen.requireView().findViewById(R.id.checkBoxSelectAllToBeDeleted).performClick();
        screen.requireView().findViewById(R.id.fabAdd).performClick();
        Dialog bulk = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        ((EditText) bulk.findViewById(R.id.txtMealPrice)).setText(price);
        ((EditText) bulk.findViewById(R.id.txtMealTime)).setText(time);
        bulk.findViewById(R.id.btnUpdate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        for (int i = 0; i < 40 && screen.getProgressDialog().isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aBulkPriceUpdateKeepsEachProductsUnitPrintersAndFlags() throws Exception {
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), local);
        MealServiceImpl meals = new MealServiceImpl();
        // Tea and Ayran differ in printer selection (2 and 1), enabled (1 and 0) and online flag
        // (1 and 0); the time is left blank.
        meals.insert(new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, null, 4, "", 0.0, 5, "cup", 2, 1, "", 1, 0.0, 0, 1), local);
        meals.insert(new Meal(0L, "Ayran", 8.0, categories.getId("Drinks"), null, 0, 1, null, 4, "", 0.0, 5, "bottle", 1, 1, "", 0, 0.0, 0, 1), local);
        AppData.delOperations.clear();
        bulkUpdate(open(), meals, "20", "");

        Meal tea = meals.getMeal(meals.getMealId("Tea"));
        Meal ayran = meals.getMeal(meals.getMealId("Ayran"));
        assertEquals(20.0, ayran.getPrice(), 0.001);
        // After both are priced at 20, each product still has its own unit, printer selection and
        // flags.
        assertEquals("cup 2 1 1 / bottle 1 0 0", tea.getUnitTypeName() + " " + tea.getPrinterSelection() + " " + tea.getEnabled() + " " + tea.getOnline_enabled()
                + " / " + ayran.getUnitTypeName() + " " + ayran.getPrinterSelection() + " " + ayran.getEnabled() + " " + ayran.getOnline_enabled());
    }

    @Test
    public void aBulkUpdateWithALonePointForTimeKeepsTheTimeAndReadsACommaPrice() throws Exception {
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), local);
        MealServiceImpl meals = new MealServiceImpl();
        // Tea is stored with a prepare time of 7.
        meals.insert(new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, null, 4, "", 0.0, 5, "cup", 1, 1, "", 0, 0.0, 7, 1), local);
        AppData.delOperations.clear();
        // A price of "20,5" is stored as 20.5, and a time of a lone "." leaves the stored 7
        // unchanged.
        bulkUpdate(open(), meals, "20,5", ".");

        assertEquals(20.5, meals.getMeal(meals.getMealId("Tea")).getPrice(), 0.001);
        assertEquals(7, meals.getMeal(meals.getMealId("Tea")).getPrepareTime());
    }

    @Test
    public void aMealRowMadeFromAMenusRowCanBeTicked() {
        com.fenmeria.activity.quickorder.OrderProduct menuRow = new com.fenmeria.activity.quickorder.OrderProduct();
        com.fenmeria.model.Menu menu = new com.fenmeria.model.Menu();
        menu.setMenuName("Lunch");
        // Type 2 rows carry a Menu and type 1 rows carry a Meal. The adapter's context and list
        // are set directly, without a screen.
        menuRow.type = 2;
        menuRow.object = menu;
        com.fenmeria.activity.quickorder.OrderProduct mealRow = new com.fenmeria.activity.quickorder.OrderProduct();
        mealRow.type = 1;
        mealRow.object = new Meal(0L, "Tea", 12.5, 1, null, 1, 1, null, null, "", 0.0, null, "cup", 1, 0, "", 0, 0.0, 0, 1);
        MealManagementListAdapter adapter = new MealManagementListAdapter(0);
        adapter.mContext = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        adapter.mealList = new java.util.ArrayList<>(java.util.Arrays.asList(menuRow, mealRow));

        // The menu row is passed in as convertView for the meal at position 1. Whatever the menu
        // row changed, the meal row must show its tick box enabled and visible and its cell
        // enabled.
        View row = adapter.getView(1, adapter.getView(0, null, null), null); // the menu's row scrolled off, reused for the meal
        CheckBox box = row.findViewById(R.id.chx);
        assertTrue(box.isEnabled() && box.getVisibility() == View.VISIBLE && row.findViewById(R.id.llAdminMealListCell).isEnabled());
    }

    @Test
    public void aCategoryAddedFromTheCategorySettingsIsStored() {
        MealManagementFragment screen = open();

        // The settings icon opens the category dialog, whose add button opens a second dialog for
        // the name.
        screen.requireView().findViewById(R.id.imgSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddCat).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.txtMealCategory)).setText("Desserts");
        add.findViewById(R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();

        // The new category gets a stored id greater than 0.
        assertTrue(new MealCategoryServiceImpl().getId("Desserts") > 0);
        // the screen with the new tab replaces the old one; back does not lead to the old tabs
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aSearchNeedsATextAndAnUnknownBarcodeOffersAWebSearch() {
        MealManagementFragment screen = open();
        View search = screen.requireView().findViewById(R.id.searchImg);
        // The toast is read after the second click on the empty search field.
        search.performClick();
        search.performClick();
        assertEquals("Aramak için ürün adı ya da barkod girin.", ShadowToast.getTextOfLatestToast());

        // An unknown barcode opens a dialog whose txtMessage asks about a web search.
        screen.edtSearch.setText("8699999");
        search.performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        assertEquals("Bu ürün bulunamadı. İnternette aransın mı?", question.getText().toString());
    }

    @Test
    public void theHeadersSettingsSearchAndCloseShowTheirPictures() {
        MealManagementFragment screen = open();
        // The view's resource entry name is the assertion message, so a failure names the header
        // view that has no drawable.
        for (int id : new int[]{R.id.imgSettings, R.id.searchImg, R.id.imgCancel}) {
            assertNotNull(activity.getResources().getResourceEntryName(id), ((android.widget.ImageView) screen.requireView().findViewById(id)).getDrawable());
        }
    }
}
