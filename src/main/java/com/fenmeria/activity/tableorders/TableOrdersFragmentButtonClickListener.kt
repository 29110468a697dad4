/*
 * Dispatches a click from one of the table order screen's controls to the action chosen by
 * actionId. The actions are: switching between list and card layouts, changing table size, opening
 * table merge, finishing a partial or full payment, building the payment panel, removing sales
 * tax, closing the help video, opening the QR ordering dialog, clearing the selection, or jumping
 * to the master table. Each branch reads and writes the fragment's fields and views directly.
 * Screen state lives in the global AppData, such as the layout mode, the table size, the tax
 * amounts and AppData.price, the amount still due. AppData.price is set when the payment panel
 * opens, when tax is removed and when moving to the master table, and the pay branch compares the
 * credit payment with it. Branches that need confirmation build a two-button dialog and give each
 * button its own listener, and some branches act only by calling performClick on another control.
 */
package com.fenmeria.activity.tableorders

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.bupos.R
import com.google.android.youtube.player.YouTubePlayer
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.ForwardClickListener
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.quickorder.OrderData
import com.fenmeria.activity.quickorder.TableLendingCustomerPickedListener
import com.fenmeria.activity.quickorder.TableQrSettingsClickListener
import com.fenmeria.activity.report.DialogCancelClickListener
import com.fenmeria.activity.settings.CashUserSettingsDialogClickListener
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.calculationManager.OrderAmountsResult
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.TableModel
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.TableQrDialogSettingsClickListener
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.fenmeria.util.customerutil.CustomerPicker

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.abs

/**
 * One click listener shared by many controls of TableOrdersFragment; actionId picks the action, and
 * any id not listed below falls to the else branch and clicks imgBtnChangeView.
 */
