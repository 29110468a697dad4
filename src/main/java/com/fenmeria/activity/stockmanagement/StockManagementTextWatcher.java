/*
 * Updates the stock management form as the user types into two kinds of field, chosen by classId.
 * For 0, non-empty text swaps the scan-barcode area for the print-barcode area, and empty text
 * restores scanning. For any other id the watcher relabels the quantity as added or issued and
 * writes the resulting stock into tvlastStockQuantity, which the update click stores for a single
 * meal. Single mode adds the typed amount to the current stock, while other modes show the typed
 * amount itself and trim input that would take the stock below zero.
 */
package com.fenmeria.activity.stockmanagement;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.ResourceTextHelper;
import com.fenmeria.model.Meal;

import kotlin.ResultKt;

public final class StockManagementTextWatcher implements TextWatcher {
    // Selects which of the fragment's text fields this watcher handles.
    public final int classId;
    /**
     * Fragment whose views and fields the watcher reads and writes.
     */
    public final StockManagementFragment fragment;

    public StockManagementTextWatcher(StockManagementFragment fragment, int classId) {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        int i = this.classId;
        StockManagementFragment stockManagementFragment = this.fragment;
        switch (i) {
            case 0:
                // For example, typing one character shows the print area and hides the scan area,
                // and deleting it back to empty calls setbarcodescan.
                if (editable.length() > 0) {
                    stockManagementFragment.llPrintBarcode.setVisibility(View.VISIBLE);
                    stockManagementFragment.llScanBarcode.setVisibility(View.GONE);
                    return;
                }
                stockManagementFragment.setbarcodescan();
                return;
            default:
                // The label goes back to the added wording on every change and switches to the
                // issued wording whenever the text contains a minus sign, as in "-5".
                stockManagementFragment.tvStockAmount.setText(LoginActivity.getStringResources().getString(R.string.addedstockamount));
                if (editable.toString().contains("-")) {
                    ResourceTextHelper.setText(stockManagementFragment.tvStockAmount, R.string.stock_amount_to_be_issued);
                }
                int currentStock = 0;
                // In single mode, the typed amount is added to the meal's stored stock, as shown in
                // tvcurrentStockQuantity: stock 10 and "-3" give 7. A null meal leaves the views
                // unchanged.
                if (stockManagementFragment.operation.equals("single")) {
                    Meal meal = stockManagementFragment.stockMeal;
                    if (meal != null) {
                        // currentStock stays 0 when the meal has no stored stock, even if
                        // tvcurrentStockQuantity shows a number.
                        if (meal.getStockNumber() != null) {
                            currentStock = ResultKt.safetyParseInt(stockManagementFragment.tvcurrentStockQuantity.getText().toString());
                        }
                        // Accepts optionally signed numbers only.
                        if (editable.toString().equals("") || !editable.toString().matches("-?\\d+(\\.\\d+)?")) {
                            // Empty or non-numeric text, such as a lone "-" while typing, shows
                            // the current stock unchanged.
                            stockManagementFragment.tvlastStockQuantity.setText(stockManagementFragment.tvcurrentStockQuantity.getText().toString());
                            return;
                        }
                        ResultKt.safetyParseInt(stockManagementFragment.tvcurrentStockQuantity.getText().toString());
                        ResultKt.safetyParseInt(stockManagementFragment.txtStockQuantity.getText().toString());
                        int newStock = ResultKt.safetyParseInt(editable.toString()) + currentStock;
                        stockManagementFragment.tvlastStockQuantity.setText(String.valueOf(newStock));
                        return;
                    }
                    return;
                }
                // Outside single mode the check uses current stock plus the quantity field's text,
                // but the result shown is the typed amount alone: current 5 and "3" show 3.
                if (!editable.toString().equals("") && editable.toString().matches("-?\\d+(\\.\\d+)?")) {
                    int safetyParseInt3 = ResultKt.safetyParseInt(stockManagementFragment.tvcurrentStockQuantity.getText().toString());
                    // For example, current 5 and "-12" sum to -7, so "-12" is cut to "-1"; only
                    // one character is removed per change.
                    if (ResultKt.safetyParseInt(stockManagementFragment.txtStockQuantity.getText().toString()) + safetyParseInt3 < 0) {
                        // Drops the last typed character so the stock cannot go below zero.
                        stockManagementFragment.txtStockQuantity.setText(stockManagementFragment.txtStockQuantity.getText().toString().substring(0, stockManagementFragment.txtStockQuantity.getText().toString().length() - 1));
                        // Moves the cursor to the end after the text is replaced, so typing
                        // continues after the last character.
                        stockManagementFragment.txtStockQuantity.setSelection(stockManagementFragment.txtStockQuantity.getText().toString().length());
                        stockManagementFragment.tvlastStockQuantity.setText(String.valueOf(ResultKt.safetyParseInt(stockManagementFragment.txtStockQuantity.getText().toString())));
                        return;
                    }
                    stockManagementFragment.tvlastStockQuantity.setText(String.valueOf(ResultKt.safetyParseInt(editable.toString())));
                    return;
                }
                // Empty or non-numeric text shows the current stock as the result.
                stockManagementFragment.tvlastStockQuantity.setText(stockManagementFragment.tvcurrentStockQuantity.getText().toString());
                return;
        }
    }

    private void beforeTextChangedStock3(CharSequence charSequence, int start, int count, int after) {
    }

    private void beforeTextChangedStock5(CharSequence charSequence, int start, int count, int after) {
    }

    private void onTextChangedStock3(CharSequence charSequence, int start, int before, int count) {
    }

    private void onTextChangedStock5(CharSequence charSequence, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // No work is done before the change for any classId; afterTextChanged does all of it.
        switch (this.classId) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // No work is done during the change for any classId either.
        switch (this.classId) {
            case 0:
                return;
            default:
                return;
        }
    }
}
