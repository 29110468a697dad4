package com.fenmeria.activity.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.model.ReportItem;
import com.fenmeria.util.Util;

import java.util.List;

/**
 * The rows of the report list: the item's name and, under the report's headers, the values that
 * columns names (1 to 4 for value1..value4, 0 for a column left empty), each with its unit where it
 * has one. A zero without a unit (null) is a value the row does not carry and stays empty; a cell
 * beyond columns is not shown.
 */
public class ReportDetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<ReportItem.SimpleReportItem> items;
    private final int[] columns;

    public ReportDetailAdapter(Context context, List<ReportItem.SimpleReportItem> items, int... columns) {
        this.context = context;
        this.items = items;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.report_detail_item, parent, false);
        ReportItem.SimpleReportItem item = items.get(position);
        ((TextView) view.findViewById(R.id.txtReportItemName)).setText(item.getName());
        int[] cells = {R.id.txtReportItemValue1, R.id.txtReportItemValue2, R.id.txtReportItemValue3};
        for (int i = 0; i < cells.length; i++) {
            TextView cell = view.findViewById(cells[i]);
            cell.setVisibility(i < columns.length ? View.VISIBLE : View.GONE);
            cell.setText(i < columns.length ? text(item, columns[i]) : "");
        }
        return view;
    }

    private static String text(ReportItem.SimpleReportItem item, int value) {
        switch (value) {
            case 1: return withUnit(item.getValue1(), item.getUnit1());
            case 2: return withUnit(item.getValue2(), item.getUnit2());
            case 3: return Util.FormatDecimal(item.getValue3());
            case 4: return Util.FormatDecimal(item.getValue4());
            default: return "";
        }
    }

    private static String withUnit(double value, String unit) {
        if (unit == null && value == 0) return "";
        String text = Util.FormatDecimal(value);
        return unit == null || unit.isEmpty() ? text : text + " " + unit;
    }
}
