package com.fenmeria.dao;

import com.fenmeria.model.MenuHistory;

/**
 * Data access for MENU and MENU_HISTORY. MenuDaoImpl is the implementation.
 */
public interface MenuDao {

    long insertMenuHistory(MenuHistory menuHistory);

    MenuHistory getMenuHistoryWithHID(long hid);
}
