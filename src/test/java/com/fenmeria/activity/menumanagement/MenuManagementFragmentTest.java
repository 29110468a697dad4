/*
 * Exercises the menus screen in Robolectric; each test opens it with openScreen in an activity
 * with the app theme. Content reaches the form in one of two ways: mealSelectionOnTheForm places
 * groups straight into AppData.menu, or the test clicks through the meal and option content
 * dialogs. The menu is then stored with the verify button and changed with the update button after
 * openMenu. The longest test sells a stored menu on the quick order screen and checks price,
 * receipt and stored total, then deletes a menu that never sold. The static helpers find views by
 * type and text, lay out expandable lists, run the panel's slide and query single numbers from the
 * database.
 */
package com.fenmeria.activity.menumanagement;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Menu;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.MenuServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The menus screen: a menu is added with its content, then changed; sold with its extras; deleted. */
@RunWith(AppTestRunner.class)
public class MenuManagementFragmentTest {

    /**
     * Verify with only a name and price stores nothing. Once the form holds one meal selection
     * group the menu is stored, and after openMenu the same button turns into delete while update
     * saves a new price.
     */
    @Test
    public void aMenuWithContentIsAddedAndChanged() {
        new MealCategoryServiceImpl().insert(new MealCategory(0L, "Menus"), Constants.DataOperationAction.LOCALDB.getAction());
        MenuManagementFragment fragment = openScreen();
        ShadowLooper.idleMainLooper();

        fragment.txtName.setText("Lunch");
        fragment.txtPrice.setText("150");
        fragment.btnVerify.performClick();
        // A menu without content is not stored, even with its name and price filled in.
        assertTrue(((MenuServiceImpl) fragment.menuService).getMenuList().isEmpty());

        mealSelectionOnTheForm("Drink");
        fragment.btnVerify.performClick();

        MenuServiceImpl menus = (MenuServiceImpl) fragment.menuService;
        assertEquals(1, menus.getMenuList().size());
        Menu stored = menus.getMenuList().get(0);
        assertEquals("Lunch", stored.getMenuName());
        assertEquals(150.0, stored.getMenuPrice(), 0.0);

        // openMenu loads the stored menu into the form; the button's tag then reads Delete Menu,
        // so verify would now delete.
        fragment.openMenu(menus.getMenu(stored.getMenuId()));
        assertEquals("Delete Menu", fragment.btnVerify.getTag());
        fragment.txtPrice.setText("160");
        fragment.btnUpdate.performClick();
        // The price is read back from the service by id, not from the form.
        assertEquals(160.0, menus.getMenu(stored.getMenuId()).getMenuPrice(), 0.0);
    }

    /**
     * Collects, depth first, each view of the given type that is itself visible and, when prefix
     * is not null, whose text starts with prefix. The view is cast to TextView for that check, so
     * a prefix only fits text-bearing types. Visibility is checked per view, not per branch, so
     * children of a hidden group are still visited. Matches are appended to found, which is also
     * returned; a caller can pass a fresh list and read get(0) at once, and an empty result makes
     * get(0) throw.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, String prefix, List<T> found) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE && (prefix == null || ((TextView) root).getText().toString().startsWith(prefix))) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, prefix, found);
            }
        }
        return found;
    }

    /** Lays an expandable list out whole, as a tall screen shows it. */
    private static void layOut(ExpandableListView list) {
        // Width is exactly 800 and height at most 3000, so the list measures to its whole content.
        // Layout then creates the row views that find walks through.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
    }

