package com.fenmeria.util

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.DashPathEffect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.work.`WorkerKt$$ExternalSyntheticLambda2`

import com.bupos.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.ServiceUserActivityRunnable
import com.fenmeria.activity.addons.AddonDiscoveryManager
import com.fenmeria.activity.kitchen.KitchenOrdersAdapter
import com.fenmeria.activity.mealmanagement.MealDetailActivity
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.quickorder.OrderData
import com.fenmeria.activity.quickorder.OrderProductMenuDialogAdapter
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.stockmanagement.StockStatusAdapter
import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.activity.usermanagement.UserManagementFragment
import com.fenmeria.activity.usermanagement.UserManagementFragmentRunnable
import com.fenmeria.cloud.AccountProfileActivity
import com.fenmeria.cloud.CreateAccountActivity
import com.fenmeria.cloud.CreateAccountActivityClickListener
import com.fenmeria.cloud.LoginRemoteUser
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.MenuContentShow
import com.fenmeria.model.Order
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.ReposException
import com.fenmeria.model.SaleTax
import com.fenmeria.model.TableModel
import com.fenmeria.model.User
import com.fenmeria.model.UserLicense

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.Semaphore

import kotlin.io.CloseableKt

/**
 * Click listener shared by several dialogs and rows; [classId] selects which behaviour runs.
 */
class ReviewRatingClickListener : View.OnClickListener {
    @JvmField val classId: Int
    @JvmField val dialog: Any?
    @JvmField val target: Any?
    @JvmField val argument: Any?
    @JvmField val extra: Any?

    constructor(dialog: AlertDialog, activity: ServiceUserActivity, descriptor: ParcelFileDescriptor, file: File) {
        this.classId = 3
        this.dialog = dialog
        this.target = activity
        this.argument = descriptor
        this.extra = file
    }

