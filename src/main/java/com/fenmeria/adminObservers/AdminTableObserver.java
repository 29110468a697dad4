package com.fenmeria.adminObservers;

import com.fenmeria.model.TableModel;

/**
 * Told when a table was chosen in table management.
 */
public interface AdminTableObserver {

    void onDataChanged(TableModel table);

}
