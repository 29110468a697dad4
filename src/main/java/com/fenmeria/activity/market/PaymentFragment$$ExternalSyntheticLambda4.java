package com.fenmeria.activity.market;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.bupos.R;

/**
 * Cancel and Pay of the payment screen's card dialog (both buttons get this listener; the pressed
 * button's text tells them apart). Cancel closes the dialog. Pay closes it too and, as no card
 * gateway is served here, the payment is declined (the screen's payment error) and nothing is
 * stored as paid.
 */
public final class PaymentFragment$$ExternalSyntheticLambda4 implements View.OnClickListener {
    public final PaymentFragment fragment;
    public final AlertDialog dialog;

    public PaymentFragment$$ExternalSyntheticLambda4(PaymentFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.isPaymentState = false;
        if (v instanceof Button && fragment.getString(R.string.cardFormPay).contentEquals(((Button) v).getText())) {
            fragment.requireActivity().runOnUiThread(new PaymentFragment$$ExternalSyntheticLambda6(fragment, 2));
        }
    }
}
