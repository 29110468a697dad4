/*
 * Restricts an editable text field to decimal numbers with a limited count of integer and fraction
 * digits, and parses typed numbers written with any script's digits and with either '.' or ',' as
 * separators. filter builds the text the edit would produce, parses it with parseInputDouble,
 * formats it with Util.FormatDecimalForInput, and tests both forms against mPattern. Depending on
 * the result it accepts the edit, rejects it, or returns a reformatted replacement. updatePattern
 * rebuilds mPattern, including during filtering, so the allowed fraction length can change between
 * keystrokes.
 */
package com.fenmeria.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.fenmeria.model.AppData;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DecimalDigitsInputFilter implements InputFilter {

    /**
     * Static, so constructing any instance resets them for all instances: the integer limit is set
     * to 8 and the fraction limit to the newest constructor argument.
     */
    public static int globalDigitsBeforeZero;
    public static int globalDigitsAfterZero;

    public Pattern mPattern;

    /**
     * The fraction limit this instance was built with; filter compares the fraction length of the
     * formatted text against it.
     */
    private final int mDigitsAfterZero;

    public DecimalDigitsInputFilter(final int digitsAfterZero) {
        globalDigitsBeforeZero = 8;
        globalDigitsAfterZero = digitsAfterZero;
        mDigitsAfterZero = digitsAfterZero;
        updatePattern(globalDigitsBeforeZero, digitsAfterZero);
    }

    /**
     * Handles a number holding one kind of separator that the locale does not use as its decimal
     * point; more than one occurrence throws. The separator is kept as a decimal point only if
     * digits stand on both sides and the fraction is no longer than AppData.decimalDigits, or 3
     * when that is not positive. Otherwise it is read as grouping and removed. With a limit of 2,
     * "1.5" gives "1.5" but "1.234" gives "1234".
     */
    public static String normalizeSingleSeparatorInput(String input, char preferredSeparator) {
        int firstSeparatorIndex = input.indexOf(preferredSeparator);
        int lastSeparatorIndex = input.lastIndexOf(preferredSeparator);
        if (firstSeparatorIndex != lastSeparatorIndex) {
            throw new NumberFormatException("Invalid number input: " + input);
        }
        // parseInputDouble calls this only when the separator is present, so the index is not -1
        // on that path.
        String integerPart = input.substring(0, firstSeparatorIndex);
        String fractionPart = input.substring(firstSeparatorIndex + 1);
        int maxFractionDigits = AppData.decimalDigits > 0 ? AppData.decimalDigits : 3;
        boolean validNumberFormat =
                integerPart.matches("\\p{Nd}+")
                        && fractionPart.matches("\\p{Nd}+")
                        && !fractionPart.isEmpty()
                        && fractionPart.length() <= maxFractionDigits;
        if (validNumberFormat) {
            return integerPart + "." + fractionPart;
        }
        // Otherwise the separator is dropped instead of failing.
        return input.replace(String.valueOf(preferredSeparator), "");
    }

    /**
     * Turns every decimal digit into its ASCII form and removes spaces, then works out which of
     * '.' and ',' is the decimal point. With both present the right-most wins: "1.234,56" drops
     * the dot and becomes 1234.56. With only one kind present the locale decides: in a locale
     * whose decimal point is '.', "1,234" goes to normalizeSingleSeparatorInput, which with a
     * 2-digit limit reads it as 1234.
     */
    public static double parseInputDouble(String input) {
        final String originalInput = input;
        StringBuilder normalizedInput = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            // Character.digit recognizes decimal digits of any script and returns their value 0 to
            // 9, or -1 for anything else, which is kept unchanged.
            int digitValue = Character.digit(ch, 10);
            if (digitValue >= 0) {
                ch = (char) ('0' + digitValue);
            }
            normalizedInput.append(ch);
        }
        input = normalizedInput.toString();
        // Normalize locale separators and spaces.
        input = input.replace('\u00A0', ' ')
                .replace('\u202F', ' ')
                .replace(" ", "")
                .replace('\u066B', '.')
                .replace('\u066C', ',');

        // The no-break space characters were turned into plain spaces and all spaces removed, and
        // the other two code points were mapped to '.' and ',', so only these two separators
        // remain to be classified.
        int lastDotIndex = input.lastIndexOf('.');
        int lastCommaIndex = input.lastIndexOf(',');
        if (lastDotIndex >= 0 && lastCommaIndex >= 0) {
            // Both separators are present: treat the right-most one as decimal point.
            char decimalSeparator = lastDotIndex > lastCommaIndex ? '.' : ',';
            char groupingSeparator = decimalSeparator == '.' ? ',' : '.';
            input = input.replace(String.valueOf(groupingSeparator), "");
            input = input.replace(decimalSeparator, '.');
        } else {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            char localeDecimal = symbols.getDecimalSeparator();
            char localeGrouping = symbols.getGroupingSeparator();
            if (lastDotIndex >= 0) {
                if (localeDecimal == '.') {
                    input = input.replace(String.valueOf(localeGrouping), "");
                } else {
                    input = normalizeSingleSeparatorInput(input, '.');
                }
            } else if (lastCommaIndex >= 0) {
                if (localeDecimal == ',') {
                    // In a comma-decimal locale the grouping character is stripped first and the
                    // comma then becomes the decimal point, so "12,5" parses as 12.5.
                    input = input.replace(String.valueOf(localeGrouping), "");
                    input = input.replace(',', '.');
                } else {
                    input = normalizeSingleSeparatorInput(input, ',');
                }
            }
        }
        // An empty result or a bare point is reported as invalid, quoting the original text.
        if (input.isEmpty() || ".".equals(input)) {
            throw new NumberFormatException("Invalid number input: " + originalInput);
        }
        return Double.parseDouble(input);
    }

    public Boolean checkMatcher(String source) {
        Matcher matcher = mPattern.matcher(source);
        if (!matcher.matches()) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text the field would hold if the edit were accepted: dest before the replaced range,
        // the new characters, then dest after it. The returns follow InputFilter's contract: null
        // keeps the edit, "" discards the typed characters, and any other string is inserted in
        // their place.
        String currentViewString = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
        try {
            // Clearing the field is always allowed.
            if (currentViewString.isEmpty()) {
                return null;
            }
            boolean enableDecimalDigits = true;
            // This method can throw NumberFormatException in case of input such as Rs..
            // when corresponding character (such as '.' ) is entered
            try {
                // Double.toString switches to E notation for values of 10,000,000 and above, or
                // nonzero values below 0.001; such edits are refused unless the value is at least
                // 1 and fits the integer-digit limit. A parse failure here
                // falls through to the parse below, whose exception rejects the edit.
                double parsedValue = parseInputDouble(currentViewString);
                // For example 12345678.0 prints as 1.2345678E7 but is below 10^8 and stays
                // allowed, while 0.0001 prints as 1.0E-4 and is refused.
                enableDecimalDigits = !String.valueOf(parsedValue).contains("E")
                        || (parsedValue >= 1 && parsedValue < Math.pow(10, globalDigitsBeforeZero));
            } catch (NumberFormatException ex) {
            }
            if (!enableDecimalDigits) {
                return "";
            }
            // A parse failure here, as for "1.2.3", is caught at the end of the method and the
            // edit is rejected.
            String formatCurrentViewTxt = Util.FormatDecimalForInput(parseInputDouble(currentViewString));
            // The current field text is formatted too, so an edit whose formatted result equals it
            // can be refused as a no-op.
            String formatDestString = !dest.toString().isEmpty() ? Util.FormatDecimalForInput(parseInputDouble(dest.toString())) : "";

            // Both the raw and the formatted text must fit for the edit to be kept; raw text that
            // fits but formats to something that does not is refused.
            if (checkMatcher(currentViewString)) {
                if (checkMatcher(formatCurrentViewTxt))
                    return null;
                else
                    return "";
            } else if (checkMatcher(formatCurrentViewTxt)) {
                // The raw text fails but its formatted form fits: accept it if the two are the
                // same, refuse it if formatting gives back the current text, and otherwise insert
                // the formatted text.
                if (currentViewString.equals(formatCurrentViewTxt)) {
                    if (checkMatcher(formatCurrentViewTxt))
                        return null;
                    else
                        return "";
                } else if (formatCurrentViewTxt.equals(formatDestString.toString())) {
                    return "";
                } else {
                    return formatCurrentViewTxt;
                }
            } else if (formatCurrentViewTxt.contains(".") || formatCurrentViewTxt.contains(",")) {
                // Neither form fits and the formatted text has a separator, so its fraction digits
                // are counted and mPattern adjusted before a second check. With mDigitsAfterZero
                // 2, a count of 1 narrows the pattern to one fraction digit and a count of 5 caps
                // it at 3. A count of 3 widens it to 3 only when the field was empty; otherwise
                // the edit is refused.
                int index = formatCurrentViewTxt.contains(".") ? formatCurrentViewTxt.indexOf(".") : formatCurrentViewTxt.indexOf(",");
                int count = (formatCurrentViewTxt.length() - index - 1);
                if (count <= mDigitsAfterZero) {
                    updatePattern(globalDigitsBeforeZero, count);
                } else if (count > 3) {
                    updatePattern(globalDigitsBeforeZero, 3);
                } else {
                    if (!formatDestString.toString().equals("")) {
                        return "";
                    }
                    updatePattern(globalDigitsBeforeZero, count);
                }
                // The adjusted pattern stays in mPattern for later calls even when this check
                // fails.
                if (checkMatcher(formatCurrentViewTxt)) {
                    if (currentViewString.equals(formatCurrentViewTxt)) {
                        if (checkMatcher(formatCurrentViewTxt))
                            return null;
                        else
                            return "";
                    } else if (!formatCurrentViewTxt.equals(formatDestString.toString())) {
                        return formatCurrentViewTxt;
                    }
                }
            }
        } catch (NumberFormatException e) {
        }
        // Reached when nothing above accepted the edit or parsing threw: the typed characters are
        // dropped.
        return "";
    }

    /**
     * Builds the accepting regex from the locale's decimal point plus ',', '.' and the two code
     * points parseInputDouble maps to them. Both digit runs may be empty, so "", ",5" and "12."
     * all match. With limits 8 and 2, the regex allows up to eight digits, then optionally one
     * separator and at most two more digits. With 0 fraction digits no separator is allowed at
     * all.
     */
    public void updatePattern(int digitsBeforeZero, int digitsAfterZero) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        char decimalSeparator = symbols.getDecimalSeparator();
        String decimalSeparatorClass = "[" + decimalSeparator + "\u066B\u066C,.]";
        String regexPattern = digitsAfterZero > 0
                ? "^\\p{Nd}{0," + digitsBeforeZero + "}(" + decimalSeparatorClass + "\\p{Nd}{0," + digitsAfterZero + "})?$"
                : "^\\p{Nd}{0," + digitsBeforeZero + "}$";
        mPattern = Pattern.compile(regexPattern);
    }
}
