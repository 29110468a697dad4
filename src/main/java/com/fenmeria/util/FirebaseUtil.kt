package com.fenmeria.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.bupos.R
import com.fenmeria.cloud.CreateAccountActivity
import com.fenmeria.cloud.LoginRemoteUser
import com.fenmeria.model.AppData
import com.fenmeria.model.DebtModel
import com.fenmeria.model.FirebaseModelPayment
import com.fenmeria.model.ReposException
import com.fenmeria.services.PaymentServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.model.PaymentPackage
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import com.fenmeria.services.ReportProblemService
import org.slf4j.LoggerFactory

/**
 * Cloud-side helpers of the app. Callers build it on a context (FirebaseUtil<Any>(context)) or
 * with none.
 */
class FirebaseUtil<T>(val context: Context?) {

    constructor() : this(null)

    companion object {
        private val log = LoggerFactory.getLogger(FirebaseUtil::class.java)

        /**
         * The signed-in account's licence payments in the cloud (Realtime Database "Payments/<uid>"),
         * one child per payment, keyed by its virtual POS order id, as the payment screen's refresh
         * (FirebaseUtil$11, PaymentFragment$1$1) reads them; null without a signed-in user.
         */
        @JvmStatic
        fun paymentsOfAccount(): DatabaseReference? {
            val user = FirebaseAuth.getInstance().currentUser ?: return null
            return FirebaseDatabase.getInstance().getReference("Payments/" + user.uid)
        }

        /**
         * Reads the account's licence payments from the cloud and keeps each on the device (see
         * storePayment). With no payment in the cloud, or no signed-in user, nothing changes: no
         * licence is granted here.
         */
        @JvmStatic
        fun getFirebasePayments(context: Context?, paymentService: PaymentServiceImpl, settingsService: SettingsService) {
            val payments = paymentsOfAccount() ?: return
            payments.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    for (child in snapshot.children) {
                        storePayment(paymentOf(child), paymentService, settingsService)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    log.error("getFirebasePayments error. " + error.toException().message)
                }
            })
        }

        /**
         * Keeps a payment read from the cloud on the device: the local payment with the same virtual
         * POS order id is rewritten, otherwise the payment is added. Only an active, confirmed payment
         * (active 1, state 1) sets the licence end (EXPIRE_DATE) and the package bought.
         */
        @JvmStatic
        fun storePayment(payment: FirebaseModelPayment, paymentService: PaymentServiceImpl, settingsService: SettingsService) {
            if (paymentService.getPaymentonHold(payment.virtualPosOrderId) != null) {
                paymentService.update(payment)
            } else {
                paymentService.insert(payment)
            }
            if (payment.active == 1 && payment.state == 1 && payment.endDate != null) {
                AppData.expireDate = payment.endDate
                settingsService.insertOrUpdate("EXPIRE_DATE", SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(payment.endDate))
                AppData.isUpgrade = true
                AppData.lowPackageType = payment.type
            }
        }

        private fun paymentOf(child: DataSnapshot): FirebaseModelPayment {
            fun text(name: String): String? = child.child(name).getValue(String::class.java)
            fun number(name: String): Number = child.child(name).getValue(Number::class.java) ?: 0
            return FirebaseModelPayment(
                text("packageName"), text("purcDate"), text("expDate"), text("virtualPosOrderId") ?: child.ref.key,
                number("active").toInt(), number("paidPrice").toDouble(), number("type").toInt(), text("status"),
                number("refreshedMonths").toInt(), number("state").toInt()
            )
        }

        /** Marks the account's debt in the cloud ("Debts/<uid>") as paid once its card payment has arrived. */
        @JvmStatic
        fun updateDebtWithEmail(debtModel: DebtModel?, context: Context?) {
            val user = FirebaseAuth.getInstance().currentUser ?: return
            if (debtModel == null) return
            debtModel.state = 1
            FirebaseDatabase.getInstance().getReference("Debts/" + user.uid)
                .setValue(mapOf("email" to user.email, "amount" to debtModel.amount, "state" to debtModel.state))
        }

        /**
         * The payment packages offered on the payment screen (Realtime Database "Packages/", each with
         * title, price and type), read into AppData.paymentPackageList.
         */
        @JvmStatic
        fun getPackagesFromFirebase() {
            FirebaseDatabase.getInstance().getReference("Packages/").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    AppData.paymentPackageList.clear()
                    for (child in snapshot.children) {
                        AppData.paymentPackageList.add(PaymentPackage(
                            child.child("title").getValue(String::class.java),
                            (child.child("price").getValue(Number::class.java) ?: 0).toDouble(),
                            (child.child("type").getValue(Number::class.java) ?: 0).toInt()))
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    log.error("getPackagesFromFirebase error. " + error.toException().message)
                }
            })
        }

        /**
         * The exchange rate that the package prices are divided by for the device's currency
         * (AppData.currencyExchange, read by the payment screen), kept in the cloud under
         * "Currency/<currency code>"; without one the prices stay as they are (1.0).
         */
        @JvmStatic
        fun getFirebaseCurrency() {
            val code = AppData.currencyCode ?: return
            FirebaseDatabase.getInstance().getReference("Currency/$code").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val rate = snapshot.getValue(Number::class.java)
                    if (rate != null && rate.toDouble() > 0.0) {
                        AppData.currencyExchange = rate.toDouble()
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    log.error("getFirebaseCurrency error. " + error.toException().message)
                }
            })
        }
    }

    /**
     * Sends a problem or suggestion report from a cloud sign-in screen off the UI thread
     * (ReviewRatingClickListener ids 118 and 120 up). type names the screen: 2 CreateAccountActivity,
     * 3 LoginRemoteUser. The report's files and mail intent are made here; then, on the UI thread,
     * the screen's spinner closes and the mail chooser opens (nothing opens without an intent).
     */
    class ReportThread(
        private val activity: Activity,
        private val currentView: View,
        private val message: String,
        private val type: Int
    ) : Thread() {

        override fun run() {
            var mailIntent: Intent? = null
            try {
                mailIntent = ReportProblemService().reportProblem(currentView, message)
            } catch (e: ReposException) {
                log.error("ReportThread error. " + Util.getErrorAndShowMsg(e, activity))
            }
            activity.runOnUiThread {
                val progressDialog: ProgressDialog
                if (type == 2) {
                    val owner = activity as CreateAccountActivity
                    if (mailIntent != null) owner.mailIntent = mailIntent
                    progressDialog = owner.progressDialog
                } else {
                    val owner = activity as LoginRemoteUser
                    if (mailIntent != null) owner.mailIntent = mailIntent
                    progressDialog = owner.progressDialog
                }
                progressDialog.dismiss()
                if (mailIntent == null) {
                    return@runOnUiThread
                }
                try {
                    activity.startActivity(Intent.createChooser(mailIntent, ""))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, activity.resources.getString(R.string.email_finish_toast), Toast.LENGTH_SHORT).show()
                    log.error(e.message)
                }
            }
        }
    }

    /**
     * Looks in the cloud whether the payment started on this device (kept on hold under its virtual
     * POS order id) has been confirmed (state 1); a confirmed one is kept on the device as such. A
     * payment not found or not confirmed stays unpaid.
     */
    fun checkFirebasePayment(context: Context?, paymentService: PaymentServiceImpl, settingsService: SettingsService, payment: FirebaseModelPayment?) {
        val payments = paymentsOfAccount()
        if (payment == null || payments == null) {
            log.info("checkFirebasePayment -> no payment on hold")
            return
        }
        payments.child(payment.virtualPosOrderId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.child("state").getValue(Number::class.java)?.toInt() == 1) {
                    storePayment(paymentOf(snapshot), paymentService, settingsService)
                } else {
                    log.info("checkFirebasePayment -> not paid: " + payment.virtualPosOrderId)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                log.error("checkFirebasePayment error. " + error.toException().message)
            }
        })
    }

    /** Writes the payment's activation (active flag) as kept on the device to its record in the cloud. */
    fun updatePaymentActivation(payment: FirebaseModelPayment) {
        val payments = paymentsOfAccount() ?: return
        payments.child(payment.virtualPosOrderId).child("active").setValue(payment.active)
    }
}
