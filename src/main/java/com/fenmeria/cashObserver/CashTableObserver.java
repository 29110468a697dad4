package com.fenmeria.cashObserver;

import com.fenmeria.model.TableModel;

/**
 * Told when a table is chosen or asks for attention.
 */
public interface CashTableObserver {

    /** data is the order type or a tag such as "AlertWaiter" or "AlertAskBill". */
    void onDataChanged(TableModel table, String data);

}
