package com.fenmeria.activity.tableorders;

import android.app.AlertDialog;
import android.view.View;

/**
 * Buttons of the table order's option dialogs. Built with an id, for the payment panel's "other
 * options" dialog: 1 discount, 2 guest count, 3 print on the cash printer, 4 print on the kitchen
 * printer. Built without an id, the discount button of the order detail's options dialog. Each
 * closes its dialog first.
 */
public final class TableOrderOptionsClickListener implements View.OnClickListener {

    private final TableOrdersPresenter presenter;
    private final AlertDialog dialog;
    private final int classId;

    public TableOrderOptionsClickListener(TableOrdersPresenter presenter, AlertDialog dialog, int classId) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.classId = classId;
    }

    public TableOrderOptionsClickListener(AlertDialog dialog, TableOrdersPresenter presenter) {
        this(presenter, dialog, 1);
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        TableOrdersFragment fragment = presenter.tableOrdersView;
        switch (classId) {
            case 1:
                // The discount dialog of the order (TableOrdersFragmentClickListener 21).
                new TableOrdersFragmentClickListener(fragment, 21).onClick(view);
                break;
            case 2:
                TableOrdersFragment.logger.userAction(fragment.mainOrder.getId(), "MASA(" + fragment.selectedtable.getTableId() + ") KISI SAYISI tiklandi");
                fragment.llGuestNumber.setVisibility(View.VISIBLE);
                break;
            case 3:
                TableOrdersFragment.logger.userAction(fragment.mainOrder.getId(), "MASA(" + fragment.selectedtable.getTableId() + ") YAZDIR (KASA) tiklandi");
                presenter.tableOrdersInteractor.createOrderCartItemListFromOrder(fragment.mainOrder, presenter, "Requested");
                break;
            default:
                TableOrdersFragment.logger.userAction(fragment.mainOrder.getId(), "MASA(" + fragment.selectedtable.getTableId() + ") YAZDIR (MUTFAK) tiklandi");
                presenter.tableOrdersInteractor.createOrderCartItemListFromOrder(fragment.mainOrder, presenter, "Print");
                break;
        }
    }
}
