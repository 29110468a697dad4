package com.fenmeria.activity.tableorders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Views of one table card (fragment_table_orders_item_card), filled by TableOrdersCardAdapter.
 */
public class TableOrdersCardAdapterHolder {
    TextView tvTableName;
    TextView tvTableDetail;
    TextView tvTableDate;
    TextView tvTablePrice;
    TextView tvTableUser;
    CardView cardView;
    LinearLayout tableHolder;
    TextView tvTableMergeInfo;
    TextView tvplus;
    LinearLayout lllinkedDetailInfo;
    TextView tableLinkedName;
    TextView txtLinkedTableInfo;
    LinearLayout llAlert;
    ImageView imgAlert;

    /** Gives the card's texts one colour: the table name, detail, user, time and price. */
    void setHolderTextViewsColors(int color) {
        tvTableName.setTextColor(color);
        tvTableDetail.setTextColor(color);
        tvTableUser.setTextColor(color);
        tvTableDate.setTextColor(color);
        tvTablePrice.setTextColor(color);
    }
}
