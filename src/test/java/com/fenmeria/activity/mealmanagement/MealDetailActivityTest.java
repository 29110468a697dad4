/*
 * Tests for MealDetailActivity using Robolectric. setUp stores a Drinks category and a cup unit
 * type. open starts the screen with a meal id (-1 for a new meal) and the category id, then drains
 * the main looper. The tests fill form fields and press btnAddRemoveItems, which saves a new meal
 * and whose tag changes from AddItem to DeleteSelectedItem once the meal is saved. They also press
 * btnMultiFunction, which saves changes to a stored meal. Each test checks the stored meal, the
 * message shown, and the option groups shown in lvMealContent.
 */
package com.fenmeria.activity.mealmanagement;

import android.content.Intent;
import android.widget.TextView;

import com.bupos.R;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.UnitTypeServiceImpl;
import com.fenmeria.model.UnitType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meal detail screen: a new meal is saved, a stored one is changed and deleted; what it answers on each. */
@RunWith(RobolectricTestRunner.class)
public class MealDetailActivityTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();
    /**
     * Id of the Drinks category, looked up after insert. Every screen is opened in it, and a new
     * meal is saved under it.
     */
    private long drinks;

    @Before
    public void setUp() {
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), LOCAL);
        drinks = categories.getId("Drinks");
        // This is the only unit type stored. The new meal in the first test is saved with it
        // without the form choosing one.
        new UnitTypeServiceImpl().insert(new UnitType(0L, "cup"), LOCAL);
    }

    private MealDetailActivity open(long mealId) {
        Intent intent = new Intent(AppData.mainApplication, MealDetailActivity.class);
        intent.putExtra("mealId", mealId);
        intent.putExtra("categoryId", drinks);
        // setup drives the activity through its start-up lifecycle. The idle that follows runs any
        // work the screen posted while loading.
        ActivityController<MealDetailActivity> controller = Robolectric.buildActivity(MealDetailActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void aNewMealIsSavedWithItsFormValues() {
        // With id -1 the form is empty. The first click, made with no name, only sets an error on
        // the name field.
        MealDetailActivity activity = open(-1);
        activity.btnAddRemoveItems.performClick();
        assertEquals("Ürün adı boş olamaz.", activity.txtMealName.getError().toString());

        activity.txtMealName.setText("Tea");
        activity.txtMealPrice.setText("12.5");
        activity.txtQrCode.setText("8690001");
        activity.btnAddRemoveItems.performClick();

        MealServiceImpl meals = new MealServiceImpl();
        // getMealId looks a meal up by name. It returns an id above 0 once the meal is stored, and
        // -1 when no meal has that name.
        long id = meals.getMealId("Tea");
        assertTrue(id > 0);
        Meal saved = meals.getMeal(id);
        assertEquals(12.5, saved.getPrice(), 0.0);
        assertEquals(drinks, saved.getCategoryId());
        assertEquals("8690001", saved.getMealQr());
        assertEquals("cup", saved.getUnitTypeName());
        // After the save, the same button carries the DeleteSelectedItem tag.
        assertEquals("DeleteSelectedItem", activity.btnAddRemoveItems.getTag());
        assertEquals("Ürün kaydedildi.", ShadowToast.getTextOfLatestToast());

        // The same button now deletes, and asks first.
        activity.btnAddRemoveItems.performClick();
        // The delete asks first, in a dialog whose message holds the meal's name.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Tea silinsin mi?", ((TextView) confirm.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void aStoredMealIsChangedAndASecondWithTheSameNameIsRefused() {
        MealServiceImpl meals = new MealServiceImpl();
        meals.insert(new Meal(0L, "Tea", 12.5, drinks, null, 1, 1, null, null, "8690001", 0.0, null, "cup", 1, 0,
                "", 0, 0.0, 0, 1), LOCAL);
        long id = meals.getMealId("Tea");

        MealDetailActivity activity = open(id);
        assertEquals("Tea", activity.txtMealName.getText().toString());
        activity.txtMealPrice.setText("14");
        // On a stored meal, btnMultiFunction saves the edited price in place: 12.5 becomes 14.0.
        activity.btnMultiFunction.performClick();
        assertEquals(14.0, meals.getMeal(id).getPrice(), 0.0);

        // A second, new meal with the existing name is refused. The stored Tea keeps its price of
        // 14.0, the button keeps the AddItem tag, and an alert names the duplicate.
        MealDetailActivity second = open(-1);
        second.txtMealName.setText("Tea");
        second.txtMealPrice.setText("3");
        second.btnAddRemoveItems.performClick();
        assertEquals(14.0, meals.getMeal(meals.getMealId("Tea")).getPrice(), 0.0);
        assertEquals("AddItem", second.btnAddRemoveItems.getTag());
        assertEquals("Bu ürün adı zaten var.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Another name with Tea's barcode is refused too.
        second.txtMealName.setText("Coffee");
        second.txtQrCode.setText("8690001");
        second.btnAddRemoveItems.performClick();
        // The meal with Tea's barcode under another name was not saved, so looking it up by name
        // gives -1.
        assertEquals(-1L, meals.getMealId("Coffee"));
        assertEquals("Bu barkod başka bir ürüne ait.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aStoredMealRenamedToAnotherMealsNameIsRefusedAndTheScreenStays() {
        MealServiceImpl meals = new MealServiceImpl();
        meals.insert(new Meal(0L, "Tea", 12.5, drinks, null, 1, 1, null, null, "", 0.0, null, "cup", 1, 0,
                "", 0, 0.0, 0, 1), LOCAL);
        meals.insert(new Meal(0L, "Coffee", 20.0, drinks, null, 1, 1, null, null, "", 0.0, null, "cup", 1, 0,
                "", 0, 0.0, 0, 1), LOCAL);
        long coffee = meals.getMealId("Coffee");

        // Renaming the stored Coffee to Tea is refused. The name stays Coffee, an alert is shown,
        // and the screen does not finish.
        MealDetailActivity activity = open(coffee);
        activity.txtMealName.setText("Tea");
        activity.btnMultiFunction.performClick();
        assertEquals("Coffee", meals.getMeal(coffee).getMealName());
        assertEquals("Bu ürün adı zaten var.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anOptionGroupsBorderedRowHoldsItsTitleAndItsEditAndDeleteIconsWithTheirPictures() {
        MealServiceImpl meals = new MealServiceImpl();
        meals.insert(new Meal(0L, "Tea", 12.5, drinks, null, 1, 1, null, null, "8690001", 0.0, null, "cup", 1, 0,
                "", 0, 0.0, 0, 1), LOCAL);
        MealDetailActivity activity = open(meals.getMealId("Tea"));
        // A group named Size with no options is put on AppData.meal. refreshData redraws the list
        // from that meal, so group 0 is this group.
        com.fenmeria.model.PropertyItem size = new com.fenmeria.model.PropertyItem();
        size.setName("Size");
        size.setType(1);
        size.setPropertyList(new java.util.ArrayList<>());
        AppData.meal.setPropertyItems(new java.util.ArrayList<>(java.util.Collections.singletonList(size)));
        activity.refreshData(AppData.meal);

        // Group 0's header view, inflated as the list itself would show it.
        android.view.View header = activity.lvMealContent.getExpandableListAdapter().getGroupView(0, false, null, activity.lvMealContent);
        android.view.View row = header.findViewById(R.id.llrow);
        for (int id : new int[]{R.id.itemTitle, R.id.imgedit, R.id.imgdelete}) {
            android.view.View v = header.findViewById(id);
            while (v != null && v != row) v = (android.view.View) v.getParent();
            assertEquals(header.getResources().getResourceEntryName(id), row, v);
        }
        for (int id : new int[]{R.id.imgedit, R.id.imgdelete}) {
            assertNotNull(header.getResources().getResourceEntryName(id), ((android.widget.ImageView) header.findViewById(id)).getDrawable());
        }
    }

    @Test
    public void anOptionGroupsEditIconOpensItInTheOptionDialogAndOkChangesItInPlace() {
        // The group holds two options, Acı sos at price 500 and Nar ekşisi at price 0, so index 1
        // in the dialog list is Nar ekşisi.
        com.fenmeria.model.PropertyItem sauces = new com.fenmeria.model.PropertyItem();
        sauces.setName("Soslar");
        sauces.setType(Constants.MenuItemType.MEAL_OPTION_SELECTION_ADD.getCode());
        sauces.setPropertyList(new java.util.ArrayList<>());
        for (String name : new String[]{"Acı sos", "Nar ekşisi"}) {
            com.fenmeria.model.Property option = new com.fenmeria.model.Property();
            option.setPropName(name);
            option.setPrice(name.equals("Acı sos") ? 500 : 0);
            sauces.getPropertyList().add(option);
        }
        Meal wrap = new Meal(0L, "Wrap", 90.0, drinks, null, 1, 1, null, null, "", 0.0, null, "cup", 1, 0, "", 0, 0.0, 0, 1);
        wrap.setPropertyItems(new java.util.ArrayList<>(java.util.Collections.singletonList(sauces)));
        MealServiceImpl meals = new MealServiceImpl();
        meals.insert(wrap, LOCAL);
        MealDetailActivity activity = open(meals.getMealId("Wrap"));

        // The edit icon opens the option dialog as a fragment tagged MealOption. Running the
        // pending transactions creates its view before requireView is called.
        activity.lvMealContent.getExpandableListAdapter().getGroupView(0, false, null, activity.lvMealContent).findViewById(R.id.imgedit).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        android.view.View dialog = activity.getSupportFragmentManager().findFragmentByTag("MealOption").requireView();
        assertEquals("Soslar", ((android.widget.EditText) dialog.findViewById(R.id.txtTitle)).getText().toString());
        android.widget.ListView options = dialog.findViewById(R.id.contentList);
        assertEquals(2, options.getAdapter().getCount());
        // Clicking position 1 loads Nar ekşisi into the edit fields. The new name and price are
        // then typed, btnAddoption applies them, btnOk returns to the meal, and btnMultiFunction
        // saves it.
        options.performItemClick(null, 1, 1);
        ((android.widget.EditText) dialog.findViewById(R.id.txtoptionname)).setText("Nar ekşisi");
        ((android.widget.EditText) dialog.findViewById(R.id.txtOptionPrice)).setText("3");
        dialog.findViewById(R.id.btnAddoption).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        activity.btnMultiFunction.performClick();

        java.util.List<com.fenmeria.model.PropertyItem> stored = meals.getMeal(meals.getMealId("Wrap")).getPropertyItems();
        // There is still one group, and the edited option stays at index 1. The typed price 3 is
        // stored as 300.0, so the field and the stored price differ by a factor of 100.
        assertEquals(1, stored.size());
        assertEquals("Soslar", stored.get(0).getName());
        assertEquals(300.0, stored.get(0).getPropertyList().get(1).getPrice(), 0.0);
    }
}
