package com.fenmeria.activity.tableorders;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;

/**
 * Holds the table orders screen on its own, as phones open it after merging tables: the
 * TableOrdersFragment in frame_container, where its table actions replace it in turn.
 */
public class TableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new TableOrdersFragment())
                    .commit();
        }
    }
}
