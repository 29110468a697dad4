/*
 * Builds the stock management fragment as the service user reaches it, fills the store through the
 * meal and category services, and acts on its rows, form fields and buttons through fields the
 * fragment exposes; mViewPager and edtSearch are static. Each test stores its meals first and then
 * calls open, so the pages built on commit list them. shownList finds the list of the page on
 * screen, and cell reads one-line texts from its first row. saveSelection waits for the save of a
 * multi-row selection. Expected stock follows from adding the typed amount to the stored stock,
 * for example 4 + 5 = 9.
 */
package com.fenmeria.activity.stockmanagement;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stock management screen (service user): its rows show on a tablet and on a phone with their purchase price, a row
 * tapped on a tablet opens its form beside the list, and the stock of a meal opened from its row is stored with its
 * critical level and a history row; the row follows each save, and a search lists the meals by name or barcode.
 */
@RunWith(AppTestRunner.class)
public class StockManagementFragmentTest {

    /**
     * The data-operation action that every insert here passes.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    /**
     * Must be called after the meals are stored, because the pages are built when the fragment is
     * committed. AppData is set before the fragment exists, so its creation sees the service user.
     */
    private static StockManagementFragment open() {
        // as the login leaves them for the service user, who opens the screen from the drawer's admin tab
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.roleCode = Constants.RoleCode.SERVICE.getDescription();
        AppData.fragmentPos = 24;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        StockManagementFragment fragment = new StockManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /** Stores a meal in its category (made when missing), as the meal screens store them; alert on with a critical level. */
    private static void meal(String name, double price, String category, Integer stock, String barcode, double purchase,
                             Integer critical, String unit) {
        // getId returns a negative value for a missing category, which is then inserted with id 0
        // and looked up again for its stored id. The alert flag is 1 only when a critical level is
        // given; for example, a meal with a null critical level gets 0.
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        if (categories.getId(category) < 0) {
            categories.insert(new MealCategory(0L, category), LOCAL);
        }
        new MealServiceImpl().insert(new Meal(0L, name, price, categories.getId(category), null, 1, 1, null, stock, barcode,
                purchase, critical, unit, 1, critical == null ? 0 : 1, "", 0, 0.0, 0, 1), LOCAL);
    }

    /**
     * A landscape screen 1024 dp wide, so the tablet layout is used.
     */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void onATabletBothRowsShowWithTheirPurchasePriceAndATappedRowOpensItsForm() {
        meal("Tea", 12.5, "Drinks", 4, "", 3.0, 2, "cup");
        meal("Ayran", 8.0, "Drinks", 6, "", 2.5, 2, "cup");
        StockManagementFragment fragment = open();

        // The list is found through the static pager, since the pages are child fragments.
        ListView list = StockManagementFragment.mViewPager.findViewById(R.id.stockList);
        assertEquals(2, list.getChildCount());
        View tea = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // Both rows must actually be on screen, not just laid out.
            assertTrue(row.getGlobalVisibleRect(new Rect()));
            if ("Tea".equals(((TextView) row.findViewById(R.id.tvMealName)).getText().toString())) {
                tea = row;
            }
        }
        assertEquals(Util.formatPriceWithCurrencySymbol(3.0), ((TextView) tea.findViewById(R.id.tvPurchasePrice)).getText().toString());
        assertFalse(fragment.requireView().findViewById(R.id.btnquickAdd).isShown()); // the phone's button, no action here
        tea.findViewById(R.id.primary_target_stock).performClick();
        ShadowLooper.idleMainLooper();
        // The form shows the stored purchase price 3.0 as "3.0", not in the currency format that
        // the row uses.
        assertEquals("3.0", fragment.txtMealPurchasePriceStock.getText().toString());
        Rect field = new Rect(), row = new Rect(); // the form's field is whole on the screen, beside the tapped row
        assertTrue(fragment.txtMealPurchasePriceStock.getGlobalVisibleRect(field));
        assertEquals(fragment.txtMealPurchasePriceStock.getHeight(), field.height());
        // The row's right edge at or left of the field's left edge puts the form to the right of
        // the list.
        assertTrue(tea.getGlobalVisibleRect(row) && row.right <= field.left);
    }

