/*
 * Binds the items of one order to list rows. Each row shows the quantity, kept in thousandths and
 * shown divided by 1000, the item's name, and a checkbox that is ticked, with the name struck
 * through, only when the ready quantity equals the quantity. The services come from the caller,
 * but notifyObservers is static and reads the order service from AppData, so it can be called
 * without an adapter. The remaining methods check readiness over a list, log an analytics event
 * and pass a changed item to the kitchen observers.
 */
package com.fenmeria.activity.kitchen;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.activity.report.ClickHandler;
import com.fenmeria.kitchenObserver.KitchenObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.Order;
import com.fenmeria.services.MealService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.TableService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The items of one kitchen order, a row each. Ticking an item marks it ready and sets the table's
 * state (LoginActivityClickListener, classId 13); a tap on the row ticks it (ClickHandler, classId 7).
 */
public class KitchenOrderDetailAdapter extends BaseAdapter {

    public static final Logger log = LoggerFactory.getLogger(KitchenOrderDetailAdapter.class);
    public static final LoggerUtil logger = new LoggerUtil(KitchenOrderDetailAdapter.class);

    private final Activity activity;
    /**
     * The caller's list itself, kept without a copy, so the rows follow whatever the caller puts
     * in it.
     */
    public final ArrayList<Order.OrderItem> orderItemList;
    public final OrderService orderService;
    public final MealService mealService;
    public final TableService tableService;

    /** The views of a row. */
    public static class Holder {
        public CheckBox cbx;
        public TextView tvMealName;
    }

    public KitchenOrderDetailAdapter(Activity activity, ArrayList<Order.OrderItem> orderItemList,
                                     OrderService orderService, MealService mealService, TableService tableService) {
        this.activity = activity;
        this.orderItemList = orderItemList;
        this.orderService = orderService;
        this.mealService = mealService;
        this.tableService = tableService;
    }

    @Override
    public int getCount() {
        return orderItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return orderItemList.get(position).getOrderItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, but its views are looked up again and a new Holder is built on
        // every call, and both listeners below are replaced, so a recycled row never acts on the
        // item it showed before.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.kitchen_order_detail_item, parent, false);
        Order.OrderItem orderItem = orderItemList.get(position);
        Holder holder = new Holder();
        holder.cbx = view.findViewById(R.id.cbxKitchenOrderItem);
        holder.tvMealName = view.findViewById(R.id.txtKitchenOrderItemName);
        ((TextView) view.findViewById(R.id.txtKitchenOrderItemQuantity)).setText(String.valueOf(orderItem.getQuantity() / 1000.0));
        holder.tvMealName.setText(itemName(orderItem));
        // Only an exact match counts as ready: 500 ready of 1000 leaves the box unticked.
        boolean ready = orderItem.getReadyQuantity() == orderItem.getQuantity();
        holder.cbx.setChecked(ready);
        // The strike flag is set or cleared each time because a recycled row keeps the flags of
        // the item it showed before.
        holder.tvMealName.setPaintFlags(ready ? holder.tvMealName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : holder.tvMealName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.cbx.setOnClickListener(new LoginActivityClickListener(this, 13, holder, orderItem));
        view.setOnClickListener(new ClickHandler(holder, 7));
        return view;
    }

    private String itemName(Order.OrderItem item) {
        // Type 1 is a single meal, looked up by its id and history id, and a missing meal gives an
        // empty name. Any other type is named from its product list.
        if (item.getType() == 1) {
            MealHistory meal = mealService.getMealFromHistory(item.getItemId(), item.getItemHistoryId());
            return meal == null ? "" : meal.getMealName();
        }
        StringBuilder names = new StringBuilder();
        if (item.getOrderItemProductList() != null) {
            for (Order.OrderItem.OrderItemProduct product : item.getOrderItemProductList()) {
                MealHistory meal = mealService.getMealFromHistory(product.getMealId(), product.getMealHistoryId());
                if (meal != null) {
                    // The separator is added only once a name is already present, so products A, a
                    // missing meal and B give "A, B".
                    names.append(names.length() == 0 ? "" : ", ").append(meal.getMealName());
                }
            }
        }
        return names.toString();
    }

    /** True when every item of the list is fully ready. */
    public boolean isAllOrderItemsReady(ArrayList<Order.OrderItem> orderItems) {
        // An empty list counts as all ready.
        for (Order.OrderItem item : orderItems) {
            if (item.getReadyQuantity() != item.getQuantity()) {
                return false;
            }
        }
        return true;
    }

    /** True when at least one item of the list is fully ready. */
    public boolean isThereAnyCompletedOrderItemsReady(ArrayList<Order.OrderItem> orderItems) {
        // An empty list gives false.
        for (Order.OrderItem item : orderItems) {
            if (item.getReadyQuantity() == item.getQuantity()) {
                return true;
            }
        }
        return false;
    }

    /** Counts the kitchen's "ready" in the app's analytics. */
    public void sendEventToFirebase() {
        // Without an activity there is no context for analytics, so nothing is logged.
        if (activity == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putBoolean("state", true);
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent("kitchen_orderReady", params);
    }

    /** Tells the kitchen observers that an item of the order changed. */
    public static void notifyObservers(Order.OrderItem orderItem) {
        try {
            // The order is read again by its id, so observers get its stored state. If the read or
            // any observer throws, the error is only logged and the remaining observers are
            // skipped.
            Order order = AppData.mainApplication.component.getOrderService().getOrder(orderItem.getOrderId());
            // The loop runs over a copy, so an observer can register or unregister during its
            // callback without upsetting the iteration.
            for (KitchenObserver observer : new ArrayList<>(AppData.getmKitchenObservers())) {
                observer.onDataChanged(order, Collections.singletonList(orderItem));
            }
        } catch (Throwable t) {
            logger.recordException("notifyObservers", Util.getErrorMsg(t), t);
        }
    }
}
