package com.android.billingclient.api;

import androidx.fragment.app.FragmentActivity;

import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderData;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.activity.quickorder.QuickOrderInteractor;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.SaleTax;
import com.fenmeria.model.TableModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's own presenter class that stands in this package (not a billing library class).
 * One object holds two parts, zza and zzb, and the classId the caller gave.
 * <ul>
 *   <li>Quick order (classId 0): zza is the QuickOrderFragment, zzb its QuickOrderInteractor.</li>
 *   <li>Active orders (classId 12): zza is the ActiveOrdersInteractor, zzb the ActiveOrdersFragment.</li>
 *   <li>Sale tax list (classId 14): zza is the list dialog, zzb the settings fragment.</li>
 * </ul>
 */
public final class QuickOrderPresenter {

    public final int classId;
    public final Object zza;
    public final Object zzb;

    public QuickOrderPresenter(int classId, Object zza, Object zzb) {
        this.classId = classId;
        this.zza = zza;
        this.zzb = zzb;
    }

    public QuickOrderPresenter(Object zzb, int classId, Object zza, boolean unused) {
        this.classId = classId;
        this.zza = zza;
        this.zzb = zzb;
    }

    private QuickOrderFragment view() {
        return (QuickOrderFragment) zza;
    }

    private QuickOrderInteractor interactor() {
        return (QuickOrderInteractor) zzb;
    }

    /** An order was stored: the screen is cleared for the next one. */
    public void onSuccessOrderCompleted(Order order, long orderId) {
        QuickOrderFragment.log.info("onSuccessOrderCompleted orderId={}", orderId);
        QuickOrderFragment fragment = view();
        fragment.updatedOrderId = orderId;
        // A new order of a table picked on the table screen puts the table in use with that order;
        // what is given next on this screen is added to that order, as from the table's add button.
        if (fragment.order_action_type == Constants.OrderActionType.TABLE_QUICK_ORDER.getCode() && fragment.tableId > 0) {
            TableModel table = fragment.tableService.getTable(fragment.tableId);
            table.setOrderId(orderId);
            table.setStatusCode(Constants.MealTableStatusCode.ORDER_RECIEVE.getCode());
            fragment.tableService.update(table, Constants.DataOperationAction.LOCALDB.getAction());
            fragment.order_action_type = Constants.OrderActionType.TABLE_ORDER_ADD.getCode();
        }
        // A lending order is the picked customer's debt of its ticket (lending) amount.
        if (AppData.isLendingOrder && AppData.customer != null && fragment.orderData.getTicketPaymentAmount() > 0) {
            long customerHistoryId = interactor().customerService.getMaxCustomerHistroyId(AppData.customer.getId());
            interactor().orderService.insertLendingOrder(new LendingOrder(-1, customerHistoryId, orderId,
                    Constants.LendingState.NEW.getCode(), fragment.orderData.getTicketPaymentAmount()),
                    Constants.DataOperationAction.LOCALDB.getAction());
        }
        // A delivery's courier gets its message, and its customer one when the setting asks for it.
        if (order.getOrderType() == Constants.OrderType.POCKET_ORDER.getCode()) {
            if (fragment.selectedCourier != null) {
                interactor().sendKuryeSMS(fragment.requireActivity(), fragment.selectedCourier, orderId, this);
            }
            if (AppData.pocketOrdersmsselection == 1) {
                interactor().sendCustomerSMS(fragment.requireActivity(), orderId);
            }
        }
        fragment.cleanOrderScreen();
    }

    /** An edited order was stored. */
    public void onSuccessOrderUpdated(Order order, long updatedOrderId) {
        QuickOrderFragment.log.info("onSuccessOrderUpdated orderId={}", updatedOrderId);
        view().cleanOrderScreen();
    }

    /** Items were added to a table order. */
    public void onSuccessTableOrderUpdated(Order order, int addedItemCount, long orderId, ArrayList<Meal> lowStockMealList) {
        QuickOrderFragment.log.info("onSuccessTableOrderUpdated orderId={} items={}", orderId, addedItemCount);
        view().cleanOrderScreen();
    }

    /**
     * A partial payment was stored: the cart keeps only what is still to pay; once nothing is
     * left the screen is cleared for the next order.
     */
    public void onSuccessCompletedOrderPartial(Order order) {
        QuickOrderFragment.log.info("onSuccessCompletedOrderPartial");
        interactor().createOrderCartItemListForPartialPayment(true);
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear();
        AppData.partialprice = 0.0;
        QuickOrderInteractor.Companion.getTotalPrice();
        if (AppData.ORDER_CART_ITEM_LIST.isEmpty()) {
            view().cleanOrderScreen();
        } else {
            view().refreshSummaryAdapter();
            view().refreshOrderInfo(null);
            view().openPartialPaymentScreenQuickOrder();
        }
    }

