package com.fenmeria.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.text.Html
import android.view.MotionEvent
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenmeria.activity.general.CashRegisterScreenSaver
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.ReposException
import com.fenmeria.model.User
import com.fenmeria.services.OrderService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.TableService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.concurrent.Executors
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class ServiceUserActivity : IdleStateCheckFragmentAppCompactActivity(),
    NavigationView.OnNavigationItemSelectedListener, CashRefreshObserver,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, WaiterActionObserver, KitchenActionObserver,
    CloudSyncActivityObserver, ChatObserver, CloudAdmonitionObserver,
    InternetConnectionObserver, NotificationWarnObserver {

    companion object {
        /**
         * Shared by all instances through the companion, so one activity's onStop cancels it for
         * all.
         */
        @JvmField
        var timer: Timer? = null
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)
        @JvmField
        val logger = LoggerUtil(ServiceUserActivity::class.java)
    }

    lateinit var dialog: android.app.AlertDialog
    lateinit var lladmin: LinearLayout
    lateinit var llcash: LinearLayout
    lateinit var imgAdmin: ImageView
    lateinit var imgCash: ImageView
    lateinit var tableService: TableService
    lateinit var orderService: OrderService
    lateinit var settingsService: SettingsService
    var navigationView: NavigationView? = null

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super so that everything super saved is wiped as well. A recreated activity
        // restores no view or fragment state and always rebuilds from scratch.
        outState.clear()
    }

    final override fun onStart() {
        super.onStart()
        val t1 = System.currentTimeMillis()
        AppData.isActivityActive = true
        // This branch runs only when one of these two flavor descriptions equals "buposPlay".
        // WORK_US is written once, on the first start after orderCount passes 160, because the
        // null check skips it afterwards.
        if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay" ||
            Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay"
        ) if (settingsService.getValue("WORK_US") == null && settingsService.orderCount > 160) {
            settingsService.insertOrUpdate("WORK_US", "1")
        }
        log.info("jordan onStart" + (System.currentTimeMillis() - t1) + "ms")
    }

    final override fun onStop() {
        // The flag is cleared before super.onStop. The shared timer is cancelled for every
        // instance, and a cancelled java.util.Timer cannot be scheduled again, so a new one is
        // needed.
        AppData.isActivityActive = false
        super.onStop()
        log.info("im in cashregister onStop")
        timer?.cancel()
    }

    final override fun onTouchEvent(event: MotionEvent?): Boolean {
        AppData.lastClickTime = System.currentTimeMillis()
        super.onTouchEvent(event)
        // Returns false whatever super decides, so the touch is always reported as unhandled after
        // the click time is stamped.
        return false
    }

    final override fun onUserInteraction() {
        AppData.lastClickTime = System.currentTimeMillis()
        super.onUserInteraction()
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        CashRegisterScreenSaver.isFocused = hasFocus
    }

    fun playBeep() {
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(this, sound)
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
            mediaPlayer.prepare()
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
                mediaPlayer.release()
                mediaPlayer = MediaPlayer()
            }
            mediaPlayer.setVolume(1f, 1f)
            mediaPlayer.start()
        } catch (e: IOException) {
            logger.recordException("playBeep", Util.getErrorMsg(e), e)
        }
    }

    fun print(order: Order, hasPocketOrder: Boolean, hasTableOrder: Boolean) {
        // Each call gets its own executor. shutdown still lets the queued print run and then ends
        // the thread, so prints from separate calls may overlap.
        val executor = Executors.newSingleThreadExecutor()
        val task = Runnable {
            val printJob = PrintJob(this)
            printJob.printKitchenAndGoReport(order, hasPocketOrder, hasTableOrder)
        }
        executor.submit(task)
        executor.shutdown()
    }

    fun reportCustomMail(): Intent {
        try {
            val now = Date()
            val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
            simpleDateFormat.format(now)
            return sendCustomMail(now)
        } catch (e: Throwable) {
            log.error("reportProblem error. " + Util.getErrorMsg(e))
            // Any Throwable, errors included, is rethrown as ReposException carrying only the
            // message.
            throw ReposException(e.message)
        }
    }

    fun restoreDatabase(pfd: ParcelFileDescriptor?, context: ServiceUserActivity, file: File) {
        // The suffix check is case-sensitive, so ".DB" is refused. The restore itself runs only
        // after OK.
        if (!file.path.endsWith(".db")) {
            GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(R.string.dbop1))
            return
        }
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        val view = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(view)
        val closeTableMessageTextView = view.findViewById<TextView>(R.id.txtMessage)
        val okButton = view.findViewById<Button>(R.id.confirm_button)
        val cancelButton = view.findViewById<Button>(R.id.cancel_button)
        okButton.text = LoginActivity.getStringResources().getString(R.string.ok)
        cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)

        closeTableMessageTextView.text = Html.fromHtml(
            LoginActivity.getStringResources().getString(R.string.dbop2) + "<br>" + file.path
        )

        val closeDialog = builder.create()

        okButton.setOnClickListener { closeDialog.dismiss(); Util.restoreDatabase(pfd, context, file) }
        cancelButton.setOnClickListener { closeDialog.dismiss() }

        closeDialog.show()
    }

    /**
     * Mirror of selectCashItems. The selected tab gets the plain rect background and full alpha,
     * and the other gets the _flu background at half alpha.
     */
    fun selectAdminItems() {
        llcash.background = (ResourcesCompat.getDrawable(
            LoginActivity.getStringResources(),
            R.drawable.border_blue_main_white_rect_flu,
            MainApplication.appContext.theme
        ))
        lladmin.setBackground(
            ResourcesCompat.getDrawable(
                LoginActivity.getStringResources(),
                R.drawable.border_blue_main_white_rect,
                MainApplication.appContext.getTheme()
            )
        )
        imgAdmin.setAlpha(1f)
        imgCash.setAlpha(0.5f)
    }

    fun selectCashItems() {
        llcash.setBackground(
            ResourcesCompat.getDrawable(
                LoginActivity.getStringResources(),
                R.drawable.border_blue_main_white_rect,
                MainApplication.appContext.getTheme()
            )
        )
        lladmin.setBackground(
            ResourcesCompat.getDrawable(
                LoginActivity.getStringResources(),
                R.drawable.border_blue_main_white_rect_flu,
                MainApplication.appContext.getTheme()
            )
        )
        imgCash.setAlpha(1f)
        imgAdmin.setAlpha(0.5f)
    }

    fun showNotificationWarningDialog(action: String) {
        // Every showing resets the flag to NO. It becomes YES only if the box is ticked in this
        // dialog, and unticking writes NO again.
        settingsService.insertOrUpdate(
            "dontShowNotificationDialog",
            "NO"
        )
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val view = layoutInflater.inflate(R.layout.dialog_notification_warning, null)
        builder.setView(view)
        val closeTableMessageTextView = view.findViewById<TextView>(R.id.txtMessage)
        val settingsButton = view.findViewById<Button>(R.id.btn_settings)
        val okButton = view.findViewById<Button>(R.id.btn_ok)
        val dontShowAgainCheckBox = view.findViewById<CheckBox>(R.id.cbxdontShowAgain)
        settingsButton.text = LoginActivity.getStringResources().getString(R.string.Option_Settings)
        okButton.text = LoginActivity.getStringResources().getString(R.string.ok)

        // Any action other than CHAT_NOTIFICATION gets the cloud text.
        if (action == Constants.NotificationWarnAction.CHAT_NOTIFICATION.description) {
            closeTableMessageTextView.text = LoginActivity.getStringResources().getString(R.string.notification_warn_dialog)
        } else {
            closeTableMessageTextView.text = LoginActivity.getStringResources().getString(R.string.cloud_op_notification_warn_dialog)
        }

        val closeDialog = builder.create()
        // Not cancelable, so only the two buttons close it.
        closeDialog.setCancelable(false)

        dontShowAgainCheckBox.setOnCheckedChangeListener { _, isChecked ->
            settingsService.insertOrUpdate(
                "dontShowNotificationDialog",
                (if (isChecked) "YES" else "NO")
            )
        }

        settingsButton.setOnClickListener {
            closeDialog.dismiss()
            startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            )
        }
        okButton.setOnClickListener { closeDialog.dismiss() }

        closeDialog.show()
    }

    fun showPasswordDialogForStartOrEndOfDay(actionString: String) {
        val builder = AlertDialog.Builder(
            this@ServiceUserActivity, R.style.AlertDialogTheme
        )
        val view = layoutInflater.inflate(R.layout.dialog_enter_password, null)
        val entryPassword = view.findViewById<EditText>(R.id.etPassword)
        val confirmButton = view.findViewById<Button>(R.id.btnConfirm)
        val cancelButton = view.findViewById<Button>(R.id.btnCancel)

        builder.setView(view)
        val passwordDialog = builder.create()
        confirmButton.setOnClickListener {
            val dayEndErrorMessage: String?
            val enteredPassword = entryPassword.text.toString().trim { it <= ' ' }
            if (enteredPassword.isEmpty()) {
                dayEndErrorMessage = getString(R.string.waiter_enter_password)
            } else if (passwordEncoder.matches(
                    enteredPassword, currentUser.password
                )
            ) {
                dayEndErrorMessage = null
            } else {
                dayEndErrorMessage = getString(R.string.otp_confirm_error)
            }
            // On an error the dialog stays open for another try. Only a match reaches
            // callStartOrEndOfDay, which receives the plain entered text.
            if (dayEndErrorMessage != null) {
                GuiUtil.showAlert(this@ServiceUserActivity, dayEndErrorMessage)
            } else {
                callStartOrEndOfDay(
                    actionString,
                    enteredPassword
                )
                passwordDialog.dismiss()
            }
        }
        cancelButton.setOnClickListener { passwordDialog.dismiss() }
        passwordDialog.show()
    }

    fun showSelectServiceUserForPasswordDialog(serviceUserList: ArrayList<*>) {
        val builder = AlertDialog.Builder(this@ServiceUserActivity, R.style.AlertDialogTheme)
        val view = layoutInflater.inflate(R.layout.dialog_select_service_user_for_password, null)
        builder.setView(view)
        val serviceUserListHasPassword = view.findViewById<ListView>(R.id.lvServiceUserListHasPassword)
        val selectServiceUserForPasswordEntryTextView = view.findViewById<TextView>(R.id.tvSelectServiceUserForPasswordEntry)
        val dialog = builder.create()
        // XXX is replaced by the Service1 or Admin1 label depending on which flavor description
        // equals "buposPlay". When none matches it becomes an empty string.
        selectServiceUserForPasswordEntryTextView!!.text = (LoginActivity.getStringResources()
            .getString(R.string.select_service_user_for_password).replace(
                "XXX",
                if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay"
                    || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay"
                    || Constants.FlavorType.WAITER.description == "buposPlay"
                    || Constants.FlavorType.KITCHEN.description == "buposPlay"
                ) LoginActivity.getStringResources().getString(R.string.Service1)
                else if (Constants.FlavorType.REPOS.description == "buposPlay"
                    || Constants.FlavorType.BUPOS.description == "buposPlay"
                ) LoginActivity.getStringResources().getString(R.string.Admin1)
                else ""
            ))
        // Array index matches list index, so the clicked position maps straight back to
        // serviceUserList[position]. The label number is index plus one, for example "1- name" for
        // position 0.
        val serviceUserNames = arrayOfNulls<String>(
            serviceUserList.size
        )
        var i = 0
        for (u in serviceUserList) {
            // A non-User element throws ClassCastException here.
            serviceUserNames[i] = (i + 1).toString() + "- " + (u as User).username
            i++
        }
        val adapter = ArrayAdapter(
            applicationContext,
            R.layout.my_textview_list_item, serviceUserNames
        )
        serviceUserListHasPassword.adapter = adapter
        serviceUserListHasPassword.onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                dialog.dismiss()
                showPasswordDialogForStartOrEndOfDay(
                    (serviceUserList[position] as User).username!! + ";" + Constants.StartOrEndOfDayOperations.END_OF_DAY
                )
            }
        dialog.show()
    }

    fun showStartOrEndOfDayOperations() {
        // Runs first so the menu title read next reflects the current day state. That title alone
        // decides start versus end.
        checkDayEndState()
        val isDayStart = navigationView!!.menu.findItem(R.id.menu_dayend).title == LoginActivity.getStringResources().getString(R.string.menu_daystart)
        try {
            var isOpenedTableExisting = false
            for (table in tableService.tableList) {
                // A null statusCode throws here, and the Throwable handler below reports it, so no
                // dialog is shown.
                val tableStatusCode = table.statusCode!!
                if (tableStatusCode != Constants.MealTableStatusCode.EMPTY.code) {
                    isOpenedTableExisting = true
                    break
                }
            }
            var unCollectedPocketOrderPresent = false
            for (order in orderService.orderList) {
                // A pocket order blocks the day change only when it is not deleted, not completed
                // and has no payment. A null and an empty paymentList are treated alike.
                if (order.orderType == Constants.OrderType.POCKET_ORDER.code
                    && (order.orderState != Constants.OrderState.DELETED.code
                    && (order.paymentList == null || order.paymentList.size == 0)
                    && order.orderState != Constants.OrderState.ORDER_COMPLETED.code)
                ) {
                    unCollectedPocketOrderPresent = true
                    break
                }
            }

            val alertDialogBuilder = AlertDialog.Builder(
                this@ServiceUserActivity, R.style.AlertDialogTheme
            )
            if (!isOpenedTableExisting && !unCollectedPocketOrderPresent) {
                val view = layoutInflater.inflate(R.layout.start_end_of_day, null)
                alertDialogBuilder.setView(view)
                val closeTableMessageTextView = view.findViewById<TextView>(R.id.txtMessage)
                val okButton = view.findViewById<Button>(R.id.confirm_button)
                val cancelButton = view.findViewById<Button>(R.id.cancel_button)
                okButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
                closeTableMessageTextView.text = (if (isDayStart) getString(R.string.BeginofDay) else getString(
                    R.string.EndofDay
                ))
                    .plus("" + "  " + getString(R.string.Cont_Text))
                val closeDialog = alertDialogBuilder.create()
                okButton.setOnClickListener {
                    // Reads the menu title again at click time instead of reusing isDayStart, so
                    // the choice follows the title as it is when OK is pressed.
                    val isEndOfDay = (navigationView!!.menu.findItem(R.id.menu_dayend).title == LoginActivity.getStringResources()
                        .getString(R.string.menu_dayend))
                    if (isEndOfDay) {
                        serviceUserList = orderService.activeServiceUserList as ArrayList<User>
                        // The user picker appears only when all of these hold: not fast login, at
                        // least one active service user, show_user_for_start_or_end_of_day is not
                        // NO, and at least two waiter names on paid and active orders. Otherwise
                        // the current user's own name is passed as the action.
                        if (!isFastLogin && serviceUserList != null && serviceUserList!!.size >= 1
                            && !((LoginActivity.getStringResources()
                                .getString(R.string.show_user_for_start_or_end_of_day) == Constants.NO) || (orderService.waiterUserNameListForThePayedAndActiveOrder.count() < 2))
                        ) {
                            closeDialog.dismiss()
                            showSelectServiceUserForPasswordDialog(serviceUserList as ArrayList<*>)
                        } else {
                            closeDialog.dismiss()
                            showPasswordDialogForStartOrEndOfDay(currentUser.username!!)
                        }
                    } else {
                        closeDialog.dismiss()
                        // Start of day asks for no password and passes empty action and password
                        // strings.
                        callStartOrEndOfDay("", "")
                    }
                }
                cancelButton.setOnClickListener { closeDialog.dismiss() }
                closeDialog.show()
            } else {
                val view = layoutInflater.inflate(R.layout.dialog_1button, null)
                alertDialogBuilder.setView(view)
                val closeTableMessageTextView = view.findViewById<TextView>(R.id.txtMessage)
                val okButton = view.findViewById<Button>(R.id.confirm_button)
                okButton.text = LoginActivity.getStringResources().getString(R.string.ok)

                // When both conditions hold, the table message wins.
                if (isOpenedTableExisting) {
                    closeTableMessageTextView.text =
                        LoginActivity.getStringResources().getString(R.string.tablerorderalert1) + "\n" + LoginActivity.getStringResources()
                            .getString(R.string.tablerorderalert2)
                } else {
                    closeTableMessageTextView.text =
                        LoginActivity.getStringResources().getString(R.string.courierorderalert1) + "\n" + LoginActivity.getStringResources()
                            .getString(R.string.tablerorderalert2)
                }

                val closeDialog: Dialog = alertDialogBuilder.create()
                closeDialog.setCancelable(false)

                okButton.setOnClickListener { closeDialog.dismiss() }

                closeDialog.show()
            }
        } catch (e: Throwable) {
            log.error("showStartOfDayDialog error. " + Util.getErrorAndShowMsg(e, this))
        }
        // Sits outside the try, so this event is logged on every call, whether the dialog was
        // refused, cancelled or failed. "state" is always true.
        val bundle = Bundle()
        bundle.putBoolean("state", true)
        FirebaseAnalytics.getInstance(applicationContext).logEvent(
            "cashRegister_day_end",
            bundle
        )
    }

    /**
     * Only refreshes lastClickTime, the same stamp that touches set.
     */
    final override fun startIdleState() {
        AppData.lastClickTime = System.currentTimeMillis()
    }
}
