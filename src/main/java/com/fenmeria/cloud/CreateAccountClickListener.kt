/*
 * Depending on which constructor built it, the listener does one of three things: it validates a
 * new-business form, saves it and moves on to the cloud check screen; it builds and sends a mail
 * from the form fields picked by checkboxes; or it clears the stored order discount. Every
 * constructor fills the same nine fields but with different objects, so onClick casts them back to
 * the types its branch expects. The first constructor fixes classId to 0, while the other two take
 * it as an argument. The branches write to AppData and settings, start activities and dismiss the
 * dialogs they were given.
 */
package com.fenmeria.cloud

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.QuickOrderPresenter
import com.bupos.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.hbb20.CountryCodePicker
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.AccountFormTexts
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.AccountScreenTexts
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.SplashCloudCheckActivity
import com.fenmeria.activity.quickorder.QuickOrderInteractor
import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.activity.usermanagement.UserManagementSettings
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.RestaurantData
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.Util

import org.slf4j.Logger

/**
 * Click handler shared by several dialogs; [classId] selects the behaviour:
 * 0 saves the new business, 1, 2 and any other value send the "work with us" mail,
 * 3 and 4 reset the order discount.
 */
class CreateAccountClickListener : View.OnClickListener {
    /**
     * Read only by onClick to pick a branch; it cannot change after construction.
     */
    @JvmField val classId: Int
    /**
     * In branch 0 this is the business name field, in the mail branches the name text, and in
     * branches 3 and 4 the first of the three inputs that get cleared.
     */
    @JvmField val etBusinessName: EditText
    @JvmField val etBusinessAddress: EditText
    @JvmField val etBusinessPhone: EditText
    /**
     * In branch 0 this is the country code picker, in the mail branches the calling screen, and in
     * branches 3 and 4 the order interactor.
     */
    @JvmField val owner: Any
    /**
     * Both Activity and View implement KeyEvent.Callback, so this one field can hold the creating
     * activity (branch 0), the first checkbox (mail branches) or the main activity (branches 3 and
     * 4).
     */
    @JvmField val host: KeyEvent.Callback
    /**
     * Dismissed by every branch, in branch 0 only after a successful save.
     */
    @JvmField val dialog: AlertDialog
    /**
     * In branch 0 this is the account mail string, in the mail branches the second checkbox, and
     * in branches 3 and 4 the result listener.
     */
    @JvmField val firstExtra: Any
    /**
     * In branch 0 this is the FirebaseAuth instance, in the mail branches the third checkbox, and
     * in branches 3 and 4 the parent dialog, which is dismissed together with dialog.
     */
    @JvmField val secondExtra: Any

    /**
     * Builds the branch-0 listener; ccp, loginActivity, gmail and mAuth are stored in the generic
     * fields and cast back in onClick.
     */
    constructor(
        etBusinessName: EditText,
        etBusinessAddress: EditText,
        etBusinessPhone: EditText,
        ccp: CountryCodePicker,
        loginActivity: CreateAccountActivity,
        dialog: AlertDialog,
        gmail: String,
        mAuth: FirebaseAuth
    ) {
        classId = 0
        this.etBusinessName = etBusinessName
        this.etBusinessAddress = etBusinessAddress
        this.etBusinessPhone = etBusinessPhone
        owner = ccp
        host = loginActivity
        this.dialog = dialog
        firstExtra = gmail
        secondExtra = mAuth
    }

    /**
     * Builds a mail listener. classId must route to a checkbox branch (1, 2, or any value other
     * than 0, 3 and 4), and activity must be the type that branch casts to: CashierUserActivity,
     * ServiceUserActivity or UserManagementSettings.
     */
    constructor(
        activity: AppCompatActivity,
        cb1: CheckBox,
        name: EditText,
        cb2: CheckBox,
        address: EditText,
        cb3: CheckBox,
        phone: EditText,
        dialog: AlertDialog,
        classId: Int
    ) {
        this.classId = classId
        owner = activity
        host = cb1
        etBusinessName = name
        firstExtra = cb2
        etBusinessAddress = address
        secondExtra = cb3
        etBusinessPhone = phone
        this.dialog = dialog
    }

