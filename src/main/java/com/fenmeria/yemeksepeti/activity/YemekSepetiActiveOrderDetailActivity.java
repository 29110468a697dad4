/*
 * Shows one platform order as plain text. Each field that the starting intent carries as an extra
 * becomes a "key: value" line in a single TextView, with the order total last.
 */
package com.fenmeria.yemeksepeti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;

/**
 * One order of the online platform, from the extras the order list puts (YemekSepetiSamplePagerItem).
 */
public class YemekSepetiActiveOrderDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yemeksepeti_order_detail);
        Intent intent = getIntent();
        StringBuilder detail = new StringBuilder();
        String[] keys = {"Id", "MessageId", "RestaurantName", "RestaurantCatalog", "RestaurantCategory", "CustomerName",
                "CustomerType", "CustomerId", "Address", "DeliveryTime", "PaymentNote", "PaymentMethodId", "OrderNote"};
        for (String key : keys) {
            // A key the intent lacks gives null, which StringBuilder writes as the text "null", so
            // the line still appears.
            detail.append(key).append(": ").append(intent.getStringExtra(key)).append("\n");
        }
        // The total is read as a double, not a string, so a missing total shows as 0.0.
        detail.append("orderTotal: ").append(intent.getDoubleExtra("orderTotal", 0));
        ((TextView) findViewById(R.id.txtOrderDetail)).setText(detail.toString());
    }
}
