package com.fenmeria.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import com.bupos.R
import com.google.android.material.navigation.NavigationView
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
import com.fenmeria.services.SettingsService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.VoteHelper
import com.fenmeria.util.cloudoperationsdialog.CloudOperationList
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CashierUserActivity : IdleStateCheckFragmentAppCompactActivity(), NavigationView.OnNavigationItemSelectedListener, WaiterActionObserver,KitchenActionObserver,CashRefreshObserver,
    CloudSyncActivityObserver,ChatObserver, CloudAdmonitionObserver,NotificationWarnObserver, InternetConnectionObserver, OnPreferenceStartFragmentCallback {

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(CashierUserActivity::class.java)
    }

    lateinit var settingsService: SettingsService
    lateinit var busWrapper: OttoBusWrapper
    lateinit var toolbar: Toolbar

    lateinit var drawer: DrawerLayout
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        var fragmentPosr  : Int =          -1
        if (id == R.id.menu_quickorders) {
            fragmentPosr = 8

        } else if (id == R.id.menu_tableorders) {
            fragmentPosr = 11

        } else if (id == R.id.menu_orders) {
            fragmentPosr = 0

        } else if (id == R.id.menu_onlinestore) {
            fragmentPosr = 17

        } else if (id == R.id.menu_stok) {
            fragmentPosr = 10

        } else if (id == R.id.menu_report) {
            fragmentPosr = 5

        } else if (id == R.id.menu_expense) {
            fragmentPosr = 15

        } else if (id == R.id.menu_customerman) {
            fragmentPosr = 9

        } else if (id == R.id.menu_rezervation) {
            fragmentPosr = 16

        } else if (id == R.id.menu_dayend) {
            fragmentPosr = 6

        } else if (id == R.id.menu_mealman) {
            fragmentPosr = 21

        } else if (id == R.id.menu_menuman) {
            fragmentPosr = 22

        } else if (id == R.id.menu_userman) {
            fragmentPosr = 23

        } else if (id == R.id.menu_stockman) {
            fragmentPosr = 24

        } else if (id == R.id.menu_tableman) {
            fragmentPosr = 25

        } else if (id == R.id.menu_restdata) {
            fragmentPosr = 26

        } else if (id == R.id.menu_dbman) {
            fragmentPosr = 27

        } else if (id == R.id.menu_sub) {
            fragmentPosr = 28

        } else if (id == R.id.menu_settings_cashier) {
            fragmentPosr = 2

        }

        // onayli ekrandan cikiyor
        if ((AppData.fragmentPos == 8 || AppData.fragmentPos == 1001 || AppData.fragmentPos ==  1000) && AppData.ORDER_CART_ITEM_LIST.size > 0) {

            // The confirmation dialog is shown only when leaving screen position 8, 1000 or 1001
            // while the order cart still holds items. The cart is not cleared here, so confirming
            // moves to the new screen and leaves the cart's contents as they are.
            val builder = AlertDialog.Builder(this,R.style.AlertDialogTheme)
            val dialogView = layoutInflater.inflate(R.layout.dialog_2button, null)
            builder.setView(dialogView)
            val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
            val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
            val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
            confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
            cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

            // Create the alert dialog
            val alertDialog = builder.create()

            confirmButton.setOnClickListener {
                // fragmentPosr is still -1 if the selected item matched none of the ids above, and
                // it is passed to displayView unchanged.
                displayView(fragmentPosr)
                alertDialog.dismiss()
            }

            cancelButton.setOnClickListener { alertDialog.dismiss() }

            // Show the alert dialog
            alertDialog.show()
        } else {
            // The partial and partial-paid lists are cleared only on this path, where no
            // confirmation is needed. When the user confirms in the dialog, these lists are kept.
            AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
            AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
            displayView(fragmentPosr)
        }

        // show() does not wait for an answer, so the drawer closes straight away on both paths,
        // while the dialog is still open.
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onNotificationCreatedFromCloudOperation() {
        if (settingsService.getValue("dontShowNotificationDialog") != null) {
            // When the setting is present, the warning is allowed only if its value is exactly
            // "NO". When the setting is absent, only the permission check and the time window
            // apply. The window is 15 * 60 * 1000 = 900000 ms.
            if (settingsService.getValue("dontShowNotificationDialog") == "NO" && (!checkIsNotificationAllowd()!! &&
                        ((System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000L)))) {
                // The timestamp is stored before the dialog is shown. Any further cloud
                // notification within the next 900000 ms therefore shows nothing.
                AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()

                showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
            }
        } else {
            if ((!checkIsNotificationAllowd()!! &&
                        ((System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000L)))) {
                AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()

                showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
            }
        }
    }

    override fun onOperationProcessed() {
        log.info("CashierUserActivity onOperationProcessed (no Internet Connection)")
        try {
            val builder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView: View = inflater.inflate(R.layout.dialog_cloud_connection_admonition, null)
            builder.setView(dialogView)

            // Create the AlertDialog instance
            val dialog = builder.create()



            val isNeverShowAgainCheckedStr = settingsService.getValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN")
            val checkboxDontShowAgain = dialogView.findViewById<CheckBox>(R.id.checkbox_never_show_again)
            // parseBoolean gives false for null or for any text other than "true" (case ignored),
            // so the box starts unchecked until a value has been saved.
            checkboxDontShowAgain.isChecked = java.lang.Boolean.parseBoolean(isNeverShowAgainCheckedStr)
            val okButton = dialogView.findViewById<Button>(R.id.btnOk)
            checkboxDontShowAgain.setOnCheckedChangeListener { buttonView, isChecked ->

                settingsService.setValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN", isChecked.toString())

            }
            okButton.setOnClickListener {

                dialog.dismiss()


            }
            // With cancel disabled, the OK button is the only way to close the dialog.
            dialog.setCancelable(false)




            dialog.show()
        } catch (e: Exception) {
            log.info("CashierUserActivity onOperationProcessed *showDialog ERROR -> " + e.cause)
            // The flag is cleared here only when building or showing the dialog throws.
            AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val activityManager =getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo ()
        activityManager.getMemoryInfo(memoryInfo)

        // shr(20) turns bytes into whole MiB before the conversion to Double, so there is never a
        // fractional part. For example, 3221225472 shr 20 = 3072.
        val result = memoryInfo.availMem.shr(20).toDouble()
        // Immersive mode is applied again each time an options item is selected.
        if(AppData.isImmerseModeEnable){
            val decorView: View = findViewById<View>(android.R.id.content).rootView
            GuiUtil.enableImmerseMode(decorView)

        }
        log.info("Bellek Durumu $result")

        return if (item.itemId == R.id.main_menu_action_item_report_bug) {
            log.info("main_menu_action_item_report_bug selected.")
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val dialogView = layoutInflater.inflate(R.layout.dialog_reportproblem, null)
            builder.setView(dialogView)
            val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
            val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
            val textmsg = dialogView.findViewById<EditText>(R.id.txterror)
            val radioGrup = dialogView.findViewById<RadioGroup>(R.id.radiomail)
            val cancelButton = dialogView.findViewById<Button>(R.id.btncancel)
            val txtKvkk = dialogView.findViewById<TextView>(R.id.txtKvk)

            val cbxKvkk = dialogView.findViewById<CheckBox>(R.id.cbxkvkk)
            val llOpenChat = dialogView.findViewById<LinearLayout>(R.id.cbxOpenChat_Layout)
            val cbxOpenChatCreateTicket = dialogView.findViewById<CheckBox>(R.id.cbxOpenChat)




            llOpenChat.visibility = View.VISIBLE

            confirmButton.text =  LoginActivity.getStringResources().getString(R.string.ok)
            cancelButton.text =  LoginActivity.getStringResources().getString(R.string.cancel)
            txtMessage.text =  LoginActivity.getStringResources().getString(R.string.reporterrortitle)


            // The value is 0 by default and becomes 1 when radio_yes is checked. When it is 1, the
            // stored user email is added to the report.
            var option_yes_no = intArrayOf(0)
            val alertDialog = builder.create()
            // The dialog is pinned to the top of the window and cannot be dismissed from outside,
            // so only the cancel or confirm button closes it.
            alertDialog.getWindow().setGravity(Gravity.TOP);
            alertDialog.setCancelable(false)
            txtKvkk.movementMethod = LinkMovementMethod.getInstance()
            val locale = Locale.getDefault()
            val urlString ="http://vendor.example/kvkk-aydinlatma-metni?lang=" +locale.language
            // Html.fromHtml builds the anchor. LinkMovementMethod, set above, makes it respond to
            // taps.
            txtKvkk.text = Html.fromHtml("<a href="+urlString+">" + LoginActivity.getStringResources().getString(R.string.kvkktext2) + "<a>") as Spannable

            AppData.isKvkkAccepted = java.lang.Boolean.parseBoolean(settingsService.getValue("IS_KVKK_ACCEPTED"))
            // The confirm button follows the checkbox only after a change. Its starting enabled
            // state comes from the layout.
            cbxKvkk.setOnCheckedChangeListener { buttonView, isChecked ->
                confirmButton.isEnabled = isChecked



            }
            cbxOpenChatCreateTicket.setOnCheckedChangeListener { buttonView, isChecked ->


            }
            radioGrup.setOnCheckedChangeListener { group, checkedId ->

                when (checkedId) {

                    R.id.radio_yes -> option_yes_no[0] = 1
                    R.id.radio_no -> option_yes_no[0] = 0
                }
            }

            confirmButton.setOnClickListener( View.OnClickListener {

                // Trimming removes spaces and control characters. A report that is empty after
                // trimming raises an alert and keeps the dialog open.
                val bugTxt = textmsg.text.toString().trim { it <= ' ' }
                if (bugTxt.isEmpty()) {
                    GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.emptyreport))
                    return@OnClickListener
                }
                try{
                    val vh = VoteHelper(this)
                    // The chat ticket, if requested, is opened before the report is sent.
                    if (cbxOpenChatCreateTicket.isChecked()) {
                        vh.openOrCreteTicket(this,bugTxt)
                    }
                    var msg = getUserAppAbout()
                    if(option_yes_no[0] === 1 ){
                        msg = msg + "\n(email)" + settingsService.getValue(USER_EMAIL)
                    } else if(option_yes_no[0] === 0){
                        msg =  getUserAppAbout()
                    }
                    msg += msg + "\n" + bugTxt
                    onReport(msg)

                }catch (e: Exception){
                    // If either step throws, the error is logged and shown, and the code still
                    // goes on to close the dialog and show the thanks toast.
                    log.error("Report Bugs error: " + Util.getErrorAndShowMsg(e, this))
                }
                alertDialog.dismiss()
                Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.raporTeşkkkurmessage), Toast.LENGTH_SHORT).show()
            })

            cancelButton.setOnClickListener { alertDialog.dismiss() }

            // Show the alert dialog
            alertDialog.show()
            true
        } else if (item.itemId == R.id.main_menu_action_item_about) {
            displayView(3)
            true
        }else if (item.itemId == R.id.main_menu_action_item_help) {
            displayView(12)
            true
        } else if (item.itemId == R.id.main_menu_action_item_share) {
            try {

                val shareIntent = Intent(android.content.Intent.ACTION_SEND)
                shareIntent.type = "text/plain"

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                if("buposPlay".equals(Constants.FlavorType.REPOS.description) ||"buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.description) || "buposPlay".equals(Constants.FlavorType.WAITER.description))
                    // The subject depends only on whether any of these three flavor descriptions
                    // equals the literal "buposPlay".
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Repos")
                else
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketPOS")
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT, LoginActivity.getStringResources().getString(R.string.shareApp) + " https://play.google.com/store/apps/details?id=com.bupos"
                            + "\n"
                )
                startActivity(
                    Intent.createChooser(
                        shareIntent,
                        LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)
                    )
                )
            } catch (e: Exception) {

            }
            true
        }else if (item.itemId == R.id.main_menu_action_evaluate) {
            val vh = VoteHelper(this)

            vh.dialogReview(false)
            true
        } else if (item.itemId == R.id.main_menu_action_work_with_us) {
            try {

                val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
                val inflater = LayoutInflater.from(this)
                val dialogView: View = inflater.inflate(R.layout.dialog_work_with_us, null)
                val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
                val edtmsg1 = dialogView.findViewById<EditText>(R.id.edtmsg1)
                val edtmsg2 = dialogView.findViewById<EditText>(R.id.edtmsg2)
                val edtmsg3 = dialogView.findViewById<EditText>(R.id.edtmsg3)
                val llmsg1 = dialogView.findViewById<LinearLayout>(R.id.llmsg1)
                val llmsg2 = dialogView.findViewById<LinearLayout>(R.id.llmsg2)
                val llmsg3 = dialogView.findViewById<LinearLayout>(R.id.llmsg3)
                val cbx1 = dialogView.findViewById<CheckBox>(R.id.cbx1)
                val cbx2 = dialogView.findViewById<CheckBox>(R.id.cbx2)
                val cbx3 = dialogView.findViewById<CheckBox>(R.id.cbx3)
                val txt3 = dialogView.findViewById<TextView>(R.id.txt3)

                if("buposPlay".equals( Constants.FlavorType.BUPOS.description) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)){
                    // Which body text is used depends only on whether either flavor description
                    // equals the literal "buposPlay".
                    txt3?.text =  LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_M)
                } else{
                    txt3?.text =  LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_R)
                }

                builder.setView(dialogView)
                builder.setCancelable(false)

                // Create the AlertDialog instance
                val alertDialog = builder.create()

                // Each checkbox controls whether its own message section is visible.
                cbx1.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked === true) {
                        llmsg1.visibility = View.VISIBLE
                    } else {
                        llmsg1.visibility = View.GONE
                    }
                }
                cbx2.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked === true) {
                        llmsg2.visibility = View.VISIBLE
                    } else {
                        llmsg2.visibility = View.GONE
                    }
                }
                cbx3.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked === true) {
                        llmsg3.visibility = View.VISIBLE
                    } else {
                        llmsg3.visibility = View.GONE
                    }
                }
                confirmButton.setOnClickListener {
                    val dtms =
                        UserDatagram((settingsService.getValue(USER_EMAIL) != null) || (settingsService.getValue(USER_PHONE) != null),
                            settingsService.getValue(USER_EMAIL), settingsService.getValue(USER_PHONE), settingsService.getValue(USER_NAME))
                    // A message is filled in only for a checked box. For an unchecked box, the
                    // UserDatagram keeps its own default value.
                    if (cbx1.isChecked === true) {
                        dtms.msg1 = edtmsg1!!.text.toString().trim { it <= ' ' }
                    }
                    if (cbx2.isChecked === true) {
                        dtms.msg2 = edtmsg2!!.text.toString().trim { it <= ' ' }
                    }
                    if (cbx3.isChecked === true) {
                        dtms.msg3 = edtmsg3!!.text.toString().trim { it <= ' ' }
                    }

                    onJoinUsRequest(dtms)
                    alertDialog.dismiss()
                    Util.showAlertDialog(this,  LoginActivity.getStringResources().getString(R.string.credit_alert_msg))

                }
                cancelButton.setOnClickListener { alertDialog.dismiss() }

                // Show the alert dialog
                alertDialog.show()

            } catch (e: Throwable) {

                // Any Throwable raised while building the dialog is logged, and the item is still
                // reported as handled.
                log.error("dialogReview error: " + Util.getErrorAndShowMsg(e, this))
            }

            true
        } else if (item.itemId == R.id.main_menu_action_chat){
            GuiUtil.openChatActivity(this, settingsService)
            true
        }
        else if (item.itemId == R.id.main_menu_action_item_chat) {

            GuiUtil.openChatActivity(this, settingsService)
            true
        }else if (item.itemId == R.id.main_menu_cloud_no_connection_icon) {
            val dialog = CloudOperationList()
            // The list is opened as a dialog fragment on a new transaction under the tag
            // "CLOUD_OPERATION_LIST".
            dialog.show(supportFragmentManager.beginTransaction(), "CLOUD_OPERATION_LIST")
            true
        } else if (item.itemId == R.id.main_menu_cloud_connected_icon) {

            GuiUtil.showAlert(this,  LoginActivity.getStringResources().getString(R.string.userDataSystem))

            true
        }  else  {
            log.error("UNHANDELED itemId(" + item.itemId + ")")
            // Items not handled here fall through to the superclass, and its result is returned.
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        log.info("onpause")

        // Events from the bus stop reaching this activity once it is paused.
        busWrapper.bus.unregister(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val activityManager =getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo ()
        activityManager.getMemoryInfo(memoryInfo)

        val result = memoryInfo.availMem.shr(20).toDouble()
        log.info("Bellek Durumu $result")
    }

    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new Fragment
        val extras = pref.extras
        val fragmentManager: FragmentManager = supportFragmentManager
        // The class named by pref.fragment is instantiated through the fragment factory. The !!
        // throws if the preference names no fragment.
        val fragment: Fragment = fragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment!!
        )
        // The preference's extras become the new fragment's arguments.
        fragment.arguments = extras
        // This lets the new fragment reach the caller through targetFragment, with request code 0.
        fragment.setTargetFragment(caller, 0)
        // Replace the existing Fragment with the new Fragment
        AppData.fragmentPos = 31
        val view = toolbar.rootView

        // Adding the transaction to the back stack lets Back return to the calling preference
        // screen.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frame_container, fragment, null)
            .addToBackStack(null)
            .commit()

        // Returning true tells the preference library the navigation is handled, so it does not
        // run its own fragment transaction.
        return true
    }
}
