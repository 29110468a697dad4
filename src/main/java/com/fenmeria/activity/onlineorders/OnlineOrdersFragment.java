/*
 * Shows the chosen online order beside a two-page list and runs its actions. Setup must follow
 * this order: onCreate takes the services from the app component and builds the presenter, then
 * onCreateView binds every view, attaches the six amount watchers, sets up the pager and binds the
 * click listeners last. onStart and onStop add the fragment to AppData's observer list and take it
 * off again, so only a started fragment hears row taps. A tap reaches onDataChanged, which records
 * orderSelected and fills the detail panel; SendOrder and cancelOrderWithReason change that
 * order's state and then call clearScreen, which zeroes the static amounts, hides the panels and
 * rebuilds both pages.
 */
package com.fenmeria.activity.onlineorders;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenmeria.activity.activeorders.ActiveOrdersOrderDetailAdapter;
import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderContentDetail;
import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.cashObserver.CashActiveObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CourierOrder;
import com.fenmeria.model.CustomerHistory;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MenuHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.ShareOrderDetailForm;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.MenuServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.PropertyService;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.SlidingTabLayout;
import com.fenmeria.util.Util;
import com.fenmeria.util.scale.ScaleDialogRunnable;

import io.grpc.okhttp.OkHttpFrameLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The online store orders screen (drawer item 17). A two-tab pager of OnlineOrderSamplePagerItem
 * lists the orders of the web shop (tab 0 the open ones, tab 1 all); a tapped row comes back
 * through CashActiveObserver and shows the order's detail with its actions (accept, send to a
 * courier, take the payment, reject, edit, print, share). The payment panel keeps its amounts in
 * the static fields read by OnlineOrdersPaymentAmountWatcher and OnlineOrdersInteractor.
 */
public class OnlineOrdersFragment extends Fragment implements CashActiveObserver {

