package com.fenmeria.activity.vtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenmeria.model.AppData;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The hidden database viewer of the about screen (support): the tables of the app's database;
 * tapping one opens it.
 */
public class Opened_Database_Activity extends Activity {

    public static final Logger LOGGER = LoggerFactory.getLogger(Opened_Database_Activity.class);

    public final ArrayList<String> tableNames = new ArrayList<>();
    /** The database the viewer shows; its table-info dialog reads the columns through it. */
    public VtdDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new VtdDatabase(AppData.dbHelper.getReadableDatabase());
        try (Cursor cursor = AppData.dbHelper.getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                tableNames.add(cursor.getString(0));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tableNames));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, Opened_Table_Activity.class).putExtra("tableName", tableNames.get(position))));
        setContentView(list);
    }

    /** Opens the table's rows (the table-info dialog's "go to table"), closing the dialog. */
    public void callDatabaseTable(String tableName, Dialog dialog) {
        dialog.dismiss();
        startActivity(new Intent(this, Opened_Table_Activity.class).putExtra("tableName", tableName));
    }
}
