package com.fenmeria.cloud

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.viewbinding.ViewBindings

import com.bupos.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.hbb20.CountryCodePicker
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.OttoBusWrapper
import com.fenmeria.activity.SplashCloudCheckActivity
import com.fenmeria.activity.login.LoginInteractor
import com.fenmeria.cashObserver.CloudUserRefreshObserver
import com.fenmeria.chat.MyOpenDocumentContract
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.GetCloudDataServiceForeground
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.BusinessTypeSelectionService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.fenmeria.util.webviewdialog.WebviewDialog
import com.squareup.otto.Bus

import java.util.Locale

import org.slf4j.LoggerFactory

/**
 * Serves as the cloud refresh observer that receives sync progress, and as the
 * View.OnClickListener that handles the default flow's Google sign-in button through onClick.
 */
class CreateAccountActivity : AppCompatActivity(), CloudUserRefreshObserver, View.OnClickListener {
    val log = LoggerFactory.getLogger(CreateAccountActivity::class.java)
    lateinit var auth: FirebaseAuth
    lateinit var mGoogleSignInClient: GoogleSignInClient

    lateinit var txtWelcome: TextView
    lateinit var txtLoginInfo: TextView
    lateinit var splashScreenImage: ImageView
    /**
     * Created in onCreate and shown as a non-cancelable spinner by openExistBusiness; in this
     * class it is dismissed only on a DONE refresh or when a message reaches handler, and both
     * check isFinishing first.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Starts empty, becomes "create" when the new-account button is used, or "exist" when onCreate
     * finds the timeout state; within this class it is read only by the log line in checkUser.
     */
    var loginType = ""
    /**
     * restaurantInput and phoneInput hold the last non-empty text of the name and phone fields;
     * onClick tests both against "" before it saves the business data.
     */
    var restaurantInput = ""
    var phoneInput = ""
    lateinit var btnSignIn: View
    lateinit var btnBack: Button
    /**
     * btnNewRePos, btnExistRePos, llLoginTypes, llLoginGoogle, llkvk, edtRestaurantName, edtPhone,
     * cbxkvkk and llRestPhone are assigned only in the default flow, so reading them in the modern
     * flow throws UninitializedPropertyAccessException.
     */
    lateinit var btnNewRePos: Button
    lateinit var btnExistRePos: Button
    lateinit var llSettings: LinearLayout
    lateinit var imgSettings: ImageButton
    lateinit var imgMenu: ImageButton
    lateinit var llLoginTypes: LinearLayout
    lateinit var llLoginGoogle: LinearLayout
    lateinit var llkvk: LinearLayout
    /**
     * Assigned only when the report-bug dialog is confirmed, just before it is passed to the
     * chooser.
     */
    lateinit var mailIntent: Intent
    lateinit var edtRestaurantName: EditText
    lateinit var edtPhone: EditText
    lateinit var cbxkvkk: CheckBox
    lateinit var llRestPhone: LinearLayout
    /**
     * Bound only in the default flow; onClick and onCreate dereference it with !!, which is only
     * valid on that path.
     */
    var ccp: CountryCodePicker? = null
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var settingsService: SettingsService
    lateinit var businessTypeSelectionService: BusinessTypeSelectionService
    lateinit var clLoginContent: View
    lateinit var clBusinessTypeContent: View
    lateinit var listViewBusinessTypes: ListView
    lateinit var btnConfirmBusinessType: Button
    /**
     * Fixed once in onCreate before any view is bound; it decides which layout is inflated, which
     * lateinit views exist, and which branch each state method takes.
     */
    var modernReposFlowEnabled = false
    /**
     * Mail of the signed-in account while the modern consent screen is waiting; null means nothing
     * is pending, and the continue button does nothing then.
     */
    var pendingCreateMail: String? = null
    /**
     * This field and the consent fields below it are assigned only in the modern flow;
     * updateModernConsentState checks the flag so it never touches them in the default flow.
     */
    lateinit var llIntroContent: View
    lateinit var llConsentContent: LinearLayout
    lateinit var txtLegalDisclaimer: TextView
    lateinit var btnTermsOverlay: View
    lateinit var btnPrivacyOverlay: View
    lateinit var txtConsentInitial: TextView
    lateinit var txtConsentEmail: TextView
    lateinit var txtConsentTerms: TextView
    lateinit var cbConsentKvkk: CheckBox
    lateinit var cbConsentTerms: CheckBox
    lateinit var btnConsentContinue: Button
    lateinit var btnConsentBack: Button
    lateinit var btnHelp: Button
    lateinit var llConsentSupport: LinearLayout

    var toolbar: Toolbar? = null
    /**
     * Created at the end of onCreate and then registered in onStart and unregistered in onStop, so
     * the !! in those methods holds.
     */
    var busWrapper: OttoBusWrapper? = null

    /**
     * Both launchers are registered during onCreate, because AndroidX accepts
     * registerForActivityResult only before the activity is started.
     */
    lateinit var googleSignInLauncher: ActivityResultLauncher<Intent>
    lateinit var googleSignInTestLauncher: ActivityResultLauncher<Intent>

    companion object {
        // True when the literal "buposPlay" equals the description of FlavorType BUPOS or
        // BUPOS_PLAY_STORE; JvmStatic exposes it to Java as a plain static method.
        @JvmStatic
        fun isMarketPosFlow(): Boolean {
            return "buposPlay" == Constants.FlavorType.BUPOS.description ||
                "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each service comes from the application component, and the !! throws
        // NullPointerException if the component or the service is missing, so onCreate cannot run
        // without them.
        restaurantDataService = AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getPaymentService()!!
        settingsService = AppData.mainApplication.component!!.getSettingsService()!!
        businessTypeSelectionService = AppData.mainApplication.component!!.getBusinessTypeSelectionService()!!
        // The default layout must contain every view this screen relies on
        val bindingRoot = layoutInflater.inflate(R.layout.activity_create_account, null, false)
        val requiredViewIds = intArrayOf(
            R.id.btnConfirmBusinessType, R.id.cbxkvkk, R.id.ccp, R.id.clBusinessTypeContent, R.id.clLoginContent,
            R.id.edt_firebase_login_restaurant_name, R.id.edt_phone, R.id.existRePos, R.id.getLoginTypesBack,
            R.id.google, R.id.imgMenu, R.id.imgSettings, R.id.listViewBusinessTypes, R.id.llLoginGoogle,
            R.id.llLoginTypes, R.id.llRestName, R.id.llRestPhone, R.id.llSettings, R.id.llkvk, R.id.newRePos,
            R.id.splashScreenImage, R.id.toolbar, R.id.txtBusinessType, R.id.txtKvk, R.id.txtLoginInfo,
            R.id.txtTitle, R.id.txtWelcome
        )
        // Each required id is looked up under the inflated root; the first one that is missing
        // stops onCreate with a NullPointerException carrying the full resource name of that id.
        for (requiredViewId in requiredViewIds) {
            if (ViewBindings.findChildViewById<View>(bindingRoot, requiredViewId) == null) {
                throw NullPointerException("Missing required view with ID: " + bindingRoot.resources.getResourceName(requiredViewId))
            }
        }
        // The cast throws ClassCastException unless the inflated root is a ConstraintLayout.
        bindingRoot as ConstraintLayout
        // Orientation is set before setContentView; the screen size is logged before and after,
        // because the orientation manager may change AppData.screenSize.
        try{
            LoginActivity.log.info("AppData.screenSize CreateAccount Activity ->" + AppData.screenSize)
            ScreenOrientationManager.setScreenOrientaion(this)
            LoginActivity.log.info("SUCCESS AppData.screenSize CreateAccount Activity ->" + AppData.screenSize)
        }catch (ex: Exception){
            LoginActivity.log.info("ERROR AppData.screenSize CreateAccount Activity ->" + AppData.screenSize + "" + ex.message )
            // If the orientation manager throws for any reason, a fixed screen size is stored and
            // the activity is locked to portrait, so the screen still opens.
            AppData.screenSize = 6.0
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The modern flow covers the REPOS and REPOS_PLAY_STORE flavors plus both market POS
        // flavors; every other flavor, such as WAITER or KITCHEN, keeps the default flow.
        modernReposFlowEnabled = "buposPlay" == Constants.FlavorType.REPOS.description ||
            "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description ||
            isMarketPosFlow()

        // Three layouts are possible: the default flow uses activity_create_account, market POS
        // uses its own modern layout, and the remaining modern flavors use the repos layout.
        setContentView(
            when {
                !modernReposFlowEnabled -> R.layout.activity_create_account
                isMarketPosFlow() -> R.layout.activity_create_account_marketpos
                else -> R.layout.activity_create_account_repos
            }
        )

            // In the modern flow the content is drawn edge to edge behind transparent status and
            // navigation bars, over the intro background drawable.
            if (modernReposFlowEnabled) {
                WindowCompat.setDecorFitsSystemWindows(window, false)
                window.setBackgroundDrawableResource(R.drawable.bg_repos_auth_intro_fill)
                window.statusBarColor = android.graphics.Color.TRANSPARENT
                window.navigationBarColor = android.graphics.Color.TRANSPARENT
                // From Android Q the system would otherwise add a contrast scrim behind the
                // transparent bars, so both are switched off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.isNavigationBarContrastEnforced = false
                    window.isStatusBarContrastEnforced = false
                }
                // From Android P the window may also extend into a display cutout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.attributes = window.attributes.apply {
                        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                    }
                }
                // The deprecated layout flags keep the content laid out as if it were fullscreen
                // behind both bars, with stable insets; the existing flags are kept by OR-ing them
                // in.
                @Suppress("DEPRECATION")
                val uiFlags = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Light bar icons are cleared so they stay visible on the dark background
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The navigation-bar light flag exists only from Android O, so older
                        // versions clear only the status-bar flag.
                        uiFlags and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
                    } else {
                        uiFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
            }

