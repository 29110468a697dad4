/*
 * Signs a waiter or kitchen device in to the cloud account and downloads that account's data. A
 * Google sign-in gives an ID token, which becomes a Firebase credential. checkUser then looks in
 * Firestore for a cloud-user record stored under the signed-in email. If one exists, it stores the
 * owning account's mail and starts GetCloudDataServiceForeground. The activity registers as a
 * CloudUserRefreshObserver, so the service's progress strings update the progress dialog. On
 * "DONE" the online service is restarted and LoginActivity opens. The settings keys cloudstatus,
 * userExistState, getCloudDataType, mastermail and CloudUpdateState carry state between this
 * screen and the services.
 */
package com.fenmeria.cloud

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.OttoBusWrapper
import com.fenmeria.activity.UserActivityHandler
import com.fenmeria.cashObserver.CloudUserRefreshObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.chat.MyOpenDocumentContract
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.GetCloudDataServiceForeground
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.FireStoreCollections
import com.fenmeria.model.Constants.FlavorType
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.squareup.otto.Bus

import java.util.Locale

import org.slf4j.LoggerFactory

/**
 * The activity is both the observer of cloud refresh progress and, only after a TerminatePocketPos
 * event, an observer of connection changes. onCreate must run to the end before any callback
 * arrives, because the callbacks use progressDialog, settingsService and the views set up there.
 */
class LoginRemoteUser : AppCompatActivity(), CloudUserRefreshObserver, InternetConnectionObserver {
    /**
     * Holds the mail intent built by the report dialog's OK button. It is rebuilt on every
     * confirmed report and is read only in that same click.
     */
    var mailIntent: Intent? = null
    val log = LoggerFactory.getLogger(LoginRemoteUser::class.java)
    lateinit var settingsService: SettingsService
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var llLogin: FrameLayout
    private lateinit var llOrDivider: LinearLayout
    private lateinit var txtStep2: TextView
    private lateinit var txtInfo: TextView
    private lateinit var txtSetupPrompt: TextView
    private lateinit var txtSetupToggle: FrameLayout
    private lateinit var txtSetupToggleLabel: TextView
    private lateinit var llSetupSteps: LinearLayout
    private lateinit var llDirectLogin: LinearLayout
    private lateinit var btnDirectLogin: Button
    /**
     * Controls whether llSetupSteps is shown, always applied through updateSetupStepsVisibility.
     * Timeout mode sets it false, login state sets it true, the waiter role error sets it true,
     * and the prompt and toggle flip it.
     */
    private var isSetupStepsExpanded: Boolean = false
    /**
     * Created in onCreate and shown by checkUser when the download starts.
     * onDataChangedFromCloudRefresh changes its message for each table and dismisses it on "DONE".
     */
    lateinit var progressDialog: ProgressDialog
    private lateinit var auth: FirebaseAuth
    private lateinit var btnLogin: TextView
    private lateinit var txttitle: TextView
    private lateinit var imgapp: ImageView
    private lateinit var llplaystore: LinearLayout
    private lateinit var llmsg1: LinearLayout
    private lateinit var imgMenu: ImageButton
    private lateinit var imgPlaystore: ImageButton
    /**
     * Must be registered in onCreate before signIn can launch it. Its callback turns the sign-in
     * result into a Firebase login.
     */
    private lateinit var googleSignInLauncher: ActivityResultLauncher<Intent>

    private var toolbar: Toolbar? = null

    private val handler = UserActivityHandler(this, 18)
    /**
     * Created at the end of onCreate and registered and unregistered in onStart and onStop. The !!
     * in those methods relies on onCreate having run first.
     */
    private var busWrapper: OttoBusWrapper? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppData.mainApplication.component!!.restaurantDataService!!
        // Every later settings read or write casts this to SettingsServiceImpl. Any other
        // implementation returned here would throw ClassCastException at the first such cast.
        settingsService = AppData.mainApplication.component!!.settingsService!!
        AppData.mainApplication.component!!.mealService!!
        AppData.mainApplication.component!!.mealCategoryService!!
        AppData.mainApplication.component!!.customerService!!
        AppData.mainApplication.component!!.tableService!!
        AppData.mainApplication.component!!.onlineSyncTableService!!

