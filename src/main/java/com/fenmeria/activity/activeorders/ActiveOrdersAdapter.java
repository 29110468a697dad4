/*
 * Binds a list of Order objects to rows of an Android list. getView inflates a row or reuses one,
 * keeps its child views in a MealTableHolder, and fills in the table label, customer name, kitchen
 * readiness tint, type and state icons, payment icons, order number, completion time and total.
 * The build flavor picks one of two rendering paths, and each one ends by striping rows by
 * position parity or highlighting the row whose position equals the static
 * ActiveOrderSamplePagerItem.selectedActiveOrderId. selectOrder sets that index, passes the order
 * to every CashActiveObserver and asks for a redraw. isAllOrderItemsReady and
 * isThereAnyCompletedOrderItemsReady compare ready and ordered quantities of the order's items to
 * choose the kitchen tint.
 */
package com.fenmeria.activity.activeorders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.bupos.BuildConfig;
import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MealTableHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.RemoteUserOrder;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.MealService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.TableService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getCount follows orderList, while getItem reads row views cached in itemList, so the two lists
 * are kept apart and each getView call refreshes the itemList slot for its position. The selection
 * index lives outside the adapter and holds a list position, not an order id. A value of -1 means
 * no row is selected.
 */
public final class ActiveOrdersAdapter extends BaseAdapter {

    /**
     * Used by the catch block in getView to report any failure while a row is being bound.
     */
    public static final Logger log = LoggerFactory.getLogger(ActiveOrdersAdapter.class);
    public static final LoggerUtil logger = new LoggerUtil(ActiveOrdersAdapter.class);
    /**
     * Row views by list position, filled at the end of each successful getView and read back
     * through getItem. Raw-typed, so entries are handled as Object.
     */
    public final ArrayList itemList = new ArrayList<>();
    /**
     * The activity passed to the constructor. Rows are inflated and strings and colors are read
     * through it, and it is cast back to Activity when a binding error is reported.
     */
    public final Context mContext;
    /**
     * Raw list whose elements are cast to Order on every access. The adapter keeps the caller's
     * list object itself, so the caller changes the rows by editing that list and then calling
     * notifyDataSetChanged. A null list gives zero rows.
     */
    public final List orderList;
    /**
     * Supplied by the caller rather than taken from the component. It loads an order's items for
     * the kitchen check and for selectOrder, and the remote order record in the REMOTE flavor.
     */
    public final OrderService orderService;
    /**
     * Reports whether a request for an order is still pending; only the WAITER flavor branches
     * consult it.
     */
    public final CloudOperationService cloudOperationService;
    /**
     * Finds table history for table orders so the row can show the table name.
     */
    public final TableService tableService;
    /**
     * Finds meal history records, whose printer selection decides whether a meal item counts in
     * the readiness checks.
     */
    public final MealService mealService;
    /**
     * Finds the pocket order linked to an order id; its customer history supplies the name shown
     * on pocket order rows.
     */
    public final PocketOrderServiceImpl pocketOrderService;

    /**
     * The three services not passed in come from AppData.mainApplication.component cast to
     * DaggerAppComponent. That component must already be built before the adapter is created, and
     * any other component type makes the cast throw ClassCastException.
     */
    public ActiveOrdersAdapter(
            FragmentActivity context,
            ArrayList orderList,
            OrderService orderService) {
        this.cloudOperationService = ((DaggerAppComponent) AppData.mainApplication.component).getCloudOperationService();
        this.tableService = ((DaggerAppComponent) AppData.mainApplication.component).getTableService();
        this.mealService = ((DaggerAppComponent) AppData.mainApplication.component).getMealService();
        this.pocketOrderService = ((DaggerAppComponent) AppData.mainApplication.component).getPocketOrderService();
        // Stored as a Context. Because the parameter is a FragmentActivity, the catch block in
        // getView can cast it back to Activity.
        this.mContext = context;
        this.orderList = orderList;
        this.orderService = orderService;
    }

    @Override
    public int getCount() {
        // The row count comes from orderList, not itemList, which only fills as rows are drawn.
        // For example, three orders give three rows even before any row is shown.
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the cached row view for the position, not the Order. If no row has been stored
        // at that index yet, ArrayList throws IndexOutOfBoundsException.
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. In this adapter rows are identified by position, as selectOrder
        // shows.
        return 0;
    }

