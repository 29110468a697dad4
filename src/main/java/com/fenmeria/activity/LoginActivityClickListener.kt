package com.fenmeria.activity

import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.android.billingclient.api.zzcv
import com.fenmeria.activity.quickorder.QuickOrderDialogClickListener
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.User
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.courierutil.SmsUtil

/**
 * Shared dialog click handler. classId picks the branch, and each branch casts first, second and
 * third to its own types, so a mismatched argument throws ClassCastException.
 */
class LoginActivityClickListener(
    val first: Any,
    val classId: Int,
    val second: Any,
    val third: Any
) : DialogInterface.OnClickListener {

    /**
     * which is the index of the tapped item. Branches 1, 3, 4, 5 and the last one use it as a key
     * into their map.
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        var z = false
        when (classId) {
            0 -> {
                val activity = first as LoginActivity
                val user = second as com.fenmeria.model.User
                val s = third as String
                // The reset target and email are recorded before any network call. The token is
                // cleared so a token from an earlier attempt is never reused for this user.
                activity.isPasswordResetFlowActive = true
                activity.passwordResetLockedUserName = user.username
                activity.passwordResetLockedUserCode = user.roleCode
                activity.pendingPasswordResetUser = user
                activity.pendingPasswordResetEmail = s
                activity.pendingPasswordResetToken = null
                val progressDialog = ProgressDialog(activity)
                progressDialog.setMessage(activity.getString(com.bupos.R.string.forgot_password_sending_code))
                // The dialog cannot be cancelled, so the user cannot dismiss it while the code is
                // being sent.
                progressDialog.setCancelable(false)
                progressDialog.show()
                val resetData = HashMap<String, Any?>()
                resetData.put("email", s)
                resetData.put("username", user.username)
                resetData.put("roleCode", user.roleCode)
                resetData.put("userId", user.id)
                // These single-element arrays are shared mutable state between the runnable and
                // its callbacks.
                val retryState = booleanArrayOf(false)
                val performRequestReference = arrayOfNulls<Runnable>(1)
                val performRequest = PasswordResetRequestRunnable(activity, resetData, progressDialog, retryState, performRequestReference, 0)
                // The reference is filled before the token callback is built, so the callback can
                // start this same request.
                performRequestReference[0] = performRequest
                val onToken = LoginActivityTokenCallback(performRequestReference, 1)
                val onError = LoginActivityTokenErrorCallback(activity, progressDialog, 1)
                // The reset request runs only from the token callback, after the auth token
                // refresh succeeds. Failures go to onError with the progress dialog.
                LoginActivity.refreshFirebaseAuthTokenIfNeeded(onToken, onError)
                return
            }
            1 -> {
                val fragment = first as com.fenmeria.activity.activeorders.ActiveOrdersFragment
                val cashierMap = second as HashMap<Int, User>
                val order = third as com.fenmeria.model.Order
                dialogInterface.dismiss()
                // Throws NullPointerException if which is not a key in the courier map.
                val myUserTempMemory = cashierMap[which]!!
                val courierId = myUserTempMemory.id
                // The courier's latest history id is stored on the fragment before printing
                // starts.
                val maxId = fragment.userService.getMaxUserHistroyId(courierId)
                fragment.pendingDeliverCourierHistoryId = maxId
                fragment.activeOrdersPresenter!!.createOrderCartItemListFromOrder(order, "DeliverOrderPrintCash")
                // Any Throwable from the SMS lookup or send is caught and logged, so the delivery
                // steps above are unaffected.
                try {
                    val pocketOrder = fragment.pocketOrderService!!.getPocketOrderFromOrderId(fragment.orderId)
                    val customerHistory = pocketOrder.customerHistory
                    val customer = Customer(customerHistory.customerId, customerHistory.name, customerHistory.phone, customerHistory.email, customerHistory.note, customerHistory.countryCode, "")
                    // 0 sends no SMS. 1 texts the courier, and only when the courier's phone is
                    // non-null and non-empty.
                    val type = AppData.pocketOrdersmsselection
                    if (type != 0) {
                        if (type == 1) {
                            val smsUtitility = SmsUtil()
                            smsUtitility.inject()
                            if (myUserTempMemory.phone != null && myUserTempMemory.phone != "") {
                                smsUtitility.sendSMSCourier(
                                    fragment.requireActivity(),
                                    myUserTempMemory,
                                    fragment.orderId
                                )
                            }
                        } else if (type == 2 && customer.phone != null) {
                        }
                    }
                } catch (e: Throwable) {
                    // Only e.cause is logged, and it can be null.
                    com.fenmeria.activity.activeorders.ActiveOrdersFragment.log.error("ActiveOrdersFragment -> ERROR -> btnSelectPackageState.setOnClickListener -> " + e.cause)
                }
            }
            2 -> {
                val fragment = first as com.fenmeria.activity.customermanagement.CustomerManagementFragment
                val ustChecked = second as CheckBox
                val sagChecked = third as CheckBox
                // A null customer list is treated as empty.
                val customers = fragment.customerList.value ?: arrayListOf<Customer>()
                val filtreli = ArrayList<Customer>()
                // Both or neither box checked: all customers; only the first: those with a uid; only the second: those without one
                for (customer in customers) {
                    val hasUid = !customer.uid.isNullOrEmpty()
                    val include = if (ustChecked.isChecked && sagChecked.isChecked) {
                        true
                    } else if (!ustChecked.isChecked) {
                        !(sagChecked.isChecked && hasUid)
                    } else {
                        hasUid
                    }
                    if (include) {
                        filtreli.add(customer)
                    }
                }
                // The adapter is given a new copy of the filtered list.
                fragment.customerManagementListAdapter.set(ArrayList(filtreli))
                fragment.customerManagementListAdapter.notifyDataSetChanged()
            }
            3 -> {
                val fragment = first as com.fenmeria.activity.onlineorders.OnlineOrdersFragment
                val cashierMap = second as HashMap<Int, Payment_Type>
                val resize = third as android.widget.TextView
                // An index missing from the map leaves every payment setting unchanged.
                val item = cashierMap[which]
                if (item != null) {
                    AppData.payment_type = item.name
                    val id = fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    AppData.payment_code = id
                    // A payment type whose enabled value is 3 marks lending. The flag is persisted
                    // as "true"/"false".
                    AppData.isPaymentTypeLending = item.enabled == 3
                    fragment.settingsService!!.insertOrUpdate("isPaymentTypeLending", AppData.isPaymentTypeLending.toString())
                    resize.text = AppData.payment_type
                }
            }
            4 -> {
                val fragment = first as com.fenmeria.activity.onlineorders.OnlineOrdersFragment
                val cashierMap = second as HashMap<Int, String>
                val address = third as CustomerHistory.CustomerAddressHistory
                val secilen = cashierMap[which]
                dialogInterface.dismiss()
                // Item 11 opens a free-text reason dialog. Every other item cancels the order with
                // the selected text as the reason.
                if (which == 11) {
                    val reviewRating = android.app.AlertDialog.Builder(fragment.context, com.bupos.R.style.AlertDialogTheme)
                    val factory = fragment.layoutInflater
                    val dialogView = factory.inflate(com.bupos.R.layout.dialog_rejectreason, null)
                    reviewRating.setView(dialogView)
                    val txtra = dialogView.findViewById<View>(com.bupos.R.id.txtreason) as EditText
                    val header = dialogView.findViewById<View>(com.bupos.R.id.txttitle) as android.widget.TextView
                    val usu = dialogView.findViewById<View>(com.bupos.R.id.confirm_button) as android.widget.Button
                    val usv = dialogView.findViewById<View>(com.bupos.R.id.btncancel) as android.widget.Button
                    header.text = secilen
                    usu.text = LoginActivity.getStringResources().getString(com.bupos.R.string.ok)
                    usv.text = LoginActivity.getStringResources().getString(com.bupos.R.string.cancel)
                    txtra.hint = LoginActivity.getStringResources().getString(com.bupos.R.string.YSRejectReasonExp)
                    // The reason dialog can only be closed through its two buttons.
                    reviewRating.setCancelable(false)
                    val reviewAlert = reviewRating.create()
                    val onaybuton = ReviewRatingClickListener(fragment, txtra, reviewAlert, address, 7)
                    val iptalbuton = QuickOrderDialogClickListener(reviewAlert, 15)
                    usu.setOnClickListener(onaybuton)
                    usv.setOnClickListener(iptalbuton)
                    reviewAlert.show()
                } else {
                    fragment.cancelOrderWithReason(address, secilen)
                }
            }
            5 -> {
                val interactor = first as com.fenmeria.activity.quickorder.QuickOrderInteractor
                val cashierMap = second as HashMap<Int, Payment_Type>
                val callback = third as zzcv
                val item = cashierMap[which]
                if (item != null) {
                    // The default type is written through the interactor's settings service and
                    // again through the fragment's. payment_code ends up as the fragment service's
                    // result.
                    interactor.settingsService!!.insertOrUpdate("DEFAULT_PAYMENT_TYPE", item.name)
                    AppData.payment_type = item.name
                    AppData.payment_code = interactor.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    val fragment = callback.zza as QuickOrderFragment
                    fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    fragment.settingsService!!.insertOrUpdate("DEFAULT_PAYMENT_TYPE", AppData.payment_type)
                    AppData.payment_code = fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    fragment.txtTicketPayment!!.text = AppData.payment_type
                    fragment.txtTicketPaymentPartial!!.text = AppData.payment_type
                    // The lending flag is updated only when a listed type's id equals
                    // payment_code. Otherwise the earlier value stays.
                    val iterator = AppData.paymentTypeList.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.id == AppData.payment_code) {
                            AppData.isPaymentTypeLending = next.enabled == 3
                            fragment.settingsService!!.insertOrUpdate("isPaymentTypeLending", AppData.isPaymentTypeLending.toString())
                            break
                        }
                    }
                }
            }
            6 -> {
                val fragment = first as com.fenmeria.activity.tablemanagement.TableManagementFragment
                val table = second as com.fenmeria.model.TableModel
                val reservations = third as ArrayList<com.fenmeria.model.Rezervation>
                val reservationService = RezervationServiceImpl()
                // Reservations are removed from the local database before the confirmation dialog
                // appears, so they stay removed whatever the user answers.
                for (reservation in reservations) {
                    reservationService.delete(reservation.id, Constants.DataOperationAction.LOCALDB.action)
                }
                fragment.showDeleteConfirmationDialog(table)
            }
            else -> {
                // Handles every classId other than 0 to 6.
                val interactor = first as com.fenmeria.activity.tableorders.TableOrdersInteractor
                val cashierMap = second as HashMap<Int, Payment_Type>
                val listener = third as TableOrdersInteractor.OnProcessFinishedListener
                val item = cashierMap[which]
                if (item != null) {
                    interactor.settingsService!!.insertOrUpdate("DEFAULT_PAYMENT_TYPE", item.name)
                    AppData.payment_type = item.name
                    AppData.payment_code = interactor.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    val presenter = listener as TableOrdersPresenter
                    val fragment = presenter.tableOrdersView
                    fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    fragment.settingsService!!.insertOrUpdate("DEFAULT_PAYMENT_TYPE", AppData.payment_type)
                    AppData.payment_code = fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    fragment.txtTicketPayment!!.text = AppData.payment_type
                    fragment.txtTicketPaymentPartial!!.text = AppData.payment_type
                    val iterator = AppData.paymentTypeList.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.id == AppData.payment_code) {
                            // z starts false and is set only here. A matching type that is not 3
                            // therefore stores false.
                            if (next.enabled == 3) {
                                z = true
                            }
                            AppData.isPaymentTypeLending = z
                            fragment.settingsService!!.insertOrUpdate("isPaymentTypeLending", AppData.isPaymentTypeLending.toString())
                            break
                        }
                    }
                }
            }
        }
    }
}
