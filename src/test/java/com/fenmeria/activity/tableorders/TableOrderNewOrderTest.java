package com.fenmeria.activity.tableorders;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: an empty table picked on the table orders screen gets a new order of the products tapped; the table is then in use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TableOrderNewOrderTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    private static Button button(View root, String text) {
        if (root instanceof Button && ((Button) root).getText().toString().startsWith(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anEmptyTableGetsAnOrderOfTheTappedProducts() {
        AppData.ORDER_CART_ITEM_LIST.clear();
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        LoginActivity.getStringResources();
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        new MealServiceImpl().insert(new Meal(0L, "Tea", 12.5, categories.getId("Drinks"), null, 1, 1, "Tea", 40, "", 3.25, 5,
                "cup", 1, 0, "", 1, 0.0, 2, 0), LOCAL);
        TableCategoryServiceImpl tableCategories = new TableCategoryServiceImpl();
        tableCategories.insert(new TableCategory(0L, "Salon"), LOCAL);
        int empty = Constants.MealTableStatusCode.EMPTY.getCode();
        TableServiceImpl tables = new TableServiceImpl();
        tables.insert(new TableModel(0L, empty, 1, "S1", "", empty, 0L, -1L, tableCategories.getId("Salon"), 0), LOCAL);
        TableModel table = tables.getTableList().get(0);

        TableActivity activity = Robolectric.buildActivity(TableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TableOrdersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container))
                .onDataChanged(table, String.valueOf(table.getStatusCode()));
        shadowOf(Looper.getMainLooper()).idle();
        QuickOrderFragment order = (QuickOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        button(order.requireView(), "Tea").performClick();
        button(order.requireView(), "Tea").performClick();
        order.btnOrderPayment.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        assertEquals(Constants.OrderType.TABLE_ORDER.getCode(), DatabaseUtils.longForQuery(db, "SELECT ORDER_TYPE FROM ORDERS", null));
        assertEquals(2000, DatabaseUtils.longForQuery(db, "SELECT QUANTITY FROM ORDER_ITEM", null));
        TableModel inUse = tables.getTable(table.getTableId());
        assertEquals(DatabaseUtils.longForQuery(db, "SELECT ID FROM ORDERS", null), inUse.getOrderId());
        assertEquals(Constants.MealTableStatusCode.ORDER_RECIEVE.getCode(), inUse.getStatusCode());
    }
}