    public void setSaleTax(SaleTax saleTax) {
        AppData.saleTax = saleTax;
        view().refreshOrderInfo(null);
    }

    /** Empties the cart and the screen. */
    public void clearOrder(FragmentActivity activity) {
        view().cleanOrderScreen();
    }

    /** The cart is parked in AppData.orderStack and the screen is cleared. */
    public void addOrdertoStack(OrderData data) {
        if (AppData.ORDER_CART_ITEM_LIST.size() == 0) {
            return;
        }
        Date now = new Date();
        List<Order.OrderItem> orderItemList = new ArrayList<>();
        for (OrderCartItem item : AppData.ORDER_CART_ITEM_LIST) {
            long itemId;
            if (item.getOrderProduct().getType() == 1) {
                itemId = ((Meal) item.getOrderProduct().getObject()).getId();
            } else {
                itemId = ((com.fenmeria.model.Menu) item.getOrderProduct().getObject()).getMenuId();
            }
            Order.OrderItem orderItem = QuickOrderInteractor.Companion.creatOrderItem(-1L, itemId, now,
                    item.getQuantity(), item.getReadyquantity(), item.getPaidquantity(), item.getIkramquantity(),
                    item.getZayiquantity(), 0.0, item.getPosition(), "", 0L, new ArrayList<>(), new ArrayList<>());
            orderItem.setType(item.getOrderProduct().getType());
            orderItemList.add(orderItem);
        }
        Order order = new OrderBuilder().id(-1).created(now).completed(now)
                .orderNote(data.getNote())
                .totalAmount(AppData.price - AppData.discountAmount + AppData.taxAmount)
                .orderType(AppData.orderType)
                .orderItemList(orderItemList).build();
        AppData.orderStack.add(order);
        view().cleanOrderScreen();
        view().setstackMenu();
    }

    /** Puts the lines of a parked order back into the cart. */
    public void createOrderCartItemListFromOrder(Order order) {
        QuickOrderInteractor interactor = interactor();
        interactor.createOrderCartItemListFromOldOrder(order);
        AppData.ORDER_CART_ITEM_LIST.clear();
        AppData.ORDER_CART_ITEM_LIST.addAll(AppData.ORDER_CART_ITEM_LIST_OLD_ORDER);
        QuickOrderInteractor.Companion.getTotalPrice();
        view().refreshSummaryAdapter();
        view().refreshOrderInfo(null);
    }

    /** A new order for the table picked on the table screen: stored open, to be paid at the table. */
    public void insertTableOrder(OrderData data, FragmentActivity activity, long tableId) {
        AppData.orderType = Constants.OrderType.TABLE_ORDER.getCode();
        data.setAction(Constants.OrderActionType.TABLE_QUICK_ORDER.getCode());
        data.setTable(view().tableService.getTable(tableId));
        interactor().insertOrder(this, data, activity, Constants.OrderType.TABLE_ORDER.getCode());
    }

    /** The table's open order is stored again with the cart's lines. */
    public void updateTableOrder(OrderData data, FragmentActivity activity, long tableId) {
        AppData.orderType = Constants.OrderType.TABLE_ORDER.getCode();
        interactor().updateOrder(this, data, activity, Constants.OrderType.TABLE_ORDER.getCode());
    }

    /** A discount was given: it becomes the order's discount and the totals are shown again. */
    public void onSetDiscount() {
        AppData.discount = new Order.Discount(AppData.discountRef, AppData.discountAmount, AppData.discountPerc);
        view().refreshOrderInfo(null);
    }

    /** The discount dialog closed without a new discount, or the discount was cleared. */
    public void onFailSetDiscount() {
        if (AppData.discountAmount <= 0) {
            AppData.discount = null;
        }
        view().refreshOrderInfo(null);
    }

    /** Completion goes on after a confirmation (e.g. of a lending order). */
    public void completeOrder() {
        view().btnCompleteOrder.performClick();
    }

    // Active orders (classId 12): zza is the ActiveOrdersInteractor, zzb the ActiveOrdersFragment.

    public com.fenmeria.activity.activeorders.ActiveOrdersInteractor getInteractor() {
        return (com.fenmeria.activity.activeorders.ActiveOrdersInteractor) zza;
    }

    /** The order's lines go into the cart, for the path (e.g. "Print") the active orders screen names. */
    public void createOrderCartItemListFromOrder(Order order, String path) {
        getInteractor().createOrderCartItemListFromOrder(order, this, path);
    }

    /** The order at the list position gets the new state. */
    public void updateOrderState(int orderState, int position) {
        getInteractor().updateOrderState((com.fenmeria.activity.activeorders.ActiveOrdersFragment) zzb, orderState, position);
    }

    /** The order list is sorted by the flag (time, state, amount, number). */
    public void sortFlags(int flag) {
        getInteractor().sortFlags((com.fenmeria.activity.activeorders.ActiveOrdersFragment) zzb, flag);
    }
}
