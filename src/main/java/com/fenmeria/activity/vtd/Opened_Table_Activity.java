/*
 * Reads every row of the table named by the intent's "tableName" extra with SELECT * and builds
 * the screen from it. The column names become a header row of cells, and each row becomes a
 * horizontal LinearLayout of TextViews. All of these are stacked in a vertical LinearLayout,
 * wrapped in horizontal and vertical scroll views so both wide and long tables scroll. The two
 * arrays keep the header cells and the first data row's cells.
 */
package com.fenmeria.activity.vtd;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmeria.model.AppData;

/**
 * One table of the hidden database viewer: a header row with the column names and the table's
 * rows beneath, read only. The first row's cells are widened to their headers once laid out.
 */
public class Opened_Table_Activity extends Activity {

    /**
     * Empty until onCreate runs; after that it holds one view per column, in the cursor's column
     * order.
     */
    public TextView[] headerTextViews = new TextView[0];
    /**
     * Stays empty when the table has no rows, since only the first row read is stored here.
     */
    public TextView[] childrenTextViews = new TextView[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tableName = getIntent().getStringExtra("tableName");
        setTitle(tableName);
        LinearLayout table = new LinearLayout(this);
        table.setOrientation(LinearLayout.VERTICAL);
        // The name comes from sqlite_master through the viewer; it is quoted as an identifier.
        try (Cursor cursor = AppData.dbHelper.getReadableDatabase()
                .rawQuery("SELECT * FROM \"" + tableName.replace("\"", "\"\"") + "\"", null)) {
            // Names come from the cursor rather than the rows, so the header is still built for a
            // table with zero rows.
            String[] columns = cursor.getColumnNames();
            headerTextViews = new TextView[columns.length];
            LinearLayout header = new LinearLayout(this);
            for (int i = 0; i < columns.length; i++) {
                headerTextViews[i] = cell(columns[i]);
                header.addView(headerTextViews[i]);
            }
            table.addView(header);
            boolean first = true;
            while (cursor.moveToNext()) {
                LinearLayout row = new LinearLayout(this);
                TextView[] cells = new TextView[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Blob values are shown as the word "(blob)" instead of their bytes; a SQL
                    // NULL gives a null string, which cell turns into empty text.
                    cells[i] = cell(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : cursor.getString(i));
                    row.addView(cells[i]);
                }
                // The flag makes only the first row's cells land in childrenTextViews; later rows
                // are added to the layout but not kept.
                if (first) {
                    childrenTextViews = cells;
                    first = false;
                }
                table.addView(row);
            }
        }
        ScrollView vertical = new ScrollView(this);
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        // The table goes inside the horizontal scroller, which goes inside the vertical one,
        // because each scroll view holds a single child and scrolls in one direction only.
        horizontal.addView(table);
        vertical.addView(horizontal);
        setContentView(vertical);
    }

    private TextView cell(String text) {
        TextView view = new TextView(this);
        // NULL and an empty string both show as blank, so the two look alike here.
        view.setText(text == null ? "" : text);
        // The padding values are raw pixels, not dp.
        view.setPadding(8, 4, 8, 4);
        return view;
    }
}
