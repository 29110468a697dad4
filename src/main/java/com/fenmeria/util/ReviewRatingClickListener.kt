/*
 * Routes clicks from many unrelated dialogs, list rows and screens through one
 * View.OnClickListener, and the integer classId fixed at construction picks the behaviour.
 * Constructors fill one of two slot sets: arg0..arg4 for ids 0 to 14 and the fallback branch, or
 * target, dialog, argument and extra for ids from 100 up, which the four-slot constructors reach
 * by adding 100 to the id they are given. At click time onClick casts those slots back to concrete
 * types and runs the matching branch. Most branches check dialog input, write through the app's
 * services and the shared AppData, then dismiss a dialog or start background work such as report
 * threads, Firestore queries or a database restore. Each listener holds strong references to its
 * activity, fragment and dialogs for as long as the view it is attached to keeps the listener.
 */
package com.fenmeria.util

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.DashPathEffect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.work.DialogTaskDoneRunnable

import com.bupos.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.CancelClickListener
import com.fenmeria.activity.LoginReportTask
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.ServiceUserActivityRunnable
import com.fenmeria.activity.WaiterReportTask
import com.fenmeria.activity.WaiterUserActivity
import com.fenmeria.activity.confirmPasswordResetOnCloud
import com.fenmeria.activity.addons.AddonDiscoveryManager
import com.fenmeria.activity.kitchen.KitchenOrdersAdapter
import com.fenmeria.activity.kitchen.KitchenReportDialog
import com.fenmeria.activity.kitchen.KitchenReportTask
import com.fenmeria.activity.kitchen.OrderEditClickListener
import com.fenmeria.activity.mealmanagement.MealDetailActivity
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderData
import com.fenmeria.activity.quickorder.OrderProductMenuDialogAdapter
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.quickorder.QuickOrderInteractor
import com.fenmeria.activity.quickorder.QuickOrderNoteHandler
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.stockmanagement.StockStatusAdapter
import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.activity.tableorders.TableOrdersInteractor.OnProcessFinishedListener
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.activity.usermanagement.UserManagementFragment
import com.fenmeria.activity.usermanagement.UserManagementFragmentRunnable
import com.fenmeria.activity.usermanagement.UserManagementReportTask
import com.fenmeria.activity.usermanagement.UserManagementSettings
import com.fenmeria.cloud.AccountProfileActivity
import com.fenmeria.cloud.CreateAccountActivity
import com.fenmeria.cloud.CreateAccountActivityClickListener
import com.fenmeria.cloud.LoginRemoteUser
import com.fenmeria.cloud.models.DomainRequest
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.cloud.repositories.DomainFailureListener
import com.fenmeria.cloud.repositories.OnlineMarketRepository
import com.fenmeria.cloud.repositories.OrganizationQueryCallback
import com.fenmeria.cloud.services.FirebaseSyncListener
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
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
import com.fenmeria.util.currency.CustomerListAdapter
import com.fenmeria.util.customerutil.CustomerPicker

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

/**
 * Click listener shared by several dialogs and rows; [classId] selects which behaviour runs.
 */
class ReviewRatingClickListener : View.OnClickListener {
    /**
     * classId picks the branch in onClick, and each branch casts arg0..arg4 to fixed types. A
     * constructor call must put the objects in the slots that branch reads, or the cast throws
     * ClassCastException at click time.
     * Ids from 100 up are set by the constructors that take target, dialog, argument and extra
     * (100 + the id given); those branches cast these four fields instead.
     */
    @JvmField val classId: Int
    /**
     * First slot for ids below 100 and the fallback branch. It holds whatever owns the action,
     * such as an activity, fragment, interactor, report dialog or CustomerPicker, and onClick
     * casts it back.
     */
    var arg0: Any? = null
    /**
     * Typed as KeyEvent.Callback because both android.app.Dialog and View implement that
     * interface. So this slot can carry an AlertDialog for most low ids, an ImageButton for id 14
     * or an EditText for the fallback branch, without widening it to Any?.
     */
    var arg1: KeyEvent.Callback? = null
    /**
     * arg2 to arg4 carry the branch's remaining inputs, such as text fields, a one-element
     * IntArray, AtomicReference holders, models or lists. Each branch fixes which type each slot
     * must hold.
     */
    var arg2: Any? = null
    var arg3: Any? = null
    var arg4: Any? = null
    /**
     * Despite its name, it does not always hold a dialog: id 104 keeps an AddonType here, 105 a
     * list of order items, 108 a RadioButton and 111 a StockStatusAdapter holder. Only the last
     * constructor types its dialog parameter as Any?, so those ids are built through it.
     */
    @JvmField var dialog: Any? = null
    /**
     * Owner of the action for ids from 100 up, except id 104, which also keeps its
     * AddonDiscoveryManager here. Examples are a fragment, an activity, an adapter or an
     * interactor.
     */
    @JvmField var target: Any? = null
    /**
     * Second input for ids from 100 up, for example a text field, a model, a process name such as
     * "delete" or the restore file descriptor.
     */
    @JvmField var argument: Any? = null
    /**
     * Third input for ids from 100 up. Id 104 keeps an androidx AlertDialog here, and id 110 keeps
     * the parent dialog that is closed last.
     */
    @JvmField var extra: Any? = null

    /**
     * Builds the id 9 listener. The meal list goes to arg2 and the dialog to arg1, so the slot
     * order differs from the parameter order. Branch 9 then uses the activity in arg3 and the key
     * string in arg4 for the double-print check.
     */
    constructor(clickListener: QuickOrderInteractor?, orderLNPrintCheckBox: List<Meal>?, alertDialog: AlertDialog?, fragactivity: Activity?, DOUBLE_PRINT_KEY: String?) {
        this.classId = 9
        this.arg0 = clickListener
        this.arg2 = orderLNPrintCheckBox
        this.arg1 = alertDialog
        this.arg3 = fragactivity
        this.arg4 = DOUBLE_PRINT_KEY
    }

    constructor(main_screen_tableOrdersViewInner: TableOrdersInteractor?, orderNumber: AlertDialog?, selectedOrder: Order?, interactor: OnProcessFinishedListener?, activity: FragmentActivity?, mTableModel: TableModel?) {
        this.classId = 12
        this.arg0 = main_screen_tableOrdersViewInner
        this.arg1 = orderNumber
        this.arg2 = selectedOrder
        this.arg3 = interactor
        this.arg4 = activity
    }

    /**
     * Stores the five values in their slots in order. Because arg1 is KeyEvent.Callback?, a view
     * can go there as well as a dialog, which is what id 14 and the fallback branch need.
     */
    constructor(arg00: Any?, arg01: KeyEvent.Callback?, arg02: Any?, arg03: Any?, arg04: Any?, classId: Int) {
        this.classId = classId
        this.arg0 = arg00
        this.arg1 = arg01
        this.arg2 = arg02
        this.arg3 = arg03
        this.arg4 = arg04
    }

