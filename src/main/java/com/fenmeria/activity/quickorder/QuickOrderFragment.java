/*
 * Drives one quick-order screen from its creation to the payment. onCreate reads the arguments and
 * sets up the services, the two presenters and the cart listener. onCreateView then binds the
 * views, sets the listeners, fills the category pager and the summary list, and loads an order to
 * edit. Cart changes go through quickOrderCartPresenter, and refreshOrderInfo rebuilds the totals
 * and the tax from the shared AppData fields price, discountAmount and taxAmount. The typed
 * payment amounts are read back from their text fields into static fields, and getOrderData packs
 * everything for storing. The nested pager adapter also serves the stock, table and user
 * management screens.
 */
package com.fenmeria.activity.quickorder;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.QuickOrderCartPresenter;
import com.android.billingclient.api.QuickOrderPresenter;
import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.activity.stockmanagement.StockContentFragment;
import com.fenmeria.activity.stockmanagement.StockStatusFragment;
import com.fenmeria.activity.stockmanagement.StockStatusFragment$SamplePagerItem;
import com.fenmeria.activity.tablemanagement.TableManagementContentFragment;
import com.fenmeria.activity.tablemanagement.TableManagementFragment;
import com.fenmeria.activity.usermanagement.UserManagementContentFragment;
import com.fenmeria.activity.usermanagement.UserManagementFragment;
import com.fenmeria.calculationManager.TaxCalculationResult;
import com.fenmeria.cashObserver.CashOrderProductObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Menu;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.SaleTax;
import com.fenmeria.model.TableModel;
import com.fenmeria.model.User;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.MenuServiceImpl;
import com.fenmeria.services.PocketOrderService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.TableService;
import com.fenmeria.services.UserServiceImpl;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.SlidingTabLayout;
import com.fenmeria.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The quick-order screen: product categories and their products, the cart (order summary) with
 * its totals, the keypad for quantities and the payment screen (cash, credit card, meal ticket),
 * also used to edit an order, a package order or a table order (see newInstance). The cart itself
 * is AppData.ORDER_CART_ITEM_LIST; quickOrderCartPresenter changes it, quickOrderPresenter stores
 * the order through the QuickOrderInteractor.
 */
public class QuickOrderFragment extends Fragment implements CashOrderProductObserver, IOnBackPressed {

    /**
     * LoggerUtil records user actions and exceptions; the slf4j log is used for debug output such
     * as payment text that does not parse.
     */
    public static final LoggerUtil logger = new LoggerUtil(QuickOrderFragment.class);
    public static final Logger log = LoggerFactory.getLogger(QuickOrderFragment.class);

    /** The category pages; static because the summary list moves it to the tapped item's category. */
    public static ViewPager mViewPager;

    /**
     * These are static, so every instance of the screen shares them. readPaymentAmounts and
     * updateRemaining rewrite them on each text change, and cleanOrder and cleanPanelOrderInfo set
     * them to zero.
     */
    public static double remainingAmount;
    public static double cashPaymentAmount;
    public static double creditPaymentAmount;
    public static double ticketPaymentAmount;

    /**
     * The same amounts for the partial payment screen. getOrderData reads them only while
     * llpartial is visible; otherwise the values read last stay.
     */
    public double cashPaymentAmountPartial;
    public double creditPaymentAmountPartial;
    public double ticketPaymentAmountPartial;
    public double remainingAmoountPartial;

    /**
     * Both are built in onCreate. The order presenter is given a QuickOrderInteractor, which
     * openPartialPaymentScreenQuickOrder and showPaymentTypes reach again through its zzb field.
     */
    public QuickOrderPresenter quickOrderPresenter;
    public QuickOrderCartPresenter quickOrderCartPresenter;

    /**
     * All are taken from the application's component in onCreate, except the category service,
     * which is created directly.
     */
    public SettingsService settingsService;
    public UserServiceImpl userService;
    public PropertyService propertyService;
    public MealCategoryServiceImpl mealCategoryService;
    public MealServiceImpl mealService;
    public MenuServiceImpl menuService;
    public TableService tableService;
    public PocketOrderService pocketOrderService;

    /**
     * One OrderData is kept and refilled by getOrderData; applySelectedCourier also writes the
     * courier into it.
     */
    public OrderData orderData = new OrderData();
    /**
     * These defaults apply when the screen has no arguments: a plain quick order, with no table,
     * no order and no forced order type.
     */
    public int order_action_type = Constants.OrderActionType.QUICK_ORDER.getCode();
    public int orderTypeArg = -1;
    public long tableId = -1;
    public long orderId = -1;
    /**
     * This id is sent as the order to update; onCreate starts it at the edited order's id.
     */
    public long updatedOrderId = -1;
    /** QuickOrder, Table, PackageUpdate or OnlineUpdate: what the payment button leads to. */
    public String tagTableOrder = "QuickOrder";
    public long pendingDeliverCourierHistoryId = -1;
    /**
     * Set from the courier dialog through applySelectedCourier. getOrderData sends its username
     * and its latest user history id.
     */
    public User selectedCourier;

    /**
     * The digits typed on the keypad's special button; clearButton empties it.
     */
    public final StringBuilder specialButtonString = new StringBuilder();
    /**
     * The fixed quantity buttons: each button's text is parsed as the quantity it sets.
     */
    public final List<Button> buttons = new ArrayList<>();
    public final List<Button> buttonsOS = new ArrayList<>();
    /**
     * A copy of the cart for the summary adapter. refreshSummaryAdapter copies the cart in again,
     * so a cart change shows only after that call.
     */
    public final LinkedList<OrderCartItem> summaryList = new LinkedList<>();
    public QuickOrderSummaryAdapter summaryAdapter;
    public QuickOrderCartItemListener cartItemListener;
    /**
     * Categories in the pager's page order: page i shows the products of categoryList[i].
     */
    public final List<MealCategory> categoryList = new ArrayList<>();

    // Order type, search and product pages
    public LinearLayout llpos1;
    /**
     * llpaket1 is marked for a delivery order and llpaket3 for a take-away order; their clicks are
     * QuickOrderClickListener 0, 1 and 2.
     */
    public LinearLayout llpaket1;
    public LinearLayout llpaket2;
    public LinearLayout llpaket3;
    public ImageView paket1;
    public ImageView paket2;
    public ImageView paket3;
    public EditText edtSearch;
    public ImageButton imgBtnChangeView;
    /**
     * A second name for imgBtnChangeView; findViews sets both to the same view.
     */
    public ImageButton imBtnChangeView;
    /**
     * Opens the scale; its alpha shows whether a scale is connected.
     */
    public ImageView imgScale;
    public LinearLayout llBarcodeScanner;
    public SlidingTabLayout slidingTabLayout;

    // Keypad
    public Button btnSpecial;
    public Button btnSpecialOS;
    public Button btnDot;
    /**
     * Show the picked line's name and quantity next to the keypad.
     */
    public TextView txt_meal_quantity;
    public TextView tvMealName;

    // Order summary
    public SlidingUpPanelLayout mLayout;
    public ListView lvSummary;
    public TextView txtOrderSummary;
    public TextView tvtotal;
    public TextView tvMidSum;
    public TextView tvDiscount;
    public LinearLayout llTaxLine;
    public TextView tvTaxAmount;
    public TextView tvTotalAccount;
    public TextView totalPerCount;
    public TextView txtNumberOfCustomers;
    public EditText txtOrderNote;
    /**
     * The payment button; imgBtnPayment points to the same button.
     */
    public Button btnOrderPayment;
    public Button btnCancelOrder;
    public Button btnOptions;
    public LinearLayout llgetstack;
    public TextView txtStackCount;
    public LinearLayout llCustomerInfoGone;
    public TextView txtCustomerInfo;

    // Payment screen
    public LinearLayout llpos3;
    /**
     * llpos4 is the payment screen and llpos1 the product screen; the partial payment screen
     * llpartial replaces both while it is open.
     */
    public LinearLayout llpos4;
    public LinearLayout llx;
    /**
     * Tapping one of these boxes highlights it as the payment field being filled.
     */
    public LinearLayout llcash;
    public LinearLayout llcredit;
    public LinearLayout llMealPlug;
    public Button btnCashPayment;
    public Button btnCreditPayment;
    public Button btnMealPlugPayment;
    public TextView tvCashPaymentAmount;
    public TextView tvCashPaymentAmountDecimal;
    public TextView tvCreditPaymentAmount;
    public TextView tvCreditPaymentAmountDecimal;
    public TextView tvTicketPaymentAmount;
    public TextView tvTicketPaymentAmountDecimal;
    public TextView txtTicketPayment;
    public TextView tvRemainPayment;
    public TextView tvChangePayment;
    public TextView tvTotalPayment;
    public Button btnCompleteOrder;
    public Button btnFastPay;
    public Button btnPaymentBack;
    /** The payment screen's back button under the name the key listener uses (ReportFragmentOnKeyListener 3). */
    public Button btnbackPaymentScreen;
    /** Closes the expanded order panel (portrait). */
    public ImageButton imgBtnBack;
    /** The soft keyboard's state: a hardware barcode reader's keys are collected while it is closed. */
    public boolean isKeyboardOpen;
    /** The keys of a hardware barcode reader collected so far (ReportFragmentOnKeyListener 3). */
    public String barcode = "";
    /** The spinner that the shared handler closes (UserActivityHandler 10). */
    public android.app.ProgressDialog progressDialog;
    /** The payment button under the name the back from the partial payment clicks (QuickOrderClickListener 25). */
    public Button imgBtnPayment;
    /**
     * Opens the partial payment screen (QuickOrderClickListener 24).
     */
    public ImageButton imgBtnPartialPayment;