    /**
     * Builds a discount-reset listener for classId 3 (a QuickOrderInteractor plus a
     * QuickOrderPresenter listener) or classId 4 (a TableOrdersInteractor plus a listener that is
     * a TableOrdersPresenter).
     */
    constructor(
        interactor: Any,
        name: EditText,
        address: EditText,
        phone: EditText,
        activity: Activity,
        listener: Any,
        dialog: AlertDialog,
        parentDialog: AlertDialog,
        classId: Int
    ) {
        this.classId = classId
        owner = interactor
        etBusinessName = name
        etBusinessAddress = address
        etBusinessPhone = phone
        host = activity
        firstExtra = listener
        this.dialog = dialog
        secondExtra = parentDialog
    }

    /**
     * If the stored objects are not the types the chosen branch expects, for instance when classId
     * does not match the constructor that was used, the branch's first cast throws
     * ClassCastException.
     */
    override fun onClick(arg0: View?) {
        when (classId) {
            0 -> {
                val ccp: CountryCodePicker = owner as CountryCodePicker
                val loginActivity: CreateAccountActivity = host as CreateAccountActivity
                val gmail: String = firstExtra as String
                val mAuth: FirebaseAuth = secondExtra as FirebaseAuth
                // data stays true only when all three fields are non-empty. Each check runs on its
                // own, so every empty field gets its error at once; an empty name and phone, for
                // example, mark both and leave the address untouched.
                var data: Boolean
                data = true
                if (etBusinessName.getText().toString().equals("")) {
                    AccountFormTexts.setErrorFromResource(etBusinessName, R.string.formError3)
                    data = false
                }
                if (etBusinessAddress.getText().toString().equals("")) {
                    AccountFormTexts.setErrorFromResource(etBusinessAddress, R.string.formError5)
                    data = false
                }
                if (etBusinessPhone.getText().toString().equals("")) {
                    AccountFormTexts.setErrorFromResource(etBusinessPhone, R.string.formError2)
                    data = false
                }
                // Runs whether or not validation passed, and links the phone field to the picker
                // before its country code is read below.
                ccp.registerCarrierNumberEditText(etBusinessPhone)
                if (data) {
                    // Loads the current restaurant record and overwrites its name, address, phone
                    // and country code, storing the same phone text as the WhatsApp number too.
                    // The record is then written back through update with the LOCALDB action, and
                    // isUserFirstLogin is set to false.
                    val restaurant: RestaurantData = (loginActivity.restaurantDataService as RestaurantDataServiceImpl).getData()
                    restaurant.setName(etBusinessName.getText().toString())
                    restaurant.setAdress(etBusinessAddress.getText().toString())
                    restaurant.setPhoneNumber(etBusinessPhone.getText().toString())
                    restaurant.setWhatsapp(etBusinessPhone.getText().toString())
                    restaurant.setCountryCode(ccp.getSelectedCountryCode())
                    (loginActivity.restaurantDataService as RestaurantDataServiceImpl).update(restaurant, Constants.DataOperationAction.LOCALDB.getAction())
                    (loginActivity.settingsService as SettingsServiceImpl).insertOrUpdate("isUserFirstLogin", "false")
                    // Reached only after a successful save; on failed validation the dialog stays
                    // open with the field errors shown.
                    dialog.dismiss()
                    loginActivity.log.info("CreateAccount *openNewBusiness Run")
                    loginActivity.clLoginContent.setVisibility(View.VISIBLE)
                    // This state is set before the cloud check screen starts below. The mail
                    // passed at construction becomes the master mail and is saved to settings
                    // along with the Admin role.
                    AppData.synchorizedActionState = Constants.SynchorizedActionState.CREATE_LOCAL_DB_AND_UPLOAD
                    AppData.masterMail = gmail
                    (loginActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", AppData.masterMail)
                    (loginActivity.settingsService as SettingsServiceImpl).insertOrUpdate("USER_ROLE", "Admin")
                    // Greets the signed-in user by display name, and is skipped when FirebaseAuth
                    // has no current user.
                    if (mAuth.getCurrentUser() != null) {
                        Toast.makeText(loginActivity, loginActivity.getString(R.string.cloudWelcome) + " " + mAuth.getCurrentUser()!!.getDisplayName(), Toast.LENGTH_SHORT).show()
                    }
                    // This branch starts two activities: LoginActivity here and
                    // SplashCloudCheckActivity at the end, after the Google account has been
                    // saved.
                    loginActivity.startActivity(Intent(loginActivity, LoginActivity::class.java))
                    try {
                        // With no signed-in user the !! throws and the catch prints the error, so
                        // GOOGLE_ACCOUNT stays unwritten, but the branch still goes on to start
                        // the cloud check screen.
                        val acct: FirebaseUser? = loginActivity.auth.getCurrentUser()
                        AppData.googleAccount = acct!!.email
                        (loginActivity.settingsService as SettingsServiceImpl).insertOrUpdate("GOOGLE_ACCOUNT", AppData.googleAccount)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    loginActivity.log.info("ALEX(Create Account Activity) -> SplashCloudCheckActivity Çağırıldı")
                    loginActivity.startActivity(Intent(loginActivity, SplashCloudCheckActivity::class.java))
                }
            }
            1 -> {
                // Mail branch for the cashier screen; the three checkboxes decide which form
                // fields go into the body.
                val cashierActivity: CashierUserActivity = owner as CashierUserActivity
                val cb1: CheckBox = host as CheckBox
                val cb2: CheckBox = firstExtra as CheckBox
                val cb3: CheckBox = secondExtra as CheckBox
                // The body starts with the joinUsMailBody text added through
                // AccountScreenTexts.appendResource, followed by a title line and one block for
                // each checked box.
                val sb: StringBuilder = StringBuilder()
                AccountScreenTexts.appendResource(sb, "\n\n", R.string.joinUsMailBody)
                // Compares the fixed text buposPlay with the descriptions of two flavor constants
                // and uses the first prefix if either matches, otherwise the second. Either way
                // the title is the prefix, then workUsMenuTitle in parentheses, then a blank line.
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                    val title: StringBuilder = StringBuilder()
                    title.append("MarketPOS Work With Us(")
                    title.append(LoginActivity.getStringResources().getString(R.string.workUsMenuTitle))
                    title.append(")")
                    sb.append(title.toString())
                    sb.append("\n\n")
                } else {
                    val title: StringBuilder = StringBuilder()
                    title.append("RePOS Work With Us(")
                    title.append(LoginActivity.getStringResources().getString(R.string.workUsMenuTitle))
                    title.append(")")
                    sb.append(title.toString())
                    sb.append("\n\n")
                }
                // Each checked box adds its label, a newline, the field text and a blank line, and
                // unchecked boxes add nothing. With only cb1 and cb3 checked, the body holds the
                // intro, the title, the name block and the phone block.
                if (cb1.isChecked()) {
                    sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody1))
                    sb.append("\n")
                    sb.append(etBusinessName.getText().toString())
                    sb.append("\n\n")
                }
                if (cb2.isChecked()) {
                    sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody2))
                    sb.append("\n")
                    sb.append(etBusinessAddress.getText().toString())
                    sb.append("\n\n")
                }
                if (cb3.isChecked()) {
                    // The phone label comes from the _M or _R string, chosen by the same flavor
                    // test as the title.
                    if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                        sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_M))
                        sb.append("\n")
                        sb.append(etBusinessPhone.getText().toString())
                        sb.append("\n\n")
                    } else {
                        sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_R))
                        sb.append("\n")
                        sb.append(etBusinessPhone.getText().toString())
                        sb.append("\n\n")
                    }
                }
                try {
                    cashierActivity.getWindow().getDecorView().getRootView()
                    // reportCustomMail supplies the base intent; if it returns null the !! throws,
                    // and the catch records the error instead of sending.
                    val emailIntent: Intent = cashierActivity.reportCustomMail()!!
                    // A SENDTO intent with a bare mailto: URI is offered only to mail apps, and
                    // the body goes in EXTRA_TEXT. If no app can handle it, startActivity throws
                    // and the error is recorded under dialogWorkWithUs.
                    emailIntent.setAction("android.intent.action.SENDTO")
                    emailIntent.setData(Uri.parse("mailto:"))
                    emailIntent.putExtra("android.intent.extra.TEXT", sb.toString())
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    cashierActivity.startActivity(emailIntent)
                    dialog.dismiss()
                } catch (e: Throwable) {
                    CashierUserActivity.logger.recordException("dialogWorkWithUs", Util.getErrorMsg(e), e)
                }
                // Runs whether sending succeeded or failed, so the dialog always closes.
                dialog.dismiss()
            }
            2 -> {
                // Composes the mail exactly as branch 1 does, but for the service user screen;
                // reportCustomMail's result is used as is, and errors go to
                // ServiceUserActivity.logger.
                val serviceActivity: ServiceUserActivity = owner as ServiceUserActivity
                val cb1: CheckBox = host as CheckBox
                val cb2: CheckBox = firstExtra as CheckBox
                val cb3: CheckBox = secondExtra as CheckBox
                val sb: StringBuilder = StringBuilder()
                AccountScreenTexts.appendResource(sb, "\n\n", R.string.joinUsMailBody)
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                    val title: StringBuilder = StringBuilder()
                    title.append("MarketPOS Work With Us(")
                    title.append(LoginActivity.getStringResources().getString(R.string.workUsMenuTitle))
                    title.append(")")
                    sb.append(title.toString())
                    sb.append("\n\n")
                } else {
                    val title: StringBuilder = StringBuilder()
                    title.append("RePOS Work With Us(")
                    title.append(LoginActivity.getStringResources().getString(R.string.workUsMenuTitle))
                    title.append(")")
                    sb.append(title.toString())
                    sb.append("\n\n")
                }
                if (cb1.isChecked()) {
                    sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody1))
                    sb.append("\n")
                    sb.append(etBusinessName.getText().toString())
                    sb.append("\n\n")
                }
                if (cb2.isChecked()) {
                    sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody2))
                    sb.append("\n")
                    sb.append(etBusinessAddress.getText().toString())
                    sb.append("\n\n")
                }
                if (cb3.isChecked()) {
                    if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                        sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_M))
                        sb.append("\n")
                        sb.append(etBusinessPhone.getText().toString())
                        sb.append("\n\n")
                    } else {
                        sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_R))
                        sb.append("\n")
                        sb.append(etBusinessPhone.getText().toString())
                        sb.append("\n\n")
                    }
                }
                try {
                    serviceActivity.getWindow().getDecorView().getRootView()
                    val emailIntent: Intent = serviceActivity.reportCustomMail()
                    emailIntent.setAction("android.intent.action.SENDTO")
                    emailIntent.setData(Uri.parse("mailto:"))
                    emailIntent.putExtra("android.intent.extra.TEXT", sb.toString())
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    serviceActivity.startActivity(emailIntent)
                    dialog.dismiss()
                } catch (e: Throwable) {
                    ServiceUserActivity.logger.recordException("dialogWorkWithUs", Util.getErrorMsg(e), e)
                }
                dialog.dismiss()
            }
            3 -> {
                // Discount reset for quick orders: clears the three inputs and the global
                // discount, then calls the presenter.
                val quickerOrderInteractor: QuickOrderInteractor = owner as QuickOrderInteractor
                val mainActivity: Activity = host as Activity
                val onProcessFinishedListener: QuickOrderPresenter = firstExtra as QuickOrderPresenter
                val parentDialog: AlertDialog = secondExtra as AlertDialog
                // The interactor's logger takes this debug trace and also any error below.
                val log: Logger = quickerOrderInteractor.log
                val sb: StringBuilder = StringBuilder()
                sb.append("Button.setOnClickListener:showDiscountDialog-btnResetDiscount.setOnClickListener->")
                sb.append("btnAddRemoveItems")
                log.debug(sb.toString())
                try {
                    // The three edit texts here are the inputs passed to the third constructor;
                    // after them, AppData's discount amount and percentage are set to zero and its
                    // reference to empty.
                    etBusinessName.setText("")
                    etBusinessAddress.setText("")
                    etBusinessPhone.setText("")
                    AppData.discountAmount = 0.0
                    AppData.discountRef = ""
                    AppData.discountPerc = 0.0
                } catch (e: Throwable) {
                    val errorMsg: StringBuilder = StringBuilder()
                    errorMsg.append("btnResetDiscount error. ")
                    AccountScreenTexts.logError(e, mainActivity, errorMsg, log)
                }
                // Runs on every path, whether or not the reset threw.
                onProcessFinishedListener.onFailSetDiscount()
                // Closes the discount dialog first and then the dialog it was opened from.
                dialog.dismiss()
                parentDialog.dismiss()
            }
            4 -> {
                // Table-order counterpart of branch 3; it reports onSetDiscountResult with the
                // text Reset, and for that the listener must be a TableOrdersPresenter.
                val tableOrdersInteractor: TableOrdersInteractor = owner as TableOrdersInteractor
                val mainActivity: Activity = host as Activity
                val onProcessFinishedListener: TableOrdersInteractor.OnProcessFinishedListener = firstExtra as TableOrdersInteractor.OnProcessFinishedListener
                val parentDialog: AlertDialog = secondExtra as AlertDialog
                val log: Logger = tableOrdersInteractor.log
                val sb: StringBuilder = StringBuilder()
                sb.append("Button.setOnClickListener:showDiscountDialog-btnResetDiscount.setOnClickListener->")
                sb.append("btnAddRemoveItems")
                log.debug(sb.toString())
                try {
                    etBusinessName.setText("")
                    etBusinessAddress.setText("")
                    etBusinessPhone.setText("")
                    AppData.discountAmount = 0.0
                    AppData.discountRef = ""
                    AppData.discountPerc = 0.0
                } catch (e: Throwable) {
                    val errorMsg: StringBuilder = StringBuilder()
                    errorMsg.append("btnResetDiscount error. ")
                    AccountScreenTexts.logError(e, mainActivity, errorMsg, log)
                }
                (onProcessFinishedListener as TableOrdersPresenter).onSetDiscountResult("Reset")
                // Both dialogs close regardless of the outcome.
                dialog.dismiss()
                parentDialog.dismiss()
            }
            else -> {
                // Mail branch for the user management screen: it logs a confirm click, builds the
                // same body as branch 1 and records failures on UserManagementSettings.logger.
                val userManagementSettings: UserManagementSettings = owner as UserManagementSettings
                val cb1: CheckBox = host as CheckBox
                val cb2: CheckBox = firstExtra as CheckBox
                val cb3: CheckBox = secondExtra as CheckBox
                val logger = UserManagementSettings.logger
                val clickName: StringBuilder = StringBuilder()
                clickName.append("confirm")
                logger.click(clickName.toString())
                val sb: StringBuilder = StringBuilder()
                AccountScreenTexts.appendResource(sb, "\n\n", R.string.joinUsMailBody)
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                    val title: StringBuilder = StringBuilder()
                    title.append("MarketPOS Work With Us(")
                    title.append(LoginActivity.getStringResources().getString(R.string.workUsMenuTitle))
                    title.append(")")
                    sb.append(title.toString())
                    sb.append("\n\n")
                } else {
                    val title: StringBuilder = StringBuilder()
                    title.append("RePOS Work With Us(")
                    title.append(LoginActivity.getStringResources().getString(R.string.workUsMenuTitle))
                    title.append(")")
                    sb.append(title.toString())
                    sb.append("\n\n")
                }
                if (cb1.isChecked()) {
                    sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody1))
                    sb.append("\n")
                    sb.append(etBusinessName.getText().toString())
                    sb.append("\n\n")
                }
                if (cb2.isChecked()) {
                    sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody2))
                    sb.append("\n")
                    sb.append(etBusinessAddress.getText().toString())
                    sb.append("\n\n")
                }
                if (cb3.isChecked()) {
                    if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                        sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_M))
                        sb.append("\n")
                        sb.append(etBusinessPhone.getText().toString())
                        sb.append("\n\n")
                    } else {
                        sb.append(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_R))
                        sb.append("\n")
                        sb.append(etBusinessPhone.getText().toString())
                        sb.append("\n\n")
                    }
                }
                try {
                    userManagementSettings.getWindow().getDecorView().getRootView()
                    val emailIntent: Intent = userManagementSettings.reportCustomMail()
                    emailIntent.setAction("android.intent.action.SENDTO")
                    emailIntent.setData(Uri.parse("mailto:"))
                    emailIntent.putExtra("android.intent.extra.TEXT", sb.toString())
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    userManagementSettings.startActivity(emailIntent)
                    dialog.dismiss()
                } catch (e: Throwable) {
                    logger.recordException("dialogWorkWithUs", Util.getErrorMsg(e), e)
                }
                // Closes the dialog whether or not the mail intent was started.
                dialog.dismiss()
            }
        }
    }
}
