/*
 * Writes the shared AppData discount fields, which the presenter uses when it redraws the totals.
 * The amount and percentage come from the interactor, where the dialog's DiscountTextWatchers left
 * them. Only the reference text is read straight from its field.
 */
package com.fenmeria.activity.quickorder;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.QuickOrderPresenter;
import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.util.GuiUtil;

/**
 * The discount dialog's OK (apply) and reset buttons; the constructor used tells which.
 * Apply: a percentage above the register's discount level is refused; otherwise the amount,
 * percentage and reason become the order's discount. Reset: the fields and the order's discount
 * are cleared. Both close the dialog and let the presenter show the new totals.
 */
public final class DiscountApplyClickListener implements View.OnClickListener {

    /**
     * Both constructors take the same parameter types in different orders. Which one a call binds
     * to decides this flag, so swapping arguments silently switches between apply and reset.
     */
    private final boolean reset;
    private final QuickOrderInteractor interactor;
    private final EditText txtDiscountPercentage;
    private final EditText txtDiscountReference;
    private final EditText txtDiscount;
    private final AlertDialog dialog;
    private final FragmentActivity activity;
    private final QuickOrderPresenter presenter;

    /** Apply. */
    public DiscountApplyClickListener(QuickOrderInteractor interactor, EditText txtDiscountPercentage, EditText txtDiscountReference,
                                      EditText txtDiscount, AlertDialog dialog, FragmentActivity activity, QuickOrderPresenter presenter) {
        this.reset = false;
        this.interactor = interactor;
        this.txtDiscountPercentage = txtDiscountPercentage;
        this.txtDiscountReference = txtDiscountReference;
        this.txtDiscount = txtDiscount;
        this.dialog = dialog;
        this.activity = activity;
        this.presenter = presenter;
    }

    /** Reset. */
    public DiscountApplyClickListener(QuickOrderInteractor interactor, FragmentActivity activity, EditText txtDiscountPercentage,
                                      EditText txtDiscount, EditText txtDiscountReference, QuickOrderPresenter presenter, AlertDialog dialog) {
        this.reset = true;
        this.interactor = interactor;
        this.txtDiscountPercentage = txtDiscountPercentage;
        this.txtDiscountReference = txtDiscountReference;
        this.txtDiscount = txtDiscount;
        this.dialog = dialog;
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        // Reset clears the fields and all three AppData values. It then reports through
        // onFailSetDiscount, the same call DiscountCancelListener makes.
        if (reset) {
            QuickOrderFragment.logger.userAction("INDIRIM SIFIRLA tiklandi");
            txtDiscountPercentage.setText("");
            txtDiscount.setText("");
            txtDiscountReference.setText("");
            AppData.discountAmount = 0.0;
            AppData.discountPerc = 0.0;
            AppData.discountRef = "";
            presenter.onFailSetDiscount();
            dialog.dismiss();
            return;
        }
        QuickOrderFragment.logger.userAction("INDIRIM UYGULA tiklandi");
        // The comparison is strict. With a level of 10, 10 passes and 12.5 shows the alert. The
        // dialog then stays open and nothing is stored.
        if (interactor.getDiscountPercentage() > AppData.cashRegisterDiscountLevel) {
            GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.qo_discount_over_level,
                    AppData.cashRegisterDiscountLevel));
            return;
        }
        // The amount is taken as the watcher computed it, not re-read from txtDiscount.
        AppData.discountAmount = interactor.getDiscountAmount();
        AppData.discountPerc = interactor.getDiscountPercentage();
        AppData.discountRef = txtDiscountReference.getText().toString();
        presenter.onSetDiscount();
        // The dialog closes only here and on reset, never after a refused percentage, so the user
        // can correct the value.
        dialog.dismiss();
    }
}
