package com.fenmeria.activity.quickorder;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened from the critical-stock dialog after an order: lists the meals whose stock is at or
 * below their critical level, with stock and critical level, so they can be restocked.
 */
public class Servicing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(LoginActivity.getStringResources().getString(R.string.criticaldialog2));
        ListView listView = new ListView(this);
        List<String> rows = new ArrayList<>();
        for (Meal meal : AppData.mainApplication.component.getMealService().getMealList()) {
            if (meal.getStockNumber() != null && meal.getCriticalStockNumber() != null
                    && meal.getStockNumber() <= meal.getCriticalStockNumber()) {
                rows.add(meal.getMealName() + " : " + meal.getStockNumber() + " / " + meal.getCriticalStockNumber());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
