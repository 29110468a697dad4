/*
 * Completes an online order once its payment amounts are known, then shows a short completion
 * dialog. getPayment turns the cash, credit-card and ticket amounts of an OrderData into payment
 * rows, marks the order completed with an edit-history entry, and in one SQLite transaction
 * deletes the order's old payment rows and queues a waiting cloud update for it. It then saves the
 * order through the order service, may add a lending record for the ticket amount, and shows a
 * dialog that closes itself. inject fills the service fields from the application component, and
 * getPayment reads those fields, so they must be set before it is called.
 */
package com.fenmeria.activity.onlineorders;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.OrderData;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.repositories.CloudDataOperationRepository;
import com.fenmeria.dao.OrderDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.ReposException;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.CloudOperationServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import io.grpc.okhttp.OkHttpFrameLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OnlineOrdersInteractor{
    /**
     * orderService, userService and pocketOrderService are assigned only by inject(). getPayment
     * uses all three before its own inject() call, so an earlier inject() is needed or those uses
     * throw NullPointerException.
     */
    public OrderService orderService;
    public UserService userService;


    public PocketOrderServiceImpl pocketOrderService;


    /**
     * Plain slf4j logger, used here for the message written when adding the lending record fails.
     */
    public final Logger log = LoggerFactory.getLogger(OnlineOrdersInteractor.class);
    /**
     * Shared static recorder for caught exceptions, tagged with the name of the method that caught
     * them.
     */
    public static final LoggerUtil logger = new LoggerUtil(OnlineOrdersInteractor.class);

    /**
     * Payment amounts stay in currency units; the order service stores payments in hundredths.
     * If every amount is zero, no payment rows are built and paymentList stays empty.
     */
    public final void getPayment(OkHttpFrameLogger presenter, Activity mainMenuActivity, Order selOrder, OrderData maindata) {
        List<Order.Payment> paymentList = new ArrayList<>();
        List<Order.EditHistory> editHistoryList = new ArrayList<>();
        double groundTotal = 0;
        double cashPaymentAmount = maindata.getCashPaymentAmount();
        double creditPaymentAmount = maindata.getCreditPaymentAmount();
        double ticketPaymentAmount = maindata.getTicketPaymentAmount();
        double remainingAmount = maindata.getRemainingAmoount();

        // Exactly one branch below runs, chosen by which amounts are non-zero: cash present;
        // credit only; ticket only; or credit and ticket without cash.
        if (cashPaymentAmount != 0) {
            // Any positive remainder is added to the cash row; a negative one counts as zero. For
            // example, cash 12.50 with remaining 2.50 gives a cash row of 15.00.
            groundTotal = cashPaymentAmount + (Math.max(0, remainingAmount));
            paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(groundTotal).paymentTypeCode(Constants.PaymentTypeCode.CASH.getCode())
                    .orderId(selOrder.getId()).id(-1).build());
            // Within the cash branch the credit and ticket rows are added independently, each only
            // when its own amount is non-zero.
            if (creditPaymentAmount != 0) {
                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(creditPaymentAmount).paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.getCode())
                        .orderId(selOrder.getId()).id(-1).build());
            }
            if (ticketPaymentAmount != 0) {
                // Ticket rows take their type code from AppData.payment_code rather than from a
                // fixed PaymentTypeCode constant.
                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(ticketPaymentAmount).paymentTypeCode(AppData.payment_code)
                        .orderId(selOrder.getId()).id(-1).build());
            }

        } else if (creditPaymentAmount != 0 && ticketPaymentAmount == 0) {
            groundTotal = cashPaymentAmount + (Math.max(0, remainingAmount));
            if (remainingAmount != 0) {
                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(groundTotal).paymentTypeCode(Constants.PaymentTypeCode.CASH.getCode())
                        .orderId(selOrder.getId()).id(-1).build());
            }
            paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(creditPaymentAmount).paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.getCode())
                    .orderId(selOrder.getId()).id(-1).build());
        } else if (creditPaymentAmount == 0 && ticketPaymentAmount != 0) {
            //ticket
            groundTotal = cashPaymentAmount + (Math.max(0, remainingAmount));
            if (remainingAmount != 0) {
                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(groundTotal).paymentTypeCode(Constants.PaymentTypeCode.CASH.getCode())
                        .orderId(selOrder.getId()).id(-1).build());
            }
            paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(ticketPaymentAmount).paymentTypeCode(AppData.payment_code)
                    .orderId(selOrder.getId()).id(-1).build());
        } else if (creditPaymentAmount != 0) {
            // credit card and ticket
            groundTotal = cashPaymentAmount + (Math.max(0, remainingAmount));
            if (remainingAmount != 0) {
                paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(groundTotal).paymentTypeCode(Constants.PaymentTypeCode.CASH.getCode())
                        .orderId(selOrder.getId()).id(-1).build());
            }
            paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(creditPaymentAmount).paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.getCode())
                    .orderId(selOrder.getId()).id(-1).build());
            paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(ticketPaymentAmount).paymentTypeCode(AppData.payment_code)
                    .orderId(selOrder.getId()).id(-1).build());
        }

        // Discount, tax and total are read in hundredths and divided by 100, so the whole order
        // passed to update is in currency units, matching the payment rows. For example, a
        // discount stored as 250 becomes 2.5. The objects are changed in place on selOrder.
        if (selOrder.getDiscount() != null) {
            Order.Discount discount = selOrder.getDiscount();
            discount.setAmount(discount.getAmount() / 100.0);
            selOrder.setDiscount(discount);
        }
        if (selOrder.getTax() != null) {
            Order.Tax tax = selOrder.getTax();
            tax.setAmount(tax.getAmount() / 100.0);
            selOrder.setTax(tax);
        }

        // One timestamp is used for both the history entry and the order's completed field, so the
        // two match exactly.
        Date completed = new Date(System.currentTimeMillis());
        // The entry records the current user's latest user-history id with an ORDER_COMPLETED
        // detail code and an UPDATE action; userService must already be set here.
        editHistoryList.add(new Order.EditHistoryBuilder().id(-1).orderId(selOrder.getId()).
                userHistoryId(userService.getMaxUserHistroyId(AppData.user.getId())).detailCode(Constants.OrderDetailCode.ORDER_COMPLETED.getCode()).
                actionId(Constants.Action.UPDATE.getCode()).completed(completed).build());

        selOrder.setCompleted(completed);
        selOrder.setOrderState(Constants.OrderState.ORDER_COMPLETED.getCode());
        // Items are reloaded from storage so that the update carries the order's full item list.
        selOrder.setOrderItemList(orderService.getOrderItemListByOrderId(selOrder.getId()));
        selOrder.setEditHistoryList(editHistoryList);
        selOrder.setPaymentList(paymentList);
        selOrder.setAction(Constants.Action.UPDATE);
        selOrder.setTotalAmount(selOrder.getTotalAmount() / 100.0);

        // remove the old payments of the order and queue a cloud update of it
        long orderId = selOrder.getId();
        // The action is fixed to LOCALDB, so the cloud-operation block below runs on every call.
        String dataOperationAction = Constants.DataOperationAction.LOCALDB.getAction();
        // These casts need orderService to be an OrderServiceImpl whose orderDao is an
        // OrderDaoImpl; otherwise a ClassCastException is thrown before the transaction starts.
        OrderDaoImpl orderDao = (OrderDaoImpl) ((OrderServiceImpl) orderService).orderDao;
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        // The payment delete and the cloud-operation insert commit together. If either throws,
        // setTransactionSuccessful is skipped, endTransaction rolls both back, and the error is
        // logged and rethrown to the caller, so nothing after this block runs.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM ORDER_PAYMENT WHERE ORDER_ID = " + orderId);
            if (dataOperationAction.equals(Constants.DataOperationAction.LOCALDB.getAction())) {
                CloudDataOperationRepository cloudDataOperationRepository = new CloudDataOperationRepository();
                CloudOperationService cloudOperationService = orderDao.cloudOperationService;
                CloudOperation cloudOperation = new CloudOperation(-1L, Constants.TableName.ORDER.getDescription(), orderId,
                        Constants.CloudOperationType.UPDATE.getCode(), Constants.CloudOperationState.WAITING.getCode(),
                        new Date(System.currentTimeMillis()), System.currentTimeMillis());
                // insert returns the new operation's id, which links the order snapshot stored
                // next to this queued UPDATE. The snapshot is read before orderService.update
                // runs, so it holds the order as it was stored before this completion.
                long cloudOperationId = ((CloudOperationServiceImpl) cloudOperationService).insert(cloudOperation);
                cloudDataOperationRepository.insertUpdateOrder(orderDao.getOrder(orderId), cloudOperationId);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            OrderDaoImpl.log.error("db error. clearOldPayments: " + Util.getErrorMsg(e));
            throw e;
        } finally {
            db.endTransaction();
        }

        // This runs after the transaction has been committed. A ReposException here is logged
        // and the completion dialog is not shown.
        try {
            orderService.update(selOrder, Constants.DataOperationAction.LOCALDB.getAction());
        } catch (ReposException e) {
            logger.recordException("getPayment", Util.getErrorMsg(e), e);
            return;
        }

        // A lending record is written only when a ticket amount was paid and lending mode is on,
        // and only if the order's pocket order has a positive customer-history id. It carries the
        // full ticket amount in the NEW state.
        if (maindata.getTicketPaymentAmount() > 0 && AppData.isPaymentTypeLending) {
            try {
                PocketOrder pOrder = pocketOrderService.getPocketOrderFromOrderId(selOrder.getId());
                if (pOrder != null && pOrder.getCustomerHistoryId() > 0) {
                    LendingOrder lendingOrder = new LendingOrder(-1, pOrder.getCustomerHistoryId(), selOrder.getId(),
                            Constants.LendingState.NEW.getCode(), maindata.getTicketPaymentAmount());
                    orderService.insertLendingOrder(lendingOrder,Constants.DataOperationAction.LOCALDB.getAction());
                }
            } catch (Exception e) {
                String message = "Online order veresiye kaydı eklenirken hata: " + Util.getErrorMsg(e);
                log.error(message);
                logger.recordException("getPayment", Util.getErrorMsg(e), e);
                Toast.makeText(mainMenuActivity, message, Toast.LENGTH_LONG).show();
            }
        }

        // Refreshes the service fields from the component before the dialog reads the payments
        // back.
        inject();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainMenuActivity, R.style.AlertDialogTheme);
        final View dialogView = mainMenuActivity.getLayoutInflater().inflate(R.layout.dialog_ordercompleted, null);
        final ImageView imgCompleted = dialogView.findViewById(R.id.imgCompleted);
        TextView txtView = dialogView.findViewById(R.id.tvCompleted);
        TextView tvTableName = dialogView.findViewById(R.id.tvTableName);
        LinearLayout ll2 = dialogView.findViewById(R.id.llbtn);
        LinearLayout ll3 = dialogView.findViewById(R.id.llstat);
        ll2.setVisibility(View.GONE);
        ll3.setVisibility(View.GONE);
        tvTableName.setVisibility(View.GONE);
        try {
            // Reloads the payments as stored, replacing the rows built above. If this throws, the
            // built list stays in place, so the else branch below runs only when the reload
            // returns null.
            selOrder.setPaymentList(orderService.getOrderPaymentList(selOrder.getId()));
        } catch (ReposException e) {
            logger.recordException("orderCompleteDialog", Util.getErrorMsg(e), e);
        }
        // Each payment becomes one line of type, colon and formatted amount. The total uses the
        // order amount already converted to currency units.
        if (selOrder.getPaymentList() != null) {
            StringBuilder paymentText = new StringBuilder();
            for (Order.Payment payment : selOrder.getPaymentList()) {
                paymentText.append(payment.getPaymentType())
                        .append(": ")
                        .append(Util.formatPriceWithCurrencySymbol(payment.getAmount()))
                        .append(" \n");
            }

            txtView.setText(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)
                    + "\n\n" + LoginActivity.getStringResources().getString(R.string.order_complete_dialog_total)
                    + Util.formatPriceWithCurrencySymbol(selOrder.getTotalAmount())
                    + "\n"
                    + paymentText);
        } else {
            // Without a payment list the total is formatted by hand, with the currency symbol
            // placed before or after the number according to AppData.isSymbolOnLeft.
            if (AppData.isSymbolOnLeft) {
                txtView.setText(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)
                        + "\n\n" + LoginActivity.getStringResources().getString(R.string.order_complete_dialog_total)
                        + AppData.symbollocale + " " + Util.FormatDecimal(selOrder.getTotalAmount())
                        + "\n");
            } else {
                txtView.setText(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)
                        + "\n\n" + LoginActivity.getStringResources().getString(R.string.order_complete_dialog_total)
                        + Util.FormatDecimal(selOrder.getTotalAmount()) + " " + AppData.symbollocale
                        + "\n");
            }
        }
        alertDialog.setView(dialogView);
        final AlertDialog alert = alertDialog.create();
        // The dialog's window is given the DialogAnimation style before it is shown;
        // requireNonNull throws if create() left it without a window.
        Objects.requireNonNull(alert.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        // A Handler built with no arguments posts to the current thread's Looper, so this code
        // must run on a thread that has one, normally the main thread.
        final Handler handler = new Handler();
         // When the activity is finishing nothing is posted and the dialog is never shown.
         // Otherwise the dialog appears after 100 ms, imgCompleted fades in at 1000 ms, and the
         // dialog closes itself at 2500 ms. In either case the fragment's screen is cleared at
         // once, before the dialog appears.
         if (!mainMenuActivity.isFinishing()) {

            Runnable runnable = alert::show;
            handler.postDelayed(runnable, 100);

            Runnable runnable1 = () -> imgCompleted.startAnimation(AnimationUtils.loadAnimation(mainMenuActivity, android.R.anim.fade_in));
            handler.postDelayed(runnable1, 1000);

            Runnable runnable2 = alert::dismiss;
            handler.postDelayed(runnable2, 2500);

         }
        ((OnlineOrdersFragment) presenter.level).clearScreen();
    }


    /**
     * Assigns userService, orderService and pocketOrderService from the application component.
     * Each lookup rereads AppData.mainApplication.component and throws NullPointerException if it
     * is null, so a null component stops the method at its first lookup.
     */
    public final void inject() {

        AppComponent appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        userService = appComponent.getUserService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        appComponent.getMealService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        appComponent.getSettingsService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        orderService = appComponent.getOrderService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        appComponent.getTableService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        appComponent.getMealCategoryService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        appComponent.getStockHistoryService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        pocketOrderService = appComponent.getPocketOrderService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        appComponent.getRecordDbOperationService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        appComponent.getRestaurantDataService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        appComponent.getCustomerService();
    }
}
