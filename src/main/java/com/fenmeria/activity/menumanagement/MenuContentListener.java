package com.fenmeria.activity.menumanagement;

import com.fenmeria.model.Menu;

/**
 * Told when a menu's option or product content has been saved, with the menu as it now stands.
 */
public interface MenuContentListener {
    void onSelectionComplete(Menu menu);
}