    @Test
    public void theStockOfTwoMealsIsUpdatedFromTheirRowsWithACriticalLevelAndHistory() {
        MealServiceImpl meals = new MealServiceImpl();
        meal("Tea", 12.5, "Drinks", 4, "", 0.0, 2, "cup");
        meal("Soup", 30.0, "Soups", 10, "", 0.0, 2, "bowl");
        StockManagementFragment fragment = open();
        AppCompatActivity activity = (AppCompatActivity) fragment.requireActivity();

        // The tabs are expected in this order; each pass opens the first row of one tab and saves
        // it.
        String[] tabs = {"Drinks", "Soups"};
        for (int tab = 0; tab < 2; tab++) {
            StockManagementFragment.mViewPager.setCurrentItem(tab);
            // Gives the pager 100 ms to switch pages and create the page's view.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The child fragment manager also holds pages built beside the current one, so a page
            // is used only if it has a view and its "categoryName" argument matches.
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (page.getView() != null && tabs[tab].equals(page.requireArguments().getString("categoryName"))) {
                    ListView list = page.requireView().findViewById(R.id.stockList);
                    View row = list.getChildAt(0); // the row shown on the (phone's) screen
                    assertEquals("", ((TextView) row.findViewById(R.id.checkBoxSelectedItem)).getText().toString());
                    row.findViewById(R.id.primary_target_stock).performClick();
                }
            }
            fragment.txtStockQuantity.setText("5");
            fragment.txtCriticalStockQuantity.setText("");
            fragment.btnUpdatStock.performClick();
            // A save with an empty critical level is refused with the R.string.stock3 error and
            // changes nothing.
            assertEquals(activity.getString(R.string.stock3), fragment.txtCriticalStockQuantity.getError().toString());
            fragment.txtStockQuantity.setText("5"); // typed again after the refusal: still added once
            fragment.txtCriticalStockQuantity.setText("3");
            fragment.btnUpdatStock.performClick();
        }

