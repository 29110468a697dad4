package com.fenmeria.activity.quickorder

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.bupos.R
import com.daimajia.androidanimations.library.Techniques
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.Order
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import java.util.ArrayList
import java.util.Objects
import org.slf4j.Logger
import org.slf4j.LoggerFactory

// Excerpt: this file holds one part of the QuickOrderInteractor class. This part covers
// the dialogs shown after a quick order is processed and the bookkeeping of order timings.
// Members used here but declared elsewhere in the class:
// checkForDoublePrint(activity: Activity, s: String)
// getDurationBreakdown(l: Long): String
class QuickOrderInteractor {
    val log: Logger = LoggerFactory.getLogger(QuickOrderInteractor::class.java)

    lateinit var settingsService: SettingsService
    lateinit var tableService: TableService

    /**
     * Lists every meal at or below its critical stock with its remaining and critical levels, then
     * continues with the double-print check once closed.
     */
    fun showDialogCriticalStatus(
        activity: Activity,
        actionOrder: String,
        criticalStockArr: List<Meal>
    ) {

        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        val inflater = activity.layoutInflater
        val dialogLayout: View
        dialogLayout = inflater.inflate(R.layout.dialog_critical, null)
        val linItem = dialogLayout.findViewById<LinearLayout>(R.id.productPiece)
        val imgCompleted = dialogLayout.findViewById<ImageView>(R.id.imgCompleted)
        val tvMain = dialogLayout.findViewById<TextView>(R.id.tvMain)
        val dialogOk = dialogLayout.findViewById<Button>(R.id.dialogOk)
        val goService = dialogLayout.findViewById<Button>(R.id.goService)
        val btnCancelAlert = dialogLayout.findViewById<Button>(R.id.btnCancelAlert)
        val tvNote = dialogLayout.findViewById<TextView>(R.id.tvNote)
        // Cash register and waiter roles cannot open the servicing screen from this dialog.
        if(AppData.user.roleCode == Constants.RoleCode.CASH_REGISTER.description || AppData.user.roleCode == Constants.RoleCode.WAITER.description){
            goService.visibility = View.GONE
        }
        builder.setView(dialogLayout)
        imgCompleted.background = ResourcesCompat.getDrawable(LoginActivity.stringResources, R.drawable.ic_check_circle, MainApplication.appContext.theme)

        for (item in criticalStockArr) {
            val tv = TextView(activity)
            val tv2 = TextView(activity)

            tv.text = item.mealName
            tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
            tv.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
            tv.textAlignment = View.TEXT_ALIGNMENT_GRAVITY
            tv.background = ResourcesCompat.getDrawable(LoginActivity.stringResources, R.drawable.blue_rounded_background, MainApplication.appContext.theme)
            tv.textSize = 8f
            tv.setTextAppearance(activity, R.style.fontForCriticalStockAlertName)
            tv2.setTextAppearance(activity, R.style.fontForCriticalStockAlertInfo)
            tv2.text = " " + LoginActivity.stringResources.getString(R.string.Remain) + ": " + item.stockNumber +
                    "\n " + LoginActivity.stringResources.getString(R.string.Critical_Level) + ": " + item.criticalStockNumber +
                    "\n \n"
            tv2.textSize = 14f

           linItem.addView(tv)
            linItem.addView(tv2)

        }

        tvNote.text = LoginActivity.stringResources.getString(R.string.criticaldialog1)
        tvMain.text =
                (LoginActivity.stringResources.getString(R.string.criticaldialog2) + "\n")
        tvMain.setTextColor(LoginActivity.stringResources.getColor(R.color.login_text_color))
        tvMain.textSize = 16f

        val dialog = builder.create()
        // Not cancelable, so only the buttons close it and each of them leads on to the
        // double-print check.
        dialog.setCancelable(false)
        Objects.requireNonNull(dialog.window)?.attributes?.windowAnimations = R.style.DialogAnimation
        // Cancel marks every listed meal as critical before continuing. OK continues without
        // changing the meals.
        btnCancelAlert.setOnClickListener {
            for (item in criticalStockArr) {
                item.critical = true
            }

            dialog.dismiss()
            checkForDoublePrint(activity, actionOrder)
        }
        dialogOk.setOnClickListener {
            dialog.dismiss()
            checkForDoublePrint(activity, actionOrder)
        }
        // Opens the servicing screen without dismissing this dialog or running the double-print
        // check.
        goService.setOnClickListener {
            val serviceActivity = Intent(activity, Servicing::class.java)
            activity.startActivity(serviceActivity)
        }
        // Handler() binds to the calling thread's Looper, so this must run on a thread with one.
        // The dialog appears one second later.
        Handler().postDelayed({ dialog.show() }, 1000)
    }