    // Partial payment screen
    public LinearLayout llpartial;
    public Button btnCashPaymentPartial;
    public Button btnCreditPaymentPartial;
    public Button btnMealPlugPaymentPartial;
    public TextView tvCashPaymentAmountPartial;
    public TextView tvCashPaymentAmountDecimalPartial;
    public TextView tvCreditPaymentAmountPartial;
    public TextView tvCreditPaymentAmountDecimalPartial;
    public TextView tvTicketPaymentAmountPartial;
    public TextView tvTicketPaymentAmountDecimalPartial;
    public TextView txtTicketPaymentPartial;
    public Button btnPayPartial;
    public Button btnBackPartial;
    /**
     * One row for each line still to pay; a tap pays one more of that line.
     */
    public ListView lvPartial;
    public TextView tvPartialTotal;

    /** The last weight read from the scale (ScaleDialog puts it on the keypad). */
    public String scaleamount;

    /** The barcode camera preview; none is started on this screen unless the scanner is opened. */
    public CameraPreview mPreview;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the values
     * come in through newInstance's arguments.
     */
    public QuickOrderFragment() {
    }

    /**
     * A screen that edits an order or adds to one.
     *
     * @param orderType  the Constants.OrderType of the order
     * @param actionType the Constants.OrderActionType (UPDATE, TABLE_ORDER_ADD ...)
     * @param tableId    the table, or -1
     * @param orderId    the order being edited, or -1
     */
    public static QuickOrderFragment newInstance(int orderType, int actionType, long tableId, long orderId) {
        QuickOrderFragment fragment = new QuickOrderFragment();
        // The values go into arguments instead of fields, so they survive the fragment being
        // recreated; onCreate reads them back.
        Bundle args = new Bundle();
        args.putInt("orderType", orderType);
        args.putInt("actionType", actionType);
        args.putLong("tableId", tableId);
        args.putLong("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    /** Landscape screens show the cart beside the products, portrait ones below them. */
    public static boolean isOrientationLandscape() {
        // False while the application context is not yet set.
        return MainApplicationContext.isLandscape();
    }

    /**
     * Writes an amount into a whole-part field and a decimal-part field: 12.5 shows "12" and "50".
     */
    public static void splitValues(double value, TextView whole, TextView decimal) {
        // The amount is formatted without grouping, so the only separator left is the decimal one.
        String formatted = Util.FormatDecimalNoGrouping(value);
        // Whichever of the last dot and the last comma comes later splits the text, which covers
        // both decimal separators: "12,50" splits at index 2 into "12" and "50".
        int dot = Math.max(formatted.lastIndexOf('.'), formatted.lastIndexOf(','));
        // An amount formatted without a decimal part leaves the decimal field empty.
        if (dot < 0) {
            whole.setText(formatted);
            decimal.setText("");
        } else {
            whole.setText(formatted.substring(0, dot));
            decimal.setText(formatted.substring(dot + 1));
        }
    }

    /** Whether lines are picked for a partial payment. */
    public static boolean hasPartialProducts() {
        return AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.size() > 0;
    }

    /** "KDV (%18) : 18,00 TL" for the tax line. */
    public static String formatTaxLabel(SaleTax saleTax, double taxAmountToShow) {
        return saleTax.getName() + " (%" + Util.FormatDecimal(saleTax.getPercent()) + ") : "
                + Util.formatPriceWithCurrencySymbol(taxAmountToShow);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen made without arguments keeps the field defaults, which is a new quick order.
        Bundle args = getArguments();
        if (args != null) {
            orderTypeArg = args.getInt("orderType", -1);
            order_action_type = args.getInt("actionType", Constants.OrderActionType.QUICK_ORDER.getCode());
            tableId = args.getLong("tableId", -1);
            orderId = args.getLong("orderId", -1);
            // An edit starts with the stored order's id as the one to update.
            updatedOrderId = orderId;
        }
        // The services come from the application's component, which must already exist when this
        // screen is created.
        settingsService = AppData.mainApplication.component.getSettingsService();
        userService = (UserServiceImpl) AppData.mainApplication.component.getUserService();
        propertyService = AppData.mainApplication.component.getPropertyService();
        mealService = (MealServiceImpl) AppData.mainApplication.component.getMealService();
        menuService = (MenuServiceImpl) AppData.mainApplication.component.getMenuService();
        tableService = AppData.mainApplication.component.getTableService();
        pocketOrderService = AppData.mainApplication.component.getPocketOrderService();
        mealCategoryService = new MealCategoryServiceImpl();

        // The presenters are made here, before onCreateView, because the listeners set there and
        // the cart listener call them.
        QuickOrderInteractor interactor = new QuickOrderInteractor();
        quickOrderPresenter = new QuickOrderPresenter(0, this, interactor);
        quickOrderCartPresenter = new QuickOrderCartPresenter(this, 0, new QuickOrderCartInteractor(), false);
        cartItemListener = new QuickOrderCartItemListener(this);

        // Maps the action to the tag: the three table actions share "Table", and any action not
        // listed falls back to "QuickOrder".
        if (order_action_type == Constants.OrderActionType.TABLE_QUICK_ORDER.getCode()
                || order_action_type == Constants.OrderActionType.TABLE_UPDATE.getCode()
                || order_action_type == Constants.OrderActionType.TABLE_ORDER_ADD.getCode()) {
            tagTableOrder = "Table";
        } else if (order_action_type == Constants.OrderActionType.PACKAGE_ORDER_UPDATE.getCode()) {
            tagTableOrder = "PackageUpdate";
        } else if (order_action_type == Constants.OrderActionType.ONLINE_ORDER_UPDATE.getCode()) {
            tagTableOrder = "OnlineUpdate";
        } else {
            tagTableOrder = "QuickOrder";
        }
        // The card view is the default until the view button picks a list.
        if (AppData.listOrCardQuickOrder == null) {
            AppData.listOrCardQuickOrder = Constants.ListType.CARD.getDescription();
        }
        // Clearing first leaves this screen as the only observer; onDestroy removes it again.
        AppData.mCashOrderProductObservers.clear();
        AppData.mCashOrderProductObservers.add(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of these steps matters: views must be found before listeners are set, and
        // categories must be loaded before the pager adapter counts its pages.
        View v = inflater.inflate(R.layout.fragment_quickorder, container, false);
        findViews(v);
        setListeners();
        loadCategories();
        // Type 0 makes the pager show this screen's product categories.
        mViewPager.setAdapter(new OrderProductsPagerAdapter(this, getChildFragmentManager(), 0));
        slidingTabLayout.setViewPager(mViewPager);

        // The adapter shows summaryList and is also given the cart list itself.
        summaryAdapter = new QuickOrderSummaryAdapter(requireActivity(), summaryList, AppData.ORDER_CART_ITEM_LIST, cartItemListener);
        lvSummary.setAdapter(summaryAdapter);

        // A new quick order keeps a delivery or take-away type already chosen; any other type
        // becomes a counter order.
        if (order_action_type == Constants.OrderActionType.QUICK_ORDER.getCode()) {
            if (AppData.orderType != Constants.OrderType.POCKET_ORDER.getCode()
                    && AppData.orderType != Constants.OrderType.REST_POCKET_ORDER.getCode()) {
                AppData.orderType = Constants.OrderType.REST_ORDER.getCode();
            }
        } else if (orderId > 0 && order_action_type != Constants.OrderActionType.TABLE_ORDER_ADD.getCode()) {
            // Items added to a table's order start from an empty cart: the order's own lines are
            // merged in when the addition is stored.
            loadOrderToEdit();
        }
        // A start time from an order already in progress is kept; cleanOrder sets it back to 0,
        // and then it is taken again here.
        if (AppData.orderStartedTime == 0) {
            AppData.orderStartedTime = System.currentTimeMillis();
        }
        // These calls come after any order is loaded, so the summary and totals show the edited
        // order's lines.
        setstackMenu();
        refreshSummaryAdapter();
        refreshOrderInfo();
        return v;
    }

    /**
     * Binds every view of the layout. Several fields get the same view under a second name
     * (imBtnChangeView, btnbackPaymentScreen, imgBtnPayment), so either name reaches the same
     * button.
     */
    private void findViews(View v) {
        llpos1 = v.findViewById(R.id.llpos1);
        llpaket1 = v.findViewById(R.id.llpaket1);
        llpaket2 = v.findViewById(R.id.llpaket2);
        llpaket3 = v.findViewById(R.id.llpaket3);
        paket1 = v.findViewById(R.id.paket1);
        paket2 = v.findViewById(R.id.paket2);
        paket3 = v.findViewById(R.id.paket3);
        edtSearch = v.findViewById(R.id.edtSearch);
        imgBtnChangeView = v.findViewById(R.id.imgBtnChangeView);
        imBtnChangeView = imgBtnChangeView;
        imgScale = v.findViewById(R.id.imgScale);
        // The scale icon is dimmed while no scale is connected.
        imgScale.setAlpha(com.fenmeria.util.scale.SerialUsbService.SERVICE_CONNECTED ? 1f : 0.5f);
        llBarcodeScanner = v.findViewById(R.id.llBarcodeScanner);
        slidingTabLayout = v.findViewById(R.id.sliding_tabs);
        // mViewPager is static, so the pager of the newest screen replaces any earlier one.
        mViewPager = v.findViewById(R.id.viewpager);

        btnSpecial = v.findViewById(R.id.btnSpecial);
        btnSpecialOS = v.findViewById(R.id.btnSpecialOS);
        btnDot = v.findViewById(R.id.btnDot);
        txt_meal_quantity = v.findViewById(R.id.txt_meal_quantity);
        tvMealName = v.findViewById(R.id.tvMealName);
        // The lists are cleared first because they are final fields of the fragment and outlive a
        // recreated view.
        buttons.clear();
        buttons.add(v.findViewById(R.id.btnNum1));
        buttons.add(v.findViewById(R.id.btnNum2));
        buttons.add(v.findViewById(R.id.btnNum3));
        buttons.add(v.findViewById(R.id.btnNum4));
        buttons.add(v.findViewById(R.id.btnNum5));
        buttonsOS.clear();
        buttonsOS.add(v.findViewById(R.id.btnNumOS1));
        buttonsOS.add(v.findViewById(R.id.btnNumOS2));

        mLayout = v.findViewById(R.id.sliding_layout);
        lvSummary = v.findViewById(R.id.lvSummary);
        txtOrderSummary = v.findViewById(R.id.txtOrderSummary);
        tvtotal = v.findViewById(R.id.tvtotal);
        tvMidSum = v.findViewById(R.id.tvMidSum);
        tvDiscount = v.findViewById(R.id.tvDiscount);
        llTaxLine = v.findViewById(R.id.llTaxLine);
        tvTaxAmount = v.findViewById(R.id.tvTaxAmount);
        tvTotalAccount = v.findViewById(R.id.tvTotalAccount);
        totalPerCount = v.findViewById(R.id.totalPerCount);
        txtNumberOfCustomers = v.findViewById(R.id.txtNumberOfCustomers);
        txtOrderNote = v.findViewById(R.id.txtOrderNote);
        btnOrderPayment = v.findViewById(R.id.btnOrderPayment);
        btnCancelOrder = v.findViewById(R.id.btnCancelOrder);
        btnOptions = v.findViewById(R.id.btnOptions);
        llgetstack = v.findViewById(R.id.llgetstack);
        txtStackCount = v.findViewById(R.id.txtStackCount);
        llCustomerInfoGone = v.findViewById(R.id.llCustomerInfoGone);
        txtCustomerInfo = v.findViewById(R.id.txtCustomerInfo);

        llpos3 = v.findViewById(R.id.llpos3);
        llpos4 = v.findViewById(R.id.llpos4);
        llx = v.findViewById(R.id.llx);
        llcash = v.findViewById(R.id.llcash);
        llcredit = v.findViewById(R.id.llcredit);
        llMealPlug = v.findViewById(R.id.llMealPlug);
        btnCashPayment = v.findViewById(R.id.btnCashPayment);
        btnCreditPayment = v.findViewById(R.id.btnCreditPayment);
        btnMealPlugPayment = v.findViewById(R.id.btnMealPlugPayment);
        tvCashPaymentAmount = v.findViewById(R.id.tvCashPaymentAmount);
        tvCashPaymentAmountDecimal = v.findViewById(R.id.tvCashPaymentAmountDecimal);
        tvCreditPaymentAmount = v.findViewById(R.id.tvCreditPaymentAmount);
        tvCreditPaymentAmountDecimal = v.findViewById(R.id.tvCreditPaymentAmountDecimal);
        tvTicketPaymentAmount = v.findViewById(R.id.tvTicketPaymentAmount);
        tvTicketPaymentAmountDecimal = v.findViewById(R.id.tvTicketPaymentAmountDecimal);
        txtTicketPayment = v.findViewById(R.id.txtTicketPayment);
        tvRemainPayment = v.findViewById(R.id.tvRemainPayment);
        tvChangePayment = v.findViewById(R.id.tvChangePayment);
        tvTotalPayment = v.findViewById(R.id.tvTotalPayment);
        btnCompleteOrder = v.findViewById(R.id.btnCompleteOrder);
        btnFastPay = v.findViewById(R.id.btnFastPay);
        btnPaymentBack = v.findViewById(R.id.btnPaymentBack);
        btnbackPaymentScreen = btnPaymentBack;
        imgBtnBack = v.findViewById(R.id.imgBtnBack);
        // Collapsing the sliding panel goes back from the expanded order panel to the products.
        imgBtnBack.setOnClickListener(view -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        imgBtnPayment = btnOrderPayment;
        imgBtnPartialPayment = v.findViewById(R.id.imgBtnPartialPayment);

        llpartial = v.findViewById(R.id.llpartial);
        btnCashPaymentPartial = v.findViewById(R.id.btnCashPaymentPartial);
        btnCreditPaymentPartial = v.findViewById(R.id.btnCreditPaymentPartial);
        btnMealPlugPaymentPartial = v.findViewById(R.id.btnMealPlugPaymentPartial);
        tvCashPaymentAmountPartial = v.findViewById(R.id.tvCashPaymentAmountPartial);
        tvCashPaymentAmountDecimalPartial = v.findViewById(R.id.tvCashPaymentAmountDecimalPartial);
        tvCreditPaymentAmountPartial = v.findViewById(R.id.tvCreditPaymentAmountPartial);
        tvCreditPaymentAmountDecimalPartial = v.findViewById(R.id.tvCreditPaymentAmountDecimalPartial);
        tvTicketPaymentAmountPartial = v.findViewById(R.id.tvTicketPaymentAmountPartial);
        tvTicketPaymentAmountDecimalPartial = v.findViewById(R.id.tvTicketPaymentAmountDecimalPartial);
        txtTicketPaymentPartial = v.findViewById(R.id.txtTicketPaymentPartial);
        // The ticket fields take the name of the payment type picked last, if there is one.
        if (AppData.payment_type != null) {
            txtTicketPayment.setText(AppData.payment_type);
            txtTicketPaymentPartial.setText(AppData.payment_type);
        }
        btnPayPartial = v.findViewById(R.id.btnPayPartial);
        btnBackPartial = v.findViewById(R.id.btnBackPartial);
        lvPartial = v.findViewById(R.id.lvPartial);
        tvPartialTotal = v.findViewById(R.id.tvPartialTotal);
    }

    /**
     * Most buttons get a QuickOrderClickListener or a QuickOrderFragmentClickListener whose number
     * selects the action. The same numbers (12, 14, 15) are used in both classes, on different
     * buttons.
     */
    private void setListeners() {
        llpaket1.setOnClickListener(new QuickOrderClickListener(this, 0));
        llpaket2.setOnClickListener(new QuickOrderClickListener(this, 1));
        llpaket3.setOnClickListener(new QuickOrderClickListener(this, 2));
        imgBtnChangeView.setOnClickListener(new QuickOrderClickListener(this, 9));
        imgScale.setOnClickListener(new QuickOrderFragmentClickListener(this, 16));

        // The number buttons set the quantity of the picked line, the special button takes typed digits.
        for (Button button : buttons) {
            button.setOnClickListener(view -> onNumberButton((Button) view));
        }
        for (Button button : buttonsOS) {
            button.setOnClickListener(view -> onNumberButton((Button) view));
        }
        // The dot is added to the typed digits shown on the special button, which
        // QuickOrderClickListener 99 handles.
        btnDot.setOnClickListener(view -> {
            specialButtonString.append(".");
            btnSpecial.setText(specialButtonString.toString());
        });
        btnSpecial.setOnClickListener(new QuickOrderClickListener(this, 99));

        // Each change to the search text rebuilds the search results and the pages.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchProducts(s.toString());
            }
        });

        btnOrderPayment.setOnClickListener(new QuickOrderFragmentClickListener(this, 14));
        btnCancelOrder.setOnClickListener(new QuickOrderClickListener(this, 12));
        btnOptions.setOnClickListener(new QuickOrderFragmentClickListener(this, 12));
        llgetstack.setOnClickListener(new QuickOrderClickListener(this, 20));
        txtNumberOfCustomers.setText("1");
        totalPerCount.setOnClickListener(new QuickOrderClickListener(this, 15));

        btnCashPayment.setOnClickListener(new QuickOrderClickListener(this, 23));
        btnCreditPayment.setOnClickListener(new QuickOrderClickListener(this, 18));
        btnMealPlugPayment.setOnClickListener(new QuickOrderClickListener(this, 17));
        // A long tap lists the payment types instead of paying by ticket; returning true consumes
        // it, so the normal click does not fire as well.
        btnMealPlugPayment.setOnLongClickListener(view -> {
            showPaymentTypes();
            return true;
        });
        llcash.setOnClickListener(view -> setViewOnFocusCash());
        llcredit.setOnClickListener(view -> setViewOnFocusCredit());
        llMealPlug.setOnClickListener(view -> setViewOnFocusTicket());
        tvCashPaymentAmount.setOnClickListener(new QuickOrderClickListener(this, 6));
        tvCashPaymentAmountDecimal.setOnClickListener(new QuickOrderClickListener(this, 4));
        btnCompleteOrder.setOnClickListener(new QuickOrderClickListener(this, 14));
        btnFastPay.setOnClickListener(new QuickOrderFragmentClickListener(this, 10));
        btnPaymentBack.setOnClickListener(new QuickOrderFragmentClickListener(this, 15));
        imgBtnPartialPayment.setOnClickListener(new QuickOrderClickListener(this, 24));

        btnCashPaymentPartial.setOnClickListener(new QuickOrderClickListener(this, 10));
        btnCreditPaymentPartial.setOnClickListener(new QuickOrderClickListener(this, 8));
        btnMealPlugPaymentPartial.setOnClickListener(new QuickOrderClickListener(this, 7));
        btnPayPartial.setOnClickListener(new QuickOrderClickListener(this, 26));
        btnBackPartial.setOnClickListener(new QuickOrderClickListener(this, 25));
        // The row position is an index into AppData.ORDER_CART_ITEM_LIST_PARTIAL, because
        // refreshPartialList builds the rows in that list's order.
        lvPartial.setOnItemClickListener((parent, view, position, id) -> payOneOfLine(position));

        // The payment amounts typed by the cashier are read when they change.
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change in any of the six fields reads all three amounts again and recomputes
                // the remainder.
                readPaymentAmounts();
            }
        };
        tvCashPaymentAmount.addTextChangedListener(amountWatcher);
        tvCashPaymentAmountDecimal.addTextChangedListener(amountWatcher);
        tvCreditPaymentAmount.addTextChangedListener(amountWatcher);
        tvCreditPaymentAmountDecimal.addTextChangedListener(amountWatcher);
        tvTicketPaymentAmount.addTextChangedListener(amountWatcher);
        tvTicketPaymentAmountDecimal.addTextChangedListener(amountWatcher);
    }

    /**
     * Reloaded each time the view is made, so category changes show when the screen is built
     * again.
     */
    private void loadCategories() {
        categoryList.clear();
        categoryList.addAll(mealCategoryService.getMealCategoryListWithPosition());
    }

    /** The products of a category page: meals of the category and menus of it. */
    public List<OrderProduct> getProductsOfCategory(int position) {
        List<OrderProduct> products = new ArrayList<>();
        // While a search has results, every page shows them whatever its position; the pager then
        // has only one page.
        if (!AppData.searchedOrderProductList.isEmpty()) {
            products.addAll(AppData.searchedOrderProductList);
            return products;
        }
        // A position outside the categories, including when there are none, gives an empty page.
        if (position < 0 || position >= categoryList.size()) {
            return products;
        }
        MealCategory category = categoryList.get(position);
        for (Meal meal : mealService.getMealList(category.getId())) {
            // Disabled meals (enabled 0) are left out. Type 1 marks a meal and type 0 a menu, a
            // split that QuickOrderCartInteractor's comparison also relies on.
            if (meal.getEnabled() == 0) {
                continue;
            }
            OrderProduct product = new OrderProduct();
            product.setType(1);
            product.setObject(meal);
            products.add(product);
        }
        // All menus are read and filtered by category here, after the meals, so a page lists its
        // meals first.
        for (Menu menu : menuService.getMenuList()) {
            if (menu.getCategoryId() == category.getId() && menu.getEnabled() != 0) {
                OrderProduct product = new OrderProduct();
                product.setType(0);
                product.setObject(menu);
                products.add(product);
            }
        }
        return products;
    }

    private void searchProducts(String text) {
        // The results go into the shared AppData list that getProductsOfCategory and the pager
        // read; an empty or blank text clears it, which brings the category pages back.
        AppData.searchedOrderProductList.clear();
        if (text != null && !text.trim().isEmpty()) {
            // Only meals are searched, by name, so menus never appear in the results.
            for (Meal meal : mealService.getMealFromSearch(text.trim(), "name")) {
                OrderProduct product = new OrderProduct();
                product.setType(1);
                product.setObject(meal);
                AppData.searchedOrderProductList.add(product);
            }
        }
        // The pager's getItemPosition returns POSITION_NONE, so this notify rebuilds every page
        // from the new list.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A product was tapped: a meal with options or a menu opens the product dialog, a plain meal
     * goes into the cart with quantity one.
     */
    public void onProductClicked(OrderProduct product) {
        // After the day was ended on the main register the shown page asks to start the day instead.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            // isDayEnd opens the start-day dialog itself when it returns true. Only the resumed
            // page asks, and the pager resumes only its current page.
            if (page instanceof OrderProductsContentFragment && page.isResumed() && ((OrderProductsContentFragment) page).isDayEnd()) {
                return;
            }
        }
        if (product.getType() == 1) {
            Meal meal = (Meal) product.getObject();
            logger.userAction("URUN tiklandi: " + meal.getMealName());
            // The last tapped product is kept in AppData: type 1 for a meal, 0 for a menu.
            AppData.lastClickedMealId = meal.getId();
            AppData.lastClickedMealType = 1;
            // A meal with any property items opens the dialog instead of going straight into the
            // cart.
            if (propertyService.getPropertyItemList(meal.getId()).size() > 0) {
                showProductDialog(meal.getId(), 1);
                return;
            }
            // A plain meal's line has quantity, paid quantity and total quantity all at 1, with no
            // ikram or zayi, and both totals equal the unit prices.
            OrderCartItem item = new OrderCartItem();
            item.setOrderProduct(product);
            item.setOrderContentDetail(new OrderContentDetail());
            item.setQuantity(1.0);
            item.setMainquantity(1.0);
            item.setTotalquantity(1.0);
            item.setUnitPrice(meal.getPrice());
            item.setUnitdiscountPrice(meal.getDiscountPrice());
            item.setUnitoptionPrice(0.0);
            item.setTotalPrice(meal.getPrice());
            item.setTotaldiscountPrice(meal.getDiscountPrice());
            // The line goes to the cart presenter, which onCreate gave a QuickOrderCartInteractor.
            quickOrderCartPresenter.addItem(item);
        } else {
            // A menu always opens the dialog, whatever it contains.
            Menu menu = (Menu) product.getObject();
            logger.userAction("MENU tiklandi: " + menu.getMenuName());
            AppData.lastClickedMealId = menu.getMenuId();
            AppData.lastClickedMealType = 0;
            showProductDialog(menu.getMenuId(), 0);
        }
    }

    private void showProductDialog(long itemId, int type) {
        // The dialog flag is set on the adapter class of the view in use, list or card; the type
        // is 1 for a meal and 0 for a menu.
        if (Constants.ListType.LIST.getDescription().equals(AppData.listOrCardQuickOrder)) {
            OrderProductListAdapter.isDialogOpened = true;
        } else {
            OrderProductCardAdapter.isDialogOpened = true;
        }
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // The dialog is shown on the activity's fragment manager, not on this fragment's child
        // manager.
        OrderProductDialog.newInstance(itemId, type, -1).show(transaction, "Menu");
    }

    private void onNumberButton(Button button) {
        String text = button.getText().toString();
        logger.userAction("MIKTAR BUTONU: " + text);
        // The button's text must parse as a number, or parseDouble throws.
        double quantity = Double.parseDouble(text);
        // The quantity applies to the line picked in the cart first, or else to the line just
        // added; with neither, it waits in selectedNumCount for the next product added.
        OrderCartItem item = AppData.selectedItemFromCart != null ? AppData.selectedItemFromCart : AppData.selectedItemToAddCart;
        if (item != null) {
            // The warning is checked against the line's ikram and zayi before its quantity is
            // changed.
            showIfNeedIkramZayiWarn(item.getZayiquantity() + item.getIkramquantity());
            quickOrderCartPresenter.numeratorProcess(item, quantity);
        } else {
            AppData.selectedNumCount = quantity;
        }
    }

    /** Reads the typed payment amounts and shows what is left or the change. */
    public void readPaymentAmounts() {
        cashPaymentAmount = readAmount(tvCashPaymentAmount, tvCashPaymentAmountDecimal);
        creditPaymentAmount = readAmount(tvCreditPaymentAmount, tvCreditPaymentAmountDecimal);
        ticketPaymentAmount = readAmount(tvTicketPaymentAmount, tvTicketPaymentAmountDecimal);
        updateRemaining();
    }

    /**
     * Dots and commas are dropped from the whole part, so "1.250" reads as 1250. The decimal part
     * is read as a fraction, so "5" is 0.5 and "50" is 0.50. If the whole part is not a number the
     * result is 0; if only the decimal part fails, the whole part is kept.
     */
    private static double readAmount(TextView whole, TextView decimal) {
        String w = whole.getText().toString().replace(".", "").replace(",", "").trim();
        String d = decimal.getText().toString().trim();
        double value = 0.0;
        try {
            if (!w.isEmpty()) {
                value = Double.parseDouble(w);
            }
            if (!d.isEmpty()) {
                value += Double.parseDouble("0." + d);
            }
        } catch (NumberFormatException e) {
            log.debug("payment amount not a number: {} {}", w, d);
        }
        return value;
    }

    private void updateRemaining() {
        // The amount due is the subtotal less the discount plus the tax. For example, price 100,
        // discount 10 and tax 5 give 95; paying 50 cash and 50 card leaves -5, which is shown as 5
        // change.
        double due = AppData.price - AppData.discountAmount + AppData.taxAmount;
        remainingAmount = Util.FormatDecimalDouble(Util.FormatDecimalDouble(due) - (cashPaymentAmount + creditPaymentAmount + ticketPaymentAmount));
        // A negative remainder is change to give back; a remainder of zero or more shows no
        // change.
        if (remainingAmount < 0) {
            tvChangePayment.setText(Util.formatPriceWithCurrencySymbol(-remainingAmount));
            tvRemainPayment.setText("-");
            checkTabletPaymentScreenBotNoRemain();
        } else if (remainingAmount == 0.0) {
            tvRemainPayment.setText("-");
            tvChangePayment.setText("-");
            checkTabletPaymentScreenBotNoChange();
        } else {
            tvRemainPayment.setText(Util.formatPriceWithCurrencySymbol(remainingAmount));
            tvChangePayment.setText("-");
            checkTabletPaymentScreenBotNoChange();
        }
        // The total shown is what was typed, which can be more than the amount due.
        tvTotalPayment.setText(Util.formatPriceWithCurrencySymbol(cashPaymentAmount + creditPaymentAmount + ticketPaymentAmount));
    }

    /** The order built from the cart and the payment screen, for the interactor. */
    public OrderData getOrderData() {
        // The amounts are read again first, so the order carries what the fields show now.
        readPaymentAmounts();
        // A table quick order is stored as a plain quick order, and other actions keep their code;
        // package and online edits become an update just below.
        orderData.setAction(order_action_type == Constants.OrderActionType.QUICK_ORDER.getCode()
                || order_action_type == Constants.OrderActionType.TABLE_QUICK_ORDER.getCode()
                ? Constants.OrderActionType.QUICK_ORDER.getCode() : order_action_type);
        if (order_action_type == Constants.OrderActionType.PACKAGE_ORDER_UPDATE.getCode()
                || order_action_type == Constants.OrderActionType.ONLINE_ORDER_UPDATE.getCode()) {
            orderData.setAction(Constants.OrderActionType.UPDATE.getCode());
        }
        orderData.setUpdatedOrderId(updatedOrderId);
        orderData.setNote(txtOrderNote.getText().toString());
        orderData.setCashPaymentAmount(cashPaymentAmount);
        orderData.setCreditPaymentAmount(creditPaymentAmount);
        orderData.setTicketPaymentAmount(ticketPaymentAmount);
        orderData.setRemainingAmoount(remainingAmount);
        if (llpartial != null && llpartial.getVisibility() == View.VISIBLE) {
            cashPaymentAmountPartial = readAmount(tvCashPaymentAmountPartial, tvCashPaymentAmountDecimalPartial);
            creditPaymentAmountPartial = readAmount(tvCreditPaymentAmountPartial, tvCreditPaymentAmountDecimalPartial);
            ticketPaymentAmountPartial = readAmount(tvTicketPaymentAmountPartial, tvTicketPaymentAmountDecimalPartial);
            // The partial remainder is the picked lines' price plus the tax, less the three
            // partial amounts. The tax used is the one updatePartialTaxUI last computed from
            // partialprice.
            remainingAmoountPartial = Util.FormatDecimalDouble(Util.FormatDecimalDouble(AppData.partialprice + AppData.taxAmount)
                    - (cashPaymentAmountPartial + creditPaymentAmountPartial + ticketPaymentAmountPartial));
        }
        orderData.setCashPaymentAmountPartial(cashPaymentAmountPartial);
        orderData.setCreditPaymentAmountPartial(creditPaymentAmountPartial);
        orderData.setTicketPaymentAmountPartial(ticketPaymentAmountPartial);
        orderData.setRemainingAmountPartial(remainingAmoountPartial);
        // A discount is sent only when it is positive; otherwise any earlier discount is cleared
        // from the reused OrderData.
        if (AppData.discountAmount > 0) {
            orderData.setDiscount(new Order.Discount(AppData.discountRef, AppData.discountAmount, AppData.discountPerc));
        } else {
            orderData.setDiscount(null);
        }
        // The tax is sent unless it was cancelled, carrying the amount meant for the database.
        if (AppData.saleTax != null && !AppData.isSaleTaxCanceled) {
            orderData.setTax(new Order.Tax(AppData.saleTax.getName(), AppData.taxAmounttoDB, AppData.saleTax.getPercent()));
        } else {
            orderData.setTax(null);
        }
        // Only a positive table id adds the table.
        if (tableId > 0 && tableService != null) {
            orderData.setTable(tableService.getTable(tableId));
        }
        if (selectedCourier != null) {
            orderData.setCourier(selectedCourier.getUsername());
            // The courier's history id is looked up when the order data is built.
            orderData.setCourierHistoryId(userService.getMaxUserHistroyId(selectedCourier.getId()));
        }
        return orderData;
    }

    /** An order carrying only the screen's sale tax, for CalculationHelper. */
    public Order getOrderForTaxCalculation() {
        // The tax amount is left at 0, since only the name and the percent feed the calculation.
        // The screen's tax is used before the default one, and no tax is used while sale tax is
        // disabled.
        Order.Tax tax = null;
        SaleTax saleTax = AppData.saleTax != null ? AppData.saleTax : settingsService.getDefaultSaletax();
        if (saleTax != null && AppData.isSaleTaxEnable) {
            tax = new Order.Tax(saleTax.getName(), 0.0, saleTax.getPercent());
        }
        return new OrderBuilder().id(-1).tax(tax).build();
    }

    /**
     * The three tax amounts are stored in AppData, where the totals and getOrderData read them.
     * Without an applied tax the tax line is hidden but keeps its space (INVISIBLE).
     */
    public void applyTaxResultAndUpdateUI(TaxCalculationResult result) {
        AppData.taxAmount = result.taxAmount;
        AppData.taxAmounttoDB = result.taxAmountToDB;
        AppData.taxAmounttoShow = result.taxAmountToShow;
        if (result.appliedSaleTax != null) {
            // The applied tax replaces AppData.saleTax, so the next calculation starts from it.
            AppData.saleTax = result.appliedSaleTax;
            llTaxLine.setVisibility(View.VISIBLE);
            tvTaxAmount.setText(formatTaxLabel(result.appliedSaleTax, result.taxAmountToShow));
        } else {
            llTaxLine.setVisibility(View.INVISIBLE);
        }
    }

    /** The table's open order, for a partial payment of a table order. */
    public Order getMainOrder(TableModel table) {
        // No table, or a table without an order id, gives null; a failed read is logged and also
        // gives null.
        if (table == null || table.getOrderId() <= 0) {
            return null;
        }
        try {
            return AppData.mainApplication.component.getOrderService().getOrder(table.getOrderId());
        } catch (ReposException e) {
            logger.recordException("getMainOrder", Util.getErrorMsg(e), e);
            return null;
        }
    }

    public void refreshSummaryAdapter() {
        // The copy is rebuilt whole each time; a null adapter means the view is not made yet.
        summaryList.clear();
        summaryList.addAll(AppData.ORDER_CART_ITEM_LIST);
        if (summaryAdapter != null) {
            summaryAdapter.notifyDataSetChanged();
        }
    }

    public void refreshOrderInfo() {
        refreshOrderInfo(null);
    }

    /** Recomputes the totals and the tax, and shows them. */
    public void refreshOrderInfo(OrderCartItem selectedItem) {
        // Before the view is made the fields are null, so nothing is done.
        if (tvtotal == null) {
            return;
        }
        // The subtotal is summed first, because the tax is computed from it less the discount.
        QuickOrderCartInteractor.getTotalPrice();
        TaxCalculationResult result = com.fenmeria.calculationManager.CalculationHelper.calculateTaxAmount(
                getOrderForTaxCalculation(), AppData.price - AppData.discountAmount, settingsService,
                AppData.isSaleTaxCanceled, AppData.isSaleTaxSelected);
        applyTaxResultAndUpdateUI(result);
        tvtotal.setText("(" + LoginActivity.getStringResources().getString(R.string.Subtotal) + " : "
                + Util.formatPriceWithCurrencySymbol(AppData.price) + ")");
        tvMidSum.setText(LoginActivity.getStringResources().getString(R.string.Total) + " : "
                + Util.formatPriceWithCurrencySymbol(AppData.price));
        tvDiscount.setText(LoginActivity.getStringResources().getString(R.string.Discount_Amount) + " "
                + Util.formatPriceWithCurrencySymbol(AppData.discountAmount));
        tvTotalAccount.setText(LoginActivity.getStringResources().getString(R.string.Amount_to_Paid) + " : "
                + Util.formatPriceWithCurrencySymbol(AppData.price - AppData.discountAmount + AppData.taxAmount));
        txtOrderSummary.setText(LoginActivity.getStringResources().getString(R.string.Order_Summary)
                + " (" + AppData.ORDER_CART_ITEM_LIST.size() + ")");
        // The guest count comes from the text: a value below 1 counts as 1, and text that is not a
        // number is reset to "1". With 95 due and 4 guests, 23.75 is shown for each.
        int customers = 1;
        try {
            customers = Math.max(1, Integer.parseInt(txtNumberOfCustomers.getText().toString()));
        } catch (NumberFormatException e) {
            txtNumberOfCustomers.setText("1");
        }
        totalPerCount.setText(LoginActivity.getStringResources().getString(R.string.Guest) + " : "
                + Util.formatPriceWithCurrencySymbol((AppData.price - AppData.discountAmount + AppData.taxAmount) / customers));
        // A null line (the no-argument form) leaves the keypad's name and quantity as they are.
        if (selectedItem != null) {
            tvMealName.setText(productName(selectedItem));
            txt_meal_quantity.setText(Util.FormatDecimalForQuantity(selectedItem.getQuantity()));
        }
        // The remainder follows the new total, while the payment amounts stay as typed.
        updateRemaining();
    }

    /**
     * Any product that is not a Meal is treated as a Menu.
     */
    private static String productName(OrderCartItem item) {
        Object object = item.getOrderProduct().getObject();
        if (object instanceof Meal) {
            return ((Meal) object).getMealName();
        }
        return ((Menu) object).getMenuName();
    }

    /** The cart is emptied and the screen set for the next order, a counter order. */
    public void cleanOrderScreen() {
        // The order data is cleared first, then the customer, then the payment fields.
        cleanOrder();
        cleanCustomerInfos();
        cleanPanelOrderInfo();
        // The screen goes back to a counter order, whatever type the last order had.
        AppData.orderType = Constants.OrderType.REST_ORDER.getCode();
        // llpos4 is null before the view is made, and then only the data is cleared.
        if (llpos4 != null) {
            cleanOrderType();
            // Passing null leaves all three order-type boxes unmarked.
            selectOrderType(null);
            llpos4.setVisibility(View.GONE);
            llpartial.setVisibility(View.GONE);
            llpos1.setVisibility(View.VISIBLE);
        }
    }

    public void cleanOrder() {
        // Resets the cart, both partial lists, the picked lines, the keypad quantity, the totals,
        // the discount and the tax; the customer and courier stay until cleanCustomerInfos.
        AppData.ORDER_CART_ITEM_LIST.clear();
        AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear();
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear();
        AppData.selectedItemFromCart = null;
        AppData.selectedItemToAddCart = null;
        // -1 is not above 0, so no keypad quantity is waiting for the next product.
        AppData.selectedNumCount = -1.0;
        AppData.price = 0.0;
        AppData.partialprice = 0.0;
        AppData.discountAmount = 0.0;
        AppData.discountPerc = 0.0;
        AppData.discountRef = "";
        AppData.discount = null;
        AppData.taxAmount = 0.0;
        AppData.taxAmounttoDB = 0.0;
        AppData.taxAmounttoShow = 0.0;
        AppData.isSaleTaxCanceled = false;
        AppData.isSaleTaxSelected = false;
        AppData.isLendingOrder = false;
        AppData.orderStartedTime = 0;
        cashPaymentAmount = 0.0;
        creditPaymentAmount = 0.0;
        ticketPaymentAmount = 0.0;
        remainingAmount = 0.0;
        if (txtOrderNote != null) {
            txtOrderNote.setText("");
        }
        // The list and totals are refreshed last, so the empty cart and the zero totals show.
        clearButton();
        refreshSummaryAdapter();
        refreshOrderInfo();
    }

    public void cleanCustomerInfos() {
        AppData.customer = null;
        AppData.customerAddress = null;
        selectedCourier = null;
        if (txtCustomerInfo != null) {
            txtCustomerInfo.setText("");
        }
    }

    /** Empties the payment amounts. */
    public void cleanPanelOrderInfo() {
        // Before the view is made the fields are null, and the amounts are left as they are.
        if (tvCashPaymentAmount == null) {
            return;
        }
        tvCashPaymentAmount.setText("");
        tvCashPaymentAmountDecimal.setText("");
        tvCreditPaymentAmount.setText("");
        tvCreditPaymentAmountDecimal.setText("");
        tvTicketPaymentAmount.setText("");
        tvTicketPaymentAmountDecimal.setText("");
        cashPaymentAmount = 0.0;
        creditPaymentAmount = 0.0;
        ticketPaymentAmount = 0.0;
        // With the amounts at zero, the remainder is the whole amount due.
        updateRemaining();
    }

    /** The keypad's typed digits are cleared. */
    public void clearButton() {
        specialButtonString.setLength(0);
        if (btnSpecial != null) {
            btnSpecial.setText("");
            btnSpecial.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        }
    }

    /** Every payment type shown: the first enabled one takes the whole amount. */
    public void selectFirstEnabledPaymentType() {
        // Cash is filled directly; for card and ticket, the button's own click listener is run
        // instead.
        if (btnCashPayment.isEnabled()) {
            setViewOnFocusCash();
            updateSinglePaymentAmount(Util.FormatDecimalDouble(AppData.price - AppData.discountAmount + AppData.taxAmount));
        } else if (btnCreditPayment.isEnabled()) {
            btnCreditPayment.performClick();
        } else if (btnMealPlugPayment.isEnabled()) {
            btnMealPlugPayment.performClick();
        }
    }

    /** The whole amount goes to cash, the other fields are emptied. */
    public void updateSinglePaymentAmount(double amount) {
        // The amount is split into the whole-part and decimal-part fields that readAmount reads
        // back.
        splitValues(amount, tvCashPaymentAmount, tvCashPaymentAmountDecimal);
        tvCreditPaymentAmount.setText("");
        tvCreditPaymentAmountDecimal.setText("");
        tvTicketPaymentAmount.setText("");
        tvTicketPaymentAmountDecimal.setText("");
        readPaymentAmounts();
    }

    public void updatePaymentInfoAndCloseKeyboard() {
        readPaymentAmounts();
        closeKeyboard();
    }

    public void updatePartialTaxUI() {
        // The partial screen's tax is computed from the picked lines' price alone, not from the
        // cart less its discount, and it replaces the tax held in AppData.
        TaxCalculationResult result = com.fenmeria.calculationManager.CalculationHelper.calculateTaxAmount(
                getOrderForTaxCalculation(), AppData.partialprice, settingsService,
                AppData.isSaleTaxCanceled, AppData.isSaleTaxSelected);
        applyTaxResultAndUpdateUI(result);
    }

    private void closeKeyboard() {
        View view = getView();
        // Does nothing once the view is gone.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void openCustomOrDefaultKeyboard() {
        // The setting decides whether typing starts in the decimal field or the whole-part field
        // of cash.
        TextView target = AppData.isCustomKeybordAmountDecimalEnable ? tvCashPaymentAmountDecimal : tvCashPaymentAmount;
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(target, 0);
    }

    private void focus(View selected) {
        // Only one box is highlighted at a time: the chosen box gets the colour and the other two
        // turn transparent.
        for (View v : new View[]{llcash, llcredit, llMealPlug}) {
            v.setBackgroundColor(v == selected ? Color.rgb(13, 95, 145) : Color.TRANSPARENT);
        }
    }

    public void setViewOnFocusCash() {
        focus(llcash);
    }

    public void setViewOnFocusCredit() {
        focus(llcredit);
    }

    public void setViewOnFocusTicket() {
        focus(llMealPlug);
    }

    /**
     * The partial variants highlight the same three boxes as the full payment screen.
     */
    public void setViewOnFocusCashPartial() {
        focus(llcash);
    }

    public void setViewOnFocusCreditPartial() {
        focus(llcredit);
    }

    public void setViewOnFocusTicketPartial() {
        focus(llMealPlug);
    }

    /** The payment screen's top: the amount due. */
    public void createTabletPaymentScreenTop() {
        // Shows the same amount due that refreshOrderInfo computes.
        tvTotalAccount.setText(LoginActivity.getStringResources().getString(R.string.Amount_to_Paid) + " : "
                + Util.formatPriceWithCurrencySymbol(AppData.price - AppData.discountAmount + AppData.taxAmount));
    }

    /** Nothing is left to pay: the change is shown. */
    public void checkTabletPaymentScreenBotNoRemain() {
        // The colours mark whether the remainder or the change is the figure that counts.
        tvRemainPayment.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        tvChangePayment.setTextColor(Color.rgb(13, 95, 145));
    }

    /** No change is given: the amount left is shown. */
    public void checkTabletPaymentScreenBotNoChange() {
        tvRemainPayment.setTextColor(Color.rgb(13, 95, 145));
        tvChangePayment.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
    }

    public void createSlidingDragViewClosed() {
        if (mLayout != null) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * The partial payment screen: the lines still to pay are listed; each tap on a line puts one
     * more of it into the partial payment (AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID).
     */
    public void openPartialPaymentScreenQuickOrder() {
        ((QuickOrderInteractor) quickOrderPresenter.zzb).createOrderCartItemListForPartialPayment(false);
        // A new partial payment starts with nothing picked and a partial price of zero; the
        // interactor has already filled the partial list.
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear();
        AppData.partialprice = 0.0;
        llpos4.setVisibility(View.GONE);
        llpos1.setVisibility(View.GONE);
        llpartial.setVisibility(View.VISIBLE);
        // The rows and the partial tax are shown straight away.
        refreshPartialList();
    }

    /** One more of the line at this position of the partial list is paid now. */
    public void payOneOfLine(int position) {
        // The paid entry is found by position, so positions must be unique within the partial
        // list.
        OrderCartItem line = AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position);
        OrderCartItem paid = null;
        for (OrderCartItem item : AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID) {
            if (item.getPosition() == line.getPosition()) {
                paid = item;
            }
        }
        double alreadyPaid = paid == null ? 0.0 : paid.getPaidquantity();
        // Only the paid-for quantity (mainquantity) can be paid, and taps beyond it do nothing.
        // For example, a line of 3 with 1 ikram has mainquantity 2, so the third tap is ignored.
        if (alreadyPaid + 1 > line.getMainquantity()) {
            return;
        }
        logger.userAction("Kismi odemeye eklendi: " + productName(line));
        if (paid == null) {
            // The first tap on a line adds a new OrderCartItem made from it, with its paid
            // quantity starting at 0.
            paid = new OrderCartItem(line);
            paid.setPaidquantity(0.0);
            AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.add(paid);
        }
        paid.setPaidquantity(alreadyPaid + 1);
        // The discounted unit price is used when the line has a discount total, and the option
        // price is added on top: unit 10 and option 2 add 12 per tap.
        double unit = line.getTotaldiscountPrice() > 0 ? line.getUnitdiscountPrice() : line.getUnitPrice();
        AppData.partialprice += unit + line.getUnitoptionPrice();
        refreshPartialList();
    }

    private void refreshPartialList() {
        // Each row reads as the name, then the paid quantity over the payable one, such as "1 /
        // 2".
        List<String> rows = new ArrayList<>();
        for (OrderCartItem line : AppData.ORDER_CART_ITEM_LIST_PARTIAL) {
            double paid = 0.0;
            for (OrderCartItem item : AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID) {
                if (item.getPosition() == line.getPosition()) {
                    paid = item.getPaidquantity();
                }
            }
            rows.add(productName(line) + "  " + Util.FormatDecimalForQuantity(paid) + " / "
                    + Util.FormatDecimalForQuantity(line.getMainquantity()));
        }
        // A new adapter is made each time, and tap positions follow the partial list's order.
        lvPartial.setAdapter(new android.widget.ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        // The tax is recomputed before the total, because the total includes it.
        updatePartialTaxUI();
        tvPartialTotal.setText(LoginActivity.getStringResources().getString(R.string.Amount_to_Paid) + " : "
                + Util.formatPriceWithCurrencySymbol(AppData.partialprice + AppData.taxAmount));
    }

    /** The host's toolbar shows the screen that comes next: its icon and title. */
    public void manageActionBar(int drawable, String title) {
        // Does nothing once the fragment has left its activity, and toolbar views that are missing
        // are skipped.
        if (getActivity() == null) {
            return;
        }
        View imgMenu = getActivity().findViewById(R.id.imgMenu);
        TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
        if (imgMenu != null) {
            imgMenu.setBackground(ContextCompat.getDrawable(requireContext(), drawable));
        }
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    /** The picked line is shown with the keypad. */
    public void createLeftSideOrderSummaryWithNumerator() {
        // The line picked from the cart is shown on the keypad, if there is one.
        OrderCartItem item = AppData.selectedItemFromCart;
        if (item != null) {
            tvMealName.setText(productName(item));
            txt_meal_quantity.setText(Util.FormatDecimalForQuantity(item.getQuantity()));
        }
        refreshSummaryAdapter();
    }

    /** Changing the quantity of a line with ikram or zayi resets them; the cashier is told. */
    public void showIfNeedIkramZayiWarn(double ikramZayiQuantity) {
        // Only a line with some ikram or zayi gives the warning.
        if (ikramZayiQuantity > 0) {
            android.widget.Toast.makeText(requireContext(),
                    LoginActivity.getStringResources().getString(R.string.ikram_zayi_reset_warn),
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** Parked orders: the button shows how many are waiting. */
    public void setstackMenu() {
        if (llgetstack == null) {
            return;
        }
        // The button is hidden while no order is parked.
        if (AppData.orderStack.size() > 0) {
            llgetstack.setVisibility(View.VISIBLE);
            txtStackCount.setText(String.valueOf(AppData.orderStack.size()));
        } else {
            llgetstack.setVisibility(View.GONE);
        }
    }

    /** The three order-type boxes back to unselected. */
    public void cleanOrderType() {
        // Resets the three paket images, not the boxes that selectOrderType marks, and switches
        // delivery off.
        paket1.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.border_blue_checkbox_flu_big));
        paket2.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.border_blue_checkbox_flu_big));
        paket3.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.border_blue_checkbox_flu_big));
        AppData.isPocketOrderEnable = false;
    }

    private void selectOrderType(LinearLayout selected) {
        // The chosen box is marked and the others are unmarked; null, or a view that is not one of
        // the three, leaves all of them unmarked.
        for (LinearLayout box : new LinearLayout[]{llpaket1, llpaket2, llpaket3}) {
            box.setBackground(ContextCompat.getDrawable(requireContext(),
                    box == selected ? R.drawable.border_blue_checkbox_big : R.drawable.border_blue_checkbox_flu_big));
        }
    }

    /** KURYE: a delivery order; its customer and address are picked, then its courier. */
    public void setScreenForAddressOrder() {
        // The order matters: the type is reset first, then delivery is switched on again.
        cleanOrderType();
        selectOrderType(llpaket1);
        AppData.isPocketOrderEnable = true;
        AppData.orderType = Constants.OrderType.POCKET_ORDER.getCode();
        openPocketOrderScreen();
        // A customer is asked for first; the courier list opens only when there is a customer and
        // no courier yet.
        if (AppData.customer == null) {
            com.fenmeria.util.customerutil.CustomerPicker picker = com.fenmeria.util.customerutil.CustomerPicker.newInstance(0,
                    LoginActivity.getStringResources().getString(R.string.selectCustomer));
            picker.listener = new CustomerPickedListener(this, picker);
            picker.show(requireActivity().getSupportFragmentManager().beginTransaction(), "CUSTOMER_PICKER");
        } else if (selectedCourier == null) {
            showCourierDialog();
        }
    }

    /** The delivery's courier, one of the courier users (QuickOrderInteractorOnDialogItemClick 1). */
    public void showCourierDialog() {
        // With no courier users, no dialog opens.
        List<User> couriers = userService.getUserList(Constants.RoleCode.COURIER.getDescription());
        if (couriers.isEmpty()) {
            return;
        }
        // The map ties each list row to its courier by index, for the click handler.
        java.util.HashMap<Object, Object> map = new java.util.HashMap<>();
        String[] names = new String[couriers.size()];
        for (int i = 0; i < couriers.size(); i++) {
            map.put(i, couriers.get(i));
            names[i] = couriers.get(i).getUsername();
        }
        new android.app.AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                .setTitle(LoginActivity.getStringResources().getString(R.string.Hint_Customer_Courier))
                .setItems(names, new QuickOrderInteractorOnDialogItemClick(map, quickOrderPresenter, 1))
                .create().show();
    }

    /** GEL AL: the customer takes the order away. */
    public void setScreenForRestOrder() {
        // Take-away uses no customer, so the customer box closes.
        cleanOrderType();
        selectOrderType(llpaket3);
        AppData.orderType = Constants.OrderType.REST_POCKET_ORDER.getCode();
        llCustomerInfoGone.setVisibility(View.GONE);
    }

    public void openPocketOrderScreen() {
        llCustomerInfoGone.setVisibility(View.VISIBLE);
    }

    /** The picked customer and address on the screen. */
    public void setUpdatedCustomer() {
        if (AppData.customer != null) {
            // The address goes on a second line when one is picked.
            StringBuilder sb = new StringBuilder(AppData.customer.getName());
            if (AppData.customerAddress != null) {
                sb.append("\n").append(AppData.customerAddress.getAddress());
            }
            txtCustomerInfo.setText(sb.toString());
        } else {
            txtCustomerInfo.setText("");
        }
    }

    /** The customer box opens or closes by its tag. */
    public void HideOrInitiateCustomerInfo() {
        // A box with no tag counts as open, so the first call closes it.
        if ("Closed".equals(llCustomerInfoGone.getTag())) {
            llCustomerInfoGone.setVisibility(View.VISIBLE);
            llCustomerInfoGone.setTag("Opened");
        } else {
            llCustomerInfoGone.setVisibility(View.GONE);
            llCustomerInfoGone.setTag("Closed");
        }
    }

    /**
     * A long tap on the ticket button lists the payment types: the picked one is what the ticket
     * field takes from then on (LoginActivityClickListener 5).
     */
    public void showPaymentTypes() {
        QuickOrderInteractor interactor = (QuickOrderInteractor) quickOrderPresenter.zzb;
        // inject runs on the interactor before AppData.paymentTypeList is read.
        interactor.inject();
        java.util.HashMap<Integer, Payment_Type> types = new java.util.HashMap<>();
        List<String> names = new ArrayList<>();
        for (Payment_Type type : AppData.paymentTypeList) {
            // The keys are row indexes, so a tapped row maps to its payment type.
            types.put(names.size(), type);
            names.add(type.getName());
        }
        new android.app.AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                .setTitle(LoginActivity.getStringResources().getString(R.string.selectpaymenttype))
                .setItems(names.toArray(new String[0]), new LoginActivityClickListener(interactor, 5, types, quickOrderPresenter))
                .create().show();
    }

    public void applySelectedCourier(User user) {
        selectedCourier = user;
        if (user != null) {
            orderData.setCourier(user.getUsername());
        }
    }

    /** The no-scale dialog's settings button: the role's screen opens its settings (goSettings). */
    public void openScaleSettings() {
        logger.userAction("TERAZI AYARLARI tiklandi");
        // Starts the host activity's own class again, with the flag extra set to 1.
        startActivity(new android.content.Intent(requireActivity(), requireActivity().getClass()).putExtra("goSettings", 1));
    }

    /** The no-scale dialog's help button: the role's screen opens its help (goHelp). */
    public void openScaleHelp() {
        logger.userAction("TERAZI YARDIM tiklandi");
        startActivity(new android.content.Intent(requireActivity(), requireActivity().getClass()).putExtra("goHelp", 1));
    }

    /**
     * Back from the payment or partial payment screen goes to the products and is consumed
     * (false); anywhere else the host handles it (true).
     */
    @Override
    public boolean onBackPressed() {
        // The back buttons' own click handlers do the return, so the system back key acts just as
        // they do.
        if (llpartial != null && llpartial.getVisibility() == View.VISIBLE) {
            btnBackPartial.performClick();
            return false;
        }
        if (llpos4 != null && llpos4.getVisibility() == View.VISIBLE) {
            btnPaymentBack.performClick();
            return false;
        }
        return true;
    }

    /**
     * The order being edited: its type and note; its lines go into the cart unless the screen that
     * opened this one already put them there.
     */
    private void loadOrderToEdit() {
        Order order;
        try {
            // A failed read is logged and nothing is loaded.
            order = AppData.mainApplication.component.getOrderService().getOrder(orderId);
        } catch (ReposException e) {
            logger.recordException("loadOrderToEdit", Util.getErrorMsg(e), e);
            return;
        }
        if (order != null) {
            // An order type passed in the arguments is used before the order's stored type.
            AppData.orderType = orderTypeArg >= 0 ? orderTypeArg : order.getOrderType();
            // Lines already in the cart are kept and not loaded again.
            if (AppData.ORDER_CART_ITEM_LIST.isEmpty()) {
                if (order.getOrderItemList() == null) {
                    // An order with no item list is given an empty one before it is turned into
                    // cart lines.
                    order.setOrderItemList(new ArrayList<>());
                }
                quickOrderPresenter.createOrderCartItemListFromOrder(order);
            }
            if (order.getOrderNote() != null) {
                txtOrderNote.setText(order.getOrderNote());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The observer list is shared AppData, so the screen removes itself here; otherwise it
        // would stay on the list after it is destroyed.
        AppData.mCashOrderProductObservers.remove(this);
        super.onDestroy();
    }

    /** The barcode camera preview of the scanner box. */
    public static class CameraPreview {
        public void release() {
        }
    }

    /** Keeps the orientation question in one place for the static helpers. */
    static final class MainApplicationContext {
        static boolean isLandscape() {
            // False while the application context is not set.
            return com.fenmeria.cloud.dagger.MainApplication.appContext != null
                    && com.fenmeria.cloud.dagger.MainApplication.appContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * The category pager, shared by several screens; the third argument picks the screen (its
     * pages): 0 the quick order's products per meal category, 2 the stock review's meal
     * categories (StockStatusFragment), 3 the table categories of table management, 4 the roles
     * of user management.
     */
    public static class OrderProductsPagerAdapter extends FragmentStatePagerAdapter {

        private final Fragment parentFragment;
        private final int type;

        public OrderProductsPagerAdapter(Fragment fragment, FragmentManager fm, int behavior) {
            // Only the current page is resumed, and onProductClicked relies on this to find the
            // page on show. The constructor's third argument becomes the screen type, not the
            // pager's behaviour.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.parentFragment = fragment;
            this.type = behavior;
        }

        private QuickOrderFragment host() {
            // Valid only for type 0, where the parent is a QuickOrderFragment.
            return (QuickOrderFragment) parentFragment;
        }

        /** The tabs of the stock review, table management or user management screen. */
        private List<?> tabs() {
            // Any type other than 2 or 3 reads the user management tabs, so it is called only for
            // types 2 to 4.
            switch (type) {
                case 2:
                    return ((StockStatusFragment) parentFragment).mTabs;
                case 3:
                    return ((TableManagementFragment) parentFragment).mTabs;
                default:
                    return ((UserManagementFragment) parentFragment).getMTabs();
            }
        }

        @Override
        public int getCount() {
            // Types 2 to 4 have one page per tab. Type 0 has a single page while a search has
            // results, and otherwise one page per category.
            if (type >= 2) {
                return tabs().size();
            }
            if (!AppData.searchedOrderProductList.isEmpty()) {
                return 1;
            }
            return host().categoryList.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (type) {
                case 2: {
                    // Each page gets its tab item's colour and title.
                    StockStatusFragment$SamplePagerItem item = (StockStatusFragment$SamplePagerItem) tabs().get(position);
                    return StockContentFragment.newInstance(position, item.color, item.title);
                }
                case 3: {
                    TableManagementContentFragment.SamplePagerItem item = (TableManagementContentFragment.SamplePagerItem) tabs().get(position);
                    return TableManagementContentFragment.newInstance(position, item.mIndicatorColor, item.mTitle);
                }
                case 4: {
                    UserManagementContentFragment.SamplePagerItem item = (UserManagementContentFragment.SamplePagerItem) tabs().get(position);
                    return UserManagementContentFragment.newInstance(position, item.mIndicatorColor, item.mTitle);
                }
                default:
                    break;
            }
            // Type 0, and any type not handled above, gets a product page for the position, which
            // reads its products from the parent.
            OrderProductsContentFragment page = new OrderProductsContentFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            page.setArguments(bundle);
            return page;
        }

        /** Pages are made again on every change (the screens read their lists again). */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (type) {
                case 2:
                    return ((StockStatusFragment$SamplePagerItem) tabs().get(position)).title;
                case 3:
                    return ((TableManagementContentFragment.SamplePagerItem) tabs().get(position)).mTitle;
                case 4:
                    return ((UserManagementContentFragment.SamplePagerItem) tabs().get(position)).mTitle;
                default:
                    break;
            }
            // While a search is shown, the only page is titled with the search hint.
            if (!AppData.searchedOrderProductList.isEmpty()) {
                return LoginActivity.getStringResources().getString(R.string.Hint_Search_Tablet);
            }
            return host().categoryList.get(position).getCategoryName();
        }
    }

}
