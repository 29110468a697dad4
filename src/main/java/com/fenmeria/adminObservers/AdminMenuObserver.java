package com.fenmeria.adminObservers;

import com.fenmeria.model.Menu;

/**
 * Told when a menu was chosen or changed in menu management.
 */
public interface AdminMenuObserver {

    void onDataChanged(Menu menu, String operation);

}
