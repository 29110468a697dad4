/*
 * Holds the two card text colors, read from app resources once, when the enum first initializes;
 * getView picks one per card.
 */
package com.fenmeria.activity.tableorders;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;

public enum TableOrdersCardAdapterHolderColors {
    BLUE(LoginActivity.getStringResources().getColor(R.color.login_text_color)),
    WHITE(LoginActivity.getStringResources().getColor(R.color.White));

    final int colorCode;

    TableOrdersCardAdapterHolderColors(int code) {
        this.colorCode = code;
    }
}
