/*
 * Feeds a ListView with the online platform's orders, one two-line row per entry of the list it is
 * given, built on the platform's simple_list_item_2 layout. The adapter reads that list directly
 * rather than a copy. Changes to the list show once the owner notifies the list view.
 */
package com.fenmeria.yemeksepeti.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmeria.services.YemekSepetiService;
import com.fenmeria.yemeksepeti.models.YS_Message;

import java.util.List;

/**
 * Rows of the online platform's orders: the customer and the state on the first line, the address,
 * delivery time and total on the second.
 */
public class YemekSepetiOrdersAdapter extends BaseAdapter {

    public final Context mContext;
    /**
     * The list is held by reference, and its order is the row order on screen.
     */
    public final List<YS_Message.Orders> ordersList;
    public final YemekSepetiService yemekSepetiService;

    public YemekSepetiOrdersAdapter(Context context, List<YS_Message.Orders> ordersList, YemekSepetiService yemekSepetiService) {
        this.mContext = context;
        this.ordersList = ordersList;
        this.yemekSepetiService = yemekSepetiService;
    }

    @Override
    public int getCount() {
        return ordersList.size();
    }

    @Override
    public Object getItem(int position) {
        return ordersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id names the same order only while the list is
        // not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both of its text views are overwritten below, so no
        // old text remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        YS_Message.Orders order = ordersList.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(order.CustomerName + " - " + order.state);
        ((TextView) row.findViewById(android.R.id.text2)).setText(order.Address + "\n" + order.DeliveryTime + "  " + order.OrderTotal);
        return row;
    }
}
