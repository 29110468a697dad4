/*
 * Coordinates the table orders screen. onCreate takes the services from the app component and
 * builds the presenter. onCreateView binds every view and wires buttons and amount fields to
 * listener classes by numeric id. onViewCreated builds one pager page per table category and, when
 * opened with a table id, shows that table. Choosing a table runs onDataChanged, which loads the
 * order, puts its amount due into AppData.price and fills the right-hand panel; the payment panels
 * then keep their entered amounts in the static fields and recompute the remainder on every
 * change. clearScreen resets the panels and shared amounts, and onDestroyView unregisters the
 * fragment from both observer lists.
 */
package com.fenmeria.activity.tableorders;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderData;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.calculationManager.CalculationHelper;
import com.fenmeria.cashObserver.CashPartialObserver;
import com.fenmeria.cashObserver.CashTableObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.SaleTax;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.CustomerService;
import com.fenmeria.services.MealService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.SlidingTabLayout;
import com.fenmeria.util.Util;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.firebase.auth.FirebaseAuth;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Table orders: the tables of each table category in tabs (TableOrdersContentFragment pages), and
 * beside them the chosen table's order (its items and actions), the payment panel and the partial
 * payment panel. A table card or row tells this fragment about the chosen table through
 * CashTableObserver; the partial payment list tells it about the paid items through
 * CashPartialObserver. The work is done by TableOrdersPresenter and TableOrdersInteractor.
 *
 * Order amounts are stored in hundredths; the amounts entered on the payment panels are in currency
 * units and are kept in the static fields below while the panel is open.
 */
public class TableOrdersFragment extends Fragment implements CashTableObserver, CashPartialObserver, IOnBackPressed {