    /**
     * Report-dialog layout used by ids 1, 3, 4, 5, 6 and 13: the text field goes to arg2, the
     * selection array to arg3, the dialog to arg1 and the checkbox to arg4. When a call passes
     * EditText, IntArray, AlertDialog and CheckBox, Kotlin picks this overload over the plain one
     * because its parameter types are more specific.
     */
    constructor(arg00: Any?, editText: EditText?, descRB: IntArray?, reportdialog: AlertDialog?, checkBox: CheckBox?, classId: Int) {
        this.classId = classId
        this.arg0 = arg00
        this.arg2 = editText
        this.arg3 = descRB
        this.arg1 = reportdialog
        this.arg4 = checkBox
    }

    /**
     * Puts the dialog, passed last, into arg1 and shifts the three values before it into
     * arg2..arg4. Ids 2, 7, 8, 10 and 11 read their slots in this layout, for example three
     * EditTexts for id 2 or three AtomicReferences for id 10.
     */
    constructor(arg00: Any?, arg01: Any?, arg02: Any?, arg03: Any?, dialog: AlertDialog?, classId: Int) {
        this.classId = classId
        this.arg0 = arg00
        this.arg2 = arg01
        this.arg3 = arg02
        this.arg4 = arg03
        this.arg1 = dialog
    }

    /**
     * Fixed to id 103, the database restore. The dialog, activity, source descriptor and file go
     * straight into the four named slots.
     */
    constructor(dialog: AlertDialog, activity: ServiceUserActivity, descriptor: ParcelFileDescriptor, file: File) {
        this.classId = 103
        this.dialog = dialog
        this.target = activity
        this.argument = descriptor
        this.extra = file
    }

    /**
     * Adds 100 to the given id like the other four-slot constructors, so an id of 13 here yields
     * 113 and reaches the sale-tax branch.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(interactor: TableOrdersInteractor, dialog: AlertDialog, target: Any?, argument: Any?, extra: Any?, classId: Int) {
        this.classId = 100 + classId
        this.dialog = dialog
        this.target = target
        this.argument = argument
        this.extra = extra
    }

    /**
     * Which four-slot overload Kotlin picks depends on where an AlertDialog-typed argument sits.
     * An AlertDialog in third position picks this one, in fourth position the next one, and no
     * AlertDialog-typed argument picks the last one. Moving or retyping an argument at a call site
     * can therefore silently change which slot receives the dialog.
     */
    constructor(target: Any?, argument: Any?, dialog: AlertDialog, extra: Any?, classId: Int) {
        this.classId = 100 + classId
        this.target = target
        this.argument = argument
        this.dialog = dialog
        this.extra = extra
    }

    /**
     * Same as the previous overload, except that the dialog is the fourth argument and extra the
     * third.
     */
    constructor(target: Any?, argument: Any?, extra: Any?, dialog: AlertDialog, classId: Int) {
        this.classId = 100 + classId
        this.target = target
        this.argument = argument
        this.extra = extra
        this.dialog = dialog
    }

    /**
     * The only overload whose dialog parameter is Any?, which puts the second argument into
     * dialog. For example, (adapter, holder, meal, params, 11) gives id 111 with the holder in
     * dialog and routes clicks to onClickStockStatus.
     */
    constructor(target: Any?, dialog: Any?, argument: Any?, extra: Any?, classId: Int) {
        this.classId = 100 + classId
        this.target = target
        this.dialog = dialog
        this.argument = argument
        this.extra = extra
    }