            // Firebase must be initialized before FirebaseAuth.getInstance is called further down.
            FirebaseApp.initializeApp(this)
            val datagetservice = GetCloudDataServiceForeground()
            // Clearing first leaves this activity as the single entry when onCreate finishes;
            // onDestroy removes it again.
            AppData.mCloudUserRefreshObservers.clear()
            AppData.mCloudUserRefreshObservers.add(this)
            toolbar = findViewById(R.id.toolbar)
            toolbar!!.title = ""
            setSupportActionBar(toolbar)
            auth = FirebaseAuth.getInstance()
            clLoginContent = findViewById(R.id.clLoginContent)
            clBusinessTypeContent = findViewById(R.id.clBusinessTypeContent)
            listViewBusinessTypes = findViewById(R.id.listViewBusinessTypes)
            btnConfirmBusinessType = findViewById(R.id.btnConfirmBusinessType)
            // The business-type panel starts hidden in both flows.
            clBusinessTypeContent.visibility = View.GONE
            progressDialog = ProgressDialog(this)
            // Configure Google Sign In
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(LoginActivity.getStringResources().getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build()
            // The client asks for an ID token and the email; the launcher callback turns the ID
            // token into the Firebase credential.
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

                val context = this
                // The modern flow binds only the views that its layouts contain; the KVKK text is
                // a local because it is never used outside onCreate.
                if (modernReposFlowEnabled) {
                    btnSignIn = findViewById(R.id.google)
                    btnBack = findViewById(R.id.getLoginTypesBack)
                    btnHelp = findViewById(R.id.btnHelp)
                    btnConsentContinue = findViewById(R.id.btnConsentContinue)
                    btnConsentBack = findViewById(R.id.btnConsentBack)
                    splashScreenImage = findViewById(R.id.splashScreenImage)
                    txtWelcome = findViewById(R.id.txtWelcome)
                    txtLoginInfo = findViewById(R.id.txtLoginInfo)
                    llSettings = findViewById(R.id.llSettings)
                    imgSettings = findViewById(R.id.imgSettings)
                    llIntroContent = findViewById(R.id.llIntroContent)
                    llConsentContent = findViewById(R.id.llConsentContent)
                    txtLegalDisclaimer = findViewById(R.id.txtLegalDisclaimer)
                    btnTermsOverlay = findViewById(R.id.btnTermsOverlay)
                    btnPrivacyOverlay = findViewById(R.id.btnPrivacyOverlay)
                    txtConsentInitial = findViewById(R.id.txtConnectedInitial)
                    txtConsentEmail = findViewById(R.id.txtConnectedEmail)
                    txtConsentTerms = findViewById(R.id.txtConsentTerms)
                    cbConsentKvkk = findViewById(R.id.cbConsentKvkk)
                    cbConsentTerms = findViewById(R.id.cbConsentTerms)
                    llConsentSupport = findViewById(R.id.llConsentSupport)
                    imgMenu = findViewById(R.id.imgMenu)
                    val txtKvk: TextView = findViewById(R.id.txtKvk)
                // The logo and the welcome and subtitle strings switch between the market POS and
                // repos variants.
                splashScreenImage.setImageResource(
                    if (isMarketPosFlow()) R.drawable.buposmarketpos else R.drawable.reposlogo1
                )
                txtWelcome.text = getString(
                    if (isMarketPosFlow()) R.string.marketpos_login_single_title else R.string.repos_login_single_title
                )
                txtLoginInfo.text = getString(
                    if (isMarketPosFlow()) R.string.marketpos_login_single_subtitle else R.string.repos_login_single_subtitle
                )
                txtLegalDisclaimer.text = getString(R.string.repos_login_legal_disclaimer)
                // The KVKK link carries the default locale's two-letter language as its lang
                // parameter, for example lang=de on a German device.
                val repositoryLanguage = java.util.Locale.getDefault().language
                val kvkLink = "http://vendor.example/kvkk-aydinlatma-metni?lang=$repositoryLanguage"
                val kvkLabel = getString(
                    if (isMarketPosFlow()) R.string.marketpos_login_kvkk_checkbox else R.string.repos_login_kvkk_checkbox
                )
                // The label is passed as its own anchor, so the whole KVKK checkbox text becomes
                // one link.
                bindLegalText(txtKvk, kvkLabel, listOf(kvkLabel to kvkLink))
                // The terms and privacy labels are linked only where they appear word for word
                // inside the checkbox text; a label that does not appear stays plain text.
                bindLegalText(
                    txtConsentTerms,
                    getString(
                        if (isMarketPosFlow()) R.string.marketpos_login_terms_checkbox else R.string.repos_login_terms_checkbox
                    ),
                    listOf(
                        getString(R.string.repos_login_terms_label) to modernTermsUrl,
                        getString(R.string.repos_login_privacy_label) to modernPrivacyUrl
                    )
                )
                bindLegalText(
                    txtLegalDisclaimer,
                    getString(R.string.repos_login_legal_disclaimer),
                    listOf(
                        getString(R.string.repos_login_terms_label) to modernTermsUrl,
                        getString(R.string.repos_login_privacy_label) to modernPrivacyUrl
                    )
                )
                // In the modern flow the sign-in button calls signIn directly, without the KVKK
                // and name checks that onClick applies in the default flow.
                btnSignIn.setOnClickListener { signIn() }
                btnHelp.setOnClickListener { openHelpPage() }
                // This repeats the check that already disables the button, and also needs a
                // pending mail before it opens the address dialog for that mail.
                btnConsentContinue.setOnClickListener {
                    val mail = pendingCreateMail
                    if (mail == null || !(cbConsentKvkk.isChecked && cbConsentTerms.isChecked)) {
                        return@setOnClickListener
                    }
                    openRequestAdresInfoDialog(mail, FirebaseAuth.getInstance())
                }
                // Going back drops the pending mail and both ticks and returns to the intro
                // screen; the signed-in Firebase session is kept.
                btnConsentBack.setOnClickListener {
                    pendingCreateMail = null
                    cbConsentKvkk.isChecked = false
                    cbConsentTerms.isChecked = false
                    setItemsToInitState()
                }
                // The back button restarts SplashCloudCheckActivity and finishes this one;
                // setItemsToTimeoutState replaces this listener later.
                btnBack.setOnClickListener {
                    val intent = Intent(context, SplashCloudCheckActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                // The activity passes itself as the refresh observer, so changes made in the
                // settings dialog can report back through onDataChangedFromCloudRefresh.
                imgSettings.setOnClickListener { settingsService.openSettingsDialog(context, CloudUserRefreshObserver::class, this) }
                llSettings.setOnClickListener { settingsService.openSettingsDialog(context, CloudUserRefreshObserver::class, this) }
                llConsentSupport.setOnClickListener { openSupportWhatsApp() }
                // The popup inflates the same cloud_user menu as the options menu and sends each
                // selection to onOptionsItemSelected, so both menus behave the same.
                imgMenu.setOnClickListener {
                    val popupMenu = PopupMenu(context, imgMenu)
                    popupMenu.menuInflater.inflate(R.menu.cloud_user, popupMenu.menu)
                    popupMenu.setOnMenuItemClickListener { menuItem -> onOptionsItemSelected(menuItem) }
                    popupMenu.show()
                }
                // Ticking or unticking either box updates whether continue is enabled.
                cbConsentKvkk.setOnCheckedChangeListener { _, _ -> updateModernConsentState() }
                cbConsentTerms.setOnCheckedChangeListener { _, _ -> updateModernConsentState() }
                btnTermsOverlay.setOnClickListener { openWebPage(modernTermsUrl) }
                btnPrivacyOverlay.setOnClickListener { openWebPage(modernPrivacyUrl) }
                // The starting screen depends on stored settings: a TIMEOUT cloud status opens the
                // timeout screen, a NO_USER_EXIST state first signs out, and anything else,
                // including unset values, opens the intro screen.
                if (settingsService.getValue("cloudstatus") != null && settingsService.getValue("cloudstatus") == Constants.ConnectedDeviceState.TIMEOUT.state) {
                    setItemsToTimeoutState()
                } else if (settingsService.getValue("userExistState") != null && settingsService.getValue("userExistState") == "NO_USER_EXIST") {
                    // Firebase signs out at once, but the Google client's sign-out is a task, so
                    // the intro screen is applied only after that task completes.
                    auth.signOut()
                    mGoogleSignInClient.signOut().addOnCompleteListener(context) {
                        setItemsToInitState()
                    }
                } else {
                    setItemsToInitState()
                }
            } else {
                // The default flow binds its own set of views; the sign-in button uses this
                // activity's onClick, which checks KVKK and the new-account fields.
                btnSignIn = findViewById(R.id.google)

                btnBack = findViewById(R.id.getLoginTypesBack)
                btnNewRePos = findViewById(R.id.newRePos)
                btnExistRePos = findViewById(R.id.existRePos)

                llLoginTypes = findViewById(R.id.llLoginTypes)
                llLoginGoogle = findViewById(R.id.llLoginGoogle)
                llkvk = findViewById(R.id.llkvk)
                txtLoginInfo = findViewById(R.id.txtLoginInfo)
                // The sign-in button is routed to onClick, which applies the KVKK and new-account
                // checks before it calls signIn.
                btnSignIn.setOnClickListener(this)
                splashScreenImage = findViewById(R.id.splashScreenImage)
                edtPhone = findViewById(R.id.edt_phone)
                edtRestaurantName = findViewById(R.id.edt_firebase_login_restaurant_name)
                txtWelcome = findViewById(R.id.txtWelcome)
                llSettings = findViewById(R.id.llSettings)
                imgSettings = findViewById(R.id.imgSettings)
                val llRestName: LinearLayout = findViewById(R.id.llRestName)
                llRestPhone = findViewById(R.id.llRestPhone)
                ccp = findViewById(R.id.ccp)
                val txtKvk: TextView = findViewById(R.id.txtKvk)
                cbxkvkk = findViewById(R.id.cbxkvkk)
                // On timeout the account is treated as existing, and the KVKK box and the button
                // tag are preset as accepted before the timeout screen is shown.
                if (settingsService.getValue("cloudstatus") != null && settingsService.getValue("cloudstatus") == Constants.ConnectedDeviceState.TIMEOUT.state) {
                    loginType = "exist"
                    cbxkvkk.isChecked = true
                    btnSignIn.tag = "true"
                    setItemsToTimeoutState()
                } else if (settingsService.getValue("userExistState") != null && settingsService.getValue("userExistState") == "NO_USER_EXIST") {
                    auth.signOut()
                    mGoogleSignInClient.signOut().addOnCompleteListener(context) {
                        setItemsToInitState()
                    }
                    // Outside the timeout case, back returns to SplashCloudCheckActivity; in the
                    // timeout case setItemsToTimeoutState binds back to continue instead.
                    btnBack.setOnClickListener(View.OnClickListener {
                        val intent = Intent(context, SplashCloudCheckActivity::class.java)
                        startActivity(intent)
                        finish()
                    })
                } else {
                    setItemsToInitState()
                    btnBack.setOnClickListener(View.OnClickListener {
                        val intent = Intent(context, SplashCloudCheckActivity::class.java)
                        startActivity(intent)
                        finish()
                    })
                }
                // LinkMovementMethod lets the anchor built by Html.fromHtml open the KVKK page
                // with the device language.
                txtKvk.movementMethod = LinkMovementMethod.getInstance()
                txtKvk.text = Html.fromHtml("<a href=http://vendor.example/kvkk-aydinlatma-metni?lang=" + Locale.getDefault().language + ">" + LoginActivity.getStringResources().getString(R.string.kvkktext2) + "<a>")
                // A tap on the text outside the link toggles the checkbox, which then runs the tag
                // listener below.
                txtKvk.setOnClickListener{
                    cbxkvkk.isChecked = !cbxkvkk.isChecked
                }
                // Welcome text, logo and button labels depend on the flavor; the triple-quoted
                // string puts each of the three lines on its own line after trimIndent.
                if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay" || Constants.FlavorType.REPOS.description == "buposPlay") {
                    txtWelcome.text = """
                  ${LoginActivity.getStringResources().getString(R.string.login_1)}
                  ${LoginActivity.getStringResources().getString(R.string.login_2)}
                  ${LoginActivity.getStringResources().getString(R.string.login_3)}
                  """.trimIndent()
                    splashScreenImage.setBackgroundResource(R.drawable.reposlogo1)
                    btnNewRePos.setText(R.string.createNewRePos)
                    btnExistRePos.setText(R.string.loginExistRePos)
                } else if (Constants.FlavorType.WAITER.description == "buposPlay") {
                    txtWelcome.setText(R.string.login_clouduser3)
                    splashScreenImage.setBackgroundResource(R.drawable.waiter)
                    llLoginTypes.visibility = View.GONE
                    txtLoginInfo.visibility = View.GONE
                } else if (Constants.FlavorType.KITCHEN.description == "buposPlay") {
                    txtWelcome.setText(R.string.login_clouduser4)
                    splashScreenImage.setBackgroundResource(R.drawable.kitchen)
                    llLoginTypes.visibility = View.GONE
                    txtLoginInfo.visibility = View.GONE
                } else {
                    txtWelcome.text = """
                  ${LoginActivity.getStringResources().getString(R.string.loginmarketpos_1)}
                  ${LoginActivity.getStringResources().getString(R.string.login_2)}
                  ${LoginActivity.getStringResources().getString(R.string.loginmarketpos_3)}
                  """.trimIndent()
                    splashScreenImage.setBackgroundResource(R.drawable.buposmarketpos)
                    btnNewRePos.setText(R.string.createNewMarketPos)
                    btnExistRePos.setText(R.string.loginExistMarketPos)
                }
                // The sign-in button's tag records whether the KVKK checkbox is accepted
                btnSignIn.tag = "false"
                // Only this listener sets the tag to "true" in the default flow; onClick reads the
                // tag as the KVKK acceptance.
                cbxkvkk.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        btnSignIn.tag = "true"
                        // The button is shown only when userExistState is set and is not
                        // NO_USER_EXIST; if the value is unset, ticking the box leaves the button
                        // as it was.
                        if(settingsService.getValue("userExistState") != null && settingsService.getValue("userExistState") != "NO_USER_EXIST")
                            btnSignIn.visibility = View.VISIBLE
                        // With a Firebase session already present, ticking the box switches the
                        // background and text to the after-login look and shows the account-type
                        // buttons again.
                        if (auth.currentUser != null) {
                            window.setBackgroundDrawableResource(R.drawable.waiter)
                            txtWelcome.setText(R.string.loginafter)
                            llLoginTypes.visibility = View.VISIBLE
                            txtLoginInfo.visibility = View.GONE
                        }
                    } else {
                        // Unticking hides the sign-in button except on the timeout screen, where
                        // the button stays visible.
                        if(settingsService.getValue("cloudstatus") != null
                            && settingsService.getValue("cloudstatus") == Constants.ConnectedDeviceState.TIMEOUT.state)
                            btnSignIn.visibility = View.VISIBLE
                        else
                            btnSignIn.visibility = View.GONE
                        btnSignIn.tag = "false"
                    }
                }
                imgSettings.setOnClickListener { settingsService.openSettingsDialog(context, CloudUserRefreshObserver::class, this) }
                llSettings.setOnClickListener { settingsService.openSettingsDialog(context, CloudUserRefreshObserver::class, this) }
                // Choosing the existing account only switches to the login view; loginType keeps
                // its current value.
                btnExistRePos.setOnClickListener {
                    setItemsToLoginState()
                }
                // Choosing a new account sets loginType to "create" and shows the name and phone rows.
                // onClick then requires the restaurant name and phone before sign-in.
                btnNewRePos.setOnClickListener {
                    loginType = "create"
                    setItemsToLoginState()
                    llRestName.visibility = View.VISIBLE
                    llRestPhone.visibility = View.VISIBLE
                }
                // Both rows start hidden and both fields start empty; only the new-account button
                // shows the rows again.
                llRestName.visibility = View.GONE
                llRestPhone.visibility = View.GONE
                edtRestaurantName.setText("")
                edtPhone.setText("")
                // The watcher copies the field only while it holds text, so clearing the field
                // leaves restaurantInput at its last non-empty value; the phone watcher below
                // works the same way.
                edtRestaurantName.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if (edtRestaurantName.text.toString() != "") {
                            restaurantInput = edtRestaurantName.text.toString()
                        }
                    }

