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
 * The rows of the report list: the item's name and its values, each with its unit where it has
 * one. Values that a report does not use (zero in value3 and value4) stay empty.
 */
public class ReportDetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<ReportItem.SimpleReportItem> items;

    public ReportDetailAdapter(Context context, List<ReportItem.SimpleReportItem> items) {
        this.context = context;
        this.items = items;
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
        ((TextView) view.findViewById(R.id.txtReportItemValue1)).setText(withUnit(item.getValue1(), item.getUnit1()));
        ((TextView) view.findViewById(R.id.txtReportItemValue2)).setText(withUnit(item.getValue2(), item.getUnit2()));
        ((TextView) view.findViewById(R.id.txtReportItemValue3)).setText(item.getValue3() != 0 ? Util.FormatDecimal(item.getValue3()) : "");
        ((TextView) view.findViewById(R.id.txtReportItemValue4)).setText(item.getValue4() != 0 ? Util.FormatDecimal(item.getValue4()) : "");
        return view;
    }

    private static String withUnit(double value, String unit) {
        String text = Util.FormatDecimal(value);
        return unit == null || unit.isEmpty() ? text : text + " " + unit;
    }
}