    private fun onClickStockStatus(view: View) {
        val adapter = target as StockStatusAdapter
        val holder = dialog as StockStatusAdapter.Holder
        val meal = argument as Meal
        val params = extra as ViewGroup.LayoutParams
        if (holder.rowCashStock.tag == "Closed") {
            val labelNames = ArrayList<String>()
            val stockEntries = ArrayList<Entry>()
            val criticalStockEntries = ArrayList<Entry>()
            try {
                val stockHistoryList = adapter.stockHistoryService.getStockHistoryList(meal.id)
                Collections.reverse(stockHistoryList)
                var index = 0
                for (model in stockHistoryList) {
                    val stockUpdateDate: Date = model.stockUpdateDate
                    val calendar = Calendar.getInstance()
                    calendar.time = stockUpdateDate
                    val format: DateFormat = SimpleDateFormat("HH:mm")
                    format.timeZone = TimeZone.getDefault()
                    labelNames.add(format.format(calendar.time))
                    stockEntries.add(Entry(index.toFloat(), model.stockQuantity.toFloat()))
                    criticalStockEntries.add(Entry(index.toFloat(), meal.criticalStockNumber.toInt().toFloat()))
                    index++
                    adapter.stockHistorydaycheck.add(model)
                }
                if (stockHistoryList.size > 0) {
                    holder.rowCashStock.tag = "Opened"
                    if (!ScreenOrientationManager.isScreenSetForTablet) {
                        params.height = 500
                        holder.tvRemain.visibility = View.GONE
                        val chartParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.5f)
                        val nameParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                        holder.llchart.layoutParams = chartParams
                        holder.tvMealName.layoutParams = nameParams
                    } else {
                        params.height = 500
                    }
                    holder.rowCashStock.layoutParams = params
                    holder.llchart.visibility = View.VISIBLE
                    holder.tvMealSize.visibility = View.GONE
                    holder.tvCriticalStock.visibility = View.GONE

                    val stockDataSet = LineDataSet(stockEntries, "")
                    stockDataSet.setDrawIcons(false)
                    stockDataSet.enableDashedLine(10f, 5f, 0f)
                    stockDataSet.enableDashedHighlightLine(10f, 5f, 0f)
                    stockDataSet.setColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                    stockDataSet.setCircleColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                    stockDataSet.lineWidth = 1f
                    stockDataSet.circleRadius = 3f
                    stockDataSet.setDrawValues(false)
                    stockDataSet.setDrawCircleHole(false)
                    stockDataSet.valueTextSize = 9f
                    stockDataSet.formLineWidth = 1f
                    stockDataSet.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
                    stockDataSet.formSize = 15f
                    ContextCompat.getDrawable(LoginActivity.mInstance, R.drawable.default_selector)

                    val criticalDataSet = LineDataSet(criticalStockEntries, "")
                    criticalDataSet.setDrawIcons(false)
                    criticalDataSet.enableDashedLine(10f, 5f, 0f)
                    criticalDataSet.enableDashedHighlightLine(10f, 5f, 0f)
                    criticalDataSet.setColor(-65536)
                    criticalDataSet.setCircleColor(-65536)
                    criticalDataSet.lineWidth = 1f
                    criticalDataSet.circleRadius = 3f
                    criticalDataSet.setDrawValues(false)
                    criticalDataSet.setDrawCircleHole(false)
                    criticalDataSet.valueTextSize = 7f
                    criticalDataSet.formLineWidth = 1f
                    criticalDataSet.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
                    criticalDataSet.formSize = 15f
                    ContextCompat.getDrawable(LoginActivity.mInstance, R.drawable.default_selector)

                    val dataSets = ArrayList<ILineDataSet>()
                    dataSets.add(stockDataSet)
                    dataSets.add(criticalDataSet)
                    val data = LineData(dataSets)
                    holder.mChart.data = data
                    holder.mChart.axisRight.isEnabled = false
                    val xAxis: XAxis = holder.mChart.xAxis
                    xAxis.valueFormatter = IndexAxisValueFormatter(labelNames)
                    xAxis.position = XAxis.XAxisPosition.BOTTOM
                    xAxis.setLabelCount(labelNames.size)
                    xAxis.textSize = 8f
                    xAxis.granularity = 1f
                    holder.mChart.setVisibleXRangeMaximum(8f)
                    holder.mChart.description.text = ""
                    holder.mChart.animateX(500, Easing.Linear)
                    holder.mChart.legend.isEnabled = false
                    holder.mChart.setPinchZoom(false)
                    holder.mChart.setScaleEnabled(false)
                    holder.mChart.axisLeft.granularity = 1f
                }
                return
            } catch (e: Throwable) {
                StockStatusAdapter.logger.recordException("getView", Util.getErrorMsg(e), e)
                return
            }
        }
        holder.rowCashStock.tag = "Closed"
        holder.llchart.visibility = View.GONE
        holder.tvMealSize.visibility = View.VISIBLE
        holder.tvCriticalStock.visibility = View.VISIBLE
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            holder.tvRemain.visibility = View.VISIBLE
            val nameParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f)
            holder.tvMealName.layoutParams = nameParams
            params.height = 150
        } else {
            params.height = 150
        }
        holder.rowCashStock.layoutParams = params
    }

    private fun onClickUserManagement(view: View) {
        val fragment = target as UserManagementFragment
        val process = argument as String
        val user = extra as User
        val alertDialog = dialog as AlertDialog
        val logger = UserManagementFragment.logger
        logger.click("confirm")
        val selectedCountryCode = fragment.ccp.selectedCountryCode
        when (process) {
            "delete" -> {
                fragment.userService.delete(user.id, Constants.DataOperationAction.LOCALDB.action)
                fragment.userService.deleteUserAuth(user.id, Constants.DataOperationAction.LOCALDB.action)
                logger.method("checkForUserProcess", "Kullan\u0131c\u0131 ba\u015far\u0131yla silindi:", false)
                Toast.makeText(
                    fragment.activity,
                    fragment.getString(R.string.UserManagement_Toast2),
                    Toast.LENGTH_SHORT
                ).show()
                fragment.cleanScreen()
                fragment.mViewPager.adapter?.notifyDataSetChanged()
            }
            "update" -> {
                val phone = fragment.txtPhone.text.toString().replace(Regex("[^0-9]"), "")
                if (fragment.cbcResetPassword.isChecked) {
                    try {
                        val updatedUser = User(
                            fragment.userIdUpdate,
                            fragment.txtUserName.text.toString(),
                            "",
                            fragment.userService.getRoleCode(fragment.spnRole.selectedItem.toString()),
                            if (fragment.cbxUserEnable.isChecked) 1 else 0,
                            phone,
                            selectedCountryCode,
                            fragment.txtUserMail.text.toString().replace(" ", "")
                        )
                        fragment.userService.update(updatedUser, true, Constants.DataOperationAction.LOCALDB.action)
                    } catch (e: ReposException) {
                        logger.recordException("checkForUserProcess", Util.getErrorMsg(e), e)
                    }
                } else {
                    try {
                        val updatedUser = User(
                            fragment.userIdUpdate,
                            fragment.txtUserName.text.toString(),
                            user.password,
                            fragment.userService.getRoleCode(fragment.spnRole.selectedItem.toString()),
                            if (fragment.cbxUserEnable.isChecked) 1 else 0,
                            phone,
                            selectedCountryCode,
                            fragment.txtUserMail.text.toString().replace(" ", "")
                        )
                        fragment.userService.update(updatedUser, false, Constants.DataOperationAction.LOCALDB.action)
                    } catch (e: ReposException) {
                        logger.recordException("checkForUserProcess", Util.getErrorMsg(e), e)
                    }
                }
                fragment.selectAuthsForUpdateUser()
                fragment.cleanScreen()
                for (i in 0 until fragment.userRoleList.size) {
                    if (fragment.userRoleList[i] == fragment.selectedRole) {
                        fragment.spnRole.setSelection(i)
                        break
                    }
                }
                fragment.txtUserPassword.error = null
                fragment.mViewPager.adapter?.notifyDataSetChanged()
            }
            "update2" -> {
                val phone = fragment.txtPhone.text.toString().replace(Regex("[^0-9]"), "")
                if (fragment.cbcResetPassword.isChecked) {
                    try {
                        val updatedUser = User(
                            fragment.userIdUpdate,
                            fragment.txtUserName.text.toString(),
                            "",
                            fragment.userService.getRoleCode(fragment.spnRole.selectedItem.toString()),
                            if (fragment.cbxUserEnable.isChecked) 1 else 0,
                            phone,
                            selectedCountryCode,
                            fragment.txtUserMail.text.toString().replace(" ", "")
                        )
                        fragment.userService.update(updatedUser, true, Constants.DataOperationAction.LOCALDB.action)
                    } catch (e: ReposException) {
                        logger.recordException("checkForUserProcess", Util.getErrorMsg(e), e)
                    }
                } else {
                    try {
                        val updatedUser = User(
                            fragment.userIdUpdate,
                            fragment.txtUserName.text.toString(),
                            user.password,
                            fragment.userService.getRoleCode(fragment.spnRole.selectedItem.toString()),
                            if (fragment.cbxUserEnable.isChecked) 1 else 0,
                            phone,
                            selectedCountryCode,
                            fragment.txtUserMail.text.toString().replace(" ", "")
                        )
                        fragment.userService.update(updatedUser, false, Constants.DataOperationAction.LOCALDB.action)
                    } catch (e: ReposException) {
                        logger.recordException("checkForUserProcess", Util.getErrorMsg(e), e)
                    }
                }
                fragment.selectAuthsForUpdateUser()
                fragment.cleanScreen()
                for (i in 0 until fragment.userRoleList.size) {
                    if (fragment.userRoleList[i] == fragment.selectedRole) {
                        fragment.spnRole.setSelection(i)
                        break
                    }
                }
                fragment.mViewPager.adapter?.notifyDataSetChanged()
            }
            "multidelete" -> {
                for (selectedUser in AppData.selectedUserOperations) {
                    fragment.userService.delete(selectedUser.id, Constants.DataOperationAction.LOCALDB.action)
                    fragment.userService.deleteUserAuth(selectedUser.id, Constants.DataOperationAction.LOCALDB.action)
                }
                UserManagementFragment.log.info("UserManagement", "Kullan\u0131c\u0131 ba\u015far\u0131yla silindi: ")
                logger.method("checkForUserProcess", "Kullan\u0131c\u0131 ba\u015far\u0131yla silindi:", false)
                Toast.makeText(
                    fragment.activity,
                    fragment.getString(R.string.UserManagement_Toast3),
                    Toast.LENGTH_SHORT
                ).show()
                fragment.cleanScreen()
                fragment.mViewPager.adapter?.notifyDataSetChanged()
            }
            else -> {
            }
        }
        Handler().postDelayed(UserManagementFragmentRunnable(fragment, 1), 500L)
        alertDialog.dismiss()
    }

    private fun onClickAccountProfile(view: View) {
        val passwordText = target as EditText
        val user = argument as User
        val activity = extra as AccountProfileActivity
        val alertDialog = dialog as AlertDialog
        try {
            passwordText.error = null
            if (user.password != "") {
                if (passwordText.text.toString() == "") {
                    passwordText.error =
                        LoginActivity.getStringResources().getString(R.string.ErrorChangePass1)
                    return
                }
                if (user.password != SecurityUtil.getHash(
                        passwordText.text.toString(),
                        "SHA-256",
                        "_56%rdr"
                    )
                ) {
                    passwordText.error =
                        LoginActivity.getStringResources().getString(R.string.ErrorChangePass2)
                    return
                }
            }
            activity.userService.update(
                AppData.user,
                true,
                Constants.DataOperationAction.LOCALDB.action
            )
            activity.settingsService.insertOrUpdate(
                AppData.user.username,
                "false"
            )
            activity.checkUserPassword()
            alertDialog.dismiss()
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    private fun onClickCreateAccountReport(view: View) {
        val reportText = target as EditText
        val reportType = argument as IntArray
        val alertDialog = dialog as AlertDialog
        val activity = extra as CreateAccountActivity
        if (reportText.text.toString() == "") {
            reportText.error = LoginActivity.getStringResources().getString(R.string.reporterrormsg)
            return
        }
        val message = if (reportType[0] == 0) {
            ("\n                        " + LoginActivity.getStringResources().getString(R.string.problem)
                    + "\n                        \n                        \n                        ").trimIndent() + reportText.text
        } else {
            ("\n                        " + LoginActivity.getStringResources().getString(R.string.suggestion)
                    + "\n                        \n                        \n                        ").trimIndent() + reportText.text
        }
        alertDialog.dismiss()
        val rootView = activity.window.decorView.rootView
        activity.progressDialog = ProgressDialog(activity)
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        activity.progressDialog.setMessage(
            LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
        )
        activity.progressDialog.show()
        FirebaseUtil.ReportThread(activity, rootView, message, 2).start()
    }

    private fun onClickCreateAccountConfirm(view: View) {
        val activity = target as CreateAccountActivity
        val alertDialog = dialog as AlertDialog
        val loginValue = argument as String
        val auth = extra as FirebaseAuth
        activity.log.info("Dialog Confirm")
        activity.settingsService.insertOrUpdate("isUserFirstLogin", "true")
        activity.llkvk.visibility = View.VISIBLE
        activity.cbxkvkk.isChecked = false
        activity.btnSignIn.tag = "false"
        activity.btnSignIn.visibility = View.GONE
        activity.txtLoginInfo.visibility = View.GONE
        val button = activity.findViewById<Button>(R.id.getLoginTypesBack)
        button.text = LoginActivity.getStringResources().getString(R.string.continueButton)
        button.setOnClickListener(CreateAccountActivityClickListener(activity, loginValue, auth, 2))
        alertDialog.dismiss()
    }

    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                val rating2 = target as ReviewRating
                val voteDialog = dialog as AlertDialog
                val readyTime = argument as String
                val builder = extra as CustomTabsIntent
                val activity: Activity = rating2.activity
                voteDialog.dismiss()
                if (readyTime == "repos") {
                    rating2.settingsService.insertOrUpdate("COMMERCE_REPOS", "1")
                    builder.launchUrl(
                        activity,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.fenmeria")
                    )
                } else {
                    rating2.settingsService.insertOrUpdate("COMMERCE_AYPOS", "1")
                    builder.launchUrl(
                        activity,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.aypos")
                    )
                }
            }
            1 -> {
                val activity = target as LoginActivity
                val passwordText = argument as EditText
                val confirmText = extra as EditText
                val alertDialog = dialog as AlertDialog
                val password = passwordText.text.toString()
                val confirmPassword = confirmText.text.toString()
                if (TextUtils.isEmpty(password)) {
                    passwordText.error = activity.getString(R.string.ErrorChangePass3)
                } else if (password != confirmPassword) {
                    confirmText.error = activity.getString(R.string.ErrorChangePass4)
                } else if (activity.pendingPasswordResetUser == null) {
                    GuiUtil.showAlert(activity, activity.getString(R.string.forgot_password_send_failed))
                } else {
                    try {
                        activity.confirmPasswordResetOnCloud(
                            password,
                            `WorkerKt$$ExternalSyntheticLambda2`(activity, 13, password, alertDialog)
                        )
                    } catch (e: Throwable) {
                        LoginActivity.log.error("showNewPasswordDialog update error: " + Util.getErrorMsg(e))
                        GuiUtil.showAlert(activity, activity.getString(R.string.forgot_password_send_failed))
                    }
                }
            }
            2 -> {
                val serviceUserActivity = target as ServiceUserActivity
                val passwordKey = argument as String
                val passwordText = extra as EditText
                val alertDialog = dialog as AlertDialog
                try {
                    if (passwordKey == SecurityUtil.getHash(
                            passwordText.text.toString(),
                            "SHA-256",
                            "_56%rdr"
                        )
                    ) {
                        serviceUserActivity.showStartOrEndOfDayOperations()
                        alertDialog.dismiss()
                    } else {
                        passwordText.error =
                            LoginActivity.getStringResources().getString(R.string.ErrorChangePass2)
                    }
                } catch (e: ReposException) {
                    ServiceUserActivity.logger.recordException(
                        "showPasswordDialogForStartOrEndOfDay",
                        Util.getErrorMsg(e),
                        e
                    )
                }
            }
            3 -> {
                val alertDialog = dialog as AlertDialog
                val activity = target as ServiceUserActivity
                val descriptor = argument as ParcelFileDescriptor
                val file = extra as File
                val log = ServiceUserActivity.log
                alertDialog.dismiss()
                val progressDialog = ProgressDialog(activity)
                progressDialog.setMessage(
                    LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
                )
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog.show()
                progressDialog.setCancelable(false)
                try {
                    (SemaphoreLock.SingletonHolder.INSTANCE.context as Semaphore).acquire()
                    var inputStream: FileInputStream? = null
                    var outputStream: FileOutputStream? = null
                    var sourceChannel: FileChannel? = null
                    var destinationChannel: FileChannel? = null
                    try {
                        // The database must be closed before its file is overwritten
                        AppData.dbHelper.writableDatabase.close()
                        val path = activity.getDatabasePath(AppData.dbName).path
                        val databaseFile = File(path)
                        inputStream = FileInputStream(descriptor.fileDescriptor)
                        outputStream = FileOutputStream(databaseFile)
                        sourceChannel = inputStream.channel
                        destinationChannel = outputStream.channel
                        destinationChannel.transferFrom(sourceChannel, 0L, sourceChannel.size())
                        log.info("restore from " + file.path)
                    } catch (e: Throwable) {
                        log.error("restore error. " + Util.getErrorAndShowMsg(e, activity))
                    } finally {
                        if (sourceChannel != null) {
                            try {
                                sourceChannel.close()
                            } catch (e: Throwable) {
                                log.error("restore2 error. " + Util.getErrorAndShowMsg(e, activity))
                            }
                        }
                        if (destinationChannel != null) {
                            try {
                                destinationChannel.close()
                            } catch (e: Throwable) {
                                log.error("restore3 error. " + Util.getErrorAndShowMsg(e, activity))
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close()
                            } catch (e: Throwable) {
                                log.error("restore4 error. " + Util.getErrorAndShowMsg(e, activity))
                            }
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.flush()
                                outputStream.close()
                            } catch (e: Throwable) {
                                log.error("restore5 error. " + Util.getErrorAndShowMsg(e, activity))
                            }
                        }
                    }
                    (SemaphoreLock.SingletonHolder.INSTANCE.context as Semaphore).release()
                } catch (e: InterruptedException) {
                    ServiceUserActivity.logger.recordException("restoreDatabase", Util.getErrorMsg(e), e)
                }
                Handler().postDelayed(ServiceUserActivityRunnable(progressDialog, activity, 0), 8000L)
            }
            4 -> {
                val manager = target as AddonDiscoveryManager
                val type = dialog as AddonDiscoveryManager.AddonType
                val fragment = argument as QuickOrderFragment
                val alertDialog = extra as androidx.appcompat.app.AlertDialog
                manager.dismissSuggestion(type, true)
                val bundle: Bundle = CloseableKt.baseParams(type)
                FirebaseAnalytics.getInstance(fragment.requireContext())
                    .logEvent("addon_hide_permanently_selected", bundle)
                alertDialog.dismiss()
            }
            5 -> {
                val adapter = target as KitchenOrdersAdapter
                @Suppress("UNCHECKED_CAST")
                val orderItems = dialog as List<Order.OrderItem>
                @Suppress("UNCHECKED_CAST")
                val readyItems = argument as ArrayList<Order.OrderItem>
                val order = extra as Order
                val tableService = adapter.tableService
                val log = KitchenOrdersAdapter.log
                log.info("AppData.lockedKitchenOrderId :" + AppData.lockedKitchenOrderId)
                log.info("confirm_button.setOnClickListener ")
                log.info("orderItems :" + orderItems)
                for (item in readyItems) {
                    item.readyQuantity = item.quantity
                }
                try {
                    adapter.orderService.updateOrderItemList(Constants.DataOperationAction.LOCALDB.action, orderItems)
                    if (order.tableHistoryId != -1L && order.tableHistoryId != 0L) {
                        if (tableService.getTableHistoryWithHID(order.tableHistoryId) != null) {
                            val tableId = tableService.getTableHistoryWithHID(order.tableHistoryId).tableId
                            val table: TableModel? = tableService.getTable(tableId)
                            if (table != null) {
                                table.statusCode = Constants.MealTableStatusCode.READY.code
                                tableService.update(table, Constants.DataOperationAction.LOCALDB.action)
                            }
                        }
                    }
                    adapter.sendEventToFirebase()
                    KitchenOrdersAdapter.notifyObservers(order, orderItems)
                } catch (e: ReposException) {
                    KitchenOrdersAdapter.logger.recordException("getView", Util.getErrorMsg(e), e)
                }
                if (adapter.settingsService.getValue("OPERATION_COUNT_FOR_RATING") != null) {
                    val parseInt = Integer.parseInt(adapter.settingsService.getValue("OPERATION_COUNT_FOR_RATING"))
                    adapter.settingsService.insertOrUpdate("OPERATION_COUNT_FOR_RATING", (parseInt + 1).toString())
                } else {
                    adapter.settingsService.insertOrUpdate("OPERATION_COUNT_FOR_RATING", 1.toString())
                }
                adapter.notifyDataSetChanged()
            }
            6 -> {
                val activity = target as MealDetailActivity
                val unitText = argument as EditText
                val unitSpinner = extra as Spinner
                val alertDialog = dialog as AlertDialog
                val log = activity.log
                log.debug("Button.setOnClickListener:showUpdateUnitDialog->btnAdd")
                try {
                    var hasError = false
                    if (unitText.text.toString() == "") {
                        GuiUtil.showAlert(
                            activity,
                            LoginActivity.getStringResources().getString(R.string.MealManagement_Alert12)
                        )
                        hasError = true
                    }
                    if (unitText.text.toString() == unitSpinner.selectedItem.toString()) {
                        GuiUtil.showAlert(
                            activity,
                            LoginActivity.getStringResources().getString(R.string.MealManagement_Alert13)
                        )
                        hasError = true
                    }
                    if (!hasError) {
                        activity.unitTypeService.update(
                            unitSpinner.selectedItem.toString(),
                            unitText.text.toString(),
                            Constants.DataOperationAction.LOCALDB.action
                        )
                        activity.adpUnitType!!.notifyDataSetChanged()
                        alertDialog.dismiss()
                        activity.cancelScreen()
                    }
                } catch (e: Throwable) {
                    log.error("showUpdateUnitDialog btnAdd error. " + Util.getErrorAndShowMsg(e, activity))
                }
            }
            7 -> {
                val fragment = target as OnlineOrdersFragment
                val reasonText = argument as EditText
                val alertDialog = dialog as AlertDialog
                val history = extra as CustomerHistory.CustomerAddressHistory
                reasonText.error = null
                if (reasonText.text.toString() == "") {
                    reasonText.error = LoginActivity.getStringResources().getString(R.string.YSRejectReasonExp)
                } else {
                    alertDialog.dismiss()
                    fragment.cancelOrderWithReason(history, reasonText.text.toString())
                }
            }
            8 -> {
                val adapter = target as OrderProductMenuDialogAdapter
                val radioButton = dialog as RadioButton
                val menuItem = argument as Menu.Menu_Item
                val contentShow = extra as MenuContentShow
                val logger = adapter.logger
                if (radioButton.isChecked) {
                    logger.userAction("MENU DETAY: " + radioButton.text.toString() + " SECILDI ")
                    val iterator = AppData.menuContentShowList.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next().menuItemId == menuItem.menuItemId) {
                            iterator.remove()
                        }
                    }
                    AppData.menuContentShowList.add(contentShow)
                    adapter.notifyDataSetChanged()
                } else {
                    logger.userAction("MENU DETAY: " + radioButton.text.toString() + " KALDIRILDI ")
                    val iterator = AppData.menuContentShowList.iterator()
                    while (iterator.hasNext()) {
                        val current = iterator.next()
                        if (contentShow.menuProductId != -1L) {
                            if (current.menuProductId == contentShow.menuProductId) {
                                iterator.remove()
                            }
                            continue
                        }
                        if (current.menuOptionId == contentShow.menuOptionId) {
                            iterator.remove()
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
            9 -> {
                val fragment = target as CashUserSettingsFragment
                val nameText = argument as EditText
                val paymentType = extra as Payment_Type
                val alertDialog = dialog as AlertDialog
                var nameExists = false
                for (existingType in fragment.settingsService.paymentTypeListAll) {
                    if (existingType.name == nameText.text.toString()) {
                        nameExists = true
                        break
                    }
                }
                val messageId: Int
                if (nameExists) {
                    messageId = R.string.paymenttypenameerror
                } else if (nameText.text.toString().trim().isEmpty()) {
                    messageId = R.string.Customer_Error
                } else {
                    paymentType.name = nameText.text.toString()
                    fragment.settingsService.updatePaymentType(
                        paymentType,
                        Constants.DataOperationAction.LOCALDB.action
                    )
                    fragment.refreshPaymentProcess()
                    alertDialog.dismiss()
                    return
                }
                Toast.makeText(
                    fragment.activity,
                    LoginActivity.getStringResources().getString(messageId),
                    Toast.LENGTH_SHORT
                ).show()
            }
            10 -> {
                val fragment = target as CashUserSettingsFragment
                val saleTax = argument as SaleTax
                val alertDialog = dialog as AlertDialog
                val parentDialog = extra as AlertDialog
                fragment.settingsService.deleteSaleTax(saleTax.id, Constants.DataOperationAction.LOCALDB.action)
                fragment.configDefaultSaleTaxes()
                alertDialog.dismiss()
                fragment.selectSaleTax()
                parentDialog.dismiss()
            }
            11 -> onClickStockStatus(view)
            12 -> {
                val alertDialog = dialog as AlertDialog
                val orderData = target as OrderData
                val presenter = argument as TableOrdersPresenter
                val activity = extra as Activity
                alertDialog.dismiss()
                if (orderData.remainingAmountPartial <= 0.0) {
                    TableOrdersInteractor.doPartialPayment(presenter, orderData)
                } else {
                    GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Error9))
                }
            }
            13 -> {
                val interactor = target as TableOrdersInteractor
                val listener = argument as TableOrdersInteractor.OnProcessFinishedListener
                val activity = extra as FragmentActivity
                val alertDialog = dialog as AlertDialog
                TableOrdersInteractor.logger.userAction("Masa siparisi diger secenekler ekraninda SATIS VERGISI tiklandi")
                interactor.selectSaleTax(listener, activity)
                alertDialog.dismiss()
            }
            14 -> {
                val alertDialog = dialog as AlertDialog
                val activity = target as FragmentActivity
                val bitmap = argument as Bitmap
                val table = extra as TableModel
                alertDialog.dismiss()
                TableOrdersInteractor.shareQrForTable(activity, bitmap, table)
            }
            15 -> onClickUserManagement(view)
            16 -> {
                val fragment = target as UserManagementFragment
                val role = argument as String
                val userName = extra as String
                val alertDialog = dialog as AlertDialog
                val log = UserManagementFragment.log
                val logger = UserManagementFragment.logger
                var userId: Long = 0
                logger.click("confirm")
                try {
                    val userList = fragment.userService.userList
                    for (user in userList) {
                        if (user.role == role) {
                            fragment.userRoleCount++
                        }
                    }
                    for (user in userList) {
                        if (user.username == fragment.txtUserName.text.toString()) {
                            userId = user.id
                        }
                    }
                    if (fragment.userRoleCount > 1) {
                        val user: User = fragment.userService.getUser(userId)
                        if (AppData.user.username == user.username) {
                            fragment.checkForUserProcess(user, "delete")
                        } else {
                            fragment.userService.delete(userId, Constants.DataOperationAction.LOCALDB.action)
                            fragment.userService.deleteUserAuth(userId, Constants.DataOperationAction.LOCALDB.action)
                            val userLicenseByUserId: UserLicense? =
                                fragment.userLicenseService.getUserLicenseByUserId(userId)
                            if (userLicenseByUserId != null) {
                                fragment.userLicenseService.delete(
                                    userLicenseByUserId.id,
                                    Constants.DataOperationAction.LOCALDB.action
                                )
                            }
                            fragment.subscriptionManagementService.startAutoAssignSubscriptionsForWaiter()
                            log.info(
                                "UserManagement",
                                "Kullan\u0131c\u0131 ba\u015far\u0131yla silindi: " + userName
                            )
                            logger.method(
                                "deleteUserConfirmDialog",
                                "Kullan\u0131c\u0131 ba\u015far\u0131yla silindi:",
                                false
                            )
                            Toast.makeText(
                                fragment.activity,
                                fragment.getString(R.string.UserManagement_Toast2),
                                Toast.LENGTH_SHORT
                            ).show()
                            fragment.cleanScreen()
                            fragment.mViewPager.adapter?.notifyDataSetChanged()
                        }
                    } else {
                        log.info(
                            "UserManagement",
                            "Son Kullan\u0131c\u0131 Silinemez " + userName
                        )
                        logger.method(
                            "deleteUserConfirmDialog",
                            "Son Kullan\u0131c\u0131 Silinemez",
                            false
                        )
                        Toast.makeText(
                            fragment.activity,
                            fragment.getString(R.string.UserManagement_Alert2),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    fragment.userRoleCount = 0
                    alertDialog.dismiss()
                } catch (th: Throwable) {
                    logger.recordException(
                        "deleteUserConfirmDialog",
                        Util.getErrorMsg(th),
                        th
                    )
                }
            }
            17 -> onClickAccountProfile(view)
            18 -> onClickCreateAccountReport(view)
            19 -> onClickCreateAccountConfirm(view)
            else -> {
                val reportText = target as EditText
                val loginRemoteUser = argument as LoginRemoteUser
                val reportType = extra as IntArray
                val alertDialog = dialog as AlertDialog
                if (reportText.text.toString() == "") {
                    reportText.error = loginRemoteUser.getString(R.string.reporterrormsg)
                } else {
                    val message: String
                    if (reportType[0] == 0) {
                        val string = loginRemoteUser.getString(R.string.problem)
                        message = ("\n                        " + string
                                + "\n                        \n                        \n                        ").trimIndent() + reportText.text
                    } else {
                        val string = loginRemoteUser.getString(R.string.suggestion)
                        message = ("\n                        " + string
                                + "\n                        \n                        \n                        ").trimIndent() + reportText.text
                    }
                    alertDialog.dismiss()
                    val rootView = loginRemoteUser.window.decorView.rootView
                    loginRemoteUser.progressDialog = ProgressDialog(loginRemoteUser)
                    loginRemoteUser.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    loginRemoteUser.progressDialog.setMessage(
                        LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
                    )
                    loginRemoteUser.progressDialog.show()
                    FirebaseUtil.ReportThread(loginRemoteUser, rootView, message, 3).start()
                }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    constructor(interactor: TableOrdersInteractor, dialog: AlertDialog, target: Any?, argument: Any?, extra: Any?, classId: Int) {
        this.classId = classId
        this.dialog = dialog
        this.target = target
        this.argument = argument
        this.extra = extra
    }

    constructor(target: Any?, argument: Any?, dialog: AlertDialog, extra: Any?, classId: Int) {
        this.classId = classId
        this.target = target
        this.argument = argument
        this.dialog = dialog
        this.extra = extra
    }

    constructor(target: Any?, argument: Any?, extra: Any?, dialog: AlertDialog, classId: Int) {
        this.classId = classId
        this.target = target
        this.argument = argument
        this.extra = extra
        this.dialog = dialog
    }

    constructor(target: Any?, dialog: Any?, argument: Any?, extra: Any?, classId: Int) {
        this.classId = classId
        this.target = target
        this.dialog = dialog
        this.argument = argument
        this.extra = extra
    }
}
