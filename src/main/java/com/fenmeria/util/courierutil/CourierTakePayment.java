/*
 * Shows a full-screen payment screen for a courier order. It loads the order by id, shows the
 * subtotal, discount, tax and amount to be paid, and takes cash, card and ticket amounts, each
 * typed as a whole part and a fractional part. The order total, discount amount and tax amount are
 * held in hundredths, while the screen fields and payment amounts are in main units. Picking a
 * payment type prefills its fields through setPaymentInfo, and every edit recomputes the paid
 * total and change through setCurrentPaymentState. Discount and tax changes go through
 * applyOrderAdjustments before the labels are refreshed. takePayment completes the order once the
 * payments cover the amount, saves it and its pocket order to the local database, and closes the
 * screen.
 */
package com.fenmeria.util.courierutil;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.activeorders.ActiveOrdersFragment;
import com.fenmeria.activity.activeorders.ActiveOrdersCourierPaymentListener;
import com.fenmeria.calculationManager.CalculationHelper;
import com.fenmeria.calculationManager.TaxCalculationResult;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants.Action;
import com.fenmeria.model.Constants.DataOperationAction;
import com.fenmeria.model.Constants.OrderDetailCode;
import com.fenmeria.model.Constants.OrderState;
import com.fenmeria.model.Constants.PaymentTypeCode;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.SaleTax;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.DiscountDialogInputFilter;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the loaded order and the running payment state in instance fields. The services come from
 * inject, which has to run before any service call. The public view fields are bound in
 * onCreateView and stay null until it has run, so any method that touches a label has to wait for
 * the view.
 */
public final class CourierTakePayment extends DialogFragment {
    /**
     * Records the exceptions from takePayment; the slf4j logger below writes the info and error
     * lines.
     */
    private static final LoggerUtil logger = new LoggerUtil(CourierTakePayment.class);
    private final static Logger log = LoggerFactory.getLogger(CourierTakePayment.class);
    public TextView txtAmountToBePaid;
    public EditText edtTextNakitMainTutari;
    public EditText edtTextKKartMainTutari;
    public EditText edtTextNakitDecimalTutari;
    public EditText edtTextKKartDecimalTutari;
    public EditText edtTextYemekFisMainTutari;
    public EditText edtTextYemekFisDecimalTutari;
    public TextView txtTotalPayment;
    public TextView txtRemainPayment;
    public TextView txtTaxAmount;
    public TextView txtTopSubtotal;
    public TextView txtDiscountAmount;
    public ImageView btnCashPayment;
    public ImageView btnCreditPayment;
    public ImageView btnMealPlug;
    public ImageView imgCancelTax;
    public Button btnPartial;
    public Button btnPrintKitchen;
    public Button btnaddMoney;
    public Button btn_print;
    public Button btnCancel;
    public Button btnCompleteOrder;
    public Button btnSaleTax;
    public Button btnDiscount;
    public LinearLayout llGuestNumber;
    public LinearLayout llTaxLine;
    public LinearLayout llCash;
    public LinearLayout llCredit;
    public LinearLayout llMealTicket;
    public LinearLayout llCourierOtherOptions;
    /**
     * Amount to be paid, in main units: the order total divided by 100. applyOrderAdjustments
     * rewrites it after each discount or tax change, and setCurrentPaymentState measures the
     * change against it.
     */
    private double orderMainAmount;
    /**
     * The current discount in main units, refreshed by applyOrderAdjustments and initDiscountInfo.
     */
    private double orderDiscountAmount;
    /**
     * The current discount, with its amount in hundredths as read from the order. It is null when
     * the order has none or the discount was reset.
     */
    public Order.Discount orderDiscount;
    /**
     * The current sale tax, with its amount in hundredths. It becomes null once the tax is removed
     * through the cancel-tax image.
     */
    private Order.Tax orderTax;
    /**
     * Amounts per payment type, in main units. setCurrentPaymentState fills them from the two-part
     * fields, or setPaymentInfo sets the selected one to the full amount. takePayment sums all
     * three.
     */
    private double cashPaymentAmount;
    private double creditPaymentAmount;
    private double ticketPaymentAmount;
    /**
     * Code of the payment type whose fields setPaymentInfo prefills. Cash and card are matched by
     * their own codes, and any other value is handled as the ticket type.
     */
    private long selectedPaymentType;
    private Order myorder;
    /**
     * Set by the caller. When present, takePayment uses its activeOrdersFragment to clear that
     * screen after completion.
     */
    public ActiveOrdersCourierPaymentListener listener;
    private OrderService orderService;
    private SettingsService settingService;
    private UserService userService;
    /**
     * Kept so that onCreate can reload the order from the arguments bundle.
     */
    private long orderId;
    private PocketOrderServiceImpl pocketOrderService;

