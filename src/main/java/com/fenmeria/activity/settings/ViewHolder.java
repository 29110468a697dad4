package com.fenmeria.activity.settings;

import android.view.View;
import android.widget.TextView;

/**
 * One row of SelectSaleTaxListAdapter: the tax label and its edit and delete buttons.
 */
public final class ViewHolder {
    public final TextView tvSaleTax;
    public final View imgEditSaleTax;
    public final View imgDeleteTax;

    public ViewHolder(TextView tvSaleTax, View imgEditSaleTax, View imgDeleteTax) {
        this.tvSaleTax = tvSaleTax;
        this.imgEditSaleTax = imgEditSaleTax;
        this.imgDeleteTax = imgDeleteTax;
    }
}
