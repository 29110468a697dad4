/*
 * Drives the stock screen: category tabs page through meal lists, and choosing one meal, a
 * hand-picked set or a whole category opens a form for stock amount, purchase price, critical
 * level, alert and barcode. Selections arrive through onDataChanged, which this fragment receives
 * after registering itself as the only admin stock observer; it then fills the form through
 * openScreen, openStockMultiOperationScreen or openAllSelectedScreen and records the mode in
 * operation. Bulk updates run on a worker thread that queues new values by meal id in stockMeals
 * and criticalStockMeals, and savePendingStock writes them to the local database after the run and
 * when the fragment stops. On a phone the form sits in a sliding panel whose dragging is switched
 * on and off by taps on form rows, panel state and keyboard visibility. A search field can replace
 * the tabs and make every page list search results, and barcodes can be scanned by camera or
 * printed on a network cash printer.
 */
package com.fenmeria.activity.stockmanagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bupos.R;
import com.google.android.gms.vision.barcode.Barcode;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.adminObservers.AdminStockObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.StockModel;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealService;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.SlidingTabLayout;
import com.fenmeria.util.Util;
import com.fenmeria.util.ViewUtilsKt;
import com.fenmeria.util.barcodeScanner.BarcodeReaderActivity;
import com.fenmeria.util.printer.PrinterServiceCash;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.ResultKt;
import kotlin.math.MathKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the admin stock observer, so selections made in the meal lists reach onDataChanged,
 * and as the back-press handler, which clears an open form.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class StockManagementFragment extends Fragment implements AdminStockObserver, IOnBackPressed {

    // Two loggers: log for lifecycle and mode messages, logger for user actions and recorded
    // exceptions.
    public static final Logger log = LoggerFactory.getLogger(StockManagementFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(StockManagementFragment.class);
    // One entry per meal category that passes StockCategoryFilter, in the service's order, filled
    // once in onCreate; pager position i shows mTabs.get(i), and its title doubles as the category
    // name handed to that page.
    public final ArrayList<SamplePagerItem> mTabs = new ArrayList<>();
    public CheckBox chkStockActive, cbcStockAlert;
    public EditText txtMealPurchasePriceStock, txtCriticalStockQuantity, txtStockQuantity, txtQrCodeStock;
    public Button btnUpdatStock, btnQuickAdd;
    public TextView textStockMeal, tvlastStockQuantity, tvcurrentStockQuantity, tvBuyingPrice, tvCriticalStock, tvQrCode, tvStockMeal, tvStockAmount, infoStock, txtCheckedStockMeal;
    public LinearLayout llStocklayout, llButtonVisible, llInfo, lladdsearch, llcancelsearch, llPrintBarcode, llScanBarcode, llslide, llsearch, llslideLayoutSearch;
    public ConstraintLayout llstockPriceVisible, llQrCodeLineStock, llNameLine, lladdstock;
    public ImageView imgincrease, imgdecrease, imgSelection;
    public SlidingUpPanelLayout mLayout;
    public ProgressDialog progressDialog;
    public CoordinatorLayout llInvisibleStock;
    // Static, so it refers to the field of the most recently built view; the pager adapter reads
    // the typed text from it when building search pages.
    public static EditText edtSearch;
    public ImageButton btnPrintBarcode, btnScanBarcode;
    // A new Meal built from the opened meal's fields by onDataChanged; the stock switch writes its
    // enabled flag here, and logStockQuantityButtonClicked reads its id.
    public Meal stockMeal;
    public CheckBox chkBoxSelectAllItems;
    public MealService mealService;
    public MealCategoryServiceImpl mealCategoryService;
    public StockHistoryServiceImpl stockHistoryService;
    // Static, so it points at the pager of the most recently built view; the search watcher
    // rebuilds the pages through its adapter.
    public static ViewPager mViewPager;
    // Tracks the shown tab's category name: the first tab after view creation, then each selected
    // page; null when there are no tabs.
    public String selectedMealCategoryName;
    public static boolean checkAll = false;

    // Static, so this queue of critical-stock values outlives any one fragment and is shared by
    // every instance; keys are meal ids and values numeric text, drained by savePendingStock.
    public static final Hashtable criticalStockMeals = new Hashtable();
    // Queued new stock values as text, keyed by meal id; filled on the bulk worker thread and
    // emptied by savePendingStock.
    public final Hashtable stockMeals = new Hashtable();
    // True between openSearchView and createSlidingView; the search icon and the cancel button
    // branch on it.
    public boolean isSearchOpen = false;
    public boolean isSearchOrSlide = false;
    // Null until onDataChanged opens a meal ("Single") or a selection ("MultiSelect"); the stock
    // switch's extra alert and enabled rules run only when it is set.
    public String tag = null;
    // Form mode: "single", "multi" or "all" while a form is open and "" after cleanScreen; the +/-
    // logger and the switch and alert click rules branch on it.
    public String operation = "";
    // Barcode text sent to the printer; set from the opened meal's code or from a camera scan.
    public String printableBarcodeContent ="";
    // Pass counter for printBarcode, which prints only on the pass where it equals 1 and then
    // resets it to 0.
    public int count = 0;

    // Tells the end of the bulk stock operation, resets the screen and closes the progress dialog
    public final Handler handler = new StockManagementHandler(this);

    // Writes one user-action line per +/- tap. An opened single meal logs its id; with no mode, or
    // single mode without a meal, the line carries neither id nor count; multi and all modes log
    // the selection size, for example 4 for four selected meals.
    private void logStockQuantityButtonClicked(String button) {
        if ("single".equals(operation) && stockMeal != null) {
            logger.userAction("\u00dcR\u00dcN EKLEME " + button + " BUTONUNA TIKLANDI -> Urun ID:" + stockMeal.getId());
            return;
        }
        if (!"multi".equals(operation) && !"all".equals(operation)) {
            logger.userAction("\u00dcR\u00dcN EKLEME " + button + " BUTONUNA TIKLANDI -> Urun secilmedi");
            return;
        }
        logger.userAction("\u00dcR\u00dcN EKLEME " + button + " BUTONUNA TIKLANDI -> Urun Sayisi:" + AppData.selectedStockOperations.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.info("AdminStockFragment-> onCreate Started");
        super.onCreate(savedInstanceState);
        // Each service comes from the application's Dagger component. These lookups sit before the
        // try block, so a missing component throws out of onCreate instead of being shown and
        // logged.
        AppComponent component = AppData.mainApplication.component;
        Objects.requireNonNull(component);
        mealService = ((DaggerAppComponent) component).getMealService();
        AppComponent component1 = AppData.mainApplication.component;
        Objects.requireNonNull(component1);
        mealCategoryService = ((DaggerAppComponent) component1).getMealCategoryService();
        AppComponent component2 = AppData.mainApplication.component;
        Objects.requireNonNull(component2);
        stockHistoryService = ((DaggerAppComponent) component2).getStockHistoryService();

        // Builds one tab per category that StockCategoryFilter accepts, all in the same colour; a
        // failure is shown and logged, and the tabs added before it are kept.
        try {
            ArrayList<MealCategory> mealCategoryList = mealCategoryService.getMealCategoryList();
            for (MealCategory mealCategory : mealCategoryList) {
                if (StockCategoryFilter.shouldDisplay(mealCategory, requireContext())) {
                    mTabs.add(new SamplePagerItem(mealCategory.getCategoryName(), Color.rgb(0, 95, 158)));
                }
            }

        } catch (Throwable t) {
            String errorMessage = "onCreate error. " + Util.getErrorAndShowMsg(t, getActivity());
            log.error(errorMessage);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        log.info("AdminStockFragment->  onViewCreated Started");
        try {
            // Runs after onCreateView on the same pager, so this adapter replaces the one set
            // there and is the one the tab strip binds to; behaviour 1 is the adapter's mode in
            // which only the shown page reaches the resumed state.
            ViewPager viewPager = view.findViewById(R.id.viewpager);
            viewPager.setAdapter(new OrderProductsPagerAdapter(this, getChildFragmentManager(), 1));

            // Set a custom tab strip colorizer to allow variable tab colors.
            final SlidingTabLayout slidingTabLayout = view.findViewById(R.id.sliding_tabs);
            slidingTabLayout.setViewPager(viewPager);
            // Indicator and divider use the tab colour at every position.
            slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return Color.rgb(0, 95, 158);
                }

                @Override
                public int getDividerColor(int position) {
                    return Color.rgb(0, 95, 158);
                }

            });

        } catch (Throwable t) {
            // The error is shown to the user and logged, and the view stays up.
            String errorMessage = "onViewCreated error. " + Util.getErrorAndShowMsg(t, getActivity());
            log.error(errorMessage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.info("AdminStockFragment-> onCreateView Started");
        super.onCreate(savedInstanceState);
        // Inflates the layout, binds every widget and wires all listeners inside one try block; on
        // any error the message is shown and logged and the partly wired view is still returned.
        View view = inflater.inflate(R.layout.fragment_stock_management, container, false);

        try {
            Button btnSave = view.findViewById(R.id.btnSave);
            txtCheckedStockMeal = view.findViewById(R.id.tvSelectedValue);
            imgSelection = view.findViewById(R.id.imgSelection);
            tvStockMeal = view.findViewById(R.id.tv_stock_meal);
            tvQrCode = view.findViewById(R.id.tvQrCodeStock);
            tvBuyingPrice = view.findViewById(R.id.tvMealPriceStock);
            // The purchase-price label carries the currency symbol in brackets after its text.
            tvBuyingPrice.setText( getString(R.string.al_fiyat) + " (" + AppData.symbollocale + ")");
            tvCriticalStock = view.findViewById(R.id.tvCriticalStockQuantity);
            tvStockAmount = view.findViewById(R.id.tvStockQuantity);
            textStockMeal = view.findViewById(R.id.txt_stock_meal);
            txtQrCodeStock = view.findViewById(R.id.txtQrCodeStock);
            txtMealPurchasePriceStock = view.findViewById(R.id.txtMealPurchasePriceStock);
            chkStockActive = view.findViewById(R.id.chkStockActive);
            txtStockQuantity = view.findViewById(R.id.txtStockQuantity);
            txtCriticalStockQuantity = view.findViewById(R.id.txtCriticalStockQuantity);
            Button btncancel = view.findViewById(R.id.btnCancel);
            btnUpdatStock = view.findViewById(R.id.btnUpdatStock);
            llStocklayout = view.findViewById(R.id.llStockVisible);
            infoStock = view.findViewById(R.id.infoStock);
            llstockPriceVisible = view.findViewById(R.id.llstockPriceVisible);
            llButtonVisible = view.findViewById(R.id.llButtonVisible);
            mViewPager = view.findViewById(R.id.viewpager);
            llQrCodeLineStock = view.findViewById(R.id.llQrCodeLineStock);
            lladdstock = view.findViewById(R.id.lladdstock);
            LinearLayout llimgdecrease = view.findViewById(R.id.llimgdecrease);
            LinearLayout llimgincrease = view.findViewById(R.id.llimgdecrease);
            imgincrease = view.findViewById(R.id.imgincrease);
            imgdecrease = view.findViewById(R.id.imgdecrease);
            tvcurrentStockQuantity = view.findViewById(R.id.tvcurrentStockQuantity);
            tvlastStockQuantity = view.findViewById(R.id.tvlastStockQuantity);
            llNameLine = view.findViewById(R.id.llNameLineStock);
            chkBoxSelectAllItems = view.findViewById(R.id.checkBoxSelectAllToBeDeleted);
            TextView tvGoodName = view.findViewById(R.id.tvGoodName);
            edtSearch = view.findViewById(R.id.tvSearchBarcode);
            llsearch = view.findViewById(R.id.llsearch);
            llslide = view.findViewById(R.id.llslide);
            llInvisibleStock=view.findViewById(R.id.llInvisibleStock);
            llslideLayoutSearch = view.findViewById(R.id.llslideLayoutSearch);
            ImageView imgSearch = view.findViewById(R.id.searchImg);
            // Selection label and icon start from the size of the shared selection list as it
            // stands when the view is built.
            ViewUtilsKt.configureTvBasedOnSelectedValue(imgSelection, txtCheckedStockMeal, AppData.selectedStockOperations.size());
            // The form and its buttons start hidden but keep their space until a meal or a
            // selection is opened.
            llStocklayout.setVisibility(View.INVISIBLE);
            llButtonVisible.setVisibility(View.INVISIBLE);
            ImageView imgCancel = view.findViewById(R.id.imgCancel);
            cbcStockAlert = view.findViewById(R.id.cbcStockAlert);
            lladdsearch = view.findViewById(R.id.llopensearch);
            llcancelsearch = view.findViewById(R.id.llcancelsearch);
            btnPrintBarcode = view.findViewById(R.id.btnPrintBarcode);
            btnScanBarcode = view.findViewById(R.id.btnScanBarcode);
            llPrintBarcode = view.findViewById(R.id.llPrintBarcode);
            llScanBarcode = view.findViewById(R.id.llScanBarcode);

            // On a phone-sized screen (whatever the tablet setting) the form slides up over the
            // list. On a tablet btnQuickAdd, mLayout and llInfo stay null, so every later use is
            // guarded by the same check.
            if (ScreenOrientationManager.isScreenSetForPhone()) {
                btnQuickAdd = view.findViewById(R.id.btnquickAdd);
                LinearLayout llQuickAdd = view.findViewById(R.id.llQuickAdd);
                mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
                ConstraintLayout llStockEnable = view.findViewById(R.id.llStockEnable);
                ConstraintLayout llStockPriceAlert = view.findViewById(R.id.llStockAlert);
                ConstraintLayout llPurchasePrice = view.findViewById(R.id.llPurchasePrice);
                ConstraintLayout llCriticalStock = view.findViewById(R.id.llCriticalStock);
                llInfo = view.findViewById(R.id.llInfo);

                btnQuickAdd.setOnClickListener(v -> {
                    cleanScreen();
                });

                // While the soft keyboard shows, the panel cannot be dragged, so typing in the
                // form does not slide it; closing the keyboard makes it draggable again.
                KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {
                            mLayout.setEnabled(false);

                        } else {
                            mLayout.setEnabled(true);
                        }
                    }
                });

                // The panel starts undraggable; tapping a form label or row enables dragging and
                // expands it.
                mLayout.setEnabled(false);

                // Tapping the area outside the form clears it and collapses the panel.
                llInvisibleStock.setOnClickListener(v -> {
                    cleanScreen();
                });

                tvBuyingPrice.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });

                tvCriticalStock.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });

                tvQrCode.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });

                tvStockMeal.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });

                tvStockAmount.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });
                mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View view, float v) {

                    }

                    @Override
                    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                        // A collapsed panel becomes undraggable, so it stays put until a form tap,
                        // a new selection or the keyboard closing.
                        if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                            mLayout.setEnabled(false);
                        }
                    }

                });

                edtSearch.setHint(LoginActivity.getStringResources().getString(R.string.Hint_Search_Tablet));

                llNameLine.setOnClickListener(v -> {

                });

                llQrCodeLineStock.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });

                // The stock row flips the switch itself and shows or hides the amount input, both
                // quantity labels and the +/- icons with it. setChecked also fires the switch's
                // change listener, but not its click listener, so the "all" mode click rule does
                // not run from here.
                llStockEnable.setOnClickListener(v -> {
                    if (chkStockActive.isChecked()) {
                        chkStockActive.setChecked(false);
                        txtStockQuantity.setVisibility(View.INVISIBLE);
                        tvlastStockQuantity.setVisibility(View.INVISIBLE);
                        tvcurrentStockQuantity.setVisibility(View.INVISIBLE);
                        imgdecrease.setVisibility(View.INVISIBLE);
                        imgincrease.setVisibility(View.INVISIBLE);

                    }else{
                        chkStockActive.setChecked(true);
                        txtStockQuantity.setVisibility(View.VISIBLE);
                        tvlastStockQuantity.setVisibility(View.VISIBLE);
                        tvcurrentStockQuantity.setVisibility(View.VISIBLE);
                        imgdecrease.setVisibility(View.VISIBLE);
                        imgincrease.setVisibility(View.VISIBLE);
                    }
                });

                // The alert row flips the alert box with setChecked only, so the box's click
                // listener, which empties the critical field in "all" mode, does not run.
                llStockPriceAlert.setOnClickListener(v -> {
                    if (cbcStockAlert.isChecked()) {
                        cbcStockAlert.setChecked(false);
                    } else {
                        cbcStockAlert.setChecked(true);

                    }
                });

                llPurchasePrice.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });

                llCriticalStock.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });
                llstockPriceVisible.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });
                llQrCodeLineStock.setOnClickListener(v -> {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                });
            } else {
                // On a tablet the form stays open beside the list; the quick-add button, which only
                // the phone's panel uses, is not shown.
                view.findViewById(R.id.llQuickAdd).setVisibility(View.GONE);
                ScreenOrientationManager.holdPanelBeside((SlidingUpPanelLayout) view);
            }

            btnPrintBarcode.setOnClickListener(v -> {
                printBarcode();
            });

            btnScanBarcode.setOnClickListener(v -> {
                scanBarcode();
            });

            // Tapping the print row does not print: it swaps back to the scan row, so a new code
            // can be scanned.
            llPrintBarcode.setOnClickListener(v -> {
                setbarcodescan();
            });
            llScanBarcode.setOnClickListener(v -> {
                scanBarcode();
            });

            // Any touch on the screen hides the keyboard: on Android 10 and later while the input
            // method is active, through closeKeyboard, otherwise through the focused view's
            // window. Returning false lets the touch carry on to its target.
            view.setOnTouchListener((arg0, arg1) -> {

                // hide virtual keyboard
                final InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && inputMgr.isActive()) {
                    closeKeyboard();
                } else if (null != getActivity().getCurrentFocus()) {
                    inputMgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            });

            edtSearch.setOnClickListener(v -> {
            });
            // Empties the shared list of searched meals each time the view is built.
            AppData.searchedMealList.clear();

            txtQrCodeStock.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }
            });

            StockManagementAdapter stockManagementAdapter = new StockManagementAdapter();
            // Clearing first leaves this instance as the only admin stock observer, so an earlier
            // instance no longer receives selections.
            AppData.mAdminStockObservers.clear();
            AppData.mAdminStockObservers.add(this);

            if (!mTabs.isEmpty()) {
                selectedMealCategoryName = mTabs.get(0).getTitle().toString();
            }

            OrderProductsPagerAdapter orderProductsPagerAdapter = new OrderProductsPagerAdapter(this, getChildFragmentManager(), 1);
            mViewPager.setAdapter(orderProductsPagerAdapter);

            log.info("AdminStockFragment-> Pager Adapter Setted");

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectedMealCategoryName = mTabs.get(position).getTitle().toString();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            edtSearch.setHint(LoginActivity.getStringResources().getString(R.string.Hint_Search_Tablet));

            // The resulting stock shown beside the typed amount (StockManagementTextWatcher 1).
            txtStockQuantity.addTextChangedListener(new StockManagementTextWatcher(this, 1));
            txtStockQuantity.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Caps the field at 999999. More than six characters also triggers the cap, so
                    // "0000012" (7 characters) becomes "999999". The replacement text is 6
                    // characters and not above the limit, so the recursive watcher call changes
                    // nothing further. A lone "-" (an outgoing amount being typed) counts as 0.
                    if (!txtStockQuantity.getText().toString().equals("")) {

                        long len = txtStockQuantity.getText().toString().length();
                        double value = ResultKt.safetyParseInt(txtStockQuantity.getText().toString());
                        if (len > 6 || value > 999999) {
                            txtStockQuantity.setText("999999");
                            txtStockQuantity.setSelection(txtStockQuantity.length());
                        }
                    }
                }
            });

            // Adds one to the amount. An empty field is first set to "0" and becomes "1", a lone
            // "-" counts as 0 and becomes "1", and 999999 or more is left as it is; "41" becomes
            // "42". Each setText also runs the field's cap and result watchers.
            imgincrease.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {

                    logStockQuantityButtonClicked("+");

                    long count = 0;
                    double values1 = 0;
                    double values2 = 0;

                    if (txtStockQuantity.getText().toString().equals("")) {
                        txtStockQuantity.setText("0");
                        values1 = Double.parseDouble(txtStockQuantity.getText().toString());

                        if (values1 < 999999) {
                            count = (long) (values1 + 1);
                            txtStockQuantity.setText(String.valueOf(count));
                            txtStockQuantity.setSelection(txtStockQuantity.length());

                        }

                    } else {

                        values2 = txtStockQuantity.getText().toString().equals("-") ? 0 : Double.parseDouble(txtStockQuantity.getText().toString());

                        if (values2 < 999999) {
                            count = (long) (values2 + 1);

                            txtStockQuantity.setText(String.valueOf(count));
                            txtStockQuantity.setSelection(txtStockQuantity.length());

                        }

                    }

                }
            });

            // Takes one off the amount only while it is above 1, so this button never brings it
            // below 1 and leaves "0", "1", "-", negative values and an empty field unchanged; "5"
            // becomes "4".
            imgdecrease.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {

                    logStockQuantityButtonClicked("-");

                    long count = 0;
                    double values2 = 0;

                    if (!txtStockQuantity.getText().toString().equals("")) {
                        values2 = txtStockQuantity.getText().toString().equals("-") ? 0 : Double.parseDouble(txtStockQuantity.getText().toString());
                        if (values2 > 1) {
                            count = (long) values2 - 1;
                            txtStockQuantity.setText(String.valueOf(count));
                            txtStockQuantity.setSelection(txtStockQuantity.length());
                        }
                    }
                }
            });

            // The search icon opens the search row when it is closed; when it is open, the icon
            // empties the field, ends searching and brings the tabs back.
            imgSearch.setOnClickListener(v -> {
                if (!isSearchOpen) {
                    openSearchView();
                } else {
                    edtSearch.setText("");
                    AppData.isSearching = false;
                    createSlidingView();

                }

            });

            // Cancel brings the tab row back when the search is open; when it is closed, it only
            // empties the field and ends searching.
            imgCancel.setOnClickListener(v -> {
                    if (isSearchOpen) {
                        createSlidingView();
                    } else {
                        edtSearch.setText("");
                        AppData.isSearching = false;

                    }
            });

            // Starts with the tabs shown and the search collapsed.
            createSlidingView();

            edtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A typed text lists the meals it names (or whose barcode holds it) on every page;
                    // an emptied field brings back the category pages. An empty field that was not
                    // searching rebuilds nothing.
                    boolean searching = !edtSearch.getText().toString().isEmpty();
                    if (searching || AppData.isSearching) {
                        AppData.isSearching = searching;
                        mViewPager.getAdapter().notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // A tap marks the screen as searching before anything is typed, so the next text
            // change, even one back to empty, rebuilds the pages.
            edtSearch.setOnClickListener(v -> {
                AppData.isSearching = true;
                edtSearch.requestFocus();
            });

            infoStock.setText(LoginActivity.getStringResources().getString(R.string.StockManagement_Info));

            chkBoxSelectAllItems.setTag("");

            // Saves the opened meal (with its history row) or the selected meals.
            btnUpdatStock.setOnClickListener(new StockManagementClickListener(this, 5));

            // The stock switch shows or hides the amount row (StockManagementCheckedChangeListener 0).
            // A non-null tag means a meal or selection has been opened. The alert box follows the
            // stock switch, and switching off also clears the critical quantity. The enabled flag
            // is written into the opened meal (a selection writes it to each meal on its save).
            StockManagementCheckedChangeListener amountRow = new StockManagementCheckedChangeListener(this, 0);
            chkStockActive.setOnCheckedChangeListener((v, isChecked) -> {
                amountRow.onCheckedChanged(v, isChecked);
                if (tag != null) {

                    if (isChecked) {
                        cbcStockAlert.setChecked(true);
                    } else {
                        cbcStockAlert.setChecked(false);
                        txtCriticalStockQuantity.setText("");
                    }

                    if (stockMeal != null) {
                        stockMeal.setEnabled(isChecked);
                    }

                }


            });

            btncancel.setOnClickListener(v -> {
                cleanScreen();
            });

            // Ticking selects the shown category's meals and opens their form; unticking clears the
            // selection (StockManagementCheckedChangeListener's select-all).
            chkBoxSelectAllItems.setOnCheckedChangeListener(new StockManagementCheckedChangeListener(this, 1));

            // A touch makes the price field focusable before the touch is handled; returning false
            // leaves the field's normal touch handling in place.
            txtMealPurchasePriceStock.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    txtMealPurchasePriceStock.setFocusable(true);
                    txtMealPurchasePriceStock.setFocusableInTouchMode(true);
                    return false;
                }
            });

            // Same as the price field, for the critical quantity.
            txtCriticalStockQuantity.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    txtCriticalStockQuantity.setFocusable(true);
                    txtCriticalStockQuantity.setFocusableInTouchMode(true);
                    return false;
                }
            });

            // On a user tap this runs after the change listener; in "all" mode it repeats the
            // alert rule, ticking the alert box with the switch, or unticking it and emptying the
            // critical quantity.
            chkStockActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operation.equals("all")) {
                        if (chkStockActive.isChecked()) {
                            cbcStockAlert.setChecked(true);
                        } else {
                            cbcStockAlert.setChecked(false);
                            txtCriticalStockQuantity.setText("");
                        }
                    }

                }
            });

            // In "all" mode a user untick of the alert box empties the critical quantity, which a
            // bulk update with select-all ticked then queues as "0".
            cbcStockAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operation.equals("all") && !cbcStockAlert.isChecked())
                        txtCriticalStockQuantity.setText("");
                }
            });

            // Saves as the update button does, after closing the keyboard.
            btnSave.setOnClickListener(new StockManagementClickListener(this, 0));
            // A role code equal to the cash register role loses the save button but keeps the
            // update button.
            if (AppData.roleCode == Constants.RoleCode.CASH_REGISTER.getDescription()) {
                btnSave.setVisibility(View.GONE);
            }

        } catch (Throwable t) {
            String errorMessage = "onCreateView error. " + Util.getErrorAndShowMsg(t, getActivity());
            log.error(errorMessage);
        }
        return view;
    }

    // Restores full opacity and the activated state on the price field, the critical field, the
    // stock switch and the alert box; operationAllMeals reads the alert box's activated state.
    public void EnableAttributes() {
        log.info("AdminStockFragment->  EnableAttributes");
        txtMealPurchasePriceStock.setAlpha(1f);
        txtMealPurchasePriceStock.setActivated(true);

        txtCriticalStockQuantity.setAlpha(1f);
        txtCriticalStockQuantity.setActivated(true);

        chkStockActive.setAlpha(1f);
        chkStockActive.setActivated(true);

        cbcStockAlert.setAlpha(1f);
        cbcStockAlert.setActivated(true);
    }

    // Dims the same four controls to 30% opacity and clears their activated state, yet they still
    // accept input. The multi and all forms call it, which sends an unticked alert box down
    // operationAllMeals' not-activated branch.
    public void DisableAttributes() {
        log.info("AdminStockFragment->  DisableAttributes");
        txtMealPurchasePriceStock.setAlpha(.3f);
        txtMealPurchasePriceStock.setActivated(false);

        txtCriticalStockQuantity.setAlpha(.3f);
        txtCriticalStockQuantity.setActivated(false);

        chkStockActive.setAlpha(.3f);
        chkStockActive.setActivated(false);

        cbcStockAlert.setAlpha(.3f);
        cbcStockAlert.setActivated(false);
    }

    @Override
    public void onDataChanged(Meal meal, List selectedmeals, String operationType) {

        // On a phone the info strip turns white with dark text while a selection is handled;
        // cleanScreen gives it back its idle colours.
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            llInfo.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.white_rectangle, MathKt.get().getTheme()));
            infoStock.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        }
        try {

            // Dispatches on the operation type sent with the selection: one meal, a hand-picked
            // set, a whole category or a clear, each branch also resetting the search row through
            // createSlidingView. Any other type is only logged; a failure, a null type included,
            // is recorded and not rethrown.
            if (operationType.equals(Constants.StockOperaiton.SELECTED.getDescription())) {
                Meal newMeal=null;
                tag = "Single";
                // The form works on a new Meal built from the passed meal's fields, so edits such
                // as the stock switch's enabled flag land on that object and not on the passed
                // one.
                newMeal = new Meal(meal.getId(), meal.getMealName(), meal.getPrice(), meal.getCategoryId(), meal.getCategoryName(), meal.getEnabled(), meal.getPrintable(), meal.getKitchenName(), meal.getStockNumber(), meal.getMealQr(), meal.getPurchasePrice(), meal.getCriticalStockNumber(), meal.getUnitTypeName(),meal.getPrinterSelection(),meal.getStockAlert(),meal.getDescription(),meal.getOnline_enabled(),meal.getDiscountPrice(),meal.getPrepareTime(),meal.getType());
                meal.setMealImagesList(mealService.getMealImageList(meal.getId()));
                stockMeal = newMeal;
                AppData.selectedStockCheckedDelete = false;
                openScreen(newMeal);

                if (ScreenOrientationManager.isScreenSetForPhone()) {
                    mLayout.setEnabled(true);
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                createSlidingView();
            } else if (operationType.equals(Constants.StockOperaiton.MULTI_SELECTED.getDescription())) {

                // A hand-picked set makes the panel draggable without expanding it.
                tag = "MultiSelect";
                if (ScreenOrientationManager.isScreenSetForPhone()) {
                    mLayout.setEnabled(true);
                }
                AppData.selectedStockCheckedDelete = true;
                openStockMultiOperationScreen(selectedmeals);
                createSlidingView();

            } else if (operationType.equals(Constants.StockOperaiton.ALL_MULTI_SELECTED.getDescription())) {
                tag = "MultiSelect";
                if (ScreenOrientationManager.isScreenSetForPhone()) {
                    mLayout.setEnabled(true);
                }
                AppData.selectedStockCheckedDelete = false;
                openAllSelectedScreen(selectedmeals);
                // The select-all listener builds the same selection from the shown category and
                // ticks every row (checkAll).
                chkBoxSelectAllItems.setChecked(true);
                ViewUtilsKt.configureTvBasedOnSelectedValue(imgSelection, txtCheckedStockMeal, selectedmeals.size());
                createSlidingView();

            }else if (operationType.equals(Constants.StockOperaiton.CLEAR.getDescription())) {
                AppData.selectedStockCheckedDelete = false;
                cleanScreen();
                ViewUtilsKt.configureTvBasedOnSelectedValue(imgSelection, txtCheckedStockMeal, selectedmeals.size());
                EnableAttributes();
                createSlidingView();

            }
            log.info("AdminStockFragment->  onDataChanged -> StockOperationType ->" + operationType);

        } catch (Throwable t) {
            String message = Util.getErrorMsg(t);
            logger.recordException("onDataChanged", message,t);

        }
    }

    public void openScreen(Meal stockmeal) {
        // Fills the form from one meal. The mode and tag are set before any switch changes, so the
        // switch listener already sees an open single meal.
        operation = "single";
        log.info("AdminStockFragment->  openScreen");

        llStocklayout.setVisibility(View.VISIBLE);
        llNameLine.setVisibility(View.VISIBLE);
        llButtonVisible.setVisibility(View.VISIBLE);
        textStockMeal.setText(" " + stockmeal.getMealName());
        llQrCodeLineStock.setVisibility(View.VISIBLE);

        // A null code shows an empty field; null and empty codes both leave only the scan row
        // visible.
        if (stockmeal.getMealQr() == null) {
            txtQrCodeStock.setText("");
        } else {
            txtQrCodeStock.setText(stockmeal.getMealQr());
        }

        if (stockmeal.getMealQr() == null || stockmeal.getMealQr().equals("")) {
            setbarcodescan();

        } else {
            // With a code, only the print row shows and the code becomes the printable content.
            llPrintBarcode.setVisibility(View.VISIBLE);
            llScanBarcode.setVisibility(View.GONE);
            printableBarcodeContent = stockmeal.getMealQr();
        }

        // Switches are enabled based on stock quantity. Affected by settings.
        if (AppData.minusStokState) {
            if (stockmeal.getStockNumber() == null) {
                chkStockActive.setChecked(false);
            } else {
                // Setting the switch here fires its change listener, which shows the amount row,
                // resets the typed amount and rewrites the alert box and critical field; the meal's
                // figures are applied after this.
                chkStockActive.setChecked(true);
            }
        } else {

            // Without the setting the switch needs a stock above zero: a stored stock of 0 leaves
            // it off here but turns it on when the setting is on.
            if (stockmeal.getStockNumber() != null && stockmeal.getStockNumber() > 0) {
                chkStockActive.setChecked(true);
            } else {
                chkStockActive.setChecked(false);
            }
        }

        // Any non-zero alert value ticks the alert box; this runs after the switch, so it
        // overrides the alert state the switch's listener just set.
        if (stockmeal.getStockAlert() == 0) {
            cbcStockAlert.setChecked(false);
        } else {
            cbcStockAlert.setChecked(true);
        }

        Double purchase = stockmeal.getPurchasePrice();
        txtMealPurchasePriceStock.setText(String.valueOf(purchase));
        // Both quantity labels start at the stored stock, or "0" when none is stored.
        if (stockmeal.getStockNumber() != null) {
            tvlastStockQuantity.setText(String.valueOf(stockmeal.getStockNumber()));
            tvcurrentStockQuantity.setText(String.valueOf(stockmeal.getStockNumber()));

        } else {
            tvlastStockQuantity.setText("0");
            tvcurrentStockQuantity.setText("0");

        }

        if (stockmeal.getCriticalStockNumber() != null) {
            txtCriticalStockQuantity.setText(String.valueOf(stockmeal.getCriticalStockNumber()));
        } else {
            txtCriticalStockQuantity.setText("");
        }
        // The amount is reset last, so the field's watchers run after the labels and critical
        // field have been filled.
        txtStockQuantity.setText("0");

        infoStock.setText(stockmeal.getMealName() + " : "+ LoginActivity.getStringResources().getString(R.string.StockManagement_Edit));

    }

    public void cleanScreen() {
        log.info("AdminStockFragment->  cleanScreen");
        // Returns the screen to its idle state: empties the shared selection, resets texts and
        // errors, hides the form, unticks select-all, clears the mode and restores full opacity.
        // Cancel, quick add, the area outside the form, back, a clear selection and onDestroyView
        // all call it.
        AppData.selectedStockOperations.clear();
        infoStock.setText(LoginActivity.getStringResources().getString(R.string.StockManagement_Info));
        tvcurrentStockQuantity.setText("0");
        txtStockQuantity.setText("0");
        ViewUtilsKt.configureTvBasedOnSelectedValue(imgSelection, txtCheckedStockMeal, AppData.selectedStockOperations.size());
        txtMealPurchasePriceStock.setText("");
        txtQrCodeStock.setText("");
        txtCriticalStockQuantity.setText("");
        llStocklayout.setVisibility(View.INVISIBLE);
        llButtonVisible.setVisibility(View.INVISIBLE);

        AppData.selectedStockOperations.clear();
        // When select-all was ticked, unticking it here also runs its listener's untick path.
        chkBoxSelectAllItems.setChecked(false);
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            btnQuickAdd.setText(LoginActivity.getStringResources().getString(R.string.update));
        }
        operation = "";
        btnUpdatStock.setText(LoginActivity.getStringResources().getString(R.string.update));

        EnableAttributes();
        txtStockQuantity.setError(null);
        txtCriticalStockQuantity.setError(null);

        // On a phone the panel collapses and loses dragging, and the info strip gets its idle
        // colours back.
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            if (mLayout!=null) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // Dragging is switched off only if the collapse has already taken effect at this
                // point.
                if (mLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    mLayout.setEnabled(false);
                }
            }
            llInfo.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
            infoStock.setTextColor(LoginActivity.getStringResources().getColor(R.color.White));

        }

    }

    public void openStockMultiOperationScreen(List selectedmeals) {
        log.info("AdminStockFragment->  openStockMultiOperationScreen");
        // Opens the form for a hand-picked set: name and barcode rows hidden, both switches off,
        // fields blank, amount and labels at "0", and the controls dimmed. Turning the switch off
        // runs its listener, which, with a tag set, also unticks the alert box and empties the
        // critical field.
        operation = "multi";

        ViewUtilsKt.configureTvBasedOnSelectedValue(imgSelection, txtCheckedStockMeal, selectedmeals.size());
        chkBoxSelectAllItems.setChecked(false);
        llStocklayout.setVisibility(View.VISIBLE);
        llNameLine.setVisibility(View.INVISIBLE);

        llButtonVisible.setVisibility(View.VISIBLE);
        llQrCodeLineStock.setVisibility(View.INVISIBLE);

        chkStockActive.setChecked(false);
        cbcStockAlert.setChecked(false);

        txtMealPurchasePriceStock.setText("");

        txtStockQuantity.setText("0");
        tvlastStockQuantity.setText("0");
        tvcurrentStockQuantity.setText("0");

        txtCriticalStockQuantity.setText("");

        infoStock.setText(LoginActivity.getStringResources().getString(R.string.StockManagement_EditSelected));
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            btnQuickAdd.setText( " ("+ LoginActivity.getStringResources().getString(R.string.update) +AppData.selectedStockOperations.size()+")");
        }

        // The button shows the update word followed directly by the selection count, in brackets
        // after a leading space; with three meals the text ends in "3)".
        btnUpdatStock.setText(" (" + LoginActivity.getStringResources().getString(R.string.update) + AppData.selectedStockOperations.size() + ")");

        DisableAttributes();

    }

    public void openAllSelectedScreen(List selectedmeals) {
        // Opens the form for a whole category the same way as for a hand-picked set, except that
        // the barcode field is emptied and select-all is left as it is; onDataChanged ticks it
        // afterwards.
        operation = "all";
        log.info("AdminStockFragment->  openAllSelectedScreen");

        ViewUtilsKt.configureTvBasedOnSelectedValue(imgSelection, txtCheckedStockMeal, selectedmeals.size());
        llStocklayout.setVisibility(View.VISIBLE);
        llNameLine.setVisibility(View.INVISIBLE);

        llQrCodeLineStock.setVisibility(View.INVISIBLE);
        llButtonVisible.setVisibility(View.VISIBLE);

        txtQrCodeStock.setText("");

        tvlastStockQuantity.setText("0");
        tvcurrentStockQuantity.setText("0");

        chkStockActive.setChecked(false);
        cbcStockAlert.setChecked(false);

        txtMealPurchasePriceStock.setText("");

        txtStockQuantity.setText("0");

        txtCriticalStockQuantity.setText("");

        infoStock.setText(LoginActivity.getStringResources().getString(R.string.StockManagement_EditSelected));

        if (ScreenOrientationManager.isScreenSetForPhone()) {
            btnQuickAdd.setText( " ("+ LoginActivity.getStringResources().getString(R.string.update) +AppData.selectedStockOperations.size()+")");
        }

        btnUpdatStock.setText(" (" + LoginActivity.getStringResources().getString(R.string.update) + AppData.selectedStockOperations.size() + ")");

        DisableAttributes();

    }

    public void operationAllMeals(int progressType) {
        // Only the update-all-stock type does anything; any other progress type returns at once.
        if (progressType == Constants.ProgressType.UPDATEALLSTOCKMEALS.getCode()) {

            // The dialog counts meals: its maximum is the selection size, which replaces the 100
            // set just before.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(AppData.selectedStockOperations.size() + " " + LoginActivity.getStringResources().getString(R.string.stock1));
            progressDialog.setMax(100);
            progressDialog.setMax(AppData.selectedStockOperations.size());
            progressDialog.show();

            // The loop runs on its own thread and only fills the pending maps and changes the
            // meals in memory; nothing reaches the database until savePendingStock runs.
            Thread splashThread = new Thread(() -> {
                try {
                    Iterator<StockModel> it = AppData.selectedStockOperations.iterator();
                    while (it.hasNext()) {

                        Meal stockmeal = it.next().getMeal();

                        // With the stock switch on, each meal is enabled and gets a queued stock
                        // value and possibly a critical value; with it off, the meal is only
                        // marked disabled and nothing is queued for it.
                        if (chkStockActive.isChecked()) {
                            stockmeal.setEnabled(true);
                            // The typed amount is added to each meal's stock, as for one meal.
                            stockMeals.put(stockmeal.getId(), String.valueOf((stockmeal.getStockNumber() == null ? 0 : stockmeal.getStockNumber()) + ResultKt.safetyParseInt(tvlastStockQuantity.getText().toString())));
                            try {

                                // An alert box that is neither activated nor ticked queues a
                                // critical value of "0" only when select-all is ticked; otherwise
                                // the typed critical quantity is queued, or "0" when it is empty,
                                // so a ticked alert with "5" typed queues "5".
                                if (!cbcStockAlert.isActivated() && !cbcStockAlert.isChecked()) {

                                    if (chkBoxSelectAllItems.isChecked()) {
                                        criticalStockMeals.put(stockmeal.getId(), "0");

                                    }

                                } else {

                                    criticalStockMeals.put(stockmeal.getId(), txtCriticalStockQuantity.getText().toString().isEmpty() ? "0" : txtCriticalStockQuantity.getText().toString());

                                }

                            } catch (Throwable t) {
                                // A failure for one meal's critical value is recorded and the loop
                                // moves on to the next meal.
                                String message = Util.getErrorMsg(t);
                                logger.recordException(String.format("Error in setting critical stock meal %s: %s", String.valueOf(stockmeal.getId()), message), message,t);

                            }

                        } else {

                            stockmeal.setEnabled(false);

                        }

                        // The bar steps after each meal that has a successor, so with 3 meals it
                        // reaches 2 before the end message arrives.
                        if (it.hasNext()) {
                            progressDialog.incrementProgressBy(1);

                        }
                    }
                } catch (Throwable t) {
                    // Any other failure ends the loop early; meals handled before it keep their
                    // queued values.
                    String message = Util.getErrorMsg(t);
                    logger.recordException("Error in stock operation", message,t);

                } finally {
                    // The end message is sent whatever happened, so the handler's reset and dialog
                    // close always follow.
                    handler.sendEmptyMessage(progressType);
                }

            });

            // start thread
            splashThread.start();

        }
    }

    public void printBarcode() {
        // Prints only when the cash printer type is the Ethernet setting; any other type ignores
        // the tap. The first pass raises count from 0 to 1 and calls itself, and the second pass
        // prints and puts count back to 0.
        if (AppData.printerTypeCash.equals("Ethernet Printer_Cash")) {
            if (count == 1) {
                // print barcode by connected printer
                if (AppData.printerCash != null) {
                    if (AppData.printerCash.connectCash()) {
                        try {
                            // An empty barcode shows an error toast instead of printing.
                            if(!printableBarcodeContent.equals("")){
                                PrinterServiceCash printerService = new PrinterServiceCash(AppData.printerCash);
                                printerService.setCodePage(AppData.EthPrinterCodePageCash);
                                printerService.printBarcode(printableBarcodeContent);
                                // The paper is cut after the barcode only when the cut setting is
                                // on.
                                if (AppData.printCutEnableCash) {
                                    printerService.cutPart();
                                }
                            }else{
                                Toast.makeText(getActivity(), LoginActivity.getStringResources().getString(R.string.barcodeprinterror2), Toast.LENGTH_LONG).show();
                            }
                            count = 0;
                        } catch (Throwable t) {
                            String message = Util.getErrorMsg(t);
                            logger.recordException("printBarcode", message,t);
                            count = 0;
                        }
                    } else {
                        // A failed connection puts the counter back to 0 and shows a print error.
                        count = 0;
                        Toast.makeText(getActivity(), LoginActivity.getStringResources().getString(R.string.barcodeprinterror), Toast.LENGTH_LONG).show();

                    }
                }
            } else {
                count = count + 1;
                printBarcode();
            }
        }
    }

    public void scanBarcode() {
        // Opens the camera scanner with autofocus on and flash off; request code 1208 is matched
        // in onActivityResult. A device without a camera gets an alert instead.
        if (Camera.getNumberOfCameras() > 0) {
            Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
            intent.putExtra("key_auto_focus", true);
            intent.putExtra("key_use_flash", false);
            startActivityForResult(intent, 1208);
        } else {
            GuiUtil.showAlert(getActivity(), getString(R.string.noCamera));
        }
    }

    public void setbarcodescan(){
        // Shows the scan row and hides the print row; used for a meal without a code and when the
        // print row is tapped.
        llScanBarcode.setVisibility(View.VISIBLE);
        llPrintBarcode.setVisibility(View.GONE);
    }

    public void showSearchDialog(String searchText) {
        // Asks whether to search the web for the given text. Confirming starts a web-search intent
        // with the text as its query and closes the dialog, and cancel only closes it; errors are
        // shown and logged.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_2button, null);
            builder.setView(dialogView);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            Button confirmButton = dialogView.findViewById(R.id.confirm_button);
            Button cancelButton = dialogView.findViewById(R.id.cancel_button);
            confirmButton.setText("Google Search");
            cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel));
            txtMessage.setText(LoginActivity.getStringResources().getString(R.string.MealManagement_DialogAlert1));
            AlertDialog dialog = builder.create();
            confirmButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, searchText);
                startActivity(intent);
                dialog.dismiss();
            });
            cancelButton.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Throwable t) {
            String errorMessage = "showAddCategoryDialog error. " + Util.getErrorAndShowMsg(t, getActivity());
            log.error(errorMessage);
        }
    }

    @Override
    public void onStop() {
        log.info("AdminStockFragment-> onStop Started");
        super.onStop();
        // Stopping writes any values still queued by a bulk update.
        savePendingStock();
    }

    // Also called by StockManagementHandler once a bulk update has filled the maps.
    public void savePendingStock() {
        // Pending values live in the two maps, keyed by meal id, as strings. Each meal with an
        // entry is written to the local database. Both maps are cleared afterwards even if an
        // update failed.
        if (stockMeals.size() > 0 || criticalStockMeals.size() > 0) {
            // The union of both maps' keys gives each pending meal once, even when it has both a
            // stock and a critical value.
            HashSet<Object> pendingIds = new HashSet<>(stockMeals.keySet());
            pendingIds.addAll(criticalStockMeals.keySet());
            for (Object pendingId : pendingIds) try {
                // Keys are meal ids cast to Long; each meal is loaded again through the meal
                // service, and only its stock and critical numbers are changed before the update.
                Meal meal = mealService.getMeal((Long) pendingId);

                if (stockMeals.containsKey(meal.getId())) {
                    String stockvalue = (String) stockMeals.get(meal.getId());
                    // The text "null" clears the stored stock number; any other text is parsed as
                    // a whole number.
                    if (Objects.requireNonNull(stockvalue).equals("null")) {
                        meal.setStockNumber(null);
                    } else {
                        String value = (String) stockMeals.get(meal.getId());
                        meal.setStockNumber(ResultKt.safetyParseInt(Objects.requireNonNull(value)));
                    }
                }

                if (criticalStockMeals.containsKey(meal.getId())) {
                    String criticalvalue = (String) criticalStockMeals.get(meal.getId());
                    meal.setCriticalStockNumber(ResultKt.safetyParseInt(Objects.requireNonNull(criticalvalue)));

                }

                // Written with the local-database action.
                mealService.update(meal, Constants.DataOperationAction.LOCALDB.getAction());

            } catch (Throwable t) {
                // A failure for one meal is logged and the remaining meals are still written.
                log.error("Error while getting meallist: " + t.getMessage());
            }
            // One toast for the whole batch, shown whenever anything was pending.
            Toast.makeText(getActivity(), LoginActivity.getStringResources().getString(R.string.StockManagement_Toast1), Toast.LENGTH_SHORT).show();
        }
        stockMeals.clear();
        criticalStockMeals.clear();
    }

    // Restores the row to slide-then-search order and collapses the search field and cancel button
    // to zero weight. The search strip keeps its icon's width and the tabs take the rest of the
    // row. Search state and the searched-stock list are reset here.
    public void createSlidingView() {
        isSearchOpen = false;
        llslideLayoutSearch.removeAllViews();
        llslideLayoutSearch.addView(llslide);
        llslideLayoutSearch.addView(llsearch);
        isSearchOrSlide = true;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8.25F);
        llslide.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lladdsearch.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
        edtSearch.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
        llcancelsearch.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llsearch.setLayoutParams(layoutParams);


        // Emptying the field runs the search watcher first, which ends searching and rebuilds the
        // pages if a search was on; the flag is then cleared again here.
        edtSearch.setText("");

        AppData.isSearching = false;
        AppData.searchedStockMealList.clear();
    }

    public void openSearchView() {
        // Removes the tab strip and lets the search strip fill the row; inside it the icon, field
        // and cancel button share the width 1:8:1, so the field gets 80%. The strip enters with
        // the search animation.
        isSearchOpen = true;
        isSearchOrSlide = false;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.search_anim);
        llsearch.startAnimation(anim);
        llslideLayoutSearch.removeView(llslide);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        lladdsearch.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8f);
        edtSearch.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        llcancelsearch.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llsearch.setLayoutParams(layoutParams);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        log.info("AdminStockFragment->  onCreateAnimation");
        // Fragment transitions fade in on entry and out on exit, whatever animation was requested.
        Animation slide = null;
        slide = AnimationUtils.loadAnimation(getActivity(), enter
                ? android.R.anim.fade_in
                : android.R.anim.fade_out);
        return slide;

    }

    @Override
    public boolean onBackPressed() {
        // On a phone a back press clears the form only while the panel is expanded; on a tablet it
        // always clears it. Either way it returns false.
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            if (mLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                cleanScreen();
            }
        }else{
            cleanScreen();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        log.info("AdminStockFragment->  onDestroyView");
        // The form is cleared after the view is destroyed, which also empties the shared selection
        // list.
        super.onDestroyView();
        cleanScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result (request 1208 with data) is shown in a toast, put into the barcode field
        // and made printable, and the print row replaces the scan row.
        if (requestCode == 1208) {
            if (data != null) {
                Barcode barcode = data.getParcelableExtra("key_captured_barcode");
                Toast.makeText(getContext(), barcode.rawValue, Toast.LENGTH_SHORT).show();
                txtQrCodeStock.setText(barcode.rawValue);
                printableBarcodeContent = barcode.rawValue;
                llPrintBarcode.setVisibility(View.VISIBLE);
                llScanBarcode.setVisibility(View.GONE);

            }
        }
    }

    public void closeKeyboard() {
        // this will give us the view which is currently focus in this layout
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Builds one MealListControlFragment per tab, with arguments that depend on the search state
    // at the moment the page is made.
    public class OrderProductsPagerAdapter extends FragmentStatePagerAdapter {

        private final Fragment parentFragment;

        /**
         * @param fragment The fragment that owns the pager.
         * @param fm       The {@link FragmentManager} which will be used by the adapter.
         * @param behavior The behavior passed to {@link FragmentStatePagerAdapter}.
         */
        public OrderProductsPagerAdapter(Fragment fragment, FragmentManager fm, int behavior) {
            super(fm, behavior);
            this.parentFragment = fragment;
        }

        @Override
        public int getCount() {

            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {

            // The pager creates neighbouring pages ahead of display, so the page's own title is
            // kept here; the shown one is set when a page is selected.
            String selectedMealCategoryName = mTabs.get(position).getTitle().toString();

            MealListControlFragment mealListControlFragment = new MealListControlFragment();

            Bundle bundle = new Bundle();
            // While searching every page gets the same search text with category 0, so all tabs
            // show the same result list; otherwise each page gets its own category name.
            if (AppData.isSearching) {
                bundle.putInt("screenType", Constants.ScreenType.SEARCHINGSTOCKMANAGEMENTFRAGMENT.getCode());
                bundle.putString("searchString", edtSearch.getText().toString());
                bundle.putInt("categoryId", 0);
                bundle.putInt("progressType", Constants.ProgressType.LOAD.getCode());
            } else {

                bundle.putInt("screenType", Constants.ScreenType.STOCKMANAGEMENTFRAGMENT.getCode());
                bundle.putString("categoryName", selectedMealCategoryName);
                bundle.putInt("progressType", Constants.ProgressType.LOAD.getCode());
            }
            mealListControlFragment.setArguments(bundle);
            return mealListControlFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mTabs.get(position).getTitle();
        }

        // Every page is built again on notifyDataSetChanged (a save, a search), so the lists show
        // the stored values and the search's arguments.
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * This class represents a tab to be displayed by {@link ViewPager} and it's associated
     * {@link SlidingTabLayout}.
     */
    static class SamplePagerItem {

        /**
         * The title is shown on the tab and passed to its page as the category name.
         */
        public final CharSequence mTitle;
        private final int mIndicatorColor;

        SamplePagerItem(CharSequence title, int indicatorColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
        }
        /**
         * @return the Title.
         */
        CharSequence getTitle() {
            return mTitle;
        }

    }

}
