package com.fenmeria.activity.quickorder;

import android.view.View;
import android.widget.TextView;

/**
 * + of the ikram/zayi dialog (0: ikram, 1: zayi): one more, as long as ikram and zayi together stay
 * within the line's quantity.
 */
public final class IkramZayiIncreaseClickListener implements View.OnClickListener {

    private final TextView txtCount;
    private final TextView txtOtherCount;
    private final OrderCartItem item;
    private final int classId;

    public IkramZayiIncreaseClickListener(TextView txtCount, TextView txtOtherCount, OrderCartItem item, int classId) {
        this.txtCount = txtCount;
        this.txtOtherCount = txtOtherCount;
        this.item = item;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        int count = Integer.parseInt(txtCount.getText().toString());
        int other = Integer.parseInt(txtOtherCount.getText().toString());
        if (count + other + 1 <= item.getQuantity()) {
            txtCount.setText(String.valueOf(count + 1));
        }
    }
}
