package com.fenmeria.activity.tablemanagement;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * Views of one table card (fragment_table_managament_card_item), kept as the card's tag.
 */
final class TableManagementCardHolder {
    TextView tvTableName;
    TextView tvTableDetail;
    ImageView imgTableEnabled;
    TextView tvTableStatus;
    CardView cardView;
    LinearLayout llMain;
}