    /**
     * Binds one order row. The fields common to all flavors come first: table label, customer name
     * and kitchen tint. The flavor then picks a path, and each path resets and refills the payment
     * icons, sets the type and state icons, number, time and total, then applies striping or the
     * selection background.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // The whole bind is wrapped so that a failed lookup or cast is reported through
        // AppData.printStackTrace and does not escape the list's layout pass. If the failure
        // happens before a fresh row is inflated, rowView stays null.
        try {
            ActiveOrdersAdapter.MealTableHolder holder;
            // When there is no recycled row, a fresh one is inflated and each child is found once
            // and stored in a holder kept as the view's tag. Recycled rows skip these lookups.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the view is not attached here; the list attaches the
                // returned row itself.
                rowView = inflater.inflate(R.layout.fragment_active_orders_adapter_item, null);
                holder = new MealTableHolder();

                holder.imgStatus = rowView.findViewById(R.id.imgStatus);
                holder.imgCash = rowView.findViewById(R.id.imgPaymentCash);
                holder.imgCredit = rowView.findViewById(R.id.imgPaymentCredit);
                holder.imgTicket = rowView.findViewById(R.id.imgPaymentTicket);
                LinearLayout llPayment = rowView.findViewById(R.id.paymentll);

                holder.tvOrderNo = rowView.findViewById(R.id.tvOrderNo);
                holder.tvOrderTableNo = rowView.findViewById(R.id.tvOrderTableNo);
                holder.tvCustomerName = rowView.findViewById(R.id.tvCustomerName);
                holder.tvStatus = rowView.findViewById(R.id.txtMealTableStatus);
                holder.tvTotalOrderPriceList = rowView.findViewById(R.id.txtTotalOrderPrice);
                holder.tvCustomerDurationList = rowView.findViewById(R.id.txtCustomerDuration);
                holder.imgOrderStatus = rowView.findViewById(R.id.imgOrderStatus);
                holder.imgKitchenStatus = rowView.findViewById(R.id.imgKitchenStatus);

                rowView.setTag(holder);
            } else {
                // A recycled row already carries the holder made when it was inflated. Rows move
                // between positions, so every field below must be set on each call, including
                // visibility, not only content.
                holder =
                        (MealTableHolder) rowView.getTag();
            }

            // Only table orders show a table label, built from the TableNo string and the table
            // history name. A table order with no history record, and every other order type,
            // hides the label with GONE so that a reused row never keeps the previous order's
            // table.
            if (((Order) orderList.get(position)).getOrderType() == Constants.OrderType.TABLE_ORDER.getCode()) {
                MealTableHistory table = tableService.getTableHistoryWithHID(((Order) orderList.get(position)).getTableHistoryId());
                if (table != null) {
                    holder.tvOrderTableNo.setVisibility(View.VISIBLE);
                    holder.tvOrderTableNo.setText(mContext.getString(R.string.TableNo) + " " + table.getTableName());
                } else
                    holder.tvOrderTableNo.setVisibility(View.GONE);

            } else
                holder.tvOrderTableNo.setVisibility(View.GONE);

            // Pocket orders show the customer name when the pocket order exists and carries
            // customer history. The label is made visible first and hidden again if either lookup
            // returns null. All other order types hide it.
            if (((Order) orderList.get(position)).getOrderType() == Constants.OrderType.POCKET_ORDER.getCode()) {
                holder.tvCustomerName.setVisibility(View.VISIBLE);
                PocketOrder pocketOrder = pocketOrderService.getPocketOrderFromOrderId(((Order) orderList.get(position)).getId());
                CustomerHistory ch = null;
                if (pocketOrder != null)
                    ch = pocketOrder.getCustomerHistory();

                if (ch != null) {
                    holder.tvCustomerName.setText(mContext.getString(R.string.customername) + " " + ch.getName());
                } else {
                    holder.tvCustomerName.setVisibility(View.GONE);
                }
            } else
                holder.tvCustomerName.setVisibility(View.GONE);

            // The preparing icon is red when isAllOrderItemsReady holds, orange when only
            // isThereAnyCompletedOrderItemsReady holds, and invisible otherwise; the items are
            // loaded again for the second check. For example, a kitchen meal at 2/2 ready with a
            // drink at 1/1 gives red, the same meal with the drink at 0/1 gives orange, and 0/2
            // with 0/1 hides the icon. INVISIBLE keeps the icon's space in the layout.
            if (isAllOrderItemsReady(orderService.getOrderItemListByOrderId(((Order) orderList.get(position)).getId()))) {
                holder.imgKitchenStatus.setVisibility(View.VISIBLE);
                holder.imgKitchenStatus.setImageResource(R.drawable.active_orders_state_preparing);
                holder.imgKitchenStatus.setColorFilter(LoginActivity.getStringResources().getColor(R.color.reposred), android.graphics.PorterDuff.Mode.SRC_ATOP);
            } else {
                if (isThereAnyCompletedOrderItemsReady(orderService.getOrderItemListByOrderId(((Order) orderList.get(position)).getId()))) {
                    holder.imgKitchenStatus.setVisibility(View.VISIBLE);
                    holder.imgKitchenStatus.setImageResource(R.drawable.active_orders_state_preparing);
                    holder.imgKitchenStatus.setColorFilter(LoginActivity.getStringResources().getColor(R.color.Orange), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.imgKitchenStatus.setVisibility(View.INVISIBLE);
                }
            }

            // Flavors other than the three listed take the first path. It is the only path that
            // sets a click listener, fills the text status and shows the REMOTE order number. The
            // three listed flavors take the else path, which has the WAITER pending checks and the
            // shorter phone time format.
            if (
                    !BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS.getDescription())
                            &&
                            !BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())
                            &&
                    !BuildConfig.FLAVOR.equals(Constants.FlavorType.WAITER.getDescription())
            ) {
                // Tapping a row records its position as the selected order and shows the order's
                // detail.
                rowView.setOnClickListener(
                        v ->
                            selectOrder(position)
                );

                // Type icon by raw order type code. Codes 0 and 2 share the phone icon here, 6 and
                // 7 share the transfer icon, and a code outside 0 to 7 sets no image in this
                // chain.
                if (((Order) orderList.get(position)).getOrderType() == 1)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_online);
                else if (((Order) orderList.get(position)).getOrderType() == 0)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone);
                else if (((Order) orderList.get(position)).getOrderType() == 2)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone);
                else if (((Order) orderList.get(position)).getOrderType() == 3)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_table);
                else if (((Order) orderList.get(position)).getOrderType() == 4)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket);
                else if (((Order) orderList.get(position)).getOrderType() == 5)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_repos);
                else if (((Order) orderList.get(position)).getOrderType() == 6)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer);
                else if (((Order) orderList.get(position)).getOrderType() == 7)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer);

                // Payment icons are cleared and hidden before the loops below, because a recycled
                // row may still show another order's icons. Only payments found on this order turn
                // them back on.
                holder.imgCash.setImageResource(0);
                holder.imgCredit.setImageResource(0);
                holder.imgTicket.setImageResource(0);
                holder.imgCash.setVisibility(View.GONE);
                holder.imgCredit.setVisibility(View.GONE);
                holder.imgTicket.setVisibility(View.GONE);

                // On phone layouts the order status image is fetched from the row again, by the
                // same id the holder was filled with.
                if (ScreenOrientationManager.isScreenSetForPhone())
                    holder.imgOrderStatus = rowView.findViewById(R.id.imgOrderStatus);

                // One icon is shown per kind of payment present: cash and credit card by their
                // type codes, and a ticket icon for any payment whose code matches an entry in
                // AppData.paymentTypeList. This loop only counts payments whose orderId equals
                // this order's id. Several payments of one kind simply set the same icon again.
                for (Order.Payment payment : ((Order) orderList.get(position)).getPaymentList()) {
                    if (((Order) orderList.get(position)).getId() == payment.getOrderId()) {
                        if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
                            holder.imgCash.setVisibility(View.VISIBLE);
                            holder.imgCash.setImageResource(R.drawable.ic_cash_b);
                        }
                        if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) {
                            holder.imgCredit.setVisibility(View.VISIBLE);
                            holder.imgCredit.setImageResource(R.drawable.ic_credit_card_b);
                        }
                        // The ticket drawable depends on the matched payment type's enabled value:
                        // 3 picks one icon and any other value picks the alternate one. If several
                        // list entries share the id, the last match decides.
                        for (Payment_Type paymentType : AppData.paymentTypeList) {
                            if (payment.getPaymentTypeCode() == paymentType.getId()) {
                                if (paymentType.getEnabled() == 3) {
                                    holder.imgTicket.setVisibility(View.VISIBLE);
                                    holder.imgTicket.setImageResource(R.drawable.ticket_icon_ticket);
                                } else {
                                    holder.imgTicket.setVisibility(View.VISIBLE);
                                    holder.imgTicket.setImageResource(R.drawable.ticket_icon_sodexo);
                                }
                            }
                        }
                    }
                }

                // State icon in the dark-on-light style; PENDING and SENDED share the waiting
                // icon. A state not listed sets no image here.
                if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_COMPLETED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_completed);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELETED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_not);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.EDITED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_edited);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_recived);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ONDELIVERY.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_transfer);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELIVIRED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.active_orders_icon_transfer);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PREPARING.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_prepare);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PENDING.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.waiting);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.SENDED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.waiting);


                // A second pass over the same payments without the orderId check, so every payment
                // in the list turns on its icon, whatever order id it carries.
                for (Order.Payment payment : ((Order) orderList.get(position)).getPaymentList()) {
                    if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
                        holder.imgCash.setVisibility(View.VISIBLE);
                        holder.imgCash.setImageResource(R.drawable.ic_cash_b);
                    }
                    if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) {
                        holder.imgCredit.setVisibility(View.VISIBLE);
                        holder.imgCredit.setImageResource(R.drawable.ic_credit_card_b);
                    }
                    for (Payment_Type paymentType : AppData.paymentTypeList) {
                        if (payment.getPaymentTypeCode() == paymentType.getId()) {
                            if (paymentType.getEnabled() == 3) {
                                holder.imgTicket.setVisibility(View.VISIBLE);
                                holder.imgTicket.setImageResource(R.drawable.ticket_icon_ticket);
                            } else {
                                holder.imgTicket.setVisibility(View.VISIBLE);
                                holder.imgTicket.setImageResource(R.drawable.ticket_icon_sodexo);
                            }
                        }
                    }
                }

                // The text status is only written for completed, deleted and edited orders. For
                // any other state this code leaves the label untouched.
                if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_COMPLETED.getCode()) {
                    holder.tvStatus.setText(R.string.OrderStatus_Completed);
                    holder.tvStatus.setTextColor(Color.BLACK);
                } else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELETED.getCode()) {
                    holder.tvStatus.setText(R.string.OrderStatus_Canceled);
                    holder.tvStatus.setTextColor(Color.BLACK);
                } else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.EDITED.getCode()) {
                    holder.tvStatus.setText(R.string.OrderStatus_Edited);
                    holder.tvStatus.setTextColor(Color.BLACK);
                }


                // With no completion time the label shows the current moment as Date.toString
                // text. Otherwise the completion time is formatted in the device's zone, so an
                // order completed on 3 March at 14:05:09 shows "03.03 / 14:05:09".
                if (((Order) orderList.get(position)).getCompleted() == null) {
                    holder.tvCustomerDurationList.setText(String.valueOf(new Date(System.currentTimeMillis())));
                } else {
                    SimpleDateFormat smft = new SimpleDateFormat("dd.MM / HH:mm:ss");
                    smft.setTimeZone(TimeZone.getDefault());
                    holder.tvCustomerDurationList.setText(smft.format(((Order) orderList.get(position)).getCompleted()));
                }

                // In the REMOTE flavor the number uses the linked remote order's real order id
                // when one exists. Without it, SENDED orders show the sent text and every other
                // state shows the pending text. Other flavors append the local order id to the
                // same prefix.
                if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REMOTE.getDescription())) {
                    RemoteUserOrder remoteUserOrder = orderService.getRemoteUserOrder(((Order) orderList.get(position)).getId());
                    if (remoteUserOrder != null)
                        holder.tvOrderNo.setText(mContext.getString(R.string.OrderNoMarketpos) + remoteUserOrder.getRealOrderId());
                    else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.SENDED.getCode())
                        holder.tvOrderNo.setText(mContext.getString(R.string.orderStateSended));
                    else
                        holder.tvOrderNo.setText(mContext.getString(R.string.orderStatePending));
                } else {
                    holder.tvOrderNo.setText(mContext.getString(R.string.OrderNoMarketpos) + ((Order) orderList.get(position)).getId());
                }

                // Totals are held in hundredths of the currency unit and divided by 100.0 before
                // formatting. For example, 1250 becomes 12.5, and Util then adds the currency
                // symbol.
                String formatTotalPrice = Util.formatPriceWithCurrencySymbol(((Order) orderList.get(position)).getTotalAmount() / 100.0);
                holder.tvTotalOrderPriceList.setText(formatTotalPrice);

                // Row style depends on the shared selection index. With -1 nothing is selected and
                // rows alternate by position; any other value highlights the row at that position
                // and stripes the rest.
                switch (ActiveOrderSamplePagerItem.selectedActiveOrderId) {
                    case -1:
                        // Even positions get a white background with login_text_color text, and
                        // odd positions get the reverse with white text. So positions 0 and 2 are
                        // light and 1 and 3 are dark.
                        if (position % 2 == 0) {
                            rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White));

                            int color_login_text = mContext.getResources().getColor(R.color.login_text_color);
                            holder.tvOrderNo.setTextColor(color_login_text);
                            holder.tvOrderTableNo.setTextColor(color_login_text);
                            holder.tvCustomerName.setTextColor(color_login_text);
                            holder.tvTotalOrderPriceList.setTextColor(color_login_text);
                            holder.tvCustomerDurationList.setTextColor(color_login_text);
                        } else {
                            // Dark rows also switch every icon to its white variant. The state,
                            // payment and type icons are rebound here, replacing the dark versions
                            // set above, and the payment loop only turns on icons that the earlier
                            // loops had already shown.
                            rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));

                            holder.tvOrderNo.setTextColor(Color.WHITE);
                            holder.tvOrderTableNo.setTextColor(Color.WHITE);
                            holder.tvCustomerName.setTextColor(Color.WHITE);
                            holder.tvTotalOrderPriceList.setTextColor(Color.WHITE);
                            holder.tvCustomerDurationList.setTextColor(Color.WHITE);

                            if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_COMPLETED.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.shipping_completed_w);
                            else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELETED.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.shipping_not_w);
                            else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.EDITED.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.shipping_edited_w);
                            else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.shipping_recived_w);
                            else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ONDELIVERY.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.shipping_transfer_w);
                            else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELIVIRED.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                            else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PREPARING.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.shipping_prepare_w);
                            else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PENDING.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);
                            else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.SENDED.getCode())
                                holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);

                            for (Order.Payment payment : ((Order) orderList.get(position)).getPaymentList()) {
                                if (((Order) orderList.get(position)).getId() == payment.getOrderId()) {
                                    if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
                                        holder.imgCash.setVisibility(View.VISIBLE);
                                        holder.imgCash.setImageResource(R.drawable.ic_cash_w);
                                    }
                                    if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) {
                                        holder.imgCredit.setVisibility(View.VISIBLE);
                                        holder.imgCredit.setImageResource(R.drawable.ic_credit_card_w);
                                    }
                                    for (Payment_Type paymentType : AppData.paymentTypeList) {
                                        if (payment.getPaymentTypeCode() == paymentType.getId()) {
                                            if (paymentType.getEnabled() == 3) {
                                                holder.imgTicket.setVisibility(View.VISIBLE);
                                                holder.imgTicket.setImageResource(R.drawable.ticket_icon_ticket_w);
                                            } else {
                                                holder.imgTicket.setVisibility(View.VISIBLE);
                                                holder.imgTicket.setImageResource(R.drawable.ticket_icon_sodexo_w);
                                            }
                                        }
                                    }
                                }
                            }

                            // White type icons use the same code table as the dark chain above,
                            // and an unlisted code again sets no image.
                            if (((Order) orderList.get(position)).getOrderType() == 1)
                                holder.imgStatus.setImageResource(R.drawable.active_orders_icon_online_w);
                            else if (((Order) orderList.get(position)).getOrderType() == 0)
                                holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone_w);
                            else if (((Order) orderList.get(position)).getOrderType() == 2)
                                holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone_w);
                            else if (((Order) orderList.get(position)).getOrderType() == 3)
                                holder.imgStatus.setImageResource(R.drawable.active_orders_icon_table_w);
                            else if (((Order) orderList.get(position)).getOrderType() == 4)
                                holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket_w);
                            else if (((Order) orderList.get(position)).getOrderType() == 5)
                                holder.imgStatus.setImageResource(R.drawable.active_orders_repos_w);
                            else if (((Order) orderList.get(position)).getOrderType() == 6)
                                holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                            else if (((Order) orderList.get(position)).getOrderType() == 7)
                                holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                        }
                        break;
                    // Reached for any index other than -1, including one past the end of this
                    // list. Then only the row whose position equals the index gets the selection
                    // background.
                    default:
                        if (ActiveOrderSamplePagerItem.selectedActiveOrderId == position) {
                            // The selected row gets the selection drawable as its background. Its
                            // text colors are not set here, and the dark icons set above stay in
                            // place.
                            rowView.setBackgroundResource(R.drawable.selection_effect);
                        } else {
                            // Unselected rows follow the same parity striping as when nothing is
                            // selected.
                            if (position % 2 == 0) {
                                rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White));

                                int color_login_text = mContext.getResources().getColor(R.color.login_text_color);
                                holder.tvOrderNo.setTextColor(color_login_text);
                                holder.tvOrderTableNo.setTextColor(color_login_text);
                                holder.tvCustomerName.setTextColor(color_login_text);
                                holder.tvTotalOrderPriceList.setTextColor(color_login_text);
                                holder.tvCustomerDurationList.setTextColor(color_login_text);
                            } else {
                                rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));

                                holder.tvOrderNo.setTextColor(Color.WHITE);
                                holder.tvOrderTableNo.setTextColor(Color.WHITE);
                                holder.tvCustomerName.setTextColor(Color.WHITE);
                                holder.tvTotalOrderPriceList.setTextColor(Color.WHITE);
                                holder.tvCustomerDurationList.setTextColor(Color.WHITE);

                                if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_COMPLETED.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_completed_w);
                                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELETED.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_not_w);
                                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.EDITED.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_edited_w);
                                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_recived_w);
                                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ONDELIVERY.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_transfer_w);
                                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELIVIRED.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PREPARING.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_prepare_w);
                                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PENDING.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);
                                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.SENDED.getCode())
                                    holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);

                                for (Order.Payment payment : ((Order) orderList.get(position)).getPaymentList()) {
                                    if (((Order) orderList.get(position)).getId() == payment.getOrderId()) {
                                        if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
                                            holder.imgCash.setVisibility(View.VISIBLE);
                                            holder.imgCash.setImageResource(R.drawable.ic_cash_w);
                                        }
                                        if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) {
                                            holder.imgCredit.setVisibility(View.VISIBLE);
                                            holder.imgCredit.setImageResource(R.drawable.ic_credit_card_w);
                                        }
                                        for (Payment_Type paymentType : AppData.paymentTypeList) {
                                            if (payment.getPaymentTypeCode() == paymentType.getId()) {
                                                if (paymentType.getEnabled() == 3) {
                                                    holder.imgTicket.setVisibility(View.VISIBLE);
                                                    holder.imgTicket.setImageResource(R.drawable.ticket_icon_ticket_w);
                                                } else {
                                                    holder.imgTicket.setVisibility(View.VISIBLE);
                                                    holder.imgTicket.setImageResource(R.drawable.ticket_icon_sodexo_w);
                                                }
                                            }
                                        }
                                    }
                                }

                                if (((Order) orderList.get(position)).getOrderType() == 1)
                                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_online_w);
                                else if (((Order) orderList.get(position)).getOrderType() == 0)
                                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone_w);
                                else if (((Order) orderList.get(position)).getOrderType() == 2)
                                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone_w);
                                else if (((Order) orderList.get(position)).getOrderType() == 3)
                                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_table_w);
                                else if (((Order) orderList.get(position)).getOrderType() == 4)
                                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket_w);
                                else if (((Order) orderList.get(position)).getOrderType() == 5)
                                    holder.imgStatus.setImageResource(R.drawable.active_orders_repos_w);
                                else if (((Order) orderList.get(position)).getOrderType() == 6)
                                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                                else if (((Order) orderList.get(position)).getOrderType() == 7)
                                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                            }
                        }
                        break;
                }
            } else {
                // Path for the three listed flavors. Its type table differs from the other path:
                // code 2 gets the stack-line icon instead of the phone icon, and code 10 gets the
                // ticket icon.
                if (((Order) orderList.get(position)).getOrderType() == 1)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_online);
                else if (((Order) orderList.get(position)).getOrderType() == 0)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone);
                else if (((Order) orderList.get(position)).getOrderType() == 2)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_stack_line);
                else if (((Order) orderList.get(position)).getOrderType() == 3)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_table);
                else if (((Order) orderList.get(position)).getOrderType() == 4)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket);
                else if (((Order) orderList.get(position)).getOrderType() == 5)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_repos);
                else if (((Order) orderList.get(position)).getOrderType() == 6)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer);
                else if (((Order) orderList.get(position)).getOrderType() == 7)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer);
                else if (((Order) orderList.get(position)).getOrderType() == 10)
                    holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket);

                // As in the other path, the images are cleared and the icons hidden so that icons
                // from the order this row showed before do not carry over.
                holder.imgCash.setImageResource(0);
                holder.imgCredit.setImageResource(0);
                holder.imgTicket.setImageResource(0);

                holder.imgCash.setVisibility(View.GONE);
                holder.imgCredit.setVisibility(View.GONE);
                holder.imgTicket.setVisibility(View.GONE);

                // This path has a single payment pass with no orderId filter, so every payment in
                // the order's list adds its icon.
                for (Order.Payment payment : ((Order) orderList.get(position)).getPaymentList()) {
                    if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
                        holder.imgCash.setVisibility(View.VISIBLE);
                        holder.imgCash.setImageResource(R.drawable.ic_cash_b);
                    }
                    if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) {
                        holder.imgCredit.setVisibility(View.VISIBLE);
                        holder.imgCredit.setImageResource(R.drawable.ic_credit_card_b);
                    }
                    for (Payment_Type paymentType : AppData.paymentTypeList) {
                        if (payment.getPaymentTypeCode() == paymentType.getId()) {
                            if (paymentType.getEnabled() == 3) {
                                holder.imgTicket.setVisibility(View.VISIBLE);
                                holder.imgTicket.setImageResource(R.drawable.ticket_icon_ticket);
                            } else {
                                holder.imgTicket.setVisibility(View.VISIBLE);
                                holder.imgTicket.setImageResource(R.drawable.ticket_icon_sodexo);
                            }
                        }
                    }
                }

                // PREPARING uses the preparing-state icon here instead of the shipping icon that
                // the other path uses.
                if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_COMPLETED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_completed);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELETED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_not);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.EDITED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_edited);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_recived);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ONDELIVERY.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.shipping_transfer);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELIVIRED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.active_orders_icon_transfer);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PREPARING.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.active_orders_state_preparing);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PENDING.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.waiting);
                else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.SENDED.getCode())
                    holder.imgOrderStatus.setImageResource(R.drawable.waiting);

                // Default number text. In the WAITER flavor it is replaced below when a request
                // for the order is pending.
                holder.tvOrderNo.setText(mContext.getString(R.string.OrderNo) + ((Order) orderList.get(position)).getId());
                // Table orders (code 3) are checked with their table history id and other types
                // with -1L. A pending request replaces the state icon with the waiting icon and
                // the number with the request-waiting text; otherwise the number is set to the
                // same value as before.
                if (BuildConfig.FLAVOR.equals(Constants.FlavorType.WAITER.getDescription())) {
                    if (((Order) orderList.get(position)).getOrderType() == 3) {
                        boolean isPending = cloudOperationService.isRequestPending(((Order) orderList.get(position)).getId(), ((Order) orderList.get(position)).getTableHistoryId());
                        if (isPending) {
                            holder.imgOrderStatus.setImageResource(R.drawable.waiting);
                            holder.tvOrderNo.setText(mContext.getString(R.string.requestWaiting));
                        } else
                            holder.tvOrderNo.setText(mContext.getString(R.string.OrderNo) + ((Order) orderList.get(position)).getId());
                    } else {
                        boolean isPending = cloudOperationService.isRequestPending(((Order) orderList.get(position)).getId(), -1L);
                        if (isPending) {
                            holder.imgOrderStatus.setImageResource(R.drawable.waiting);
                            holder.tvOrderNo.setText(mContext.getString(R.string.requestWaiting));
                        } else
                            holder.tvOrderNo.setText(mContext.getString(R.string.OrderNo) + ((Order) orderList.get(position)).getId());
                    }
                }

                // Tablets always show date and time. Phones compare the completion day and month
                // with today's: a match shows only the time and anything else the full format. If
                // today is 3 March, an order completed today at 14:05:09 shows "14:05:09", and one
                // from 2 March shows "02.03 / 14:05:09".
                if (((Order) orderList.get(position)).getCompleted() == null) {
                    holder.tvCustomerDurationList.setText(String.valueOf(new Date(System.currentTimeMillis())));
                } else {
                    SimpleDateFormat smft = new SimpleDateFormat("dd.MM / HH:mm:ss");
                    smft.setTimeZone(TimeZone.getDefault());
                    if (!ScreenOrientationManager.isScreenSetForPhone()) {
                        holder.tvCustomerDurationList.setText(smft.format(((Order) orderList.get(position)).getCompleted()));
                    } else {
                        // Date.getDate and getMonth read the day of month and the month in the
                        // default time zone, the same zone the formatter uses.
                        Date date = Calendar.getInstance().getTime();

                        // orders completed today only show the time
                        int day = date.getDate();
                        int month = date.getMonth();
                        int orderDay = ((Order) orderList.get(position)).getCompleted().getDate();
                        int orderMonth = ((Order) orderList.get(position)).getCompleted().getMonth();
                        // getMonth is zero-based on both sides, so the months are compared like
                        // for like.
                        if (day == orderDay && month == orderMonth) {
                            smft = new SimpleDateFormat("HH:mm:ss");
                            smft.setTimeZone(TimeZone.getDefault());
                            holder.tvCustomerDurationList.setText(smft.format(((Order) orderList.get(position)).getCompleted()));
                        } else {
                            holder.tvCustomerDurationList.setText(smft.format(((Order) orderList.get(position)).getCompleted()));
                        }
                    }
                }

                String formatTotalPrice = Util.formatPriceWithCurrencySymbol(((Order) orderList.get(position)).getTotalAmount() / 100.0);

                holder.tvTotalOrderPriceList.setText(formatTotalPrice);

                // The same styling choice as the switch in the other path, written as an if-chain.
                // With no selection, rows stripe by parity; the selected position gets the
                // selection drawable; other positions stripe.
                if (ActiveOrderSamplePagerItem.selectedActiveOrderId == -1) {
                    if (position % 2 == 0) {
                        rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White));
                        int color_login_text = mContext.getResources().getColor(R.color.login_text_color);
                        holder.tvOrderNo.setTextColor(color_login_text);
                        holder.tvOrderTableNo.setTextColor(color_login_text);
                        holder.tvCustomerName.setTextColor(color_login_text);
                        holder.tvTotalOrderPriceList.setTextColor(color_login_text);
                        holder.tvCustomerDurationList.setTextColor(color_login_text);
                    } else {
                        rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));

                        holder.tvOrderNo.setTextColor(Color.WHITE);
                        holder.tvOrderTableNo.setTextColor(Color.WHITE);
                        holder.tvCustomerName.setTextColor(Color.WHITE);
                        holder.tvTotalOrderPriceList.setTextColor(Color.WHITE);
                        holder.tvCustomerDurationList.setTextColor(Color.WHITE);

                        // White state icons. Completed, deleted and edited load their drawable
                        // through ResourcesCompat with the application theme, and the other states
                        // by resource id. PREPARING uses the white preparing-state icon.
                        if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_COMPLETED.getCode())
                            holder.imgOrderStatus.setImageDrawable(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.shipping_completed_w, MainApplication.appContext.getTheme()));
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELETED.getCode())
                            holder.imgOrderStatus.setImageDrawable(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.shipping_not_w, MainApplication.appContext.getTheme()));
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.EDITED.getCode())
                            holder.imgOrderStatus.setImageDrawable(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.shipping_edited_w, MainApplication.appContext.getTheme()));
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.shipping_recived_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ONDELIVERY.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.shipping_transfer_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELIVIRED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PREPARING.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.active_orders_state_preparing_white);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PENDING.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.SENDED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);

                        // The WAITER pending check runs again on dark rows, because the white
                        // state icon just set has replaced the waiting icon chosen earlier. A
                        // pending request restores it in its white form.
                        if (BuildConfig.FLAVOR.equals(Constants.FlavorType.WAITER.getDescription())) {
                            if (((Order) orderList.get(position)).getOrderType() == 3) {
                                boolean isPending = cloudOperationService.isRequestPending(((Order) orderList.get(position)).getId(), ((Order) orderList.get(position)).getTableHistoryId());
                                if (isPending) {
                                    holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);
                                    holder.tvOrderNo.setText(mContext.getString(R.string.requestWaiting));
                                } else
                                    holder.tvOrderNo.setText(mContext.getString(R.string.OrderNo) + ((Order) orderList.get(position)).getId());
                            } else {
                                boolean isPending = cloudOperationService.isRequestPending(((Order) orderList.get(position)).getId(), -1L);
                                if (isPending) {
                                    holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);
                                    holder.tvOrderNo.setText(mContext.getString(R.string.requestWaiting));
                                } else
                                    holder.tvOrderNo.setText(mContext.getString(R.string.OrderNo) + ((Order) orderList.get(position)).getId());
                            }
                        }

                        // Payment icons in their white forms. The earlier pass already decided
                        // which icons are shown, so this loop marks the same ones visible again
                        // and swaps in white images.
                        for (Order.Payment payment : ((Order) orderList.get(position)).getPaymentList()) {
                            if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
                                holder.imgCash.setVisibility(View.VISIBLE);
                                holder.imgCash.setImageResource(R.drawable.ic_cash_w);
                            }
                            if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) {
                                holder.imgCredit.setVisibility(View.VISIBLE);
                                holder.imgCredit.setImageResource(R.drawable.ic_credit_card_w);
                            }
                            for (Payment_Type paymentType : AppData.paymentTypeList) {
                                if (payment.getPaymentTypeCode() == paymentType.getId()) {
                                    if (paymentType.getEnabled() == 3) {
                                        holder.imgTicket.setVisibility(View.VISIBLE);
                                        holder.imgTicket.setImageResource(R.drawable.ticket_icon_ticket_w);
                                    } else {
                                        holder.imgTicket.setVisibility(View.VISIBLE);
                                        holder.imgTicket.setImageResource(R.drawable.ticket_icon_sodexo_w);
                                    }
                                }
                            }
                        }

                        // White type icons follow this path's table, including stack-line for code
                        // 2 and ticket for code 10.
                        if (((Order) orderList.get(position)).getOrderType() == 1)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_online_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 0)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 2)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_stack_line_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 3)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_table_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 4)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 5)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_repos_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 6)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 7)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 10)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket_w);
                    }
                } else if (ActiveOrderSamplePagerItem.selectedActiveOrderId == position)
                    rowView.setBackgroundResource(R.drawable.selection_effect);
                else {
                    // An unselected row while another row is selected gets the same parity
                    // striping and white-icon rebinding as in the no-selection case.
                    if (position % 2 == 0) {
                        rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White));
                        int color_login_text = mContext.getResources().getColor(R.color.login_text_color);
                        holder.tvOrderNo.setTextColor(color_login_text);
                        holder.tvOrderTableNo.setTextColor(color_login_text);
                        holder.tvCustomerName.setTextColor(color_login_text);
                        holder.tvTotalOrderPriceList.setTextColor(color_login_text);
                        holder.tvCustomerDurationList.setTextColor(color_login_text);
                    } else {
                        rowView.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));

                        holder.tvOrderNo.setTextColor(Color.WHITE);
                        holder.tvOrderTableNo.setTextColor(Color.WHITE);
                        holder.tvCustomerName.setTextColor(Color.WHITE);
                        holder.tvTotalOrderPriceList.setTextColor(Color.WHITE);
                        holder.tvCustomerDurationList.setTextColor(Color.WHITE);

                        if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_COMPLETED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.shipping_completed_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELETED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.shipping_not_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.EDITED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.shipping_edited_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.shipping_recived_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.ONDELIVERY.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.shipping_transfer_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.DELIVIRED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PREPARING.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.active_orders_state_preparing_white);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.PENDING.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);
                        else if (((Order) orderList.get(position)).getOrderState() == Constants.OrderState.SENDED.getCode())
                            holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);

                        if (BuildConfig.FLAVOR.equals(Constants.FlavorType.WAITER.getDescription())) {
                            if (((Order) orderList.get(position)).getOrderType() == 3) {
                                boolean isPending = cloudOperationService.isRequestPending(((Order) orderList.get(position)).getId(), ((Order) orderList.get(position)).getTableHistoryId());
                                if (isPending) {
                                    holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);
                                    holder.tvOrderNo.setText(mContext.getString(R.string.requestWaiting));
                                } else
                                    holder.tvOrderNo.setText(mContext.getString(R.string.OrderNo) + ((Order) orderList.get(position)).getId());
                            } else {
                                boolean isPending = cloudOperationService.isRequestPending(((Order) orderList.get(position)).getId(), -1L);
                                if (isPending) {
                                    holder.imgOrderStatus.setImageResource(R.drawable.waiting_w);
                                    holder.tvOrderNo.setText(mContext.getString(R.string.requestWaiting));
                                } else
                                    holder.tvOrderNo.setText(mContext.getString(R.string.OrderNo) + ((Order) orderList.get(position)).getId());
                            }
                        }

                        for (Order.Payment payment : ((Order) orderList.get(position)).getPaymentList()) {
                            if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
                                holder.imgCash.setVisibility(View.VISIBLE);
                                holder.imgCash.setImageResource(R.drawable.ic_cash_w);
                            }
                            if (payment.getPaymentTypeCode() == Constants.PaymentTypeCode.CREDIT_CARD.getCode()) {
                                holder.imgCredit.setVisibility(View.VISIBLE);
                                holder.imgCredit.setImageResource(R.drawable.ic_credit_card_w);
                            }
                            for (Payment_Type paymentType : AppData.paymentTypeList) {
                                if (payment.getPaymentTypeCode() == paymentType.getId()) {
                                    if (paymentType.getEnabled() == 3) {
                                        holder.imgTicket.setVisibility(View.VISIBLE);
                                        holder.imgTicket.setImageResource(R.drawable.ticket_icon_ticket_w);
                                    } else {
                                        holder.imgTicket.setVisibility(View.VISIBLE);
                                        holder.imgTicket.setImageResource(R.drawable.ticket_icon_sodexo_w);
                                    }
                                }
                            }
                        }

                        if (((Order) orderList.get(position)).getOrderType() == 1)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_online_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 0)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_phone_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 2)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_stack_line_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 3)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_table_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 4)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 5)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_repos_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 6)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 7)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_transfer_w);
                        else if (((Order) orderList.get(position)).getOrderType() == 10)
                            holder.imgStatus.setImageResource(R.drawable.active_orders_icon_ticket_w);
                    }
                }
            }

            // The finished row is recorded for getItem. A position at or past the current size is
            // appended, and a smaller one overwrites its slot. With two cached rows, binding
            // position 1 replaces slot 1 and binding position 2 appends as slot 2.
            if (itemList.size() <= position)
                itemList.add(rowView);
            else
                itemList.set(position, rowView);
        } catch (Throwable error) {
            // The context is cast to Activity for the report. The constructor only accepts a
            // FragmentActivity, so the cast holds.
            AppData.printStackTrace(log, "getView error. ", error, (Activity) mContext);
        }

        // Returned even after a caught failure, so the list gets a partly bound row, or null if
        // the failure came before inflation.
        return rowView;
    }

    /**
     * True when every counted item is fully ready and at least one counted meal exists. An empty
     * list, or one holding only skipped meals, returns false. For example, a kitchen meal at 2/2
     * with a drink at 1/1 gives true, and the same meal with the drink at 0/1 gives false.
     */
    public boolean isAllOrderItemsReady(
            ArrayList<Order.OrderItem> orderItemList
    ) {
        // every item except meals without a kitchen printer must be ready
        for (Order.OrderItem orderItem : orderItemList) {
            if (orderItem.getType() == 1) {
                // The meal's history is found by item id and item history id. A missing record or
                // the cash printer selection means the item is not counted.
                MealHistory mealHistory = mealService.getMealFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
                if (mealHistory == null || mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.CASH_PRINTER.getCode())
                    continue;
                // Ready and ordered quantities must match exactly, so an item with more ready than
                // ordered also fails the check.
                if (orderItem.getReadyQuantity() != orderItem.getQuantity())
                    return false;
            } else {
                if (orderItem.getReadyQuantity() != orderItem.getQuantity())
                    return false;
            }
        }

        // at least one meal must go to a kitchen printer
        for (Order.OrderItem orderItem : orderItemList) {
            // The second pass repeats the history lookups and returns true at the first counted
            // meal. An order of only non-meal items, all ready, therefore still gives false.
            if (orderItem.getType() == 1) {
                MealHistory mealHistory = mealService.getMealFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
                if (mealHistory == null || mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.CASH_PRINTER.getCode())
                    continue;
                return true;
            }

        }

        // Reached for an empty list or when no meal is counted.
        return false;
    }

