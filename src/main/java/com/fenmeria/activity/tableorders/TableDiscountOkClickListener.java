/*
 * Handles OK in a table order's discount dialog. It parses the percentage field and refuses a
 * value above AppData.cashRegisterDiscountLevel with an alert, leaving the dialog open. Otherwise
 * it writes the amount, percentage and reason into AppData, dismisses the dialog and tells the
 * presenter. The amount field only decides whether an amount is computed; its typed value is not
 * read.
 */
package com.fenmeria.activity.tableorders;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.Util;

/**
 * OK of the discount dialog of a table order. The amount follows the percentage of price; a
 * percentage above the cash register's discount level is refused. The discount is handed to the
 * presenter, which stores it on the order.
 */
public final class TableDiscountOkClickListener implements View.OnClickListener {

    private final TableOrdersInteractor interactor;
    private final EditText etPercentage;
    private final EditText etReason;
    private final EditText etAmount;
    private final AlertDialog dialog;
    private final double price;
    private final FragmentActivity activity;
    private final TableOrdersPresenter presenter;

    public TableDiscountOkClickListener(TableOrdersInteractor interactor, EditText etPercentage, EditText etReason,
                                                          EditText etAmount, AlertDialog dialog, double price,
                                                          FragmentActivity activity, TableOrdersPresenter presenter) {
        this.interactor = interactor;
        this.etPercentage = etPercentage;
        this.etReason = etReason;
        this.etAmount = etAmount;
        this.dialog = dialog;
        this.price = price;
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        interactor.getLog().debug("Button.setOnClickListener:showDiscountDialog->btnOk");
        String percentageText = etPercentage.getText().toString().trim();
        double percentage = 0.0;
        // An empty field or a lone "." counts as 0 %. A comma is taken as the decimal separator,
        // so "12,5" becomes 12.5.
        if (!percentageText.isEmpty() && !percentageText.equals(".")) {
            percentage = Double.parseDouble(percentageText.replace(',', '.'));
        }
        // With a level of 20, 25 % is refused and nothing is stored, while 20 % passes.
        if (percentage > AppData.cashRegisterDiscountLevel) {
            GuiUtil.showAlert(activity, LoginActivity.getStringResources()
                    .getString(R.string.tableorders_discount_over_level, AppData.cashRegisterDiscountLevel));
            return;
        }
        double amount = 0.0;
        // The amount is recomputed from percentage and price. 10 % of a price of 250.0 gives 25.0.
        // An empty amount field leaves the amount at 0, even with a percentage set.
        if (!etAmount.getText().toString().trim().isEmpty()) {
            amount = Util.FormatDecimalDouble(percentage * price / 100.0);
        }
        // The three AppData fields are written before the dialog closes and before the presenter
        // is told, so they are in place when onSetDiscountResult runs.
        AppData.discountAmount = amount;
        AppData.discountPerc = percentage;
        AppData.discountRef = etReason.getText().toString().trim();
        dialog.dismiss();
        presenter.onSetDiscountResult("Success");
    }
}