    /**
     * log writes plain messages. logger records exceptions and user actions and is also used by
     * the listener classes of this screen.
     */
    public static final Logger log = LoggerFactory.getLogger(TableOrdersFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(TableOrdersFragment.class);

    // Amounts entered on the payment panel and the part still due (negative: change to give back).
    public static double cashPaymentAmount;
    public static double creditPaymentAmount;
    public static double ticketPaymentAmount;
    /**
     * Set only by checkTextChangeListener: AppData.price minus the three amounts, rounded by
     * Util.FormatDecimalDouble.
     */
    public static double remainingAmoount;
    // The same for the partial payment panel.
    public static double cashPaymentAmountPartial;
    public static double creditPaymentAmountPartial;
    public static double ticketPaymentAmountPartial;
    /**
     * Unlike remainingAmoount, this one also includes AppData.taxAmount; see
     * checkTextChangeListenerPartial.
     */
    public static double remainingAmoountPartial;

    /**
     * Payment type codes passed to checkTextChangeListener and its partial form. Any other value
     * changes no stored amount and only refreshes the totals.
     */
    private static final int CASH = 1;
    private static final int CREDIT = 2;
    private static final int TICKET = 3;

    public OrderService orderService;
    public TableService tableService;
    public TableCategoryServiceImpl tableCategoryService;
    public SettingsService settingsService;
    public UserService userService;
    public MealService mealService;
    public CustomerService customerService;

    /**
     * Built in onCreate with a new interactor and this fragment. Listener classes reach both the
     * interactor and this fragment through it.
     */
    public TableOrdersPresenter tableOrdersPresenter;

    /** The order of the chosen table (of its master table when the table is linked). */
    public Order mainOrder;
    /** The chosen table; null until a table is chosen. */
    public TableModel selectedtable;
    /** The table chosen last, the one the change, merge and split actions work on. */
    public TableModel previousTableModel;
    /**
     * The table actually tapped. For a linked table, selectedtable becomes its master table
     * instead.
     */
    public TableModel lastTableModel;
    /** The master table of a chosen linked table, opened by btnGoMasterTable. */
    public TableModel masterTableforgo;

    /** The change-table or merge-table screen opened from here. */
    public Fragment fragment;

    public FirebaseAuth auth;
    public YouTubePlayer youTubePlayerMain;

    /** One tab per table category, in the order of the categories. */
    public final ArrayList<TableCategory> mTabs = new ArrayList<>();

    /**
     * Holds one TableOrdersContentFragment per entry of mTabs.
     */
    public ViewPager mViewPager;
    /** The sliding panel of the phone layout; null in the tablet layout. */
    public SlidingUpPanelLayout mLayout;

    public LinearLayout llTableView;
    public LinearLayout llTableSize;
    public LinearLayout llTableRight;
    public LinearLayout llTablePayment;
    public LinearLayout llpartial;
    public LinearLayout ll_active_visibility;
    public LinearLayout llDiscountLine;
    public LinearLayout llTaxLine;
    public LinearLayout llGuestNumber;
    public LinearLayout llRemainPayment;
    public LinearLayout llChangePayment;
    public LinearLayout llRemainPaymentPartial;
    public LinearLayout llChangePaymentPartial;
    public FrameLayout flOnlineOrderHelpVideo;

    public ImageButton imgBtnChangeView;
    public ImageButton imgBtnTableSize;
    public View fabtable;
    public View fabDown;

    public TextView tvOrderTotal;
    public ListView lvOrderDetail;
    public Button btnGoMasterTable;
    public Button btnCompleteOrder;
    public Button btnCancelActive;

    public TextView tableInfoTop;
    public TextView tvTotalAccount;
    public TextView tvtotal;
    public TextView tvDiscount;
    public TextView tvTaxAmount;
    public TextView tvTaxAmountPartial;
    public TextView txtNumberOfCustomers;
    public TextView totalPerCount;

    public ImageButton btnCashPayment;
    public ImageButton btnCreditPayment;
    public ImageButton btnMealPlugPayment;
    /** The name of the meal-ticket payment type (AppData.payment_type), beside its amount fields. */
    public TextView txtTicketPayment;
    public EditText tvCashPaymentAmount;
    public EditText tvCashPaymentAmountDecimal;
    public EditText tvCreditPaymentAmount;
    public EditText tvCreditPaymentAmountDecimal;
    public EditText tvTicketPaymentAmount;
    public EditText tvTicketPaymentAmountDecimal;
    public TextView tvTotalPayment;
    public TextView tvRemainPayment;
    public TextView tvChangePayment;
    public Button btnTableCancelPayment;
    public Button btnPay;

    public ListView partiallistview;
    /**
     * unDoAll checks this for null before refreshing it.
     */
    public TableOrdersPartialPaymentAdapter partialPaymentAdapter;
    public ImageButton btnCashPaymentPartial;
    public ImageButton btnCreditPaymentPartial;
    public ImageButton btnMealPlugPaymentPartial;
    public TextView txtTicketPaymentPartial;
    public EditText tvCashPaymentAmountPartial;
    public EditText tvCashPaymentAmountDecimalPartial;
    public EditText tvCreditPaymentAmountPartial;
    public EditText tvCreditPaymentAmountDecimalPartial;
    public EditText tvTicketPaymentAmountPartial;
    public EditText tvTicketPaymentAmountDecimalPartial;
    public TextView tvTotalPaymentPartial;
    public TextView tvRemainPaymentPartial;
    public TextView tvChangePaymentPartial;

    /** The table orders screen opened on the table with this id (as text), or on none. */
    public static TableOrdersFragment newInstance(String tableId) {
        // The id travels as text under the key "title"; onViewCreated parses it back with
        // Long.parseLong.
        TableOrdersFragment tableOrdersFragment = new TableOrdersFragment();
        Bundle args = new Bundle();
        args.putString("title", tableId);
        tableOrdersFragment.setArguments(args);
        return tableOrdersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("TableOrdersFragment-> onCreate");
        // AppData.mainApplication must already hold its component, since every service is taken
        // from it here.
        AppComponent component = AppData.mainApplication.component;
        orderService = component.getOrderService();
        tableService = component.getTableService();
        tableCategoryService = component.getTableCategoryService();
        settingsService = component.getSettingsService();
        userService = component.getUserService();
        mealService = component.getMealService();
        customerService = component.getCustomerService();
        // The presenter gets this fragment as its view, which is how listener classes reach back
        // to it through presenter.tableOrdersView.
        tableOrdersPresenter = new TableOrdersPresenter(new TableOrdersInteractor(), this);
        auth = FirebaseAuth.getInstance();
        try {
            // The categories are loaded once per fragment instance. A failure is recorded and
            // leaves mTabs empty, giving a pager with no pages.
            mTabs.addAll(tableCategoryService.getTableCategoryList());
        } catch (Throwable e) {
            logger.recordException("onCreate", Util.getErrorMsg(e), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_table_orders, container, false);

        llTableView = rootView.findViewById(R.id.llTableView);
        llTableSize = rootView.findViewById(R.id.llTableSize);
        llTableRight = rootView.findViewById(R.id.llTableRight);
        llTablePayment = rootView.findViewById(R.id.llTablePayment);
        llpartial = rootView.findViewById(R.id.llpartial);
        ll_active_visibility = rootView.findViewById(R.id.ll_active_visibility);
        llDiscountLine = rootView.findViewById(R.id.llDiscountLine);
        llTaxLine = rootView.findViewById(R.id.llTaxLine);
        llGuestNumber = rootView.findViewById(R.id.llGuestNumber);
        llRemainPayment = rootView.findViewById(R.id.llRemainPayment);
        llChangePayment = rootView.findViewById(R.id.llChangePayment);
        llRemainPaymentPartial = rootView.findViewById(R.id.llRemainPaymentPartial);
        llChangePaymentPartial = rootView.findViewById(R.id.llChangePaymentPartial);
        flOnlineOrderHelpVideo = rootView.findViewById(R.id.flOnlineOrderHelpVideo);
        mViewPager = rootView.findViewById(R.id.viewpager);

        imgBtnChangeView = rootView.findViewById(R.id.imgBtnChangeView);
        imgBtnTableSize = rootView.findViewById(R.id.imgBtnTableSize);
        fabtable = rootView.findViewById(R.id.fabtable);
        fabDown = rootView.findViewById(R.id.fabDown);

        tvOrderTotal = rootView.findViewById(R.id.tvOrderTotal);
        lvOrderDetail = rootView.findViewById(R.id.lvOrderDetail);
        btnGoMasterTable = rootView.findViewById(R.id.btnGoMasterTable);
        btnCompleteOrder = rootView.findViewById(R.id.btnCompleteOrder);
        btnCancelActive = rootView.findViewById(R.id.btnCancelActive);

        tableInfoTop = rootView.findViewById(R.id.tableInfoTop);
        tvTotalAccount = rootView.findViewById(R.id.tvTotalAccount);
        tvtotal = rootView.findViewById(R.id.tvtotal);
        tvDiscount = rootView.findViewById(R.id.tvDiscount);
        tvTaxAmount = rootView.findViewById(R.id.tvTaxAmount);
        tvTaxAmountPartial = rootView.findViewById(R.id.tvTaxAmountPartial);
        txtNumberOfCustomers = rootView.findViewById(R.id.txtNumberOfCustomers);
        totalPerCount = rootView.findViewById(R.id.totalPerCount);

        btnCashPayment = rootView.findViewById(R.id.btnCashPayment);
        btnCreditPayment = rootView.findViewById(R.id.btnCreditPayment);
        btnMealPlugPayment = rootView.findViewById(R.id.btnMealPlugPayment);
        tvCashPaymentAmount = rootView.findViewById(R.id.tvCashPaymentAmount);
        tvCashPaymentAmountDecimal = rootView.findViewById(R.id.tvCashPaymentAmountDecimal);
        tvCreditPaymentAmount = rootView.findViewById(R.id.tvCreditPaymentAmount);
        tvCreditPaymentAmountDecimal = rootView.findViewById(R.id.tvCreditPaymentAmountDecimal);
        tvTicketPaymentAmount = rootView.findViewById(R.id.tvTicketPaymentAmount);
        tvTicketPaymentAmountDecimal = rootView.findViewById(R.id.tvTicketPaymentAmountDecimal);
        tvTotalPayment = rootView.findViewById(R.id.tvTotalPayment);
        tvRemainPayment = rootView.findViewById(R.id.tvRemainPayment);
        tvChangePayment = rootView.findViewById(R.id.tvChangePayment);
        btnTableCancelPayment = rootView.findViewById(R.id.btnTableCancelPayment);
        btnPay = rootView.findViewById(R.id.btnPay);

        partiallistview = rootView.findViewById(R.id.partiallistview);
        btnCashPaymentPartial = rootView.findViewById(R.id.btnCashPaymentPartial);
        btnCreditPaymentPartial = rootView.findViewById(R.id.btnCreditPaymentPartial);
        btnMealPlugPaymentPartial = rootView.findViewById(R.id.btnMealPlugPaymentPartial);
        txtTicketPayment = rootView.findViewById(R.id.txtTicketPayment);
        txtTicketPaymentPartial = rootView.findViewById(R.id.txtTicketPaymentPartial);
        // With no payment type name set, the two meal-ticket labels keep their layout text.
        if (AppData.payment_type != null) {
            txtTicketPayment.setText(AppData.payment_type);
            txtTicketPaymentPartial.setText(AppData.payment_type);
        }
        tvCashPaymentAmountPartial = rootView.findViewById(R.id.tvCashPaymentAmountPartial);
        tvCashPaymentAmountDecimalPartial = rootView.findViewById(R.id.tvCashPaymentAmountDecimalPartial);
        tvCreditPaymentAmountPartial = rootView.findViewById(R.id.tvCreditPaymentAmountPartial);
        tvCreditPaymentAmountDecimalPartial = rootView.findViewById(R.id.tvCreditPaymentAmountDecimalPartial);
        tvTicketPaymentAmountPartial = rootView.findViewById(R.id.tvTicketPaymentAmountPartial);
        tvTicketPaymentAmountDecimalPartial = rootView.findViewById(R.id.tvTicketPaymentAmountDecimalPartial);
        tvTotalPaymentPartial = rootView.findViewById(R.id.tvTotalPaymentPartial);
        tvRemainPaymentPartial = rootView.findViewById(R.id.tvRemainPaymentPartial);
        tvChangePaymentPartial = rootView.findViewById(R.id.tvChangePaymentPartial);

        // Table view, selection and table actions (TableOrdersFragmentButtonClickListener ids).
        imgBtnChangeView.setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 0));
        // Each id selects a branch inside TableOrdersFragmentButtonClickListener, so an id here
        // must match the case written for that view.
        rootView.findViewById(R.id.btnMergeTable).setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 1));
        rootView.findViewById(R.id.btnCompletePartialPayment).setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 2));
        btnPay.setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 3));
        btnCompleteOrder.setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 4));
        rootView.findViewById(R.id.btnRemoveSaleTax).setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 5));
        fabDown.setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 6));
        fabtable.setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 7));
        rootView.findViewById(R.id.btnClearSelection).setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 8));
        btnGoMasterTable.setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 9));
        imgBtnTableSize.setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 10));
        rootView.findViewById(R.id.llChangeView).setOnClickListener(new TableOrdersFragmentButtonClickListener(this, 12));

        // Order and payment actions (TableOrdersFragmentClickListener ids).
        rootView.findViewById(R.id.btnSelectSaleTax).setOnClickListener(new TableOrdersFragmentClickListener(this, 0));
        // The ids pair the payment panel with its partial twin, such as 3 and 4 for the
        // meal-ticket buttons, 5 and 6 for credit and 7 and 8 for cash.
        rootView.findViewById(R.id.btnIncreasePeopleCount).setOnClickListener(new TableOrdersFragmentClickListener(this, 1));
        rootView.findViewById(R.id.btnDecreasePeopleCount).setOnClickListener(new TableOrdersFragmentClickListener(this, 2));
        btnMealPlugPayment.setOnClickListener(new TableOrdersFragmentClickListener(this, 3));
        btnMealPlugPaymentPartial.setOnClickListener(new TableOrdersFragmentClickListener(this, 4));
        btnCreditPayment.setOnClickListener(new TableOrdersFragmentClickListener(this, 5));
        btnCreditPaymentPartial.setOnClickListener(new TableOrdersFragmentClickListener(this, 6));
        btnCashPayment.setOnClickListener(new TableOrdersFragmentClickListener(this, 7));
        btnCashPaymentPartial.setOnClickListener(new TableOrdersFragmentClickListener(this, 8));
        rootView.findViewById(R.id.llCashPayment).setOnClickListener(new TableOrdersFragmentClickListener(this, 9));
        rootView.findViewById(R.id.llCreditPayment).setOnClickListener(new TableOrdersFragmentClickListener(this, 10));
        rootView.findViewById(R.id.llTicketPayment).setOnClickListener(new TableOrdersFragmentClickListener(this, 11));
        llTablePayment.setOnClickListener(new TableOrdersFragmentClickListener(this, 12));
        rootView.findViewById(R.id.llCashPaymentPartial).setOnClickListener(new TableOrdersFragmentClickListener(this, 16));
        rootView.findViewById(R.id.llCreditPaymentPartial).setOnClickListener(new TableOrdersFragmentClickListener(this, 17));
        rootView.findViewById(R.id.llTicketPaymentPartial).setOnClickListener(new TableOrdersFragmentClickListener(this, 18));
        rootView.findViewById(R.id.btnOtherOptions).setOnClickListener(new TableOrdersFragmentClickListener(this, 19));
        rootView.findViewById(R.id.btnOtherOptionsDetail).setOnClickListener(new TableOrdersFragmentClickListener(this, 20));
        rootView.findViewById(R.id.btnDiscount).setOnClickListener(new TableOrdersFragmentClickListener(this, 21));
        btnCancelActive.setOnClickListener(new TableOrdersFragmentClickListener(this, 22));
        rootView.findViewById(R.id.btnChangeTable).setOnClickListener(new TableOrdersFragmentClickListener(this, 23));
        rootView.findViewById(R.id.btnSplitTable).setOnClickListener(new TableOrdersFragmentClickListener(this, 24));
        rootView.findViewById(R.id.btnAddProduct).setOnClickListener(new TableOrdersFragmentClickListener(this, 25));
        rootView.findViewById(R.id.btnRequestBill).setOnClickListener(new TableOrdersFragmentClickListener(this, 26));
        btnTableCancelPayment.setOnClickListener(new TableOrdersFragmentClickListener(this, 27));
        rootView.findViewById(R.id.btnPartialPayment).setOnClickListener(new TableOrdersFragmentClickListener(this, 28));
        rootView.findViewById(R.id.btnCancelPartialActionProcess).setOnClickListener(new TableOrdersFragmentClickListener(this, 29));

        // Amount fields (TableOrdersTextWatcher ids).
        tvCashPaymentAmount.addTextChangedListener(new TableOrdersTextWatcher(this, 0));
        // The watcher ids do not follow field order: 0 and 6 to 10 belong to the payment panel,
        // while 11 and 1 to 5 belong to the partial panel.
        tvCashPaymentAmountDecimal.addTextChangedListener(new TableOrdersTextWatcher(this, 6));
        tvCreditPaymentAmount.addTextChangedListener(new TableOrdersTextWatcher(this, 7));
        tvCreditPaymentAmountDecimal.addTextChangedListener(new TableOrdersTextWatcher(this, 8));
        tvTicketPaymentAmount.addTextChangedListener(new TableOrdersTextWatcher(this, 9));
        tvTicketPaymentAmountDecimal.addTextChangedListener(new TableOrdersTextWatcher(this, 10));
        tvCashPaymentAmountPartial.addTextChangedListener(new TableOrdersTextWatcher(this, 11));
        tvCashPaymentAmountDecimalPartial.addTextChangedListener(new TableOrdersTextWatcher(this, 1));
        tvCreditPaymentAmountPartial.addTextChangedListener(new TableOrdersTextWatcher(this, 2));
        tvCreditPaymentAmountDecimalPartial.addTextChangedListener(new TableOrdersTextWatcher(this, 3));
        tvTicketPaymentAmountPartial.addTextChangedListener(new TableOrdersTextWatcher(this, 4));
        tvTicketPaymentAmountDecimalPartial.addTextChangedListener(new TableOrdersTextWatcher(this, 5));

        // Only this screen hears about chosen tables and paid partial items.
        AppData.mCashTableObserver.clear();
        // Clearing first drops any screen left registered before, so a table choice or paid-item
        // change is handled by this instance alone.
        AppData.mCashTableObserver.add(this);
        AppData.mCashPartialObserver.clear();
        AppData.mCashPartialObserver.add(this);

        if (AppData.listOrCardCashTable.equals(Constants.ListType.LIST.getDescription())) {
            // With the list layout chosen, the table-size row is hidden.
            llTableSize.setVisibility(View.GONE);
        }
        // On a phone the panel is narrow and its buttons wrap: they scroll in the lower third of
        // the panel, so the order's lines keep the rest.
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            ((View) ll_active_visibility.getParent()).setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Every category page is kept alive, so switching tabs does not rebuild them. Math.max
            // keeps the limit at 1 or more when there are no categories.
            mViewPager.setOffscreenPageLimit(Math.max(1, mTabs.size()));
            mViewPager.setAdapter(new TablePagerAdapter(getChildFragmentManager()));
            SlidingTabLayout slidingTabLayout = view.findViewById(R.id.sliding_tabs);
            slidingTabLayout.setViewPager(mViewPager);
            // Every tab gets the same indicator colour, the one getItem also passes to each page.
            slidingTabLayout.setCustomTabColorizer(position -> Color.rgb(0, 95, 158));
        } catch (Throwable e) {
            logger.recordException("onViewCreated", Util.getErrorMsg(e), e);
        }
        // Runs before any argument table is shown, so the screen starts with hidden panels and
        // zeroed amounts.
        clearScreen();

        // Opened on a table (newInstance): show it at once.
        String tableId = getArguments() != null ? getArguments().getString("title") : null;
        if (tableId != null) {
            try {
                // A non-numeric id is recorded and the screen stays with no table chosen. An id
                // with no table behaves the same, without a record.
                TableModel table = tableService.getTable(Long.parseLong(tableId));
                if (table != null) {
                    // The status code is passed as text, which never equals the alert strings, so
                    // the normal selection path runs.
                    onDataChanged(table, String.valueOf(table.getStatusCode()));
                }
            } catch (NumberFormatException e) {
                logger.recordException("onViewCreated", Util.getErrorMsg(e), e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Only this instance is removed, so a newer screen that has already registered itself
        // stays registered.
        AppData.mCashTableObserver.remove(this);
        AppData.mCashPartialObserver.remove(this);
        super.onDestroyView();
    }

    /**
     * A table card or row was chosen. data is the table's status code as text, or "AlertWaiter" /
     * "AlertAskBill" when its alert was tapped: the alert is then cleared. An empty table opens the
     * order screen for a new table order; a table with an order shows that order.
     */
    @Override
    public void onDataChanged(TableModel table, String data) {
        logger.userAction("MASA(" + table.getTableId() + ") secildi " + data);
        if ("AlertWaiter".equals(data) || "AlertAskBill".equals(data)) {
            // An alert tap only resets the table's action state in the local database and redraws
            // the pages; it does not open the order or change the selection.
            table.setActionState(Constants.MealTableActionCode.NONE.getCode());
            tableService.update(table, Constants.DataOperationAction.LOCALDB.getAction());
            if (mViewPager.getAdapter() != null) {
                // TablePagerAdapter answers POSITION_NONE, so this rebuilds every page with the
                // updated table.
                mViewPager.getAdapter().notifyDataSetChanged();
            }
            return;
        }

        // Read later by the toolbar title and by the top of the payment panel.
        AppData.lastTableName = table.getTableName();

        // Only an EMPTY table with no order id (-1) starts a new quick order. An EMPTY table that
        // still has an order id goes on to show that order.
        if (table.getStatusCode() == Constants.MealTableStatusCode.EMPTY.getCode() && table.getOrderId() == -1) {
            Fragment quickOrderFragment = QuickOrderFragment.newInstance(0,
                    Constants.OrderActionType.TABLE_QUICK_ORDER.getCode(), table.getTableId(), -1L);
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            // Added to the back stack so Back returns to this screen.
            transaction.addToBackStack(null);
            transaction.replace(R.id.frame_container, quickOrderFragment);
            transaction.commit();
            return;
        }

        // Set before the linked-table lookup, so it stays the tapped table even when the order
        // shown is the master's.
        previousTableModel = table;
        masterTableforgo = null;
        TableModel orderTable = table;
        // Tapping linked table B whose master is A shows A's order: selectedtable becomes A,
        // lastTableModel stays B and btnGoMasterTable appears. If A cannot be loaded, B's own
        // order is used.
        if (table.getStatusCode() == Constants.MealTableStatusCode.LINKED.getCode() && table.getMasterTableId() > 0) {
            masterTableforgo = tableService.getTable(table.getMasterTableId());
            if (masterTableforgo != null) {
                orderTable = masterTableforgo;
            }
        }
        selectedtable = orderTable;
        lastTableModel = table;

        mainOrder = getMainOrder(orderTable);
        // A missing order, or one that failed to load, leaves the panels as they were, although
        // selectedtable and previousTableModel already point at the new table.
        if (mainOrder == null) {
            return;
        }
        // Reset first, so a previous table's discount does not carry over. The order keeps it in
        // hundredths, and AppData in currency units.
        AppData.discountAmount = 0;
        if (mainOrder.getDiscount() != null && mainOrder.getDiscount().getAmount() > 0) {
            AppData.discountAmount = mainOrder.getDiscount().getAmount() / 100.0;
        }
        // The amount due in currency units is the total minus the partial payments, both kept in
        // hundredths. A total of 12000 with 4500 paid gives 120.0 − 45.0 = 75.0.
        AppData.price = mainOrder.getTotalAmount() / 100.0 - getMainOrderPaidAmount(mainOrder) / 100.0;
        // A stored count of 0 or less shows as 1.
        txtNumberOfCustomers.setText(String.valueOf(Math.max(1, mainOrder.getPersonCount())));
        manageActionBar(LoginActivity.getStringResources().getString(R.string.tableOrderInfo) + " > " + AppData.lastTableName);
        displayOrderDetail(mainOrder.getOrderItemList(), table);
    }

    /** The paid items of the partial payment changed: the partial amount due follows them. */
    @Override
    public void onDataChanged(List<OrderCartItem> paidItems) {
        // The paid items are copied into a new LinkedList for the subtotal, and the rounded result
        // becomes the partial amount due.
        AppData.partialprice = Util.FormatDecimalDouble(
                TableOrdersInteractor.calculatePartialItemsSubtotal(new LinkedList<>(paidItems)));
        // Must follow the partialprice update, since the tax is computed from it.
        updatePartialTaxUI();
        // Reading the cash fields again with the CASH type leaves the entered amounts as they are.
        // It recomputes the remainder from the new amount due and tax.
        checkTextChangeListenerPartial(tvCashPaymentAmountPartial, tvCashPaymentAmountDecimalPartial, CASH,
                tvTotalPaymentPartial, tvChangePaymentPartial, tvRemainPaymentPartial);
    }

    /** Back closes the open panel first; with no table chosen the host goes back. */
    @Override
    public boolean onBackPressed() {
        // Panels are checked from the partial panel outwards. false means the press was used here,
        // while true leaves it to the host.
        if (llpartial.getVisibility() == View.VISIBLE) {
            clearScreen();
            return false;
        }
        if (llTablePayment.getVisibility() == View.VISIBLE) {
            // The payment panel closes through its cancel button, so the same steps run as for a
            // tap.
            btnTableCancelPayment.performClick();
            return false;
        }
        if (llTableRight.getVisibility() == View.VISIBLE) {
            clearScreen();
            return false;
        }
        return true;
    }

    /** The order of the table with its items, payments and edit history loaded. */
    public Order getMainOrder(TableModel table) {
        try {
            // Items, payments and edit history are loaded separately and attached to the order.
            // Any failure is recorded and gives null, which onDataChanged treats as no order.
            Order order = orderService.getOrder(table.getOrderId());
            if (order != null) {
                order.setOrderItemList(orderService.getOrderItemListByOrderId(order.getId()));
                order.setPaymentList(orderService.getOrderPaymentList(order.getId()));
                order.setEditHistoryList(orderService.getOrderEditHistoryList(order));
            }
            return order;
        } catch (Throwable e) {
            logger.recordException("getMainOrder", Util.getErrorMsg(e), e);
            return null;
        }
    }

    /** What has been paid on the order so far, in hundredths (partial payments). */
    public double getMainOrderPaidAmount(Order order) {
        double paid = 0;
        try {
            // Uses the payments getMainOrder already attached, and queries them only when that
            // list is null. Payments of 2000 and 2500 give 4500. On a failure the sum gathered so
            // far is returned, or 0.
            List<Order.Payment> payments = order.getPaymentList() != null ? order.getPaymentList()
                    : orderService.getOrderPaymentList(order.getId());
            for (Order.Payment payment : payments) {
                paid += payment.getAmount();
            }
        } catch (Throwable e) {
            logger.recordException("getMainOrderPaidAmount", Util.getErrorMsg(e), e);
        }
        return paid;
    }

    /** Shows the chosen table's order items and actions on the right. */
    public void displayOrderDetail(List orderItemList, TableModel table) {
        // The payment and partial panels are hidden so only the order detail shows.
        llpartial.setVisibility(View.GONE);
        llTablePayment.setVisibility(View.GONE);
        llTableRight.setVisibility(View.VISIBLE);
        ll_active_visibility.setVisibility(View.VISIBLE);
        // Shown only when a master table was found and it differs from the table passed in, which
        // is the tapped one.
        btnGoMasterTable.setVisibility(masterTableforgo != null
                && masterTableforgo.getTableId() != table.getTableId() ? View.VISIBLE : View.GONE);
        // A null item list shows as an empty list.
        lvOrderDetail.setAdapter(new TableOrdersDetailAdapter(requireActivity(),
                orderItemList != null ? orderItemList : new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        // The amount shown is AppData.price, the part still due after partial payments, not the
        // order's full total.
        tvOrderTotal.setText(table.getTableName() + " : " + Util.formatPriceWithCurrencySymbol(AppData.price));
    }

    /**
     * Every panel on the right closed and the amounts cleared. The last chosen table and its order
     * stay in selectedtable and mainOrder, as the printing after a payment still reads them.
     */
    public void clearScreen() {
        llTableRight.setVisibility(View.GONE);
        llTablePayment.setVisibility(View.GONE);
        llpartial.setVisibility(View.GONE);
        btnGoMasterTable.setVisibility(View.GONE);
        // Both panels' static amounts and the shared AppData amounts drop to zero, so the next
        // table starts from nothing.
        cashPaymentAmount = 0;
        creditPaymentAmount = 0;
        ticketPaymentAmount = 0;
        remainingAmoount = 0;
        cashPaymentAmountPartial = 0;
        creditPaymentAmountPartial = 0;
        ticketPaymentAmountPartial = 0;
        remainingAmoountPartial = 0;
        AppData.price = 0;
        AppData.partialprice = 0;
        AppData.discountAmount = 0;
        AppData.taxAmount = 0;
        AppData.taxAmounttoDB = 0;
        AppData.taxAmounttoShow = 0;
        // The sale tax choices made for the last order are dropped too.
        AppData.isSaleTaxCanceled = false;
        AppData.isSaleTaxSelected = false;
        // The partial payment item lists are emptied along with their amounts.
        AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear();
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear();
        // The list view of the tables can choose a table again.
        AppData.choosenTable = null;
        AppData.isTableSelected = false;
        manageActionBar(LoginActivity.getStringResources().getString(R.string.tableOrderInfo));
        // The null checks let this run before the pager has its adapter. Otherwise every page is
        // rebuilt to show the current table states.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /** The screen title in the host's toolbar (its txtTitle view), when the host has one. */
    public void manageActionBar(String title) {
        // Does nothing once the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        // The title view is searched for in the whole window, because it is part of the host's
        // layout rather than this fragment's.
        TextView txtTitle = getActivity().getWindow().getDecorView().findViewById(R.id.txtTitle);
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    /**
     * The top of the payment panel: the table's name, and the guest line while the payment panel
     * is open.
     */
    public void createTabletPaymentScreenTop() {
        tableInfoTop.setText("(" + LoginActivity.getStringResources().getString(R.string.table) + " "
                + AppData.lastTableName + ")");
        // INVISIBLE rather than GONE keeps the guest line's space, so the top of the panel does
        // not shift.
        llGuestNumber.setVisibility(llTablePayment.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    /** The bottom of the payment panel when there is no change to give: the remainder line shows. */
    public void checkTabletPaymentScreenBotNoChange() {
        llChangePayment.setVisibility(View.GONE);
        llRemainPayment.setVisibility(View.VISIBLE);
    }

    /** The tax line of the payment panel for the given tax amount. */
    public void updateTaxUI(double taxAmount) {
        // The tax line shows only when the order has a tax and the sale tax was not cancelled. The
        // amount is shown without its sign through Math.abs.
        if (mainOrder != null && mainOrder.getTax() != null && !AppData.isSaleTaxCanceled) {
            llTaxLine.setVisibility(View.VISIBLE);
            tvTaxAmount.setText(formatTaxLabel(mainOrder.getTax().getPercentage(), mainOrder.getTax().getTaxName(),
                    getTaxTypeForOrderTax(mainOrder.getTax())) + ": " + Util.formatPriceWithCurrencySymbol(Math.abs(taxAmount)));
        } else {
            // INVISIBLE keeps the row's height in the panel.
            llTaxLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The tax of the paid items of a partial payment: the order's tax rate on the partial amount.
     * AppData.taxAmount is what is added to the partial amount due.
     */
    public void updatePartialTaxUI() {
        // With no tax to apply, the three tax amounts are zeroed, so
        // checkTextChangeListenerPartial adds nothing to the partial amount due.
        if (mainOrder == null || mainOrder.getTax() == null || AppData.isSaleTaxCanceled) {
            AppData.taxAmount = 0;
            AppData.taxAmounttoDB = 0;
            AppData.taxAmounttoShow = 0;
            tvTaxAmountPartial.setText("");
            return;
        }
        // The tax is computed on a copy of the order holding only its tax and items, with
        // AppData.partialprice as the base. The two flags pass the current sale tax choices along.
        com.fenmeria.calculationManager.TaxCalculationResult result = CalculationHelper.calculateTaxAmount(
                createOrderForTaxCalculation(mainOrder), AppData.partialprice, settingsService,
                AppData.isSaleTaxCanceled, AppData.isSaleTaxSelected);
        AppData.taxAmount = result.taxAmount;
        AppData.taxAmounttoDB = result.taxAmountToDB;
        AppData.taxAmounttoShow = result.taxAmountToShow;
        tvTaxAmountPartial.setText(formatTaxLabel(mainOrder.getTax().getPercentage(), mainOrder.getTax().getTaxName(),
                getTaxTypeForOrderTax(mainOrder.getTax())) + ": " + Util.formatPriceWithCurrencySymbol(AppData.taxAmounttoShow));
    }

    /** The type (Constants.SaleTaxType code) of the sale tax the order's tax is named after. */
    public int getTaxTypeForOrderTax(Order.Tax tax) {
        // Falls back to the default sale tax when no tax has that name, and to ADDED_TO_PRICE when
        // there is no default either.
        SaleTax saleTax = settingsService.getSaleTaxWithName(tax.getTaxName());
        if (saleTax == null) {
            saleTax = settingsService.getDefaultSaletax();
        }
        return saleTax != null ? saleTax.getType() : Constants.SaleTaxType.ADDED_TO_PRICE.getCode();
    }

    /** "name %rate", and the included-in-price note for such a tax: "KDV %18". */
    public static String formatTaxLabel(double percentage, String taxName, int taxType) {
        // A name with 8.5 gives "name %8.5" and 18.0 gives "name %18". The "#.##" pattern drops
        // trailing zeros and keeps at most two decimals, with the separator of the default locale.
        String label = taxName + " %" + new DecimalFormat("#.##").format(percentage);
        if (taxType == Constants.SaleTaxType.INCLUDED_IN_PRICE.getCode()) {
            label += " (" + LoginActivity.getStringResources().getString(R.string.taxtype1) + ")";
        }
        return label;
    }

    /** A copy of the order holding what the tax calculation reads: its tax and its items. */
    public static Order createOrderForTaxCalculation(Order order) {
        // A null order gives an empty Order. Otherwise the tax is rebuilt from its amount,
        // percentage and name, and the item list is set on the copy.
        Order taxOrder = new Order();
        if (order == null) {
            return taxOrder;
        }
        if (order.getTax() != null) {
            taxOrder.setTax(new Order.TaxBuilder()
                    .amount(order.getTax().getAmount())
                    .percentage(order.getTax().getPercentage())
                    .taxName(order.getTax().getTaxName())
                    .build());
        }
        taxOrder.setOrderItemList(order.getOrderItemList());
        return taxOrder;
    }

    /** The first payment type the cash register takes gets the whole amount due. */
    public void selectFirstEnabledPaymentType() {
        // Cash comes first, then credit card, then meal ticket, and performClick runs that
        // button's own listener. With none enabled, nothing is selected.
        if (AppData.isCashEnable) {
            btnCashPayment.performClick();
        } else if (AppData.isCreditCardEnable) {
            btnCreditPayment.performClick();
        } else if (AppData.isTicketEnable) {
            btnMealPlugPayment.performClick();
        }
    }

    public void setViewOnFocusCash() {
        focusAmount(tvCashPaymentAmount);
    }

    public void setViewOnFocusCredit() {
        focusAmount(tvCreditPaymentAmount);
    }

    public void setViewOnFocusTicket() {
        focusAmount(tvTicketPaymentAmount);
    }

    public void setViewOnFocusCashPartial() {
        focusAmount(tvCashPaymentAmountPartial);
    }

    public void setViewOnFocusCreditPartial() {
        focusAmount(tvCreditPaymentAmountPartial);
    }

    public void setViewOnFocusTicketPartial() {
        focusAmount(tvTicketPaymentAmountPartial);
    }

    private void focusAmount(EditText amount) {
        // The cursor goes after the existing text, so typing adds to it.
        amount.requestFocus();
        amount.setSelection(amount.getText().length());
    }

    /** Opens the partial payment panel with the order's items to choose the paid ones from. */
    public void openPartialPaymentScreenTableOrder() {
        // Needs mainOrder and selectedtable from an earlier table choice. The panel is reset
        // before the order's items are listed.
        logger.userAction(mainOrder.getId(), "MASA(" + selectedtable.getTableId() + ") PARCALI ODEME ekrani acildi");
        llTableRight.setVisibility(View.GONE);
        llTablePayment.setVisibility(View.GONE);
        llpartial.setVisibility(View.VISIBLE);
        AppData.partialprice = 0;
        AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear();
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear();
        unDoAll();
        // The order's items are listed after the amounts and lists are reset, and the partial tax
        // line is set after that.
        tableOrdersPresenter.createOrderCartItemListFromOrderForPartialPayment(mainOrder);
        updatePartialTaxUI();
    }

    /** Clears what was entered on the partial payment panel. */
    public void unDoAll() {
        cashPaymentAmountPartial = 0;
        creditPaymentAmountPartial = 0;
        ticketPaymentAmountPartial = 0;
        remainingAmoountPartial = 0;
        tvCashPaymentAmountPartial.setText("");
        tvCashPaymentAmountDecimalPartial.setText("");
        tvCreditPaymentAmountPartial.setText("");
        tvCreditPaymentAmountDecimalPartial.setText("");
        tvTicketPaymentAmountPartial.setText("");
        tvTicketPaymentAmountDecimalPartial.setText("");
        // A dash marks an empty total, remainder and change, as showRemainAndChange also does.
        tvTotalPaymentPartial.setText("-");
        tvRemainPaymentPartial.setText("-");
        tvChangePaymentPartial.setText("-");
        if (partialPaymentAdapter != null) {
            partialPaymentAdapter.notifyDataSetChanged();
        }
    }

    /** The payment of the chosen table's order as entered on the payment panels. */
    public OrderData getOrderData() {
        // Copies both panels' static amounts as they stand. A null mainOrder leaves the order's
        // id, note, tax and discount unset.
        OrderData orderData = new OrderData();
        // The action is TABLE_UPDATE, because the payment is for an existing table order.
        orderData.setAction(Constants.OrderActionType.TABLE_UPDATE.getCode());
        orderData.setTable(selectedtable);
        orderData.setTableOrder(mainOrder);
        if (mainOrder != null) {
            orderData.setUpdatedOrderId(mainOrder.getId());
            orderData.setNote(mainOrder.getOrderNote());
            orderData.setTax(mainOrder.getTax());
            orderData.setDiscount(mainOrder.getDiscount());
        }
        orderData.setCashPaymentAmount(cashPaymentAmount);
        orderData.setCreditPaymentAmount(creditPaymentAmount);
        orderData.setTicketPaymentAmount(ticketPaymentAmount);
        orderData.setRemainingAmoount(remainingAmoount);
        orderData.setCashPaymentAmountPartial(cashPaymentAmountPartial);
        orderData.setCreditPaymentAmountPartial(creditPaymentAmountPartial);
        orderData.setTicketPaymentAmountPartial(ticketPaymentAmountPartial);
        orderData.setRemainingAmountPartial(remainingAmoountPartial);
        return orderData;
    }

    /**
     * An amount field of the payment panel changed: the amount of that payment type is read from
     * its whole and decimal fields, and the total, the remainder and the change are shown again.
     */
    public void checkTextChangeListener(EditText mainAmount, EditText decimalAmount, int paymentType,
                                        TextView total, TextView change, TextView remain) {
        // Only this field pair's own type is stored; the total adds the other two stored amounts.
        // With a price of 75.0, cash 50 and credit 30 give 80 paid and a remainder of −5.0, shown
        // as 5.0 change.
        double amount = readAmount(mainAmount, decimalAmount);
        if (paymentType == CASH) {
            cashPaymentAmount = amount;
        } else if (paymentType == CREDIT) {
            creditPaymentAmount = amount;
        } else if (paymentType == TICKET) {
            ticketPaymentAmount = amount;
        }
        double paid = cashPaymentAmount + creditPaymentAmount + ticketPaymentAmount;
        remainingAmoount = Util.FormatDecimalDouble(AppData.price - paid);
        showRemainAndChange(remainingAmoount, paid, total, change, remain, llChangePayment, llRemainPayment);
    }

    /** The same for the partial payment panel; the amount due is the paid items' amount and tax. */
    public void checkTextChangeListenerPartial(EditText mainAmount, EditText decimalAmount, int paymentType,
                                               TextView total, TextView change, TextView remain) {
        double amount = readAmount(mainAmount, decimalAmount);
        if (paymentType == CASH) {
            cashPaymentAmountPartial = amount;
        } else if (paymentType == CREDIT) {
            creditPaymentAmountPartial = amount;
        } else if (paymentType == TICKET) {
            ticketPaymentAmountPartial = amount;
        }
        double paid = cashPaymentAmountPartial + creditPaymentAmountPartial + ticketPaymentAmountPartial;
        // With 40.0 of items, 3.2 of tax and 50 in cash, the remainder is −6.8, so 6.8 change
        // shows.
        remainingAmoountPartial = Util.FormatDecimalDouble(AppData.partialprice + AppData.taxAmount - paid);
        showRemainAndChange(remainingAmoountPartial, paid, total, change, remain, llChangePaymentPartial, llRemainPaymentPartial);
    }

    private void showRemainAndChange(double remaining, double paid, TextView total, TextView change, TextView remain,
                                     LinearLayout llChange, LinearLayout llRemain) {
        // A negative remainder is change to give back. Exactly zero shows a dash in both lines,
        // with the remainder line visible.
        if (remaining < 0) {
            change.setText(Util.formatPriceWithCurrencySymbol(-remaining));
            remain.setText("-");
            llChange.setVisibility(View.VISIBLE);
            llRemain.setVisibility(View.GONE);
        } else {
            remain.setText(remaining == 0 ? "-" : Util.formatPriceWithCurrencySymbol(remaining));
            change.setText("-");
            llChange.setVisibility(View.GONE);
            llRemain.setVisibility(View.VISIBLE);
        }
        total.setText(Util.formatPriceWithCurrencySymbol(paid));
    }

    /** "12" and "50" give 12.50; empty fields count as 0. */
    private static double readAmount(EditText mainAmount, EditText decimalAmount) {
        String main = mainAmount.getText().toString().trim();
        String decimal = decimalAmount.getText().toString().trim();
        if (main.isEmpty() && decimal.isEmpty()) {
            return 0;
        }
        try {
            // The parts are joined as text, so "12" and "5" give 12.5, not 12.05. A decimal field
            // alone gives 0.5 for "5", and unparsable text counts as 0.
            return Double.parseDouble((main.isEmpty() ? "0" : main) + (decimal.isEmpty() ? "" : "." + decimal));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Fills a whole/decimal field pair with an amount, 75.5 as "75" and "50"; zero or less empties
     * both.
     */
    public static void splitValues(double amount, EditText mainAmount, EditText decimalAmount) {
        if (amount > 0) {
            // Locale.US fixes the separator to a dot, so indexOf finds it. The pattern "0.00"
            // keeps two decimals, so 3 becomes "3" and "00".
            String text = new DecimalFormat("0.00", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US))
                    .format(amount);
            int dot = text.indexOf('.');
            mainAmount.setText(text.substring(0, dot));
            decimalAmount.setText(text.substring(dot + 1));
        } else {
            mainAmount.setText("");
            decimalAmount.setText("");
        }
    }

    /**
     * Writes a lending (veresiye) record for the order when it was paid by lending: the ticket
     * amount is the customer's debt. The lending state is then cleared.
     */
    public void syncLendingOrder(long orderId) {
        // A record is written only for a lending payment with a customer and a ticket amount. The
        // lending flag and customer are cleared afterwards in every case, even when writing fails.
        if (AppData.isLendingOrder && AppData.customer != null && ticketPaymentAmount > 0) {
            try {
                // The record is tied to the customer's latest history entry.
                long customerHistoryId = customerService.getMaxCustomerHistroyId(AppData.customer.getId());
                LendingOrder lendingOrder = new LendingOrder(-1, customerHistoryId, orderId,
                        Constants.LendingState.NEW.getCode(), ticketPaymentAmount);
                orderService.insertLendingOrder(lendingOrder, Constants.DataOperationAction.LOCALDB.getAction());
            } catch (Throwable e) {
                logger.recordException("syncLendingOrder", Util.getErrorMsg(e), e);
            }
        }
        AppData.isLendingOrder = false;
        AppData.customer = null;
    }

    /** Frees the tables linked to this one once its order is paid. */
    public void cleanLinkedTable(TableModel table) {
        if (table != null) {
            // A null table is ignored; the interactor does the freeing.
            tableOrdersPresenter.tableOrdersInteractor.cleanLinkedTable(table);
        }
    }

    /** One page per table category, named after it. */
    public class TablePagerAdapter extends FragmentStatePagerAdapter {

        public TablePagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed, and the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Reads mTabs at each call, so the page count follows the list filled in onCreate.
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its position, the shared indicator colour and the category name,
            // which it reads as its title.
            return TableOrdersContentFragment.newInstance(position, Color.rgb(0, 95, 158),
                    mTabs.get(position).getTableCategoryName());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTableCategoryName();
        }

        // Pages are built again on notifyDataSetChanged, so they show the tables as they are now.
        @Override
        public int getItemPosition(Object object) {
            // Each notifyDataSetChanged, from clearScreen or an alert tap, therefore destroys and
            // recreates every page.
            return POSITION_NONE;
        }
    }
}