        Meal tea = meals.getMeal(meals.getMealId("Tea"));
        Meal soup = meals.getMeal(meals.getMealId("Soup"));
        // Tea 4 + 5 = 9 and Soup 10 + 5 = 15, with critical level 3 for both; the refused save
        // added nothing.
        assertEquals(Integer.valueOf(9), tea.getStockNumber());
        assertEquals(Integer.valueOf(3), tea.getCriticalStockNumber());
        assertEquals(Integer.valueOf(15), soup.getStockNumber());
        assertEquals(Integer.valueOf(3), soup.getCriticalStockNumber());
        StockHistoryServiceImpl history = new StockHistoryServiceImpl();
        // The first history row is expected to hold the new total after the save, 9, not the added
        // 5.
        assertEquals(9, history.getStockHistoryList(tea.getId()).get(0).getStockQuantity());
        assertEquals(15, history.getStockHistoryList(soup.getId()).get(0).getStockQuantity());
    }

    /** The list of the page on screen (the only resumed one). */
    private static ListView shownList(StockManagementFragment fragment) {
        for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) {
                return page.requireView().findViewById(R.id.stockList);
            }
        }
        return null;
    }

    /**
     * Reads from the first row only. The line-count check catches a text that wraps or is cut to a
     * second line.
     */
    private static String cell(ListView list, int id) {
        TextView text = list.getChildAt(0).findViewById(id);
        assertEquals(1, text.getLineCount()); // whole on one line
        return text.getText().toString();
    }

    /**
     * A portrait phone of 360 by 640 dp at mdpi, so dp and pixels are equal and the screen is 640
     * px high.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void onAPhoneTheRowShowsEachSaveAndASecondAdditionAddsToTheFirst() {
        MealServiceImpl meals = new MealServiceImpl();
        meal("Tea", 12.5, "Drinks", 4, "", 3.0, 5, "cup");
        StockManagementFragment fragment = open();
        ListView list = shownList(fragment);
        assertEquals(Util.formatPriceWithCurrencySymbol(3.0), cell(list, R.id.tvPurchasePrice));
        // Stock 4, critical level 5, and "-" for the empty barcode.
        assertEquals("4 5 -", cell(list, R.id.text_number_of_meal) + " " + cell(list, R.id.text_critical_number_of_meal) + " " + cell(list, R.id.tvBarcode));

        list.getChildAt(0).findViewById(R.id.primary_target_stock).performClick();
        View window = fragment.requireActivity().getWindow().getDecorView();
        for (int frame = 0; frame < 20; frame++) { // the frames of the panel's slide
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Draws the whole window into a throwaway bitmap each frame, so the slide is laid out
            // and drawn as on a device.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        Rect field = new Rect();
        // 640 is the screen height in pixels at mdpi, so the field's bottom must be within the
        // screen.
        assertTrue(fragment.txtStockQuantity.getGlobalVisibleRect(field) && field.bottom <= 640); // the form slid up on screen
        assertEquals("Kritik stok", fragment.tvCriticalStock.getText().toString());
        fragment.txtStockQuantity.setText("5");
        fragment.txtCriticalStockQuantity.setText("3");
        fragment.btnUpdatStock.performClick();
        ShadowLooper.idleMainLooper();
        list = shownList(fragment);
        // 4 + 5 = 9 with critical level 3; the list is fetched again because the save may rebuild
        // the page.
        assertEquals("9 3", cell(list, R.id.text_number_of_meal) + " " + cell(list, R.id.text_critical_number_of_meal));

        list.getChildAt(0).findViewById(R.id.primary_target_stock).performClick();
        fragment.txtStockQuantity.setText("2");
        // The form's own save button is expected to add the amount as well: 9 + 2 = 11.
        fragment.requireView().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(11), meals.getMeal(meals.getMealId("Tea")).getStockNumber());
        assertEquals("11 3", cell(shownList(fragment), R.id.text_number_of_meal) + " " + cell(shownList(fragment), R.id.text_critical_number_of_meal));
    }

    @Test
    public void aSearchListsTheMealsByNameOrBarcodeAndClearingItBringsBackTheCategory() {
        meal("Tea", 12.5, "Drinks", 4, "", 3.0, 5, "cup");
        meal("Soup", 30.0, "Soups", 20, "8690001", 6.0, 2, "bowl");
        StockManagementFragment fragment = open();

        // Opens the search field before typing into it.
        fragment.requireView().findViewById(R.id.searchImg).performClick();
        // "sou" is expected to find "Soup" despite the case, and "8690" to find the barcode
        // 8690001 from its start.
        for (String search : new String[]{"sou", "8690"}) {
            StockManagementFragment.edtSearch.setText(search);
            ShadowLooper.idleMainLooper();
            ListView list = shownList(fragment);
            assertEquals(1, list.getChildCount());
            assertEquals("Soup", cell(list, R.id.tvMealName));
        }
        StockManagementFragment.edtSearch.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(1, shownList(fragment).getChildCount()); // the Drinks page again, not every meal
        assertEquals("Tea", cell(shownList(fragment), R.id.tvMealName));
    }

    /** Taps the update button of a selection and waits for the bulk update's thread and its handler. */
    private static void saveSelection(StockManagementFragment fragment) throws InterruptedException {
        fragment.btnUpdatStock.performClick();
        for (int i = 0; i < 100 && !fragment.operation.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void selectAllTakesTheShownCategoryAndItsSaveAddsTheAmountAndStoresTheCriticalLevelOfEach() throws Exception {
        MealServiceImpl meals = new MealServiceImpl();
        meal("Tea", 12.5, "Drinks", 20, "", 3.0, 5, "cup");
        meal("Water", 8.0, "Drinks", null, "", 2.0, null, "cup"); // no stock, no critical level
        meal("Soup", 30.0, "Soups", 10, "", 6.0, 2, "bowl");
        StockManagementFragment fragment = open();

        fragment.chkBoxSelectAllItems.performClick();
        assertEquals(2, AppData.selectedStockOperations.size()); // the shown Drinks, not the Soups page made beside it
        assertEquals(View.VISIBLE, fragment.llStocklayout.getVisibility());
        // Ticking the stock box shows the amount fields.
        fragment.chkStockActive.performClick();
        assertEquals(View.VISIBLE, fragment.lladdstock.getVisibility());
        fragment.txtStockQuantity.setText("12");
        fragment.txtCriticalStockQuantity.setText("4");
        saveSelection(fragment);
        // Tea 20 + 12 = 32; Water had no stock and becomes 12. Both get critical level 4.
        for (String[] meal : new String[][]{{"Tea", "32"}, {"Water", "12"}}) {
            assertEquals(Integer.valueOf(meal[1]), meals.getMeal(meals.getMealId(meal[0])).getStockNumber());
            assertEquals(Integer.valueOf(4), meals.getMeal(meals.getMealId(meal[0])).getCriticalStockNumber());
        }
        // Soup, on the other page, keeps its 10.
        assertEquals(Integer.valueOf(10), meals.getMeal(meals.getMealId("Soup")).getStockNumber());

        // Select all ticked again takes the same two meals; the click after it clears them.
        fragment.chkBoxSelectAllItems.performClick();
        assertEquals(2, AppData.selectedStockOperations.size());
        fragment.chkBoxSelectAllItems.performClick(); // unticked: nothing selected, the form closed
        assertEquals(0, AppData.selectedStockOperations.size());
        assertEquals(View.INVISIBLE, fragment.llStocklayout.getVisibility());
    }

    @Test
    public void theStockBoxOfATwoRowSelectionShowsTheAmountAndTheirSaveStoresIt() throws Exception {
        MealServiceImpl meals = new MealServiceImpl();
        meal("Tea", 12.5, "Drinks", 20, "", 3.0, 5, "cup");
        meal("Ayran", 8.0, "Drinks", 10, "", 2.5, 3, "cup");
        meal("Water", 8.0, "Drinks", 7, "", 2.0, 1, "cup");
        StockManagementFragment fragment = open();
        ListView list = shownList(fragment);
        for (int i = 0; i < 2; i++) { // Tea and Ayran, listed first
            list.getChildAt(i).findViewById(R.id.checkBoxSelectedItem).performClick();
        }
        // Three clicks: on, off and on again, so the hidden amount can be checked in between.
        fragment.chkStockActive.performClick(); // no meal opened before
        fragment.chkStockActive.performClick();
        assertEquals(View.INVISIBLE, fragment.lladdstock.getVisibility()); // no stock kept: no amount
        fragment.chkStockActive.performClick();
        assertEquals(View.VISIBLE, fragment.lladdstock.getVisibility());
        fragment.txtStockQuantity.setText("5");
        assertTrue(fragment.cbcStockAlert.isChecked()); // the alert box follows the stock box
        fragment.txtCriticalStockQuantity.setText("6");
        saveSelection(fragment);
        // Tea 20 + 5 = 25 and Ayran 10 + 5 = 15 with critical level 6; Water was not selected and
        // keeps 7.
        assertEquals(Integer.valueOf(25), meals.getMeal(meals.getMealId("Tea")).getStockNumber());
        assertEquals(Integer.valueOf(15), meals.getMeal(meals.getMealId("Ayran")).getStockNumber());
        assertEquals(Integer.valueOf(6), meals.getMeal(meals.getMealId("Ayran")).getCriticalStockNumber());
        assertEquals(Integer.valueOf(7), meals.getMeal(meals.getMealId("Water")).getStockNumber());
    }

    @Test
    public void aMinusTypedFirstInTheAmountGivesAnOutgoingAmount() {
        MealServiceImpl meals = new MealServiceImpl();
        meal("Tea", 12.5, "Drinks", 20, "", 3.0, 5, "cup");
        StockManagementFragment fragment = open();
        shownList(fragment).getChildAt(0).findViewById(R.id.primary_target_stock).performClick();
        fragment.txtStockQuantity.setText("");
        // Appended, not set with setText, so the text watcher sees the lone "-" before any digit;
        // that alone is expected to switch the label to outgoing stock.
        fragment.txtStockQuantity.append("-");
        assertEquals("Çıkılacak stok miktarı", fragment.tvStockAmount.getText().toString());
        fragment.txtStockQuantity.append("3");
        // The remaining stock shown is 20 - 3 = 17, and the save stores it.
        assertEquals("17", fragment.tvlastStockQuantity.getText().toString());
        fragment.btnUpdatStock.performClick();
        assertEquals(Integer.valueOf(17), meals.getMeal(meals.getMealId("Tea")).getStockNumber());
    }

    @Test
    public void plusOnALoneMinusGivesOne() {
        meal("Tea", 12.5, "Drinks", 20, "", 3.0, 5, "cup");
        StockManagementFragment fragment = open();
        shownList(fragment).getChildAt(0).findViewById(R.id.primary_target_stock).performClick();
        fragment.txtStockQuantity.setText("");
        fragment.txtStockQuantity.append("-");
        // With only "-" typed, one step up is expected to give "1", not "-1" or "0".
        fragment.imgincrease.performClick();
        assertEquals("1", fragment.txtStockQuantity.getText().toString());
    }
}