    /**
     * Toggles one stock row between a collapsed summary and an expanded history chart, using the
     * row's tag as the state. "Closed" expands the row; anything else collapses it, including a
     * tag that was never set. The LayoutParams in extra are changed and then reassigned to the row
     * so that the new height takes effect.
     */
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
                // Loads the meal's stock history and reverses it in place before plotting, so the
                // element that came back last sits at x = 0. For a result [A, B, C], the chart
                // runs C, B, A from left to right.
                val stockHistoryList = adapter.stockHistoryService.getStockHistoryList(meal.id)
                Collections.reverse(stockHistoryList)
                var index = 0
                // Each history row yields one axis label, one stock point and one critical-level
                // point at the same index. The critical value is the meal's critical stock number
                // cut to an integer, so 4.8 plots as a flat line at 4. Every row is also appended
                // to the adapter's stockHistorydaycheck list on each expansion.
                for (model in stockHistoryList) {
                    val stockUpdateDate: Date? = model.stockUpdateDate
                    val calendar = Calendar.getInstance()
                    calendar.time = stockUpdateDate
                    // Labels show only hours and minutes in the default time zone, so an update at
                    // 14:05 local time reads 14:05. Because the date is dropped, entries from
                    // different days can share a label.
                    val format: DateFormat = SimpleDateFormat("HH:mm")
                    format.timeZone = TimeZone.getDefault()
                    labelNames.add(format.format(calendar.time))
                    stockEntries.add(Entry(index.toFloat(), model.stockQuantity.toFloat()))
                    criticalStockEntries.add(Entry(index.toFloat(), meal.criticalStockNumber.toInt().toFloat()))
                    index++
                    adapter.stockHistorydaycheck.add(model)
                }
                // With an empty history nothing changes: the tag stays "Closed" and the row keeps
                // its height, so the next click queries the history again.
                if (stockHistoryList.size > 0) {
                    holder.rowCashStock.tag = "Opened"
                    // Expanded rows are 500 pixels high on both layouts. Only the phone layout
                    // also hides the remaining-stock text and gives the chart weight 3.5 against
                    // the name's 1.0.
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

                    // The first data set is the recorded stock quantity. It is drawn as a dashed
                    // line with small solid dots and no value labels, in the login text colour
                    // from resources.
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

                    // The second data set is the flat critical-stock line built above. It uses the
                    // same dash and dot styling as the stock line but a fixed colour set in code.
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
                    // IndexAxisValueFormatter maps each integer x to the label at that index,
                    // which is why labels, stock points and critical points share one running
                    // index. A granularity of 1 keeps the axis from asking for labels between
                    // whole indices.
                    xAxis.valueFormatter = IndexAxisValueFormatter(labelNames)
                    xAxis.position = XAxis.XAxisPosition.BOTTOM
                    xAxis.setLabelCount(labelNames.size)
                    xAxis.textSize = 8f
                    xAxis.granularity = 1f
                    // At most eight points are visible at a time, so with twenty history rows the
                    // rest are reached by dragging; pinch zoom and scaling are switched off below.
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
        // Collapse path: resets the tag so the next click expands the row again, hides the chart
        // and shows the size and critical-stock texts again.
        holder.rowCashStock.tag = "Closed"
        holder.llchart.visibility = View.GONE
        holder.tvMealSize.visibility = View.VISIBLE
        holder.tvCriticalStock.visibility = View.VISIBLE
        // Collapsed rows are 150 pixels high on both layouts. The phone layout also shows the
        // remaining-stock text again and gives the name weight 1.5.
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

    /**
     * Applies the action confirmed in a user-management dialog, chosen by the string in argument:
     * "delete", "update", "update2" or "multidelete". Any other string does nothing but still runs
     * the delayed refresh and the dismiss at the end. All writes use the LOCALDB action, and extra
     * supplies the user whose id is deleted or whose stored password is kept on update.
     */
    private fun onClickUserManagement(view: View) {
        val fragment = target as UserManagementFragment
        val process = argument as String
        val user = extra as User
        val alertDialog = dialog as AlertDialog
        val logger = UserManagementFragment.logger
        logger.click("confirm")
        // Read once up front because both update branches store the country code with the user.
        val selectedCountryCode = fragment.ccp.selectedCountryCode
        when (process) {
            "delete" -> {
                // The user row and its authorisations are deleted by two separate calls, the user
                // first, and the form is then cleared and the pager refreshed.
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
                // Strips every non-digit character, so a typed "+90 (555) 123-45" is stored as
                // "9055512345".
                val phone = fragment.txtPhone.text.toString().replace(Regex("[^0-9]"), "")
                // With the reset box ticked, the user is saved with an empty password and the
                // update flag true. Otherwise the password already held by extra is passed through
                // with the flag false. The mail loses all spaces, and enabled becomes 1 or 0 from
                // the checkbox. A ReposException is only logged, and the screen is still cleared
                // afterwards.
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
                // After saving, the authorisations are reselected and the form is cleared. The
                // role spinner then moves to the first list entry equal to selectedRole and stays
                // where it is if none matches.
                fragment.selectAuthsForUpdateUser()
                fragment.cleanScreen()
                for (i in 0 until fragment.userRoleList.size) {
                    if (fragment.userRoleList[i] == fragment.selectedRole) {
                        fragment.spnRole.setSelection(i)
                        break
                    }
                }
                // Clearing the password field's error is the only step "update" takes that
                // "update2" below does not.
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
                // Deletes every user in AppData.selectedUserOperations, each together with its
                // authorisations. This loop does not clear the selection, and an empty selection
                // still shows the success toast.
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
        // Handler() binds to the calling thread's looper, which for a click is the main thread.
        // Runnable code 1 runs there after 500 ms whatever process string was handled, while the
        // dialog closes at once.
        Handler().postDelayed(UserManagementFragmentRunnable(fragment, 1), 500L)
        alertDialog.dismiss()
    }

    /**
     * Confirms a profile password change. When the stored password of the user in argument is
     * non-empty, the typed text must be non-empty and its salted SHA-256 hash must equal that
     * stored value; otherwise a field error shows and the dialog stays open. An empty stored
     * password skips both checks. The save writes AppData.user and stores "false" under that
     * user's name in settings before the activity rechecks the password.
     */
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
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a problem or suggestion report from the account-creation screen. An empty text shows
     * an error and keeps the dialog open. Element 0 of the IntArray, read at click time, picks the
     * label: 0 gives problem and any other value gives suggestion.
     */
    private fun onClickCreateAccountReport(view: View) {
        val reportText = target as EditText
        val reportType = argument as IntArray
        val alertDialog = dialog as AlertDialog
        val activity = extra as CreateAccountActivity
        if (reportText.text.toString() == "") {
            reportText.error = LoginActivity.getStringResources().getString(R.string.reporterrormsg)
            return
        }
        // trimIndent drops the blank first and last lines and the common 24-space indent and turns
        // the middle blank lines into empty ones. So a one-line label L becomes L followed by two
        // newlines, and the report reads L, a blank line, then the typed text.
        val message = if (reportType[0] == 0) {
            ("\n                        " + LoginActivity.getStringResources().getString(R.string.problem)
                    + "\n                        \n                        \n                        ").trimIndent() + reportText.text
        } else {
            ("\n                        " + LoginActivity.getStringResources().getString(R.string.suggestion)
                    + "\n                        \n                        \n                        ").trimIndent() + reportText.text
        }
        // The dialog is dismissed and a spinner is shown on the activity's progressDialog field
        // before ReportThread starts with code 2 and the root view. This method never dismisses
        // that spinner itself.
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

    /**
     * Runs when the account dialog is confirmed. It stores "true" under isUserFirstLogin, shows
     * llkvk with cbxkvkk unchecked, and hides the sign-in button and its info text. It then turns
     * getLoginTypesBack into a continue button whose new listener (code 2) receives the login
     * value and the FirebaseAuth held in argument and extra.
     */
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

    /**
     * Dispatches on classId. Ids 0 to 14 read arg0..arg4, while ids 100 to 119 and every id from
     * 120 up read target, dialog, argument and extra. Any other id, whether negative or from 15 to
     * 99, falls to the customer-picker branch at the end. A slot holding the wrong type fails with
     * ClassCastException only when the view is clicked.
     */
    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                val rating = arg0 as ReviewRating
                val dialog = arg1 as AlertDialog
                val button = arg2 as MaterialButton
                val customTabsIntent = arg3 as CustomTabsIntent
                val url = arg4 as String
                dialog.dismiss()
                // The button's tag must be set, or the !! throws. Only the tag "Url" opens a page;
                // any other tag just closes the dialog. The device language is added as a query
                // parameter, so a url u on a French-language device opens u?lang=fr.
                if (button.tag!! == "Url") {
                    customTabsIntent.launchUrl(
                        rating.activity,
                        Uri.parse(url + "?lang=" + Locale.getDefault().language)
                    )
                }
            }
            // Cashier report. The text is required, and the message is the problem or suggestion
            // label, a blank line and the text, chosen by element 0 of the IntArray (0 gives
            // problem). The text is also kept in sorunOneriMsg, and the dialog is replaced by a
            // spinner before WaiterReportTask starts with code 1.
            1 -> {
                val activity = arg0 as CashierUserActivity
                val editText = arg2 as EditText
                val descRB = arg3 as IntArray
                val reportdialog = arg1 as AlertDialog
                val checkBox = arg4 as CheckBox
                if (editText.text.toString() == "") {
                    editText.error = LoginActivity.getStringResources().getString(R.string.reporterrormsg)
                } else {
                    activity.sorunOneriMsg = editText.text.toString()

                    val msgBody =
                        if (descRB[0] == 0) LoginActivity.getStringResources().getString(R.string.problem) + "\n\n" + editText.text.toString()
                        else LoginActivity.getStringResources().getString(R.string.suggestion) + "\n\n" + editText.text.toString()

                    reportdialog.dismiss()

                    val container = activity.window.decorView.rootView
                    activity.progressDialog = ProgressDialog(activity)
                    activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    activity.progressDialog.setMessage(
                        LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
                    )
                    activity.progressDialog.show()

                    WaiterReportTask(activity, container, msgBody, checkBox, descRB, 1).start()
                }
            }
            // All three fields are checked on every click so that every error shows at once. A
            // mismatch overrides the empty-field errors: new "abc" with an empty repeat first sets
            // the empty-repeat error, then both fields get ErrorChangePass5. Two empty fields
            // compare equal, so they keep their empty errors and nothing is saved.
            2 -> {
                val activity = arg0 as CashierUserActivity
                val oldPassword = arg2 as EditText
                val newPassword = arg3 as EditText
                val newPasswordRepeat = arg4 as EditText
                val passdialog = arg1 as AlertDialog
                val log = CashierUserActivity.log
                try {
                    log.info("Button.setOnClickListener:showChangePasswordDialog->btnVerify")
                    oldPassword.error = null
                    newPassword.error = null
                    newPasswordRepeat.error = null

                    // An empty stored password means no old password has to be checked
                    val oldPasswordInvalid: Boolean
                    // A stored password is compared with the salted SHA-256 hash of the typed old
                    // password, never with the typed text itself.
                    if (activity.usercurrent.password != "") {
                        if (oldPassword.text.toString() == "") {
                            oldPassword.error = LoginActivity.getStringResources().getString(R.string.ErrorChangePass1)
                            oldPasswordInvalid = true
                        } else if (activity.usercurrent.password ==
                            SecurityUtil.getHash(oldPassword.text.toString(), "SHA-256", "<PASSWORD_SALT>")
                        ) {
                            oldPasswordInvalid = false
                        } else {
                            oldPassword.error = LoginActivity.getStringResources().getString(R.string.ErrorChangePass2)
                            oldPasswordInvalid = true
                        }
                    } else {
                        oldPasswordInvalid = false
                    }

                    val newPasswordEmpty: Boolean
                    if (newPassword.text.toString() == "") {
                        newPassword.error = LoginActivity.getStringResources().getString(R.string.ErrorChangePass3)
                        newPasswordEmpty = true
                    } else {
                        newPasswordEmpty = false
                    }

                    val newPasswordRepeatEmpty: Boolean
                    if (newPasswordRepeat.text.toString() == "") {
                        newPasswordRepeat.error = LoginActivity.getStringResources().getString(R.string.ErrorChangePass4)
                        newPasswordRepeatEmpty = true
                    } else {
                        newPasswordRepeatEmpty = false
                    }

                    if (newPassword.text.toString() != newPasswordRepeat.text.toString()) {
                        newPassword.error = LoginActivity.getStringResources().getString(R.string.ErrorChangePass5)
                        newPasswordRepeat.error = LoginActivity.getStringResources().getString(R.string.ErrorChangePass5)
                    } else if (!newPasswordEmpty && !oldPasswordInvalid && !newPasswordRepeatEmpty) {
                        try {
                            activity.userService.update(
                                AppData.user,
                                newPassword.text.toString(),
                                Constants.DataOperationAction.LOCALDB.action
                            )
                            // Stores "false" under the user's name in settings, the same write the
                            // profile screen makes after a password change, and then rebuilds the
                            // options menu.
                            activity.settingsService.insertOrUpdate(AppData.user.username, "false")
                            activity.invalidateOptionsMenu()
                        } catch (e: Throwable) {
                            log.error("showChangePasswordDialog btnAddRemoveItems error. " + Util.getErrorAndShowMsg(e, activity))
                            GuiUtil.showAlert(activity, e.message)
                        }
                        if (AppData.isImmerseModeEnable) {
                            GuiUtil.enableImmerseMode(activity.findViewById<View>(android.R.id.content).rootView)
                        }
                        passdialog.dismiss()
                    }
                } catch (e: Throwable) {
                    log.error("showChangePasswordDialog btnAddRemoveItems error. " + Util.getErrorAndShowMsg(e, activity))
                }
            }
            // Login-screen report with the same text check and message layout as id 1.
            // LoginReportTask takes no extra code.
            3 -> {
                val loginUserView = arg0 as LoginActivity
                val reportView = arg2 as EditText
                val descRB = arg3 as IntArray
                val reportdialog = arg1 as AlertDialog
                val checkBox = arg4 as CheckBox
                if (reportView.text.toString() == "") {
                    reportView.error = LoginActivity.getStringResources().getString(R.string.reporterrormsg)
                } else {
                    loginUserView.sorunOneriMsg = reportView.text.toString()

                    val msgBody =
                        if (descRB[0] == 0) LoginActivity.getStringResources().getString(R.string.problem) + "\n\n" + reportView.text.toString()
                        else LoginActivity.getStringResources().getString(R.string.suggestion) + "\n\n" + reportView.text.toString()

                    reportdialog.dismiss()

                    val container = loginUserView.window.decorView.rootView
                    loginUserView.progressDialog = ProgressDialog(loginUserView)
                    loginUserView.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    loginUserView.progressDialog.setMessage(
                        LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
                    )
                    loginUserView.progressDialog.show()

                    LoginReportTask(loginUserView, container, msgBody, checkBox, descRB).start()
                }
            }
            // Service-user report, the same as id 1 except that this activity's progressDialog is
            // nullable, hence the !!, and WaiterReportTask gets code 2.
            4 -> {
                val serUserView = arg0 as ServiceUserActivity
                val editText = arg2 as EditText
                val descRB = arg3 as IntArray
                val reportdialog = arg1 as AlertDialog
                val checkBox = arg4 as CheckBox
                if (editText.text.toString() == "") {
                    editText.error = LoginActivity.getStringResources().getString(R.string.reporterrormsg)
                } else {
                    serUserView.sorunOneriMsg = editText.text.toString()

                    val msgBody =
                        if (descRB[0] == 0) LoginActivity.getStringResources().getString(R.string.problem) + "\n\n" + editText.text.toString()
                        else LoginActivity.getStringResources().getString(R.string.suggestion) + "\n\n" + editText.text.toString()

                    reportdialog.dismiss()

                    val container = serUserView.window.decorView.rootView
                    serUserView.progressDialog = ProgressDialog(serUserView)
                    serUserView.progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    serUserView.progressDialog!!.setMessage(
                        LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
                    )
                    serUserView.progressDialog!!.show()

                    WaiterReportTask(serUserView, container, msgBody, checkBox, descRB, 2).start()
                }
            }
            // Waiter report with the same steps as id 4, except that WaiterReportTask gets code 0.
            5 -> {
                val tableManagementView = arg0 as WaiterUserActivity
                val editText = arg2 as EditText
                val descRB = arg3 as IntArray
                val reportdialog = arg1 as AlertDialog
                val checkBox = arg4 as CheckBox
                if (editText.text.toString() == "") {
                    editText.error = LoginActivity.getStringResources().getString(R.string.reporterrormsg)
                } else {
                    tableManagementView.sorunOneriMsg = editText.text.toString()

                    val msgBody =
                        if (descRB[0] == 0) LoginActivity.getStringResources().getString(R.string.problem) + "\n\n" + editText.text.toString()
                        else LoginActivity.getStringResources().getString(R.string.suggestion) + "\n\n" + editText.text.toString()

                    reportdialog.dismiss()

                    val container = tableManagementView.window.decorView.rootView
                    tableManagementView.progressDialog = ProgressDialog(tableManagementView)
                    tableManagementView.progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    tableManagementView.progressDialog!!.setMessage(
                        LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
                    )
                    tableManagementView.progressDialog!!.show()

                    WaiterReportTask(tableManagementView, container, msgBody, checkBox, descRB, 0).start()
                }
            }
            // Kitchen report. The progress dialog belongs to the KitchenReportDialog rather than
            // its activity, and the task receives the bare typed text next to the labelled body.
            6 -> {
                val reportPresenter = arg0 as KitchenReportDialog
                val editTextReportView = arg2 as EditText
                val mDescRadioButton = arg3 as IntArray
                val reportDialog = arg1 as AlertDialog
                val checkBox = arg4 as CheckBox
                val activity = reportPresenter.activity
                if (editTextReportView.text.toString() == "") {
                    editTextReportView.error = LoginActivity.getStringResources().getString(R.string.reporterrormsg)
                } else {
                    val message = editTextReportView.text.toString()
                    val msgBody = (if (mDescRadioButton[0] == 0) LoginActivity.getStringResources().getString(R.string.problem)
                    else LoginActivity.getStringResources().getString(R.string.suggestion)) + "\n\n" + message

                    reportDialog.dismiss()

                    val container = activity.window.decorView.rootView
                    reportPresenter.progressDialog = ProgressDialog(activity)
                    reportPresenter.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    reportPresenter.progressDialog.setMessage(
                        LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
                    )
                    reportPresenter.progressDialog.show()

                    KitchenReportTask(reportPresenter, container, msgBody, checkBox, message, mDescRadioButton).start()
                }
            }
            // Checks a requested online-shop domain in three steps. First it must be non-empty
            // (error on the field, dialog kept). Then it must match lowercase letters, digits,
            // hyphen and underscore. Finally prefix + domain + suffix must match Patterns.WEB_URL.
            // The dialog closes after the first check, so later failures show as alerts: "my-shop"
            // passes the pattern, while "MyShop" or "my.shop" fails it.
            7 -> {
                val fragment = arg0 as OnlineSettingsActivity.SettingsFragment
                val startString = arg2 as TextView
                val domainName = arg3 as EditText
                val endString = arg4 as TextView
                val dialog = arg1 as AlertDialog
                val log = OnlineSettingsActivity.log
                log.info("URL ->" + startString.text.toString() + domainName.text.toString() + endString.text.toString())
                val domain = domainName.text.toString()
                if (domainName.text.toString() == "") {
                    domainName.error = LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert2)
                } else {
                    dialog.dismiss()
                    if (!domain.matches(Regex("^[-a-z0-9_]*$"))) {
                        log.info("URL -> not matches")
                        GuiUtil.showAlert(
                            fragment.requireContext(),
                            LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert2) + "\n" +
                                    LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert3)
                        )
                    } else {
                        val url = startString.text.toString() + domainName.text.toString() + endString.text.toString()
                        if (Patterns.WEB_URL.matcher(url).matches()) {
                            // checkDomain is set as soon as the URL is valid. Without a current
                            // Firebase user nothing further happens and no message appears.
                            AppData.checkDomain = domain
                            val context: Context = fragment.requireContext()
                            val repository = OnlineMarketRepository(context)
                            val requestedDomain = domainName.text.toString()
                            val mainName = endString.text.toString()
                            val auth = FirebaseAuth.getInstance()
                            if (auth.currentUser != null) {
                                val progressDialog = ProgressDialog(context)
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                                progressDialog.setMessage(
                                    LoginActivity.getStringResources().getString(R.string.onlineMarketdomainCheck)
                                )
                                progressDialog.show()
                                val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                                // Saves the domain value AppData held before this click, ahead of
                                // the availability check for requestedDomain.
                                repository.settingsService.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", AppData.onlinerestaurantDomain)

                                // The stored master mail wins over the signed-in user's mail
                                val email: String? =
                                    if (repository.settingsService.getValue("mastermail") != "" &&
                                        repository.settingsService.getValue("mastermail") != null
                                    ) {
                                        repository.settingsService.getValue("mastermail")
                                    } else {
                                        auth.currentUser!!.email
                                    }

                                // Builds a single request with id 1 carrying the device id, email,
                                // domain and version "v2". A null or empty mastermail falls back
                                // to the signed-in user's address, and the !! calls throw if
                                // ANDROID_ID or that address is null.
                                val requests = HashMap<Int, DomainRequest>()
                                val builder = DomainRequest.Builder()
                                builder.id(1).deviceId(deviceId!!).email(email!!).domainName(requestedDomain).domainVersion("v2")
                                requests[1] = builder.build()

                                // Queries the id subcollection of _ORGANIZATIONS/<domain>. The
                                // success callback shares the BooleanRef, the request map and the
                                // suffix, and both callbacks receive the progress dialog, which
                                // this branch leaves showing.
                                val domainExists = Ref.BooleanRef()
                                repository.db = FirebaseFirestore.getInstance()
                                repository.db.collection("_ORGANIZATIONS").document(requestedDomain).collection("id").get()
                                    .addOnSuccessListener(
                                        FirebaseSyncListener(
                                            OrganizationQueryCallback(repository, requestedDomain, domainExists, progressDialog, requests, mainName),
                                            13
                                        )
                                    )
                                    .addOnFailureListener(DomainFailureListener(repository, progressDialog, 0))
                            }
                        } else {
                            log.info("URL -> not valid")
                            GuiUtil.showAlert(
                                fragment.requireContext(),
                                LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert2) + "\n" +
                                        LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert3)
                            )
                        }
                    }
                }
            }
            // Saves a per-product note. The trimmed text goes to the cart item, and when the
            // product is a Meal, the first order item with the same id gets it as productOrigin.
            // An empty note is stored too, which clears an earlier one. In every case, including a
            // null list, the summary refreshes and the dialog closes.
            8 -> {
                val noteHandler = arg0 as QuickOrderNoteHandler
                val orderPopupNOTE = arg2 as EditText
                val orderItemNOTE = arg3 as OrderCartItem
                val validOrderItemList = arg4 as List<Order.OrderItem>?
                val noteDialog = arg1 as AlertDialog
                val logger = QuickOrderFragment.logger
                logger.userAction("Urun bazli not popup OK tiklandi")
                val productNote = orderPopupNOTE.text.toString().trim()
                if (productNote.isNotEmpty()) {
                    logger.userAction("Urun bazli not yazildi")
                }
                orderItemNOTE.productNote = productNote
                if (validOrderItemList != null) {
                    for (orderItem in validOrderItemList) {
                        val product = orderItemNOTE.orderProduct.`object`
                        if (product is Meal) {
                            if (orderItem.itemId == product.id) {
                                orderItem.productOrigin = productNote
                                break
                            }
                        }
                    }
                } else {
                    Log.e("OrderItemUpdate", "orderItems listesi null, g\u00fcncelleme yap\u0131lamad\u0131.")
                }
                noteHandler.fragment.summaryAdapter.notifyDataSetChanged()
                noteDialog.dismiss()
            }
            // Clears stockAlert on every listed meal and saves each one separately, so a failure
            // on one meal is logged while the rest still save. Only after the loop does the dialog
            // close and the double-print check run for DOUBLE_PRINT_KEY.
            9 -> {
                val interactor = arg0 as QuickOrderInteractor
                val meals = arg2 as List<Meal>
                val criticalStockDialog = arg1 as AlertDialog

                val fragActivity = arg3 as Activity
                val DOUBLE_PRINT_KEY = arg4 as String

                for (meal in meals) {
                    meal.stockAlert = 0
                    try {
                        interactor.mealService.updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)
                    } catch (e: Throwable) {
                        QuickOrderInteractor.logger.recordException("showDialogCriticalStatus", Util.getErrorMsg(e), e)
                    }
                }
                criticalStockDialog.dismiss()

                QuickOrderInteractor.checkForDoublePrint(fragActivity, DOUBLE_PRINT_KEY)
                return
            }
            // Applies the QR settings dialog from AtomicReference holders read at click time. Each
            // value goes into AppData first and is then saved locally, so a failed save still
            // leaves the new value in memory.
            10 -> {
                val interactor = arg0 as TableOrdersInteractor
                val qrInfoAlertDialog = arg1 as AlertDialog
                val mQrOrderType = arg2 as AtomicReference<String>
                val mQrSize = arg3 as AtomicReference<String>
                val mTableText = arg4 as AtomicReference<String>
                val logger = TableOrdersInteractor.logger

                qrInfoAlertDialog.dismiss()

                val qrOrderType = mQrOrderType.get()
                AppData.qrOrderType = qrOrderType
                try {
                    interactor.settingsService.insertOrUpdate("QR_ORDER_TYPE", qrOrderType)
                } catch (e: Throwable) {
                    logger.recordException("dialogQrSettings", Util.getErrorMsg(e), e)
                }

                // Only the QR order type is also queued for the cloud. A CloudOperation with id
                // -1, the SETTINGS table, UPDATE type and WAITING state is inserted, and the id
                // the insert returns is passed with the new value to insertUpdateGlobalSettings.
                // Size and table text stay local.
                val client = CloudDataOperationRepository()
                val od = CloudOperation(
                    -1L, Constants.TableName.SETTINGS.description,
                    Constants.GlobalSettings.qrOrderType.code.toLong(),
                    Constants.CloudOperationType.UPDATE.code,
                    Constants.CloudOperationState.WAITING.code,
                    Date(System.currentTimeMillis()), System.currentTimeMillis()
                )

                val dataOpId = interactor.cloudOperationService.insert(od)
                client.insertUpdateGlobalSettings(Constants.GlobalSettingsName.qrOrderType.getName(), AppData.qrOrderType, dataOpId)

                val qrSize = mQrSize.get()
                AppData.qrSize = qrSize
                try {
                    interactor.settingsService.insertOrUpdate("QR_SIZE", qrSize)
                } catch (e: Throwable) {
                    logger.recordException("dialogQrSettings", Util.getErrorMsg(e), e)
                }

                val tableInfo = mTableText.get()
                AppData.qrTableName = tableInfo
                try {
                    interactor.settingsService.insertOrUpdate("QR_TABLE_INFO", tableInfo)
                } catch (e: Throwable) {
                    logger.recordException("dialogQrSettings", Util.getErrorMsg(e), e)
                }
            }
            // Deletes the selected order. It is stamped as completed now and set to DELETED before
            // delete runs, and its items then go through createOrderCartItemListFromOrder with the
            // tag "DeleteOrder".
            11 -> {
                val interactor = arg0 as TableOrdersInteractor
                val selectedOrder = arg2 as Order
                val listener = arg3 as OnProcessFinishedListener
                val mTableModel = arg4 as TableModel
                val dialog = arg1 as AlertDialog
                val logger = TableOrdersInteractor.logger
                try {
                    selectedOrder.completed = Date(System.currentTimeMillis())
                    selectedOrder.orderState = Constants.OrderState.DELETED.code
                    val action = Constants.DataOperationAction.LOCALDB
                    interactor.orderService.delete(selectedOrder, action.action)
                    interactor.createOrderCartItemListFromOrder(selectedOrder, listener, "DeleteOrder")
                    // Freeing the table has its own try, so a failure there is logged and the
                    // screen is still cleared. The table becomes EMPTY, with master table 0 and
                    // order id -1.
                    try {
                        interactor.cleanLinkedTable(mTableModel)
                        mTableModel.statusCode = Constants.MealTableStatusCode.EMPTY.code
                        mTableModel.masterTableId = 0L
                        mTableModel.orderId = -1L
                        interactor.tableService.update(mTableModel, action.action)
                    } catch (e: Throwable) {
                        logger.recordException("deleteSingleOrder", Util.getErrorMsg(e), e)
                    }
                    // The listener must be a TableOrdersPresenter. Otherwise the cast throws, the
                    // outer catch logs it and the dialog stays open.
                    val tableOrdersView = (listener as TableOrdersPresenter).tableOrdersView
                    tableOrdersView.llDiscountLine.visibility = View.INVISIBLE
                    tableOrdersView.llGuestNumber.visibility = View.INVISIBLE
                    tableOrdersView.createTabletPaymentScreenTop()
                    tableOrdersView.clearScreen()
                    dialog.dismiss()
                } catch (e: Throwable) {
                    logger.recordException("deleteSingleOrder", Util.getErrorMsg(e), e)
                }
            }
            // Opens an edit chooser that lists only the selected order's summary. Map key 0
            // matches the position of that single entry, which setItems reports to
            // OrderEditClickListener as the clicked index. A null order only closes the detail
            // dialog.
            12 -> {
                val interactor = arg0 as TableOrdersInteractor
                val detailDialog = arg1 as AlertDialog
                val selectedOrder = arg2 as Order?
                val listener = arg3 as OnProcessFinishedListener
                val activity = arg4 as FragmentActivity

                TableOrdersInteractor.logger.userAction("Siparis detay ekraninda SIPARISI DUZENLE tiklandi")
                interactor.log.info("TableOrdersFragment-> btnPopupEdit.setOnClickListener")
                detailDialog.dismiss()

                if (selectedOrder != null) {
                    val orders = HashMap<Int, Order>()
                    val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    builder.setTitle(LoginActivity.getStringResources().getString(R.string.selectordertoedit))
                    val outputFmt = SimpleDateFormat("kk:mm:ss")
                    outputFmt.timeZone = TimeZone.getDefault()

                    // Only the selected order is offered for editing
                    val items: MutableList<String> = ArrayList()
                    items.add(interactor.getOrderSummary(selectedOrder))
                    orders[0] = selectedOrder

                    builder.setItems(
                        items.toTypedArray(),
                        OrderEditClickListener(orders, listener)
                    )
                    builder.setNegativeButton(
                        LoginActivity.getStringResources().getString(R.string.cancel),
                        CancelClickListener(12)
                    )
                    builder.create().show()
                }
                return
            }
            // Settings-screen report. UserManagementSettings serves as the Context for
            // ProgressDialog, the window source and the holder of sorunOneriMsg and
            // progressDialog.
            13 -> {
                val fragment = arg0 as UserManagementSettings
                val editText = arg2 as EditText
                val descRB = arg3 as IntArray
                val reportdialog = arg1 as AlertDialog
                val checkBox = arg4 as CheckBox
                UserManagementSettings.logger.click("confirm")
                if (editText.text.toString() == "") {
                    editText.error = LoginActivity.getStringResources().getString(R.string.reporterrormsg)
                } else {
                    fragment.sorunOneriMsg = editText.text.toString()

                    val msgBody =
                        if (descRB[0] == 0) LoginActivity.getStringResources().getString(R.string.problem) + "\n\n" + editText.text.toString()
                        else LoginActivity.getStringResources().getString(R.string.suggestion) + "\n\n" + editText.text.toString()

                    reportdialog.dismiss()

                    val container = fragment.window.decorView.rootView
                    fragment.progressDialog = ProgressDialog(fragment)
                    fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    fragment.progressDialog.setMessage(
                        LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)
                    )
                    fragment.progressDialog.show()

                    UserManagementReportTask(fragment, container, msgBody, checkBox, descRB).start()
                }
            }
            // Shows the customer list. selectedCustomerList is replaced by a new list holding the
            // same customers as customerList, and a fresh adapter is built on it, so adding or
            // removing entries in the new list leaves customerList alone. The address list and the
            // add button are hidden.
            14 -> {
                val picker = arg0 as CustomerPicker
                val mCustomerAdd = arg1 as ImageButton
                val mBtnCust = arg2 as ImageButton
                val mCustomerAutoText = arg3 as EditText
                val mTxtVCustomerHeader = arg4 as TextView
                val customerList = picker.customerList
                picker.selectedCustomerList = ArrayList(customerList.size)
                picker.selectedCustomerList.addAll(customerList)

                picker.adapter = CustomerListAdapter(picker.activity, picker.selectedCustomerList)
                picker.mlistViewCustomer.adapter = picker.adapter
                mCustomerAdd.visibility = View.GONE
                mBtnCust.visibility = View.VISIBLE
                mCustomerAutoText.visibility = View.VISIBLE
                picker.mlistViewCustomer.visibility = View.VISIBLE
                mTxtVCustomerHeader.text = LoginActivity.getStringResources().getString(R.string.selectCustomer)
                picker.mlistViewCustomerAddress.visibility = View.GONE
            }
            // Dismisses the vote dialog, stores "1" under one of two settings keys and opens the
            // matching store page. "repos" picks the first key and page; any other product type
            // picks the second.
            100 -> {
                val reviewRating = target as ReviewRating
                val voteDialog = dialog as AlertDialog
                val productType = argument as String
                val customTabsIntent = extra as CustomTabsIntent
                val activity: Activity = reviewRating.activity
                voteDialog.dismiss()
                if (productType == "repos") {
                    reviewRating.settingsService.insertOrUpdate("COMMERCE_REPOS", "1")
                    customTabsIntent.launchUrl(
                        activity,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.fenmeria")
                    )
                } else {
                    reviewRating.settingsService.insertOrUpdate("COMMERCE_AYPOS", "1")
                    customTabsIntent.launchUrl(
                        activity,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.aypos")
                    )
                }
            }
            // Checks the new password in order: empty, then mismatch with the confirmation, then a
            // missing pending reset user, stopping at the first failure. On success the dialog is
            // not dismissed here; it travels with the password in a DialogTaskDoneRunnable (code
            // 13) handed to the cloud reset call. If that call throws, the error is logged and the
            // send-failed alert is shown.
            101 -> {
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
                            DialogTaskDoneRunnable(activity, 13, password, alertDialog)
                        )
                    } catch (e: Throwable) {
                        LoginActivity.log.error("showNewPasswordDialog update error: " + Util.getErrorMsg(e))
                        GuiUtil.showAlert(activity, activity.getString(R.string.forgot_password_send_failed))
                    }
                }
            }
            // Opens the start or end of day operations when the salted SHA-256 hash of the typed
            // text equals the key in argument. A wrong entry shows ErrorChangePass2 and keeps the
            // dialog open. Only ReposException is caught here.
            102 -> {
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
            // Restores the local database from the descriptor in argument. A non-cancelable
            // spinner is shown first, and the copy runs while holding the shared semaphore, so it
            // does not overlap other code that acquires the same semaphore.
            103 -> {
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
                        // The target is the app's database path for AppData.dbName, and the
                        // helper's writable connection has just been closed. Opening the
                        // FileOutputStream truncates that file before the copy.
                        val path = activity.getDatabasePath(AppData.dbName).path
                        val databaseFile = File(path)
                        inputStream = FileInputStream(descriptor.fileDescriptor)
                        outputStream = FileOutputStream(databaseFile)
                        sourceChannel = inputStream.channel
                        destinationChannel = outputStream.channel
                        // Writes at offset 0 of the database file, asking for as many bytes as the
                        // source reports as its size. The file is used only in the log line.
                        destinationChannel.transferFrom(sourceChannel, 0L, sourceChannel.size())
                        log.info("restore from " + file.path)
                    } catch (e: Throwable) {
                        log.error("restore error. " + Util.getErrorAndShowMsg(e, activity))
                    } finally {
                        // Each resource is closed in its own try, so one failing close does not
                        // skip the others. The output stream is flushed before it is closed.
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
                    // Only an interrupted acquire lands here. Once the acquire succeeds, the
                    // release above is reached, because the inner try catches every Throwable from
                    // the copy and from each close.
                    ServiceUserActivity.logger.recordException("restoreDatabase", Util.getErrorMsg(e), e)
                }
                // The spinner stays for a fixed 8000 ms before it is dismissed and
                // ServiceUserActivityRunnable code 0 runs, whether or not the restore worked.
                Handler().postDelayed({ progressDialog.dismiss(); ServiceUserActivityRunnable(activity, 0).run() }, 8000L)
            }
            // Hides an add-on suggestion permanently (second argument true) and logs an analytics
            // event with that suggestion's base parameters. It then closes the androidx dialog
            // held in extra.
            104 -> {
                val manager = target as AddonDiscoveryManager
                val type = dialog as AddonDiscoveryManager.AddonType
                val fragment = argument as QuickOrderFragment
                val alertDialog = extra as androidx.appcompat.app.AlertDialog
                manager.dismissSuggestion(type, true)
                val bundle: Bundle = AddonDiscoveryManager.baseParams(type)
                FirebaseAnalytics.getInstance(fragment.requireContext())
                    .logEvent("addon_hide_permanently_selected", bundle)
                alertDialog.dismiss()
            }
            // Confirms kitchen items as ready. Each item in readyItems gets readyQuantity =
            // quantity, but only orderItems is written, so the change is saved only for objects
            // present in both lists.
            105 -> {
                val adapter = target as KitchenOrdersAdapter
                @Suppress("UNCHECKED_CAST")
                val orderItems = dialog as List<Order.OrderItem>
                @Suppress("UNCHECKED_CAST")
                val readyItems = argument as ArrayList<Order.OrderItem>
                val order = extra as Order
                val tableService = adapter.tableService!!
                val log = KitchenOrdersAdapter.log
                log.info("AppData.lockedKitchenOrderId :" + AppData.lockedKitchenOrderId)
                log.info("confirm_button.setOnClickListener ")
                log.info("orderItems :" + orderItems)
                for (item in readyItems) {
                    item.readyQuantity = item.quantity
                }
                try {
                    adapter.orderService.updateOrderItemList(Constants.DataOperationAction.LOCALDB.action, ArrayList(orderItems))
                    // A table history id of -1 or 0 means no table. Otherwise the linked table, if
                    // its history and the table still exist, is marked READY.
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
                    // Firebase is notified, and observers receive the order with the full item
                    // list, only when the writes above succeed.
                    adapter.sendEventToFirebase()
                    KitchenOrdersAdapter.notifyObservers(order, orderItems)
                } catch (e: ReposException) {
                    KitchenOrdersAdapter.logger.recordException("getView", Util.getErrorMsg(e), e)
                }
                // Counts confirmations for the rating prompt whether or not the save succeeded. A
                // missing value starts at "1", and a stored "4" becomes "5".
                if (adapter.settingsService.getValue("OPERATION_COUNT_FOR_RATING") != null) {
                    val parseInt = Integer.parseInt(adapter.settingsService.getValue("OPERATION_COUNT_FOR_RATING"))
                    adapter.settingsService.insertOrUpdate("OPERATION_COUNT_FOR_RATING", (parseInt + 1).toString())
                } else {
                    adapter.settingsService.insertOrUpdate("OPERATION_COUNT_FOR_RATING", 1.toString())
                }
                adapter.notifyDataSetChanged()
            }
            // Renames the unit selected in the spinner to the typed text. Both checks run, so an
            // empty name and a name equal to the current one can each raise an alert, and any
            // error keeps the dialog open. On success the unit list refreshes, then the dialog
            // closes and the screen is reset.
            106 -> {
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
            // A rejection reason is required. Once one is given, the dialog closes and the order
            // is cancelled with that text and the history from extra, which may be null.
            107 -> {
                val fragment = target as OnlineOrdersFragment
                val reasonText = argument as EditText
                val alertDialog = dialog as AlertDialog
                val history = extra as CustomerHistory.CustomerAddressHistory?
                reasonText.error = null
                if (reasonText.text.toString() == "") {
                    reasonText.error = LoginActivity.getStringResources().getString(R.string.YSRejectReasonExp)
                } else {
                    alertDialog.dismiss()
                    fragment.cancelOrderWithReason(history, reasonText.text.toString())
                }
            }
            // Keeps AppData.menuContentShowList in step with a menu option radio button. Checking
            // it first removes every entry for the same menu item id and then adds this one, so an
            // earlier choice for that item is replaced. Unchecking removes entries by product or
            // by option, as below.
            108 -> {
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
                        // With a menuProductId of 42, every entry for product 42 is removed
                        // whatever its option. With -1, every entry sharing this menuOptionId is
                        // removed instead.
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
            // Renames a payment type. The name is compared exactly and untrimmed with every
            // existing type, including the one being edited, so resubmitting its current name
            // counts as taken. The duplicate check runs before the blank check. On success the
            // untrimmed text is saved and the dialog closes; an error shows as a toast with the
            // dialog left open.
            109 -> {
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
            // Deletes a sale tax after confirmation. The defaults are reconfigured, the confirm
            // dialog closes, selection reopens through selectSaleTax, and only then does the
            // parent dialog from extra close.
            110 -> {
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
            111 -> onClickStockStatus(view)
            // Starts a partial payment only when no partial amount remains: 0.0 or less proceeds,
            // while 12.5 left shows the Error9 alert.
            112 -> {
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
            // Opens sale tax selection for the table order, then closes the options dialog.
            113 -> {
                val interactor = target as TableOrdersInteractor
                val listener = argument as TableOrdersInteractor.OnProcessFinishedListener
                val activity = extra as FragmentActivity
                val alertDialog = dialog as AlertDialog
                TableOrdersInteractor.logger.userAction("Masa siparisi diger secenekler ekraninda SATIS VERGISI tiklandi")
                interactor.selectSaleTax(listener, activity)
                alertDialog.dismiss()
            }
            // Closes the dialog first, then shares the QR bitmap for the given table.
            114 -> {
                val alertDialog = dialog as AlertDialog
                val activity = target as FragmentActivity
                val bitmap = argument as Bitmap
                val table = extra as TableModel
                alertDialog.dismiss()
                TableOrdersInteractor.shareQrForTable(activity, bitmap, table)
            }
            115 -> onClickUserManagement(view)
            // Deletes the user named in the name field once the role check passes. userRoleCount
            // is a fragment field, incremented once per user whose role equals argument and reset
            // to 0 on success. The id comes from the last user whose name equals the field text,
            // or stays 0 if none matches.
            116 -> {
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
                    // Deletion needs at least two users with that role: with two it goes ahead,
                    // and with one the UserManagement_Alert2 toast is shown. Deleting the
                    // signed-in user goes through checkForUserProcess. Any other user loses the
                    // user row, authorisations and licence, and subscriptions are auto-assigned
                    // again.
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
                } catch (e: Throwable) {
                    logger.recordException(
                        "deleteUserConfirmDialog",
                        Util.getErrorMsg(e),
                        e
                    )
                }
            }
            117 -> onClickAccountProfile(view)
            118 -> onClickCreateAccountReport(view)
            119 -> onClickCreateAccountConfirm(view)
            in 120..Int.MAX_VALUE -> {
                // Every id from 120 up lands here, for the remote-login report. It builds the same
                // label, blank line and text message as id 118 from the activity's own strings and
                // starts ReportThread with code 3.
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
            else -> {
                // Fallback for negative ids and ids 15 to 99. It switches the customer picker to
                // new-customer entry by hiding the search field, both lists and the address
                // button, showing the address layout and retitling the header. A listener built by
                // the plain six-argument constructor with id 15 ends up here.
                val mCustomer = arg0 as CustomerPicker
                val mCustomerAutoText = arg1 as EditText
                val mImageButtonCustomerAddress = arg2 as ImageButton
                val mLinlayCustomerAddress = arg3 as LinearLayout
                val mTxtVCustomerHeader = arg4 as TextView
                mCustomerAutoText.visibility = View.GONE
                mCustomer.mlistViewCustomer.visibility = View.GONE
                mImageButtonCustomerAddress.visibility = View.GONE
                mCustomer.mlistViewCustomerAddress.visibility = View.GONE
                mLinlayCustomerAddress.visibility = View.VISIBLE
                mTxtVCustomerHeader.text = LoginActivity.getStringResources().getString(R.string.newcustomer)
            }
        }
    }
}