    fun showOrderCompleteDialog(activity: Activity, order: Order?, decreaseStock: Boolean, actionOrder: String, totalQuantity: Int, mealIType: Long, criticalStockArr: ArrayList<Meal>?) {
          // A value of 2 skips both the summary and the timing statistics and goes straight to the
          // follow-up step. 0 shows the full dialog, and any other value shows a toast.
          if (AppData.orderSummarySelectionVal != 2) {

              log.info("orderCompleteDialog Action ->$actionOrder")
              var counter = 0
            if (!actionOrder.equals("EnterPayment") && !actionOrder.equals("PartialPayment")) {
                // Keeps a completion time that was already recorded and only stamps the current
                // time when none is set, so a repeated call does not move the end of the order.
                if (AppData.orderCompletedTime == 0L) {
                    AppData.orderCompletedTime = System.currentTimeMillis()
                }
                // A zero start time means no start was recorded, so no duration can be measured.
                // counter is set to 1 instead, which hides the statistics panel below.
                if (AppData.orderStartedTime != 0L) {
                    log.info("orderCompleteDialog AppData.orderCompletedTime : " + AppData.orderCompletedTime)

                    log.info("orderCompleteDialog AppData.orderStartedTime : " + AppData.orderStartedTime)

                    AppData.statcurrentOrderTime = AppData.orderCompletedTime - AppData.orderStartedTime
                    log.info("orderCompleteDialog AppData.statcurrentOrderTime : " + AppData.statcurrentOrderTime)

                    try {
                        AppData.ordercount = (settingsService as SettingsServiceImpl).getOrderCount()
                    } catch (e: Throwable) {
                        logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                    }

                    try {
                        // Stored values are strings parsed with toLong. If the key is missing, the
                        // in-memory value is written as the stored value. A parse or lookup
                        // failure is logged and the in-memory value stays.
                        if ((settingsService as SettingsServiceImpl).getValue("statFastOrderTime") != null) {
                            AppData.statFastOrderTime = (settingsService as SettingsServiceImpl).getValue("statFastOrderTime")!!.toLong()
                        } else {
                            (settingsService as SettingsServiceImpl).insertOrUpdate("statFastOrderTime", AppData.statFastOrderTime.toString())
                        }
                        log.info("orderCompleteDialog AppData.statFastOrderTime : " + AppData.statFastOrderTime)

                    } catch (e: Throwable) {
                        logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                    }
                    try {
                        if ((settingsService as SettingsServiceImpl).getValue("statavgOrderTime") != null) {
                            AppData.statavgOrderTime = (settingsService as SettingsServiceImpl).getValue("statavgOrderTime")!!.toLong()
                        } else {
                            (settingsService as SettingsServiceImpl).insertOrUpdate("statavgOrderTime", AppData.statavgOrderTime.toString())
                        }
                        log.info("orderCompleteDialog AppData.statavgOrderTime : " + AppData.statavgOrderTime)

                    } catch (e: Throwable) {
                        logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                    }

                    // A stored best time of zero means no fastest order yet, so this order's
                    // duration seeds it.
                    if (AppData.statFastOrderTime == 0L) {
                        AppData.statFastOrderTime = AppData.orderCompletedTime - AppData.orderStartedTime
                        (settingsService as SettingsServiceImpl).insertOrUpdate("statFastOrderTime", AppData.statFastOrderTime.toString())
                        log.info("orderCompleteDialog AppData.statFastOrderTime : " + AppData.statFastOrderTime)

                    }


                    if (AppData.statcurrentOrderTime < AppData.statFastOrderTime) {
                        AppData.statFastOrderTime = AppData.statcurrentOrderTime
                        (settingsService as SettingsServiceImpl).insertOrUpdate("statFastOrderTime", AppData.statFastOrderTime.toString())
                        log.info("orderCompleteDialog AppData.statFastOrderTime : " + AppData.statFastOrderTime)

                    }
                    if (actionOrder.equals("TABLE_ORDERS_INSERT") ||
                            actionOrder.equals("InsertOrder")) {
                        // Insert actions divide by ordercount as if it already counts this order,
                        // e.g. average 60000 ms, ordercount 4, current 20000 ms gives
                        // (60000*3+20000)/4 = 50000 ms. Other actions weight the stored average by
                        // the full count. Long division truncates, and ordercount must be non-zero
                        // here or the division throws.
                        AppData.statavgOrderTime = (AppData.statavgOrderTime * (AppData.ordercount - 1) + AppData.statcurrentOrderTime) / AppData.ordercount
                    } else
                        AppData.statavgOrderTime = (AppData.statavgOrderTime * AppData.ordercount + AppData.statcurrentOrderTime) / AppData.ordercount
                    log.info("orderCompleteDialog AppData.statavgOrderTime : " + AppData.statavgOrderTime)

                    (settingsService as SettingsServiceImpl).insertOrUpdate("statavgOrderTime", AppData.statavgOrderTime.toString())
                    // Both timestamps go back to zero so the next order starts its own
                    // measurement. A second call for the same order then takes the counter == 1
                    // path.
                    AppData.orderCompletedTime = 0L
                    AppData.orderStartedTime = 0L
                } else {
                    counter = 1
                }
            }

            if (AppData.orderSummarySelectionVal == 0) {

                  val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                  val inflater = activity.layoutInflater
                  val dialogLayout: View
                  dialogLayout = inflater.inflate(R.layout.dialog_ordercompleted, null)
                  val imgCompleted = dialogLayout.findViewById<ImageView>(R.id.imgCompleted)
                  val tvCompleted = dialogLayout.findViewById<TextView>(R.id.tvCompleted)
                  val tvTableName = dialogLayout.findViewById<TextView>(R.id.tvTableName)
                  val txtstatmealcount = dialogLayout.findViewById<TextView>(R.id.txtstatmealcount)
                  val txtstatordercount = dialogLayout.findViewById<TextView>(R.id.txtstatordercount)

                  val txtstatordertime = dialogLayout.findViewById<TextView>(R.id.txtstatordertime)
                  val txtstatavgordertime = dialogLayout.findViewById<TextView>(R.id.txtstatavgordertime)
                  val txtstatsavedtime = dialogLayout.findViewById<TextView>(R.id.txtstatsavedtime)
                  val txtstatticket = dialogLayout.findViewById<TextView>(R.id.txtstatticket)
                  val summaryNeverShowAgain = dialogLayout.findViewById<CheckBox>(R.id.summaryNeverShowAgain)
                  val llbtn = dialogLayout.findViewById<LinearLayout>(R.id.llbtn)
                  val llstat = dialogLayout.findViewById<LinearLayout>(R.id.llstat)
                  // Payment actions, salesman inserts and orders without a start time show no
                  // buttons or statistics.
                  if (actionOrder.equals("EnterPayment") ||counter == 1 ||
                                  actionOrder.equals("PartialPayment") ||
                                  actionOrder.equals("InsertOrderSalesman")) {

                          llbtn.visibility = View.GONE
                          llstat.visibility = View.GONE
                      }
                  val btncancel = dialogLayout.findViewById<Button>(R.id.btncancel)

                  val btnshare = dialogLayout.findViewById<Button>(R.id.btnshare)
                  btncancel.tag = "Freeze"
                  txtstatordercount.text = AppData.ordercount.toString()
                  // Fixed 0.08 per order, e.g. 25 orders show 2.00 followed by the mt string.
                  txtstatticket.text = Util.FormatDecimal(0.08 * AppData.ordercount) + LoginActivity.stringResources.getString(R.string.mt)
                  txtstatmealcount.text = totalQuantity.toString()


                  // Counts 45000 ms per order, e.g. 10 orders give 450000 ms, which is seven and a
                  // half minutes.
                  txtstatsavedtime.text = getDurationBreakdown(AppData.ordercount * 45000L)
                  txtstatordertime.text = getDurationBreakdown(AppData.statcurrentOrderTime)
                  // Cleared right after display so a later dialog does not show this order's
                  // duration again.
                  AppData.statcurrentOrderTime = 0
                  txtstatavgordertime.text = getDurationBreakdown(AppData.statavgOrderTime)

                  // order must be non-null here. The !! throws otherwise, and from this point on
                  // order is used without null checks.
                  if (order?.tableHistoryId!! > 0) {
                      try {
                          AppData.lastTableName = (tableService as TableServiceImpl).getTableHistoryWithHID(order.tableHistoryId).tableName
                      } catch (e: Throwable) {
                          logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                      }


                      tvTableName.visibility = View.VISIBLE
                      tvTableName.setText(LoginActivity.stringResources.getString(R.string.tableName) + " " + AppData.lastTableName)
                  } else {
                      tvTableName.visibility = View.GONE
                  }
                  if (actionOrder.equals("TABLE_ORDERS_INSERT")) {
                      val total = order.totalAmount
                      order.totalAmount = total
                      Log.i("TOTAL_AMOUNT_2026", "total amount=" + order.totalAmount)
                      if (order.discount != null) {
                          val discount = order.discount!!.amount
                          val discountF = order.discount
                          // The discount object is changed in place, so anyone holding this order
                          // afterwards sees the scaled amount, e.g. 1500 becomes 15.0. Running
                          // this twice on the same order scales it again.
                          discountF!!.amount = discount / 100.0
                          order.discount = discountF
                      }
                  }
                  summaryNeverShowAgain.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                      if (isChecked) {
                          // Setting 2 makes every later call skip the summary. Unchecking the box
                          // does not set it back.
                          AppData.orderSummarySelectionVal = 2

                      }
                  }
                  // Waiters never see the buttons or statistics, whatever the action.
                  if (AppData.user.roleCode == Constants.RoleCode.WAITER.description) {
                      llbtn.visibility=View.GONE
                      llstat.visibility=View.GONE
                  }
                  if (order.paymentList != null) {
                      val sb = StringBuilder()
                      if (decreaseStock) {
                          for (pay in order.paymentList!!) {
                              if (actionOrder.equals("UpdateOrder")) {
                                  // For updates that decrease stock, payment amounts are divided
                                  // by 100 for display only, e.g. 2550 is shown as 25.50. The
                                  // stored payment is unchanged.
                                  val discount = pay.amount / 100.0
                                  sb.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(discount)).append("\n")
                              } else {
                                  val amount = pay.amount

                                  sb.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(amount)).append("\n")
                              }
                          }
                      } else {
                          for (pay in order.paymentList!!) {
                              val amount = pay.amount
                              sb.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(amount)).append("\n")
                          }
                      }
                      // A negative remaining amount means the customer overpaid. It is shown
                      // negated as change, e.g. -5.0 is shown as 5.00.
                      if (QuickOrderFragment.remainingAmount < 0) {
                          sb.append(LoginActivity.stringResources.getString(R.string.Change)).append(": ").append(Util.formatPriceWithCurrencySymbol(-QuickOrderFragment.remainingAmount)).append("\n")
                      }
                      val ss = (LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + "\n\n"+LoginActivity.stringResources.getString(R.string.order_complete_dialog_total) +  Util.formatPriceWithCurrencySymbol(order.totalAmount) + "\n" + sb)
                      tvCompleted.text = ss
                  } else {

                      val ss: String = (LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + "\n\n" + LoginActivity.stringResources.getString(R.string.order_complete_dialog_total) +  Util.formatPriceWithCurrencySymbol(order.totalAmount) + "\n")
                      tvCompleted.text = ss
                    }

                    builder.setView(dialogLayout)
                  val dialog = builder.create()

                      btncancel.setOnClickListener { v: View? ->
                          btncancel.visibility = View.INVISIBLE
                          dialog.dismiss()
                          // EnterPayment never shows the critical stock dialog in any branch of
                          // this method.
                          if (actionOrder.equals("EnterPayment")) {
                              checkForDoublePrint(activity, actionOrder)
                              return@setOnClickListener
                          }
                          if (criticalStockArr != null && criticalStockArr.size > 0) {
                              showDialogCriticalStatus(activity, actionOrder, criticalStockArr)
                          } else {
                              checkForDoublePrint(activity, actionOrder)
                          }
                      }
                  // The table name is looked up again before sharing. The shared text is the last
                  // shopping cart order, not built from the order argument.
                  btnshare.setOnClickListener { v: View? ->

                      try {
                          if (order.tableHistoryId > 0) {
                              AppData.lastTableName = (tableService as TableServiceImpl).getTableHistoryWithHID(order.tableHistoryId).tableName
                          }
                      } catch (e: Throwable) {
                          logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                      }
                      val intent = Intent(Intent.ACTION_SEND)
                      val shareBody = SpannableStringBuilder()
                      try {
                          shareBody.append(AppData.lastShoppingCartOrder).append("\n")
                      } catch (e: Throwable) {
                          logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                      }

                      intent.type = "text/plain"
                      intent.putExtra(Intent.EXTRA_TEXT, shareBody.toString())
                      activity.startActivity(intent)

                  }

                  Objects.requireNonNull(dialog.window)?.attributes?.windowAnimations = R.style.DialogAnimation
                  val handler1 = Handler()
                // The dialog opens 100 ms later and only if the activity is not finishing. The
                // icon animation runs at 1000 ms, and the dialog closes by itself at 2500 ms.
                handler1.postDelayed({ if (!activity.isFinishing) dialog.show() }, 100)
                   handler1.postDelayed({ Util.runAnimationPop(activity, imgCompleted, Techniques.FadeInDown) }, 1000)
                   // Same follow-up as the close button: EnterPayment goes to the double-print
                   // check, and a non-empty critical list opens the critical stock dialog first.
                   handler1.postDelayed({
                      btncancel.visibility = View.INVISIBLE
                      dialog.dismiss()
                      if (actionOrder.equals("EnterPayment")) {
                          checkForDoublePrint(activity, actionOrder)
                          return@postDelayed
                      }
                      if (criticalStockArr != null && criticalStockArr.size > 0) {
                          showDialogCriticalStatus(activity, actionOrder, criticalStockArr)
                      } else {
                          checkForDoublePrint(activity, actionOrder)

                      }
                  }, 2500)
              } else {
                val message = StringBuilder()
                var s = ""
                if (order?.tableHistoryId!! > 0) {
                    try {
                        AppData.lastTableName = (tableService as TableServiceImpl).getTableHistoryWithHID(order.tableHistoryId).tableName
                    } catch (e: Throwable) {
                        logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                    }
                    // Table names longer than three characters are cut to their first three, e.g.
                    // "Terrace" becomes "Ter".
                    if ((AppData.lastTableName).length > 3) {
                        s = LoginActivity.stringResources.getString(R.string.table) + ": " + AppData.lastTableName.substring(0, 3)
                    } else {
                        s = LoginActivity.stringResources.getString(R.string.table) + ": " + AppData.lastTableName
                    }
                } else  s = ""

                  if (order.paymentList != null) {
                      val currency = StringBuilder()
                      if (decreaseStock) {
                          for (pay in order.paymentList!!) {
                              currency.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(pay.amount)).append("\n")
                          }
                      } else {
                          for (pay in order.paymentList!!) {
                              currency.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(pay.amount)).append("\n")
                          }
                      }
                      // The symbol goes before or after the amount depending on the locale
                      // setting. With a payment list the symbol is separated by spaces, and
                      // without one it is attached directly.
                      if (AppData.isSymbolOnLeft) {
                    message.append(LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + " " + s + "\n" + LoginActivity.stringResources.getString(R.string.Total) + ": " + AppData.symbollocale + " " + Util.FormatDecimal(order.totalAmount) + " " + currency)
                      } else {
                    message.append(LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + " " + s + "\n" + LoginActivity.stringResources.getString(R.string.Total) + ": " + Util.FormatDecimal(order.totalAmount) + " " + AppData.symbollocale + " " + currency)
                      }
                  } else {
                      if (AppData.isSymbolOnLeft) {
                message.append(LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + " " + s + "\n" +  LoginActivity.stringResources.getString(R.string.Total) + ": " + AppData.symbollocale + Util.FormatDecimal(order.totalAmount))
                      } else {
                message.append(LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + " " + s + "\n" +  LoginActivity.stringResources.getString(R.string.Total) + ": " + Util.FormatDecimal(order.totalAmount) + AppData.symbollocale)
                      }
                  }
                  Toast.makeText(activity, message.toString(), Toast.LENGTH_LONG).show()
                  if(actionOrder.equals("EnterPayment")){
                      checkForDoublePrint(activity, actionOrder)
                      return
                  }

                // criticalStockArr must be non-null on this path and in the skip path below. The
                // !! throws otherwise, unlike the dialog path, which checks for null.
                if (criticalStockArr!!.size > 0) {
                      showDialogCriticalStatus(activity, actionOrder, criticalStockArr)
                  } else {
                      checkForDoublePrint(activity, actionOrder)

                  }
              }
          }else{
            if (actionOrder.equals("EnterPayment")) {
                checkForDoublePrint(activity, actionOrder)

            } else if(criticalStockArr!!.size>0){ showDialogCriticalStatus(activity, actionOrder, criticalStockArr)
            }else{
                checkForDoublePrint(activity, actionOrder)

            }
          }

        return
    }

    companion object {

        /**
         * Exposed as a static field so Java callers can read it without the Companion accessor.
         */
        @JvmField
        val logger: LoggerUtil =
            LoggerUtil(QuickOrderInteractor::class.java)
    }

}
