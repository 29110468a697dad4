/*
 * Shows the signed-in Firebase account next to the local POS user's profile, and lets the user
 * set, change or clear a local password, switch user, open account deletion or log out. onCreate
 * assigns the services, binds the views, fills the profile when a Firebase user exists, and
 * filters the user list by build flavor to decide whether switching user is allowed. The password
 * dialog checks the current password by comparing a salted SHA-256 hash with the stored value.
 * checkUserPassword then relabels the button to match what is stored. Logout signs out of Firebase
 * and Google, clears settings and the flavor's database file, then restarts the app and ends the
 * process. Much of the state read here lives in the global AppData object and the settings store.
 */
package com.fenmeria.cloud

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.accountdeletion.AccountDeletionActivity
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.KitchenUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.WaiterUserActivity
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.User
import com.fenmeria.services.PreferenceServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.SecurityUtil
import com.fenmeria.util.Util

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Every handler casts userService and settingsService to their Impl classes. Any other
 * implementation returned by the component would make those calls throw ClassCastException.
 */
class AccountProfileActivity : Activity() {
    /**
     * Public because AccountProfileActivityLogout writes its cancel-click log line through this
     * logger.
     */
    val log: Logger = LoggerFactory.getLogger(AccountProfileActivity::class.java)
    /**
     * Both auth fields are set from FirebaseAuth.getInstance(), the default app's shared instance,
     * so they point to the same object. Logout checks fireBaseAuth but signs out through auth.
     */
    private lateinit var auth: FirebaseAuth
    private lateinit var fireBaseAuth: FirebaseAuth
    /**
     * Built at the end of onCreate and used only by the logout confirm button to sign out of
     * Google.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var txtAccountEmail: TextView
    /**
     * Shows the stored "mastermail" setting, not the Firebase account's own email.
     */
    private lateinit var txt_connected_email: TextView
    private lateinit var txtAccountName: TextView
    private lateinit var imgPhoto: CircleImageView
    private lateinit var tvUserRole: TextView
    private lateinit var tvUserName: TextView
    /**
     * Its label is switched between set and change wording by checkUserPassword.
     */
    private lateinit var btnPassword: Button
    private lateinit var btnChangeUser: Button
    private lateinit var btnDeleteAccount: Button
    /**
     * Both services are assigned first thing in onCreate. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userService: UserService
    lateinit var settingsService: SettingsService

    /**
     * super.onBackPressed() runs first, so the default back handling has already finished this
     * activity before any role screen is started.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // The change-user button sets fragmentPos to 0, and in that state no role home screen is
        // reopened.
        if (AppData.fragmentPos == 0) {
            finish()
            return
        }

        // Each role code opens its home screen. ADMIN and SERVICE both go to ServiceUserActivity,
        // and a role code that matches none of these starts nothing.
        if (AppData.user.roleCode == Constants.RoleCode.CASH_REGISTER.description) {
            this.startActivity(Intent(this@AccountProfileActivity, CashierUserActivity::class.java))
        } else if (AppData.user.roleCode == Constants.RoleCode.ADMIN.description) {
            this.startActivity(Intent(this@AccountProfileActivity, ServiceUserActivity::class.java))
        } else if (AppData.user.roleCode == Constants.RoleCode.SERVICE.description) {
            this.startActivity(Intent(this@AccountProfileActivity, ServiceUserActivity::class.java))
        } else if (AppData.user.roleCode == Constants.RoleCode.WAITER.description) {
            this.startActivity(Intent(this@AccountProfileActivity, WaiterUserActivity::class.java))
        } else if (AppData.user.roleCode == Constants.RoleCode.KITCHEN.description) {
            this.startActivity(Intent(this@AccountProfileActivity, KitchenUserActivity::class.java))
        }
    }

    /**
     * Looks up the current user by username and sets the button to "set password" when the stored
     * password is empty, otherwise to "change password". It leaves the label alone when the lookup
     * returns null. It is called on create and after each successful update or reset, so the label
     * follows the stored state.
     */
    fun checkUserPassword() {
        val username = AppData.user.username
        val user = (userService as UserServiceImpl).getUser(username)
        if (user != null) {
            if (user.password == "") {
                btnPassword.text = LoginActivity.stringResources.getString(R.string.SetPassword)

            } else {
                btnPassword.text = LoginActivity.stringResources.getString(R.string.ChangePassword)
            }
        }
    }
    /**
     * Steps must stay in this order: services before any lookup or listener, setContentView before
     * findViewById. Each actionBar!! throws if the theme provides no action bar.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // component!! throws NullPointerException if the application component has not been built.
        settingsService = AppData.mainApplication.component!!.getSettingsService()
        userService = AppData.mainApplication.component!!.getUserService()
        AppData.mainApplication.component!!.getCloudOperationService()!!
        setContentView(R.layout.activity_user_info)
        ScreenOrientationManager.setScreenOrientaion(this@AccountProfileActivity)
        actionBar!!.setDisplayShowTitleEnabled(true)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setHomeButtonEnabled(true)
        actionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_back)
        actionBar!!.title = LoginActivity.stringResources.getString(R.string.user_info)
        imgPhoto = findViewById(R.id.img_account_image)
        txtAccountName = findViewById(R.id.txt_account_name)
        txtAccountEmail = findViewById(R.id.txt_account_email)
        txt_connected_email = findViewById(R.id.txt_connected_email)
        tvUserRole = findViewById(R.id.tvUserRole)
        tvUserName = findViewById(R.id.tvUserName)
        btnPassword = findViewById(R.id.btnPassword)
        btnChangeUser = findViewById(R.id.btnChangeUser)
        btnDeleteAccount = findViewById(R.id.btnDeleteAccount)
        auth = FirebaseAuth.getInstance()
        fireBaseAuth = FirebaseAuth.getInstance()

        // The profile fields and the password label are filled only when a Firebase user is signed
        // in. Otherwise they keep the text from the layout.
        if (fireBaseAuth.currentUser != null) {
            val firebaseUser = fireBaseAuth.currentUser!!
            // Reads "mastermail" into AppData.masterMail. Logout later clears this setting.
            AppData.masterMail = (settingsService as SettingsServiceImpl).getValue("mastermail")
            txtAccountName.text = firebaseUser.displayName
            txtAccountEmail.text = firebaseUser.email
            txt_connected_email.text = AppData.masterMail
            tvUserRole.text = AppData.user.role
            tvUserName.text = AppData.user.username
            checkUserPassword()

            val photoUrl = firebaseUser.photoUrl
            // Glide is given the application context, so the photo load is not tied to this
            // activity's lifecycle.
            Glide.with(applicationContext).load(photoUrl).into(imgPhoto)
        }

        // A new dialog is inflated on every click, so no field values or errors carry over from an
        // earlier opening.
        btnPassword.setOnClickListener {
                    log.info("showChangePasswordDialog")
                    try {
                        val dialogBuilder =
                            AlertDialog.Builder(this@AccountProfileActivity, R.style.AlertDialogTheme)
                        // The larger dialog layout is used when ScreenOrientationManager reports a
                        // tablet setup.
                        val itemView: View = if (!ScreenOrientationManager.isScreenSetForTablet) {
                            layoutInflater.inflate(R.layout.dialog_change_password_material, null)
                        } else {
                            layoutInflater.inflate(R.layout.dialog_change_password_material_big, null)
                        }
                        val llCurrentPass = itemView.findViewById(R.id.llCurrentPass) as LinearLayout
                        val txtCurrentPassword = itemView.findViewById(R.id.txtCurrentPassword) as EditText
                        val tvNewPassword = itemView.findViewById(R.id.tvNewPassword) as TextView
                        val tvNewPassword2 = itemView.findViewById(R.id.tvNewPassword2) as TextView
                        val txtNewPassword = itemView.findViewById(R.id.txtNewPassword) as EditText
                        val txtNewPassword2 = itemView.findViewById(R.id.txtNewPassword2) as EditText
                        val btnConfirm = itemView.findViewById(R.id.confirm_button) as Button
                        val btnCancel = itemView.findViewById(R.id.cancel_button) as Button
                        val btnMiddle = itemView.findViewById(R.id.btnmidle) as Button
                        btnConfirm.text = LoginActivity.stringResources.getString(R.string.ok)
                        btnCancel.text = LoginActivity.stringResources.getString(R.string.cancel)
                        btnMiddle.text = LoginActivity.stringResources.getString(R.string.reset)
                        val txtMessage = itemView.findViewById(R.id.txtMessage) as TextView
                        dialogBuilder.setView(itemView)
                        val username = AppData.user.username
                        // The user is read once when the dialog opens. The confirm and reset
                        // handlers compare against this snapshot's password.
                        val user = (userService as UserServiceImpl).getUser(username)
                        // An empty stored password means none is set. The current-password row and
                        // the reset button are hidden, and INVISIBLE keeps the reset button's
                        // space in the layout.
                        if (user.password == "") {
                            llCurrentPass.visibility = View.GONE
                            txtMessage.text = LoginActivity.stringResources.getString(R.string.SetPassword)
                            tvNewPassword.text = LoginActivity.stringResources.getString(R.string.Hint_New_Password)
                            tvNewPassword2.text = LoginActivity.stringResources.getString(R.string.Hint_New_Password_Repeat)
                            btnMiddle.visibility = View.INVISIBLE
                        } else {
                            llCurrentPass.visibility = View.VISIBLE
                            txtMessage.text = LoginActivity.stringResources.getString(R.string.ChangePassword)
                            btnMiddle.visibility = View.VISIBLE
                        }
                        // The dialog cannot be cancelled by back or an outside tap. Only its
                        // buttons close it.
                        dialogBuilder.setCancelable(false)
                        val alertDialogAndroid = dialogBuilder.create()
                        btnConfirm.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                try {
                                    log.info("Button.setOnClickListener:showChangePasswordDialog->btnVerify")
                                    // The three flags track, in order: current password missing or
                                    // wrong, new password empty, and repeat empty.
                                    var errorControl = false
                                    var errorControl2 = false
                                    var errorControl3 = false
                                    // Clears errors left from an earlier attempt in this same
                                    // dialog.
                                    txtCurrentPassword.error = null
                                    txtNewPassword.error = null
                                    txtNewPassword2.error = null
                                    // The current password is required only when one is already
                                    // stored.
                                    if (user.password != "") {
                                        if (txtCurrentPassword.text.toString() == "") {
                                            errorControl = true
                                            txtCurrentPassword.error = LoginActivity.stringResources.getString(R.string.ErrorChangePass1)
                                        } else {
                                            val salt = "_56%rdr"
                                            // Verification passes only when the stored password
                                            // equals the SHA-256 hash of the typed text with this
                                            // salt.
                                            val givenPasswordHash =
                                                SecurityUtil.getHash(txtCurrentPassword.text.toString(), "SHA-256", salt)
                                            val masterPassword = user.password
                                            val isMasterPasswordCorrect = masterPassword == givenPasswordHash
                                            if (!isMasterPasswordCorrect) {
                                                errorControl = true
                                                txtCurrentPassword.error = LoginActivity.stringResources.getString(R.string.ErrorChangePass2)
                                            }
                                        }
                                    }
                                    if (txtNewPassword.text.toString() == "") {
                                        errorControl2 = true
                                        txtNewPassword.error = LoginActivity.stringResources.getString(R.string.ErrorChangePass3)
                                    }
                                    if (txtNewPassword2.text.toString() == "") {
                                        errorControl3 = true
                                        txtNewPassword2.error = LoginActivity.stringResources.getString(R.string.ErrorChangePass4)
                                    }
                                    // If the two new passwords differ, both fields are marked and
                                    // the dialog stays open. If they match, any flag still blocks
                                    // saving. Example: both new fields empty, so they are equal,
                                    // flags 2 and 3 are set, and the method returns with both
                                    // errors shown.
                                    if (txtNewPassword.text.toString() != txtNewPassword2.text.toString()) {
                                        txtNewPassword.error = LoginActivity.stringResources.getString(R.string.ErrorChangePass5)
                                        txtNewPassword2.error = LoginActivity.stringResources.getString(R.string.ErrorChangePass5)
                                    } else {
                                        if (errorControl2 || errorControl || errorControl3) {
                                            return
                                        }
                                        try {
                                            (userService as UserServiceImpl).update(AppData.user, txtNewPassword.text.toString(), Constants.DataOperationAction.LOCALDB.action)
                                            (settingsService as SettingsServiceImpl).insertOrUpdate(AppData.user.username, "false")
                                            checkUserPassword()
                                        } catch (e: Throwable) {
                                            log.error("showChangePasswordDialog btnAddRemoveItems error. " + Util.getErrorAndShowMsg(e, this@AccountProfileActivity))
                                            GuiUtil.showAlert(this@AccountProfileActivity, e.message)
                                        }
                                        alertDialogAndroid.dismiss()
                                    }
                                } catch (e: Throwable) {
                                    log.error("showChangePasswordDialog btnAddRemoveItems error. " + Util.getErrorAndShowMsg(e, this@AccountProfileActivity))
                                }
                            }
                            }
                        )

                        // Reset the stored password to empty
                        btnMiddle.setOnClickListener {
                            // Reset needs a non-empty current password whose salted hash matches
                            // the stored one. It then stores an empty password, so the next
                            // opening shows the set-password form. Otherwise it shows an alert and
                            // changes nothing.
                            val givenResetHash =
                                SecurityUtil.getHash(txtCurrentPassword.text.toString(), "SHA-256", "_56%rdr")
                            if (txtCurrentPassword.text.toString() != "" && givenResetHash == user.password) {
                                txtNewPassword.error = null
                                txtNewPassword2.error = null
                                (userService as UserServiceImpl).update(user, "", Constants.DataOperationAction.LOCALDB.action)
                                checkUserPassword()
                                alertDialogAndroid.dismiss()
                            } else {
                                GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.alertClearPassword))
                            }
                        }
                        // Kapat
                        btnCancel.setOnClickListener(AccountProfileActivityLogout(this, alertDialogAndroid ))
                        // The password dialog is shown only after all three button listeners are
                        // attached.
                        alertDialogAndroid.show()
                    } catch (e: Throwable) {
                        log.error("showChangePasswordDialog error. " + Util.getErrorAndShowMsg(e, this@AccountProfileActivity))
                    }
                }

        // Turns off the "remember_<username>" preference and ignores any failure doing so. It sets
        // fragmentPos to 0 and opens LoginActivity without finishing this activity.
        btnChangeUser.setOnClickListener {
            log.info("onAccountChangeUserClick")
            try { PreferenceServiceImpl().put(this@AccountProfileActivity, "remember_"+AppData.user.username, "false", null) } catch (e: Throwable) {}
            AppData.fragmentPos = 0
            this.startActivity(Intent(applicationContext, LoginActivity::class.java))
        }

        // The delete button shows only when isCurrentUserOriginalOwner(this) returns true.
        btnDeleteAccount.visibility = if (isCurrentUserOriginalOwner(this)) View.VISIBLE else View.GONE
        btnDeleteAccount.setOnClickListener {
            startActivity(Intent(this, AccountDeletionActivity::class.java))
        }

        // Entries below are removed through iterators, which avoids
        // ConcurrentModificationException while looping. Only the users left at the end decide
        // whether switching is possible.
        val userList = (userService as UserServiceImpl).userList

        // Play Store flavors drop ADMIN, WAITER, KITCHEN and REMOTE users. They also drop SERVICE
        // users when the USER_ROLE setting is "Cashier".
        if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
            val iterator = userList.iterator()
            while (iterator.hasNext()) {
                val currUser = iterator.next()
                // Of the three reads of USER_ROLE, only the equality with "Cashier" decides the
                // outcome, since null and empty already fail that test.
                if ((settingsService as SettingsServiceImpl).getValue("USER_ROLE") != null && (settingsService as SettingsServiceImpl).getValue("USER_ROLE") != "" && (settingsService as SettingsServiceImpl).getValue("USER_ROLE") == "Cashier" && currUser.roleCode == Constants.RoleCode.SERVICE.description) {
                    iterator.remove()
                }
                if (currUser.roleCode == Constants.RoleCode.ADMIN.description) {
                    iterator.remove()
                }
                if (currUser.roleCode == Constants.RoleCode.WAITER.description) {
                    iterator.remove()
                }
                if (currUser.roleCode == Constants.RoleCode.KITCHEN.description) {
                    iterator.remove()
                }
                if (currUser.roleCode == Constants.RoleCode.REMOTE.description) {
                    iterator.remove()
                }
            }
        } else if (BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description) {
            val iter = userList.iterator()
            while (iter.hasNext()) {
                val currUser = iter.next()
                if (currUser.roleCode == Constants.RoleCode.SERVICE.description && AppData.isServiceEnable == "false") {
                    iter.remove()
                }
                if (currUser.roleCode == Constants.RoleCode.WAITER.description) {
                    iter.remove()
                }
                if (currUser.roleCode == Constants.RoleCode.KITCHEN.description) {
                    iter.remove()
                }
                if (currUser.roleCode == Constants.RoleCode.REMOTE.description) {
                    iter.remove()
                }
            }
        }
        // Device-specific flavors keep only their own role. The KITCHEN and REMOTE blocks below
        // follow the same pattern.
        if (BuildConfig.FLAVOR == Constants.FlavorType.WAITER.description) {
            val it = userList.iterator()
            while (it.hasNext()) {
                val currUser = it.next()
                if (currUser.roleCode != Constants.RoleCode.WAITER.description) {
                    it.remove()
                }
            }
        }
        if (BuildConfig.FLAVOR == Constants.FlavorType.KITCHEN.description) {
            val it = userList.iterator()
            while (it.hasNext()) {
                val currUser = it.next()
                if (currUser.roleCode != Constants.RoleCode.KITCHEN.description) {
                    it.remove()
                }
            }
        }
        if (BuildConfig.FLAVOR == Constants.FlavorType.REMOTE.description) {
            val it = userList.iterator()
            while (it.hasNext()) {
                val currUser = it.next()
                if (currUser.roleCode != Constants.RoleCode.REMOTE.description) {
                    it.remove()
                }
            }
        }

        // Courier users are removed in every flavor.
        val it = userList.iterator()
        while (it.hasNext()) {
            val currUser = it.next() as User
            if (currUser.roleCode == Constants.RoleCode.COURIER.description) {
                it.remove()
            }
        }

        // With exactly one user left, switching is disabled and dimmed. Example: REPOS with one
        // cashier and one waiter removes the waiter, leaving size 1, so the button is disabled. A
        // list of 0 or 2 or more users leaves it enabled.
        if (userList.size == 1) {
            btnChangeUser.alpha = 0.5f
            btnChangeUser.isEnabled = false
        } else {
            btnChangeUser.alpha = 1f
            btnChangeUser.isEnabled = true
        }

        // Requests an ID token for default_web_client_id plus the email. The resulting client is
        // used only for Google sign-out at logout.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(LoginActivity.stringResources.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * Asks for confirmation before logging out. Confirming clears account state and ends the
     * process, and cancel only closes the dialog.
     */
    fun onAccountLogoutClick(view: View) {
        val builder = AlertDialog.Builder(this@AccountProfileActivity, R.style.AlertDialogTheme)
        val itemView = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(itemView)
        val txtTitle = itemView.findViewById<TextView>(R.id.txtMessage)
        val btnConfirm = itemView.findViewById<Button>(R.id.confirm_button)
        val btnCancel = itemView.findViewById<Button>(R.id.cancel_button)
        btnConfirm.text = LoginActivity.stringResources.getString(R.string.ok)
        btnCancel.text = LoginActivity.stringResources.getString(R.string.cancel)
        val alertDialogAndroid = builder.create()
        txtTitle.text = getString(R.string.logoutmsg)
        btnConfirm.setOnClickListener {
            log.info("confirmLogout")
            // Firebase sign-out happens only when a user is signed in, and the dialog closes
            // before Google sign-out starts. addOnCompleteListener runs the cleanup below whether
            // the Google sign-out succeeds or fails.
            if (fireBaseAuth.currentUser != null) {
                auth.signOut()
            }
            alertDialogAndroid.dismiss()
            mGoogleSignInClient.signOut()
                .addOnCompleteListener(
                    this
                ) {
                    val flavorValue = BuildConfig.FLAVOR
                    var dbId = ""
                    // WAITER and KITCHEN clear the master device id, mastermail and the
                    // first-check flag. Other flavors also turn off online orders, both in AppData
                    // and in settings.
                    if (flavorValue == Constants.FlavorType.WAITER.description || flavorValue == Constants.FlavorType.KITCHEN.description) {
                        (settingsService as SettingsServiceImpl).insertOrUpdate("masterdeviceId", "")
                        (settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                        (settingsService as SettingsServiceImpl).insertOrUpdate("adminCashUserFirstCheck", "")
                    } else {
                        AppData.isOnlineOrderActive = "false"
                        (settingsService as SettingsServiceImpl).insertOrUpdate("ONLINE_ORDERS", "false")
                        (settingsService as SettingsServiceImpl).insertOrUpdate("IS_ONLINE_ORDER_TRACE_OPEN", "0")
                        (settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                        (settingsService as SettingsServiceImpl).insertOrUpdate("adminCashUserFirstCheck", "")
                    }
                        (settingsService as SettingsServiceImpl).insertOrUpdate("USER_ROLE", "")
                        (settingsService as SettingsServiceImpl).insertOrUpdate("lastCloudVersion", null)
                        (settingsService as SettingsServiceImpl).insertOrUpdate("lastSyncDateMillis", null)
                        (settingsService as SettingsServiceImpl).insertOrUpdate("synchorizedActionState", null)
                        AppData.resetVariables()
                        // Current user is read again after auth.signOut(). A remaining user leads
                        // to a service restart, and otherwise a running service is only stopped.
                        val firebaseAuth = FirebaseAuth.getInstance()
                        val firebaseUser = firebaseAuth.currentUser
                        if (firebaseUser != null) {
                            if (isMyServiceRunning()) {
                                stopService(Intent(applicationContext, OnlineSystemServiceForeground::class.java))
                            }
                            // From API 26 the service must start through startForegroundService.
                            // Older versions use plain startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // API 26
                                if (!isMyServiceRunning()) {
                                    log.info("OnlineSystemServiceForeground startForegroundService-1 updateUI")
                                    ContextCompat.startForegroundService(this@AccountProfileActivity, Intent(this@AccountProfileActivity, OnlineSystemServiceForeground::class.java))
                                    log.info("OnlineSystemServiceForeground startForegroundService-2 updateUI")
                                }
                            } else {
                                if (!isMyServiceRunning()) {
                                    log.info("OnlineSystemServiceForeground-1 startService updateUI")
                                    startService(Intent(this@AccountProfileActivity, OnlineSystemServiceForeground::class.java))
                                }
                            }
                        } else {
                            if (isMyServiceRunning()) {
                                stopService(Intent(applicationContext, OnlineSystemServiceForeground::class.java))
                            }
                        }
                        // Picks the database name by flavor. WAITER and KITCHEN share the REPOS
                        // name, and the Play Store variants map like their base flavors.
                        if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description) dbId = Constants.Database_Name.REPOS.description else if (BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description) dbId = Constants.Database_Name.MARKETPOS.description else if (BuildConfig.FLAVOR == Constants.FlavorType.WAITER.description) {
                            dbId = Constants.Database_Name.REPOS.description

                        }else if (BuildConfig.FLAVOR == Constants.FlavorType.KITCHEN.description) {
                            dbId = Constants.Database_Name.REPOS.description
                        }
                        // The flavor's database file is deleted if present. The result of delete
                        // is not checked.
                        val db = getDatabasePath(dbId)
                        val dbFile = File(db.path)
                        if (dbFile.exists()) {
                            dbFile.delete()
                        }
                    // makeRestartActivityTask opens the launcher activity in a cleared task, and
                    // exit(0) then ends the process so all in-memory state starts fresh. The !!
                    // throws if the package has no launch intent.
                    val context = AppData.mainApplication.applicationContext
                    val mStartActivity = context.packageManager.getLaunchIntentForPackage(
                        context.packageName)
                    context.startActivity(Intent.makeRestartActivityTask(mStartActivity!!.component))

                    // Force close the application
                    Runtime.getRuntime().exit(0)
                    }
                }
        btnCancel.setOnClickListener { alertDialogAndroid.dismiss() }
        alertDialogAndroid.show()
    }

    /**
     * Scans the running services for OnlineSystemServiceForeground by class name.
     * getRunningServices is deprecated, and from API 26 it lists only the caller's own services.
     */
    @Suppress("DEPRECATION")
    fun isMyServiceRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (OnlineSystemServiceForeground::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * The home/up button only finishes the activity and skips the role-based routing in
     * onBackPressed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
