/*
 * Binds a customer's orders to rows showing the number, date and an amount. For the LENDING type
 * with an OrderService, the amount is the open debt of the order's LendingOrder, and otherwise it
 * is the order total. When the lending selection is on and the type is LENDING, each row's
 * checkbox state lives in AppData.historyOperations keyed by order id, and every change asks the
 * activity to refresh its selection info. Otherwise a tap sends the order and its items to the
 * activity.
 */
package com.fenmeria.activity.customermanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.services.OrderService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders of the customer in the customer detail screen: all orders, or the lending
 * (veresiye) orders with their open debt. A tap shows the order; while the lending selection is
 * on, a tap ticks the order for payment (AppData.historyOperations).
 */
public class CustomerOrdersAdapter extends RecyclerView.Adapter<CustomerOrdersAdapter.ViewHolder> {
    public static final LoggerUtil logger = new LoggerUtil(CustomerOrdersAdapter.class);

    private final CustomerDetailActivity activity;
    private final List<Order> customerOrders;
    private final Constants.OrderTypeCustomer orderType;
    private final OrderService orderService;
    private boolean isCbLendingEnabled;

    /**
     * The no-argument form gives an empty ALL list with no activity or service, so rows show
     * totals and taps do nothing.
     */
    public CustomerOrdersAdapter() {
        this(null, new ArrayList<>(), Constants.OrderTypeCustomer.ALL, null);
    }

    public CustomerOrdersAdapter(CustomerDetailActivity activity, List<Order> customerOrders,
                                 Constants.OrderTypeCustomer orderType, OrderService orderService) {
        this.activity = activity;
        this.customerOrders = customerOrders;
        this.orderType = orderType;
        this.orderService = orderService;
    }

    public List<Order> getCustomerOrders() {
        return customerOrders;
    }

    public OrderService getOrderService() {
        return orderService;
    }

    public boolean isCbLendingEnabled() {
        return isCbLendingEnabled;
    }

    /**
     * Rows read this only when bound, so the caller must notify the adapter before checkboxes show
     * or hide.
     */
    public void setCbLendingEnabled(boolean cbLendingEnabled) {
        isCbLendingEnabled = cbLendingEnabled;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_customer_order_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Order order = customerOrders.get(position);
        // Display errors are logged and binding goes on, so the checkbox and the tap still work.
        try {
            holder.tvOrderNo.setText("#" + order.getNewOrderNo());
            holder.tvOrderDate.setText(order.getCreated() == null ? "" : Util.toString(order.getCreated()));
            // The total is divided by 100.0, so 1250 becomes 12.50, while the debt below is used
            // as stored.
            double amount = order.getTotalAmount() / 100.0;
            if (orderType == Constants.OrderTypeCustomer.LENDING && orderService != null) {
                LendingOrder lendingOrder = orderService.getLendingOrderWithOrder(order.getId());
                // With no LendingOrder for this order, the total stays.
                if (lendingOrder != null) {
                    amount = lendingOrder.getDebt();
                }
            }
            holder.tvOrderTotal.setText(Util.formatPriceWithCurrencySymbol(amount));
        } catch (Throwable e) {
            logger.recordException("onBindViewHolder", Util.getErrorMsg(e), e);
        }
        // This is fixed at bind time, and the tap handler below uses the captured value.
        boolean selectable = isCbLendingEnabled && orderType == Constants.OrderTypeCustomer.LENDING;
        holder.cbxLending.setOnCheckedChangeListener(null);
        holder.cbxLending.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // A missing entry counts as unchecked, because Boolean.TRUE.equals(null) is false.
        holder.cbxLending.setChecked(Boolean.TRUE.equals(AppData.historyOperations.get(order.getId())));
        holder.cbxLending.setOnCheckedChangeListener((button, checked) -> {
            // Unticking stores false and does not remove the entry.
            AppData.historyOperations.put(order.getId(), checked);
            if (activity != null) {
                activity.displaySelectionInfo();
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (selectable) {
                // In selection mode a row tap flips the checkbox, which fires the listener above
                // and so records the change.
                holder.cbxLending.setChecked(!holder.cbxLending.isChecked());
            } else if (activity != null) {
                // The order's items are copied into a list of Object for onDataChanged.
                activity.onDataChanged(order, new ArrayList<Object>(orderService.getOrderItemListByOrderId(order.getId())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return customerOrders.size();
    }

    /** Views of one order row. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbxLending;
        final TextView tvOrderNo;
        final TextView tvOrderDate;
        final TextView tvOrderTotal;

        ViewHolder(View view) {
            super(view);
            cbxLending = view.findViewById(R.id.cbxLendingOrder);
            tvOrderNo = view.findViewById(R.id.tvCustomerOrderNo);
            tvOrderDate = view.findViewById(R.id.tvCustomerOrderDate);
            tvOrderTotal = view.findViewById(R.id.tvCustomerOrderTotal);
        }
    }
}
