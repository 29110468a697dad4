/*
 * Keeps the shared AppData.menuContentShowList in step with one check box of the menu dialog: a
 * tick adds the content, an untick removes every entry with the same item, option and product IDs,
 * and the adapter then redraws.
 */
package com.fenmeria.activity;

import android.view.View;
import android.widget.CheckBox;

import com.fenmeria.activity.quickorder.OrderProductMenuDialogAdapter;
import com.fenmeria.model.AppData;
import com.fenmeria.model.MenuContentShow;

/**
 * A check box of the menu dialog (classId 29): the content is picked or no longer picked. The
 * dialog checks the items' selection limits when it is confirmed.
 */
public final class MenuContentCheckBoxClickListener implements View.OnClickListener {

    private final OrderProductMenuDialogAdapter adapter;
    private final int classId;
    private final CheckBox checkBox;
    private final MenuContentShow content;

    public MenuContentCheckBoxClickListener(OrderProductMenuDialogAdapter adapter, int classId, CheckBox checkBox,
                                                  MenuContentShow content) {
        this.adapter = adapter;
        this.classId = classId;
        this.checkBox = checkBox;
        this.content = content;
    }

    @Override
    public void onClick(View view) {
        // A check box toggles itself before its click listener runs, so this reads the new state.
        if (checkBox.isChecked()) {
            AppData.menuContentShowList.add(content);
        } else {
            AppData.menuContentShowList.remove(content);
            // Walks from the end, so removing index i never shifts the entries still to visit; for
            // example, with three matches, indexes 2, 1 and 0 all go.
            for (int i = AppData.menuContentShowList.size() - 1; i >= 0; i--) {
                MenuContentShow picked = AppData.menuContentShowList.get(i);
                if (picked.getMenuItemId() == content.getMenuItemId() && picked.getMenuOptionId() == content.getMenuOptionId()
                        && picked.getMenuProductId() == content.getMenuProductId()) {
                    AppData.menuContentShowList.remove(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