    /**
     * True when at least one item's ready quantity equals its ordered quantity. getView uses it
     * for the orange partial tint after isAllOrderItemsReady has failed. An empty list gives
     * false; items at 2/2 and 0/3 give true, and 1/2 and 0/3 give false.
     */
    public boolean isThereAnyCompletedOrderItemsReady(
            ArrayList<Order.OrderItem> orderItemList
    ) {
        for (Order.OrderItem orderItem : orderItemList) {
            // The first pass counts any item, meal or not and whatever its printer. An item with 0
            // ordered and 0 ready matches too.
            if (orderItem.getReadyQuantity() == orderItem.getQuantity()) {
                return true;
            }
        }
        // The second pass applies the meal history and cash printer filter before making the same
        // comparison.
        for (Order.OrderItem orderItem : orderItemList) {

            if (orderItem.getType() == 1) {
                MealHistory mealHistory = mealService.getMealFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
                if (mealHistory == null || mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.CASH_PRINTER.getCode())
                    continue;
                if (orderItem.getReadyQuantity() == orderItem.getQuantity()) {
                    return true;
                }
            } else if (orderItem.getReadyQuantity() == orderItem.getQuantity()) {
                return true;
            }

        }
        // No item matched in either pass.
        return false;
    }

    /**
     * Holds one row's child views so that a recycled row can be rebound without searching its
     * layout again. One holder is made per inflated row and stored as the row's tag.
     */
    private static class MealTableHolder {

