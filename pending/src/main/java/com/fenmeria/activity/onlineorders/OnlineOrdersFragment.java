package com.fenmeria.activity.onlineorders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.activeorders.ActiveOrdersInteractor;
import com.fenmeria.activity.activeorders.ActiveOrdersOrderDetailAdapter;
import com.fenmeria.activity.general.FragmentLongClickListener;
import com.fenmeria.cashObserver.CashActiveObserver;
import com.fenmeria.cashObserver.CloudSyncObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CourierOrder;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.ShareOrderDetailForm;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.PropertyService;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.SlidingTabLayout;
import com.fenmeria.util.Util;
import com.fenmeria.util.scale.ScaleDialogRunnable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.grpc.okhttp.OkHttpFrameLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orders from the web shop (job: online store orders). Two tabs list the orders
 * (OnlineOrderSamplePagerItem: tab 0 the open ones, tab 1 all of them); tapping one shows its
 * detail, where it is accepted (it goes to preparing and is printed), handed to a courier, paid
 * and completed, edited, printed, shared or rejected with a reason. Every button goes through
 * OnlineOrdersFragmentClickListener; the payment fields through OnlineOrdersFragment4.
 */
public class OnlineOrdersFragment extends Fragment implements CashActiveObserver, CloudSyncObserver {

