/*
 * Accepts an edit to a discount field only when the resulting text still fits the limits. It does
 * this by building the would-be text and checking it, returning null to keep the edit or "" to
 * drop it.
 */
package com.fenmeria.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter of the discount fields: at most maxDigits whole digits and decimalDigits decimals,
 * and a value not above maxValue. Input that breaks a rule is refused.
 */
public final class DiscountDialogInputFilter implements InputFilter {

    private final int maxDigits;
    private final int decimalDigits;
    private final double maxValue;

    public DiscountDialogInputFilter(int maxDigits, int decimalDigits, double maxValue) {
        this.maxDigits = maxDigits;
        this.decimalDigits = decimalDigits;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole field after the edit, so the limits apply to the result, not just to the typed
        // characters.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length()).toString();
        if (result.isEmpty()) {
            return null;
        }
        String normalized = result.replace(',', '.');
        int dot = normalized.indexOf('.');
        String whole = dot < 0 ? normalized : normalized.substring(0, dot);
        String decimals = dot < 0 ? "" : normalized.substring(dot + 1);
        // A second separator shows up as a dot inside decimals; with maxDigits 3 and decimalDigits
        // 2, "12,345" is refused for its three decimals.
        if (whole.length() > maxDigits || decimals.contains(".") || decimals.length() > decimalDigits
                || (dot >= 0 && decimalDigits == 0)) {
            return "";
        }
        // A lone separator would fail parseDouble, yet is kept so typing can continue.
        if (normalized.equals(".")) {
            return null;
        }
        try {
            if (Double.parseDouble(normalized) > maxValue) {
                return "";
            }
        } catch (NumberFormatException e) {
            // Text that is no number, such as "-", is refused.
            return "";
        }
        return null;
    }
}
