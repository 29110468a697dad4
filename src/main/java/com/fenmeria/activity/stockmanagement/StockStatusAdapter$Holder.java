package com.fenmeria.activity.stockmanagement;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Row views of one StockStatusAdapter row (fragment_stock_management_item or
 * fragment_stock_review_item), kept as the row's tag.
 */
final class StockStatusAdapter$Holder {
    TextView tvMealName;
    TextView tvPrice;
    TextView tvMealSize;
    TextView tvCriticalStock;
    TextView tvPurchasePrice;
    TextView tvBarcode;
    ImageView imgEnabled;
    CheckBox checkBox;
    TextView tvRemain;
    LinearLayout llchart;
    LinearLayout row;
    LinearLayout rowCashStock;
    ImageView imgChart;
    LineChart mChart;
    LinearLayout llimgChart;
}
