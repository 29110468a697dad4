package com.fenmeria.activity.quickorder;

import android.content.DialogInterface;

import com.android.billingclient.api.QuickOrderPresenter;

/**
 * The discount dialog cancelled by a touch outside it: the order keeps the discount it had.
 */
public final class DiscountCancelListener implements DialogInterface.OnCancelListener {

    private final QuickOrderInteractor interactor;
    private final QuickOrderPresenter presenter;

    public DiscountCancelListener(QuickOrderInteractor interactor, QuickOrderPresenter presenter) {
        this.interactor = interactor;
        this.presenter = presenter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        presenter.onFailSetDiscount();
    }
}
