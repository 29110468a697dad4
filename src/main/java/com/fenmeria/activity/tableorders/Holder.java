package com.fenmeria.activity.tableorders;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Views of one table card in the change-table grid (fragment_tableorder_mergetable_item).
 */
public class Holder {
    public TextView tvTableName;
    public TextView tvTableDetail;
    public TextView tableSelectInfo;
    public CardView cardView;
}
