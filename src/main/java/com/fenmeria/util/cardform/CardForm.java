/*
 * Builds a card payment form entirely in code: an amount label, four single-line fields with
 * length limits and an equal-width Cancel/Pay row, stacked vertically. The Pay button's click runs
 * validate first, which checks all four fields and marks each failing one with the message given
 * through its setter, and only then calls the listener set by setPayBtnClickListner. The Cancel
 * listener goes straight onto its button with no checks. The two static checks, a Luhn test on the
 * card number and a not-yet-expired test on MM/YY, take their input as parameters and need no
 * view.
 */
package com.fenmeria.util.cardform;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bupos.R;

import java.util.Calendar;

/**
 * A credit card entry form: card holder name, card number, expiry date (MM/YY) and CVC, the amount
 * to pay, and Cancel and Pay buttons. Pay checks the fields first and shows the set error message
 * on each invalid one; the pay listener runs only when all are valid.
 */
public class CardForm extends LinearLayout {

    private final TextView amountView;
    private final EditText cardNameView;
    private final EditText cardNumberView;
    private final EditText expiryDateView;
    private final EditText cvcView;
    private final Button cancelButton;
    private final Button payButton;

    private String cardNameError;
    private String cardNumberError;
    private String expiryDateError;
    private String cvcError;
    private View.OnClickListener payBtnClickListener;

    public CardForm(Context context) {
        this(context, null);
    }

    public CardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        amountView = new TextView(context);
        amountView.setGravity(Gravity.CENTER_HORIZONTAL);
        amountView.setTextSize(20);
        addView(amountView);

        // Length limits: name 40 characters, number 19, expiry 5 (room for MM/YY), CVC 4.
        cardNameView = field(context, R.string.cardFormName,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 40);
        cardNumberView = field(context, R.string.cardFormNumber, InputType.TYPE_CLASS_NUMBER, 19);
        expiryDateView = field(context, R.string.cardFormExpiry, InputType.TYPE_CLASS_DATETIME, 5);
        cvcView = field(context, R.string.cardFormCvc,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        payButton = new Button(context);
        payButton.setText(R.string.cardFormPay);
        // Width 0 with weight 1 on both makes the two buttons share the row equally.
        buttons.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(payButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons);

        // The click is wrapped so the caller's listener sees only clicks on a valid form; with no
        // listener set, a valid Pay does nothing.
        payButton.setOnClickListener(v -> {
            if (validate() && payBtnClickListener != null) {
                payBtnClickListener.onClick(v);
            }
        });
    }

    /**
     * Adds one input to this layout at full width and returns it; the order of the calls in the
     * constructor fixes the order of the fields on screen.
     */
    private EditText field(Context context, int hint, int inputType, int maxLength) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    public void setAmount(String amount) {
        amountView.setText(amount);
    }

    public void setCardNameError(String cardNameError) {
        this.cardNameError = cardNameError;
    }

    public void setCardNumberError(String cardNumberError) {
        this.cardNumberError = cardNumberError;
    }

    public void setCvcError(String cvcError) {
        this.cvcError = cvcError;
    }

    public void setExpiryDateError(String expiryDateError) {
        this.expiryDateError = expiryDateError;
    }

    public void setCancelBtnClickListner(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Stored rather than set on the button, so the wrapping click handler in the constructor can
     * run validate first.
     */
    public void setPayBtnClickListner(View.OnClickListener listener) {
        payBtnClickListener = listener;
    }

    /**
     * Checks every field and marks each invalid one with its error message.
     *
     * @return true when all fields are valid
     */
    private boolean validate() {
        // Every check runs even after one fails, so all invalid fields get their error mark in a
        // single tap.
        boolean valid = true;
        // A name needs at least two characters once outer spaces are trimmed.
        if (cardNameView.getText().toString().trim().length() < 2) {
            cardNameView.setError(cardNameError);
            valid = false;
        }
        if (!isValidCardNumber(cardNumberView.getText().toString())) {
            cardNumberView.setError(cardNumberError);
            valid = false;
        }
        // The current time is passed in here; the static check itself reads no clock.
        if (!isValidExpiryDate(expiryDateView.getText().toString(), Calendar.getInstance())) {
            expiryDateView.setError(expiryDateError);
            valid = false;
        }
        String cvc = cvcView.getText().toString();
        // The CVC must be exactly three or four digits.
        if (!cvc.matches("\\d{3,4}")) {
            cvcView.setError(cvcError);
            valid = false;
        }
        return valid;
    }

    /**
     * A card number is 12 to 19 digits (spaces allowed) that pass the Luhn check.
     */
    static boolean isValidCardNumber(String text) {
        // Example: 4242 4242 4242 4242 becomes 16 digits; from the right, the eight undoubled 2s
        // give 16 and the eight doubled 4s give 64, so the sum is 80 and the number passes.
        String digits = text.replace(" ", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Walks from the last digit leftwards, doubling every second one; subtracting 9 from a
        // doubled digit above 9 equals adding its two digits, so 7 doubles to 14 and counts as 5.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * An expiry date is MM/YY (or MMYY) whose month has not ended yet.
     */
    static boolean isValidExpiryDate(String text, Calendar now) {
        // Only slashes are removed, so 03/28 and 0328 both become 0328, read as month 3 of year
        // 2028.
        String digits = text.replace("/", "").trim();
        if (!digits.matches("\\d{4}")) {
            return false;
        }
        int month = Integer.parseInt(digits.substring(0, 2));
        // Two-digit years always map into 2000 to 2099.
        int year = 2000 + Integer.parseInt(digits.substring(2));
        if (month < 1 || month > 12) {
            return false;
        }
        int currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare with the card's 1 to 12.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        // The card stays valid through its whole expiry month: 0328 passes up to and including
        // March 2028 and fails from April 2028.
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }
}