        try {
            LoginActivity.log.info("AppData.screenSize LoginRemoteUser Activity ->" +
                AppData.screenSize)
            // The tablet flag chooses between two layouts. Both must define every view id looked
            // up below, or findViewById returns null and the lateinit assignments fail.
            if (!ScreenOrientationManager.isScreenSetForTablet) {
            setContentView(R.layout.activity_login_remote_user)
            } else {
                setContentView(R.layout.activity_login_remote_user_big)
            }
            LoginActivity.log.info("SUCCESS AppData.screenSize LoginRemoteUser Activity ->" +
                        AppData.screenSize)

        } catch (ex: Exception) {
            LoginActivity.log.info("ERROR AppData.screenSize LoginRemoteUser Activity ->" +
                AppData.screenSize + ex.message)
            // If the chosen layout fails to inflate, screenSize is reset and the phone layout is
            // used as the fallback.
            AppData.screenSize = 6.0
            setContentView(R.layout.activity_login_remote_user)
        }

        val getCloudDataServiceForeground = GetCloudDataServiceForeground()

        // Clearing the list before adding makes this activity the only cloud-refresh observer, so
        // download progress reaches only this screen.
        AppData.mCloudUserRefreshObservers.clear()
        AppData.mCloudUserRefreshObservers.add(this)
        progressDialog = ProgressDialog(this)
        val screenWidthDp = resources.configuration.smallestScreenWidthDp
        // On the phone setting, the screen is locked to portrait unless the API level is 36 or
        // higher and the smallest width is at least 600dp. Example: a 720dp device on API 36 keeps
        // free rotation, while the same device on API 34 is locked to portrait.
        if (!ScreenOrientationManager.isScreenSetForTablet) {
        if (Build.VERSION.SDK_INT >= 36 && screenWidthDp >= 600) {
        } else {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        }
        toolbar = findViewById(R.id.toolbar)
        // The title is cleared so the toolbar shows no text once it becomes the action bar.
        toolbar!!.setTitle("")
        setSupportActionBar(toolbar)

        auth = FirebaseAuth.getInstance()

        btnLogin = findViewById(R.id.btnLogin)
        btnDirectLogin = findViewById(R.id.btnDirectLogin)
        txttitle = findViewById(R.id.txttitle)
        llLogin = findViewById(R.id.llLogin)
        imgMenu = findViewById(R.id.imgMenu)
        imgapp = findViewById(R.id.imgapp)
        txtInfo = findViewById(R.id.txtInfo)
        txtSetupPrompt = findViewById(R.id.txtSetupPrompt)
        txtSetupToggle = findViewById(R.id.txtSetupToggle)
        txtSetupToggleLabel = findViewById(R.id.txtSetupToggleLabel)
        llOrDivider = findViewById(R.id.llOrDivider)
        txtStep2 = findViewById(R.id.txtStep2)
        val txtStep3 = findViewById<TextView>(R.id.txtStep3)
        llplaystore = findViewById(R.id.llplaystore)
        imgPlaystore = findViewById(R.id.imgPlaystore)
        llmsg1 = findViewById(R.id.llmsg1)
        val lltxtStep2 = findViewById<LinearLayout>(R.id.lltxtStep2)
        llSetupSteps = findViewById(R.id.llSetupSteps)
        llDirectLogin = findViewById(R.id.llDirectLogin)
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        // The options request an ID token for the web client id. firebaseAuthWithGoogle needs that
        // token to build the Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // The build flavor picks the icon and texts. Any flavor other than the waiter flavor gets
        // the kiosk icon and the kitchen texts.
        if (BuildConfig.FLAVOR == FlavorType.WAITER.description) {
            imgapp.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.buposplay,
                MainApplication.appContext.theme))
            txttitle.text = getString(R.string.login_clouduser3)
            txtInfo.text = getString(R.string.login_clouduser5)
            txtStep2.text = getString(R.string.login_clouduser8)
            btnLogin.text = getString(R.string.login_clouduser10)
        } else {
            imgapp.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.iconkiosk,
                MainApplication.appContext.theme))
            txttitle.text = getString(R.string.login_clouduser4)
            txtInfo.text = getString(R.string.login_clouduser6)
            txtStep2.text = getString(R.string.login_clouduser9)
            btnLogin.text = getString(R.string.login_clouduser11)
        }

        // The stored settings choose one of three modes. On timeout, a direct Continue button
        // calls checkUser with the Firebase user already signed in, and getCloudDataType is set to
        // GET_FOR_TIMEOUT. When the user no longer exists, both sign-ins are cleared first.
        // Otherwise the normal Google login is shown.
        if ((settingsService as SettingsServiceImpl).getValue("cloudstatus") != null &&
            (settingsService as SettingsServiceImpl).getValue("cloudstatus") == Constants.ConnectedDeviceState.TIMEOUT.state) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("getCloudDataType",
                Constants.GetCloudDataType.GET_FOR_TIMEOUT.description)
            isSetupStepsExpanded = false
            llDirectLogin.visibility = View.VISIBLE
            llLogin.visibility = View.GONE
            llOrDivider.visibility = View.GONE
            txtInfo.visibility = View.GONE
            txtSetupPrompt.visibility = View.GONE
            txtSetupToggle.visibility = View.GONE
            updateSetupStepsVisibility()
            btnDirectLogin.text = getString(R.string.continueButton)
            // Continue skips Google sign-in. If no Firebase user is signed in at that moment,
            // checkUser does nothing and no feedback appears.
            btnDirectLogin.setOnClickListener {
                checkUser()
            }
        } else if ((settingsService as SettingsServiceImpl).getValue("userExistState") != null &&
            (settingsService as SettingsServiceImpl).getValue("userExistState") == "NO_USER_EXIST") {
            // Firebase sign-out is immediate, but the Google client signs out asynchronously. The
            // flag is cleared, the login state is applied and the alert is shown only in its
            // completion callback.
            auth.signOut()
            mGoogleSignInClient.signOut().addOnCompleteListener(this) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("userExistState", "")
                // This also writes GET_FULL to getCloudDataType, which replaces any earlier
                // download type.
                setItemsToLoginState()
                GuiUtil.showAlert(this, getString(R.string.currentUserSyncDelete))
            }
            // Sign-in starts only with an active network and usable Play services. Otherwise the
            // network alert appears, or isGoogleApiAvailabilityCheck shows its own dialog.
            btnLogin.setOnClickListener {
                if (Util.isNetworkActive(applicationContext)) {
                    if (isGoogleApiAvailabilityCheck()) {
                        signIn()
                    }
                } else {
                    GuiUtil.showAlert(this, getString(R.string.etherneterror))
                }
            }
            // A tap anywhere on the login frame behaves like a tap on the button.
            llLogin.setOnClickListener {
                btnLogin.performClick()
            }
        } else {
            setItemsToLoginState()
            btnLogin.setOnClickListener {
                if (Util.isNetworkActive(applicationContext)) {
                    if (isGoogleApiAvailabilityCheck()) {
                        signIn()
                    }
                } else {
                    GuiUtil.showAlert(this, getString(R.string.etherneterror))
                }
            }
            llLogin.setOnClickListener {
                btnLogin.performClick()
            }
        }
        // The prompt and the toggle flip the same flag, so either one opens or closes the setup
        // steps.
        txtSetupPrompt.setOnClickListener {
            isSetupStepsExpanded = !isSetupStepsExpanded
            updateSetupStepsVisibility()
        }
        txtSetupToggle.setOnClickListener {
            isSetupStepsExpanded = !isSetupStepsExpanded
            updateSetupStepsVisibility()
        }


        imgMenu.setOnClickListener {
            // The help page depends on flavor and language. For Turkish it is a Turkish page. For
            // any other language it is an English page with that language code appended as the
            // lang parameter, so "de" gives lang=de.
            val defaultLanguage = Locale.getDefault().language
            val link: String =
            if (BuildConfig.FLAVOR == FlavorType.WAITER.description) {
                if (defaultLanguage == "tr")
                    "https://www.company.example/tr/yardim-merkezi/garson-nasil-eklenir/"
                else
                    "https://www.company.example/en-help-center/how-to-add-a-waiter/?lang=" + defaultLanguage
            } else {
                if (defaultLanguage == "tr")
                    "https://www.company.example/tr/yardim-merkezi/mutfak-nasil-eklenir/"
                else
                    "https://www.company.example/en-help-center/how-to-add-a-kitchen/?lang=" + defaultLanguage
            }
            // Without an app that can open the link, startActivity throws
            // ActivityNotFoundException. The catch turns that into a toast and a log entry.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: ActivityNotFoundException) {
                this@LoginRemoteUser.runOnUiThread {
                    Toast.makeText(this,
                        getString(R.string.noActivityFoundError),
                        Toast.LENGTH_LONG).show()
                }
                log.error(e.message)
            }
        }
        // The message row and the store icon both delegate to llplaystore, so the store link is
        // handled in one place.
        llmsg1.setOnClickListener {
            llplaystore.performClick()
        }

        // Opens the app's store listing and handles a missing viewer the same way as the help
        // link.
        llplaystore.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                "https://play.google.com/store/apps/details?id=com.fenmeria"))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                this@LoginRemoteUser.runOnUiThread {
                    Toast.makeText(this,
                        getString(R.string.noActivityFoundError),
                        Toast.LENGTH_LONG).show()
                }
                log.error(e.message)
            }
        }
        imgPlaystore.setOnClickListener {
            llplaystore.performClick()
        }

        // cloudstatus is checked again, separately from the mode choice above, to show an alert on
        // top of that mode. A timeout shows the timeout alert, and an upgraded-version state shows
        // the upgrade alert.
        if ((settingsService as SettingsServiceImpl).getValue("cloudstatus") != null &&
            (settingsService as SettingsServiceImpl).getValue("cloudstatus") == Constants.ConnectedDeviceState.TIMEOUT.state) {
            GuiUtil.showAlert(this, getString(R.string.timeouterror))
        } else if ((settingsService as SettingsServiceImpl).getValue("cloudstatus") != null &&
            (settingsService as SettingsServiceImpl).getValue("cloudstatus") == Constants.ConnectedDeviceState.UPGRADED_VERSION.state) {
            GuiUtil.showAlert(this, getString(R.string.upgradeerror))
        }

        // The launcher passes the returned data to GoogleSignIn.getSignedInAccountFromIntent. A
        // successful task with an account continues in firebaseAuthWithGoogle, a failed task shows
        // an alert, and a successful task with a null account does nothing.
        googleSignInLauncher =
            registerForActivityResult(MyOpenDocumentContract(2)) { result ->
            GoogleSignIn.getSignedInAccountFromIntent(result.data)
                .addOnCompleteListener { task: Task<GoogleSignInAccount> ->
                    if (task.isSuccessful) {
                        val account: GoogleSignInAccount? = task.result
                        account?.let { firebaseAuthWithGoogle(it) }
                    } else {
                        GuiUtil.showAlert(this, getString(R.string.googlesigninerror))
                    }
                }
        }

        // The bus is new and local to this activity instance, so only posts made on it reach this
        // subscriber.
        val bus = Bus()
        busWrapper = OttoBusWrapper(bus)
    }

    /**
     * The result of this launch arrives in googleSignInLauncher's callback, not here.
     */
    private fun signIn() {
        val signInIntent = mGoogleSignInClient.signInIntent
        googleSignInLauncher.launch(signInIntent)
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in. On success checkUser
     * runs, and on failure an alert is shown and the exception is logged. acct.id!! throws if the
     * account has no id.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d(ContentValues.TAG, "firebaseAuthWithGoogle:" + acct.id!!)

        val credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(ContentValues.TAG, "signInWithCredential:success")
                    val user = auth.currentUser!!

                    // Now Check User Exist In Cloud DB
                    checkUser()
                } else {
                    // If sign in fails, display a message to the user.
                    GuiUtil.showAlert(this, getString(R.string.firebaseLoginError))
                    Log.w(ContentValues.TAG, "signInWithCredential:failure", task.exception)
                }
            }
    }

    private fun checkUser() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        if (firebaseAuth.currentUser != null) {
            val currentUserIdRef = firebaseAuth.currentUser
            val userEmail = currentUserIdRef!!.email.toString()
            db.collection(FireStoreCollections.VERSION.description)
                .document(FireStoreCollections.CLOUD_USERS.description)
                .collection(userEmail)
                .get()
                .addOnFailureListener(this) { e ->
                    log.error(e.message)
                    // A failed query only shows the login error. Both sign-ins stay active, so
                    // Continue or a new attempt can retry.
                    GuiUtil.showAlert(this, getString(R.string.firebaseLoginError))
                }
                .addOnSuccessListener { documents ->
                        if (documents.isEmpty) {
                            // Both sign-outs mean the next attempt needs a fresh Google sign-in.
                            // The role error appears only after the Google sign-out completes.
                            firebaseAuth.signOut()
                            mGoogleSignInClient.signOut().addOnCompleteListener(this) {
                                showCloudUserRoleError()
                            }
                        } else {
                        // The cloud user names the account it belongs to: the download reads that account.
                        (settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", documents.documents[0].getString("remoteMail"))
                        // Only the first document's remoteMail is used. The dialog stays up until
                        // the service reports "DONE" through onDataChangedFromCloudRefresh.
                        progressDialog.show()
                        val intent = Intent(this, GetCloudDataServiceForeground::class.java)
                        // From API 26 a service started from here has to go through
                        // startForegroundService; older versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent)
                        } else {
                            startService(intent)
                        }
                    }
                }

        }
    }

    /**
     * Returns true only when Play services report SUCCESS. Missing, disabled or out-of-date
     * services show the Play services resolution dialog, and any other status shows a generic
     * alert. Every non-success path returns false.
     */
    private fun isGoogleApiAvailabilityCheck(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
        if (status != ConnectionResult.SUCCESS) {
            when (status) {
                //SERVICE_MISSING Cihazda Google Play Hizmetleri eksik.
                ConnectionResult.SERVICE_MISSING,
                //SERVICE_DISABLED Google Play Hizmetleri devre dışı bırakıldı.
                ConnectionResult.SERVICE_DISABLED,
                //SERVICE_VERSION_UPDATE_REQUIRE Cihaza yüklü olan Google Play Hizmetleri sürümünün güncellenmesi gerekiyor.
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {
                    log.info("Google Play Hizmetleri Kontrol -> MISSING | VERSION_UPDATE_REQUIRED | DISABLED")
                    val errDialog = googleApiAvailability.getErrorDialog(this, status,
                        1234)
                    errDialog!!.show()
                    return false
                }
                //HATA implement edilmemiş kısım.
                else -> {
                    log.info("Google Play Hizmetleri Kontrol -> HATA")
                    GuiUtil.showAlert(this, getString(R.string.googleplayapierror))
                    return false
                }
            }
        } else {
            log.info("Google Play Hizmetleri Kontrol -> SUCCESS")
            return true
        }
    }

    // Checks whether OnlineSystemServiceForeground is running
    private fun isMyServiceRunning(): Boolean {
        // Compares the class name of each running service with OnlineSystemServiceForeground. It
        // returns true on the first match and false when none matches.
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
        for (service in manager!!.getRunningServices(Int.MAX_VALUE)) {
            if (OnlineSystemServiceForeground::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * The default back handling finishes this screen, and LoginActivity is then started explicitly
     * in its place.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(applicationContext, LoginActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it's present.
        menuInflater.inflate(R.menu.cloud_user, menu)
        return true
    }

    /**
     * Registration in onStart pairs with unregistration in onStop. This keeps the activity
     * subscribed to its bus only while it is visible.
     */
    override fun onStart() {
        busWrapper!!.bus.register(this)
        super.onStart()
    }

    override fun onStop() {
        busWrapper!!.bus.unregister(this)
        super.onStop()
    }

    /**
     * Removes this activity from the global observer list so a destroyed instance is never called
     * back.
     */
    override fun onDestroy() {
        AppData.mCloudUserRefreshObservers.remove(this)
        super.onDestroy()
    }

    /**
     * Dispatches on the string the download service reports. "DONE" finishes the download.
     * TerminatePocketPos hands over to the online service. A table name updates the dialog
     * message, and several tables share one message: every order table shows syncOrders. Any other
     * value, including null, is ignored.
     */
    override fun onDataChangedFromCloudRefresh(param: String?) {
        log.info("onDataChangedFromCloudRefresh ->" + param)
        if (param == "DONE") {
            // The dialog is dismissed only while it is showing and the activity is not finishing,
            // so it is never dismissed on a closing window.
            if (progressDialog.isShowing && !isFinishing) {
                progressDialog.dismiss()
            }
            // A running online service is stopped first, and a new start is issued only when the
            // running-service check then finds none.
            if (isMyServiceRunning()) stopService(Intent(this, OnlineSystemServiceForeground::class.java))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!isMyServiceRunning()) {
                    log.info("OnlineSystemServiceForeground startForegroundService-1 onDataChangedFromCloudRefresh")
                    startForegroundService(Intent(this, OnlineSystemServiceForeground::class.java))
                    log.info("OnlineSystemServiceForeground startForegroundService-2 onDataChangedFromCloudRefresh")
                }
            } else {
                if (!isMyServiceRunning()) {
                    log.info("OnlineSystemServiceForeground-1 startService onDataChangedFromCloudRefresh")
                    startService(Intent(this, OnlineSystemServiceForeground::class.java))
                }
            }

            (settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState",
                Constants.ProgressState.Completed.code)
            // Marks the cloud update Completed before opening LoginActivity. This activity is not
            // finished here.
            startActivity(Intent(this, LoginActivity::class.java))
            return
        } else if (param == Constants.CloudEventType.TerminatePocketPos.name) {
            // This device is not among the account's devices yet: its online service adds its
            // record, and the download starts again once the online services run.
            stopService(Intent(this, GetCloudDataServiceForeground::class.java))
            // Registering as a connection observer lets onConnectionStateChanged start the
            // download again.
            AppData.mInternetConnectionObservers.add(this)
            ContextCompat.startForegroundService(this, Intent(this, OnlineSystemServiceForeground::class.java))
            return
        } else if (param == Constants.TableName.MEAL.description) {
            // For example, the MEAL table's description sets the syncMeals message, and the method
            // then returns without checking further cases.
            progressDialog.setMessage(getString(R.string.syncMeals))
            return
        } else if (param == Constants.TableName.MEAL_CATEGORY.description) {
            progressDialog.setMessage(getString(R.string.syncMealCateg))
            return
        } else if (param == Constants.TableName.MEAL_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
            return
        } else if (param == Constants.TableName.MENU.description) {
            progressDialog.setMessage(getString(R.string.syncMenus))
            return
        } else if (param == Constants.TableName.MENU_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
            return
        } else if (param == Constants.TableName.MEALTABLE.description) {
            progressDialog.setMessage(getString(R.string.syncTables))
            return
        } else if (param == Constants.TableName.TABLECATEGORY.description) {
            progressDialog.setMessage(getString(R.string.syncTableCat))
            return
        } else if (param == Constants.TableName.MEAL_TABLE_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
            return
        } else if (param == Constants.TableName.USER.description) {
            progressDialog.setMessage(getString(R.string.syncUsers))
            return
        } else if (param == Constants.TableName.USER_AUTHORIZATIONS.description) {
            progressDialog.setMessage(getString(R.string.syncUserAuth))
            return
        } else if (param == Constants.TableName.USER_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
            return
        } else if (param == Constants.TableName.CUSTOMERS.description) {
            progressDialog.setMessage(getString(R.string.syncCustomers))
            return
        } else if (param == Constants.TableName.CUSTOMER_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
            return
        } else if (param == Constants.TableName.ORDER.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
            return
        } else if (param == Constants.TableName.POCKET_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
            return
        } else if (param == Constants.TableName.LENDING_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
            return
        } else if (param == Constants.TableName.COURIER_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
            return
        } else if (param == Constants.TableName.RECORD_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
            return
        } else if (param == Constants.TableName.ARCHIVE_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
            return
        } else if (param == Constants.TableName.ARCHIVE_POCKET_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
            return
        } else if (param == Constants.TableName.EXPENSES.description) {
            progressDialog.setMessage(getString(R.string.syncExpenses))
            return
        } else if (param == Constants.TableName.ARCHIVE_EXPENSES.description) {
            progressDialog.setMessage(getString(R.string.syncExpenses))
            return
        } else if (param == Constants.TableName.RESTAURANT_DATA.description) {
            progressDialog.setMessage(getString(R.string.syncRestData))
            return
        } else if (param == Constants.TableName.REZERVATION.description) {
            progressDialog.setMessage(getString(R.string.syncRezervation))
            return
        } else if (param == Constants.TableName.PAYMENT_TYPE.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
            return
        } else if (param == Constants.TableName.SALE_TAX.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
            return
        } else if (param == Constants.TableName.UNIT_TYPE.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
            return
        } else if (param == Constants.TableName.STOCK_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
            return
        } else if (param == Constants.TableName.SYSTEM_STATUS.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
            return
        } else if (param == Constants.TableName.USER_LICENSE.description) {
            progressDialog.setMessage(getString(R.string.syncUserLicense))
            return
        }
    }

    /** The online services run once this device's record is written: the download goes on. */
    override fun onConnectionStateChanged(state: Boolean?) {
        // Only true restarts the download; false and null are ignored. The restarted service
        // reports again through onDataChangedFromCloudRefresh.
        if (state == true) {
            // Removed after the observers' loop that is telling it.
            android.os.Handler(mainLooper).post { AppData.mInternetConnectionObservers.remove(this) }
            ContextCompat.startForegroundService(this, Intent(this, GetCloudDataServiceForeground::class.java))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 0 means a problem report and 1 means a suggestion. The radio listener and the OK
        // listener share this value, and it starts at 0 each time a menu item is selected.
        var liked = 0
        // Handle item selection
        when (item.itemId) {

            R.id.main_menu_action_item_about -> {
                log.info("main_menu_action_item_about selected.")
                LoginActivity.log.info("LoginActivity-> AboutDialog")
                try {
                    // The about text is HTML chosen by flavor and ends with the database version
                    // and the compile time from AppData.
                    val dialogBuilder = AlertDialog.Builder(this,
                        R.style.AlertDialogTheme)
                    val inflater = layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                    dialogBuilder.setView(dialogView)
                    val txtmessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                    val btnOk = dialogView.findViewById<Button>(R.id.confirm_button)
                    btnOk.text = MainApplication.appContext.getString(R.string.ok)
                    txtmessage.text = Html.fromHtml(
                    if (BuildConfig.FLAVOR == FlavorType.WAITER.description) {
                        "<html>" +
                            "<body>" +
                            "<b>RePOS Waiter&#169 </b> " +
                            getString(R.string.AboutNameRepos) +
                            "<br><a "  +
                            "href=\"http://www.company.example//\">www.company.example<a><br><br>" +
                            getString(R.string.Version) +
                            ":v1.04.39d" +
                            "<br>" +
                            getString(R.string.Database_Version) +
                            ":82" +
                            "<br>" +
                            getString(R.string.Compile_Time) + ":" +
                            AppData.compileTime +
                            "<br> </body>" +
                            " </html>"
                    } else if (BuildConfig.FLAVOR == FlavorType.KITCHEN.description) {
                        "<html>" +
                            "<body>" +
                            "<b>RePOS Kitchen&#169 </b> " +
                            getString(R.string.AboutNameRepos) +
                            "<br><a "  +
                            "href=\"http://www.company.example//\">www.company.example<a><br><br>" +
                            getString(R.string.Version) +
                            ":v1.04.39d" +
                            "<br>" +
                            getString(R.string.Database_Version) +
                            ":82" +
                            "<br>" +
                            getString(R.string.Compile_Time) + ":" +
                            AppData.compileTime +
                            "<br> </body>" +
                            " </html>"
                    } else {
                        null
                    })
                    val alertDialog = dialogBuilder.create()
                    btnOk.setOnClickListener { alertDialog.dismiss() }
                    alertDialog.show()
                } catch (ex: Throwable) {
                    // Any Throwable while the dialog is built is logged, and
                    // Util.getErrorAndShowMsg reports it.
                    LoginActivity.log.error("AboutDialog error. " +
                        Util.getErrorAndShowMsg(ex, this))
                }
            }

            // The chat option is hidden. The dialog cannot be cancelled by touching outside it or
            // pressing back, so only its two buttons close it.
            R.id.main_menu_action_item_report_bug -> {
                log.info("main_menu_action_item_report_bug selected.")
                val dialogBuilder = AlertDialog.Builder(this,
                    R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                val inflater = layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_reportproblem, null)
                dialogBuilder.setView(dialogView)
                val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                val yesButton = dialogView.findViewById<Button>(R.id.confirm_button)
                val txtError = dialogView.findViewById<EditText>(R.id.txterror)
                val radioMail = dialogView.findViewById<RadioGroup>(R.id.radiomail)
                val noButton = dialogView.findViewById<Button>(R.id.btncancel)
                val cbxOpenChat_Layout = dialogView.findViewById<LinearLayout>(R.id.cbxOpenChat_Layout)
                val cbxOpenChat = dialogView.findViewById<CheckBox>(R.id.cbxOpenChat)
                cbxOpenChat_Layout.visibility = View.GONE
                yesButton.text = getString(R.string.ok)
                noButton.text = getString(R.string.cancel)
                txtMessage.text = getString(R.string.reporterrortitle)
                val alertDialog = dialogBuilder.create()
                alertDialog.setCancelable(false)
                radioMail.setOnCheckedChangeListener { _, optionId ->
                    if (optionId == R.id.rbtnproblem) {
                        liked = 0
                    } else if (optionId == R.id.rbtnsuggest) {
                        liked = 1
                    }
                }
                yesButton.setOnClickListener {
                    // Empty text shows an alert and leaves the dialog open. Both branches build
                    // the same mailto intent and differ only in the subject. The subject is the
                    // version name, a dot, then permission51 for a problem or permission52 for a
                    // suggestion.
                    if (txtError.text.toString() != "") {
                        if (liked == 0) {
                            mailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "support@company.example", null))
                            mailIntent!!.putExtra(Intent.EXTRA_SUBJECT,
                                BuildConfig.VERSION_NAME_WITH_POSTFIX + "." + getString(R.string.permission51))
                        } else {
                            mailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "support@company.example", null))
                            mailIntent!!.putExtra(Intent.EXTRA_SUBJECT,
                                BuildConfig.VERSION_NAME_WITH_POSTFIX + "." + getString(R.string.permission52))
                        }
                        mailIntent!!.putExtra(Intent.EXTRA_TEXT, txtError.text.toString())
                        // The typed text becomes the mail body, and the chooser has an empty
                        // title.
                        startActivity(Intent.createChooser(mailIntent, ""))
                        alertDialog.dismiss()
                    } else {
                        GuiUtil.showAlert(this, getString(R.string.permission53))
                    }
                }

                noButton.setOnClickListener { alertDialog.dismiss() }
                alertDialog.show()
            }

            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                log.error("UNHANDELED itemId(" + item.itemId + ")")
                // Unknown items go to the superclass, whose result is returned instead of true.
                return super.onOptionsItemSelected(item)
            }
        }
        // Both handled items report the event as consumed.
        return true
    }

    /**
     * Writes GET_FULL under getCloudDataType, the counterpart of the GET_FOR_TIMEOUT value written
     * in timeout mode. It then shows the Google login, divider, info and setup controls, hides the
     * direct-login row and expands the steps.
     */
    private fun setItemsToLoginState() {
        (settingsService as SettingsServiceImpl).insertOrUpdate("getCloudDataType",
            Constants.GetCloudDataType.GET_FULL.description)
        isSetupStepsExpanded = true
        llDirectLogin.visibility = View.GONE
        llLogin.visibility = View.VISIBLE
        llOrDivider.visibility = View.VISIBLE
        txtInfo.visibility = View.VISIBLE
        txtSetupPrompt.visibility = View.VISIBLE
        txtSetupToggle.visibility = View.VISIBLE
        updateSetupStepsVisibility()
    }

    /**
     * The label gets the same string in both states; only the steps' visibility follows the flag.
     */
    private fun updateSetupStepsVisibility() {
        llSetupSteps.visibility = if (isSetupStepsExpanded) View.VISIBLE else View.GONE
        txtSetupToggleLabel.text = getString(R.string.login_clouduser_setup_link)
    }

    /**
     * The message depends on flavor and on whether isRefactoringToCloud is the string "true"; any
     * other value, or none, gives the first message. Only the waiter flavor also expands the setup
     * steps.
     */
    private fun showCloudUserRoleError() {
        val isRefactoredToCloud = (settingsService as SettingsServiceImpl).getValue("isRefactoringToCloud") == "true"
        if (BuildConfig.FLAVOR == FlavorType.WAITER.description) {
            isSetupStepsExpanded = true
            updateSetupStepsVisibility()
            GuiUtil.showAlert(this, getString(
                if (isRefactoredToCloud) R.string.cloudUserErrorWaiter2 else R.string.cloudUserErrorWaiter))
        } else {
            GuiUtil.showAlert(this, getString(
                if (isRefactoredToCloud) R.string.cloudUserError2 else R.string.cloudUserError))

        }

    }

}
