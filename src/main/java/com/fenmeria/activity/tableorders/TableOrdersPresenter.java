/*
 * Coordinates the table-order screen's payment, discount and completion flows between
 * TableOrdersFragment and TableOrdersInteractor. The presenter reads and drives the fragment's
 * fields and buttons directly. The interactor does the payments and reports back through the
 * OnProcessFinishedListener callbacks here. Order amounts are stored in hundredths while AppData
 * statics such as price, discountAmount and partialprice hold decimals, so most steps divide or
 * multiply by 100, and item quantities are stored in thousandths. A partial payment runs
 * setQuantityOfPartialItems, then onSuccessSetPaymentsForPartial rebuilds the unpaid cart list,
 * and once nothing is left updateTableOrderPartial saves the completed order, frees the table and
 * shows orderCompleteDialog; discount changes run through onSetDiscountResult and mergeOrderForDB.
 */
package com.fenmeria.activity.tableorders;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderContentDetail;
import com.fenmeria.activity.quickorder.OrderData;
import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.calculationManager.CalculationHelper;
import com.fenmeria.calculationManager.TaxCalculationResult;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.dao.MenuDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MenuHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.SaleTax;
import com.fenmeria.model.TableModel;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Presenter that pairs one interactor with one fragment and also serves as the listener the
 * interactor calls back, so several methods pass this to the interactor. Some steps reach the
 * presenter again through the fragment's tableOrdersPresenter field rather than through this.
 */
public final class TableOrdersPresenter implements TableOrdersInteractor.OnProcessFinishedListener {

    /**
     * Source of the order, table, user, settings, meal and menu services used below; several
     * methods call inject() on it before touching those services.
     */
    public final TableOrdersInteractor tableOrdersInteractor;
    /**
     * Fragment whose state this presenter reads and changes in place, including mainOrder,
     * selectedtable, the partial-payment adapter and its amount text views.
     */
    public final TableOrdersFragment tableOrdersView;

    public TableOrdersPresenter(TableOrdersInteractor interactor, TableOrdersFragment view) {
        this.tableOrdersInteractor = interactor;
        this.tableOrdersView = view;
    }

    /**
     * Callback after a full order is paid. It syncs the lending order and unlinks the linked
     * tables, then resets and saves the table. It clears the screen, shows the summary through the
     * "Complete" path and rebuilds the cart list for the "Payment" case.
     */
    public void onSuccessOrderCompleted(Order activeOrder, TableModel model) {
        tableOrdersView.syncLendingOrder(activeOrder.getId());

        tableOrdersView.cleanLinkedTable(model);

        // A freed table gets EMPTY status, master table id 0, order id -1 and action NONE before
        // it is saved locally.
        model.setStatusCode(Constants.MealTableStatusCode.EMPTY.getCode());
        model.setMasterTableId(0);
        model.setOrderId(-1);
        model.setActionState(Constants.MealTableActionCode.NONE.getCode());

        // A failed table save is only logged, so the screen is still cleared and the summary still
        // shown afterwards.
        try {
            tableOrdersView.tableService.update(model, Constants.DataOperationAction.LOCALDB.getAction());
        } catch (Throwable e) {
            TableOrdersFragment.logger.recordException("onSuccessOrderCompleted", Util.getErrorMsg(e), e);
        }

        tableOrdersView.clearScreen();

        // With "Complete", orderCompleteDialog divides the order total by 100, treating
        // activeOrder's total as hundredths.
        tableOrdersView.tableOrdersPresenter.orderCompleteDialog(activeOrder, tableOrdersView.requireActivity(), "Complete");

        tableOrdersView.tableOrdersPresenter.tableOrdersInteractor.createOrderCartItemListFromOrder(activeOrder, tableOrdersView.tableOrdersPresenter, "Payment");
    }

    /**
     * Callback from updateTableOrderPartial once the completed order and the emptied table are
     * both saved; unlike onSuccessOrderCompleted it does not reset the table itself, because that
     * was already done before this call.
     */
    public void onSuccessTableOrderUpdated(Order orderModel) {
        tableOrdersView.syncLendingOrder(orderModel.getId());

        tableOrdersView.cleanLinkedTable(tableOrdersView.selectedtable);

        tableOrdersView.clearScreen();

        // "Partial" makes the dialog show the total without dividing, since
        // updateTableOrderPartial built this order with its total already divided by 100.
        tableOrdersView.tableOrdersPresenter.orderCompleteDialog(orderModel, tableOrdersView.requireActivity(), "Partial");

        tableOrdersView.tableOrdersPresenter.tableOrdersInteractor.createOrderCartItemListFromOrder(orderModel, tableOrdersView.tableOrdersPresenter, "Payment");
    }