                    override fun afterTextChanged(s: Editable) {}
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                })
                edtPhone.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if (edtPhone.text.toString() != "") {
                            phoneInput = edtPhone.text.toString()
                        }
                    }

                    override fun afterTextChanged(s: Editable) {}
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                })
                // The picker reads the phone field, so its full number combines the picked country
                // code with the typed digits; onClick relies on this.
                ccp!!.registerCarrierNumberEditText(edtPhone)
                // The stored country code is parsed as an Int, so it must be digits only; a
                // non-numeric value throws NumberFormatException here.
                if (restaurantDataService.data.countryCode != null) ccp!!.setCountryForPhoneCode(Integer.parseInt(restaurantDataService.data.countryCode!!))
            }
            // In both flows, a long press on the settings row opens the activity's options menu.
            llSettings.setOnLongClickListener {
                openOptionsMenu()
                true
            }
        // A timeout status shows the timeout error, and an upgraded-version status shows the
        // upgrade error; any other status shows nothing.
        if (settingsService.getValue("cloudstatus") != null && settingsService.getValue("cloudstatus") == Constants.ConnectedDeviceState.TIMEOUT.state) GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.timeouterror)) else if (settingsService.getValue("cloudstatus") != null && settingsService.getValue("cloudstatus") == Constants.ConnectedDeviceState.UPGRADED_VERSION.state) GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.upgradeerror))
        // The announcement shows only while the setting reads exactly "false", and the flag is set
        // to "true" first so it shows once; only the REPOS_PLAY_STORE and BUPOS_PLAY_STORE flavors
        // open a page, with Turkish getting its own path.
        if (settingsService.getValue("isCloudAdShowed") != null && settingsService.getValue("isCloudAdShowed") == "false") {
            settingsService.insertOrUpdate("isCloudAdShowed", "true")
            if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay") {
                val langString = java.util.Locale.getDefault().language
                var url = "https://app-one.vendor.example/blog/2022/07/14/we-are-renewed-for-you?lang=$langString"
                if (langString == "tr") url = "https://app-one.vendor.example/tr/2022/07/20/sizin-icin-yenilendik/"
                val webviewDialog = WebviewDialog(this,url)
                webviewDialog.show()
            } else if (Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {
                val langString = java.util.Locale.getDefault().language
                var url = "http://app-two.vendor.example/blog/2022/07/29/sizin-icin-yenilendik?lang=$langString"
                if (langString == "tr") url = "https://app-two.vendor.example/tr/2022/07/29/sizin-icin-yenilendik/"
                val webviewDialog = WebviewDialog(this,url)
                webviewDialog.show()
            }
        }

        // Each activity instance gets its own new Otto bus, which onStart registers.
        busWrapper = OttoBusWrapper(Bus())
        // The launcher callback turns the returned intent into a Google account; if sign-in
        // succeeds, the Firebase session is created and checkUser runs.
        googleSignInLauncher =
            registerForActivityResult(MyOpenDocumentContract(2)) { result ->
                try {
                    // getResult throws ApiException when the Google sign-in failed or was
                    // cancelled, and the catch below shows the login toast.
                    val account = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
                    val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                    // The credential uses only the ID token, with a null access token; a failed
                    // Firebase sign-in shows the same toast as a failed Google sign-in.
                    auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
                        if (task.isSuccessful) {
                            checkUser()
                        } else {
                            Toast.makeText(this, getString(R.string.cloudLoginToast), Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: ApiException) {
                    log.error("Google sign in failed", e)
                    Toast.makeText(this, getString(R.string.cloudLoginToast), Toast.LENGTH_SHORT).show()
                }
            }
        // This launcher feeds firebaseAuthWithGoogleTest, which looks up a fixed test mail instead
        // of the signed-in one.
        googleSignInTestLauncher =
            registerForActivityResult(MyOpenDocumentContract(2)) { result ->
                try {
                    val account = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
                    firebaseAuthWithGoogleTest(account)
                } catch (e: ApiException) {
                    log.error("Google test sign in failed", e)
                    Toast.makeText(this, getString(R.string.cloudLoginToast), Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Returning true shows the inflated cloud_user menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.cloud_user, menu)
        return true
    }
    /**
     * The value is either DONE or the description of the table being synced; the table names only
     * change the progress text.
     */
    override fun onDataChangedFromCloudRefresh(value: String) {
        log.info("onDataChangedFromCloudRefresh ->$value")
        // On DONE the spinner is closed, the online service is stopped if running, and the app
        // continues to LoginActivity by one of two paths.
        if (value == "DONE") {
            if (progressDialog.isShowing && !isFinishing) progressDialog.dismiss()
            // The service is stopped here and started again in the else branch below, so
            // LoginActivity starts after a fresh start of the service.
            if (isMyServiceRunning()) stopService(Intent(this, OnlineSystemServiceForeground::class.java))
            //Get first Cloud Data finish state
            if (settingsService.getValue("CloudMustUpdate") != null && settingsService.getValue("CloudMustUpdate") == "true") {
                // A stored CloudMustUpdate of "true" is passed on as cloudUpdateRequired, and
                // LoginActivity opens without the online service.
                settingsService.insertOrUpdate("cloudUpdateRequired", "true")
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                // From Android O a background start needs startForegroundService; older versions
                // use startService, and both start it only if it is not running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    if (!isMyServiceRunning()) {
                        log.info("OnlineSystemServiceForeground startForegroundService-1 onDataChangedFromCloudRefresh")
                        ContextCompat.startForegroundService(this, Intent(this, OnlineSystemServiceForeground::class.java))
                        log.info("OnlineSystemServiceForeground startForegroundService-1 onDataChangedFromCloudRefresh")
                    }
                } else {
                    if (!isMyServiceRunning()) {
                        log.info("OnlineSystemServiceForeground-1 startService onDataChangedFromCloudRefresh")
                        startService(Intent(this, OnlineSystemServiceForeground::class.java))
                    }
                }
                // Completion is recorded before LoginActivity starts, so that screen can read the
                // finished update state.
                settingsService.insertOrUpdate("CloudUpdateState", Constants.ProgressState.Completed.code)
                startActivity(Intent(this, LoginActivity::class.java))
            }
        } else if (value == Constants.TableName.MEAL.description) {
            // Each synced table maps to a progress message, and several tables share one:
            // histories, orders, expenses and settings; an unknown value leaves the message
            // unchanged.
            progressDialog.setMessage(getString(R.string.syncMeals))
        } else if (value == Constants.TableName.MEAL_CATEGORY.description) {
            progressDialog.setMessage(getString(R.string.syncMealCateg))
        } else if (value == Constants.TableName.MEAL_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
        } else if (value == Constants.TableName.MENU.description) {
            progressDialog.setMessage(getString(R.string.syncMenus))
        } else if (value == Constants.TableName.MENU_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
        } else if (value == Constants.TableName.MEALTABLE.description) {
            progressDialog.setMessage(getString(R.string.syncTables))
        } else if (value == Constants.TableName.TABLECATEGORY.description) {
            progressDialog.setMessage(getString(R.string.syncTableCat))
        } else if (value == Constants.TableName.MEAL_TABLE_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
        } else if (value == Constants.TableName.USER.description) {
            progressDialog.setMessage(getString(R.string.syncUsers))
        } else if (value == Constants.TableName.USER_AUTHORIZATIONS.description) {
            progressDialog.setMessage(getString(R.string.syncUserAuth))
        } else if (value == Constants.TableName.USER_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
        } else if (value == Constants.TableName.CUSTOMERS.description) {
            progressDialog.setMessage(getString(R.string.syncCustomers))
        } else if (value == Constants.TableName.CUSTOMER_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncHistories))
        } else if (value == Constants.TableName.ORDER.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
        } else if (value == Constants.TableName.POCKET_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
        } else if (value == Constants.TableName.LENDING_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
        } else if (value == Constants.TableName.COURIER_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
        } else if (value == Constants.TableName.RECORD_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
        } else if (value == Constants.TableName.ARCHIVE_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
        } else if (value == Constants.TableName.ARCHIVE_POCKET_ORDERS.description) {
            progressDialog.setMessage(getString(R.string.syncOrders))
        } else if (value == Constants.TableName.EXPENSES.description) {
            progressDialog.setMessage(getString(R.string.syncExpenses))
        } else if (value == Constants.TableName.ARCHIVE_EXPENSES.description) {
            progressDialog.setMessage(getString(R.string.syncExpenses))
        } else if (value == Constants.TableName.RESTAURANT_DATA.description) {
            progressDialog.setMessage(getString(R.string.syncRestData))
        } else if (value == Constants.TableName.REZERVATION.description) {
            progressDialog.setMessage(getString(R.string.syncRezervation))
        } else if (value == Constants.TableName.PAYMENT_TYPE.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
        } else if (value == Constants.TableName.SALE_TAX.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
        } else if (value == Constants.TableName.UNIT_TYPE.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
        } else if (value == Constants.TableName.STOCK_HISTORY.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
        } else if (value == Constants.TableName.SYSTEM_STATUS.description) {
            progressDialog.setMessage(getString(R.string.syncSettings))
        } else if (value == Constants.TableName.USER_LICENSE.description) {
            progressDialog.setMessage(getString(R.string.syncUserLicense))
        }
    }

    /**
     * Both the action-bar menu and the popup in the modern flow send their items here; it returns
     * true for the two items it handles.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            // Report bug opens a non-cancelable dialog; confirm sends the typed text as a mail
            // through a chooser, and cancel just closes the dialog.
            R.id.main_menu_action_item_report_bug -> {
                log.info("main_menu_action_item_report_bug selected.")
                val dialogBuilder =  AlertDialog.Builder(this,R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_reportproblem, null)
                dialogBuilder.setView(dialogView)
                val txtMessage: TextView = dialogView.findViewById<View>(R.id.txtMessage) as TextView
                val confirmbutton = dialogView.findViewById<View>(R.id.confirm_button) as Button
                val txterror:  EditText = dialogView.findViewById<View>(R.id.txterror) as EditText
                val radiomail:  RadioGroup = dialogView.findViewById<View>(R.id.radiomail) as RadioGroup
                val btncancel:  Button = dialogView.findViewById<View>(R.id.btncancel) as Button
                val cbxOpenChat_Layout:  LinearLayout = dialogView.findViewById(R.id.cbxOpenChat_Layout) as LinearLayout
                val cbxOpenChat:  CheckBox = dialogView.findViewById(R.id.cbxOpenChat) as CheckBox
                // The chat option in the shared dialog layout is hidden on this screen.
                cbxOpenChat_Layout.visibility = View.GONE
                confirmbutton.text = LoginActivity.getStringResources().getString(R.string.ok)
                btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.reporterrortitle)
                // The array holds the index of the checked radio button among radiomail's
                // children; for example, checking the third button stores 2.
                var tempint = intArrayOf(0)
                val alert = dialogBuilder.create()
                alert.setCancelable(false)
                radiomail.setOnCheckedChangeListener { group, checkedId ->
                    tempint[0] = group.indexOfChild(group.findViewById(checkedId))
                }

                // The intent uses the message/rfc822 type, so the chooser lists mail apps; the
                // subject is the report title and the body is the text the user typed.
                confirmbutton.setOnClickListener {
                    mailIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "message/rfc822"
                        putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.reporterrortitle))
                        putExtra(Intent.EXTRA_TEXT, txterror.text.toString())
                    }
                    alert.dismiss()
                    startActivity(Intent.createChooser(mailIntent, LoginActivity.getStringResources().getString(R.string.reporterrortitle)))
                }

                btncancel.setOnClickListener { alert.dismiss() }

                alert.show()
                true
            }
            // About shows the product name, a site link, a version, the database version and the
            // compile time in one HTML message.
            R.id.main_menu_action_item_about -> {
                log.info("main_menu_action_item_about selected.")
                log.info("LoginActivity-> AboutDialog")
                val context = this
                try {
                    val dialogBuilder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    val inflater = this.layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                    dialogBuilder.setView(dialogView)
                    val txtMessage: TextView = dialogView.findViewById<View>(R.id.txtMessage) as TextView
                    val ButtonOK = dialogView.findViewById<View>(R.id.confirm_button) as Button
                    val appContext = MainApplication.appContext
                    ButtonOK.text = appContext.getString(R.string.ok)
                    val lang = Locale.getDefault().language
                    var linktext = "<a href=http://app-one.vendor.example//>app-one.vendor.example<a>"
                    // The link depends on the flavor group, and a Turkish locale switches to the
                    // Turkish path of that site.
                    if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)
                        linktext = "<a href=http://app-two.vendor.example//>app-two.vendor.example<a>"
                    if (lang == "tr") if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) linktext = "<a href=http://app-two.vendor.example/tr//>app-two.vendor.example/tr<a>" else linktext = "<a href=http://app-one.vendor.example/tr//>app-one.vendor.example/tr<a>"
                    var message: String? = null
                    // A message is built only for the REPOS and BUPOS flavor groups; for other
                    // flavors message stays null and the dialog shows empty text.
                    if ("buposPlay" == Constants.FlavorType.REPOS.description || "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)
                        message = "<html><body><b>RePOS&#169 </b> " + getString(R.string.AboutNameRepos) + "<br>" + linktext + "<br><br>" + getString(R.string.Version) + ":v1.04.39d" +
                                "<br>" + getString(R.string.Database_Version) + ":82" + "<br>" + getString(R.string.Compile_Time) + ":" + AppData.compileTime +
                                "<br> </body> </html>" else if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) message = "<html><body><b>MarketPOS&#169 </b> " + getString(R.string.AboutNameBupos) + "<br>" + linktext + "<br><br>" + getString(R.string.Version) + ":v1.04.39d" +
                            "<br>" + getString(R.string.Database_Version) + ":82" + "<br>" + getString(R.string.Compile_Time) + ":" + AppData.compileTime +
                            "<br> </body> </html>"
                    txtMessage.text = Html.fromHtml(message ?: "")
                    val alert = dialogBuilder.create()
                    ButtonOK.setOnClickListener { alert.dismiss() }
                    alert.show()

                } catch (th: Throwable) {
                    // Any failure while building the dialog is logged, together with the text that
                    // Util.getErrorAndShowMsg returns.
                    LoginActivity.log.error("AboutDialog error. " + Util.getErrorAndShowMsg(th, context))
                }
                true
            }
            else -> {
                // Unknown items are logged and handed to the superclass, which returns its own
                // result.
                log.error("UNHANDELED itemId(" + item.itemId + ")")
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * The activity registers on the bus while it is started, paired with the unregister in onStop.
     */
    override fun onStart() {
        busWrapper!!.bus.register(this)
        super.onStart()
    }

    /**
     * Unregistering here keeps registration and unregistration paired for the Otto bus.
     */
    override fun onStop() {
        busWrapper!!.bus.unregister(this)
        super.onStop()
    }

    /**
     * Removes this activity from the shared observer list that onCreate filled, so refresh
     * callbacks stop reaching it.
     */
    override fun onDestroy() {
        AppData.mCloudUserRefreshObservers.remove(this)
        super.onDestroy()
    }
    /**
     * Handles the default flow's sign-in button; a hidden phone row means the existing-account
     * path and a visible one means the new-account path.
     */
    override fun onClick(v: View) {
        // On the existing-account path the KVKK tag must be "true" before sign-in; otherwise an
        // alert is shown and nothing else happens.
        if (llRestPhone.visibility == View.GONE && btnSignIn.tag == "false") {
            GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.error_kvkk))
            return
        }
        //onClickGoogle SignIn
        if (llRestPhone.visibility == View.GONE) signIn()
        else if (restaurantInput != "" && phoneInput != ""){
            // On the new-account path KVKK is checked only after both fields are known to be
            // filled, so a missing field shows the customer error instead.
            if(btnSignIn.tag == "false"){
                GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.error_kvkk))
                return
            }
            // The cast requires the injected service to be RestaurantDataServiceImpl and throws
            // ClassCastException for any other implementation.
            val restData = (restaurantDataService as RestaurantDataServiceImpl).getData()
            restData.phoneNumber = phoneInput
            restData.name = restaurantInput
            // The country code is what remains of the picker's full number after the typed phone
            // is removed; for example, "491701234567" minus "1701234567" leaves "49".
            restData.countryCode = ccp!!.fullNumber.replace(phoneInput, "")
            (restaurantDataService as RestaurantDataServiceImpl).update(restData, Constants.DataOperationAction.LOCALDB.action)
            // The business data is written to the local database before sign-in starts.
            signIn()
        } else {
            // A filled form row with either field still empty shows the customer error.
            GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.Customer_Error))
        }
    }
    /**
     * Sign-in needs an active network and available Google Play services; every failure ends in an
     * alert or in the Play services error dialog.
     */
    fun signIn() {
        if (Util.isNetworkActive(applicationContext)) {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val googlePlayServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(this)
            if (googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
                log.info("Google Play Hizmetleri Kontrol -> SUCCESS")
                // Signing the Google client out first clears the cached account, so the account
                // chooser appears every time before the launcher starts.
                mGoogleSignInClient.signOut().addOnCompleteListener(this) {
                    googleSignInLauncher.launch(mGoogleSignInClient.signInIntent)
                }
            } else if (googlePlayServicesAvailable == ConnectionResult.SERVICE_MISSING
                || googlePlayServicesAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || googlePlayServicesAvailable == ConnectionResult.SERVICE_DISABLED) {
                log.info("Google Play Hizmetleri Kontrol -> MISSING | VERSION_UPDATE_REQUIRED | DISABLED")
                // Missing, outdated or disabled Play services get the library's own resolution
                // dialog; any other result code shows a generic alert.
                val dialog = googleApiAvailability.getErrorDialog(this, googlePlayServicesAvailable, 1234)
                dialog!!.show()
            } else {
                log.info("Google Play Hizmetleri Kontrol -> HATA")
                GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.googleplayapierror))
            }
        } else GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.etherneterror))
    }
    /**
     * From Android N the first of the configuration's locales is used; older versions read the
     * single deprecated locale field.
     */
    val currentLocale: java.util.Locale
        get() = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            this.resources.configuration.locales[0]
        } else {
            this.resources.configuration.locale
        }

    /**
     * Turkish gets the terms document directly; every other language gets a translation-service
     * URL that translates the document from Turkish into that language.
     */
    val modernTermsUrl: String
        get() {
            val locale = currentLocale
            // Older ISO 639 codes that Locale may report are mapped to the codes the translator
            // expects, and Chinese is split by country; for example, zh with country HK gives
            // zh-TW and zh with CN gives zh-CN.
            val language = when (locale.language.lowercase(java.util.Locale.ROOT)) {
                "in" -> "id"
                "iw" -> "he"
                "tl" -> "fil"
                "zh" -> when (locale.country.uppercase(java.util.Locale.ROOT)) {
                    "TW", "HK", "MO" -> "zh-TW"
                    else -> "zh-CN"
                }
                else -> locale.language.lowercase(java.util.Locale.ROOT)
            }
            return if (language == "tr") {
                "https://drive.google.com/file/d/terms-document-id/view?usp=sharing"
            } else {
                // Uri.encode escapes the document URL's reserved characters, so the whole address
                // is passed as a single u parameter.
                val encodedUrl = Uri.encode("https://drive.google.com/file/d/terms-document-id/view?usp=sharing")
                "https://translate.google.com/translate?sl=tr&tl=$language&u=$encodedUrl"
            }
        }

    /**
     * Uses the same older-code mapping as the terms URL, without the Chinese split, and passes the
     * result as the lang parameter.
     */
    val modernPrivacyUrl: String
        get() {
            val language = when (currentLocale.language.lowercase(java.util.Locale.ROOT)) {
                "in" -> "id"
                "iw" -> "he"
                "tl" -> "fil"
                else -> currentLocale.language.lowercase(java.util.Locale.ROOT)
            }
            return "https://app-one.vendor.example/home/privacy-policy/?lang=$language"
        }

    /**
     * The page first opens in the in-app web dialog; if that throws, an ACTION_VIEW intent is
     * tried, and if that fails too a toast is shown and the error is logged.
     */
    fun openWebPage(url: String) {
        try {
            val webviewDialog = WebviewDialog(this, url)
            webviewDialog.show()
        } catch (e: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
                log.error("Failed to open web page: $url", e)
            }
        }
    }

    /**
     * Links each anchor inside fullText to its URL and installs a touch listener that opens the
     * link under the finger, so only the linked words react to taps.
     */
    fun bindLegalText(target: TextView, fullText: String, links: List<Pair<String, String>>) {
        val spannable = SpannableString(fullText)
        links.forEach { (anchor, url) ->
            val start = fullText.indexOf(anchor)
            if (start >= 0) {
                spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            openWebPage(url)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            // The link keeps the TextView's own text color and is only underlined,
                            // so it blends with the surrounding text.
                            ds.color = target.currentTextColor
                            ds.isUnderlineText = true
                        }
                    },
                    start,
                    start + anchor.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // A transparent highlight stops the span from flashing when it is tapped.
        target.highlightColor = android.graphics.Color.TRANSPARENT
        target.linksClickable = true
        // The view stays non-clickable and non-long-clickable, so only the touch listener below
        // reacts, and only to taps on link spans.
        target.isClickable = false
        target.isLongClickable = false
        // SPANNABLE keeps the ClickableSpan objects in the text, so the listener below can find
        // them.
        target.setText(spannable, TextView.BufferType.SPANNABLE)
        // Dispatches taps on the link spans without making the whole text clickable
        target.setOnTouchListener { v, event ->
            val textView = v as TextView
            val text = textView.text
            val layout = textView.layout
            // A down on a link is consumed so its up arrives. Only ACTION_UP fires the link, so it
            // fires once per tap. Returning false otherwise lets the TextView keep its normal touch handling.
            if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_DOWN) && text is Spanned && layout != null) {
                // Touch coordinates become layout coordinates by removing the padding and adding
                // the scroll offset, and the line at y then gives the character offset at x.
                val x = event.x.toInt() - textView.totalPaddingLeft + textView.scrollX
                val y = event.y.toInt() - textView.totalPaddingTop + textView.scrollY
                val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
                // A zero-length query returns the spans that cover the touched character; when
                // spans overlap, the first one returned is used.
                val spans = text.getSpans(offset, offset, ClickableSpan::class.java)
                if (spans.isNotEmpty()) {
                    if (event.action == MotionEvent.ACTION_UP) spans[0].onClick(textView)
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    /**
     * Requests a full cloud data fetch and shows the first screen of whichever flow is active.
     */
    fun setItemsToInitState(){
        settingsService.insertOrUpdate("getCloudDataType", Constants.GetCloudDataType.GET_FULL.description)
        // The modern intro drops any pending mail and shows sign-in and help with back hidden, so
        // the consent screen must be opened again through showModernConsentState.
        if (modernReposFlowEnabled) {
            window.setBackgroundDrawableResource(R.drawable.bg_repos_auth_intro_fill)
            pendingCreateMail = null
            clLoginContent.visibility = View.VISIBLE
            llConsentContent.visibility = View.GONE
            llIntroContent.visibility = View.VISIBLE
            btnSignIn.visibility = View.VISIBLE
            btnHelp.visibility = View.VISIBLE
            btnBack.visibility = View.GONE
            // The boxes fire their listeners only when their state changes, so
            // updateModernConsentState is called directly to disable continue even when both boxes
            // were already unticked.
            cbConsentKvkk.isChecked = false
            cbConsentTerms.isChecked = false
            updateModernConsentState()
        } else {
            // The default flow shows the welcome text and the account-type buttons and hides the
            // Google sign-in and KVKK rows.
            txtLoginInfo.visibility = View.GONE
            txtWelcome.visibility = View.VISIBLE
            llLoginGoogle.visibility = View.GONE
            llkvk.visibility = View.GONE
            llLoginTypes.visibility = View.VISIBLE
        }
    }

    /**
     * Requests a full cloud data fetch and shows the sign-in controls.
     */
    fun setItemsToLoginState(){
        settingsService.insertOrUpdate("getCloudDataType", Constants.GetCloudDataType.GET_FULL.description)
        if (modernReposFlowEnabled) {
            // The modern flow has no separate login screen, so it reuses the intro screen, where
            // the sign-in button is already shown.
            setItemsToInitState()
        } else {
            txtLoginInfo.visibility = View.VISIBLE
            txtWelcome.visibility = View.GONE
            llLoginGoogle.visibility = View.VISIBLE
            llkvk.visibility = View.VISIBLE
            llLoginTypes.visibility = View.GONE
        }
    }

    /**
     * Shows the modern consent screen for this mail with both boxes unticked; continue stays
     * disabled until both are ticked.
     */
    fun showModernConsentState(pendingCreateMail: String) {
        window.setBackgroundDrawableResource(R.drawable.bg_repos_auth_consent_fill)
        this.pendingCreateMail = pendingCreateMail
        clLoginContent.visibility = View.VISIBLE
        llIntroContent.visibility = View.GONE
        llConsentContent.visibility = View.VISIBLE
        // The badge shows the mail's first character in upper case, so a mail starting with k
        // shows K; an empty mail shows R.
        txtConsentInitial.text = pendingCreateMail.firstOrNull()?.uppercaseChar()?.toString() ?: "R"
        txtConsentEmail.text = pendingCreateMail
        cbConsentKvkk.isChecked = false
        cbConsentTerms.isChecked = false
        updateModernConsentState()
    }

    /**
     * Continue is enabled only when both boxes are ticked; the early return keeps the default flow
     * away from consent views that were never bound.
     */
    fun updateModernConsentState() {
        if (!modernReposFlowEnabled) return
        btnConsentContinue.isEnabled = cbConsentKvkk.isChecked && cbConsentTerms.isChecked
    }

    /**
     * Records the timeout fetch type and hides sign-in, leaving only a continue button on screen.
     */
    fun setItemsToTimeoutState(){
        settingsService.insertOrUpdate("getCloudDataType", Constants.GetCloudDataType.GET_FOR_TIMEOUT.description)
        if (modernReposFlowEnabled) {
            window.setBackgroundDrawableResource(R.drawable.bg_repos_auth_intro_fill)
            clLoginContent.visibility = View.VISIBLE
            llConsentContent.visibility = View.GONE
            llIntroContent.visibility = View.VISIBLE
            btnSignIn.visibility = View.GONE
            btnHelp.visibility = View.VISIBLE
            btnBack.visibility = View.VISIBLE
            btnBack.setText(R.string.continueButton)
            // onCreate binds back to the splash screen before the timeout state is chosen, so this
            // listener replaces that one, and continuing leads to the login screen.
            btnBack.setOnClickListener { setItemsToLoginState() }
        } else {
            txtLoginInfo.visibility = View.GONE
            txtWelcome.visibility = View.GONE
            llLoginGoogle.visibility = View.VISIBLE
            btnSignIn.visibility = View.GONE
            llkvk.visibility = View.GONE
            llLoginTypes.visibility = View.GONE
            btnBack.setText(R.string.continueButton)
            btnBack.setOnClickListener {
                setItemsToLoginState()
            }
        }
    }
    /**
     * Signs in to Firebase with the Google account and always calls updateUITest, with the current
     * user on success and null on failure.
     */
    fun firebaseAuthWithGoogleTest(account: GoogleSignInAccount) {
        // The !! throws NullPointerException if the account has no id.
        val id = account.id!!
        Log.d(android.content.ContentValues.TAG, "firebaseAuthWithGoogleTest:$id")

        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                // Sign in success, update UI with the signed-in user's information
                Log.d(android.content.ContentValues.TAG, "signInWithCredential:success")
                updateUITest(auth.currentUser)
            } else { // If sign in fails, display a message to the user.
                Log.w(android.content.ContentValues.TAG, "signInWithCredential:failure", task.exception)
                updateUITest(null)
            }
        }
    }
    /**
     * Runs once the Firebase sign-in has succeeded; it applies default settings and queries the
     * cloud users stored for the signed-in mail.
     */
    fun checkUser() {
        log.info("CreateAccountActivity -> *checkUser LoginType =  $loginType")
        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        // Without a current user nothing is queried and the screen stays as it was.
        if (auth.currentUser != null) {
            LoginInteractor().initDefaultSettings(this)
            val user = auth.currentUser
            // email is nullable, and toString turns a missing address into the text "null", which
            // would then name the collection that is queried.
            val CreateMail = user!!.email.toString()
            log.info("CreateAccountActivity -> checkUser query Start -> $CreateMail")
            // Cloud users are looked up as a collection named by the signed-in mail, under the
            // version document; its documents are keyed by role as the upload writes them
            // (CreateAccountActivityLambda46, classId 0). A failed query tells the user.
            db.collection(Constants.FireStoreCollections.VERSION.description).document(Constants.FireStoreCollections.CLOUD_USERS.description).collection(CreateMail)
                .get().addOnSuccessListener { documents -> CreateAccountActivityLambda46(this, 0, CreateMail, auth).invoke(documents) }
                .addOnFailureListener(this) { e ->
                    log.error("CreateAccountActivity -> checkUser Error -> ", e)
                    GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.firebaseLoginError))
                }
        }
    }
    /**
     * A null user only shows the login toast; otherwise it runs the same cloud-user query as
     * checkUser, but for a fixed test mail.
     */
    fun updateUITest(user: FirebaseUser?) {
        if (user != null) {
            log.info("CreateAccountActivity -> *checkUserTest")
            val auth = FirebaseAuth.getInstance()
            val db = FirebaseFirestore.getInstance()
            if (auth.currentUser != null) {
                LoginInteractor().initDefaultSettings(this)
                // The test mail depends on the flavor group: BUPOS builds use the second address.
                var testCreateMail = "qa.account.one@mail.example"
                if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description)
                    testCreateMail = "qa.account.two@mail.example"
                val docRef = db.collection(Constants.FireStoreCollections.VERSION.description).document(Constants.FireStoreCollections.CLOUD_USERS.description)
                    .collection(testCreateMail).get()
                // An empty collection means there is no cloud user: the modern flow opens the
                // consent screen and the default flow opens the address dialog directly.
                docRef.addOnSuccessListener { documents ->
                    if (documents.isEmpty) {
                        if (modernReposFlowEnabled) showModernConsentState(testCreateMail)
                        else openRequestAdresInfoDialog(testCreateMail, auth)
                    } else {
                        // Only the first document is used; a missing role or mastermail field
                        // becomes the text "null", and a "null" role is handled as cashier by
                        // openExistBusiness.
                        val cloudUser = documents.documents[0]
                        openExistBusiness(auth, cloudUser.getString("role").toString(), cloudUser.getString("mastermail").toString())
                    }
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.cloudLoginToast), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Matches running services by the full class name of OnlineSystemServiceForeground; asking for
     * Int.MAX_VALUE entries puts no limit on the list.
     */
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
     * The callback closes the spinner if the activity is not finishing; returning true marks the
     * message as handled.
     */
    val handler = Handler {
        if (progressDialog.isShowing && !isFinishing)
            progressDialog.dismiss()
        true
    }

    /**
     * Opens the support chat link in the messaging app if one is installed and falls back to any
     * app that can view the link; if neither works, a toast is shown.
     */
    fun openSupportWhatsApp() {
        val whatsappUri = Uri.parse("https://wa.me/15550100000")
        try {
            val whatsappIntent = Intent(Intent.ACTION_VIEW, whatsappUri).apply {
                setPackage("com.whatsapp")
            }
            // resolveActivity returns null when no installed app matches the intent with that
            // package, so the browser fallback runs.
            if (whatsappIntent.resolveActivity(packageManager) != null) {
                startActivity(whatsappIntent)
                return
            }
            startActivity(Intent(Intent.ACTION_VIEW, whatsappUri))
        }catch(e: Exception) {
            Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
            log.error("Failed to open WhatsApp support", e)
        }
    }

    /**
     * The help page depends on the flavor group, with a Turkish path for tr and a lang parameter
     * for every other language.
     */
    fun openHelpPage() {
        val lang = java.util.Locale.getDefault().language
        val url = when {
            "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description ->
                if (lang == "tr") "https://app-two.vendor.example/tr/yardim-merkezi/"
                else "https://app-two.vendor.example/help-center/?lang=$lang"
            else ->
                if (lang == "tr") "https://app-one.vendor.example/tr/yardim-merkezi/"
                else "https://app-one.vendor.example/en-help-center/?lang=$lang"
        }
        openWebPage(url)
    }
    /**
     * Creates a new account. The name, address and phone are required. On save the mail becomes the
     * master mail with the admin role.
     */
    fun openRequestAdresInfoDialog(CreateMail: String, auth: FirebaseAuth) {
        // Opens a non-cancelable dialog that collects the business's name, address and phone; save
        // is handled by CreateAccountClickListener and cancel returns to the intro screen.
        LoginActivity.log.info("CreateAccount-> CreateNew RePos/MarketPos Account  *openRequestAdresInfoDialog")
        val context = this
        try {
            val dialogBuilder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            val inflater = this.layoutInflater
            val dialogView = inflater.inflate(R.layout.activity_request_restaurant_info, null)
            dialogBuilder.setView(dialogView)
            val edt_firebase_login_restaurant_name  = dialogView.findViewById<View>(R.id.edt_firebase_login_restaurant_name) as EditText
            val edt_firebase_login_restaurant_address  = dialogView.findViewById<View>(R.id.edt_firebase_login_restaurant_address) as EditText
            val edt_firebase_login_restaurant_phone  = dialogView.findViewById<View>(R.id.edt_phone) as EditText
            val btn_save = dialogView.findViewById<View>(R.id.btn_save) as Button
            val btn_cancel = dialogView.findViewById<View>(R.id.btn_cancel) as Button
            val ccpPhone = dialogView.findViewById<View>(R.id.ccpPhone) as CountryCodePicker
            val alert = dialogBuilder.create()
            // Only the save and cancel buttons close this dialog.
            alert.setCancelable(false)
            // The phone country is preselected from AppData.countryCode when it is not empty;
            // otherwise the picker keeps its default.
            if (AppData.countryCode != "") {
                ccpPhone.setCountryForNameCode(AppData.countryCode)
            }
            // Saving stores the business's name, address and phone and goes on to the cloud check
            // (CreateAccountClickListener, classId 0).
            btn_save.setOnClickListener(CreateAccountClickListener(edt_firebase_login_restaurant_name, edt_firebase_login_restaurant_address,
                edt_firebase_login_restaurant_phone, ccpPhone, this, alert, CreateMail, auth))
            // Cancel signs out of Firebase only, leaving the Google client signed in, and goes
            // back to the first screen.
            btn_cancel.setOnClickListener {
                auth.signOut()
                alert.dismiss()
                setItemsToInitState()
            }
            alert.show()
        } catch (th: Throwable) {
            LoginActivity.log.error("AboutDialog error. " + Util.getErrorAndShowMsg(th, context))
        }
    }

    /**
     * Stores the master mail and a local role, then starts SplashCloudCheckActivity and puts a
     * sync spinner over this screen.
     */
    fun openExistBusiness(auth: FirebaseAuth, role: String, masterMail: String) {
        log.info("CreateAccount *openExistBusiness Run")
        // Only the role "admin" becomes Admin; any other value, including "null", becomes Cashier,
        // and the master mail is stored in both cases.
        if (role == "admin"){
            AppData.masterMail = masterMail
            settingsService.insertOrUpdate("mastermail", AppData.masterMail)
            settingsService.insertOrUpdate("USER_ROLE", "Admin")
        }else {
            AppData.masterMail = masterMail
            settingsService.insertOrUpdate("mastermail", AppData.masterMail)
            settingsService.insertOrUpdate("USER_ROLE", "Cashier")
        }
        log.info("TRACE(Create Account Activity) -> SplashCloudCheckActivity Çağırıldı")
        // The welcome toast shows the display name only when a Firebase user is present.
        if(auth.currentUser != null)
            Toast.makeText(this, getString(R.string.cloudWelcome) + " " + auth.currentUser!!.displayName, Toast.LENGTH_SHORT).show()
        // The next activity starts before the spinner appears; in this class the spinner closes
        // only on a DONE refresh or through handler.
        val intent = Intent(this, SplashCloudCheckActivity::class.java)
        startActivity(intent)
        //progress wheel
        progressDialog.setMessage(getString(R.string.checkSyncData))
        // The spinner shows the sync-check message and cannot be cancelled, so the user cannot
        // leave before one of those two events.
        progressDialog.setProgressStyle((ProgressDialog.STYLE_SPINNER))
        progressDialog.show()
        progressDialog.setCancelable(false)
    }

}