    public static final Logger log = LoggerFactory.getLogger(OnlineOrdersFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(OnlineOrdersFragment.class);

    /** Order type of the order on screen, handed to the quick order editor. */
    public static int finalOrderType;

    /** The payment fields: whole part and decimal part of cash, credit card and meal ticket. */
    public static TextView tvCashPaymentAmount;
    public static TextView tvCashPaymentAmountDecimal;
    public static TextView tvCreditPaymentAmount;
    public static TextView tvCreditPaymentAmountDecimal;
    public static TextView tvTicketPaymentAmount;
    public static TextView tvTicketPaymentAmountDecimal;

    /** The entered amounts in whole currency units, and what remains of the order total. */
    public static double cashPaymentAmount;
    public static double creditPaymentAmount;
    public static double ticketPaymentAmount;
    public static double remainingAmoount;

    public OrderService orderService;
    public UserService userService;
    public SettingsService settingsService;
    public PocketOrderServiceImpl pocketOrderService;
    public RestaurantDataService restaurantDataService;
    public MenuService menuService;
    public MealService mealService;
    public PropertyService propertyService;

    /** Presenter: logger is the OnlineOrdersInteractor, level this fragment. */
    public OkHttpFrameLogger onlineOrdersPresenter;

    /** The order whose detail is on screen (kept after clearScreen for printing). */
    public Order orderSelected;
    public long orderId = -1;
    public ShareOrderDetailForm shareOrderDetailForm = new ShareOrderDetailForm();

    public ViewPager mViewPager;
    public OnlineOrdersPagerAdapter adapter;
    public final ArrayList<CharSequence> mTabs = new ArrayList<>();

    public LinearLayout llList;
    public View llDetail;
    public View llonlinepayment;
    public LinearLayout llmap;
    public LinearLayout llRemain;
    public LinearLayout llChange;
    public TextView txtTitle;
    public TextView txtDate;
    public TextView txtCustomer;
    public TextView txtAddress;
    public TextView txtNote;
    public TextView txtTotal;
    public ListView listOrderItems;
    public TextView tvTotalAccount;
    public TextView tvTotalPayment;
    public TextView tvRemainPayment;
    public TextView tvChangePayment;
    public TextView tvTicketType;
    public Button btnAcceptOrder;
    public Button btnSendOrder;
    public Button btnTakePayment;
    public Button btnCancelOrderActive;
    public Button btnEditOrder;
    public Button btnPrint;
    public Button btnCancelActive;
    public Button btnbackaftercomplete;
    public Button btnPrintnaftercomplete;
    public Button btnPay;
    public ImageView btnCashPayment;
    public ImageView btnCreditPayment;
    public ImageView btnMealPlugPayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("OnlineOrdersFragment -> onCreate");
        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.getCode();
        AppComponent component = AppData.mainApplication.component;
        orderService = component.getOrderService();
        userService = component.getUserService();
        settingsService = component.getSettingsService();
        pocketOrderService = component.getPocketOrderService();
        restaurantDataService = component.getRestaurantDataService();
        menuService = component.getMenuService();
        mealService = component.getMealService();
        propertyService = component.getPropertyService();
        onlineOrdersPresenter = new OkHttpFrameLogger(new OnlineOrdersInteractor(), this);
        mTabs.clear();
        mTabs.add(LoginActivity.getStringResources().getString(R.string.onlineorders_tab_active));
        mTabs.add(LoginActivity.getStringResources().getString(R.string.All));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_orders, container, false);
        try {
            llList = view.findViewById(R.id.llOnlineOrderList);
            llDetail = view.findViewById(R.id.llDetailOnline);
            llonlinepayment = view.findViewById(R.id.llonlinepayment);
            llmap = view.findViewById(R.id.llmapOnline);
            llRemain = view.findViewById(R.id.llRemainOnline);
            llChange = view.findViewById(R.id.llChangeOnline);
            txtTitle = view.findViewById(R.id.txtOnlineOrderTitle);
            txtDate = view.findViewById(R.id.txtOnlineOrderDate);
            txtCustomer = view.findViewById(R.id.txtOnlineOrderCustomer);
            txtAddress = view.findViewById(R.id.txtOnlineOrderAddress);
            txtNote = view.findViewById(R.id.txtOnlineOrderNote);
            txtTotal = view.findViewById(R.id.txtOnlineOrderTotal);
            listOrderItems = view.findViewById(R.id.listOnlineOrderItems);
            tvTotalAccount = view.findViewById(R.id.tvTotalAccountOnline);
            tvTotalPayment = view.findViewById(R.id.tvTotalPaymentOnline);
            tvRemainPayment = view.findViewById(R.id.tvRemainPaymentOnline);
            tvChangePayment = view.findViewById(R.id.tvChangePaymentOnline);
            tvTicketType = view.findViewById(R.id.tvTicketTypeOnline);
            btnAcceptOrder = view.findViewById(R.id.btnAcceptOrder);
            btnSendOrder = view.findViewById(R.id.btnSendOrder);
            btnTakePayment = view.findViewById(R.id.btnTakePaymentOnline);
            btnCancelOrderActive = view.findViewById(R.id.btnCancelOrderActiveOnline);
            btnEditOrder = view.findViewById(R.id.btnEditOrderOnline);
            btnPrint = view.findViewById(R.id.btnPrintOnline);
            btnCancelActive = view.findViewById(R.id.btnCancelActiveOnline);
            btnbackaftercomplete = view.findViewById(R.id.btnbackaftercomplete);
            btnPrintnaftercomplete = view.findViewById(R.id.btnPrintnaftercomplete);
            btnPay = view.findViewById(R.id.btnPayOnline);
            btnCashPayment = view.findViewById(R.id.btnCashPaymentOnline);
            btnCreditPayment = view.findViewById(R.id.btnCreditPaymentOnline);
            btnMealPlugPayment = view.findViewById(R.id.btnMealPlugPaymentOnline);
            tvCashPaymentAmount = view.findViewById(R.id.tvCashPaymentAmountOnline);
            tvCashPaymentAmountDecimal = view.findViewById(R.id.tvCashPaymentAmountDecimalOnline);
            tvCreditPaymentAmount = view.findViewById(R.id.tvCreditPaymentAmountOnline);
            tvCreditPaymentAmountDecimal = view.findViewById(R.id.tvCreditPaymentAmountDecimalOnline);
            tvTicketPaymentAmount = view.findViewById(R.id.tvTicketPaymentAmountOnline);
            tvTicketPaymentAmountDecimal = view.findViewById(R.id.tvTicketPaymentAmountDecimalOnline);
            ImageButton imgFilter = view.findViewById(R.id.imgFilterOnline);
            ImageButton imgmap = view.findViewById(R.id.imgmapOnline);
            ImageButton imgshare = view.findViewById(R.id.imgshareOnline);

            tvTicketType.setText(AppData.payment_type);

            btnAcceptOrder.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 8));
            btnSendOrder.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 9));
            btnTakePayment.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 10));
            btnPay.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 11));
            btnPrint.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 16));
            btnPrintnaftercomplete.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 16));
            btnEditOrder.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 20));
            btnCancelOrderActive.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 21));
            btnCancelActive.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 22));
            btnbackaftercomplete.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 0));
            llmap.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 4));
            imgmap.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 15));
            imgshare.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 6));
            imgFilter.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 99));
            btnCashPayment.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 29));
            btnCreditPayment.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 1));
            btnMealPlugPayment.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 31));
            btnMealPlugPayment.setOnLongClickListener(new FragmentLongClickListener(this, tvTicketType, 0));
            view.findViewById(R.id.llCashOnline).setOnClickListener(new OnlineOrdersFragmentClickListener(this, 2));
            view.findViewById(R.id.llCreditOnline).setOnClickListener(new OnlineOrdersFragmentClickListener(this, 3));
            view.findViewById(R.id.llTicketOnline).setOnClickListener(new OnlineOrdersFragmentClickListener(this, 5));

            // Watchers 0 to 2 follow the decimal fields, 3 to 5 the whole fields.
            tvCashPaymentAmountDecimal.addTextChangedListener(new OnlineOrdersFragment4(this, 0));
            tvCreditPaymentAmountDecimal.addTextChangedListener(new OnlineOrdersFragment4(this, 1));
            tvTicketPaymentAmountDecimal.addTextChangedListener(new OnlineOrdersFragment4(this, 2));
            tvCashPaymentAmount.addTextChangedListener(new OnlineOrdersFragment4(this, 3));
            tvCreditPaymentAmount.addTextChangedListener(new OnlineOrdersFragment4(this, 4));
            tvTicketPaymentAmount.addTextChangedListener(new OnlineOrdersFragment4(this, 5));

            // The order lists tell this fragment which order was tapped.
            AppData.mCashActiveObservers.clear();
            AppData.mCashActiveObservers.add(this);
            AppData.mCloudSyncObservers.clear();
            AppData.mCloudSyncObservers.add(this);
        } catch (Throwable t) {
            log.error("onCreateView error. " + Util.getErrorAndShowMsg(t, requireActivity()));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mViewPager = view.findViewById(R.id.view_pager_online_orders);
            adapter = new OnlineOrdersPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(adapter);
            SlidingTabLayout slidingTabLayout = view.findViewById(R.id.sliding_tabs_online_orders);
            slidingTabLayout.setViewPager(mViewPager);
        } catch (Throwable t) {
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(t, requireActivity()));
        }
    }

    /** Pages of the two order lists; a data change builds the pages again. */
    public final class OnlineOrdersPagerAdapter extends FragmentStatePagerAdapter {
        OnlineOrdersPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return OnlineOrderSamplePagerItem.newInstance(position, LoginActivity.getStringResources().getColor(R.color.login_text_color), mTabs.get(position));
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /** An order was tapped in one of the lists: show its detail. */
    @Override
    public void onDataChanged(Order order, List<Object> dataList) {
        log.info("OnlineOrdersFragment -> onDataChanged(" + order.getId() + ")");
        orderSelected = order;
        orderId = order.getId();
        finalOrderType = order.getOrderType();
        displayOrderDetail(order, dataList);
    }

    @Override
    public void onDataChangedFromCloudSync(long time, String tableName) {
        if (Constants.TableName.ORDER.getDescription().equals(tableName) && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void displayOrderDetail(Order order, List<Object> orderItems) {
        AppData.screenState = Constants.AppScreenState.ORDERS_ON_DETAIL.getCode();
        shareOrderDetailForm = new ShareOrderDetailForm();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String title = LoginActivity.getStringResources().getString(R.string.onlineorder) + " " + order.getId();
        txtTitle.setText(title);
        shareOrderDetailForm.setTitle(title);
        Date created = order.getCreated();
        txtDate.setText(created != null ? LoginActivity.getStringResources().getString(R.string.orderDate) + ": " + format.format(created) : "");
        shareOrderDetailForm.setCreated(txtDate.getText().toString());
        txtNote.setText(order.getOrderNote() != null ? order.getOrderNote() : "");
        txtNote.setVisibility(order.getOrderNote() != null ? View.VISIBLE : View.GONE);
        if (order.getOrderNote() != null) {
            shareOrderDetailForm.setNote(LoginActivity.getStringResources().getString(R.string.Order_Note) + ": " + order.getOrderNote());
        }
        PocketOrder pocketOrder = pocketOrderService.getPocketOrderFromOrderId(order.getId());
        if (pocketOrder != null && pocketOrder.getCustomerHistory() != null) {
            CustomerHistory customer = pocketOrder.getCustomerHistory();
            txtCustomer.setText(customer.getName() + " " + (customer.getPhone() != null ? customer.getPhone() : ""));
            CustomerHistory.CustomerAddressHistory address = pocketOrder.getCustomerAddressHistory();
            txtAddress.setText(address != null ? address.getAddress() : "");
            if (address != null) {
                shareOrderDetailForm.setAddress(address.getAddress());
            }
            llmap.setVisibility(View.VISIBLE);
        } else {
            txtCustomer.setText("");
            txtAddress.setText("");
            llmap.setVisibility(View.GONE);
        }
        ArrayList<Order.OrderItem> items = new ArrayList<>();
        for (Object item : orderItems) {
            items.add((Order.OrderItem) item);
        }
        shareOrderDetailForm.setOrderItemList(items);
        listOrderItems.setAdapter(new ActiveOrdersOrderDetailAdapter(requireActivity(), items, null, null));
        String total = LoginActivity.getStringResources().getString(R.string.Total) + ": " + Util.formatPriceWithCurrencySymbol(order.getTotalAmount() / 100.0);
        txtTotal.setText(total);
        shareOrderDetailForm.setTotalPrice(total);

        // The buttons follow the order's state: a new order is accepted or rejected, a preparing
        // one is handed to a courier, one on its way is paid; a closed order is only printed.
        int state = order.getOrderState();
        boolean isNew = state == Constants.OrderState.ORDER_RECIEVED.getCode() || state == Constants.OrderState.EDITED.getCode() || state == Constants.OrderState.ACCEPTED.getCode();
        boolean isPreparing = state == Constants.OrderState.PREPARING.getCode();
        boolean isOnDelivery = state == Constants.OrderState.ONDELIVERY.getCode() || state == Constants.OrderState.DELIVIRED.getCode();
        btnAcceptOrder.setVisibility(isNew ? View.VISIBLE : View.GONE);
        btnSendOrder.setVisibility(isPreparing && order.getOrderType() != Constants.OrderType.TABLE_ORDER.getCode() ? View.VISIBLE : View.GONE);
        btnTakePayment.setVisibility(isOnDelivery || (isPreparing && order.getOrderType() == Constants.OrderType.TABLE_ORDER.getCode()) ? View.VISIBLE : View.GONE);
        btnCancelOrderActive.setVisibility(isNew || isPreparing ? View.VISIBLE : View.GONE);
        btnEditOrder.setVisibility(isNew || isPreparing ? View.VISIBLE : View.GONE);

        llList.setVisibility(View.GONE);
        llonlinepayment.setVisibility(View.GONE);
        llDetail.setVisibility(View.VISIBLE);
    }

    /** Back to the lists; the lists are built again. orderSelected stays for printing. */
    public void clearScreen() {
        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.getCode();
        if (llDetail == null) {
            return;
        }
        llDetail.setVisibility(View.GONE);
        llonlinepayment.setVisibility(View.GONE);
        llList.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Prints the selected order on the configured printers. */
    public void printOrder() {
        new ScaleDialogRunnable(this).run();
    }

    /** Fills AppData.ORDER_CART_ITEM_LIST_FOR_PRINT with the items of the order. */
    public void createQuickList(Order order) {
        if (order.getOrderItemList() == null) {
            order.setOrderItemList(orderService.getOrderItemListByOrderId(order.getId()));
        }
        new ActiveOrdersInteractor().createOrderCartItemListFromOrder(order, null, null);
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear();
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.addAll(AppData.ORDER_CART_ITEM_LIST);
    }

    /**
     * Hands the selected order to a courier: it goes on delivery, the courier (user history id,
     * or -1 for none) is recorded with it, and the order is printed for the courier.
     */
    public void SendOrder(long courierUserHistoryId) {
        Order.EditHistory history = new Order.EditHistoryBuilder().id(-1L)
                .orderId(orderSelected.getId())
                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.getId()))
                .detailCode(Constants.OrderDetailCode.ONDELIVERY.getCode())
                .completed(new Date(System.currentTimeMillis()))
                .actionId(Constants.Action.UPDATE.getCode())
                .build();
        orderService.updateOrderState(orderSelected.getId(), Constants.OrderState.ONDELIVERY.getCode(), history, Constants.DataOperationAction.LOCALDB.getAction());
        if (courierUserHistoryId != -1) {
            orderService.insertCourierOrder(new CourierOrder(-1, orderSelected.getId(), courierUserHistoryId), Constants.DataOperationAction.LOCALDB.getAction());
        }
        clearScreen();
        printOrder();
    }

    /** Rejects the selected order with the reason the user chose or typed. */
    public void cancelOrderWithReason(CustomerHistory.CustomerAddressHistory address, String reason) {
        logger.userAction("ONLINE SIPARIS REDDEDILDI: " + orderId + " -> " + reason);
        Order.EditHistory history = new Order.EditHistoryBuilder().id(-1L)
                .orderId(orderSelected.getId())
                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.getId()))
                .detailCode(Constants.OrderDetailCode.DELETED.getCode())
                .completed(new Date(System.currentTimeMillis()))
                .actionId(Constants.Action.UPDATE.getCode())
                .build();
        orderService.updateOrderState(orderSelected.getId(), Constants.OrderState.REJECTED.getCode(), history, Constants.DataOperationAction.LOCALDB.getAction());
        clearScreen();
    }

    /** Reads one payment kind (1 cash, 2 credit card, 3 meal ticket) from its two fields. */
    public void mergeValues(String whole, String decimal, int kind) {
        double value = 0.0;
        try {
            if (!whole.isEmpty()) {
                value += Long.parseLong(whole);
            }
            if (!decimal.isEmpty()) {
                value += Double.parseDouble("0." + (decimal.length() == 1 ? decimal + "0" : decimal));
            }
        } catch (NumberFormatException e) {
            log.error("mergeValues error. " + e.getMessage());
        }
        if (kind == 1) {
            cashPaymentAmount = value;
        } else if (kind == 2) {
            creditPaymentAmount = value;
        } else {
            ticketPaymentAmount = value;
        }
    }

    /**
     * Writes an amount into a whole and a decimal field, e.g. 12.5 as "12" and "50". The whole
     * field is tagged while it is written, so only the decimal field's watcher reads both.
     */
    public static void splitValues(double amount, TextView whole, TextView decimal) {
        long wholePart = (long) amount;
        long cents = Math.round((amount - wholePart) * 100);
        if (cents == 100) {
            wholePart++;
            cents = 0;
        }
        whole.setTag("split");
        whole.setText(String.valueOf(wholePart));
        whole.setTag(null);
        decimal.setText(String.format(Locale.US, "%02d", cents));
    }

    public void setViewOnFocusCash() {
        btnCashPayment.setAlpha(1f);
        btnCreditPayment.setAlpha(0.5f);
        btnMealPlugPayment.setAlpha(0.5f);
    }

    public void setViewOnFocusCredit() {
        btnCashPayment.setAlpha(0.5f);
        btnCreditPayment.setAlpha(1f);
        btnMealPlugPayment.setAlpha(0.5f);
    }

    public void setViewOnFocusTicket() {
        btnCashPayment.setAlpha(0.5f);
        btnCreditPayment.setAlpha(0.5f);
        btnMealPlugPayment.setAlpha(1f);
    }

    /** Nothing remains to pay: the change row shows, the remaining row hides. */
    public void checkTabletPaymentScreenBotNoRemain() {
        llRemain.setVisibility(View.GONE);
        llChange.setVisibility(View.VISIBLE);
    }

    /** No change to give: the remaining row shows, the change row hides. */
    public void checkTabletPaymentScreenBotNoChange() {
        llChange.setVisibility(View.GONE);
        llRemain.setVisibility(View.VISIBLE);
    }

    /** The shared text of the order detail, as HTML. */
    public StringBuilder shareOrderDetail(ShareOrderDetailForm form) {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>").append(form.getTitle()).append("</b><br>");
        if (form.getCreated() != null) sb.append(form.getCreated()).append("<br>");
        if (form.getAddress() != null) sb.append(form.getAddress()).append("<br>");
        if (form.getNote() != null) sb.append(form.getNote()).append("<br>");
        sb.append("--------------------<br>");
        if (form.getOrderItemList() != null) {
            for (Order.OrderItem item : form.getOrderItemList()) {
                String name = item.getType() == 1
                        ? mealService.getMealFromHistory(item.getItemId(), item.getItemHistoryId()).getMealName()
                        : menuService.getMenuFromHistory(item.getItemId(), item.getItemHistoryId()).getMenuName();
                sb.append(item.getQuantity() / 1000.0).append(" x ").append(name).append("<br>");
            }
        }
        sb.append("--------------------<br>");
        if (form.getTotalPrice() != null) sb.append("<b>").append(form.getTotalPrice()).append("</b>");
        return sb;
    }

    /** True when some app on the device takes the SMS intent. */
    public static boolean isAvailableSMSSupport(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
