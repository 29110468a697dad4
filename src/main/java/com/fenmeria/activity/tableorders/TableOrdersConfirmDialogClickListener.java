package com.fenmeria.activity.tableorders;

import android.app.AlertDialog;
import android.view.View;

/**
 * Buttons of the table orders screen's yes/no dialogs; each closes its dialog. 1: show the help
 * video about online table orders. 2: go on with the partial payment of an order that has a
 * discount. 3: stop there.
 */
public final class TableOrdersConfirmDialogClickListener implements View.OnClickListener {

    private final TableOrdersFragment fragment;
    private final AlertDialog dialog;
    private final int classId;

    public TableOrdersConfirmDialogClickListener(TableOrdersFragment fragment, AlertDialog dialog, int classId) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        switch (classId) {
            case 1:
                // The video area replaces the table button; fabDown closes it again.
                fragment.flOnlineOrderHelpVideo.setVisibility(View.VISIBLE);
                fragment.fabDown.setVisibility(View.VISIBLE);
                fragment.fabtable.setVisibility(View.GONE);
                break;
            case 2:
                fragment.tableOrdersPresenter.setQuantityOfPartialItems(fragment.getOrderData(), fragment.requireActivity());
                break;
            default:
                break;
        }
    }
}
