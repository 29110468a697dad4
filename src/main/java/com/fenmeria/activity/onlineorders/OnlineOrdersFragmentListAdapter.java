/*
 * Fills each row from an Order and from the pocket order looked up by that order's id. The
 * selection lives in the static OnlineOrderSamplePagerItem.selectedActiveOrderId. It holds a row
 * position, not an order id. getView reads it to colour the row, and selectOrder writes it and
 * then redraws the list. Order items are fetched through OrderService only when a row is tapped,
 * never while rows are drawn.
 */
package com.fenmeria.activity.onlineorders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cashObserver.CashActiveObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rows of an online orders list: order number, customer, total, time and state. Tapping a row
 * marks it selected and hands the order with its items to the registered CashActiveObserver (the
 * online orders screen), which shows its detail.
 */
public final class OnlineOrdersFragmentListAdapter extends BaseAdapter {

    public static final Logger log = LoggerFactory.getLogger(OnlineOrdersFragmentListAdapter.class);

    public final Context mContext;
    /** Each element must be an Order. */
    public final List orders;
    public final OrderService orderService;
    public final PocketOrderServiceImpl pocketOrderService;

    /**
     * The pocket order service comes from AppData.mainApplication.component, so that component
     * must already exist when the adapter is built.
     */
    public OnlineOrdersFragmentListAdapter(Context context, ArrayList orders, OrderService orderService) {
        this.mContext = context;
        this.orders = orders;
        this.orderService = orderService;
        this.pocketOrderService = AppData.mainApplication.component.getPocketOrderService();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks for a view in that case.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((Order) orders.get(position)).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflates only when no recycled row is offered. Passing false takes layout params
            // from the parent without attaching the row, since the list attaches it itself.
            rowView = LayoutInflater.from(mContext).inflate(R.layout.fragment_active_orders_adapter_item, parent, false);
        }
        // A failure while filling a row is logged and the row is still returned. A recycled row
        // may then still show values from its earlier order.
        try {
            Order order = (Order) orders.get(position);
            TextView tvOrderNo = rowView.findViewById(R.id.tvOrderNo);
            TextView tvCustomerName = rowView.findViewById(R.id.tvCustomerName);
            TextView tvTotal = rowView.findViewById(R.id.txtTotalOrderPrice);
            TextView tvDuration = rowView.findViewById(R.id.txtCustomerDuration);
            TextView tvState = rowView.findViewById(R.id.txtMealTableStatus);
            ImageView imgStatus = rowView.findViewById(R.id.imgStatus);

            tvOrderNo.setText(mContext.getString(R.string.OrderNoMarketpos) + order.getId());
            // Looked up on every bind. With no pocket order, or one without a customer, the name
            // is blank.
            PocketOrder pocketOrder = pocketOrderService.getPocketOrderFromOrderId(order.getId());
            CustomerHistory customer = pocketOrder != null ? pocketOrder.getCustomerHistory() : null;
            tvCustomerName.setText(customer != null ? customer.getName() : "");
            // totalAmount is held in hundredths. For example, 2550 is shown as 25.50 with the
            // currency symbol.
            tvTotal.setText(Util.formatPriceWithCurrencySymbol(order.getTotalAmount() / 100.0));
            if (order.getCreated() != null) {
                // Shows the creation time on a 24-hour clock, such as 14:05, using the device's
                // default locale.
                tvDuration.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(order.getCreated()));
            }
            tvState.setText(stateText(order.getOrderState()));
            if (order.getOrderType() == Constants.OrderType.TABLE_ORDER.getCode()) {
                imgStatus.setImageResource(R.drawable.active_orders_icon_online);
            } else {
                imgStatus.setImageResource(R.drawable.active_orders_icon_online);
            }
            // The stored selection is a position, so the highlighted row is whichever order sits
            // at that index now.
            if (position == OnlineOrderSamplePagerItem.selectedActiveOrderId) {
                rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                tvOrderNo.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));
            } else {
                rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White));
                tvOrderNo.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
            }
            // Set again on every bind, so a recycled row's listener uses the position it is
            // drawing now.
            rowView.setOnClickListener(v -> selectOrder(position));
        } catch (Throwable t) {
            log.error("getView error. " + Util.getErrorMsg(t));
        }
        return rowView;
    }

    /** Marks the row selected and shows the order's detail through the observers. */
    public void selectOrder(int position) {
        // Stored before the redraw below so that getView highlights this row.
        OnlineOrderSamplePagerItem.selectedActiveOrderId = position;
        Order order = (Order) orders.get(position);
        // Copies the items into a fresh list for the observers' Object-typed parameter.
        ArrayList<Object> orderItems = new ArrayList<>(orderService.getOrderItemListByOrderId(order.getId()));
        // Loops over a copy, so an observer that registers or removes itself inside onDataChanged
        // does not change the list being walked.
        for (CashActiveObserver observer : new ArrayList<>(AppData.mCashActiveObservers)) {
            observer.onDataChanged(order, orderItems);
        }
        // Redraws every row, which clears the highlight on the row that was selected before.
        notifyDataSetChanged();
    }

    /**
     * Checks the codes in order and returns the first match. A code not listed here gives an empty
     * label.
     */
    private String stateText(int state) {
        if (state == Constants.OrderState.ORDER_RECIEVED.getCode()) return mContext.getString(R.string.Order_Recieved);
        if (state == Constants.OrderState.PREPARING.getCode()) return mContext.getString(R.string.orderStatePreparing);
        if (state == Constants.OrderState.ONDELIVERY.getCode()) return mContext.getString(R.string.orderStateOnDelivery);
        if (state == Constants.OrderState.DELIVIRED.getCode()) return mContext.getString(R.string.orderStateDelivered);
        if (state == Constants.OrderState.ORDER_COMPLETED.getCode()) return mContext.getString(R.string.OrderState_Completed);
        if (state == Constants.OrderState.REJECTED.getCode()) return mContext.getString(R.string.orderStateRejected);
        if (state == Constants.OrderState.DELETED.getCode()) return mContext.getString(R.string.OrderState_Canceled);
        if (state == Constants.OrderState.ACCEPTED.getCode()) return mContext.getString(R.string.orderStateAccepted);
        return "";
    }
}