    /** The frames of the panel's slide, which Robolectric does not draw. */
    private static void slide(MenuManagementFragment screen) {
        // Twenty steps of 50 ms give the panel one second of looper time, and each step is
        // followed by computeScroll to advance its scroll.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            screen.mLayout.computeScroll();
        }
    }

    private static long longFor(String sql) {
        // Returns the first column of the first row of the query as a long.
        return DatabaseUtils.longForQuery(AppData.dbHelper.getReadableDatabase(), sql, null);
    }

    /**
     * Builds a menu priced 125 through the content dialogs, with a Pizza pick at +5 and a Ketçap
     * option at +1.5. It sells that menu with both picks on the quick order screen, then tries to
     * delete it and a second menu that never sold.
     */
    @Test
    public void aMenuSellsWithItsPickedExtrasAndOnlyAnUnsoldMenuIsDeletedWithItsCloudDelete() {
        // AppData is static and shared by tests in the same JVM. The cart, order stack, order
        // type, discount, customer and lending flags are reset, and the user, string resources and
        // payment types the sale needs are loaded.
        AppData.ORDER_CART_ITEM_LIST.clear();
        AppData.orderStack.clear();
        AppData.orderType = Constants.OrderType.REST_ORDER.getCode();
        AppData.discountAmount = 0.0;
        AppData.customer = null;
        AppData.isLendingOrder = false;
        AppData.isPaymentTypeLending = false;
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        com.fenmeria.activity.LoginActivity.getStringResources();
        AppData.paymentTypeList = new com.fenmeria.services.SettingsServiceImpl().getPaymentTypeListSelectable();
        new MealCategoryServiceImpl().insert(new MealCategory(0L, "Yemek"), Constants.DataOperationAction.LOCALDB.getAction());
        long category = new MealCategoryServiceImpl().getId("Yemek");
        // Two meals at 40.0 in the Yemek category give the meal dialog rows to pick from.
        for (String name : new String[]{"Pizza", "Burger"}) {
            new MealServiceImpl().insert(new Meal(0L, name, 40.0, category, null, 1, 1, name, 40, "869" + name, 3.25, 5,
                    "adet", 1, 0, name, 1, 0.0, 2, 0), Constants.DataOperationAction.LOCALDB.getAction());
        }
        MenuManagementFragment screen = openScreen();

        screen.requireView().findViewById(R.id.btnAddContent).performClick();
        // The content-type dialog opens the meal content fragment, which is found below by its tag
        // once the looper has run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMealSelection).performClick();
        ShadowLooper.idleMainLooper();
        MenuProductContentFragment meals = (MenuProductContentFragment) screen.getChildFragmentManager().findFragmentByTag("MENU_PRODUCT_CONTENT");
        meals.txtTitle.setText("Ana yemek");
        // Group 0 is expanded and the list laid out before the search, so the row with Pizza's
        // checkbox exists.
        meals.contentList.expandGroup(0);
        layOut(meals.contentList);
        CompoundButton pizza = find(meals.contentList, CompoundButton.class, "Pizza", new ArrayList<>()).get(0);
        pizza.performClick();
        ((EditText) ((View) pizza.getParent()).findViewById(R.id.txtProductExtraPrice)).setText("5");
        meals.getView().findViewById(R.id.btnOk).performClick();
        screen.requireView().findViewById(R.id.btnAddContent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOptionSelection).performClick();
        ShadowLooper.idleMainLooper();
        MenuOptionContentFragment options = (MenuOptionContentFragment) screen.getChildFragmentManager().findFragmentByTag("MENU_OPTION_CONTENT");
        // The add icon opens the option form; after Add, the option's row shows its price with two
        // decimals.
        options.imgaddoption.performClick();
        options.txtoptionname.setText("Ketçap");
        options.txtOptionPrice.setText("1.5");
        options.btnAddoption.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) options.getView().findViewById(R.id.txtOptionExtraPrice)).getText().toString().contains("1.50"));
        options.txtTitle.setText("Sos");
        options.getView().findViewById(R.id.btnOk).performClick();
        screen.txtName.setText("Öğle");
        screen.txtPrice.setText("125");
        screen.btnVerify.performClick();
        // A second menu is stored through the service rather than the form, with one empty content
        // item. It is never sold, and it is the menu deleted at the end.
        Menu dinner = new Menu();
        dinner.setMenuName("Akşam");
        dinner.setMenuPrice(90.0);
        dinner.setEnabled(1);
        dinner.setCategoryId(category);
        dinner.setMenuItemList(new ArrayList<>(Collections.singletonList(new Menu.Menu_Item())));
        screen.menuService.insert(dinner, Constants.DataOperationAction.LOCALDB.getAction());
        // The first MENU_PRODUCTS row holds Pizza's +5 as 500, and the first MENU_OPTIONS row
        // holds Ketçap's +1.5 as 150, both in hundredths.
        assertEquals(500, longFor("SELECT EXTRA_PRICE FROM MENU_PRODUCTS"));
        assertEquals(150, longFor("SELECT EXTRA_PRICE FROM MENU_OPTIONS"));

        androidx.fragment.app.FragmentActivity till = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        till.setTheme(R.style.AppTheme);
        QuickOrderFragment quickOrder = new QuickOrderFragment();
        // commitNow attaches the quick order screen at once, so its view can be searched right
        // after.
        till.getSupportFragmentManager().beginTransaction().add(android.R.id.content, quickOrder).commitNow();
        ShadowLooper.idleMainLooper();
        // The first GridView holds the products. Each cell is built from the adapter, and every
        // button whose text starts with Öğle is clicked to open the menu's sale dialog.
        GridView products = find(quickOrder.requireView(), GridView.class, null, new ArrayList<>()).get(0);
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            for (Button button : find(products.getAdapter().getView(i, null, products), Button.class, "Öğle", new ArrayList<>())) {
                button.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        Dialog sale = ShadowDialog.getLatestDialog();
        ExpandableListView content = sale.findViewById(R.id.contentList);
        layOut(content);
        // Pick labels carry the extra price, as in "Pizza ( +5.00". The list is laid out again
        // after the first pick, before Ketçap is looked up.
        find(content, CompoundButton.class, "Pizza ( +5.00", new ArrayList<>()).get(0).performClick();
        layOut(content);
        find(content, CompoundButton.class, "Ketçap ( +1.50", new ArrayList<>()).get(0).performClick();
        sale.findViewById(R.id.btnOk).performClick();
        // The expected price is 125 + 5 + 1.5 = 131.5.
        assertEquals(131.5, AppData.price, 0.001);
        // The cashier receipt is built from the cart at 32 characters wide. The regex, with (?s)
        // letting .* cross lines, needs a line with "- Pizza", spaces and 5.00, and a later line
        // with "+ Ketçap", spaces and 1.50.
        String receipt = new com.fenmeria.util.printer.Commands().createPrintDataForCashier(32, AppData.ORDER_CART_ITEM_LIST,
                null, null, null, null, null, null).toString();
        assertTrue(receipt, receipt.matches("(?s).*- Pizza +5\\.00\n.*\\+ Ketçap +1\\.50\n.*"));
        quickOrder.btnOrderPayment.performClick();
        quickOrder.btnCompleteOrder.performClick();
        // Two seconds of looper time let the order completion finish before the total is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // The total of 131.5 is stored as 13150 hundredths.
        assertEquals(13150, longFor("SELECT TOTAL_AMOUNT FROM ORDERS"));

        MenuServiceImpl menus = screen.menuService;
        // Öğle has sold, so verify, now acting as delete, brings up the alertMenuSold message
        // rather than deleting.
        screen.openMenu(menus.getMenuList().stream().filter(m -> m.getMenuName().equals("Öğle")).findFirst().get());
        screen.btnVerify.performClick();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                screen.getString(R.string.alertMenuSold), new ArrayList<>()).get(0));
        ShadowDialog.getLatestDialog().dismiss();
        // The message is dismissed and the panel's slide is run before the next menu is opened.
        slide(screen);
        screen.openMenu(menus.getMenu(dinner.getMenuId()));
        screen.btnVerify.performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        // Confirming deletes the unsold menu: the dialog closes, one menu is left, and one DELETE
        // row for it is queued in CLOUD_OPERATIONS.
        delete.findViewById(R.id.confirm_button).performClick();
        assertTrue(!delete.isShowing());
        assertEquals(1, menus.getMenuList().size());
        assertEquals(1, longFor("SELECT COUNT(*) FROM CLOUD_OPERATIONS WHERE TABLE_NAME = 'MENU' AND ITEM_ID = "
                + dinner.getMenuId() + " AND OPERATION_TYPE = " + Constants.CloudOperationType.DELETE.getCode()));
    }

    /**
     * Stores a menu with a meal group at position 0 and an option group at position 1, then
     * deletes the option group in the menu's editor. After update, only the meal group is stored.
     */
    @Test
    public void aStoredMenusOptionGroupIsDeletedInItsEditorAndStaysDeleted() {
        new MealCategoryServiceImpl().insert(new MealCategory(0L, "Menus"), Constants.DataOperationAction.LOCALDB.getAction());
        MenuManagementFragment screen = openScreen();
        mealSelectionOnTheForm("Ana yemek");
        Menu.Menu_Item drinks = new Menu.Menu_Item();
        // The item id and connected position are -1, as in mealSelectionOnTheForm, and the
        // position is 1, after the meal group.
        drinks.setMenuItemId(-1);
        drinks.setName("İçecek");
        drinks.setType(Constants.MenuItemType.MENU_OPTION_SELECTION_ADD.getCode());
        drinks.setPosition(1);
        drinks.setConnectedItemPos(-1);
        drinks.setMenuOptionsList(new ArrayList<>());
        AppData.menu.getMenuItemList().add(drinks);
        screen.txtName.setText("Kebap Menü");
        screen.txtPrice.setText("220");
        screen.btnVerify.performClick();

        MenuServiceImpl menus = screen.menuService;
        long id = menus.getMenuList().get(0).getMenuId();
        screen.openMenu(menus.getMenu(id));
        // The header of group 1 is built from the adapter and its delete icon is clicked; the
        // confirm dialog names the group.
        screen.contentList.getExpandableListAdapter().getGroupView(1, false, null, screen.contentList).findViewById(R.id.imgdelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("İçecek silinsin mi?", ((TextView) ask.findViewById(R.id.txtMessage)).getText().toString());
        ask.findViewById(R.id.confirm_button).performClick();
        // The removal shows in the adapter at once, before update stores it.
        assertEquals(1, screen.contentList.getExpandableListAdapter().getGroupCount());
        screen.btnUpdate.performClick();
        List<Menu.Menu_Item> stored = menus.getMenu(id).getMenuItemList();
        assertEquals(1, stored.size());
        assertEquals("Ana yemek", stored.get(0).getName());
    }

    /**
     * While the panel is expanded, llInfo is gone. Storing a new menu closes the panel, and llInfo
     * shows again once the slide has run.
     */
    @Test
    public void thePanelsHeaderShowsAgainWhenAStoredMenuClosesThePanel() {
        new MealCategoryServiceImpl().insert(new MealCategory(0L, "Menus"), Constants.DataOperationAction.LOCALDB.getAction());
        MenuManagementFragment screen = openScreen();
        screen.mLayout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
        slide(screen);
        assertEquals(View.GONE, screen.llInfo.getVisibility());

        mealSelectionOnTheForm("Ana yemek");
        screen.txtName.setText("Kebap Menü");
        screen.txtPrice.setText("220");
        screen.btnVerify.performClick();
        slide(screen);
        assertEquals(View.VISIBLE, screen.llInfo.getVisibility());
    }

    /** The menus screen, opened in an activity of the app's theme. */
    private static MenuManagementFragment openScreen() {
        // The theme is set after setup, and commitNow attaches the screen at once, so its fields
        // and views are ready when it is returned.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MenuManagementFragment screen = new MenuManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return screen;
    }

    /** A new meal selection group with this name, the only content of the menu on the form. */
    private static void mealSelectionOnTheForm(String name) {
        // The new list replaces whatever content AppData.menu held, and each call here follows
        // openScreen. The group gets -1 as item id and connected position, and an empty product
        // list.
        Menu.Menu_Item group = new Menu.Menu_Item();
        group.setMenuItemId(-1);
        group.setName(name);
        group.setType(Constants.MenuItemType.MEAL_SELECTION.getCode());
        group.setConnectedItemPos(-1);
        group.setMenuProductsList(new ArrayList<>());
        AppData.menu.setMenuItemList(new ArrayList<>(Collections.singletonList(group)));
    }

    /** True when v stands inside container. */
    static boolean inside(View v, View container) {
        // Walks up from v's parent, so v itself never counts as inside; the result is false once
        // the chain ends at null.
        for (android.view.ViewParent p = v.getParent(); p != null; p = p.getParent()) if (p == container) return true;
        return false;
    }

    /**
     * Stores one menu, then builds its card, its first content header and both content dialogs. It
     * checks that each view sits inside its container and that the icons have drawables.
     */
    @Test
    public void aMenusCardAndItsContentHeadersHoldTheirViewsAndTheirControlsShowTheirPictures() {
        new MealCategoryServiceImpl().insert(new MealCategory(0L, "Menus"), Constants.DataOperationAction.LOCALDB.getAction());
        MenuManagementFragment screen = openScreen();
        mealSelectionOnTheForm("Ana yemek");
        screen.txtName.setText("Öğle");
        screen.txtPrice.setText("125");
        screen.btnVerify.performClick();
        ShadowLooper.idleMainLooper();

        // the card: the cell that takes the tap and the border holds the menu's picture, name and price
        View card = screen.listView.getAdapter().getView(0, null, screen.listView);
        View cell = card.findViewById(R.id.llmenulistcell);
        for (int id : new int[]{R.id.txtName, R.id.imgText, R.id.imgMenu, R.id.txtPrice}) {
            // The resource entry name is the failure message, so a failing check names its view.
            assertTrue(card.getResources().getResourceEntryName(id), inside(card.findViewById(id), cell));
        }
        // the content header: the bordered row holds the title, the limits and the edit / delete / option icons, each with its picture
        screen.openMenu(screen.menuService.getMenuList().get(0));
        // The header of group 0 is built through the adapter with no recycled view.
        View header = screen.contentList.getExpandableListAdapter().getGroupView(0, false, null, screen.contentList);
        View row = header.findViewById(R.id.llrow);
        for (int id : new int[]{R.id.itemTitle, R.id.txtInfo, R.id.imgedit, R.id.imgdelete, R.id.imgoption}) {
            assertTrue(header.getResources().getResourceEntryName(id), inside(header.findViewById(id), row));
        }
        for (int id : new int[]{R.id.imgedit, R.id.imgdelete, R.id.imgoption}) {
            assertNotNull(header.getResources().getResourceEntryName(id), ((ImageView) header.findViewById(id)).getDrawable());
        }
        // the content dialogs' − and + beside the most and the fewest picks
        screen.requireView().findViewById(R.id.btnAddContent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMealSelection).performClick();
        ShadowLooper.idleMainLooper();
        // Both content dialogs are opened in turn and their views kept; each must have a drawable
        // on all four − and + icons.
        View meals = screen.getChildFragmentManager().findFragmentByTag("MENU_PRODUCT_CONTENT").requireView();
        screen.requireView().findViewById(R.id.btnAddContent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOptionSelection).performClick();
        ShadowLooper.idleMainLooper();
        View options = screen.getChildFragmentManager().findFragmentByTag("MENU_OPTION_CONTENT").requireView();
        for (View dialog : new View[]{meals, options}) {
            for (int id : new int[]{R.id.imgdecrease, R.id.imgincrease, R.id.imgdecreasemin, R.id.imgincreasemin}) {
                assertNotNull(dialog.getResources().getResourceEntryName(id), ((ImageView) dialog.findViewById(id)).getDrawable());
            }
        }
    }
}
