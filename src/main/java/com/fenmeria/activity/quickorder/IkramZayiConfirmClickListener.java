/*
 * Reads the counts that the dialog's + and - listeners left in the two text views and hands them
 * to the cart presenter for this line. The presenter, not this class, changes the line.
 */
package com.fenmeria.activity.quickorder;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.QuickOrderCartPresenter;

/**
 * OK of the ikram/zayi dialog: the two counts are applied to the line when together they do not
 * exceed its quantity, and the dialog closes.
 */
public final class IkramZayiConfirmClickListener implements View.OnClickListener {

    private final QuickOrderCartInteractor interactor;
    private final TextView txtIkramQuantity;
    private final TextView txtZayiQuantity;
    private final OrderCartItem item;
    private final int mainQuantity;
    private final QuickOrderCartPresenter presenter;
    private final AlertDialog dialog;

    public IkramZayiConfirmClickListener(QuickOrderCartInteractor interactor, TextView txtIkramQuantity,
                                                            TextView txtZayiQuantity, OrderCartItem item, int mainQuantity,
                                                            QuickOrderCartPresenter presenter, AlertDialog dialog) {
        this.interactor = interactor;
        this.txtIkramQuantity = txtIkramQuantity;
        this.txtZayiQuantity = txtZayiQuantity;
        this.item = item;
        this.mainQuantity = mainQuantity;
        this.presenter = presenter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Parsed as ints; the + and - listeners only ever write whole numbers into these views.
        int ikram = Integer.parseInt(txtIkramQuantity.getText().toString());
        int zayi = Integer.parseInt(txtZayiQuantity.getText().toString());
        // The limit is the whole line quantity. E.g. with a quantity of 3, ikram 2 and zayi 2 sum
        // to 4, so nothing is applied. The dialog still closes without a message.
        if (ikram + zayi <= item.getQuantity()) {
            QuickOrderFragment.logger.userAction("IKRAM(" + ikram + ") ZAYI(" + zayi + ") uygulandi");
            presenter.setIkramZayi(item, ikram, zayi);
        }
        // Dismissed whether or not the counts were applied.
        dialog.dismiss();
    }
}
