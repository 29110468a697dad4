/*
 * Checks that MenuServiceImpl stores a menu in the local database and reads it back with its item,
 * product choices and options, and that a later cloud copy leaves the stored picture in place.
 * Each test builds a Menu by hand and stores it with insert and the local action. It then reads
 * the menu back through getMenu, getMenuItem and the history lookup. insert sets the menu id on
 * the passed object, so every later lookup uses the object's own id.
 */
package com.fenmeria.services;

import com.fenmeria.model.Constants;
import com.fenmeria.model.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Menus as the menu management screen stores them and the order screens read them. */
@RunWith(RobolectricTestRunner.class)
public class MenuServiceImplTest {

    @Test
    public void aMenuComesBackWithItsChoicesAndIsGoneAfterDelete() {
        Menu menu = new Menu();
        menu.setMenuName("Lunch");
        menu.setMenuPrice(45.0);
        Menu.Menu_Item main = new Menu.Menu_Item();
        main.setName("Main");
        main.setMaxSelection(1);
        Menu.Menu_Item.Menu_Products soup = new Menu.Menu_Item.Menu_Products();
        soup.setMealId(7);
        // The extra price of 150 is read back unchanged as 150.0, so no hundredths scaling shows
        // for menu products.
        soup.setExtraPrice(150);
        main.setMenuProductsList(Collections.singletonList(soup));
        Menu.Menu_Item.Menu_Options spicy = new Menu.Menu_Item.Menu_Options();
        spicy.setName("Spicy");
        main.setMenuOptionsList(Collections.singletonList(spicy));
        menu.setMenuItemList(new ArrayList<>(Collections.singletonList(main)));

        MenuServiceImpl menus = new MenuServiceImpl();
        // The menu id used by every lookup below exists only after this call fills it in.
        menus.insert(menu, Constants.DataOperationAction.LOCALDB.getAction());

        Menu read = menus.getMenu(menu.getMenuId());
        assertEquals(45.0, read.getMenuPrice(), 0.0);
        Menu.Menu_Item item = read.getMenuItemList().get(0);
        assertEquals("Main", menus.getMenuItem(item.getMenuItemId()).getName());
        assertEquals(7, item.getMenuProductsList().get(0).getMealId());
        assertEquals(150.0, item.getMenuProductsList().get(0).getExtraPrice(), 0.0);
        assertEquals("Spicy", item.getMenuOptionsList().get(0).getName());
        // The history lookup needs the newest history id from getMaxMenuHistroyId, so the insert
        // must also have written a history row that carries the menu name.
        assertEquals("Lunch", menus.getMenuFromHistory(menu.getMenuId(), menus.getMaxMenuHistroyId(menu.getMenuId())).getMenuName());

        // Deleting by menu id must also remove the item rows, because the item is then looked up
        // by its own id and must be gone.
        menus.delete(menu.getMenuId(), Constants.DataOperationAction.LOCALDB.getAction());
        assertNull(menus.getMenu(menu.getMenuId()));
        assertNull(menus.getMenuItem(item.getMenuItemId()));
    }

    @Test
    public void aMenuFromTheCloudKeepsThePictureStoredHere() {
        Menu menu = new Menu();
        menu.setMenuName("Breakfast");
        menu.setMenuPrice(30.0);
        menu.setImgData(new byte[]{1, 2, 3});
        MenuServiceImpl menus = new MenuServiceImpl();
        menus.insert(menu, Constants.DataOperationAction.LOCALDB.getAction());

        // the cloud's copy of the menu holds no picture bytes
        menu.setImgData(null);
        // The same menu is stored again under its existing id, this time with the cloud action;
        // the assertion below shows that a null image does not overwrite the stored bytes.
        menus.insert(menu, Constants.DataOperationAction.CLOUD.getAction());

        assertArrayEquals(new byte[]{1, 2, 3}, menus.getMenu(menu.getMenuId()).getImgData());
    }
}
