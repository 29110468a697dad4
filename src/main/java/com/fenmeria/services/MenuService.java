package com.fenmeria.services;

import com.fenmeria.model.ImageInfo;
import com.fenmeria.model.Menu;
import com.fenmeria.model.MenuHistory;
import com.google.firebase.firestore.ListenerRegistration;

/**
 * The menus (sets of meals and options) and their history rows. The save methods store a record
 * that came from the cloud and call onError when it can't be stored.
 */
public interface MenuService {

    Menu getMenu(long id);

    Menu.Menu_Item getMenuItem(long menuItemId);

    MenuHistory getMenuFromHistory(long menuId, long historyId);

    long getMaxMenuHistroyId(long menuId);

    void createImage(ImageInfo imageInfo);

    void deleteAllMenus();

    void deleteAllHistories();

    ListenerRegistration getAllMenusFromCloud(String userId);

    ListenerRegistration getAllMenuHistoriesFromCloud(String userId);

    void saveMenu(Menu menu, boolean isCloud, Runnable onError);

    void saveMenuHistory(MenuHistory menuHistory, boolean isCloud, Runnable onError);
}