    /**
     * Builds the fragment and loads the order straight away, so inject must supply orderService
     * before the load starts. The total is converted from hundredths, and the discount and tax are
     * copied into fields. Any failure is only logged, leaving myorder null, and onCreate then
     * retries the load from the orderId argument.
     */
    public static CourierTakePayment newInstance(long orderId, String dialogTitle) {
        log.info("CourierTakePayment -> newInstance");
        CourierTakePayment frag = new CourierTakePayment();
        frag.orderMainAmount = 0.0;
        frag.orderDiscountAmount = 0.0;
        frag.selectedPaymentType = PaymentTypeCode.CASH.getCode();
        frag.cashPaymentAmount = 0.0;
        frag.creditPaymentAmount = 0.0;
        frag.ticketPaymentAmount = 0.0;
        log.info("START-> CourierTakePayment()");
        frag.inject();
        try {
            frag.orderId = orderId;

            frag.myorder = frag.orderService.getOrder(orderId);
            // A stored total of 4550 becomes an amount to be paid of 45.50.
            frag.orderMainAmount = frag.myorder.getTotalAmount() / 100.00;

            // The subtotal shown, and used for discounts and tax, is computed from these items, so
            // they must be attached before setPaymentInfo or applyOrderAdjustments runs.
            frag.myorder.setOrderItemList(frag.orderService.getOrderItemListByOrderId(orderId));

            frag.orderDiscount = frag.myorder.getDiscount();
            frag.orderTax = frag.myorder.getTax();

        } catch (Throwable t) {
            // Only the throwable's cause is logged. The fragment is still returned, and onCreate
            // retries the load while myorder is null.
            log.error("ERROR -> CourierTakePayment -> " + t.getCause());
        }
        // dialogTitle and the order id go into the arguments bundle. The order and the amounts
        // live in instance fields set above and are reloaded from the id on recreation.
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        args.putLong("orderId", orderId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Writes a positive amount into a whole-part field and a fractional-part field. The pattern
     * gives at least two and at most three decimals, with no grouping, and the text is split on
     * the locale's decimal separator. For example, 45.5 gives "45" and "50", while 0.5 formats as
     * ".50", so the whole field is left empty. Zero or a negative amount clears both fields. Each
     * setText fires any TextWatcher attached to the fields.
     */
    public static void splitValues(double valson, EditText mainValEditText, EditText decimalValEditText) {
        if (valson > 0.0) {
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
            String pattern = "##.00#";
            df.applyPattern(pattern);
            String formatted = df.format(valson);
            String decimalSeparator = ",";
            try {
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                // Falls back to a comma when the locale symbols cannot be read. Spaces are
                // stripped from the separator so the split below matches the formatted text.
                decimalSeparator = String.valueOf(symbols.getDecimalSeparator()).replace(" ", "");
            } catch (NullPointerException | IllegalArgumentException ignored) {
            }

            // The separator is wrapped in a character class so a dot matches literally rather than
            // any character.
            String[] tutarPart = formatted.split("[" + decimalSeparator + "]");

            mainValEditText.setText(tutarPart[0]);
            decimalValEditText.setText(tutarPart[1]);
        } else {
            mainValEditText.setText("");
            decimalValEditText.setText("");
        }
    }

    /**
     * Recomputes the order total from its item subtotal with the given discount and tax, then
     * stores both on the order and in the fields. The discount is subtracted first and the tax is
     * computed on the discounted total. For example, a 100.00 subtotal with a discount of 1000
     * hundredths and no tax gives an order total of 9000 and an orderMainAmount of 90.00. A null
     * discount or tax removes it. Callers refresh the labels afterwards.
     */
    public void applyOrderAdjustments(Order.Discount discount, Order.Tax taxRate) {
        Order order = this.myorder;
        double subtotal = CalculationHelper.calculateOrderAmounts(order).subtotal;
        double discountAmount = discount != null ? discount.getAmount() / 100.0 : 0.0;
        // A discount above the subtotal yields zero rather than a negative total: 5.00 minus 8.00
        // gives 0.00.
        double total = Math.max(0.0, subtotal - discountAmount);

        Order.Tax updatedTax = null;

        if (taxRate != null) {
            // A throwaway order carries only the chosen percentage and name, with a zero amount,
            // so the helper computes the tax on the discounted total alone.
            Order taxOrder = new Order();
            taxOrder.setTax(new Order.TaxBuilder()
                    .amount(0)
                    .percentage(taxRate.getPercentage())
                    .taxName(taxRate.getTaxName())
                    .build());

            TaxCalculationResult result = CalculationHelper.calculateTaxAmount(taxOrder, total, settingService, false, true);
            double taxAmount = result.taxAmount;
            double taxAmountToDB = result.taxAmountToDB;
            // The stored tax amount is taxAmountToDB converted to hundredths, while the total
            // grows by taxAmount.
            updatedTax = new Order.TaxBuilder()
                    .amount(taxAmountToDB * 100.0)
                    .percentage(taxRate.getPercentage())
                    .taxName(taxRate.getTaxName())
                    .build();
            total += taxAmount;
        }

        // The fields and the order are updated together, so later dialogs and takePayment see the
        // same discount and tax.
        this.orderDiscount = discount;

        this.orderTax = updatedTax;

        this.orderDiscountAmount = discountAmount;

        if (updatedTax != null) {
            double taxAmount = Math.abs(updatedTax.getAmount() / 100.0);
        }

        order.setDiscount(discount);
        order.setTax(updatedTax);
        // The total is rounded by Util.FormatDecimalDouble before the conversion to hundredths.
        // orderMainAmount is then read back from the order so both agree.
        order.setTotalAmount(Util.FormatDecimalDouble(total) * 100.0);
        this.orderMainAmount = order.getTotalAmount() / 100.0;
    }

    /**
     * Closes the screen the way it was shown. A dialog is dismissed; otherwise the back stack is
     * popped if it has entries, or this fragment is removed directly. commitAllowingStateLoss lets
     * the removal go through even after the state has been saved.
     */
    private void closePaymentScreen() {
        if (getShowsDialog()) {
            super.dismiss();
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();

        if (backStackEntryCount > 0) {
            fm.popBackStack();
        } else {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the discount label only for a positive discount, converted from hundredths: 1250 shows
     * as 12.50, with the currency symbol on the side that AppData.isSymbolOnLeft selects.
     * Otherwise the label is hidden and takes no space. It needs txtDiscountAmount, so it only
     * works after onCreateView.
     */
    public void initDiscountInfo() {
        if (this.orderDiscount != null && this.orderDiscount.getAmount() > 0.0) {
            this.orderDiscountAmount = this.orderDiscount.getAmount() / 100.0;

            this.txtDiscountAmount.setVisibility(View.VISIBLE);

            String discountAmount = LoginActivity.getStringResources().getString(R.string.Discount_Amount) + " " + Util.FormatDecimal(orderDiscountAmount);

            if (AppData.isSymbolOnLeft)
                this.txtDiscountAmount.setText(AppData.symbollocale + " " + discountAmount);
            else
                this.txtDiscountAmount.setText(discountAmount + " " + AppData.symbollocale);

        } else {
            this.txtDiscountAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the sale tax button when sale tax is off, and shows the tax line only for a nonzero
     * tax. The line reads the name, the percentage and the amount converted from hundredths. A
     * negative amount is shown by its absolute value, so -350 shows as 3.50. When hidden, the line
     * keeps its space because it is set INVISIBLE.
     */
    public void initTaxInfo() {
        if (!AppData.isSaleTaxEnable) {
            btnSaleTax.setAlpha(0.5f);
            btnSaleTax.setEnabled(false);
        }
        if (this.orderTax == null || this.orderTax.getAmount() == 0.0) {
            this.llTaxLine.setVisibility(View.INVISIBLE);
        } else {
            double taxAmount = this.orderTax.getAmount() / 100.0;

            String taxPercentage = this.orderTax.getTaxName() + "(%" + this.orderTax.getPercentage() + "): ";

            if (taxAmount > 0) {
                if (AppData.isSymbolOnLeft) {
                    this.txtTaxAmount.setText(taxPercentage +
                            AppData.symbollocale + " " +
                            Util.FormatDecimal(taxAmount));
                } else {
                    this.txtTaxAmount.setText(taxPercentage +
                            Util.FormatDecimal(taxAmount) + " " +
                            AppData.symbollocale);
                }
            } else {
                if (AppData.isSymbolOnLeft) {
                    this.txtTaxAmount.setText(taxPercentage +
                            AppData.symbollocale + " " +
                            Util.FormatDecimal(-1.0 * taxAmount));
                } else {
                    this.txtTaxAmount.setText(taxPercentage +
                            Util.FormatDecimal(-1.0 * taxAmount) + " " +
                            AppData.symbollocale);
                }
            }
            this.llTaxLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the four services from the application component held by AppData.mainApplication. It
     * is called from newInstance, from onCreate on reload and again from onCreateView, so each
     * path has the services before using them.
     */
    private void inject() {
        this.orderService = AppData.mainApplication.getComponent().getOrderService();
        this.pocketOrderService = AppData.mainApplication.getComponent().getPocketOrderService();
        this.settingService = AppData.mainApplication.getComponent().getSettingsService();
        this.userService = AppData.mainApplication.getComponent().getUserService();
    }

    /**
     * Reloads the order only while myorder is null. That happens when the system recreates the
     * fragment from its arguments, or when the load in newInstance failed. The payment type falls
     * back to cash, as in newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app theme without a title bar when the fragment is shown as a dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
        if (this.myorder == null && getArguments() != null && getArguments().containsKey("orderId")) {
            inject();
            this.orderId = getArguments().getLong("orderId");
            this.selectedPaymentType = PaymentTypeCode.CASH.getCode();
            try {
                this.myorder = this.orderService.getOrder(this.orderId);
                this.orderMainAmount = this.myorder.getTotalAmount() / 100.00;
                this.myorder.setOrderItemList(this.orderService.getOrderItemListByOrderId(this.orderId));
                this.orderDiscount = this.myorder.getDiscount();
                this.orderTax = this.myorder.getTax();
            } catch (Throwable t) {
                log.error("ERROR -> CourierTakePayment -> onCreate -> " + t.getCause());
            }
        }
    }


    /**
     * Binds the views, hides the controls this screen does not offer, fills the tax and discount
     * lines, prefills the selected payment type, and only then attaches the listeners. The order
     * of the last steps matters for the first prefill described below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.courier_take_payment, container, false);

        // Runs inject again so the services are present even when onCreate skipped its reload
        // because the order was already loaded.
        inject();

        this.btnPartial = (Button) view.findViewById(R.id.btnPartial);
        this.btnaddMoney = (Button) view.findViewById(R.id.btnaddMoney);
        this.btn_print = (Button) view.findViewById(R.id.btn_print);
        this.btnPrintKitchen = (Button) view.findViewById(R.id.btn_print_kitchen);
        this.btnCancel = (Button) view.findViewById(R.id.btnvzg);
        this.btnCompleteOrder = (Button) view.findViewById(R.id.btnCompleteOrder);
        this.btnSaleTax = (Button) view.findViewById(R.id.btnSaleTax);
        this.btnDiscount = (Button) view.findViewById(R.id.btnDiscountInfo);
        this.imgCancelTax = (ImageView) view.findViewById(R.id.imgCancelTax);

        this.btnCashPayment = (ImageView) view.findViewById(R.id.btnCashPayment);
        this.btnCreditPayment = (ImageView) view.findViewById(R.id.btnCreditPayment);
        this.btnMealPlug = (ImageView) view.findViewById(R.id.btnMealPlug);

        this.llGuestNumber = (LinearLayout) view.findViewById(R.id.llGuestNumber);
        LinearLayout llDiscountLine = (LinearLayout) view.findViewById(R.id.llDiscountLine);
        this.llTaxLine = (LinearLayout) view.findViewById(R.id.llTaxLine);
        this.llCash = (LinearLayout) view.findViewById(R.id.llCash);
        this.llCredit = (LinearLayout) view.findViewById(R.id.llCredit);
        this.llMealTicket = (LinearLayout) view.findViewById(R.id.llMealPlug);
        this.llCourierOtherOptions = view.findViewById(R.id.llCourierOtherOptions);

        this.txtTopSubtotal = (TextView) view.findViewById(R.id.tvtotal);
        this.txtAmountToBePaid = (TextView) view.findViewById(R.id.tv_total_account);
        this.txtTaxAmount = (TextView) view.findViewById(R.id.tvTaxAmount);
        this.txtDiscountAmount = (TextView) view.findViewById(R.id.tv_discount);
        this.txtTotalPayment = (TextView) view.findViewById(R.id.tvTotalPayment);
        this.txtRemainPayment = (TextView) view.findViewById(R.id.tvRemainPayment);
        this.edtTextNakitMainTutari = view.findViewById(R.id.editTextNakitTutari);
        this.edtTextNakitDecimalTutari = view.findViewById(R.id.editTextNakitTutariDecimal);
        this.edtTextKKartMainTutari = view.findViewById(R.id.editTextKKartTutari);
        this.edtTextKKartDecimalTutari = view.findViewById(R.id.editTextKKartTutariDecimal);
        this.edtTextYemekFisMainTutari = view.findViewById(R.id.editTextYemekFisTutari);
        this.edtTextYemekFisDecimalTutari = view.findViewById(R.id.editTextYemekFisTutariDecimal);

        // The partial, add money, print, discount and sale tax buttons are hidden, so the discount
        // and sale tax dialogs cannot be opened from their buttons on this screen.
        this.btnPartial.setVisibility(View.GONE);
        this.btnaddMoney.setVisibility(View.GONE);
        this.btn_print.setVisibility(View.GONE);

        this.btnDiscount.setVisibility(View.GONE);

        this.btnSaleTax.setVisibility(View.GONE);

        // The complete button shows the take-bill text from the string resources.
        this.btnCompleteOrder.setText(LoginActivity.getStringResources().getString(R.string.TakeBill));

        this.llGuestNumber.setVisibility(View.GONE);

        // The cancel button takes the complete button's layout params, so both are laid out alike.
        ViewGroup.LayoutParams completeOrderButtonLayoutParams = this.btnCompleteOrder.getLayoutParams();
        this.btnCancel.setLayoutParams(completeOrderButtonLayoutParams);

        // The tax can be removed only when sale tax is both enabled and deletable.
        this.imgCancelTax.setVisibility(AppData.isSaleTaxEnable && AppData.isSaleTaxDeletable ? View.VISIBLE : View.INVISIBLE);

        // The tax and discount lines are filled before setPaymentInfo, so the whole screen
        // reflects the loaded order on first display.
        initTaxInfo();

        initDiscountInfo();

        // Disabled payment types are set INVISIBLE rather than GONE, so the remaining ones keep
        // their positions.
        if (AppData.isCashEnable) {
            llCash.setVisibility(View.VISIBLE);
        } else {
            llCash.setVisibility(View.INVISIBLE);
        }
        if (AppData.isCreditCardEnable) {
            llCredit.setVisibility(View.VISIBLE);
        } else {
            llCredit.setVisibility(View.INVISIBLE);
        }
        if (AppData.isTicketEnable) {
            llMealTicket.setVisibility(View.VISIBLE);
        } else {
            llMealTicket.setVisibility(View.INVISIBLE);
        }

        // The row and the icon of each payment type both select that type. setPaymentInfo then
        // moves the highlight and prefills that type's fields with the full amount.
        this.llCash.setOnClickListener(v -> {
            this.selectedPaymentType = PaymentTypeCode.CASH.getCode();
            setPaymentInfo();
        });

        this.llCredit.setOnClickListener(v -> {
            this.selectedPaymentType = PaymentTypeCode.CREDIT_CARD.getCode();
            setPaymentInfo();
        });

        this.llMealTicket.setOnClickListener(v -> {
            // The ticket type uses the configurable AppData.payment_code rather than a
            // PaymentTypeCode constant.
            this.selectedPaymentType = AppData.payment_code;
            setPaymentInfo();
        });


        // Runs before the TextWatchers below are attached, so this first prefill does not pass
        // through setCurrentPaymentState. setPaymentInfo assigns the selected amount itself.
        setPaymentInfo();

        this.btnCompleteOrder.setOnClickListener(v -> takePayment());

        this.btnCancel.setOnClickListener(v -> closePaymentScreen());

        // Drops the tax but keeps the current discount, then refreshes the amounts and the tax
        // line. The image stays hidden until the view is rebuilt.
        this.imgCancelTax.setOnClickListener(v -> {
            applyOrderAdjustments(orderDiscount, null);
            setPaymentInfo();
            initTaxInfo();
            imgCancelTax.setVisibility(View.INVISIBLE);
        });

        this.btnSaleTax.setOnClickListener(v -> showSaleTaxDialog());

        this.btnDiscount.setOnClickListener(v -> showDiscountDialog());

        // Both handlers are empty, so clicks on these views do nothing.
        this.btnPrintKitchen.setOnClickListener(v -> {

        });

        this.llCourierOtherOptions.setOnClickListener(v -> {

        });

        this.btnCashPayment.setOnClickListener(v -> {
            this.selectedPaymentType = PaymentTypeCode.CASH.getCode();
            setPaymentInfo();
        });

        this.btnCreditPayment.setOnClickListener(v -> {
            this.selectedPaymentType = PaymentTypeCode.CREDIT_CARD.getCode();
            setPaymentInfo();
        });

        this.btnMealPlug.setOnClickListener(v -> {
            this.selectedPaymentType = AppData.payment_code;
            setPaymentInfo();
        });

        // Each of the six amount fields recomputes the paid total and the change after every edit,
        // including the edits that splitValues makes when a payment type is picked.
        this.edtTextNakitMainTutari.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setCurrentPaymentState();
            }
        });
        this.edtTextNakitDecimalTutari.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setCurrentPaymentState();
            }
        });
        this.edtTextKKartMainTutari.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setCurrentPaymentState();
            }
        });
        this.edtTextKKartDecimalTutari.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setCurrentPaymentState();
            }
        });
        this.edtTextYemekFisMainTutari.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setCurrentPaymentState();
            }
        });
        this.edtTextYemekFisDecimalTutari.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setCurrentPaymentState();
            }
        });


        return view;
    }

    /**
     * Stretches the dialog window to fill the screen. When the fragment is not shown as a dialog,
     * getDialog returns null and nothing changes.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    // Reads the entered amounts and refreshes the total and remaining (change) labels.
    private void setCurrentPaymentState() {
        // Each amount is the whole field plus the fractional field read as "00." followed by its
        // digits. So "45" and "5" give 45.5, while "45" and "05" give 45.05. An empty field counts
        // as zero, and text that parseDouble cannot read throws NumberFormatException.
        this.cashPaymentAmount = (this.edtTextNakitMainTutari.getText().toString().equals("") ? 0.0
                : Double.parseDouble(this.edtTextNakitMainTutari.getText().toString()))
                + (this.edtTextNakitDecimalTutari.getText().toString().equals("") ? 0.0
                : Double.parseDouble("00." + this.edtTextNakitDecimalTutari.getText().toString()));
        this.creditPaymentAmount = (this.edtTextKKartMainTutari.getText().toString().equals("") ? 0.0
                : Double.parseDouble(this.edtTextKKartMainTutari.getText().toString()))
                + (this.edtTextKKartDecimalTutari.getText().toString().equals("") ? 0.0
                : Double.parseDouble("00." + this.edtTextKKartDecimalTutari.getText().toString()));
        this.ticketPaymentAmount = (this.edtTextYemekFisMainTutari.getText().toString().equals("") ? 0.0
                : Double.parseDouble(this.edtTextYemekFisMainTutari.getText().toString()))
                + (this.edtTextYemekFisDecimalTutari.getText().toString().equals("") ? 0.0
                : Double.parseDouble("00." + this.edtTextYemekFisDecimalTutari.getText().toString()));

        double totalPayment = this.cashPaymentAmount + this.creditPaymentAmount + this.ticketPaymentAmount;
        // A negative remainder means overpayment, and its absolute value is shown as change: 45.00
        // due with 50.00 entered shows 5.00. Zero or a shortfall shows "-".
        double remain = this.orderMainAmount - totalPayment;

        if (AppData.isSymbolOnLeft) {
            this.txtTotalPayment.setText(AppData.symbollocale + " " + Util.FormatDecimal(totalPayment));
        } else {
            this.txtTotalPayment.setText(Util.FormatDecimal(totalPayment) + " " + AppData.symbollocale);
        }

        if (remain < 0.0) {
            if (AppData.isSymbolOnLeft) {
                this.txtRemainPayment.setText(AppData.symbollocale + " " + Util.FormatDecimal(-remain));
            } else {
                this.txtRemainPayment.setText(Util.FormatDecimal(-remain) + " " + AppData.symbollocale);
            }
        } else {
            this.txtRemainPayment.setText("-");
        }
    }

    /**
     * Refreshes the subtotal and amount-to-pay labels, highlights the selected payment type and
     * fills its two fields with the whole amount to be paid. Only the selected pair is written;
     * the other pairs keep whatever they hold. The selected amount field is then set directly, and
     * the total label shows the amount to be paid with "-" as change, replacing whatever the
     * TextWatchers wrote during the fill.
     */
    @SuppressLint({"SetTextI18n"})
    public void setPaymentInfo() {
        // This subtotal comes from the order items before discount and tax, while orderMainAmount
        // already includes both.
        double subtotalAmount = CalculationHelper.calculateOrderAmounts(this.myorder).subtotal;
        if (AppData.isSymbolOnLeft) {
            this.txtTopSubtotal.setText("(" + LoginActivity.getStringResources().getString(R.string.Subtotal) + " : " + AppData.symbollocale + " " +
                    Util.FormatDecimal(subtotalAmount) + ")");
        } else {
            String sInfoTopSubTotal = "(" + LoginActivity.getStringResources().getString(R.string.Subtotal) + " : " + Util.FormatDecimal(subtotalAmount) + " " +
                    AppData.symbollocale + ")";
            this.txtTopSubtotal.setText(sInfoTopSubTotal);
        }

        if (AppData.isSymbolOnLeft) {
            this.txtAmountToBePaid.setText(LoginActivity.getStringResources().getString(R.string.Amount_to_Paid) + " : " +
                    AppData.symbollocale +
                    " " + Util.FormatDecimal(this.orderMainAmount));
        } else {
            this.txtAmountToBePaid.setText(LoginActivity.getStringResources().getString(R.string.Amount_to_Paid) + " : " +
                    Util.FormatDecimal(this.orderMainAmount) + " " +
                    AppData.symbollocale);
        }

        // Cash and card are matched by their own codes. Anything else, including
        // AppData.payment_code, takes the ticket branch.
        if (this.selectedPaymentType == PaymentTypeCode.CASH.getCode()) {
            this.llCash.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big,
                    MainApplication.appContext.
                            getTheme()));
            this.btnCashPayment.setAlpha(1f);

            this.llCredit.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big_flu,
                    MainApplication.appContext.getTheme()));
            this.btnCreditPayment.setAlpha(0.5f);

            this.llMealTicket.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big_flu,
                    MainApplication.appContext.getTheme()));
            this.btnMealPlug.setAlpha(0.5f);

            // Once the view exists this fill fires the TextWatchers. The assignment below then
            // sets the cash amount to the full amount in either case, including the first call
            // from onCreateView when no watcher is attached yet.
            splitValues(orderMainAmount, edtTextNakitMainTutari, edtTextNakitDecimalTutari);

            this.cashPaymentAmount = orderMainAmount;
        } else if (this.selectedPaymentType == PaymentTypeCode.CREDIT_CARD.getCode()) {
            this.llCash.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big_flu,
                    MainApplication.appContext.getTheme()));
            this.btnCashPayment.setAlpha(0.5f);

            this.llCredit.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big,
                    MainApplication.appContext.getTheme()));
            this.btnCreditPayment.setAlpha(1f);

            this.llMealTicket.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big_flu,
                    MainApplication.appContext.getTheme()));
            this.btnMealPlug.setAlpha(0.5f);


            splitValues(this.orderMainAmount, this.edtTextKKartMainTutari, this.edtTextKKartDecimalTutari);

            this.creditPaymentAmount = orderMainAmount;
        } else {
            this.llCash.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big_flu,
                    MainApplication.appContext.getTheme()));
            this.btnCashPayment.setAlpha(0.5f);

            this.llCredit.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big_flu,
                    MainApplication.appContext.getTheme()));
            this.btnCreditPayment.setAlpha(0.5f);

            this.llMealTicket.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    R.drawable.border_blue_checkbox_big,
                    MainApplication.appContext.getTheme()));
            this.btnMealPlug.setAlpha(1f);

            splitValues(this.orderMainAmount, this.edtTextYemekFisMainTutari, this.edtTextYemekFisDecimalTutari);
            this.ticketPaymentAmount = orderMainAmount;
        }

        if (AppData.isSymbolOnLeft) {
            this.txtTotalPayment.setText(AppData.symbollocale + " " +
                    Util.FormatDecimal(this.orderMainAmount));
        } else {
            this.txtTotalPayment.setText(Util.FormatDecimal(this.orderMainAmount) + " " +
                    AppData.symbollocale);
        }
        this.txtRemainPayment.setText("-");
    }

    /**
     * Opens a dialog where a discount is entered as a percentage or as an amount, each field
     * recomputing the other against the item subtotal. OK builds a discount in hundredths from the
     * percentage and applies it with the current tax. Reset applies no discount, and cancel only
     * closes. Both OK and reset refresh the amounts, close the dialog and then update the discount
     * label.
     */
    private void showDiscountDialog() {
        AlertDialog.Builder discountDialog = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme);
        View discountDialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_discount, null);

        discountDialog.setView(discountDialogView);

        View btnOk = discountDialogView.findViewById(R.id.btnOk);
        View btnResetDiscount = discountDialogView.findViewById(R.id.btnResetDiscount);
        View btnDialogCancel = discountDialogView.findViewById(R.id.btnCancel);
        View btnSelectCoupon = discountDialogView.findViewById(R.id.btnHelp);
        EditText edtDiscountPercentage = (EditText) discountDialogView.findViewById(R.id.txtDiscountPercentage);
        EditText edtDiscountAmount = (EditText) discountDialogView.findViewById(R.id.txtDiscountAmount);
        EditText edtDiscountReference = (EditText) discountDialogView.findViewById(R.id.txtDiscountReference);
        TextView txtDiscountPercentageLabel = discountDialogView.findViewById(R.id.tvDiscountPercentage);
        TextView txtCurrency = discountDialogView.findViewById(R.id.tvCurrency);

        // Coupon selection is not offered from this screen.
        btnSelectCoupon.setVisibility(View.GONE);

        txtCurrency.setText(AppData.symbollocale);
        // Appends the cash register's maximum discount level to the percentage label.
        txtDiscountPercentageLabel.setText((txtDiscountPercentageLabel.getText() + "(" +
                LoginActivity.getStringResources().getString(R.string.Maximum) + "%" +
                AppData.cashRegisterDiscountLevel + ")"));

        InputFilter[] discountPercentageFilter = new InputFilter[1];
        discountPercentageFilter[0] = new DiscountDialogInputFilter(3, AppData.decimalDigits, 100.0);
        edtDiscountPercentage.setFilters(discountPercentageFilter);

        Order order = this.myorder;
        // This is the subtotal before discount and tax. The amount field's filter and both
        // conversions between percentage and amount use it.
        double subtotalPrice = CalculationHelper.calculateOrderAmounts(order).subtotal;

        InputFilter[] discountAmountFilter = new InputFilter[1];
        discountAmountFilter[0] = new DiscountDialogInputFilter(15, AppData.decimalDigits, subtotalPrice);
        edtDiscountAmount.setFilters(discountAmountFilter);

        // An existing positive discount prefills all three fields, with its amount converted from
        // hundredths.
        if (this.orderDiscount != null && this.orderDiscount.getAmount() > 0.0) {
            edtDiscountAmount.setText(Util.FormatDecimalNoGrouping(orderDiscount.getAmount() / 100.0));
            edtDiscountPercentage.setText(Util.FormatDecimalNoGrouping(orderDiscount.getPercentage()));
            edtDiscountReference.setText(orderDiscount.getReference() != null ? orderDiscount.getReference() : "");
        }

        AlertDialog dialog = discountDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(dialog1 -> {

        });

        edtDiscountPercentage.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Only react to the user's own typing, not to updates from the amount field
                if (!edtDiscountPercentage.hasFocus())
                    return;

                String percentageText = edtDiscountPercentage.getText().toString().trim();

                double percentage = 0.0;

                // A lone "." is treated as empty so parseDouble never receives it. With a 250.00
                // subtotal, typing 10 writes 25 into the amount field.
                if (!percentageText.equals("") && !percentageText.equals(".")) {
                    percentage = Double.parseDouble(percentageText);
                    edtDiscountAmount.setText(Util.FormatDecimalNoGrouping((percentage * subtotalPrice) / 100.0));
                } else
                    edtDiscountAmount.setText("");
            }
        });

        edtDiscountAmount.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Only react to the user's own typing, not to updates from the percentage field
                if (!edtDiscountAmount.hasFocus())
                    return;

                String discountText = edtDiscountAmount.getText().toString().trim();

                double amount = 0.0;

                // This is the reverse conversion: an amount of 25 on a 250.00 subtotal writes 10
                // into the percentage field. An amount above the subtotal leaves the percentage as
                // it was.
                if (!discountText.equals("") && !discountText.equals("."))
                    amount = Double.parseDouble(discountText);

                if (discountText.equals(""))
                    edtDiscountPercentage.setText("");
                else if (amount <= subtotalPrice) {
                    double percantage;
                    percantage = (amount * 100) / subtotalPrice;
                    edtDiscountPercentage.setText(Util.FormatDecimalNoGrouping(percantage));
                }
            }
        });

        // The stored amount comes from the percentage and the subtotal, not from the amount text,
        // which only has to be non-empty. For example, 10 percent of 250.00 gives 25.00, stored as
        // 2500. A percentage with an empty amount field yields a zero amount.
        btnOk.setOnClickListener(v -> {
            Order.Discount discount;
            double discountAmount = 0.0, discountPercentage = 0.0;
            String discountReference = edtDiscountReference.getText().toString().trim();
            String percentageText = edtDiscountPercentage.getText().toString().trim();
            if (!discountReference.equals("") || !percentageText.equals("") || !edtDiscountAmount.getText().toString().trim().equals("")) {

                if (!percentageText.equals("") && !percentageText.equals("."))
                    discountPercentage = Double.parseDouble(percentageText);

                if (!edtDiscountAmount.getText().toString().trim().equals(""))
                    discountAmount = Util.FormatDecimalDouble((discountPercentage * subtotalPrice) / 100.0);

                // A reference alone still creates a discount, with zero amount and zero
                // percentage. When all three are empty or zero, the discount is removed.
                if (discountAmount != 0.0 || discountPercentage != 0.0 || !discountReference.equals("")) {
                    // Discount amounts are kept in cents
                    discount = new Order.Discount(discountReference, discountAmount * 100.0, discountPercentage);
                    String reference = discount.getReference();
                    // A reference equal to the default Discount string is stored as null.
                    if (reference.equals(LoginActivity.getStringResources().getString(R.string.Discount))) {
                        discount.setReference(null);
                    }
                    applyOrderAdjustments(discount, this.orderTax);
                } else {
                    discount = null;
                    applyOrderAdjustments(discount, this.orderTax);
                }
            } else {
                discount = null;
                applyOrderAdjustments(discount, this.orderTax);
            }

            // The amounts are refreshed before initDiscountInfo reads the new discount for its
            // label.
            setPaymentInfo();

            dialog.dismiss();

            initDiscountInfo();

        });

        btnResetDiscount.setOnClickListener(v -> {
            applyOrderAdjustments(null, this.orderTax);
            setPaymentInfo();
            dialog.dismiss();
            initDiscountInfo();
        });

        btnDialogCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Lists the configured sale taxes as name and percent, and applies the picked one together
     * with the current discount. It then refreshes the amounts and the tax line and closes.
     */
    private void showSaleTaxDialog() {
        AlertDialog.Builder discountDialog;
        View discountDialogView;
        Button btnDialogCancel;
        ListView lvSaleTaxList;
        ArrayList<SaleTax> saleTaxList;
        ArrayAdapter<String> arrayAdapterReasonList;
        AlertDialog dialog;

        discountDialog = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme);

        discountDialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_select_sale_tax, null);

        discountDialog.setView(discountDialogView);

        lvSaleTaxList = discountDialogView.findViewById(R.id.lvSaleTaxList);

        btnDialogCancel = discountDialogView.findViewById(R.id.btnCancel);

        dialog = discountDialog.create();

        saleTaxList = this.settingService.getSaleTaxList();
        String[] taxNameList = new String[saleTaxList.size()];
        dialog.setTitle(LoginActivity.getStringResources().getString(R.string.selectsaletax));
        int i = 0;
        // Labels are built in list order, so a clicked position indexes the matching SaleTax in
        // saleTaxList.
        for (SaleTax tax : saleTaxList) {
            taxNameList[i] = tax.getName() + " %" + tax.getPercent();
            i++;
        }
        arrayAdapterReasonList = new ArrayAdapter<>(
                requireActivity(),
                R.layout.my_textview_list_item
                , taxNameList);

        lvSaleTaxList.setAdapter(arrayAdapterReasonList);

        lvSaleTaxList.setOnItemClickListener((parent, view, position, id) -> {
            SaleTax tax = saleTaxList.get(position);
            // The percent is multiplied by 100 and passed through Util.FormatDecimalDouble. The
            // zero amount is replaced when applyOrderAdjustments computes the tax.
            Order.Tax taxByOrder = new Order.TaxBuilder()
                    .amount(0)
                    .percentage(Util.FormatDecimalDouble(tax.getPercent() * 100.0))
                    .taxName(tax.getName())
                    .build();

            applyOrderAdjustments(this.orderDiscount, taxByOrder);

            setPaymentInfo();

            initTaxInfo();

            dialog.dismiss();
        });

        btnDialogCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Completes the order only when the entered amounts cover the amount to be paid; otherwise it
     * shows an error and changes nothing. It builds payment entries in main units and adds them
     * beside the order's existing payments. It appends an ORDER_COMPLETED edit history entry and
     * saves completed copies of the order and its pocket order. Finally it clears the orders
     * screen when a listener is set and closes this screen.
     */
    public void takePayment() {
        // Passes when paid is at least due; an exact match such as 45.00 due and 45.00 paid
        // passes.
        if (this.orderMainAmount - (this.cashPaymentAmount + this.creditPaymentAmount + this.ticketPaymentAmount) <= 0.0) {
            Order myorder = this.myorder;
            ArrayList<Object> orderItemHistoryList = new ArrayList<>();
            orderItemHistoryList.addAll(myorder.getOrderItemList());
            ArrayList<Order.EditHistory> editHistoryList = new ArrayList<>();
            try {
                // Needs the concrete OrderServiceImpl. When the cast or the call fails, the list
                // stays empty and the completed entry added below is the only one saved.
                editHistoryList.addAll(((OrderServiceImpl) this.orderService).getOrderEditHistoryList(myorder));
            } catch (Throwable t) {
                log.error("Error -> CourierTakePayment -> takePayment() -> " + t.getCause());
            }
            ArrayList<Order.Payment> paymentList = new ArrayList<>();
            double remain = this.orderMainAmount - (this.cashPaymentAmount + this.creditPaymentAmount + this.ticketPaymentAmount);

            java.util.Date completedTime = new Date(System.currentTimeMillis());

            // The payments are handed over in main units; the order service stores them in
            // hundredths, as it does the order's total.
            double cashPaymentAmountFinal = cashPaymentAmount;
            double creditPaymentAmountFinal = creditPaymentAmount;
            double ticketPaymentAmountFinal = ticketPaymentAmount;
            // remainFinal is zero or negative here. It is added to the cash entry so the recorded
            // payments sum to the order total. For example, a total of 45.00 paid with 50.00 cash
            // gives remain -5.00 and a cash entry of 50.00 - 5.00 = 45.00.
            double remainFinal = remain;

            // With cash entered, any overpayment is taken out of the cash entry, and card and
            // ticket are recorded as entered. For example, 45.00 due with 20.00 cash and 30.00
            // card records cash 15.00 and card 30.00.
            if (cashPaymentAmountFinal != 0.0) {
                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                        .amount(cashPaymentAmountFinal + remainFinal)
                        .paymentTypeCode(PaymentTypeCode.CASH.getCode())
                        .orderId(myorder.getId())
                        .id(-1)
                        .build());

                if (creditPaymentAmountFinal != 0.0) {
                    paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                            .amount(creditPaymentAmountFinal)
                            .paymentTypeCode(PaymentTypeCode.CREDIT_CARD.getCode())
                            .orderId(myorder.getId())
                            .id(-1)
                            .build());
                }
                if (ticketPaymentAmountFinal != 0.0) {
                    paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                            .amount(ticketPaymentAmountFinal)
                            .paymentTypeCode(AppData.payment_code)
                            .orderId(myorder.getId())
                            .id(-1)
                            .build());
                }
            } else if (creditPaymentAmountFinal != 0.0 && ticketPaymentAmountFinal == 0.0) {
                // Without cash, an overpayment becomes a separate negative cash entry. 45.00 due
                // paid with 50.00 by card records cash -5.00 and card 50.00, while an exact card
                // payment records the card entry alone.
                if (remainFinal != 0.0) {
                    paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                            .amount(cashPaymentAmountFinal + remainFinal)
                            .paymentTypeCode(PaymentTypeCode.CASH.getCode())
                            .orderId(myorder.getId())
                            .id(-1)
                            .build());
                }

                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                        .amount(creditPaymentAmountFinal)
                        .paymentTypeCode(PaymentTypeCode.CREDIT_CARD.getCode())
                        .orderId(myorder.getId())
                        .id(-1)
                        .build());
            } else if (creditPaymentAmountFinal == 0.0 && ticketPaymentAmountFinal != 0.0) {
                // The same rule applies to ticket only: 45.00 due with 50.00 by ticket records
                // cash -5.00 and ticket 50.00.
                if (remainFinal != 0.0) {
                    paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                            .amount(cashPaymentAmountFinal + remainFinal)
                            .paymentTypeCode(PaymentTypeCode.CASH.getCode())
                            .orderId(myorder.getId())
                            .id(-1)
                            .build());

                }

                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                        .amount(ticketPaymentAmountFinal)
                        .paymentTypeCode(AppData.payment_code)
                        .orderId(myorder.getId())
                        .id(-1)
                        .build());

            } else if (creditPaymentAmountFinal != 0.0 && ticketPaymentAmountFinal != 0.0) {
                // The same rule applies when card and ticket are both used without cash; the
                // negative cash entry carries the whole overpayment.
                if (remainFinal != 0.0) {
                    paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                            .amount(cashPaymentAmountFinal + remainFinal)
                            .paymentTypeCode(PaymentTypeCode.CASH.getCode())
                            .orderId(myorder.getId())
                            .id(-1)
                            .build());
                }
                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                        .amount(creditPaymentAmountFinal)
                        .paymentTypeCode(PaymentTypeCode.CREDIT_CARD.getCode())
                        .orderId(myorder.getId())
                        .id(-1)
                        .build());
                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername())
                        .amount(ticketPaymentAmountFinal)
                        .paymentTypeCode(AppData.payment_code)
                        .orderId(myorder.getId())
                        .id(-1)
                        .build());

            }

            // The list stays empty only when all three amounts are zero, which passes the earlier
            // check only for a zero or negative amount to be paid. A failure while adding payments
            // is recorded, and the order is still saved as completed.
            try {
                long currentHid = myorder.getId();
                ArrayList<Order.Payment> existingPaymentList = this.orderService.getOrderPaymentList(currentHid);
                this.orderService.addOrderPayment(paymentList, existingPaymentList);
            } catch (Throwable t) {
                logger.recordException("takePayment", Util.getErrorMsg(t), t);
            }

            // Uses the current user's highest user history id, and the time taken before the
            // payments were built.
            Order.EditHistory editHistory = new Order.EditHistoryBuilder().id( -1).orderId(myorder.getId())
                    .userHistoryId(this.userService.getMaxUserHistroyId(AppData.user.getId()))
                    .detailCode( OrderDetailCode.ORDER_COMPLETED.getCode())
                    .completed(completedTime)
                    .actionId(Action.UPDATE.getCode())
                    .build();

            editHistoryList.add(editHistory);

            Order.Discount discountListToDB = null;
            // A discount or tax with a zero amount is saved as none.
            if (this.orderDiscount != null && this.orderDiscount.getAmount() != 0.0) {
                // A copy in main units is stored; orderDiscount keeps holding cents.
                discountListToDB = new Order.Discount(this.orderDiscount.getReference(),
                        this.orderDiscount.getAmount() / 100.0, this.orderDiscount.getPercentage());

            }

            Order.Tax taxListToDB = null;
            if (this.orderTax != null && this.orderTax.getAmount() != 0.0) {
                // A copy in main units is stored the same way; orderTax keeps holding cents.
                taxListToDB = new Order.TaxBuilder()
                        .amount(this.orderTax.getAmount() / 100.0)
                        .percentage(this.orderTax.getPercentage())
                        .taxName(this.orderTax.getTaxName())
                        .build();
            }
            try {
                String ipAddress = AppData.localIPAddress;
                // The order is rebuilt in the completed state with its total converted from
                // hundredths, no table (-1), zero persons and no delivery time. Its completed time
                // is carried over from the loaded order rather than taken from completedTime.
                Order newOrder = new OrderBuilder()
                        .id(myorder.getId())
                        .userHistoryId(myorder.getUserHistoryId())
                        .created(myorder.getCreated())
                        .completed(myorder.getCompleted())
                        .localIPAddress(ipAddress)
                        .orderNote(myorder.getOrderNote())
                        .orderState(OrderState.ORDER_COMPLETED.getCode())
                        .totalAmount(myorder.getTotalAmount() / 100.0)
                        .orderType(myorder.getOrderType())
                        .personCount(0)
                        .tableHistoryId(-1)
                        .profit(myorder.getProfit())
                        .deliveryTime(null)
                        .discount(discountListToDB)
                        .tax(taxListToDB)
                        .paymentList(paymentList)
                        .editHistoryList(editHistoryList)
                        .orderItemList(myorder.getOrderItemList())
                        .action(Action.UPDATE)
                        .build();

                // Written to the local database only, as DataOperationAction.LOCALDB selects.
                this.orderService.update(newOrder, DataOperationAction.LOCALDB.getAction());

                // Copies the pocket order's customer, address, messenger, courier and order id
                // into a new object, sets a fixed status string and the first phone, and attaches
                // the completed order. This needs a pocket order with an address history for this
                // order id.
                PocketOrder pocketOrder = pocketOrderService.getPocketOrderFromOrderId(myorder.getId());
                PocketOrder newPocketOrder = new PocketOrder();
                newPocketOrder.setCustomerHistory(pocketOrder.getCustomerHistory());
                newPocketOrder.setCustomerAddressHistory(pocketOrder.getCustomerAddressHistory());
                newPocketOrder.setCustomerHistoryId(pocketOrder.getCustomerHistoryId());
                newPocketOrder.setStatus("Alındı");
                newPocketOrder.setSelectedPhone(1);
                newPocketOrder.setSelectedAddress(pocketOrder.getCustomerAddressHistory().getHid());
                newPocketOrder.setOrder(newOrder);
                newPocketOrder.setMessenger(pocketOrder.getMessenger());
                newPocketOrder.setOrderId(pocketOrder.getOrderId());
                newPocketOrder.setCourierid(pocketOrder.getCourierid());
                pocketOrderService.update(newPocketOrder, DataOperationAction.LOCALDB.getAction());

                // A screen that the system put back after a turn has no listener; the orders review
                // beneath it was built anew as well.
                if (this.listener != null) {
                    ActiveOrdersFragment activeOrdersFragment = this.listener.activeOrdersFragment;
                    activeOrdersFragment.clearScreen();
                }

                // Reached only when both saves succeed. A ReposException leaves the screen open,
                // with the error recorded.
                closePaymentScreen();
            } catch (ReposException e) {
                logger.recordException("takePayment", Util.getErrorMsg(e), e);
            }

        } else {
            // Shown when the amounts entered fall short, for example 45.00 due with 40.00 entered.
            Util.showExceptionMsg(requireActivity(), LoginActivity.getStringResources().getString(R.string.Error9));
        }
    }
}