class TableOrdersFragmentButtonClickListener(private val fragment: TableOrdersFragment, private val actionId: Int) : View.OnClickListener {
    /**
     * Every branch ends in return, and a branch that finds nothing to do leaves the screen
     * unchanged. Examples are an unknown layout mode or a table size other than 3 or 5.
     */
    override fun onClick(view: View) {
        when (this.actionId) {
            // Toggles AppData.listOrCardCashTable between the card and list descriptions. The
            // button background is set to the icon of the other mode, so list mode shows the card
            // icon and card mode shows the list icon.
            0 -> {
                TableOrdersFragment.logger.userAction("MASA GORUNUMU DEGISTIRILDI (Kart/Liste)")
                // A stored value that matches neither description takes the last else and the
                // click does nothing.
                if (AppData.listOrCardCashTable.equals(Constants.ListType.CARD.getDescription())) {
                    this.fragment.imgBtnChangeView.background = LoginActivity.getStringResources().getDrawable(R.drawable.card_table, MainApplication.get()!!.getTheme())
                    AppData.listOrCardCashTable = Constants.ListType.LIST.getDescription()
                    // The pager's adapter is told its data changed so its pages are refreshed for
                    // the new mode; a pager with no adapter yet is skipped.
                    if (this.fragment.mViewPager.adapter != null) {
                        this.fragment.mViewPager.adapter!!.notifyDataSetChanged()
                    }
                    // The current selection is cleared on every mode change, in both directions.
                    this.fragment.clearScreen()
                    // In list mode the table size button is GONE (the list has no columns), and
                    // the table view with width 0 and weight 2 takes two thirds of the row, the
                    // table's order panel the rest; on a phone each takes half, as with the cards.
                    this.fragment.llTableSize.setVisibility(View.GONE)
                    val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, if (ScreenOrientationManager.isScreenSetForPhone()) 1f else 2f
                    )
                    this.fragment.llTableView.setLayoutParams(params)
                    return
                } else if (AppData.listOrCardCashTable.equals(Constants.ListType.LIST.getDescription())) {
                    // Switching back to card mode stores CARD first, then refreshes the pager and
                    // clears the screen, in the same order as the list branch.
                    AppData.listOrCardCashTable = Constants.ListType.CARD.getDescription()
                    this.fragment.imgBtnChangeView.background = LoginActivity.getStringResources()
                        .getDrawable(R.drawable.ic_view_list, MainApplication.get()!!.getTheme())
                    if (this.fragment.mViewPager.adapter != null) {
                        this.fragment.mViewPager.adapter!!.notifyDataSetChanged()
                    }
                    this.fragment.clearScreen()
                    // In card mode the table view gets width 0 and weight 1, half of the row
                    // beside the table's order panel, and the table size button shows again.
                    var weight: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f
                    )
                    this.fragment.llTableView.setLayoutParams(weight)
                    this.fragment.llTableSize.setVisibility(View.VISIBLE)
                    // A new LayoutParams object is built for llTableSize instead of reusing the
                    // one given to llTableView, so the two views do not share one params instance.
                    weight = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f
                    )
                    this.fragment.llTableSize.setLayoutParams(weight)
                    return
                } else {
                    return
                }
            }

            // Opens MergeTableFragment for the previously selected table, passing its id as a
            // string under the "title" argument. The new fragment is stored in the fragment's own
            // fragment field before it replaces frame_container.
            1 -> {
                val sb: StringBuilder =
                    StringBuilder().append("MASA BIRLESTIR tiklandi Masa(")
                        .append(this.fragment.previousTableModel.getTableId())
                TableOrdersFragment.logger.userAction(sb.append(")").toString())
                val args = Bundle()
                args.putString("title", this.fragment.previousTableModel.getTableId().toString())
                this.fragment.fragment = MergeTableFragment()
                this.fragment.fragment.setArguments(args)
                val fragmentManager = this.fragment.requireActivity().supportFragmentManager
                val transaction: FragmentTransaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.frame_container, this.fragment.fragment)
                // No addToBackStack call is made, so this replacement is not recorded on the
                // fragment back stack.
                transaction.commit()
                return
            }

            // Completes a partial payment in one of three cases. With lending chosen and a partial
            // ticket amount above 0, an error is shown. With AppData.partialprice above 0, the
            // partial items are processed, after a warning if the order has a discount. Otherwise
            // nothing happens.
            2 -> {
                val builder: StringBuilder =
                    StringBuilder().append("MASA(").append(this.fragment.selectedtable.tableName)
                // Each payment branch first logs the user action with mainOrder's id and the
                // selected table's name.
                TableOrdersFragment.logger.userAction(
                    this.fragment.mainOrder.getId(),
                    builder.append(")  KISMI ODEME TAMAMLA tiklandi").toString()
                )
                // The Boolean and evaluates both operands, and the error is shown only when both
                // are true, for example lending selected with a partial ticket amount of 5.0.
                if (AppData.isPaymentTypeLending and (TableOrdersFragment.ticketPaymentAmountPartial > 0.0)) {
                    Util.showErrorMessage(this.fragment.requireContext(), R.string.partialpaymenttableerror)
                } else if (AppData.partialprice > 0.0) {
                    val order: OrderData = this.fragment.orderData
                    val discountModel: Order.Discount? =
                        (this.fragment.orderService as OrderServiceImpl).getOrderDiscount(order.tableOrder.getId())
                    // The discount is read from the order service by the id of orderData's table
                    // order; a missing discount or an amount of 0 skips the warning and goes
                    // straight to setQuantityOfPartialItems.
                    if (discountModel != null && discountModel.getAmount() > 0.0) {
                        val dialogBuilder: AlertDialog.Builder =
                            AlertDialog.Builder(
                                this.fragment.requireContext(),
                                R.style.AlertDialogTheme
                            )
                        val dialogView: View = this.fragment.getLayoutInflater()
                            .inflate(R.layout.dialog_2button, null as ViewGroup?)
                        dialogBuilder.setView(dialogView)
                        val messageTextView: TextView =
                            dialogView.findViewById<TextView>(R.id.txtMessage)
                        val yesButton: Button = dialogView.findViewById<Button>(R.id.confirm_button)
                        val noButton: Button = dialogView.findViewById<Button>(R.id.cancel_button)
                        messageTextView.setText(LoginActivity.getStringResources()
                            .getString(R.string.orderDiscountWarn))
                        yesButton.setText(LoginActivity.getStringResources().getString(R.string.next))
                        noButton.setText(LoginActivity.getStringResources().getString(R.string.cancel))
                        val dialog: AlertDialog = dialogBuilder.create()
                        // The dialog cannot be closed by Back or an outside tap, so the user has
                        // to pick a button. Continue passes action 2 and cancel passes action 3 to
                        // TableOrdersConfirmDialogClickListener.
                        dialog.setCancelable(false)
                        yesButton.setOnClickListener(TableOrdersConfirmDialogClickListener(this.fragment, dialog, 2))
                        noButton.setOnClickListener(TableOrdersConfirmDialogClickListener(this.fragment, dialog, 3))
                        // The dialog is shown only while the activity is not finishing, since
                        // showing a window for a closing activity can fail; in that case the click
                        // has no effect.
                        if (!this.fragment.requireActivity().isFinishing()) {
                            dialog.show()
                            return
                        }
                        return
                    }
                    // Reached only when there is no discount to warn about; the presenter receives
                    // the order data and the hosting activity.
                    this.fragment.tableOrdersPresenter.setQuantityOfPartialItems(
                        this.fragment.orderData,
                        this.fragment.getActivity()
                    )
                    return
                } else {
                    return
                }
            }

            // Takes a full payment. It either starts a lending payment, or, after a role check,
            // warns about a credit payment above the amount due or change above the cash given,
            // settles the payment, or shows an error.
            3 -> {
                val userActionText: StringBuilder =
                    StringBuilder().append("MASA(").append(this.fragment.selectedtable.tableName)
                TableOrdersFragment.logger.userAction(
                    this.fragment.mainOrder.getId(),
                    userActionText.append(") ODE tiklandi").toString()
                )
                val payButton: Button = this.fragment.btnPay
                payButton.setEnabled(false)
                // Re-enable the button shortly afterwards to block double taps
                payButton.postDelayed({ payButton.setEnabled(true) }, 500L)
                // Writes "false" when the setting is missing, so the lending check below has a
                // stored value to compare with.
                if ((this.fragment.settingsService as SettingsServiceImpl).getValue("isPaymentTypeLending") == null) {
                    (this.fragment.settingsService as SettingsServiceImpl).insertOrUpdate(
                        "isPaymentTypeLending",
                        "false"
                    )
                }
                // The lending path is taken only when the setting is exactly "true", the ticket
                // payment amount is above 0 and the order is not already a lending order.
                // Otherwise the normal payment checks follow.
                if (((this.fragment.settingsService as SettingsServiceImpl).getValue("isPaymentTypeLending")).equals(
                        "true"
                    ) and (TableOrdersFragment.ticketPaymentAmount > 0.0) and !AppData.isLendingOrder
                ) {
                    // With no customer chosen, a customer picker opens and
                    // TableLendingCustomerPickedListener, given two empty AtomicReference holders,
                    // receives the pick. The click ends here without confirming the lending.
                    if (AppData.customer == null) {
                        val tableOrdersPresenter: TableOrdersPresenter = this.fragment.tableOrdersPresenter
                        val activity: FragmentActivity = this.fragment.requireActivity()
                        val tableOrdersInteractor: TableOrdersInteractor = tableOrdersPresenter.tableOrdersInteractor
                        // inject() is called on the interactor before any of its services are
                        // used.
                        tableOrdersInteractor.inject()
                        val transaction: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
                        val picker: CustomerPicker = CustomerPicker.newInstance(
                            1,
                            LoginActivity.getStringResources().getString(R.string.selectCustomer)
                        )
                        picker.listener = TableLendingCustomerPickedListener(
                            tableOrdersInteractor,
                            AtomicReference(),
                            AtomicReference(),
                            activity,
                            tableOrdersPresenter,
                            picker,
                            1
                        )
                        picker.show(transaction, "CUSTOMER_PICKER")
                        return
                    }
                    // With a customer already in AppData, the lending order is confirmed at once
                    // for that customer and the current order data.
                    this.fragment.tableOrdersPresenter.confirmLendOrder(
                        this.fragment.requireActivity(),
                        AppData.customer,
                        this.fragment.orderData
                    )
                    return
                }
                val tableOrdersPresenter: TableOrdersPresenter = this.fragment.tableOrdersPresenter
                val data: OrderData = this.fragment.orderData
                val activity: FragmentActivity = this.fragment.requireActivity()
                val tableOrdersInteractor: TableOrdersInteractor = tableOrdersPresenter.tableOrdersInteractor
                // As in the lending branch, the interactor is injected before userService is read
                // from it.
                tableOrdersInteractor.inject()
                val userAuthorized: Boolean
                // Only users whose role code equals the waiter description are checked against the
                // RECEIVE_PAYMENT authorization for their id; every other role may take payment.
                if (AppData.user.getRoleCode() == Constants.RoleCode.WAITER.getDescription()) {
                    val code: Int = Constants.UserAuthorizations.RECEIVE_PAYMENT.getCode()
                    val id: Long = AppData.user.getId()
                    userAuthorized = (tableOrdersInteractor.userService as UserServiceImpl).isUserAuthorized(code, id)
                } else {
                    userAuthorized = true
                }
                val messageId: Int
                if (userAuthorized) {
                    // The checks run in a fixed order: a credit payment above the amount due, then
                    // change above the cash given, then settlement. Example: with AppData.price
                    // 50.0 and a credit payment of 60.0, the credit warning shows and the later
                    // checks are not reached.
                    if (data.creditPaymentAmount > AppData.price) {
                        val creditBuilder: AlertDialog.Builder =
                            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val dialogView: View = activity.getLayoutInflater()
                            .inflate(R.layout.dialog_2button, null as ViewGroup?)
                        creditBuilder.setView(dialogView)
                        val messageTextView: TextView =
                            dialogView.findViewById<TextView>(R.id.txtMessage)
                        val yesButton: Button = dialogView.findViewById<Button>(R.id.confirm_button)
                        val noButton: Button = dialogView.findViewById<Button>(R.id.cancel_button)
                        messageTextView.setText(LoginActivity.getStringResources()
                            .getString(R.string.CreditPaymentAlert))
                        yesButton.setText(LoginActivity.getStringResources().getString(R.string.ok))
                        noButton.setText(LoginActivity.getStringResources().getString(R.string.cancel))
                        val dialog: AlertDialog = creditBuilder.create()
                        // On OK, PaymentWarningOkClickListener gets mode 0 for this credit case,
                        // while the change case below passes 1; cancel uses
                        // DialogCancelClickListener.
                        yesButton.setOnClickListener(
                            PaymentWarningOkClickListener(
                                tableOrdersInteractor, dialog, data, tableOrdersPresenter, activity, 0
                            )
                        )
                        noButton.setOnClickListener(DialogCancelClickListener(dialog, 29))
                        dialog.show()
                        return
                    }
                    val remainingAmoount: Double = data.remainingAmoount
                    // Here a negative remaining amount is treated as change, and its size is
                    // compared with the cash given. Example: a remaining amount of -30.0 with cash
                    // 20.0 gives 30.0 > 20.0, so the warning shows; with cash 40.0 it is skipped.
                    if (-remainingAmoount > data.cashPaymentAmount) {
                        val changeBuilder: AlertDialog.Builder =
                            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val dialogView: View = activity.getLayoutInflater()
                            .inflate(R.layout.dialog_2button, null as ViewGroup?)
                        changeBuilder.setView(dialogView)
                        val messageTextView: TextView =
                            dialogView.findViewById<TextView>(R.id.txtMessage)
                        val yesButton: Button = dialogView.findViewById<Button>(R.id.confirm_button)
                        val noButton: Button = dialogView.findViewById<Button>(R.id.cancel_button)
                        messageTextView.setText(LoginActivity.getStringResources()
                            .getString(R.string.ChangePaymentAlert))
                        yesButton.setText(LoginActivity.getStringResources().getString(R.string.ok))
                        noButton.setText(LoginActivity.getStringResources().getString(R.string.cancel))
                        val dialog: AlertDialog = changeBuilder.create()
                        yesButton.setOnClickListener(
                            PaymentWarningOkClickListener(
                                tableOrdersInteractor, dialog, data, tableOrdersPresenter, activity, 1
                            )
                        )
                        noButton.setOnClickListener(DialogCancelClickListener(dialog, 1))
                        dialog.show()
                        return
                    }
                    // A remaining amount of 0 or below that passed both warnings settles the
                    // payment through the interactor with the presenter and the order data.
                    if (remainingAmoount <= 0.0) {
                        tableOrdersInteractor.setPayment(tableOrdersPresenter, data)
                        return
                    }
                    // A positive remaining amount, for example 15.0 still owed, gets Error9. Both
                    // error cases share the single showErrorMessage call after the if.
                    messageId = R.string.Error9
                } else {
                    messageId = R.string.no_receive_payment_auth
                }
                Util.showErrorMessage(activity, messageId)
                return
            }

            // Swaps the right-hand panel for the payment panel and fills it from mainOrder. It
            // sets the amount due, subtotal, discount, tax and per-guest share, then selects the
            // first enabled payment type.
            4 -> {
                val userActionText: StringBuilder =
                    StringBuilder().append("MASA(").append(this.fragment.selectedtable.tableName)
                TableOrdersFragment.logger.userAction(
                    this.fragment.mainOrder.getId(),
                    userActionText.append(") ODEME YAP tiklandi").toString()
                )
                this.fragment.llTableRight.setVisibility(View.GONE)
                this.fragment.llTablePayment.setVisibility(View.VISIBLE)
                // Everything after the panel swap runs inside try. Any failure, such as a guest
                // count that is not a whole number, is logged, and the lines already run stay
                // applied.
                try {
                    this.fragment.ll_active_visibility.setVisibility(View.GONE)
                    this.fragment.llTablePayment.setVisibility(View.VISIBLE)
                    this.fragment.tableInfoTop.setText("(" + LoginActivity.getStringResources()
                        .getString(R.string.table) + " " + AppData.lastTableName + ")")
                    val totalText: String
                    if (AppData.isSymbolOnLeft) {
                        // Stored amounts are divided by 100.0 for display. Example: a total of
                        // 12550 and a paid amount of 5000 give 125.50 - 50.00 = 75.50. The symbol
                        // goes before the number when isSymbolOnLeft is true and after it
                        // otherwise.
                        totalText =
                            AppData.symbollocale + " " + Util.FormatDecimal(this.fragment.mainOrder.getTotalAmount() / 100.0 - this.fragment.getMainOrderPaidAmount(
                                this.fragment.mainOrder
                            ) / 100.0)
                    } else {
                        totalText =
                            Util.FormatDecimal(this.fragment.mainOrder.getTotalAmount() / 100.0 - this.fragment.getMainOrderPaidAmount(
                                this.fragment.mainOrder
                            ) / 100.0) + " " + AppData.symbollocale
                    }
                    this.fragment.tvTotalAccount.setText(LoginActivity.getStringResources()
                        .getString(R.string.Amount_to_Paid) + " : " + totalText)
                    // The four entered credit and ticket amount fields are emptied so the new
                    // payment starts blank.
                    this.fragment.tvCreditPaymentAmount.setText("")
                    this.fragment.tvTicketPaymentAmount.setText("")
                    this.fragment.tvCreditPaymentAmountDecimal.setText("")
                    this.fragment.tvTicketPaymentAmountDecimal.setText("")
                    // A missing discount, or one of 0 or less, hides the discount line with
                    // INVISIBLE, which keeps its space in the layout. createTabletPaymentScreenTop
                    // runs in both cases after the visibility is set.
                    if ((this.fragment.mainOrder.getDiscount() == null) || (this.fragment.mainOrder.getDiscount().getAmount() <= 0.0)) {
                        this.fragment.llDiscountLine.setVisibility(View.INVISIBLE)
                        this.fragment.createTabletPaymentScreenTop()
                    } else {
                        this.fragment.llDiscountLine.setVisibility(View.VISIBLE)
                        this.fragment.createTabletPaymentScreenTop()
                    }
                    this.fragment.tvtotal.setVisibility(View.VISIBLE)

                    // CalculationHelper supplies the subtotal, tax and discount for the order, but
                    // the amount due is taken from the stored total minus the paid amount rather
                    // than from these results.
                    val styleOrderAmounts: OrderAmountsResult = CalculationHelper.calculateOrderAmounts(
                        this.fragment.mainOrder
                    )

                    val totalTax: Double = styleOrderAmounts.taxAmount

                    val discountAmount: Double = styleOrderAmounts.discountAmount

                    val paymentAmount: Double = this.fragment.mainOrder.getTotalAmount() / 100.0 - this.fragment.getMainOrderPaidAmount(
                        this.fragment.mainOrder
                    ) / 100.0

                    this.fragment.tvtotal.setText("(" + LoginActivity.getStringResources()
                        .getString(R.string.Subtotal) + " : " + Util.formatPriceWithCurrencySymbol(
                        styleOrderAmounts.subtotal
                    ) + ")")
                    if (discountAmount > 0.0) {
                        if (AppData.isSymbolOnLeft) {
                            this.fragment.tvDiscount.setText(
                                LoginActivity.getStringResources()
                                    .getString(R.string.Discount_Amount) + " " + AppData.symbollocale + " " + Util.FormatDecimal(
                                    discountAmount
                                )
                            )
                        } else {
                            this.fragment.tvDiscount.setText(
                                LoginActivity.getStringResources()
                                    .getString(R.string.Discount_Amount) + " " + Util.FormatDecimal(
                                    discountAmount
                                ) + " " + AppData.symbollocale
                            )
                        }
                        // AppData.discountAmount is written only when the discount is above 0, so
                        // with no discount it keeps its earlier value.
                        AppData.discountAmount = discountAmount
                    }
                    // All three tax fields get the same calculated tax.
                    AppData.taxAmount = totalTax
                    AppData.taxAmounttoDB = totalTax
                    AppData.taxAmounttoShow = totalTax
                    // The sale tax setting is looked up by the order tax's name, falling back to
                    // the default sale tax when none matches. With no tax on the order,
                    // AppData.saleTax is left as it was.
                    if (this.fragment.mainOrder.getTax() != null) {
                        AppData.saleTax =
                            (this.fragment.settingsService as SettingsServiceImpl).getSaleTaxWithName(
                                this.fragment.mainOrder.getTax().getTaxName()
                            )
                        if (AppData.saleTax == null) {
                            AppData.saleTax =
                                (this.fragment.settingsService as SettingsServiceImpl).getDefaultSaletax()
                        }
                    }
                    this.fragment.updateTaxUI(totalTax)
                    // The tax label is written only when both the order tax and a sale tax setting
                    // exist. The amount is shown as abs(totalTax), so a tax of -4.20 reads as
                    // 4.20.
                    if ((this.fragment.mainOrder.getTax() != null) && (AppData.saleTax != null)) {
                        this.fragment.tvTaxAmount.setText(
                            TableOrdersFragment.formatTaxLabel(
                                this.fragment.mainOrder.getTax()
                                    .getPercentage(), this.fragment.mainOrder.getTax()
                                    .getTaxName(), this.fragment.getTaxTypeForOrderTax(this.fragment.mainOrder.getTax())) + ": " + Util.formatPriceWithCurrencySymbol(
                                abs(totalTax)
                            )
                        )
                    }
                    // The amount due is stored in AppData.price, which the pay branch compares
                    // with the credit payment.
                    AppData.price = paymentAmount
                    if (AppData.isSymbolOnLeft) {
                        this.fragment.tvTotalAccount.setText(
                            LoginActivity.getStringResources()
                                .getString(R.string.Amount_to_Paid) + " : " + AppData.symbollocale + " " + Util.FormatDecimal(
                                paymentAmount
                            )
                        )
                    } else {
                        this.fragment.tvTotalAccount.setText(
                            LoginActivity.getStringResources()
                                .getString(R.string.Amount_to_Paid) + " : " + Util.FormatDecimal(
                                paymentAmount
                            ) + " " + AppData.symbollocale
                        )
                    }

                    // İlk aktif ödeme tipini otomatik seç
                    this.fragment.selectFirstEnabledPaymentType()

                    this.fragment.manageActionBar(
                        LoginActivity.getStringResources().getString(R.string.tableOrderInfo)
                    )
                    // The guest count is parsed from its text view; toInt throws for text that is
                    // not a number, and the catch below logs that failure.
                    val txtnumberofcustomer: Int =
                        this.fragment.txtNumberOfCustomers.getText().toString().toInt()
                    // A count of 0 or less leaves the per-guest text unchanged and avoids dividing
                    // by zero. Example: 75.50 over 3 guests gives 25.1666..., which
                    // Util.FormatDecimal formats.
                    if (txtnumberofcustomer > 0) {
                        val devide: String = Util.FormatDecimal(paymentAmount / txtnumberofcustomer)

                        if (AppData.isSymbolOnLeft) {
                            this.fragment.totalPerCount.setText(
                                LoginActivity.getStringResources()
                                    .getString(R.string.Guest) + " : " + AppData.symbollocale + " " + devide
                            )
                        } else {
                            this.fragment.totalPerCount.setText(
                                LoginActivity.getStringResources()
                                    .getString(R.string.Guest) + " : " + devide + " " + AppData.symbollocale
                            )
                        }
                    }
                } catch (ex: Throwable) {
                    // Failures are recorded under the "onCreateView" label and are not rethrown,
                    // so the click ends normally.
                    TableOrdersFragment.logger.recordException(
                        "onCreateView",
                        Util.getErrorMsg(ex),
                        ex
                    )
                }
                return
            }

            // Removes sales tax from the table's order. It sets the canceled flag, hides the tax
            // line, zeroes the three tax amounts and clears the tax in the local database, then
            // refreshes whichever panel is open.
            5 -> {
                val userActionText: StringBuilder =
                    StringBuilder().append("MASA(").append(this.fragment.selectedtable.tableName)
                TableOrdersFragment.logger.userAction(
                    this.fragment.mainOrder.getId(), userActionText.append(
                        ") KDV  KALDIRILDI"
                    ).toString()
                )
                AppData.isSaleTaxCanceled = true
                AppData.isSaleTaxSelected = false
                this.fragment.llTaxLine.setVisibility(View.INVISIBLE)
                this.fragment.createTabletPaymentScreenTop()
                AppData.taxAmounttoDB = 0.0
                AppData.taxAmounttoShow = 0.0
                AppData.taxAmount = 0.0
                // mainOrder is fetched for the selected table before clearTax, so the tax is
                // cleared on the current order, and the in-memory object also gets a null tax.
                this.fragment.mainOrder = this.fragment.getMainOrder(this.fragment.selectedtable)
                (this.fragment.orderService as OrderServiceImpl).clearTax(
                    this.fragment.mainOrder,
                    Constants.DataOperationAction.LOCALDB.getAction()
                )
                this.fragment.mainOrder.setTax(null)
                // When ll_active_visibility is not visible, mainOrder is fetched again and
                // AppData.price is recomputed, then a click on btnCompleteOrder is simulated and a
                // payment type is selected again. Otherwise the cancel-payment button is clicked.
                if (this.fragment.ll_active_visibility.getVisibility() != View.VISIBLE) {
                    this.fragment.mainOrder = this.fragment.getMainOrder(this.fragment.selectedtable)
                    AppData.price = this.fragment.mainOrder.getTotalAmount() / 100.0 - this.fragment.getMainOrderPaidAmount(
                        this.fragment.mainOrder
                    ) / 100.0
                    this.fragment.btnCompleteOrder.performClick()
                    this.fragment.selectFirstEnabledPaymentType()
                    return
                }
                this.fragment.btnTableCancelPayment.performClick()
                return
            }

            // Closes the online order help video. The table fab returns, the video frame and the
            // down fab are hidden, and the YouTube player is released when one exists.
            6 -> {
                this.fragment.fabtable.setVisibility(android.view.View.VISIBLE)
                this.fragment.flOnlineOrderHelpVideo.setVisibility(android.view.View.GONE)
                this.fragment.fabDown.setVisibility(android.view.View.GONE)
                val youTubePlayerMain: YouTubePlayer? = this.fragment.youTubePlayerMain
                if (youTubePlayerMain != null) {
                    youTubePlayerMain.release()
                    return
                }
                return
            }

            7 -> {
                // The QR dialog opens only for a signed-in Firebase user. Otherwise a dialog shows
                // the error and offers the online order help video (action 1) or cancel.
                if (this.fragment.auth.getCurrentUser() != null) {
                    val tableOrdersPresenter: TableOrdersPresenter = this.fragment.tableOrdersPresenter
                    val activity: FragmentActivity = this.fragment.requireActivity()
                    val tableOrdersInteractor: TableOrdersInteractor = tableOrdersPresenter.tableOrdersInteractor
                    tableOrdersInteractor.inject()
                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    val dialogView: View = activity.getLayoutInflater()
                        .inflate(R.layout.dialog_qrset, null as ViewGroup?)
                    builder.setView(dialogView)
                    // The current FirebaseAuth instance is wrapped in an AtomicReference for the
                    // QR button's listener.
                    val authReference = AtomicReference(FirebaseAuth.getInstance())
                    val settingsButton: Button = dialogView.findViewById<Button>(R.id.btnSettings)
                    val qrButton: Button = dialogView.findViewById<Button>(R.id.btnQr)
                    val tableSpinner: Spinner = dialogView.findViewById<Spinner>(R.id.spntable)
                    val selectTableLayout: LinearLayout =
                        dialogView.findViewById<LinearLayout>(R.id.llSelectTable)
                    val settingsLayout: LinearLayout =
                        dialogView.findViewById<LinearLayout>(R.id.llSettings)
                    val settingsImageButton: ImageButton =
                        dialogView.findViewById<ImageButton>(R.id.imgSettings)
                    // The QR order type setting is cached in AppData.qrOrderType, and the table
                    // selection row shows only when it equals "ONLINE_TABLE_ORDER_OPEN".
                    AppData.qrOrderType =
                        (tableOrdersInteractor.settingsService as SettingsServiceImpl).getValue("QR_ORDER_TYPE")
                    selectTableLayout.setVisibility(
                        if (AppData.qrOrderType.equals("ONLINE_TABLE_ORDER_OPEN")) View.VISIBLE else View.GONE
                    )
                    // tableMap keys each spinner position to its table in list order, so the QR
                    // button's listener can turn a chosen name into a model. Example: tables A, B
                    // and C get positions 0, 1 and 2, so position 1 yields B. Duplicate names stay
                    // separate because the key is the position.
                    val tableNames = ArrayList<String>()
                    val tableMap = HashMap<Int, TableModel>()
                    var index = 0
                    for (model in (tableOrdersInteractor.tableService as TableServiceImpl).getTableList()) {
                        tableNames.add(model.getTableName())
                        tableMap.put(index, model)
                        index++
                    }
                    val adapter = ArrayAdapter(activity, R.layout.spinner_dd_etxt_phone, tableNames)
                    adapter.setDropDownViewResource(R.layout.spinnner_text_phone)
                    tableSpinner.setAdapter(adapter)
                    val dialog: AlertDialog = builder.create()
                    settingsButton.setOnClickListener(
                        TableQrDialogSettingsClickListener(tableOrdersInteractor, dialog, activity, 12)
                    )
                    qrButton.setOnClickListener(
                        CashUserSettingsDialogClickListener(
                            tableOrdersInteractor,
                            authReference,
                            selectTableLayout,
                            tableMap,
                            tableSpinner,
                            activity,
                            dialog
                        )
                    )
                    // The settings row opens QR settings through its own listener, and the
                    // settings icon forwards its click to that row.
                    settingsLayout.setOnClickListener(TableQrSettingsClickListener(2, activity))
                    settingsImageButton.setOnClickListener(ForwardClickListener(settingsLayout, 15))
                    dialog.show()
                } else {
                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(this.fragment.getContext(), R.style.AlertDialogTheme)
                    val dialogView: View =
                        this.fragment.getLayoutInflater().inflate(R.layout.dialog_2button, null)
                    builder.setView(dialogView)
                    val messageTextView: TextView =
                        dialogView.findViewById<TextView>(R.id.txtMessage)
                    val yesButton: Button = dialogView.findViewById<Button>(R.id.confirm_button)
                    val noButton: Button = dialogView.findViewById<Button>(R.id.cancel_button)
                    messageTextView.setText(
                        LoginActivity.getStringResources()
                            .getString(R.string.qrerror)
                    )
                    yesButton.setText(LoginActivity.getStringResources().getString(R.string.help_video_for_online_order))
                    noButton.setText(LoginActivity.getStringResources().getString(R.string.cancel))
                    val dialog: AlertDialog = builder.create()
                    yesButton.setOnClickListener(TableOrdersConfirmDialogClickListener(this.fragment, dialog, 1))
                    noButton.setOnClickListener(DialogCancelClickListener(dialog, 26))
                    dialog.show()
                }
                return
            }

            8 -> {
                // Clears the current selection by calling clearScreen; no other state is touched.
                TableOrdersFragment.logger.userAction("SECIMI TEMIZLE (IPTAL) tiklandi")
                this.fragment.clearScreen()
                return
            }

            // Moves to the master table: masterTableforgo becomes both lastTableModel and
            // selectedtable. Its name follows " > " in the action bar title, and its order items
            // are displayed.
            9 -> {
                TableOrdersFragment.logger.userAction("ANA MASAYA GIT tiklandi")
                this.fragment.lastTableModel = this.fragment.masterTableforgo
                this.fragment.selectedtable = this.fragment.masterTableforgo
                AppData.lastTableName = this.fragment.masterTableforgo.getTableName()
                this.fragment.manageActionBar(
                    LoginActivity.getStringResources().getString(R.string.tableOrderInfo)
                            + " > " + AppData.lastTableName
                )
                this.fragment.mainOrder = this.fragment.getMainOrder(this.fragment.selectedtable)
                // AppData.price is recomputed for the master order from its stored total and paid
                // amounts, each divided by 100.0.
                AppData.price = this.fragment.mainOrder.getTotalAmount() / 100.0 - this.fragment.getMainOrderPaidAmount(
                    this.fragment.mainOrder
                ) / 100.0
                // The discount is converted from stored units by /100.0, so 1500 becomes 15.0.
                // Without a discount, AppData.discountAmount keeps its earlier value.
                if (this.fragment.mainOrder.getDiscount() != null && this.fragment.mainOrder.getDiscount()
                        .getAmount() > 0.0
                ) {
                    AppData.discountAmount = this.fragment.mainOrder.getDiscount().getAmount() / 100.0
                }
                this.fragment.displayOrderDetail(
                    this.fragment.mainOrder.getOrderItemList(),
                    this.fragment.lastTableModel
                )
                return
            }

            10 -> {
                TableOrdersFragment.logger.userAction("MASA BOYUTU DEGISTIRILDI")
                // Switches the table size between 5 and 3, and any other stored size makes the
                // click do nothing. Each switch clears the screen and refreshes the pager if it
                // has an adapter.
                if (AppData.tableSize == 5) {
                    AppData.tableSize = 3
                    this.fragment.clearScreen()
                    if (this.fragment.mViewPager.adapter != null) {
                        this.fragment.mViewPager.adapter!!.notifyDataSetChanged()
                    }
                    return
                } else if (AppData.tableSize != 3) {
                    return
                } else {
                    AppData.tableSize = 5
                    this.fragment.clearScreen()
                    if (this.fragment.mViewPager.adapter != null) {
                        this.fragment.mViewPager.adapter!!.notifyDataSetChanged()
                        return
                    }
                    return
                }
            }

            // Forwards the click to imgBtnTableSize, running whatever listener that button has.
            11 -> {
                this.fragment.imgBtnTableSize.performClick()
                return
            }

            else -> {
                this.fragment.imgBtnChangeView.performClick()
                return
            }
        }
    }
}