    /**
     * Asks for confirmation when the partial credit payment amount
     * exceeds the partial price, otherwise does the partial payment.
     *
     * @param orderData OrderData object
     */
    public void setQuantityOfPartialItems(final OrderData orderData, final FragmentActivity context) {
        // Inject runs before either branch below can reach the interactor's doPartialPayment.
        tableOrdersInteractor.inject();

        double expectedCreditPayment;

        // The allowed credit is the partial price plus AppData.taxAmount, but the tax part is only
        // added when the order has a tax and that amount is not negative; otherwise the extra is
        // 0.
        if (null != orderData.getTax() &&
                AppData.taxAmount >= 0) {
            expectedCreditPayment = AppData.taxAmount;
        } else {
            expectedCreditPayment = 0;
        }

        // Example: partialprice 50.00, tax 4.00 and credit 55.00 give 55 > 54, so the confirmation
        // dialog appears; a credit of exactly 54.00 pays at once, since the test is strictly
        // greater.
        boolean creditIsOverThePrice = orderData.getCreditPaymentAmountPartial() > AppData.partialprice + expectedCreditPayment;

        if (creditIsOverThePrice) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

            View alertDialogView = context.getLayoutInflater().inflate(R.layout.dialog_2button, null);

            TextView dialogMessage = alertDialogView.findViewById(R.id.txtMessage);
            Button confirmButton = alertDialogView.findViewById(R.id.confirm_button);
            Button cancelButton = alertDialogView.findViewById(R.id.cancel_button);

            // set dialog content
            dialogMessage.setText(LoginActivity.getStringResources().getString(R.string.CreditPaymentAlert));
            confirmButton.setText(LoginActivity.getStringResources().getString(R.string.ok));
            cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel));

            dialogBuilder.setView(alertDialogView);
            final AlertDialog alertDialog = dialogBuilder.create();

            // Payment only proceeds on confirm, after the dialog is dismissed; cancel just closes
            // the dialog and no partial payment is made.
            confirmButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                tableOrdersInteractor.doPartialPayment(this, orderData);
            });

            cancelButton.setOnClickListener(v -> alertDialog.dismiss());

            alertDialog.show();
        } else {
            // A credit within the limit pays immediately with no dialog.
            tableOrdersInteractor.doPartialPayment(this, orderData);
        }
    }

    /**
     * Callback after a partial payment is stored. Rebuilding the partial list keeps only items
     * with an unpaid quantity, so an empty list afterwards means the whole order is paid.
     */
    public void onSuccessSetPaymentsForPartial() {
        // This call replaces the fragment's partialPaymentAdapter with a new one bound to the
        // rebuilt list, so the following notify goes to the new adapter.
        tableOrdersView.tableOrdersPresenter.createOrderCartItemListFromOrderForPartialPayment(tableOrdersView.mainOrder);

        tableOrdersView.partialPaymentAdapter.notifyDataSetChanged();

        // The just-paid selection and the partial price are reset so the next partial payment
        // starts from zero.
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear();

        AppData.partialprice = 0;

        if (AppData.ORDER_CART_ITEM_LIST_PARTIAL.isEmpty()) {
            // Nothing left unpaid: the order is completed and the table freed through
            // updateTableOrderPartial, using the fragment's current order data and selected table
            // id.
            tableOrdersView.tableOrdersPresenter.updateTableOrderPartial(tableOrdersView.getOrderData(), tableOrdersView.requireActivity(), tableOrdersView.selectedtable.getTableId());
        } else {
            // Items remain: a success toast is shown, and the fragment's static partial amounts
            // and all six whole and decimal amount fields are cleared for the next round.
            Toast.makeText(MainApplication.appContext, R.string.OrderState_Completed, Toast.LENGTH_SHORT).show();

            tableOrdersView.partialPaymentAdapter.notifyDataSetChanged();

            TableOrdersFragment.remainingAmoountPartial = 0;
            TableOrdersFragment.cashPaymentAmountPartial = 0;
            TableOrdersFragment.ticketPaymentAmountPartial = 0;
            TableOrdersFragment.creditPaymentAmountPartial = 0;

            tableOrdersView.tvCreditPaymentAmountPartial.setText("");
            tableOrdersView.tvTicketPaymentAmountPartial.setText("");
            tableOrdersView.tvCreditPaymentAmountDecimalPartial.setText("");
            tableOrdersView.tvTicketPaymentAmountDecimalPartial.setText("");
            tableOrdersView.tvCashPaymentAmountPartial.setText("");
            tableOrdersView.tvCashPaymentAmountDecimalPartial.setText("");
        }
    }

    /**
     * Handles the result of the discount dialog.
     *
     * @param selected Selected Discount Dialog Button
     */
    public void onSetDiscountResult(String selected) {
        // On "Success" a new discount is built from the AppData discount fields; the percentage is
        // cast to int, so 12.5 becomes 12.
        if (selected.equals("Success")) {
            // Discount Recorded
            AppData.discount = new Order.DiscountBuilder()
                    .amount(AppData.discountAmount)
                    .reference(AppData.discountRef)
                    .percentage((int) AppData.discountPerc)
                    .build();

            // When the order already had a discount, it is reloaded and AppData.price reset to its
            // stored total less the paid amount, both converted from hundredths, before
            // mergeOrderForDB recalculates; total 12000 with 2000 paid gives 120.00 − 20.00 =
            // 100.00.
            if (null != tableOrdersView.mainOrder.getDiscount()) {
                TableOrdersFragment.log.info(" lastTableModel -> " + tableOrdersView.lastTableModel.toString());
                TableOrdersFragment.log.info(" selectedtable -> " + tableOrdersView.selectedtable.toString());

                // get the new order and subtract from paid price, to not clear paid part from amount
                tableOrdersView.mainOrder = tableOrdersView.getMainOrder(tableOrdersView.selectedtable);
                AppData.price = tableOrdersView.mainOrder.getTotalAmount() / 100.0 - tableOrdersView.getMainOrderPaidAmount(tableOrdersView.mainOrder) / 100.0;
            }

            // The discount is set on the in-memory order so mergeOrderForDB sees a non-null
            // discount and takes its "Discount" branch.
            tableOrdersView.mainOrder.setDiscount(AppData.discount);

            // mergeOrderForDB reads AppData.price and AppData.discountAmount, so both must already
            // hold the values for this discount.
            tableOrdersView.tableOrdersPresenter.mergeOrderForDB("Discount", tableOrdersView.mainOrder, tableOrdersView.selectedtable);

            // The order is read back after the save so the price and discount below reflect what
            // was stored, not the in-memory copy.
            tableOrdersView.mainOrder = tableOrdersView.getMainOrder(tableOrdersView.selectedtable);
            // Remaining price is the stored total less all payments, e.g. 10620 and 6000 paid give
            // 106.20 − 60.00 = 46.20.
            AppData.price = tableOrdersView.mainOrder.getTotalAmount() / 100.0 - tableOrdersView.getMainOrderPaidAmount(tableOrdersView.mainOrder) / 100.0;

            // The stored discount is converted back to the decimal AppData holds, 1500 becoming
            // 15.0; a zero or missing discount leaves AppData.discountAmount as it was.
            if (tableOrdersView.mainOrder.getDiscount() != null && tableOrdersView.mainOrder.getDiscount().getAmount() > 0) {
                AppData.discountAmount = tableOrdersView.mainOrder.getDiscount().getAmount() / 100.0;
            }

            // Which button is clicked follows the fragment's active layout; its own click handler
            // then runs with the refreshed AppData values.
            if (tableOrdersView.ll_active_visibility.getVisibility() == View.VISIBLE) {
                tableOrdersView.btnTableCancelPayment.performClick();
            } else {
                tableOrdersView.btnCompleteOrder.performClick();
            }
        } else if (selected.equals("Reset")) {
            // Reset Discount Initiated
            AppData.discount = null;

            // Reset clears the global discount and reloads the order before undoing the discount's
            // effect on its totals.
            tableOrdersView.mainOrder = tableOrdersView.getMainOrder(tableOrdersView.selectedtable);

            // A DISCOUNT_REMOVED history entry with id -1 is added to the order unless
            // AppData.silentDiscountReset is set.
            if (!AppData.silentDiscountReset) {
                Date now = new Date(System.currentTimeMillis());

                Order.EditHistory editHistory = new Order.EditHistoryBuilder()
                        .id(-1L)
                        .orderId(tableOrdersView.mainOrder.getId())
                        .userHistoryId(tableOrdersView.userService.getMaxUserHistroyId(AppData.user.getId()))
                        .detailCode(Constants.OrderDetailCode.DISCOUNT_REMOVED.getCode())
                        .completed(now)
                        .actionId(Constants.Action.INSERT.getCode())
                        .build();

                tableOrdersView.mainOrder.getEditHistoryList().add(editHistory);
            }

            // UNDO 'TOTAL AMOUNT'S SALE TAX DISCOUNT
            if (null != tableOrdersView.mainOrder.getDiscount() && tableOrdersView.mainOrder.getDiscount().getAmount() > 0) {
                // Totals are only rebuilt for an order with a positive stored discount. With a
                // tax, subtotal and tax come from CalculationHelper and are rounded to hundredths,
                // e.g. subtotal 100.00 and tax 18.00 store tax 1800 and total 11800.
                if (null != tableOrdersView.mainOrder.getTax()) {
                    final double subtotal = CalculationHelper.calculateOrderAmounts(tableOrdersView.mainOrder).subtotal;
                    // The tax is computed on a copy built for tax calculation, using the AppData
                    // flags for a cancelled or selected sale tax.
                    final TaxCalculationResult calculationResults = CalculationHelper.calculateTaxAmount(TableOrdersFragment.createOrderForTaxCalculation(tableOrdersView.mainOrder),
                            subtotal, tableOrdersView.settingsService,
                            AppData.isSaleTaxCanceled,
                            AppData.isSaleTaxSelected);

                    tableOrdersView.mainOrder.getTax().setAmount(Math.round((Util.FormatDecimalDouble(calculationResults.taxAmountToDB) * 100)));
                    tableOrdersView.mainOrder.setTotalAmount(Math.round((Util.FormatDecimalDouble(subtotal + calculationResults.taxAmount) * 100)));
                } else {
                    // Without a tax the stored discount is added back to the stored total, both in
                    // hundredths, so 9000 plus 1000 gives 10000.
                    tableOrdersView.mainOrder.setTotalAmount(Math.round((tableOrdersView.mainOrder.getTotalAmount() + tableOrdersView.mainOrder.getDiscount().getAmount())));
                }
            }

            // The discount is cleared in the local database first, then nulled on the in-memory
            // order.
            tableOrdersView.orderService.clearDiscount(tableOrdersView.mainOrder, Constants.DataOperationAction.LOCALDB.getAction());
            tableOrdersView.mainOrder.setDiscount(null);

            // In the active layout the cancel-payment button is clicked; otherwise the order,
            // price and discount are refreshed from storage before the complete-order button is
            // clicked.
            if (tableOrdersView.ll_active_visibility.getVisibility() == View.VISIBLE) {
                tableOrdersView.btnTableCancelPayment.performClick();
            } else {
                tableOrdersView.mainOrder = tableOrdersView.getMainOrder(tableOrdersView.selectedtable);
                // Same remaining-price rule as above: stored total less paid amount, both from
                // hundredths.
                AppData.price = tableOrdersView.mainOrder.getTotalAmount() / 100.0 - tableOrdersView.getMainOrderPaidAmount(tableOrdersView.mainOrder) / 100.0;

                if (tableOrdersView.mainOrder.getDiscount() != null && tableOrdersView.mainOrder.getDiscount().getAmount() > 0) {
                    AppData.discountAmount = tableOrdersView.mainOrder.getDiscount().getAmount() / 100.0;
                }

                tableOrdersView.btnCompleteOrder.performClick();
            }
        } else if (selected.equals("Failed")) {
            // On "Failed" nothing is saved: the order is reloaded and AppData.discountAmount
            // resynced from its stored discount, or set to 0 when none is positive.
            tableOrdersView.mainOrder = tableOrdersView.getMainOrder(tableOrdersView.selectedtable);

            if (null != tableOrdersView.mainOrder.getDiscount() && tableOrdersView.mainOrder.getDiscount().getAmount() > 0) {
                AppData.discountAmount = tableOrdersView.mainOrder.getDiscount().getAmount() / 100.0;
            } else {
                AppData.discountAmount = 0;
            }

            if (tableOrdersView.ll_active_visibility.getVisibility() == View.VISIBLE) {
                tableOrdersView.btnTableCancelPayment.performClick();
            } else {
                tableOrdersView.btnCompleteOrder.performClick();
            }
        }
    }

    /**
     * Config of the discount is updated locally
     *
     * @param orderType  String represents the current action
     * @param orderModel {@link Order} instance
     * @param tableModel {@link TableModel} instance
     */
    public void mergeOrderForDB(String orderType, Order orderModel, TableModel tableModel) {
        // Builds an UPDATE order from orderModel with a recalculated total, discount and tax and
        // saves it locally. Only orderType "Discount" on an order with a discount recalculates the
        // total; otherwise it is AppData.price. Any failure is logged and swallowed, so callers
        // read back the previously stored order.
        tableOrdersInteractor.inject();
        Order.Discount discount;
        Order.Tax tax;
        // Stays null unless a discount branch computes a tax; while null, the stored tax is only
        // converted from hundredths below.
        Double newTaxAmount = null;
        double totalAmount;

        try {
            boolean noActiveDiscount;

            Date now = new Date(System.currentTimeMillis());

            // Default total for other order types and for orders without a discount: the decimal
            // price held in AppData.
            totalAmount = AppData.price;

            if (null != orderModel.getDiscount()) {
                if (orderType.equals("Discount")) {
                    discount = orderModel.getDiscount();

                    // The stored discount picks the path: none or a non-positive amount means a
                    // first discount with DISCOUNT_ADDED, otherwise an edit with DISCOUNT_EDITED
                    // rebuilt from the stored total.
                    Order.Discount existingDiscount = tableOrdersInteractor.orderService.getOrderDiscount(orderModel.getId());

                    if (existingDiscount == null || existingDiscount.getAmount() <= 0) {
                        Order.EditHistory editHistory = new Order.EditHistoryBuilder()
                                .id(-1L)
                                .orderId(orderModel.getId())
                                .userHistoryId(tableOrdersInteractor.userService.getMaxUserHistroyId(AppData.user.getId()))
                                .detailCode(Constants.OrderDetailCode.DISCOUNT_ADDED.getCode())
                                .completed(now)
                                .actionId(Constants.Action.INSERT.getCode())
                                .build();

                        orderModel.getEditHistoryList().add(editHistory);

                        //discounted_total = total_price - (current_discount)
                        totalAmount = AppData.price - AppData.discountAmount;

                        // Tax is only recalculated for a non-zero tax; the sale tax is looked up
                        // by the tax's name, falling back to the default sale tax when the name is
                        // not found.
                        if (null != orderModel.getTax() && orderModel.getTax().getAmount() != 0) {
                            final double rate = orderModel.getTax().getPercentage();

                            SaleTax selectedSaleTax = tableOrdersInteractor.settingsService.getSaleTaxWithName(orderModel.getTax().getTaxName());

                            if (null == selectedSaleTax) {
                                selectedSaleTax = tableOrdersInteractor.settingsService.getDefaultSaletax();
                            }

                            if (null != selectedSaleTax && selectedSaleTax.getType() == Constants.SaleTaxType.INCLUDED_IN_PRICE.getCode()) {
                                totalAmount = Math.max(0, totalAmount);
                                // For tax included in the price, the new tax is its share of
                                // the discounted total, amount × rate / (100 + rate), stored
                                // negative; the other branch reads the stored tax through
                                // Math.abs. For example, rate 8 and a discounted total of 108.00
                                // give -8.00. The total is clamped at 0 first, so the tax is never
                                // positive.
                                newTaxAmount = -Util.FormatDecimalDouble((rate * totalAmount / (100.0 + rate)));
                            } else {
                                // subtract the taxAmount from the totalAmount to get price amount and calculate amount difference
                                // subtract the discount from the total amount, then calculate the new tax amount

                                final double currentTaxAmount = Math.abs(orderModel.getTax().getAmount()) / 100;
                                // Example: price 118.00, stored tax 1800 read as 18.00 and
                                // discount 10.00 give 90.00 before tax; at rate 18 the new tax is
                                // 16.20 and the total 106.20.
                                final double beforeTaxPrice = AppData.price - currentTaxAmount - AppData.discountAmount;

                                final double newAmount = Util.FormatDecimalDouble((beforeTaxPrice * rate / 100));
                                totalAmount = beforeTaxPrice + newAmount;

                                newTaxAmount = newAmount;
                            }
                        }
                    } else {
                        // a discount is already stored for this order, so the total is recalculated from the stored discount
                        Order.EditHistory editHistory = new Order.EditHistoryBuilder()
                                .id(-1L)
                                .orderId(orderModel.getId())
                                .userHistoryId(tableOrdersInteractor.userService.getMaxUserHistroyId(AppData.user.getId()))
                                .detailCode(Constants.OrderDetailCode.DISCOUNT_EDITED.getCode())
                                .completed(now)
                                .actionId(Constants.Action.INSERT.getCode())
                                .build();

                        orderModel.getEditHistoryList().add(editHistory);

                        // With a tax included in the price, currentTaxAmount stays 0, so the
                        // rebuild below subtracts nothing for it.
                        double currentTaxAmount = 0;
                        boolean taxIncluded = false;

                        if (null != orderModel.getTax() && orderModel.getTax().getAmount() != 0) {
                            SaleTax selectedSaleTax = tableOrdersInteractor.settingsService.getSaleTaxWithName(orderModel.getTax().getTaxName());

                            if (null == selectedSaleTax) {
                                selectedSaleTax = tableOrdersInteractor.settingsService.getDefaultSaletax();
                            }

                            taxIncluded = null != selectedSaleTax && selectedSaleTax.getType() == Constants.SaleTaxType.INCLUDED_IN_PRICE.getCode();

                            if (!taxIncluded) {
                                currentTaxAmount = Math.abs(orderModel.getTax().getAmount()) / 100;
                            }
                        }

                        // This rebuilds the pre-tax total from the stored order: stored total plus
                        // the old discount, minus the current tax when it is added on top, minus the new discount. For
                        // example, 10620 stored, old discount 1000, tax 16.20 and new discount
                        // 20.00 give 106.20 + 10.00 − 16.20 − 20.00 = 80.00. The result is clamped
                        // at 0.
                        totalAmount = Math.max(0, orderModel.getTotalAmount() / 100 + existingDiscount.getAmount() / 100.0 - currentTaxAmount - AppData.discountAmount);

                        // Tax is only reapplied when something is left to tax. Continuing the
                        // example, 18% of 80.00 adds 14.40, for a total of 94.40. A tax included
                        // in the price is its share of the total, amount × rate / (100 + rate).
                        if (null != orderModel.getTax() && orderModel.getTax().getAmount() != 0 && totalAmount > 0) {
                            final double rate = orderModel.getTax().getPercentage();
                            if (taxIncluded) {
                                // The included tax stays inside the total and is stored negative,
                                // as in the first-discount branch.
                                newTaxAmount = -Util.FormatDecimalDouble((rate * totalAmount / (100.0 + rate)));
                            } else {
                                newTaxAmount = Util.FormatDecimalDouble((rate * totalAmount / 100));
                                totalAmount += newTaxAmount;
                            }
                        }
                    }
                } else {
                    // For other order types an existing discount is converted from hundredths to a
                    // decimal on the order's own discount object, e.g. 1500 becomes 15.0.
                    discount = orderModel.getDiscount();
                    discount.setAmount(discount.getAmount() / 100.0);
                }
            } else {
                discount = null;
            }

            // A "Discount" call whose total ends at zero or below counts as no active discount,
            // and the saved order then carries no tax.
            if (orderType.equals("Discount") && totalAmount <= 0) {
                noActiveDiscount = true;
            } else {
                noActiveDiscount = false;
            }

            // A "Tax" call keeps the tax object as it is; any other call sets either the
            // recalculated amount or, when none was computed, the stored amount converted from
            // hundredths.
            if (null != orderModel.getTax() && !noActiveDiscount) {
                if (orderType.equals("Tax")) {
                    tax = orderModel.getTax();
                } else {
                    tax = orderModel.getTax();

                    if (null != newTaxAmount) {
                        tax.setAmount(newTaxAmount);
                    } else {
                        tax.setAmount(tax.getAmount() / 100.0);
                    }
                }
            } else {
                tax = null;
            }

            // The saved order has created and completed both set to now, ORDER_RECIEVED state and
            // the table's latest history id. Its profit is reduced by AppData.discountAmount and
            // its payment list is null.
            Order order = new OrderBuilder()
                    .id(orderModel.getId())
                    .userHistoryId(orderModel.getUserHistoryId())
                    .created(now)
                    .completed(now)
                    .localIPAddress(AppData.localIPAddress)
                    .orderNote(orderModel.getOrderNote())
                    .orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                    .totalAmount(totalAmount)
                    .orderType(Constants.OrderType.TABLE_ORDER.getCode())
                    .personCount(orderModel.getPersonCount())
                    .tableHistoryId(tableOrdersInteractor.tableService.getMaxTableHistroyId(tableModel.getTableId()))
                    .orderItemList(orderModel.getOrderItemList())
                    .profit(orderModel.getProfit() - AppData.discountAmount)
                    .deliveryTime(null)
                    .discount(discount)
                    .tax(tax)
                    .paymentList(null)
                    .editHistoryList(orderModel.getEditHistoryList())
                    .action(Constants.Action.UPDATE)
                    .build();

            tableOrdersInteractor.orderService.update(order, Constants.DataOperationAction.LOCALDB.getAction());
        } catch (Throwable e) {
            final String trace = Util.getErrorMsg(e);
            TableOrdersInteractor.logger.recordException("mergeOrderForDB", trace, e);
        }
    }

    /**
     * Completes an order paid off through partial payments. It reloads tax, total, discount,
     * items, payments and edit history from the order service and builds an ORDER_COMPLETED order
     * under orderData's updated order id. It saves that order, marks the table empty and then
     * calls onSuccessTableOrderUpdated. Any error along the way is logged and the callback is
     * skipped.
     */
    private void updateTableOrderPartial(OrderData orderData, FragmentActivity context, long tableId) {
        tableOrdersInteractor.inject();
        try {

            tableOrdersInteractor.tableService.getTable(tableId);

            Order tableOrder = orderData.getTableOrder();
            Order latestOrder = tableOrdersInteractor.orderService.getOrder(tableOrder.getId());

            // KDV
            Order.Tax tax = null;

            // The tax comes from the freshly loaded order, converted from hundredths, only when
            // the in-memory order has one; otherwise the tax is cleared.
            if (null != tableOrder.getTax()) {
                tax = latestOrder.getTax();
                tax.setAmount(tax.getAmount() / 100.0);
            }

            // KDV MANAGEMENT
            tableOrder.setTax(tax);

            // The stored total, in hundredths, becomes the starting total for the completed order.
            tableOrder.setTotalAmount(latestOrder.getTotalAmount());

            // DISCOUNT
            tableOrder.setDiscount(latestOrder.getDiscount());

            List<Order.OrderItem> currentOrderItemList;

            List<Order.Payment> currentPaymentList;

            currentOrderItemList = tableOrdersInteractor.orderService.getOrderItemListByOrderId(tableOrder.getId());

            currentPaymentList = tableOrdersInteractor.orderService.getOrderPaymentList(tableOrder.getId());

            Date now = new Date(System.currentTimeMillis());

            // The original creation date is kept; now is used only when it is missing.
            Date updateCreatedDate = (tableOrder.getCreated() != null) ? tableOrder.getCreated() : now;

            // The service's history list is copied so the completion entries added below go only
            // into this new list.
            List<Order.EditHistory> editHistoryList = new ArrayList<>(tableOrdersInteractor.orderService.getOrderEditHistoryList(tableOrder));

            Order.EditHistory orderCompleted = new Order.EditHistoryBuilder()
                    .id(-1L)
                    .orderId(orderData.getUpdatedOrderId())
                    .userHistoryId(tableOrdersInteractor.userService.getMaxUserHistroyId(AppData.user.getId()))
                    .detailCode(Constants.OrderDetailCode.ORDER_COMPLETED.getCode())
                    .completed(now)
                    .actionId(Constants.Action.UPDATE.getCode())
                    .build();

            editHistoryList.add(orderCompleted);

            double totalAmount;

            totalAmount = tableOrder.getTotalAmount();

            // With payments on record the total becomes their sum in hundredths, e.g. 6000 and
            // 4620 give 10620; with none, the stored total is kept.
            if (!currentPaymentList.isEmpty()) {
                // the total is the sum of the payments
                totalAmount = 0;
                for (Order.Payment payment : currentPaymentList) {
                    totalAmount += payment.getAmount();
                }

                // recalculate the tax amount from the paid total when the tax is added to the price
                if (null != tableOrder.getTax() && tableOrder.getTax().getPercentage() > 0) {
                    // For an ADDED_TO_PRICE sale tax found by name, the tax is re-derived as its
                    // share of the paid total, as a decimal: 10620 at rate 18 gives 106.20 × 18 /
                    // 118 = 16.20. There is no fallback to the default sale tax here.
                    final SaleTax selectedSaleTax = tableOrdersInteractor.settingsService.getSaleTaxWithName(tableOrder.getTax().getTaxName());

                    if (null != selectedSaleTax && selectedSaleTax.getType() == Constants.SaleTaxType.ADDED_TO_PRICE.getCode()) {
                        double taxRate = tableOrder.getTax().getPercentage();

                        double newTaxAmount = Util.FormatDecimalDouble((totalAmount / 100 * taxRate) / (taxRate + 100));

                        Order.Tax newTax = new Order.TaxBuilder()
                                .amount(newTaxAmount)
                                .percentage(tableOrder.getTax().getPercentage())
                                .taxName(tableOrder.getTax().getTaxName())
                                .build();

                        tableOrder.setTax(newTax);
                    }
                }
            }

            // With a positive discount, the total is set to the stored total plus the discount,
            // e.g. 9000 + 1000 = 10000, replacing any payment sum. A DISCOUNT_REMOVED entry is
            // logged, and the built order sets no discount.
            if (null != tableOrder.getDiscount() && tableOrder.getDiscount().getAmount() > 0) {
                totalAmount = tableOrder.getTotalAmount() + tableOrder.getDiscount().getAmount();

                Order.EditHistory orderHistory = new Order.EditHistoryBuilder()
                        .id(-1L)
                        .orderId(orderData.getUpdatedOrderId())
                        .userHistoryId(tableOrdersInteractor.userService.getMaxUserHistroyId(AppData.user.getId()))
                        .detailCode(Constants.OrderDetailCode.DISCOUNT_REMOVED.getCode())
                        .completed(now)
                        .actionId(Constants.Action.INSERT.getCode())
                        .build();

                editHistoryList.add(orderHistory);
            }

            // The total is divided by 100 here, so this order holds a decimal total;
            // orderCompleteDialog's "Partial" path depends on that and does not divide again.
            final Order newOrder = new OrderBuilder()
                    .id(orderData.getUpdatedOrderId())
                    .userHistoryId(tableOrdersInteractor.userService.getMaxUserHistroyId(AppData.user.getId()))
                    .created(updateCreatedDate)
                    .completed(now)
                    .localIPAddress(AppData.localIPAddress)
                    .orderNote(orderData.getNote())
                    .orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                    .totalAmount(totalAmount / 100)
                    .orderType(Constants.OrderType.TABLE_ORDER.getCode())
                    .personCount(tableOrder.getPersonCount())
                    .tableHistoryId(tableOrdersInteractor.tableService.getMaxTableHistroyId(tableId))
                    .profit(tableOrder.getProfit())
                    .tax(tableOrder.getTax())
                    .deliveryTime(null)
                    .paymentList(currentPaymentList)
                    .editHistoryList(editHistoryList)
                    .orderItemList(currentOrderItemList)
                    .action(Constants.Action.UPDATE)
                    .build();

            try {
                tableOrdersInteractor.orderService.update(newOrder, Constants.DataOperationAction.LOCALDB.getAction());

                // The table is read again after the order save and reset with EMPTY status, master
                // table id 0 and order id -1, matching the reset in onSuccessOrderCompleted.
                TableModel t = tableOrdersInteractor.tableService.getTable(tableId);

                t.setStatusCode(Constants.MealTableStatusCode.EMPTY.getCode());
                t.setMasterTableId(0);
                t.setOrderId(-1);

                tableOrdersInteractor.tableService.update(t, Constants.DataOperationAction.LOCALDB.getAction());

                currentOrderItemList.size();
                tableOrder.getId();

                // Reached only when both the order and the table were saved without an exception.
                onSuccessTableOrderUpdated(newOrder);
            } catch (ReposException e) {
                TableOrdersInteractor.logger.recordException("updateTableOrderPartial", Util.getErrorMsg(e), e);
            }
        } catch (Throwable e) {
            final String trace = Util.getErrorMsg(e);
            TableOrdersInteractor.logger.recordException("updateTableOrderPartial", trace, e);
        }
    }

    /**
     * Shows the completion summary in the style set by AppData.orderSummarySelectionVal: 0 an
     * animated dialog, 1 a long toast, any other value nothing. With from "Partial" the total is
     * shown as stored on the order; otherwise it is divided by 100 from hundredths.
     */
    public void orderCompleteDialog(Order orderModel, FragmentActivity context, String from) {
        LoggerUtil logger = TableOrdersInteractor.logger;

        tableOrdersInteractor.inject();
        if (AppData.orderSummarySelectionVal == 0) {

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

            View alertDialogView = context.getLayoutInflater().inflate(R.layout.dialog_ordercompleted, null);

            ImageView imgCompleted = alertDialogView.findViewById(R.id.imgCompleted);
            TextView tvCompleted = alertDialogView.findViewById(R.id.tvCompleted);
            TextView tvTableName = alertDialogView.findViewById(R.id.tvTableName);
            LinearLayout llbtn = alertDialogView.findViewById(R.id.llbtn);
            LinearLayout llstat = alertDialogView.findViewById(R.id.llstat);

            llbtn.setVisibility(View.GONE);
            llstat.setVisibility(View.GONE);

            try {
                // Payments are reloaded from the order service; if that throws, the order keeps
                // its existing list, which may be null and then gives a summary without payment
                // lines.
                orderModel.setPaymentList(tableOrdersInteractor.orderService.getOrderPaymentList(orderModel.getId()));
            } catch (ReposException e1) {
                logger.recordException("orderCompleteDialog", Util.getErrorMsg(e1), e1);
            }

            if (orderModel.getPaymentList() != null) {
                StringBuilder paymentInformation = new StringBuilder();
                // Each payment adds one line with its type and its amount converted from
                // hundredths, so 2550 shows as 25.50 with the currency symbol.
                for (Order.Payment payment : orderModel.getPaymentList()) {

                    String nextpayment = Util.formatPriceWithCurrencySymbol(payment.getAmount() / 100.0);

                    paymentInformation.append(payment.getPaymentType()).append(": ").append(nextpayment).append(" \n");
                }
                try {
                    tvTableName.setVisibility(View.VISIBLE);
                    // The dialog style uses AppData.lastTableName as it stands; only the toast
                    // style refreshes it from table history.
                    tvTableName.setText(LoginActivity.getStringResources().getString(R.string.tableName) + " " + AppData.lastTableName);

                    if (from.equals("Partial")) {
                        tvCompleted.setText(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete) + "\n\n" + LoginActivity.getStringResources().getString(R.string.order_complete_dialog_total) + Util.formatPriceWithCurrencySymbol(orderModel.getTotalAmount()) + "\n" + paymentInformation);
                    } else {
                        tvCompleted.setText(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete) + "\n\n" + LoginActivity.getStringResources().getString(R.string.order_complete_dialog_total) + Util.formatPriceWithCurrencySymbol(orderModel.getTotalAmount() / 100.0) + "\n" + paymentInformation);
                    }
                } catch (Throwable e1) {
                    logger.recordException("orderCompleteDialog", Util.getErrorMsg(e1), e1);
                }

            } else {
                try {
                    tvTableName.setVisibility(View.VISIBLE);
                    tvTableName.setText(LoginActivity.getStringResources().getString(R.string.tableName) + " " + AppData.lastTableName);

                    if (from.equals("Partial")) {
                        tvCompleted.setText(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete) + "\n\n" + LoginActivity.getStringResources().getString(R.string.order_complete_dialog_total) + Util.formatPriceWithCurrencySymbol(orderModel.getTotalAmount()) + "\n");
                    } else {
                        tvCompleted.setText(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete) + "\n\n" + LoginActivity.getStringResources().getString(R.string.order_complete_dialog_total) + Util.formatPriceWithCurrencySymbol(orderModel.getTotalAmount() / 100.0) + "\n");
                    }
                } catch (Throwable e1) {
                    logger.recordException("orderCompleteDialog", Util.getErrorMsg(e1), e1);
                }

            }

            dialogBuilder.setView(alertDialogView);

            final AlertDialog alertDialog = dialogBuilder.create();
            // getWindow is required non-null here so the dialog animation style can be set before
            // it is shown.
            Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;

            // The no-argument Handler posts to the calling thread's looper, so this method must
            // run on a thread that has one, such as the main thread.
            Handler handler = new Handler();

            // Nothing is scheduled while the activity is finishing. The dialog shows at 100 ms. At
            // 1000 ms the image scales over 1500 ms from 0 to 1.1 at half-way and back to 1. At
            // 2500 ms, as the animation ends, the dialog dismisses itself.
            if (!context.isFinishing()) {
                handler.postDelayed(alertDialog::show, 100);

                handler.postDelayed(() -> ObjectAnimator.ofPropertyValuesHolder(imgCompleted,
                        PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                                Keyframe.ofFloat(0f, 0),
                                Keyframe.ofFloat(.5f, 1.1f),
                                Keyframe.ofFloat(1f, 1)),
                        PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                                Keyframe.ofFloat(0f, 0),
                                Keyframe.ofFloat(.5f, 1.1f),
                                Keyframe.ofFloat(1f, 1))).setDuration(1500).
                        start(), 1000);

                handler.postDelayed(alertDialog::dismiss, 2500);
            }
        } else if (AppData.orderSummarySelectionVal == 1) {
            StringBuilder orderComplete = new StringBuilder();

            String tablename = "";

            // The toast style looks the table name up from table history when the order has a
            // positive history id; a failed lookup is logged and the last stored name is used.
            if (orderModel.getTableHistoryId() > 0) {
                try {
                    AppData.lastTableName = tableOrdersInteractor.tableService.getTableHistoryWithHID(orderModel.getTableHistoryId()).getTableName();
                } catch (Throwable e1) {
                    logger.recordException("orderCompleteDialog", Util.getErrorMsg(e1), e1);
                }

                // Names longer than three characters are cut to their first three, so "Garden"
                // shows as "Gar".
                if (AppData.lastTableName.length() > 3) {

                    tablename = (": " + MainApplication.appContext.getString(R.string.table) + AppData.lastTableName.substring(0, 3));
                } else {
                    tablename = (": " + MainApplication.appContext.getString(R.string.table) + AppData.lastTableName);
                }
            }

            if (orderModel.getPaymentList() != null) {
                StringBuilder paymentInformation = new StringBuilder();
                for (Order.Payment payment : orderModel.getPaymentList()) {
                    String nextpayment = Util.formatPriceWithCurrencySymbol(payment.getAmount() / 100.0);

                    paymentInformation.append(payment.getPaymentType()).append(": ").append(nextpayment).append(" \n");
                }

                try {
                    if (from.equals("Partial")) {
                        // The currency symbol goes before or after the amount by
                        // AppData.isSymbolOnLeft, and the payment lines follow the total after a
                        // space.
                        if (AppData.isSymbolOnLeft) {
                            orderComplete.append(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)).append(" ").append(tablename).append("\n").append(LoginActivity.getStringResources().getString(R.string.Total)).append(": ").append(AppData.symbollocale).append(" ").append(Util.FormatDecimal(orderModel.getTotalAmount())).append(" ").append(paymentInformation);
                        } else {
                            orderComplete.append(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)).append(" ").append(tablename).append("\n").append(LoginActivity.getStringResources().getString(R.string.Total)).append(": ").append(Util.FormatDecimal(orderModel.getTotalAmount())).append(" ").append(AppData.symbollocale).append(" ").append(paymentInformation);
                        }
                    } else if (AppData.isSymbolOnLeft) {

                        orderComplete.append(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)).append(" ").append(tablename).append("\n").append(LoginActivity.getStringResources().getString(R.string.Total)).append(": ").append(AppData.symbollocale).append(" ").append(Util.FormatDecimal(orderModel.getTotalAmount() / 100.0)).append(" ").append(paymentInformation);

                    } else {

                        orderComplete.append(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)).append(" ").append(tablename).append("\n").append(LoginActivity.getStringResources().getString(R.string.Total)).append(": ").append(Util.FormatDecimal(orderModel.getTotalAmount() / 100.0)).append(" ").append(AppData.symbollocale).append(" ").append(paymentInformation);

                    }
                } catch (Throwable e1) {
                    logger.recordException("orderCompleteDialog", Util.getErrorMsg(e1), e1);
                }

            } else {
                // Without payments the same symbol rule applies, and the ternary picks the
                // undivided total for "Partial" and the divided one otherwise.
                if (AppData.isSymbolOnLeft) {

                    orderComplete.append(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)).append(" ").append(tablename).append("\n").append(LoginActivity.getStringResources().getString(R.string.Total)).append(": ").append(AppData.symbollocale).append(" ").append(Util.FormatDecimal(from.equals("Partial") ? orderModel.getTotalAmount() : orderModel.getTotalAmount() / 100.0));

                } else {

                    orderComplete.append(LoginActivity.getStringResources().getString(R.string.mealTableOrderComplete)).append(" ").append(tablename).append("\n").append(LoginActivity.getStringResources().getString(R.string.Total)).append(": ").append(Util.FormatDecimal(from.equals("Partial") ? orderModel.getTotalAmount() : orderModel.getTotalAmount() / 100.0)).append(" ").append(AppData.symbollocale);

                }

            }

            Toast toast = Toast.makeText(context, orderComplete.toString(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks to confirm a lend order for the customer, showing cash plus credit as paid and the
     * ticket amount as the remainder. Confirming calls the interactor's setPayment with the
     * fragment's current order data; the orderData argument only feeds the message.
     */
    public void confirmLendOrder(FragmentActivity ctx, Customer customer, OrderData orderData) {

        final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(ctx, R.style.AlertDialogTheme);

        View alertDialogView = ctx.getLayoutInflater().inflate(R.layout.dialog_2button, null);

        TextView dialogMessage = alertDialogView.findViewById(R.id.txtMessage);
        Button confirmButton = alertDialogView.findViewById(R.id.confirm_button);
        Button cancelButton = alertDialogView.findViewById(R.id.cancel_button);

        confirmButton.setText(LoginActivity.getStringResources().getString(R.string.ok));
        cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel));

        // The pattern prints two decimals and at least one integer digit: 5 shows as 5.00 and 0.5
        // as 0.50.
        DecimalFormat mFormat = new DecimalFormat("#0.00");

        final double totalTicket = orderData.getTicketPaymentAmount();
        final double totalPayment = orderData.getCashPaymentAmount() + orderData.getCreditPaymentAmount();

        if (AppData.isSymbolOnLeft) {

            dialogMessage.setText(LoginActivity.getStringResources().getString(R.string.customername) + " " + customer.getName() + "\n" + LoginActivity.getStringResources().getString(R.string.Total_Paid) + " : " + AppData.symbollocale + " " + mFormat.format(totalPayment) + "\n" + LoginActivity.getStringResources().getString(R.string.Remain) + " : " + AppData.symbollocale + " " + mFormat.format(totalTicket) + "\n\n" + LoginActivity.getStringResources().getString(R.string.confirmlendorder));
        } else {

            dialogMessage.setText(LoginActivity.getStringResources().getString(R.string.customername) + " " + customer.getName() + "\n" + LoginActivity.getStringResources().getString(R.string.Total_Paid) + " : " + mFormat.format(totalPayment) + " " + AppData.symbollocale + "\n" + LoginActivity.getStringResources().getString(R.string.Remain) + " : " + mFormat.format(totalTicket) + " " + AppData.symbollocale + "\n\n" + LoginActivity.getStringResources().getString(R.string.confirmlendorder));
        }

        dialogBuilder.setView(alertDialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        confirmButton.setOnClickListener(v -> {
            alertDialog.dismiss();

            tableOrdersInteractor.setPayment(this, tableOrdersView.getOrderData());
        });

        cancelButton.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.show();
    }

    /**
     * Rebuilds AppData.ORDER_CART_ITEM_LIST_PARTIAL from the order's items and binds a new adapter
     * over it to the fragment's partial list view. An item is kept when its paid quantity differs
     * from its quantity less ikram and zayi. Items come from the order, or from the order service
     * when the order has none.
     */
    public void createOrderCartItemListFromOrderForPartialPayment(Order orderModel) {

        tableOrdersInteractor.inject();
        // The shared list is cleared first so repeated calls do not duplicate entries.
        AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear();

        List<Order.OrderItem> orderItemListNew;

        if (orderModel.getOrderItemList() != null && !orderModel.getOrderItemList().isEmpty()) {
            orderItemListNew = orderModel.getOrderItemList();
        } else {
            orderItemListNew = tableOrdersInteractor.orderService.getOrderItemListByOrderId(orderModel.getId());
        }

        if (orderItemListNew != null) {
            for (Order.OrderItem orderItem : orderItemListNew) {
                // Quantities are in thousandths: quantity 3000, ikram 0, zayi 1000 and paid 2000
                // means fully paid and skipped, while paid 1000 keeps the item.
                if (orderItem.getPaidQuantity() != (orderItem.getQuantity() - orderItem.getIkram() - orderItem.getZayi())) {
                    OrderCartItem orderCartItem = new OrderCartItem();
                    OrderContentDetail orderContentDetail = new OrderContentDetail();
                    OrderProduct orderProduct = new OrderProduct();

                    // Type 1 is loaded as a meal and any other type as a menu; the same test later
                    // picks which price history is read.
                    if (orderItem.getType() == 1) {
                        orderProduct.setType(1);
                        orderProduct.setObject(tableOrdersInteractor.mealService.getMeal(orderItem.getItemId()));
                    } else {
                        orderProduct.setType(0);
                        orderProduct.setObject(tableOrdersInteractor.menuService.getMenu(orderItem.getItemId()));
                    }

                    // add content items
                    ArrayList<OrderContentDetail.ContentItem> contentItems = new ArrayList<>();

                    // Null product and option lists are treated as empty so the loops below need
                    // no null checks.
                    List<Order.OrderItem.OrderItemProduct> orderItemProducts = orderItem.getOrderItemProductList() != null ? orderItem.getOrderItemProductList() : Collections.emptyList();

                    // One content item is made per distinct propItemId, products first and then
                    // options; a linear scan skips ids already added, keeping the order of first
                    // appearance.
                    for (Order.OrderItem.OrderItemProduct orderItemProduct : orderItemProducts) {
                        final OrderContentDetail.ContentItem contentItem = new OrderContentDetail.ContentItem();
                        contentItem.setItemId(orderItemProduct.getPropItemId());

                        boolean isNew = true;

                        for (final OrderContentDetail.ContentItem item : contentItems) {
                            if (item.getItemId() == contentItem.getItemId()) {
                                isNew = false;
                                break;
                            }
                        }

                        if (isNew) {
                            contentItems.add(contentItem);
                        }
                    }

                    List<Order.OrderItem.OrderItemOption> orderItemOptions = orderItem.getOrderItemOptionList() != null ? orderItem.getOrderItemOptionList() : Collections.emptyList();

                    for (Order.OrderItem.OrderItemOption orderItemOption : orderItemOptions) {
                        final OrderContentDetail.ContentItem contentItem = new OrderContentDetail.ContentItem();
                        contentItem.setItemId(orderItemOption.getPropItemId());

                        boolean isNew = true;

                        for (final OrderContentDetail.ContentItem item : contentItems) {
                            if (item.getItemId() == contentItem.getItemId()) {
                                isNew = false;
                                break;
                            }
                        }

                        if (isNew) {
                            contentItems.add(contentItem);
                        }
                    }

                    // Each content item then gathers the options and the products with its id;
                    // each product also loads its meal by meal id.
                    for (OrderContentDetail.ContentItem contentItem : contentItems) {
                        ArrayList<OrderContentDetail.ContentItem.ContentOptions> options = new ArrayList<>();

                        for (Order.OrderItem.OrderItemOption itemOption : orderItemOptions) {
                            if (contentItem.getItemId() == itemOption.getPropItemId()) {
                                OrderContentDetail.ContentItem.ContentOptions option = new OrderContentDetail.ContentItem.ContentOptions();
                                option.setPropName(itemOption.getPropName());

                                if (orderItem.getType() == 1) {
                                    option.setPropPrice(itemOption.getPropPrice());
                                } else {
                                    option.setPropPrice(itemOption.getPropPrice());
                                }

                                option.setPropType(itemOption.getPropType());
                                options.add(option);
                            }
                        }

                        contentItem.setContentOptions(options);

                        ArrayList<OrderContentDetail.ContentItem.ContentProducts> contentProducts = new ArrayList<>();

                        for (Order.OrderItem.OrderItemProduct itemProduct : orderItemProducts) {
                            if (contentItem.getItemId() == itemProduct.getPropItemId()) {
                                OrderContentDetail.ContentItem.ContentProducts product = new OrderContentDetail.ContentItem.ContentProducts();
                                product.setExtraPrice(itemProduct.getExtraPrice());
                                product.setMeal(tableOrdersInteractor.mealService.getMeal(itemProduct.getMealId()));
                                contentProducts.add(product);
                            }
                        }

                        contentItem.setContentProducts(contentProducts);
                    }

                    orderContentDetail.setContentItems(contentItems);

                    orderCartItem.setOrderProduct(orderProduct);
                    orderCartItem.setOrderContentDetail(orderContentDetail);
                    orderCartItem.setPosition(orderItem.getPosition());
                    // The remaining payable quantity is converted from thousandths. For example,
                    // (3000 − 1000 − 0 − 1000) / 1000 = 1, and 1500 gives 1.5.
                    orderCartItem.setMainquantity((orderItem.getQuantity() - orderItem.getIkram() - orderItem.getZayi() - orderItem.getPaidQuantity()) / 1000.0);
                    // The other quantities are converted the same way, so 2500 becomes 2.5.
                    orderCartItem.setQuantity(orderItem.getQuantity() / 1000.0);
                    orderCartItem.setPaidquantity(orderItem.getPaidQuantity() / 1000.0);
                    orderCartItem.setReadyquantity(orderItem.getReadyQuantity() / 1000.0);
                    orderCartItem.setIkramquantity(orderItem.getIkram() / 1000.0);
                    orderCartItem.setZayiquantity(orderItem.getZayi() / 1000.0);

                    // Meal prices come from the history entry the item was ordered at, or the
                    // latest meal history entry when that one is not found.
                    if (orderItem.getType() == 1) {
                        MealHistory meal = tableOrdersInteractor.mealService.getMealFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());

                        if (meal != null) {
                            // For meals only option prices, converted from hundredths, are summed
                            // into the unit option price; menus also add product extra prices.
                            double totalOptionPrice = 0D;

                            for (Order.OrderItem.OrderItemOption itemOption : orderItemOptions) {
                                totalOptionPrice += itemOption.getPropPrice() / 100.0;
                            }

                            // Totals use the full quantity, including paid, ikram and zayi parts:
                            // a price of 12.5 at quantity 2000 gives 25.0.
                            orderCartItem.setTotalPrice(meal.getPrice() * orderItem.getQuantity() / 1000.0);
                            orderCartItem.setTotaldiscountPrice(meal.getDiscountPrice() * orderItem.getQuantity() / 1000.0);
                            orderCartItem.setUnitPrice(meal.getPrice());
                            orderCartItem.setUnitdiscountPrice(meal.getDiscountPrice());
                            orderCartItem.setUnitoptionPrice(totalOptionPrice);
                            orderCartItem.setTotalquantity(orderItem.getQuantity());
                        } else {
                            MealHistory mealDataRow = tableOrdersInteractor.mealService.getLastMealFromHistory(orderItem.getItemId());

                            double totalOptionPrice = 0D;

                            for (Order.OrderItem.OrderItemOption itemOption : orderItemOptions) {
                                totalOptionPrice += itemOption.getPropPrice() / 100.0;
                            }

                            orderCartItem.setTotalPrice(mealDataRow.getPrice() * orderItem.getQuantity() / 1000.0);
                            orderCartItem.setTotaldiscountPrice(mealDataRow.getDiscountPrice() * orderItem.getQuantity() / 1000.0);
                            orderCartItem.setUnitPrice(mealDataRow.getPrice());
                            orderCartItem.setUnitdiscountPrice(mealDataRow.getDiscountPrice());
                            orderCartItem.setUnitoptionPrice(totalOptionPrice);
                            orderCartItem.setTotalquantity(orderItem.getQuantity());
                        }
                    } else {
                        // Menus follow the same rule with menu history, looked up by item id and
                        // item history id.
                        MenuHistory menu = tableOrdersInteractor.menuService.getMenuFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());

                        if (menu != null) {
                            double totalOptionPrice = 0D;

                            for (Order.OrderItem.OrderItemOption itemOption : orderItemOptions) {
                                totalOptionPrice += itemOption.getPropPrice() / 100.0;
                            }

                            for (Order.OrderItem.OrderItemProduct orderItemProduct : orderItemProducts) {
                                totalOptionPrice += orderItemProduct.getExtraPrice() / 100.0;
                            }

                            orderCartItem.setTotalPrice(menu.getPrice() * orderItem.getQuantity() / 1000.0);
                            orderCartItem.setTotaldiscountPrice(menu.getDiscountPrice() * orderItem.getQuantity() / 1000.0);
                            orderCartItem.setUnitPrice(menu.getPrice());
                            orderCartItem.setUnitdiscountPrice(menu.getDiscountPrice());
                            orderCartItem.setUnitoptionPrice(totalOptionPrice);
                            orderCartItem.setTotalquantity(orderItem.getQuantity());
                        } else {
                            // latest history entry of the menu
                            long itemId = orderItem.getItemId();
                            // Without the matching history entry, the newest MENU_HISTORY row for
                            // this menu id is read directly; the subquery picks the highest HID,
                            // and both placeholders take the same id.
                            MenuHistory menuDataRow = null;
                            SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();

                            // The cursor is closed by try-with-resources; a database error is
                            // logged and rethrown to the caller.
                            try (Cursor cursor = db.rawQuery("SELECT * FROM MENU_HISTORY WHERE ID=? AND HID=(SELECT MAX(HID) FROM MENU_HISTORY WHERE ID=?)",
                                    new String[]{String.valueOf(itemId), String.valueOf(itemId)})) {
                                // Each matching row overwrites menuDataRow, so if several rows
                                // match the last one read is used.
                                while (cursor.moveToNext()) {
                                    long hid = cursor.getLong(cursor.getColumnIndex("HID"));
                                    String menuName = cursor.getString(cursor.getColumnIndex("MENU_NAME"));
                                    double price = cursor.getDouble(cursor.getColumnIndex("PRICE"));
                                    String unitTypeName = cursor.getString(cursor.getColumnIndex("UNIT_TYPE_NAME"));
                                    double discountPrice = cursor.getDouble(cursor.getColumnIndex("DISCOUNT_PRICE"));
                                    menuDataRow = new MenuHistory(hid, itemId, menuName, price, discountPrice, unitTypeName);
                                }
                            } catch (Throwable e) {
                                MenuDaoImpl.log.error("db error. getLastMenuDataFromHistory: " + e.getMessage());
                                throw e;
                            }

                            double totalOptionPrice = 0D;

                            for (Order.OrderItem.OrderItemOption itemOption : orderItemOptions) {
                                totalOptionPrice += itemOption.getPropPrice() / 100.0;
                            }

                            for (Order.OrderItem.OrderItemProduct orderItemProduct : orderItemProducts) {
                                totalOptionPrice += orderItemProduct.getExtraPrice() / 100.0;
                            }

                            orderCartItem.setTotalPrice(menuDataRow.getPrice() * orderItem.getQuantity() / 1000.0);
                            orderCartItem.setTotaldiscountPrice(menuDataRow.getDiscountPrice() * orderItem.getQuantity() / 1000.0);
                            orderCartItem.setUnitPrice(menuDataRow.getPrice());
                            orderCartItem.setUnitdiscountPrice(menuDataRow.getDiscountPrice());
                            orderCartItem.setUnitoptionPrice(totalOptionPrice);
                            orderCartItem.setTotalquantity(orderItem.getQuantity());
                        }
                    }

                    AppData.ORDER_CART_ITEM_LIST_PARTIAL.add(orderCartItem);
                }
            }
        }

        // A new adapter is created on every call and set on the list view, replacing the
        // fragment's previous adapter reference.
        tableOrdersView.partialPaymentAdapter = new TableOrdersPartialPaymentAdapter(tableOrdersView.requireContext(), AppData.ORDER_CART_ITEM_LIST_PARTIAL);
        tableOrdersView.partiallistview.setAdapter(tableOrdersView.partialPaymentAdapter);
    }
}
