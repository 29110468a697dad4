/*
 * On confirm, reads the dialog's note field and trims the text. It hands the cart line and the
 * trimmed note to the cart-item listener's onProductNoteEntered, then closes the dialog.
 */
package com.fenmeria.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.QuickOrderCartItemListener;

import java.util.List;

/**
 * A dialog's confirm button (classId 8: the product note of a quick-order cart line): the typed
 * note is kept on the line and the dialog closes.
 */
public final class ProductNoteConfirmClickListener implements View.OnClickListener {

    private final QuickOrderCartItemListener cartItemListener;
    private final EditText etProductNote;
    private final OrderCartItem item;
    private final List<?> orderItems;
    private final AlertDialog dialog;
    private final int classId;

    public ProductNoteConfirmClickListener(QuickOrderCartItemListener cartItemListener, EditText etProductNote, OrderCartItem item,
                                                  List<?> orderItems, AlertDialog dialog, int classId) {
        this.cartItemListener = cartItemListener;
        this.etProductNote = etProductNote;
        this.item = item;
        this.orderItems = orderItems;
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        // Trimming turns a note of only spaces into an empty string, and "  no onions " into "no
        // onions". The listener runs before dismiss, so it is called while the dialog is still on
        // screen.
        cartItemListener.onProductNoteEntered(item, etProductNote.getText().toString().trim());
        dialog.dismiss();
    }
}
