/*
 * Keeps one picked content per menu item in the shared AppData.menuContentShowList. A click first
 * drops every entry that belongs to the same menu item as the clicked content. It then adds the
 * clicked content and redraws the dialog's list, so that the radio buttons show the new choice.
 */
package com.fenmeria.util;

import android.view.View;
import android.widget.RadioButton;

import com.fenmeria.activity.quickorder.OrderProductMenuDialogAdapter;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Menu;
import com.fenmeria.model.MenuContentShow;

import java.util.Iterator;

/**
 * A radio button of the menu dialog (classId 8): the content becomes the only one picked for its
 * menu item.
 */
public final class MenuContentRadioClickListener implements View.OnClickListener {

    private final OrderProductMenuDialogAdapter adapter;
    private final RadioButton radioButton;
    private final Menu.Menu_Item menuItem;
    private final MenuContentShow content;
    private final int classId;

    public MenuContentRadioClickListener(OrderProductMenuDialogAdapter adapter, RadioButton radioButton, Menu.Menu_Item menuItem,
                                                  MenuContentShow content, int classId) {
        this.adapter = adapter;
        this.radioButton = radioButton;
        this.menuItem = menuItem;
        this.content = content;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        // The iterator removes entries while the loop walks the shared list; removing from the
        // list inside a for-each would throw ConcurrentModificationException. The clicked content
        // is dropped too if it was already picked, so a repeated tap still leaves it listed once.
        Iterator<MenuContentShow> it = AppData.menuContentShowList.iterator();
        while (it.hasNext()) {
            if (it.next().getMenuItemId() == content.getMenuItemId()) {
                it.remove();
            }
        }
        AppData.menuContentShowList.add(content);
        adapter.notifyDataSetChanged();
    }
}