        TextView tvOrderNo;
        TextView tvOrderTableNo;
        TextView tvCustomerName;
        /**
         * Text status label, written only by the path for flavors outside the three listed.
         */
        TextView tvStatus;
        TextView tvTotalOrderPriceList;
        ImageView imgStatus;
        TextView tvCustomerDurationList;
        /**
         * imgCash, imgCredit and imgTicket are shown per kind of payment and reset to GONE at the
         * start of each bind.
         */
        ImageView imgCash;
        ImageView imgCredit;
        ImageView imgTicket;
        /**
         * Order state icon; in the WAITER flavor the waiting icon can replace it.
         */
        ImageView imgOrderStatus;
        /**
         * Kitchen readiness icon, tinted red or orange, or made invisible.
         */
        ImageView imgKitchenStatus;
    }

    /**
     * Marks the order at position as selected and hands it with its items to the registered
     * CashActiveObserver (the orders review), which shows its detail.
     */
    public void selectOrder(int position) {
        // The position is stored in the shared static that getView reads to pick the highlighted
        // row.
        ActiveOrderSamplePagerItem.selectedActiveOrderId = position;
        Order order = (Order) orderList.get(position);
        // The order's items are copied into a fresh list of Object for the observer call.
        ArrayList<Object> orderItems = new ArrayList<>(orderService.getOrderItemListByOrderId(order.getId()));
        // Loops over a copy of the observer list, so an observer that registers or unregisters
        // during its callback does not disturb this loop.
        for (com.fenmeria.cashObserver.CashActiveObserver observer : new ArrayList<>(AppData.mCashActiveObservers)) {
            observer.onDataChanged(order, orderItems);
        }
        // Redraws every row, so the new selection gets its background and the previously selected
        // row is striped again.
        notifyDataSetChanged();
    }
}
