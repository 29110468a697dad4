package com.fenmeria.activity

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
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
import com.fenmeria.services.CallPopupService
import com.fenmeria.services.InternetConnectivityService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.GmailHelper
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.VoteHelper
import com.fenmeria.util.cloudoperationsdialog.CloudOperationList
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Main activity for service users. Drawer and options-menu choices become numeric positions for
 * displayView. It also acts as the receiver for cash, chat, cloud and notification callbacks.
 */
class ServiceUserActivity : IdleStateCheckFragmentAppCompactActivity(), NavigationView.OnNavigationItemSelectedListener, CashRefreshObserver, WaiterActionObserver, KitchenActionObserver, CloudSyncActivityObserver, ChatObserver, CloudAdmonitionObserver, InternetConnectionObserver, NotificationWarnObserver, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    lateinit var busWrapper: OttoBusWrapper
    lateinit var drawer: DrawerLayout
    lateinit var dialog: AlertDialog
    lateinit var settingsService: SettingsService
    lateinit var toolbar : Toolbar







    public override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // A menu item not listed below leaves pos at -1, and -1 is still passed to displayView.
        var pos = -1
        when (menuItem.itemId) {
            R.id.menu_orders -> pos = 0
            R.id.menu_quickorders -> pos = 8
            R.id.menu_tableorders -> pos = 11
            R.id.menu_onlinestore -> pos = 17
            R.id.menu_customerman -> pos = 9
            R.id.menu_dayend -> pos = 6
            R.id.menu_sub -> {
                enqueueImmediateSubscriptionCheck()
                pos = 28
            }
            R.id.menu_report -> pos = 5
            R.id.menu_userman -> pos = 23
            R.id.menu_stockman -> pos = 24
            R.id.menu_tableman -> pos = 25
            R.id.menu_restdata -> pos = 26
            R.id.menu_settings_admin -> pos = 29
            R.id.menu_settings_cashier -> pos = 30
            R.id.menu_additional_apps -> pos = 33
            R.id.menu_expense -> pos = 15
            R.id.menu_menuman -> pos = 22
            R.id.menu_stok -> pos = 10
            R.id.menu_mealman -> pos = 21
            R.id.menu_rezervation -> pos = 16
            R.id.menu_dbman -> pos = 27
        }

        // Positions 8, 1000 and 1001 with a non-empty cart ask for confirmation before leaving.
        // Any other case clears both partial lists and navigates at once. ORDER_CART_ITEM_LIST
        // itself is not cleared on either path.
        if ((AppData.fragmentPos == 8 || AppData.fragmentPos == 1000 || AppData.fragmentPos == 1001) && AppData.ORDER_CART_ITEM_LIST.size > 0) {

            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val v = layoutInflater.inflate(R.layout.dialog_2button, null)
            builder.setView(v)
            val txtmsg : TextView = v.findViewById(R.id.txtMessage)
            val btnok : Button = v.findViewById(R.id.confirm_button)
            val btncancel : Button = v.findViewById(R.id.cancel_button)
            btnok.text = LoginActivity.getStringResources().getString(R.string.ok)
            btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtmsg.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

            // This local shadows the dialog property, which is left unchanged here.
            val dialog = builder.create()

            // OK runs in this order: clear the partial lists, show the new position, dismiss, then
            // start the waiter or sales activity depending on AppData.isWaiterActivity.
            btnok.setOnClickListener {
                run {
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
                    displayView(pos)
                    dialog.dismiss()
                    if (AppData.isWaiterActivity)
                    {
                        val intent = Intent(this, TableOrdersActivity::class.java)
                        startActivity(intent)
                    }
                    else{
                        val intent = Intent(this, SalesActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
            btncancel.setOnClickListener {
                run {
                    dialog.dismiss()
                }
            }
            dialog.show()
        } else {
            AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
            AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
            displayView(pos)
        }

        // This runs as soon as the dialog is shown, not after the user answers. The drawer closes
        // either way, and true is returned before any choice is made.
        drawer.closeDrawer(GravityCompat.START)
        return true
    }






    fun enqueueImmediateSubscriptionCheck() {
        try {
            Util.log("cashregister checked the subscription")
            val ctx = applicationContext as Context
            val request = OneTimeWorkRequest.Builder(CloudBackupWorker::class.java)
                .setConstraints(CloudBackupWorker.getConstraints())
                .setBackoffCriteria(BackoffPolicy.LINEAR, CloudBackupWorker.BACKOFF_DELAY, TimeUnit.SECONDS)
                .addTag("checksubscription").build()
            // REPLACE on the unique name "checkSubscription" cancels any pending or running check
            // before queuing this one, so repeated taps leave a single request. Retries back off
            // linearly from CloudBackupWorker.BACKOFF_DELAY seconds.
            WorkManager.getInstance(ctx).enqueueUniqueWork("checkSubscription", ExistingWorkPolicy.REPLACE, request)
        } catch (e: Exception) {
            // Failures are logged and shown to the user but not rethrown, so the caller still
            // navigates to position 28.
            log.error("checkSubscription error: " + Util.getErrorAndShowMsg(e, this))
        }

    }

     


    override fun onCashRefreshCalled(todo: String) {
        log.info("onCashRefreshCalled $todo")
        if (todo.equals("CHECK_USER")) {
            if (!AppData.roleCode.equals(Constants.RoleCode.CASH_REGISTER.description)) {
                GuiUtil.showErrorAlertDialog( getString(R.string.warning),getString(R.string.i18n_message_no_auth_for_cashaction), this)
            } else if (AppData.isWaiterActivity) {
                displayView(11)
            } else {
                displayView(0)
            }
        } else {
            displayView(11)
        }
    }

    override fun onWaiterActionCalled(ref: Any, cmd: Float) {}

    override fun onWaiterActionCalledbyPopup(cmd: String, filtertext: CharSequence) {}

    override fun onKitchenActionRegistered(action: String, facComment: String) {}

    override fun showNotificationWarningDialog(mSource: String){
        mSource.ifNotNull { i18nNotificationWarnSource ->

            if (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000 ){
            // The key checked for presence here is the literal "dontShowNotificationDialog", while
            // the value compared to "NO" comes from the Constants key. If the literal key has no
            // stored value, the else branch shows the warning without consulting the preference at
            // all.
            if ((settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog") != null){
                if( settingsService.getValue(Constants.DisplaySettings.DontShowNotificationDialog.description).equals("NO")) // only when the user has not turned the dialog off
                {
                    if (!checkIsNotificationAllowd()!!) {
                        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        val v = layoutInflater.inflate(R.layout.dialog_checkbox_ok, null)
                        val llMainTitle = v.findViewById<LinearLayout>(R.id.llMainTitle)
                        val llMainBody = v.findViewById<LinearLayout>(R.id.llMainBody)
                        val ivMainImage = v.findViewById<ImageView>(R.id.ivMainImage)
                        val checkBoxIsOkSelected = v.findViewById<AppCompatCheckBox>(R.id.checkbox_ok)
                        val btnok = v.findViewById<Button>(R.id.btnOk)

                            (llMainTitle as LinearLayout).visibility = View.VISIBLE
                            ivMainImage.visibility = View.VISIBLE
                            val myTitlefilteredText = Util.toSpannedFromHtml(getString(R.string.warning))

                            val myTitleFilteredTextView = TextView(this)
                            myTitleFilteredTextView.text = myTitlefilteredText
                            val myTitleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            myTitleParams.gravity = Gravity.CENTER
                            myTitleFilteredTextView.layoutParams = myTitleParams
                            myTitleFilteredTextView.setTypeface(null, Typeface.BOLD)
                            myTitleFilteredTextView.textSize = 22f

                            llMainTitle.addView(myTitleFilteredTextView)


                            val filteredText = Util.toSpannedFromHtml(mSource)
                            val tvFilteredTextView = TextView(this)
                            tvFilteredTextView.text = filteredText
                            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            params.gravity = Gravity.CENTER
                            tvFilteredTextView.layoutParams = params

                            // Detaching llMainBody and adding it back puts it after every other
                            // child of its parent. When it has no parent, it is only filled.
                            val layoutParent = (llMainBody as ViewGroup).parent as ViewGroup?
                            layoutParent?.removeView(llMainBody)
                            llMainBody.addView(tvFilteredTextView)
                            if (layoutParent != null) {
                                layoutParent.addView(llMainBody)
                            }

                        builder.setView(v)
                        // Not cancelable, so btnOk is the only way to close the dialog.
                        builder.setCancelable(false)

                        // This assigns the dialog property. onChatActionCalled reads that
                        // property, and reading it before any assignment throws
                        // UninitializedPropertyAccessException.
                        dialog = builder.create()

                        // The preference is written on every toggle, not when OK is pressed.
                        // Checking and then unchecking leaves "NO" stored.
                        checkBoxIsOkSelected.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (isChecked) {
                                settingsService.insert(Constants.DisplaySettings.DontShowNotificationDialog.description, "YES")
                            } else {
                                settingsService.insert(Constants.DisplaySettings.DontShowNotificationDialog.description, "NO")
                            }
                        }

                        btnok.setOnClickListener{view ->
                            run {
                                dialog.dismiss()
                            }
                        }
                        dialog.show()
                        AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                    }
                }
            }
            else{
                if (!checkIsNotificationAllowd()!!) {
                    val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    val v = layoutInflater.inflate(R.layout.dialog_checkbox_ok, null)
                    val llMainTitle = v.findViewById<LinearLayout>(R.id.llMainTitle)
                    val llMainBody = v.findViewById<LinearLayout>(R.id.llMainBody)
                    val ivMainImage = v.findViewById<ImageView>(R.id.ivMainImage)
                    val checkBoxIsOkSelected = v.findViewById<AppCompatCheckBox>(R.id.checkbox_ok)
                    val btnok = v.findViewById<Button>(R.id.btnOk)

                    (llMainTitle as LinearLayout).visibility = View.VISIBLE
                    ivMainImage.visibility = View.VISIBLE
                    val myTitlefilteredText = Util.toSpannedFromHtml(getString(R.string.warning))

                    val myTitleFilteredTextView = TextView(this)
                    myTitleFilteredTextView.text = myTitlefilteredText
                    val myTitleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    myTitleParams.gravity = Gravity.CENTER
                    myTitleFilteredTextView.layoutParams = myTitleParams
                    myTitleFilteredTextView.setTypeface(null, Typeface.BOLD)
                    myTitleFilteredTextView.textSize = 22f

                    llMainTitle.addView(myTitleFilteredTextView)


                    val filteredText = Util.toSpannedFromHtml(mSource)
                    val tvFilteredTextView = TextView(this)
                    tvFilteredTextView.text = filteredText
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    tvFilteredTextView.layoutParams = params

                    val layoutParent = (llMainBody as ViewGroup).parent as ViewGroup?
                    layoutParent?.removeView(llMainBody)
                    llMainBody.addView(tvFilteredTextView)
                    if (layoutParent != null) {
                        layoutParent.addView(llMainBody)
                    }

                    builder.setView(v)
                    builder.setCancelable(false)

                    dialog = builder.create()

                    checkBoxIsOkSelected.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            settingsService.insert(Constants.DisplaySettings.DontShowNotificationDialog.description, "YES")
                        } else {
                            settingsService.insert(Constants.DisplaySettings.DontShowNotificationDialog.description, "NO")
                        }
                    }

                    btnok.setOnClickListener{view ->
                        run {
                            dialog.dismiss()
                        }
                    }
                    dialog.show()
                    AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                }
            }
            }
        }
    }

    override fun onChatActionCalled(cmd: String, chatContent: Any) {
        MobileChatActivity.onChatActionCalled(cmd, chatContent, dialog, this)
    }

    override fun onNotificationCreatedFromCloudOperation() {
        if ((settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog") != null){
            if( (settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog").equals("NO")) // only when the user has not turned the dialog off
            {
                if (!checkIsNotificationAllowd()!! && System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000 )
                {
                    // The timer is stamped before calling showNotificationWarningDialog, which
                    // runs its own 15-minute check against that same timer. Another cloud
                    // notification within the next 15 minutes is therefore not passed on from
                    // here.
                    AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                    showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
                }
            }
        } else {
            if (!checkIsNotificationAllowd()!! && System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000 )
            {
                AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
            }
        }
    }

    override fun onOperationProcessed() {
        log.info("ServiceUserActivity onOperationProcessed (no Internet Connection)")
        try {
            val alertDialogBuilder = AlertDialog.Builder(this)
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cloud_connection_admonition, null)
            alertDialogBuilder.setView(dialogView)
            val alertDialog = alertDialogBuilder.create()
            val neverShowAgain = (settingsService as SettingsServiceImpl).getValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN")
            val neverShowAgainCheckBox = dialogView.findViewById<CheckBox>(R.id.checkbox_never_show_again)
            // Any stored value other than "true" (case-insensitive) leaves the box unchecked. The
            // dialog is shown whatever the stored value is.
            neverShowAgainCheckBox.isChecked = neverShowAgain.toBoolean()
            val okButton = dialogView.findViewById<Button>(R.id.btnOk)
            neverShowAgainCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    (settingsService as SettingsServiceImpl).insert("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN", true.toString())
                } else {
                    (settingsService as SettingsServiceImpl).insert("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN", false.toString())
                }
            }
            okButton.setOnClickListener {
                alertDialog.dismiss()
            }
            alertDialog.setCancelable(false)
            alertDialog.show()

        } catch (e: Exception) {
            log.info("ServiceUserActivity onOperationProcessed *showDialog ERROR -> " + e.cause)
            // Resetting the flag after a failed show lets a later call try again. The success path
            // does not touch it.
            AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
        }
    }


    override fun onOptionsItemSelected(mnu: MenuItem): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // shr 20 divides bytes by 1,048,576 and drops the remainder before the conversion. For
        // example, 3,221,225,472 bytes gives 3072.0 and 1,572,864 bytes gives 1.0.
        val availableMegs: Double = (memoryInfo.availMem shr 20).toDouble()
        if (AppData.isImmerseModeEnable){
            // Immersive mode is re-applied on every options-menu selection, before the selected
            // item is handled.
            GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)
        }

        log.info("Bellek Durumu $availableMegs")

        if (mnu.itemId == R.id.main_menu_action_item_report_bug) {

            log.info("main_menu_action_item_report_bug selected.")

            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val v = layoutInflater.inflate(R.layout.dialog_reportproblem, null)
            builder.setView(v)
            val txtmsg : TextView = v.findViewById(R.id.txtMessage)

            val btnok : Button = v.findViewById(R.id.confirm_button)
            val txterror : EditText = v.findViewById(R.id.txterror)
            val radioGroup: RadioGroup = v.findViewById(R.id.radiomail)
            val btncancel : Button = v.findViewById(R.id.btncancel)
            val txtKvkk : TextView = v.findViewById(R.id.txtKvk)
            val cbxkvkk : CheckBox = v.findViewById(R.id.cbxkvkk)
            val layout : LinearLayout = v.findViewById(R.id.cbxOpenChat_Layout)
            val cbxOpenChat : CheckBox = v.findViewById(R.id.cbxOpenChat)


            layout.visibility = View.VISIBLE

            btnok.text = LoginActivity.getStringResources().getString(R.string.ok)
            btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtmsg.text = (LoginActivity.getStringResources().getString(R.string.reporterrortitle))

            // Holds the checked radio button's view id, not an index. It stays 0 if the user never
            // selects one, and 0 is what sendReportError then receives.
            var selectRadio  = intArrayOf(0)

            val dialog = builder.create()
            // The window is non-null once create() has returned, which is what !! relies on.
            // Gravity.TOP pins the report dialog to the top of the screen.
            dialog.window!!.setGravity(Gravity.TOP)
            // Not cancelable, so only the OK and cancel buttons close the report dialog.
            dialog.setCancelable(false)
            txtKvkk.movementMethod = LinkMovementMethod.getInstance()
            txtKvkk.text = Html.fromHtml("<a href=http://vendor.example/kvkk-aydinlatma-metni?lang=${Locale.getDefault().language}>" + LoginActivity.getStringResources().getString(R.string.kvkktext2) + "<a>") as Spannable

            // The stored acceptance only updates AppData. OK's enabled state follows cbxkvkk
            // alone, starting from whatever the layout sets.
            AppData.isKvkkAccepted  = ((settingsService as SettingsServiceImpl).getValue("IS_KVKK_ACCEPTED")).toBoolean()
            cbxkvkk.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    btnok.isEnabled = true
                } else {
                    btnok.isEnabled = false
                }
            }

            cbxOpenChat.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    cbxOpenChat.text = LoginActivity.getStringResources().getString(R.string.chatSendError)
                } else {
                    cbxOpenChat.text = LoginActivity.getStringResources().getString(R.string.cbxOpenChatError)
                }
            }

            radioGroup.setOnCheckedChangeListener { group, checkedId -> selectRadio[0] = checkedId }

            btnok.setOnClickListener {
                run {
                    // With the chat box checked, the typed error text and radio choice are not
                    // sent. Chat opens instead.
                    if (cbxOpenChat.isChecked)
                    {
                        (this as Activity).setTheme(R.style.Theme_MaterialComponents_Light);
                        GuiUtil.openChatActivity(this, settingsService)
                        dialog.dismiss()
                    }
                    else{
                    val mailHelper = GmailHelper()
                    mailHelper.sendReportError(
                        this, selectRadio[0], txterror.text.toString(), findViewById<View>(android.R.id.content).rootView
                    )
                    dialog.dismiss()
                    }
                }
            }
            btncancel.setOnClickListener {
                run {
                    dialog.dismiss()
                }
            }
            dialog.show()

        } else if (mnu.itemId == R.id.main_menu_action_item_about) {
            displayView( 3)
        } else if (mnu.itemId == R.id.main_menu_action_item_help) {
            displayView( 12)
        } else if (mnu.itemId == R.id.main_menu_action_item_share) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // Both sides are fixed strings, so the subject chosen here never changes at
                // runtime.
                if ("buposPlay".equals(Constants.FlavorType.REPOS.description) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Repos")
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "MarketPOS")
                }
                intent.putExtra(Intent.EXTRA_TEXT, LoginActivity.getStringResources().getString(R.string.shareApp) + " https://play.google.com/store/apps/details?id=com.bupos" + "\n")
                startActivity(Intent.createChooser(intent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
            } catch (e: Exception) {

            }
        } else if (mnu.itemId == R.id.main_menu_action_evaluate) {
            val voteHelper = VoteHelper(this)
            voteHelper.dialogReview(false)
        } else if (mnu.itemId == R.id.main_menu_action_work_with_us) {
            try {
                val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                val v = LayoutInflater.from(this).inflate(R.layout.dialog_work_with_us, null)
                val btnok: Button = v.findViewById(R.id.confirm_button)
                val btncancel: Button = v.findViewById(R.id.cancel_button)
                val edtmsg1: EditText = v.findViewById(R.id.edtmsg1)
                val edtmsg2: EditText = v.findViewById(R.id.edtmsg2)
                val edtmsg3: EditText = v.findViewById(R.id.edtmsg3)
                val ll1: LinearLayout = v.findViewById(R.id.llmsg1)
                val ll2: LinearLayout = v.findViewById(R.id.llmsg2)
                val ll3: LinearLayout = v.findViewById(R.id.llmsg3)
                val cbx1: CheckBox = v.findViewById(R.id.cbx1)
                val cbx2: CheckBox = v.findViewById(R.id.cbx2)
                val cbx3: CheckBox = v.findViewById(R.id.cbx3)
                val txt3: TextView = v.findViewById(R.id.txt3)
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                    txt3.text = LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_M)
                } else {
                    txt3.text = LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_R)
                }


                builder.setView(v)
                builder.setCancelable(false)
                val dialog = builder.create()
                cbx1.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        ll1.visibility = View.VISIBLE
                    } else {
                        ll1.visibility = View.GONE
                    }
                }
                cbx2.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        ll2.visibility = View.VISIBLE
                    } else {
                        ll2.visibility = View.GONE
                    }
                }

                cbx3.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        ll3.visibility = View.VISIBLE
                    } else {
                        ll3.visibility = View.GONE
                    }
                }

                btnok.setOnClickListener {
                    run {
                        dialog.dismiss()
                        // The dialog is dismissed first. The field values are read after that from
                        // views that still exist, so the typed text is still available.
                        val mailHelper = GmailHelper()
                        mailHelper.sendWorkWithUs(this, cbx1, edtmsg1.text.toString(), cbx2, edtmsg2.text.toString(), cbx3, edtmsg3.text.toString(), findViewById<View>(android.R.id.content).rootView )
                    }
                }
                btncancel.setOnClickListener {
                    run {
                        dialog.dismiss()

                    }
                }
                dialog.show()
            }
            catch (e: Throwable) {
                log.error("dialogReview error: " + Util.getErrorAndShowMsg(e, this))
            }
        } else if (mnu.itemId == R.id.main_menu_action_chat) {
            GuiUtil.openChatActivity(this, settingsService)
        } else if (mnu.itemId == R.id.main_menu_action_item_chat) {
            GuiUtil.openChatActivity(this, settingsService)
        } else if (mnu.itemId == R.id.main_menu_cloud_no_connection_icon) {
            val cloudDialog = CloudOperationList()
            // show(FragmentTransaction, tag) commits the given transaction itself, so no separate
            // commit is needed.
            cloudDialog.show(this.supportFragmentManager.beginTransaction(), "CLOUD_OPERATION_LIST")
        } else if (mnu.itemId == R.id.main_menu_cloud_connected_icon){
            GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.userDataSystem))
        }
        else {
                log.error("UNHANDELED itemId(${mnu.itemId})")
            // Ids not handled above go to the superclass, which decides the return value. Every
            // handled id returns true.
            return super.onOptionsItemSelected(mnu)
        }
        return true
    }

 
    /**
     * Each service is stopped only when it is found running. isActivityActive is cleared before
     * anything else, so observers see the activity as inactive during teardown.
     */
    override fun onDestroy() {
        AppData.isActivityActive = false
        if (isMyServiceRunning(InternetConnectivityService::class.java)){
            val mServiceIntent = Intent(applicationContext, InternetConnectivityService::class.java)
            stopService(mServiceIntent)
        }

        if(isMyServiceRunning(CallPopupService::class.java)){
            val mServiceIntent = Intent(applicationContext, CallPopupService::class.java)
            stopService(mServiceIntent)
        }
        log.info("im in cashregister onDestroy");
        super.onDestroy()
        // This logging runs after super.onDestroy() and only for the cash register role.
        if (AppData.roleCode == Constants.RoleCode.CASH_REGISTER.description) {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            val availableMegs: Double = (memoryInfo.availMem shr 20).toDouble()
            log.info("Bellek Durumu $availableMegs")
            log.info("Wifiname" + getWifiName(this))
        }
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // any pointer activity counts as user interaction for the idle check
        AppData.lastClickTime = System.currentTimeMillis()
        return super.onGenericMotionEvent(event)
    }

    override fun onPause() {
        super.onPause()
        log.info("onpause")
        // Every pause unregisters from the bus, so events arriving while paused do not reach this
        // activity.
        busWrapper.bus.unregister(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val availableMegs: Double = (memoryInfo.availMem shr 20).toDouble()
        log.info("Bellek Durumu $availableMegs")
    }

    /**
     * Opens the fragment named by the preference in frame_container and pushes it on the back
     * stack, so Back returns to the calling screen. pref.fragment must be set, or !! throws.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val args = pref.extras
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, pref.fragment!!)
        fragment.arguments = args
        fragment.setTargetFragment(caller, 0)
        // Replace the existing Fragment with the new Fragment
        if (AppData.fragmentPos == 29 || AppData.fragmentPos == 32){
            AppData.fragmentPos = 32
        }

        if (AppData.fragmentPos == 30 || AppData.fragmentPos == 31){
            AppData.fragmentPos = 31
        }

        toolbar.rootView

        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, fragment, null)
            .addToBackStack(null)
            .commit()

        return true
    }




    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)
        /**
         * A lateinit static. Reading it before assignment throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mMainFragMgr: FragmentManager
    }


}
