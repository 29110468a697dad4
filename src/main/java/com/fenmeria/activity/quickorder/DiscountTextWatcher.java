/*
 * Two instances, one per field, each reads its source and writes its target. The static updating
 * flag stops the target's own watcher from reacting to that write and bouncing the change back and
 * forth.
 */
package com.fenmeria.activity.quickorder;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenmeria.model.AppData;
import com.fenmeria.util.Util;

/**
 * Keeps the discount dialog's two fields in step: mode 0 reads the percentage and writes the
 * amount of the cart total, mode 1 reads the amount and writes the percentage. The values go to
 * the interactor's discountPercentage and discountAmount.
 */
public final class DiscountTextWatcher implements TextWatcher {

    /**
     * Static, so it is shared by both watchers: the write to target fires the other watcher, which
     * sees the flag set and returns.
     */
    private static boolean updating;

    private final QuickOrderInteractor interactor;
    private final EditText source;
    private final EditText target;
    private final int mode;

    public DiscountTextWatcher(QuickOrderInteractor interactor, EditText source, EditText target, int mode) {
        this.interactor = interactor;
        this.source = source;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }
        double value = 0.0;
        // A comma is accepted as the decimal mark. Empty text or a lone "." counts as 0, and any
        // other text parseDouble rejects throws NumberFormatException.
        String text = s.toString().replace(',', '.');
        if (!text.isEmpty() && !text.equals(".")) {
            value = Double.parseDouble(text);
        }
        // A cart total of zero or below counts as 0. Then mode 0 gives an amount of 0, and mode 1
        // keeps the percentage at 0 instead of dividing by zero.
        double price = AppData.price > 0 ? AppData.price : 0.0;
        updating = true;
        try {
            if (mode == 0) {
                interactor.setDiscountPercentage(value);
                // E.g. a total of 80 at 25 percent gives an amount of 20.
                interactor.setDiscountAmount(price * value / 100.0);
                target.setText(text.isEmpty() ? "" : Util.FormatDecimalNoGrouping(interactor.getDiscountAmount()));
            } else {
                interactor.setDiscountAmount(value);
                // E.g. a total of 80 and an amount of 20 give 25 percent.
                interactor.setDiscountPercentage(price > 0 ? value * 100.0 / price : 0.0);
                target.setText(text.isEmpty() ? "" : Util.FormatDecimalNoGrouping(interactor.getDiscountPercentage()));
            }
        } finally {
            // Cleared in finally, so an exception during setText cannot leave both watchers muted.
            updating = false;
        }
    }
}
