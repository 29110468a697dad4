package com.fenmeria.activity.quickorder;

import com.fenmeria.model.AppData;

/**
 * The quick-order screen's listener for its order summary list: the +/- buttons and the product
 * note of a cart line. this$0 is the screen.
 */
public final class QuickOrderCartItemListener {

    public final QuickOrderFragment this$0;

    public QuickOrderCartItemListener(QuickOrderFragment fragment) {
        this.this$0 = fragment;
    }

    /** One more of the line. */
    public void onIncreaseSelected(OrderCartItem item) {
        QuickOrderFragment.logger.userAction("Siparis Ozeti ekraninda ARTTIR tiklandi");
        AppData.selectedItemFromCart = item;
        this$0.quickOrderCartPresenter.changeQuantity(item, 1.0);
    }

    /** One less of the line; a line that reaches zero leaves the cart. */
    public void onDecreaseSelected(OrderCartItem item) {
        QuickOrderFragment.logger.userAction("Siparis Ozeti ekraninda AZALT tiklandi");
        AppData.selectedItemFromCart = item;
        this$0.quickOrderCartPresenter.changeQuantity(item, -1.0);
    }

    /** The note typed for the line is kept on it. */
    public void onProductNoteEntered(OrderCartItem item, String note) {
        QuickOrderFragment.logger.userAction("Urun bazli not girildi");
        item.setProductNote(note);
        this$0.refreshSummaryAdapter();
    }
}
