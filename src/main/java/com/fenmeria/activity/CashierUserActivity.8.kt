package com.fenmeria.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.os.RemoteException
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import com.bupos.BuildConfig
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
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.ReposException
import com.fenmeria.model.User
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.concurrent.Executors

import org.slf4j.LoggerFactory

class CashierUserActivity: IdleStateCheckFragmentAppCompactActivity(),NavigationView.OnNavigationItemSelectedListener,
        WaiterActionObserver, KitchenActionObserver, CashRefreshObserver, CloudSyncActivityObserver, ChatObserver,
    CloudAdmonitionObserver, NotificationWarnObserver, InternetConnectionObserver,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    lateinit var navigationView: NavigationView

    lateinit var orderService: OrderService
    lateinit var userService: UserService
    lateinit var tableService: TableService
    lateinit var settingsService: SettingsService

    @JvmField
    var usercurrent: User? = null



    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        // Save nothing
        state.clear()
    }

    override fun onStart() {
        val startTime = System.currentTimeMillis()
        AppData.isActivityActive = true

        if(BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.description) || BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)){

            if ((settingsService as SettingsServiceImpl).getValue("WORK_US") == null) {
                val orderCount = (settingsService as SettingsServiceImpl).orderCount
                if (orderCount>160){
                    (settingsService as SettingsServiceImpl).insertOrUpdate("WORK_US", "1")
                }
            }
        }

        val totalTime = System.currentTimeMillis() - startTime
        log.info("kaan onStart" + totalTime + "ms")
    }

    override fun onStop() {
        AppData.isActivityActive = false
        super.onStop()

        log.info("im in cashregister onStop")
        if(timer != null) timer!!.cancel()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        AppData.lastClickTime = System.currentTimeMillis()
        super.onTouchEvent(event)
        return false
    }

    override fun onUserInteraction() {
        AppData.lastClickTime = System.currentTimeMillis()
        super.onUserInteraction()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        CashRegisterScreenSaver.isFocused = hasFocus
    }

    fun playBeep() {
        val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var r = MediaPlayer()
        try {
            r.setDataSource(this, notification!!)
            r.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
            r.prepare()
            if(r.isPlaying){
                r.stop()
                r.release()
                r = MediaPlayer()
            }
            r.setVolume(1F, 1F)
            r.start()
        } catch(e: IOException) {
            logger.recordException("playBeep", Util.getErrorMsg(e), e)
        }

    }


    fun print(orderForm: Order, isClose: Boolean, isParagon: Boolean ) {

        val executor = Executors.newSingleThreadExecutor()
        executor.submit {
            try {
                var pd: PrintData? = null
                val ticketList = PrintData()

                if(isParagon) {
                    pd = printBill(orderForm, 1)
                    pd.reportName = parameters.TICKET_SALES_MODEL_NAME
                    ticketList.add(pd)
                    ticketList.add(pd)
                    ticketList.add(pd)
                    ticketList.add(printBill(orderForm, 2))

                    LauncherService.getInstance().stub!!(UtilityBase.REPORT_REQUEST)
                } else {
                    if(isClose) {
                        pd = printClose(orderForm,  true)
                        ticketList.add(pd)
                        ticketList.add(pd)
                        ticketList.add(pd)

                        LauncherService.getInstance().stub!!(UtilityBase.REPORT_REQUEST_CLOSE)
                    } else {
                        pd = printClose(orderForm,  false)
                        pd.isCancelReceipt = false
                        ticketList.add(pd)

                        LauncherService.getInstance().stub!!(UtilityBase.REPORT_REQUEST_OPEN)
                    }
                }

            } catch (e: RemoteException) {
                log.error("Category print, exception happened " +  e.message)
            }
        }

        executor.shutdown();
    }

    fun reportCustomMail(): Intent? {
        var intent: Intent? = null
        try {
            val date = Date()
            val month_date = SimpleDateFormat("yyyyMMddHHmmss")
            month_date.format(date)

            intent = sendCustomMail(date)

        } catch (t: Throwable) {
            val msg = "reportProblem error. " + Util.getErrorMsg(t)
            log.error(msg)
            throw ReposException(t.message)
        }

        return intent
    }


    override fun startIdleState() {
        AppData.lastClickTime = System.currentTimeMillis()
    }


    fun showChangePasswordDialog() {
        val drawerError = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(drawerError)
        val freeRAM: Double = (drawerError.availMem shr 20).toDouble()
        val memmessage = "Bellek Durumu $freeRAM"
        log.info(memmessage)

        try {
            val builder= AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val viii: View = layoutInflater.inflate(R.layout.dialog_change_password_material, null)
            val llCurrentPass=viii.findViewById<LinearLayout>(R.id.llCurrentPass)
            val txtCurrentPassword=viii.findViewById<EditText>(R.id.txtCurrentPassword)
            val tvNewPassword=viii.findViewById<TextView>(R.id.tvNewPassword)
            val tvNewPassword2=viii.findViewById<TextView>(R.id.tvNewPassword2)
            val txtNewPassword=viii.findViewById<EditText>(R.id.txtNewPassword)
            val txtNewPassword2=viii.findViewById<EditText>(R.id.txtNewPassword2)
            val confirm_button=viii.findViewById<Button>(R.id.confirm_button)
            val cancel_button=viii.findViewById<Button>(R.id.cancel_button)
            val reset_button=viii.findViewById<Button>(R.id.btnmidle)
            confirm_button.setText(LoginActivity.stringResources.getString(R.string.ok))
            cancel_button.setText(LoginActivity.stringResources.getString(R.string.cancel))
            reset_button.setText(LoginActivity.stringResources.getString(R.string.reset))

            val txtMessage=viii.findViewById<TextView>(R.id.txtMessage)
            builder.setView(viii)
            usercurrent = (userService as UserServiceImpl).getUser(AppData.user!!.username)

            if(usercurrent!!.password.equals(""))
            {
                llCurrentPass.visibility=View.GONE
                txtMessage.setText(LoginActivity.stringResources.getString(R.string.SetPassword));
                tvNewPassword.setText(LoginActivity.stringResources.getString(R.string.Hint_New_Password));
                tvNewPassword2.setText(LoginActivity.stringResources.getString(R.string.Hint_New_Password_Repeat));
                reset_button.visibility=View.INVISIBLE

            }
            else
            {
                llCurrentPass.visibility=View.VISIBLE
                txtMessage.setText(LoginActivity.stringResources.getString(R.string.ChangePassword));
                reset_button.visibility=View.VISIBLE

            }

            builder.setCancelable(false)
            val dialog = builder.create()
            confirm_button.setOnClickListener {
                if(ValidationUtil.isValidNullOrEmpty(txtCurrentPassword)
                    || ValidationUtil.isValidNullOrEmpty(txtNewPassword)
                    || ValidationUtil.isValidNullOrEmpty(txtNewPassword2)) {
                    Dialogs.showWarn(LoginActivity.stringResources.getString(R.string.warning),
                        LoginActivity.stringResources.getString(R.string.First_fill_in_the_blanks_then_click),
                        LoginActivity.stringResources.getString(R.string.ok), dialog, instance)

                } else {
                    try {

                        if (!(txtCurrentPassword.text.toString().equals(usercurrent!!.password) || usercurrent!!.password.equals(""))) {
                            Dialogs.showWarn(LoginActivity.stringResources.getString(R.string.warning),
                                LoginActivity.stringResources.getString(R.string.user_general_error15),
                                LoginActivity.stringResources.getString(R.string.ok), dialog, instance)
                        } else if (!txtNewPassword.text.toString().equals(txtNewPassword2.text.toString())) {
                            Dialogs.showWarn(LoginActivity.stringResources.getString(R.string.warning),
                                LoginActivity.stringResources.getString(R.string.user_general_error09),
                                LoginActivity.stringResources.getString(R.string.ok), dialog, instance)
                        } else if (txtNewPassword.text.toString().equals(txtCurrentPassword.text.toString())) {
                            Dialogs.showWarn(LoginActivity.stringResources.getString(R.string.warning),
                                LoginActivity.stringResources.getString(R.string.user_general_error10),
                                LoginActivity.stringResources.getString(R.string.ok), dialog, instance)
                        } else {
                            usercurrent!!.password = txtNewPassword.text.toString()
                            usercurrent!!.passChangedDate = java.sql.Date(System.currentTimeMillis())
                            userService.updateUser(usercurrent!!,usercurrent!!)

                            Dialogs.showMessage(LoginActivity.stringResources.getString(R.string.Attention),
                                LoginActivity.stringResources.getString(R.string.ChangePasswordSuccesfull),LoginActivity.stringResources.getString(R.string.ok),
                                android.R.drawable.ic_dialog_alert, dialog,instance)



                        }
                    } catch (e: Exception) {
                        log.info("change password error", e.message)
                    }
                }
            }

            reset_button.setOnClickListener {
                txtCurrentPassword.setText("")
                dialog.dismiss()
            }
            cancel_button.setOnClickListener {
                dialog.dismiss();
            }
            dialog.show()

        } catch (t: Throwable) {
            log.error("showChangePasswordDialog error. " + Util.getErrorAndShowMsg(t, this))
        }
    }

    fun showNotificationWarningDialog(notificationAction: String) {
        (settingsService as SettingsServiceImpl).insertOrUpdate("dontShowNotificationDialog", "NO")
        var builderr= AlertDialog.Builder(this, R.style.AlertDialogTheme)
        var viii: View = layoutInflater.inflate(R.layout.dialog_notification_warning, null)
        builderr.setView(viii)
        var txtMessage=viii.findViewById<TextView>(R.id.txtMessage)
        var btn_settings=viii.findViewById<Button>(R.id.btn_settings)
        var btn_ok=viii.findViewById<Button>(R.id.btn_ok)
        var cbxdontShowAgain=viii.findViewById<CheckBox>(R.id.cbxdontShowAgain)
        btn_settings.setText(LoginActivity.stringResources.getString(R.string.Option_Settings))
        btn_ok.setText(LoginActivity.stringResources.getString(R.string.ok))

        if(notificationAction.equals(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)) {
            txtMessage.setText(LoginActivity.stringResources.getString(R.string.notification_warn_dialog))
        } else {
            txtMessage.setText(LoginActivity.stringResources.getString(R.string.cloud_op_notification_warn_dialog))
        }

        var builder = builderr.create()
        builder.setCancelable(false)
        cbxdontShowAgain.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if(isChecked) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("dontShowNotificationDialog", "YES")
            } else {
                (settingsService as SettingsServiceImpl).insertOrUpdate("dontShowNotificationDialog", "NO")
            }
        }
        btn_settings.setOnClickListener {
            builder.dismiss()
            val intent = Intent(this@CashierUserActivity, SettingsActivity::class.java)
            startActivity(intent)
        }
        btn_ok.setOnClickListener {
            builder.dismiss()
        }
        builder.show()
    }


    fun showStartOrEndOfDayOperations() {
        val dayEnd = navigationView.menu.findItem(R.id.menu_dayend)
        val dayStart = dayEnd.title == LoginActivity.stringResources.getString(R.string.menu_daystart)

        try {
            var tableList = (tableService as TableServiceImpl).tableList
            var orderList=(orderService as OrderServiceImpl).orderList

            var isUnfishedPack = false; // gel at modunda siparis var mi kontrolu
            var isUnfishedTable = false; // siparis atilmis hatta yemis di mi

            for (order in orderList) {
                if (order.orderType == Constants.OrderType.POCKET_ORDER.getCode()) {
                    if (order.orderState != Constants.OrderState.DELETED.getCode()) {
                        if (order.paymentList == null || order.paymentList.size == 0) {
                            if( order.orderState != Constants.OrderState.ORDER_COMPLETED.getCode()) {
                                isUnfishedPack = true
                                break
                            }
                        }
                    }
                }
            }

            for (table in tableList) {
                if (table.statusCode != Constants.MealTableStatusCode.EMPTY.getCode()) {
                    isUnfishedTable = true
                    break
                }
            }

            var builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)


            if (isUnfishedTable || isUnfishedPack) {
                val viii = layoutInflater.inflate(R.layout.dialog_1button, null)
                builder.setView(viii)
                val txtMessage = viii.findViewById<TextView>(R.id.txtMessage)
                val confirm_button = viii.findViewById<Button>(R.id.confirm_button)
                confirm_button.setText(LoginActivity.stringResources.getString(R.string.ok))

                if (isUnfishedTable) {
                    val message1 = LoginActivity.stringResources.getString(R.string.tablerorderalert1)
                    val message2 = LoginActivity.stringResources.getString(R.string.tablerorderalert2)
                    val alertMessage = message1 + "\n" + message2

                    txtMessage.setText(alertMessage)
                } else {
                    val message1 = LoginActivity.stringResources.getString(R.string.courierorderalert1)
                    val message2 = LoginActivity.stringResources.getString(R.string.tablerorderalert2)
                    val alertMessage = message1 + "\n" + message2

                    txtMessage.setText(alertMessage)
                }
                val dialog: Dialog = builder.create()
                dialog.setCancelable(false)
                confirm_button.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            } else {

                val viii = layoutInflater.inflate(R.layout.start_end_of_day, null)
                builder.setView(viii)
                val txtMessage = viii.findViewById<TextView>(R.id.txtMessage)
                val confirm_button = viii.findViewById<Button>(R.id.confirm_button)
                val cancel_button = viii.findViewById<Button>(R.id.cancel_button)
                confirm_button.setText(LoginActivity.stringResources.getString(R.string.ok))
                cancel_button.setText(LoginActivity.stringResources.getString(R.string.cancel))
                txtMessage.setText((if (dayStart) getString(R.string.BeginofDay) else getString(R.string.EndofDay)) + "  " + getString(R.string.Cont_Text))



                val dialog = builder.create()
                confirm_button.setOnClickListener {

                    posEndDay()

                    dialog.dismiss()
                }
                cancel_button.setOnClickListener {

                    dialog.dismiss()
                }
                dialog.show()
            }

        } catch (t: Throwable) {
            log.error("showStartOfDayDialog error. " + Util.getErrorAndShowMsg(t, this))
        }


        val params= Bundle()
        params.putBoolean("state",true)

        var mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        mFirebaseAnalytics.logEvent("cashRegister_day_end",params)



    }




  companion object {
        @JvmField
        var timer: Timer? = null
        @JvmField
        val log = LoggerFactory.getLogger(CashierUserActivity::class.java)!!
        @JvmField
        val logger = LoggerUtil(CashierUserActivity::class.java)
    }

}
