package com.fenmeria.activity.tableorders;

import android.content.DialogInterface;

/**
 * Cancel listener of the table discount dialog (a touch outside): the dialog just closes; nothing
 * typed in it is kept, as the discount is only taken by its OK button.
 */
public class TableDiscountCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
