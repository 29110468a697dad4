package com.fenmeria.activity.menumanagement;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Menu;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MenuServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The menus screen: a menu is added with its content, then changed. */
@RunWith(RobolectricTestRunner.class)
public class MenuManagementFragmentTest {

    @Test
    public void aMenuWithContentIsAddedAndChanged() {
        new MealCategoryServiceImpl().insert(new MealCategory(0L, "Menus"), Constants.DataOperationAction.LOCALDB.getAction());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MenuManagementFragment fragment = new MenuManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        fragment.txtName.setText("Lunch");
        fragment.txtPrice.setText("150");
        fragment.btnVerify.performClick();
        assertTrue(((MenuServiceImpl) fragment.menuService).getMenuList().isEmpty());

        Menu.Menu_Item drinks = new Menu.Menu_Item();
        drinks.setMenuItemId(-1);
        drinks.setName("Drink");
        drinks.setType(Constants.MenuItemType.MEAL_SELECTION.getCode());
        drinks.setConnectedItemPos(-1);
        drinks.setMenuProductsList(new ArrayList<>());
        AppData.menu.setMenuItemList(new ArrayList<>(Collections.singletonList(drinks)));
        fragment.btnVerify.performClick();

        MenuServiceImpl menus = (MenuServiceImpl) fragment.menuService;
        assertEquals(1, menus.getMenuList().size());
        Menu stored = menus.getMenuList().get(0);
        assertEquals("Lunch", stored.getMenuName());
        assertEquals(150.0, stored.getMenuPrice(), 0.0);

        fragment.openMenu(menus.getMenu(stored.getMenuId()));
        assertEquals("Delete Menu", fragment.btnVerify.getTag());
        fragment.txtPrice.setText("160");
        fragment.btnUpdate.performClick();
        assertEquals(160.0, menus.getMenu(stored.getMenuId()).getMenuPrice(), 0.0);
    }
}
