package com.fenmeria.activity.tableorders;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenmeria.util.Util;

/**
 * Keeps the two fields of the discount dialog in step while the user types in one of them. 0: the
 * percentage was typed, the amount follows (10 % of 250.00 is 25). 1: the amount was typed, the
 * percentage follows. price is the amount the discount is taken from.
 */
public final class TableDiscountTextWatcher implements TextWatcher {

    private final TableOrdersInteractor interactor;
    private final EditText source;
    private final EditText target;
    private final double price;
    private final int classId;

    public TableDiscountTextWatcher(TableOrdersInteractor interactor, EditText source, EditText target, double price, int classId) {
        this.interactor = interactor;
        this.source = source;
        this.target = target;
        this.price = price;
        this.classId = classId;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the user's own typing counts, not the text the other field's watcher writes here.
        if (!source.hasFocus()) {
            return;
        }
        String text = source.getText().toString().trim();
        if (text.isEmpty() || text.equals(".")) {
            target.setText("");
            return;
        }
        double value;
        try {
            value = Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            interactor.getLog().error("discount input: " + text);
            return;
        }
        if (classId == 0) {
            target.setText(Util.FormatDecimalNoGrouping(value * price / 100.0));
        } else if (price > 0 && value <= price) {
            target.setText(Util.FormatDecimalNoGrouping(value * 100.0 / price));
        }
    }
}