    /**
     * The slf4j logger writes the info and debug trace lines; the LoggerUtil below records caught
     * exceptions, as in displayOrderDetail.
     */
    public static final Logger log = LoggerFactory.getLogger(OnlineOrdersFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(OnlineOrdersFragment.class);

    /** Payment amount fields: whole and decimal part of cash, credit card and meal ticket. */
    public static TextView tvCashPaymentAmount;
    public static TextView tvCashPaymentAmountDecimal;
    public static TextView tvCreditPaymentAmount;
    public static TextView tvCreditPaymentAmountDecimal;
    public static TextView tvTicketPaymentAmount;
    public static TextView tvTicketPaymentAmountDecimal;

    /** Amounts typed on the payment panel, in whole units. */
    public static double cashPaymentAmount;
    public static double creditPaymentAmount;
    public static double ticketPaymentAmount;
    /**
     * Zeroed together with the three amounts above by clearScreen. No method in this class sets it
     * to anything else.
     */
    public static double remainingAmoount;

    /** Order type of the shown order; the quick order editor opens with it. */
    public static int finalOrderType;

    /**
     * The services are null until onCreate takes them from AppData's component, so no method here
     * that uses them may run before onCreate.
     */
    public OrderService orderService;
    public UserService userService;
    public SettingsService settingsService;
    public RestaurantDataService restaurantDataService;
    /**
     * This field is declared with the concrete class, not an interface, because the click listener
     * and displayOrderDetail call getPocketOrderFromOrderId on it.
     */
    public PocketOrderServiceImpl pocketOrderService;
    public MealService mealService;
    public MenuService menuService;
    public PropertyService propertyService;

    /** The presenter: logger is the interactor, level this fragment. */
    public OkHttpFrameLogger onlineOrdersPresenter;

    /**
     * This is null until the first row tap reaches onDataChanged. SendOrder and
     * cancelOrderWithReason dereference it, so they need a prior tap.
     */
    public Order orderSelected;
    public long orderId;
    /**
     * displayOrderDetail swaps in a fresh form for each order, so nothing from a previously shown
     * order carries over into a share.
     */
    public ShareOrderDetailForm shareOrderDetailForm = new ShareOrderDetailForm();

    /**
     * An OnlineOrdersPagerAdapter, set in onCreateView. clearScreen checks it for null because it
     * may run before the view exists.
     */
    public PagerAdapter adapter;
    public ViewPager mViewPager;

    /**
     * Every view field below is null until onCreateView binds it.
     */
    public View llDetail;
    public View llonlinepayment;
    public View llmap;
    public View llCash;
    public View llCredit;
    public View llTicket;
    public View btnCashPayment;
    public View btnCreditPayment;
    public View btnMealPlugPayment;
    public View btnCancelOrderActive;
    public View btnCancelActive;
    public View btnPrintnaftercomplete;
    public View btnbackaftercomplete;
    public View btnAcceptOrder;
    public View btnSendOrder;
    public View btnTakePayment;
    public View btnPay;
    public View btnEditOrder;
    public View btnPrint;
    public View imgshare;
    public View imgmap;
    public View imgFilter;
    public TextView tvTicketType;
    public TextView tvTotalAccount;
    public TextView tvChangePayment;
    public TextView tvRemainPayment;
    public TextView tvTotalPayment;
    public TextView txtTitle;
    public TextView txtDate;
    public TextView txtCustomer;
    public TextView txtAddress;
    public TextView txtNote;
    public TextView txtTotal;
    public ListView listItems;

    /**
     * Writes an amount into a whole-part field and a decimal-part field: 12.5 shows "12" and "50".
     */
    public static void splitValues(double value, TextView whole, TextView decimal) {
        // Cuts at whichever of '.' or ',' comes last, so the split works with either decimal
        // separator. For example, "7,25" puts "7" in the whole field and "25" in the decimal
        // field.
        String formatted = Util.FormatDecimalNoGrouping(value);
        int dot = Math.max(formatted.lastIndexOf('.'), formatted.lastIndexOf(','));
        // With no separator, such as "12", the whole text goes to the first field and the decimal
        // field is emptied, so no old cents stay behind.
        if (dot < 0) {
            whole.setText(formatted);
            decimal.setText("");
        } else {
            whole.setText(formatted.substring(0, dot));
            decimal.setText(formatted.substring(dot + 1));
        }
    }

    /** Whether some app on the device takes the (smsto:) intent. */
    public static boolean isAvailableSMSSupport(Context context, Intent intent) {
        // Passing flags 0 asks the package manager for every activity that matches the intent. An
        // empty list means there is nothing to send the message with.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("OnlineOrdersFragment-> onCreate");
        // The app component must already exist on AppData.mainApplication, or this line fails
        // before any service is set.
        AppComponent component = AppData.mainApplication.component;
        orderService = component.getOrderService();
        userService = component.getUserService();
        settingsService = component.getSettingsService();
        restaurantDataService = component.getRestaurantDataService();
        pocketOrderService = component.getPocketOrderService();
        mealService = component.getMealService();
        menuService = component.getMenuService();
        propertyService = component.getPropertyService();
        // The presenter is built here, after all the services are set, because it is handed this
        // fragment.
        onlineOrdersPresenter = new OkHttpFrameLogger(new OnlineOrdersInteractor(), this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.info("OnlineOrdersFragment-> onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_online_orders, container, false);
        llDetail = rootView.findViewById(R.id.llDetailOnline);
        llonlinepayment = rootView.findViewById(R.id.llonlinepayment);
        llmap = rootView.findViewById(R.id.llmapOnline);
        llCash = rootView.findViewById(R.id.llCashOnline);
        llCredit = rootView.findViewById(R.id.llCreditOnline);
        llTicket = rootView.findViewById(R.id.llTicketOnline);
        btnCashPayment = rootView.findViewById(R.id.btnCashPaymentOnline);
        btnCreditPayment = rootView.findViewById(R.id.btnCreditPaymentOnline);
        btnMealPlugPayment = rootView.findViewById(R.id.btnMealPlugPaymentOnline);
        btnCancelOrderActive = rootView.findViewById(R.id.btnCancelOrderActiveOnline);
        btnCancelActive = rootView.findViewById(R.id.btnCancelActiveOnline);
        btnPrintnaftercomplete = rootView.findViewById(R.id.btnPrintnaftercomplete);
        btnbackaftercomplete = rootView.findViewById(R.id.btnbackaftercomplete);
        btnAcceptOrder = rootView.findViewById(R.id.btnAcceptOrder);
        btnSendOrder = rootView.findViewById(R.id.btnSendOrder);
        btnTakePayment = rootView.findViewById(R.id.btnTakePaymentOnline);
        btnPay = rootView.findViewById(R.id.btnPayOnline);
        btnEditOrder = rootView.findViewById(R.id.btnEditOrderOnline);
        btnPrint = rootView.findViewById(R.id.btnPrintOnline);
        imgshare = rootView.findViewById(R.id.imgshareOnline);
        imgmap = rootView.findViewById(R.id.imgmapOnline);
        imgFilter = rootView.findViewById(R.id.imgFilterOnline);
        tvTicketType = rootView.findViewById(R.id.tvTicketTypeOnline);
        tvTotalAccount = rootView.findViewById(R.id.tvTotalAccountOnline);
        tvChangePayment = rootView.findViewById(R.id.tvChangePaymentOnline);
        tvRemainPayment = rootView.findViewById(R.id.tvRemainPaymentOnline);
        tvTotalPayment = rootView.findViewById(R.id.tvTotalPaymentOnline);
        txtTitle = rootView.findViewById(R.id.txtOnlineOrderTitle);
        txtDate = rootView.findViewById(R.id.txtOnlineOrderDate);
        txtCustomer = rootView.findViewById(R.id.txtOnlineOrderCustomer);
        txtAddress = rootView.findViewById(R.id.txtOnlineOrderAddress);
        txtNote = rootView.findViewById(R.id.txtOnlineOrderNote);
        txtTotal = rootView.findViewById(R.id.txtOnlineOrderTotal);
        listItems = rootView.findViewById(R.id.listOnlineOrderItems);
        tvCashPaymentAmount = rootView.findViewById(R.id.tvCashPaymentAmountOnline);
        tvCashPaymentAmountDecimal = rootView.findViewById(R.id.tvCashPaymentAmountDecimalOnline);
        tvCreditPaymentAmount = rootView.findViewById(R.id.tvCreditPaymentAmountOnline);
        tvCreditPaymentAmountDecimal = rootView.findViewById(R.id.tvCreditPaymentAmountDecimalOnline);
        tvTicketPaymentAmount = rootView.findViewById(R.id.tvTicketPaymentAmountOnline);
        tvTicketPaymentAmountDecimal = rootView.findViewById(R.id.tvTicketPaymentAmountDecimalOnline);
        // The ticket label shows AppData.payment_type as it is when the view is built. A later
        // change to that value is not shown until the view is built again.
        tvTicketType.setText(AppData.payment_type);

        // ids 0-2 watch the decimal fields, 3-5 the whole-number fields
        tvCashPaymentAmountDecimal.addTextChangedListener(new OnlineOrdersPaymentAmountWatcher(this, 0));
        tvCreditPaymentAmountDecimal.addTextChangedListener(new OnlineOrdersPaymentAmountWatcher(this, 1));
        tvTicketPaymentAmountDecimal.addTextChangedListener(new OnlineOrdersPaymentAmountWatcher(this, 2));
        tvCashPaymentAmount.addTextChangedListener(new OnlineOrdersPaymentAmountWatcher(this, 3));
        tvCreditPaymentAmount.addTextChangedListener(new OnlineOrdersPaymentAmountWatcher(this, 4));
        tvTicketPaymentAmount.addTextChangedListener(new OnlineOrdersPaymentAmountWatcher(this, 5));

        // A child fragment manager keeps the page fragments tied to this fragment's lifecycle
        // rather than the activity's.
        mViewPager = rootView.findViewById(R.id.view_pager_online_orders);
        adapter = new OnlineOrdersPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        SlidingTabLayout slidingTabLayout = rootView.findViewById(R.id.sliding_tabs_online_orders);
        // The tab strip reads its titles from the adapter, so the pager's adapter has to be set
        // before this call.
        slidingTabLayout.setViewPager(mViewPager);
        // This comes last because every listener needs its view to have been bound above.
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The contains check keeps this fragment in the observer list at most once, even if
        // onStart runs twice without onStop in between.
        if (!AppData.mCashActiveObservers.contains(this)) {
            AppData.mCashActiveObservers.add(this);
        }
    }

    @Override
    public void onStop() {
        // Removing the fragment on stop means a hidden fragment gets no onDataChanged calls and no
        // views are touched while it is stopped.
        AppData.mCashActiveObservers.remove(this);
        super.onStop();
    }

    /** A row of the list was tapped: the order's detail is shown. */
    @Override
    public void onDataChanged(Order order, List<Object> dataList) {
        log.info("OnlineOrdersFragment-> onDataChanged " + order.getId());
        orderSelected = order;
        orderId = order.getId();
        // This is stored before the detail is drawn, so the edit action opens the quick order
        // editor with this order's type.
        finalOrderType = order.getOrderType();
        displayOrderDetail(order, dataList);
    }

    public void displayOrderDetail(Order order, List<Object> dataList) {
        shareOrderDetailForm = new ShareOrderDetailForm();
        // The date is formatted with the device locale. A missing created date leaves the date
        // line empty rather than failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String title = getString(R.string.OrderNoMarketpos) + " " + order.getId();
        String created = order.getCreated() != null ? dateFormat.format(order.getCreated()) : "";
        String customer = "";
        String address = "";
        // The customer lookup is wrapped in a try block so a failure only logs. The detail still
        // shows, with the customer and address left empty.
        try {
            PocketOrder pocketOrder = pocketOrderService.getPocketOrderFromOrderId(order.getId());
            if (pocketOrder != null) {
                CustomerHistory customerHistory = pocketOrder.getCustomerHistory();
                if (customerHistory != null) {
                    // The phone number follows the name after one space when it is present. A name
                    // "Ana" with phone "0123" becomes "Ana 0123", and without a phone just "Ana".
                    customer = customerHistory.getName() + (customerHistory.getPhone() != null ? " " + customerHistory.getPhone() : "");
                }
                CustomerHistory.CustomerAddressHistory addressHistory = pocketOrder.getCustomerAddressHistory();
                if (addressHistory != null && addressHistory.getAddress() != null) {
                    address = addressHistory.getAddress();
                }
            }
        } catch (Exception e) {
            logger.recordException("displayOrderDetail", Util.getErrorMsg(e), e);
        }
        String note = order.getOrderNote() != null ? order.getOrderNote() : "";
        // The order total is kept in hundredths: a total of 1250 shows as 12.50 with the currency
        // symbol.
        String total = getString(R.string.Total) + ": " + Util.formatPriceWithCurrencySymbol(order.getTotalAmount() / 100.0);
        txtTitle.setText(title);
        txtDate.setText(created);
        txtCustomer.setText(customer);
        txtAddress.setText(address);
        // The note label is added only when there is a note, so an order with no note leaves this
        // line blank.
        txtNote.setText(note.isEmpty() ? "" : getString(R.string.Order_Note) + note);
        txtTotal.setText(total);
        ArrayList<Order.OrderItem> orderItems = new ArrayList<>();
        // Every element of dataList must be an Order.OrderItem. Any other type throws
        // ClassCastException here.
        for (Object item : dataList) {
            orderItems.add((Order.OrderItem) item);
        }
        // The service and DAO are cast to their concrete classes to reach the option and product
        // queries. This cast throws if the component supplies another implementation.
        OrderDaoImpl orderDao = (OrderDaoImpl) ((OrderServiceImpl) orderService).orderDao;
        ArrayList<Object> optionList = new ArrayList<>(orderDao.getOrderItemOptionListByOrderId(order.getId()));
        ArrayList<Object> productList = new ArrayList<>(orderDao.getOrderItemProductListByOrderId(order.getId()));
        // The adapter gets the item rows from the tap, while the options and products are read
        // from the database by order id.
        listItems.setAdapter(new ActiveOrdersOrderDetailAdapter(requireActivity(), orderItems, optionList, productList));

        // The share form keeps the same texts shown on screen, so a share reproduces what the user
        // sees.
        shareOrderDetailForm.setTitle(title);
        shareOrderDetailForm.setCreated(created);
        shareOrderDetailForm.setAddress(address);
        shareOrderDetailForm.setNote(note);
        shareOrderDetailForm.setTotalPrice(total);
        shareOrderDetailForm.setOrderItemList(orderItems);

        // an order is accepted once, while it is received or edited on the shop
        boolean waiting = order.getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode()
                || order.getOrderState() == Constants.OrderState.EDITED.getCode();
        btnAcceptOrder.setVisibility(waiting ? View.VISIBLE : View.GONE);
        // A newly shown order always starts on the detail panel, with the payment panel closed.
        llonlinepayment.setVisibility(View.GONE);
        llDetail.setVisibility(View.VISIBLE);
    }

    /** Closes the detail and payment panels; the list shows again. */
    public void clearScreen() {
        log.info("OnlineOrdersFragment-> clearScreen");
        // -1 marks that no row is selected in the pager items.
        OnlineOrderSamplePagerItem.selectedActiveOrderId = -1;
        cashPaymentAmount = 0.0;
        creditPaymentAmount = 0.0;
        ticketPaymentAmount = 0.0;
        remainingAmoount = 0.0;
        // The views are null until onCreateView, so clearScreen can be called earlier without
        // failing. llonlinepayment is bound together with llDetail, so one check covers both.
        if (llDetail != null) {
            llDetail.setVisibility(View.GONE);
            llonlinepayment.setVisibility(View.GONE);
        }
        if (adapter != null) {
            // Because getItemPosition returns POSITION_NONE, this rebuilds both pages, so the
            // lists pick up any state change made just before.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads one payment kind from its whole and decimal fields: 1 cash, 2 credit card, 3 meal
     * ticket.
     */
    public void mergeValues(String whole, String decimal, int kind) {
        // Separators are stripped from the whole part, so "1.250" or "1,250" reads as 1250.
        String w = whole.replace(".", "").replace(",", "").trim();
        String d = decimal.trim();
        double value = 0.0;
        try {
            if (!w.isEmpty()) {
                value = Double.parseDouble(w);
            }
            if (!d.isEmpty()) {
                // The decimal text is read as a fraction. With "1.250" and "75" the amount is
                // 1250.75. "5" adds 0.5, while "05" adds 0.05.
                value += Double.parseDouble("0." + d);
            }
        } catch (NumberFormatException e) {
            // If the whole part parses but the decimal part does not, the whole part is kept. If
            // the whole part fails, the amount stays 0.
            log.debug("payment amount not a number: {} {}", w, d);
        }
        if (kind == 1) {
            cashPaymentAmount = value;
        } else if (kind == 2) {
            creditPaymentAmount = value;
        } else {
            ticketPaymentAmount = value;
        }
    }

    private void focus(View selected) {
        for (View v : new View[]{llCash, llCredit, llTicket}) {
            // Only the chosen panel gets the highlight colour; the other two are made transparent,
            // so exactly one looks selected.
            v.setBackgroundColor(v == selected ? Color.rgb(13, 95, 145) : Color.TRANSPARENT);
        }
    }

    public void setViewOnFocusCash() {
        focus(llCash);
    }

    public void setViewOnFocusCredit() {
        focus(llCredit);
    }

    public void setViewOnFocusTicket() {
        focus(llTicket);
    }

    /** Nothing is left to pay: the change is shown. */
    public void checkTabletPaymentScreenBotNoRemain() {
        // The remaining amount is dimmed to the normal text colour and the change is highlighted.
        // The method below swaps the two colours.
        tvRemainPayment.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        tvChangePayment.setTextColor(Color.rgb(13, 95, 145));
    }

    /** No change is given: the amount left is shown. */
    public void checkTabletPaymentScreenBotNoChange() {
        tvRemainPayment.setTextColor(Color.rgb(13, 95, 145));
        tvChangePayment.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
    }

    /** Prints the selected order on the cash and kitchen printers, on the main thread. */
    public void printOrder() {
        log.info("OnlineOrdersFragment-> printOrder");
        // The print runs in a later main-thread pass, not inside this call, so the caller returns
        // before printing starts.
        new Handler(Looper.getMainLooper()).post(new ScaleDialogRunnable(this));
    }

    /**
     * Hands the selected order to a courier (courierUserId -1: none picked): the order goes on
     * delivery, the courier's latest history is recorded with it, and the screen closes.
     */
    public void SendOrder(long courierUserId) {
        log.info("CashRegisterOnlineOrders -> SendOrder " + courierUserId);
        Date date = new Date(System.currentTimeMillis());
        // The history entry uses id -1 and the current user's latest history id, and is marked
        // ONDELIVERY with an UPDATE action.
        Order.EditHistory history = new Order.EditHistoryBuilder().id(-1L)
                .orderId(orderSelected.getId())
                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.getId()))
                .detailCode(Constants.OrderDetailCode.ONDELIVERY.getCode())
                .completed(date)
                .actionId(Constants.Action.UPDATE.getCode())
                .build();
        // The state change goes to the local database only, as LOCALDB says.
        orderService.updateOrderState(orderSelected.getId(), Constants.OrderState.ONDELIVERY.getCode(), history, Constants.DataOperationAction.LOCALDB.getAction());
        // A courier order row is written only when a courier was chosen. With -1 the order still
        // goes on delivery, just without a courier row.
        if (courierUserId != -1) {
            long courierHistoryId = userService.getMaxUserHistroyId(courierUserId);
            // The courier is stored by his latest history id, not by his user id.
            orderService.insertCourierOrder(new CourierOrder(-1, orderSelected.getId(), courierHistoryId), Constants.DataOperationAction.LOCALDB.getAction());
        }
        // clearScreen runs after the writes, so the rebuilt pages show the order in its new state.
        clearScreen();
    }

    /**
     * Rejects the selected order with the reason the user picked or wrote: the reason goes into
     * the order's note (after the customer's own note), which the order carries to the cloud with
     * its new state.
     */
    public void cancelOrderWithReason(CustomerHistory.CustomerAddressHistory address, String reason) {
        log.info("CashRegisterOnlineOrders -> cancelOrderWithReason: " + reason);
        String note = orderSelected.getOrderNote();
        ContentValues values = new ContentValues();
        // The reason is added under any existing note. The note "no onions" with the reason "late"
        // becomes "no onions\nlate", and an empty or null note becomes just the reason.
        values.put("USER_NOTE", note == null || note.isEmpty() ? reason : note + "\n" + reason);
        // The note goes into the ORDERS row first, so the row already holds the reason when the
        // state changes below. The order id is passed as a bound argument.
        AppData.dbHelper.getWritableDatabase().update("ORDERS", values, "ID = ?", new String[]{String.valueOf(orderSelected.getId())});
        Date date = new Date(System.currentTimeMillis());
        // This history entry is like SendOrder's, but with the DELETED detail code.
        Order.EditHistory history = new Order.EditHistoryBuilder().id(-1L)
                .orderId(orderSelected.getId())
                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.getId()))
                .detailCode(Constants.OrderDetailCode.DELETED.getCode())
                .completed(date)
                .actionId(Constants.Action.UPDATE.getCode())
                .build();
        // The order's state is set to REJECTED, again in the local database only.
        orderService.updateOrderState(orderSelected.getId(), Constants.OrderState.REJECTED.getCode(), history, Constants.DataOperationAction.LOCALDB.getAction());
        clearScreen();
    }

    /** The order's detail as HTML, for the share intent. */
    public StringBuilder shareOrderDetail(ShareOrderDetailForm form) {
        StringBuilder sb = new StringBuilder();
        // Title and total are in bold. Each line ends with a <br> so it stays a separate line in
        // the shared text.
        sb.append("<b>").append(form.getTitle()).append("</b><br>");
        sb.append(form.getCreated()).append("<br>");
        // Address and note lines are left out when they are null or empty.
        if (form.getAddress() != null && !form.getAddress().isEmpty()) {
            sb.append(form.getAddress()).append("<br>");
        }
        if (form.getNote() != null && !form.getNote().isEmpty()) {
            sb.append(getString(R.string.Order_Note)).append(form.getNote()).append("<br>");
        }
        if (form.getOrderItemList() != null) {
            for (Order.OrderItem item : form.getOrderItemList()) {
                // Quantities are kept in thousandths, so 1500 prints as 1.5 before " x " and the
                // item name.
                sb.append(Util.FormatDecimal(item.getQuantity() / 1000.0)).append(" x ").append(itemName(item)).append("<br>");
            }
        }
        sb.append("<b>").append(form.getTotalPrice()).append("</b>");
        return sb;
    }

    private String itemName(Order.OrderItem item) {
        // Type 1 is looked up as a meal and anything else as a menu, at the item's stored history
        // version. A missing history entry gives an empty name.
        if (item.getType() == 1) {
            MealHistory meal = ((MealServiceImpl) mealService).getMealFromHistory(item.getItemId(), item.getItemHistoryId());
            return meal != null ? meal.getMealName() : "";
        }
        MenuHistory menu = ((MenuServiceImpl) menuService).getMenuFromHistory(item.getItemId(), item.getItemHistoryId());
        return menu != null ? menu.getMenuName() : "";
    }

    /**
     * Fills AppData.ORDER_CART_ITEM_LIST_FOR_PRINT with the order's items, for printing. Type 1
     * items are meals and the rest menus; quantities are stored in thousandths.
     */
    public void createQuickList(Order order) {
        // The shared print list is emptied first, so it holds only this order's items.
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear();
        // Items are read again from the service by order id, not taken from the tapped row's list.
        List<Order.OrderItem> orderItems = orderService.getOrderItemListByOrderId(order.getId());
        for (Order.OrderItem orderItem : orderItems) {
            OrderCartItem cartItem = new OrderCartItem();
            OrderContentDetail contentDetail = new OrderContentDetail();
            OrderProduct orderProduct = new OrderProduct();
            if (orderItem.getType() == 1) {
                orderProduct.setType(1);
                orderProduct.setObject(((MealServiceImpl) mealService).getMeal(orderItem.getItemId()));
            } else {
                orderProduct.setType(0);
                orderProduct.setObject(((MenuServiceImpl) menuService).getMenu(orderItem.getItemId()));
            }
            // one content item per distinct prop item id, products first, then options
            List<OrderContentDetail.ContentItem> contentItems = new ArrayList<>();
            // This list keeps each prop item id once, in the order first seen.
            List<Long> itemIds = new ArrayList<>();
            for (Order.OrderItem.OrderItemProduct product : orderItem.getOrderItemProductList()) {
                if (!itemIds.contains(product.getPropItemId())) {
                    itemIds.add(product.getPropItemId());
                }
            }
            for (Order.OrderItem.OrderItemOption option : orderItem.getOrderItemOptionList()) {
                if (!itemIds.contains(option.getPropItemId())) {
                    itemIds.add(option.getPropItemId());
                }
            }
            for (Long itemId : itemIds) {
                OrderContentDetail.ContentItem contentItem = new OrderContentDetail.ContentItem();
                contentItem.setItemId(itemId);
                List<OrderContentDetail.ContentItem.ContentOptions> options = new ArrayList<>();
                for (Order.OrderItem.OrderItemOption option : orderItem.getOrderItemOptionList()) {
                    // Each id collects its own options and then its own products, so an id found
                    // only among the options gets an empty product list.
                    if (option.getPropItemId() == itemId) {
                        OrderContentDetail.ContentItem.ContentOptions contentOption = new OrderContentDetail.ContentItem.ContentOptions();
                        contentOption.setPropName(option.getPropName());
                        contentOption.setPropPrice(option.getPropPrice());
                        contentOption.setPropType(option.getPropType());
                        options.add(contentOption);
                    }
                }
                contentItem.setContentOptions(options);
                List<OrderContentDetail.ContentItem.ContentProducts> products = new ArrayList<>();
                for (Order.OrderItem.OrderItemProduct product : orderItem.getOrderItemProductList()) {
                    if (product.getPropItemId() == itemId) {
                        OrderContentDetail.ContentItem.ContentProducts contentProduct = new OrderContentDetail.ContentItem.ContentProducts();
                        contentProduct.setExtraPrice(product.getExtraPrice());
                        contentProduct.setMeal(((MealServiceImpl) mealService).getMeal(product.getMealId()));
                        products.add(contentProduct);
                    }
                }
                contentItem.setContentProducts(products);
                contentItems.add(contentItem);
            }
            contentDetail.setContentItems(contentItems);
            cartItem.setOrderProduct(orderProduct);
            cartItem.setOrderContentDetail(contentDetail);
            cartItem.setPosition(orderItem.getPosition());
            // The main quantity is the quantity less ikram and zayi. With 3000, 1000 and 500 this
            // gives (3000-1000-500)/1000 = 1.5.
            cartItem.setMainquantity((orderItem.getQuantity() - orderItem.getIkram() - orderItem.getZayi()) / 1000.0);
            cartItem.setQuantity(orderItem.getQuantity() / 1000.0);
            cartItem.setPaidquantity(orderItem.getPaidQuantity() / 1000.0);
            cartItem.setReadyquantity(orderItem.getReadyQuantity() / 1000.0);
            cartItem.setIkramquantity(orderItem.getIkram() / 1000.0);
            cartItem.setZayiquantity(orderItem.getZayi() / 1000.0);
            if (orderItem.getType() == 1) {
                MealHistory meal = ((MealServiceImpl) mealService).getMealFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
                double optionPrice = 0.0;
                // meal option prices are scaled by 100
                for (Order.OrderItem.OrderItemOption option : orderItem.getOrderItemOptionList()) {
                    // With option prices of 150 and 50, the unit option price is 1.5 + 0.5 = 2.0.
                    optionPrice += option.getPropPrice() / 100.0;
                }
                // The total uses the unit price times quantity in thousandths: a price of 10.0 at
                // 2500 gives 25.0. Option prices are kept apart, in the unit option price.
                cartItem.setTotalPrice(meal.getPrice() * orderItem.getQuantity() / 1000.0);
                cartItem.setTotaldiscountPrice(meal.getDiscountPrice() * orderItem.getQuantity() / 1000.0);
                cartItem.setUnitPrice(meal.getPrice());
                cartItem.setUnitdiscountPrice(meal.getDiscountPrice());
                cartItem.setUnitoptionPrice(optionPrice);
            } else {
                MenuHistory menu = ((MenuServiceImpl) menuService).getMenuFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
                double optionPrice = 0.0;
                for (Order.OrderItem.OrderItemOption option : orderItem.getOrderItemOptionList()) {
                    // For menus, option prices and product extra prices are added as stored,
                    // without the division by 100 used for meal options.
                    optionPrice += option.getPropPrice();
                }
                for (Order.OrderItem.OrderItemProduct product : orderItem.getOrderItemProductList()) {
                    optionPrice += product.getExtraPrice();
                }
                cartItem.setTotalPrice(menu.getPrice() * orderItem.getQuantity() / 1000.0);
                cartItem.setTotaldiscountPrice(menu.getDiscountPrice() * orderItem.getQuantity() / 1000.0);
                cartItem.setUnitPrice(menu.getPrice());
                cartItem.setUnitdiscountPrice(menu.getDiscountPrice());
                cartItem.setUnitoptionPrice(optionPrice);
            }
            // Each order item adds one cart item, in the order the service returned them.
            AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.add(cartItem);
        }
    }

    /**
     * The two tabs: 0 the open orders, 1 all online orders. Every refresh builds the pages again,
     * so each tab reads its orders anew.
     */
    public final class OnlineOrdersPagerAdapter extends FragmentStatePagerAdapter {

        public OnlineOrdersPagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen is resumed, and the other page stays
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page gets its position (0 or 1), the same highlight colour as the panels, and
            // its tab title.
            return OnlineOrderSamplePagerItem.newInstance(position, Color.rgb(13, 95, 145), getPageTitle(position));
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged drop and re-create both
            // pages instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the "All" title.
            return position == 0 ? getString(R.string.onlineorders_tab_active) : getString(R.string.All);
        }
    }

    /** Each view gets the click listener's classId of its action. */
    private void bindClickListeners() {
        // Ids 7, 12 to 14 and others are not bound here. OnlineOrdersFragmentClickListener chooses
        // its action from the id alone.
        btnbackaftercomplete.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 0));
        btnCreditPayment.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 1));
        llCash.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 2));
        llCredit.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 3));
        llmap.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 4));
        llTicket.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 5));
        imgshare.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 6));
        btnAcceptOrder.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 8));
        btnSendOrder.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 9));
        btnTakePayment.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 10));
        btnPay.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 11));
        imgmap.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 15));
        btnPrintnaftercomplete.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 16));
        // Both print buttons share id 16, so the print after completion and the detail print run
        // the same action.
        btnPrint.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 16));
        btnEditOrder.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 20));
        btnCancelOrderActive.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 21));
        btnCancelActive.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 22));
        btnCashPayment.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 29));
        btnMealPlugPayment.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 31));
        // any classId without a case of its own opens the sort dialog
        imgFilter.setOnClickListener(new OnlineOrdersFragmentClickListener(this, 99));
    }
}
