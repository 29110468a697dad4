/*
 * Runs the settings screen for the online store. The activity puts a SettingsFragment into its
 * frame container and passes picker, camera and crop results on to it. The fragment edits the
 * store's domain, its open/busy/closed state, its name, logo, banner and web language. Each state
 * change is written to AppData and to local settings, then queued as a WAITING cloud operation
 * whose id goes to CloudDataOperationRepository for the remote write. Image flows start in the
 * fragment but launch their intents on the activity, so results reach the activity's
 * onActivityResult and are forwarded by class name to the fragment, which chains camera or
 * gallery, then crop, then save; imageAction and currentPhotoPath carry state between those steps.
 */
package com.fenmeria.activity.onlineorders

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.bupos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.IdleStateCheckFragmentAppCompactActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.general.RestauranFragment
import com.fenmeria.cashObserver.CashRefreshOnlineSettingsObserver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.cloud.repositories.OnlineMarketRepository
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.CloudOperationServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.DynamicLinkUtil
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.fenmeria.util.language.LanguageList
import com.fenmeria.util.language.LanguagePicker
import com.fenmeria.util.language.LanguagePickerListener
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.util.FileUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Date
import java.util.Locale

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Activity shell whose layout content is the frame container; its own code only builds the
 * toolbar, routes results and the up button to the fragment shown there, and overrides
 * OnCreateWithIdleState and startIdleState from its base class.
 */
class OnlineSettingsActivity : IdleStateCheckFragmentAppCompactActivity() {

    /**
     * Reads the "State" extra to choose the fragment's isInit argument, adds the fragment, and
     * sets up the toolbar as action bar with an up button and a localized title. Example: State 1
     * gives isInit 1, so the fragment skips the automatic domain prompt; State 0 or no extras
     * gives isInit 0; any other value, such as 2, commits no fragment and leaves the container
     * empty.
     */
    @Override
    override fun OnCreateWithIdleState(savedInstanceState: Bundle?) {
        setContentView(R.layout.online_settings_activity)

        ScreenOrientationManager.setScreenOrientaion(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // A bundle that exists but has no "State" key reads as 0 through getInt, so it takes the
        // same path as State 0.
        val bundle: Bundle? = getIntent().getExtras()
        if (bundle != null) {
            if (bundle.getInt("State") == 1) {
                val params = Bundle()
                params.putInt("isInit", 1)
                val settingsFragment: Fragment = SettingsFragment()
                settingsFragment.setArguments(params)

                // Only on a fresh start: after recreation the FragmentManager restores the
                // fragment itself, and replacing it again would throw away the restored instance
                // and its state.
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, settingsFragment).commit()
                }
            } else if (bundle.getInt("State") == 0) {
                val params = Bundle()
                params.putInt("isInit", 0)
                val settingsFragment: Fragment = SettingsFragment()
                settingsFragment.setArguments(params)

                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, settingsFragment).commit()
                }
            }
        } else {
            val params = Bundle()
            params.putInt("isInit", 0)
            val settingsFragment: Fragment = SettingsFragment()
            settingsFragment.setArguments(params)
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, settingsFragment).commit()
            }
        }
        // The framework action bar is configured only if one exists; the AppCompat bar set from
        // the toolbar above is configured next, and its !! accesses throw if no support action bar
        // is present.
        val actionbar = getActionBar()
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle(LoginActivity.getStringResources().getString(R.string.onlineMarketsettings))

        // Resource id 0 tells the action bar to use the theme's default up indicator.
        supportActionBar!!.setHomeAsUpIndicator(0)
    }

    /**
     * Calls onActivityResult directly on every attached fragment whose simple class name equals
     * fragmentName, ignoring case; null entries and non-matching fragments are skipped. The try
     * covers the whole loop, so an exception from one fragment's handler ends the loop and is
     * logged through logger instead of reaching the activity.
     */
    fun onActivityRequestResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        fragmentName: String
    ) {
        try {
            val fragmentManager: FragmentManager = getSupportFragmentManager()
            if (fragmentManager.fragments.size > 0) {
                for (i in fragmentManager.fragments.indices) {
                    val subFragment: Fragment? =
                        fragmentManager.fragments.get(i)
                    if (subFragment != null) {
                        if (subFragment.javaClass.getSimpleName()
                                .equals(fragmentName, ignoreCase = true)
                        ) {
                            subFragment.onActivityResult(requestCode, resultCode, data)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            logger.recordException("onActivityRequestResult", Util.getErrorMsg(ex), ex)
        }
    }

    /**
     * Receives results for intents started with the activity as caller: gallery pick, camera
     * capture and UCrop. Codes other than the four listed reach only super. When RestauranFragment
     * fills the container the result goes to fragments with that name; otherwise it goes to
     * SettingsFragment, whose onActivityResult runs the crop-and-save chain.
     */
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 609: gallery pick, 610: camera capture, 201: camera permission
        if (requestCode == 609 || requestCode == 610 || requestCode == 201 || requestCode == UCrop.REQUEST_CROP
        ) {
            val fragment: Fragment? =
                getSupportFragmentManager().findFragmentById(R.id.frame_container)
            if (fragment is RestauranFragment) {
                onActivityRequestResult(
                    requestCode, resultCode, data,
                    "RestauranFragment"
                )
            } else {
                onActivityRequestResult(
                    requestCode, resultCode, data,
                    SettingsFragment::class.java.getSimpleName()
                )
            }
        }
    }

    /**
     * Returns true without inflating anything, so the toolbar shows no menu items; the up button
     * still reaches onOptionsItemSelected as android.R.id.home.
     */
    @Override
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    /**
     * Up from RestauranFragment goes through onBackPressed, which pops the back stack entry added
     * by btnSettings and returns to SettingsFragment; up from any other fragment finishes the
     * activity. Other items go to super.
     */
    @Override
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.getItemId()) {
            android.R.id.home -> {
                val fragment: Fragment? =
                    getSupportFragmentManager().findFragmentById(R.id.frame_container)
                if (fragment is RestauranFragment) {
                    onBackPressed()
                } else {
                    finish()
                }
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Stores the current time in AppData.lastClickTime, the same field the fragment's hover
     * listener refreshes, and logs it.
     */
    @Override
    override fun startIdleState() {
        AppData.lastClickTime = System.currentTimeMillis()
        log.info("reactToIdleState:", AppData.lastClickTime)
    }

    /**
     * Settings page for the online store. onCreateView binds the views and installs every handler.
     * The other methods handle state changes, the domain dialog, the web language row and the
     * image chain: openCamera or openImagesDocument, then openCropActivity, then onActivityResult,
     * then setBanner or the logo save. While its view exists it is the one registered
     * CashRefreshOnlineSettingsObserver.
     */
    class SettingsFragment : Fragment(), CashRefreshOnlineSettingsObserver {

        /**
         * Bound by findViewById in onCreateView; reading one of these before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var switchOnline: SwitchMaterial
        lateinit var txtDomain: TextView
        lateinit var imgEditdomain: ImageButton
        lateinit var imgEditbanner: ImageButton
        lateinit var btnshare: MaterialButton
        lateinit var btnTutorial: MaterialButton
        lateinit var btnWeb: MaterialButton
        lateinit var btnSettings: MaterialButton
        lateinit var imgrestlogo: ImageButton
        lateinit var imgEditLogo: ImageButton
        lateinit var tvRestName: TextView
        lateinit var imgEditName: ImageButton
        lateinit var llrestStates: ConstraintLayout
        lateinit var llopeninner: ConstraintLayout
        lateinit var llcloseinner: ConstraintLayout
        lateinit var llbusyinner: ConstraintLayout
        lateinit var imgOpen: ImageButton
        lateinit var imgClose: ImageButton
        lateinit var imgBusy: ImageButton
        lateinit var row_flag: ImageView
        lateinit var row_title: TextView
        lateinit var llLang: LinearLayout

        /**
         * Taken from the Dagger component in onCreateView. Every use casts them to their Impl
         * class, so another implementation would fail with ClassCastException at the first call.
         */
        lateinit var cloudOperationService: CloudOperationService
        lateinit var settingsService: SettingsService
        lateinit var restaurantDataService: RestaurantDataService

        /**
         * Sets the store to "Open", "Busy" or closed, where any other string counts as closed, in
         * the switch look, in AppData and in local settings. Open and Busy both turn online orders
         * on; closed turns them off. Example: "Busy" checks the switch, tints its thumb
         * login_text_color, and stores ONLINE_RESTAURANT_STATE = Busy and ONLINE_ORDERS = true;
         * "open" in lower case falls to the closed branch. Both settings are then queued and
         * pushed, and the tiles are repainted.
         */
        fun changeRestState(restState: String) {
            if (restState == "Open") {
                switchOnline.setChecked(true)
                switchOnline.getThumbDrawable().setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.login_text_color
                    ), PorterDuff.Mode.SRC_IN
                )
                AppData.onlinerestaurantState = "Open"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_STATE",
                    "Open"
                )
                AppData.isOnlineOrderActive = "true"
                (settingsService as SettingsServiceImpl).insertOrUpdate("ONLINE_ORDERS", "true")
            } else if (restState == "Busy") {
                switchOnline.setChecked(true)
                switchOnline.getThumbDrawable().setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.login_text_color
                    ), PorterDuff.Mode.SRC_IN
                )
                AppData.onlinerestaurantState = "Busy"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_STATE",
                    "Busy"
                )
                AppData.isOnlineOrderActive = "true"
                (settingsService as SettingsServiceImpl).insertOrUpdate("ONLINE_ORDERS", "true")
            } else {
                switchOnline.setChecked(false)
                switchOnline.getThumbDrawable().setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.Gray
                    ), PorterDuff.Mode.SRC_IN
                )
                AppData.onlinerestaurantState = "Closed"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_STATE",
                    "Closed"
                )
                AppData.isOnlineOrderActive = "false"
                (settingsService as SettingsServiceImpl).insertOrUpdate("ONLINE_ORDERS", "false")
            }

            // Each setting is pushed in two steps: insert an UPDATE CloudOperation in WAITING
            // state for the SETTINGS table, keyed by the setting's code, then call
            // insertUpdateGlobalSettings with the value just stored locally and the id that insert
            // returned, which links the remote write to that queued row. The online-orders flag
            // goes first, then the restaurant state.
            val onlineRepository = CloudDataOperationRepository()
            var cloudOperationId = (cloudOperationService as CloudOperationServiceImpl).insert(
                CloudOperation(
                    -1,
                    Constants.TableName.SETTINGS.getDescription(),
                    Constants.GlobalSettings.onlineOrders.getCode().toLong(),
                    Constants.CloudOperationType.UPDATE.getCode(),
                    Constants.CloudOperationState.WAITING.getCode(),
                    Date(System.currentTimeMillis()),
                    System.currentTimeMillis()
                )
            )

            onlineRepository.insertUpdateGlobalSettings(
                Constants.GlobalSettingsName.onlineOrders.getName(),
                (settingsService as SettingsServiceImpl).getValue("ONLINE_ORDERS"),
                cloudOperationId
            )

            // cloudOperationId is reused for the second row, so the first id must already have
            // been passed to insertUpdateGlobalSettings above.
            cloudOperationId = (cloudOperationService as CloudOperationServiceImpl).insert(
                CloudOperation(
                    -1,
                    Constants.TableName.SETTINGS.getDescription(),
                    Constants.GlobalSettings.onlineRestaurantState.getCode().toLong(),
                    Constants.CloudOperationType.UPDATE.getCode(),
                    Constants.CloudOperationState.WAITING.getCode(),
                    Date(System.currentTimeMillis()),
                    System.currentTimeMillis()
                )
            )
            onlineRepository.insertUpdateGlobalSettings(
                Constants.GlobalSettingsName.onlineRestaurantState.getName(),
                (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_STATE"),
                cloudOperationId
            )
            // Repaints the tiles from AppData.onlinerestaurantState, which was set above, so the
            // highlight matches the value just saved.
            checkRestState()
        }

        /**
         * Highlights one of three state tiles: the chosen one gets the filled background and
         * coloured icon, the other two get the outlined background and plain icons. Only "Open"
         * and "Closed" are tested, so "Busy", an empty string or any other value highlights Busy.
         * Drawables come from LoginActivity's resources, not from the fragment's context.
         */
        fun checkRestState() {
            if (AppData.onlinerestaurantState == "Open") {
                llopeninner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.back_blue_checkbox_big
                    )
                )
                llcloseinner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.border_blue_checkbox_big
                    )
                )
                llbusyinner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.border_blue_checkbox_big
                    )
                )
                imgOpen.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_open_color))
                imgClose.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_close))
                imgBusy.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_busy))
            } else if (AppData.onlinerestaurantState == "Closed") {
                llopeninner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.border_blue_checkbox_big
                    )
                )
                llcloseinner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.back_blue_checkbox_big
                    )
                )
                llbusyinner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.border_blue_checkbox_big
                    )
                )
                imgOpen.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_open))
                imgClose.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_close_color))
                imgBusy.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_busy))
            } else {
                llopeninner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.border_blue_checkbox_big
                    )
                )
                llcloseinner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.border_blue_checkbox_big
                    )
                )
                llbusyinner.setBackground(
                    LoginActivity.getStringResources().getDrawable(
                        R.drawable.back_blue_checkbox_big
                    )
                )
                imgOpen.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_open))
                imgClose.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_close))
                imgBusy.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.res_busy_color))
            }
        }

        /**
         * Gets the services, binds the views, installs the handlers and fills the page from local
         * settings and restaurant data. The order matters: services and views must be set before
         * initWebLang, the switch tint and checkRestState read them. When isInit is 0 and no
         * domain is stored, the domain dialog opens at the end, before the view is returned.
         */
        @Override
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            settingsService =
                (AppData.mainApplication.component as DaggerAppComponent).getSettingsService()
            restaurantDataService =
                (AppData.mainApplication.component as DaggerAppComponent).getRestaurantDataService()
            cloudOperationService =
                (AppData.mainApplication.component as DaggerAppComponent).getCloudOperationService()
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            val v = inflater.inflate(R.layout.fragment_online_orders_settings_activity, container, false)

            switchOnline = v.findViewById(R.id.switchOnline)
            txtDomain = v.findViewById(R.id.txtDomain)
            imgEditdomain = v.findViewById(R.id.imgEditdomain)
            imgrestlogo = v.findViewById(R.id.imgrestlogo)
            imgEditLogo = v.findViewById(R.id.imgEditLogo)
            tvRestName = v.findViewById(R.id.tvRestName)
            imgEditName = v.findViewById(R.id.imgEditName)
            imgEditbanner = v.findViewById(R.id.imgEditbanner)
            btnshare = v.findViewById(R.id.btnshare)
            btnTutorial = v.findViewById(R.id.btnTutorial)
            btnWeb = v.findViewById(R.id.btnWeb)
            btnSettings = v.findViewById(R.id.btnSettings)

            llrestStates = v.findViewById(R.id.llrestStates)
            llopeninner = v.findViewById(R.id.llopeninner)
            llcloseinner = v.findViewById(R.id.llcloseinner)
            llbusyinner = v.findViewById(R.id.llbusyinner)
            imgOpen = v.findViewById(R.id.imgOpen)
            imgClose = v.findViewById(R.id.imgClose)
            imgBusy = v.findViewById(R.id.imgBusy)

            row_flag = v.findViewById(R.id.row_flag)
            row_title = v.findViewById(R.id.row_title)
            llLang = v.findViewById(R.id.llLang)
            // Shows the saved web language at once; row_flag and row_title must already be bound,
            // as they are just above.
            initWebLang()

            // Opens the language picker as a dialog. The chosen code is saved under webLanguage,
            // the row is refreshed through initWebLang and the picker is dismissed.
            llLang.setOnClickListener {
                val title = LoginActivity.getStringResources().getString(R.string.web_language_change)
                val pickercurrency: LanguagePicker = LanguagePicker()
                val args = Bundle()
                args.putString("dialogTitle", title)
                pickercurrency.setArguments(args)
                pickercurrency.listener = LanguagePickerListener { _, code, _ ->
                    (settingsService as SettingsServiceImpl).insertOrUpdate("webLanguage", code)
                    initWebLang()
                    pickercurrency.dismiss()
                }
                pickercurrency.show(requireActivity().getSupportFragmentManager()
                    .beginTransaction(), "LanguagePicker")
            }

            // A hover anywhere on the page counts as activity for the idle check and refreshes
            // AppData.lastClickTime; returning false leaves the event to other handlers.
            v.setOnHoverListener(View.OnHoverListener { _, _ ->

                AppData.lastClickTime = System.currentTimeMillis()
                false
            })

            // initialises the services used by the online market repository
            OnlineMarketRepository(requireContext())

            // register this fragment as the only CashRefreshOnlineSettings observer
            val cashRefreshOnlineSettingsObservers =
                AppData.mCashRefreshOnlineSettingsObservers
            // Clearing first leaves this fragment as the only registered observer; onDestroyView
            // removes it again.
            cashRefreshOnlineSettingsObservers.clear()
            cashRefreshOnlineSettingsObservers.add(this)

            // The first switch state comes from AppData.isOnlineOrderActive, not from local
            // settings. Only the exact string "true" counts as on, so null or "True" shows the
            // switch off with a grey thumb.
            if (AppData.isOnlineOrderActive == "true") {
                switchOnline.getThumbDrawable().setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.login_text_color
                    ), PorterDuff.Mode.SRC_IN
                )
                switchOnline.setChecked(true)
            } else {
                switchOnline.getThumbDrawable().setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.Gray
                    ), PorterDuff.Mode.SRC_IN
                )
                switchOnline.setChecked(false)
            }

                // By the time this runs the switch has already toggled, so isChecked holds the
                // user's new choice. Without a stored domain the switch is forced back off and the
                // domain dialog opens, so online orders cannot be turned on before a domain
                // exists. Turning it on sets state Open even if it was Busy; turning it off sets
                // Closed. Both branches push ONLINE_ORDERS, then ONLINE_RESTAURANT_STATE, with the
                // same queue-then-push steps as changeRestState.
                switchOnline.setOnClickListener(View.OnClickListener {
                    // Read again from settings on each click, so a domain saved by the dialog
                    // after the page was built is seen; a null value becomes the empty string.
                    AppData.onlinerestaurantDomain =
                        (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_DOMAIN") ?: ""
                    if (AppData.onlinerestaurantDomain == "") {
                        switchOnline.getThumbDrawable().setColorFilter(
                            ContextCompat.getColor(
                                requireContext(), R.color.Gray
                            ), PorterDuff.Mode.SRC_IN
                        )
                        switchOnline.setChecked(false)
                        setDomainAdress()
                    } else {
                        if (switchOnline.isChecked()) {
                            switchOnline
                                .getThumbDrawable().setColorFilter(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.login_text_color
                                    ),
                                    PorterDuff.Mode.SRC_IN
                                )
                            // setChecked does not fire the click listener, so this call does not
                            // run the handler again.
                            switchOnline.setChecked(true)
                            AppData.isOnlineOrderActive = "true"
                            (settingsService as SettingsServiceImpl).insertOrUpdate(
                                "ONLINE_ORDERS",
                                "true"
                            )
                            AppData.onlinerestaurantState = "Open"
                            (settingsService as SettingsServiceImpl).insertOrUpdate(
                                "ONLINE_RESTAURANT_STATE",
                                "Open"
                            )

                            val onlineRepository = CloudDataOperationRepository()
                            var cloudOperationId =
                                (cloudOperationService as CloudOperationServiceImpl).insert(
                                    CloudOperation(
                                        -1,
                                        Constants.TableName.SETTINGS.getDescription(),
                                        Constants.GlobalSettings.onlineOrders.getCode().toLong(),
                                        Constants.CloudOperationType.UPDATE.getCode(),
                                        Constants.CloudOperationState.WAITING.getCode(),
                                        Date(System.currentTimeMillis()),
                                        System.currentTimeMillis()
                                    )
                                )

                            onlineRepository.insertUpdateGlobalSettings(
                                Constants.GlobalSettingsName.onlineOrders.getName(),
                                (settingsService as SettingsServiceImpl).getValue("ONLINE_ORDERS"),
                                cloudOperationId
                            )

                            cloudOperationId =
                                (cloudOperationService as CloudOperationServiceImpl).insert(
                                    CloudOperation(
                                        -1,
                                        Constants.TableName.SETTINGS.getDescription(),
                                        Constants.GlobalSettings.onlineRestaurantState.getCode().toLong(),
                                        Constants.CloudOperationType.UPDATE.getCode(),
                                        Constants.CloudOperationState.WAITING.getCode(),
                                        Date(System.currentTimeMillis()),
                                        System.currentTimeMillis()
                                    )
                                )
                            onlineRepository.insertUpdateGlobalSettings(
                                Constants.GlobalSettingsName.onlineRestaurantState.getName(),
                                (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_STATE"),
                                cloudOperationId
                            )

                        } else {
                            switchOnline
                                .getThumbDrawable().setColorFilter(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.Gray
                                    ), PorterDuff.Mode.SRC_IN
                                )
                            switchOnline.setChecked(false)
                            AppData.isOnlineOrderActive = "false"
                            (settingsService as SettingsServiceImpl).insertOrUpdate(
                                "ONLINE_ORDERS",
                                "false"
                            )
                            (settingsService as SettingsServiceImpl).getValue("IS_ONLINE_ORDER_TRACE_OPEN")
                            AppData.onlinerestaurantState = "Closed"
                            (settingsService as SettingsServiceImpl).insertOrUpdate(
                                "ONLINE_RESTAURANT_STATE",
                                "Closed"
                            )

                            val onlineRepository = CloudDataOperationRepository()
                            var cloudOperationId =
                                (cloudOperationService as CloudOperationServiceImpl).insert(
                                    CloudOperation(
                                        -1,
                                        Constants.TableName.SETTINGS.getDescription(),
                                        Constants.GlobalSettings.onlineOrders.getCode().toLong(),
                                        Constants.CloudOperationType.UPDATE.getCode(),
                                        Constants.CloudOperationState.WAITING.getCode(),
                                        Date(System.currentTimeMillis()),
                                        System.currentTimeMillis()
                                    )
                                )

                            onlineRepository.insertUpdateGlobalSettings(
                                Constants.GlobalSettingsName.onlineOrders.getName(),
                                (settingsService as SettingsServiceImpl).getValue("ONLINE_ORDERS"),
                                cloudOperationId
                            )

                            cloudOperationId =
                                (cloudOperationService as CloudOperationServiceImpl).insert(
                                    CloudOperation(
                                        -1,
                                        Constants.TableName.SETTINGS.getDescription(),
                                        Constants.GlobalSettings.onlineRestaurantState.getCode().toLong(),
                                        Constants.CloudOperationType.UPDATE.getCode(),
                                        Constants.CloudOperationState.WAITING.getCode(),
                                        Date(System.currentTimeMillis()),
                                        System.currentTimeMillis()
                                    )
                                )
                            onlineRepository.insertUpdateGlobalSettings(
                                Constants.GlobalSettingsName.onlineRestaurantState.getName(),
                                (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_STATE"),
                                cloudOperationId
                            )
                        }
                        // Runs after either branch, but only when a domain exists; the branch
                        // without a domain does not repaint the tiles.
                        checkRestState()
                    }
                })
            // The stored logo is shown only when getimgRest returns bytes; decodeByteArray returns
            // null for bytes it cannot decode, which leaves the image view empty.
            if ((restaurantDataService as RestaurantDataServiceImpl).getimgRest() != null) {

                val bitmap = BitmapFactory.decodeByteArray(
                    (restaurantDataService as RestaurantDataServiceImpl).getimgRest(),
                    0,
                    (restaurantDataService as RestaurantDataServiceImpl).getimgRest().size
                )
                imgrestlogo.setImageBitmap(bitmap)
            }
            // The header name is read from the restaurant data service and is refreshed the same
            // way after a rename.
            tvRestName.setText((restaurantDataService as RestaurantDataServiceImpl).getName())

            // Opens the restaurant settings page in the same container. addToBackStack(null) lets
            // back or the up button return here; the activity routes results and the up button by
            // checking for RestauranFragment in this container.
            btnSettings.setOnClickListener {
                val fragment: Fragment = RestauranFragment()
                val args = Bundle()
                args.putBoolean("isSplashScreen", false)
                fragment.setArguments(args)
                val fragmentManager = requireActivity().supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.replace(R.id.frame_container, fragment).commit()
            }

            // Tapping an outer tile performs a click on its icon, so each state has a single
            // handler for tile and icon.
            imgOpen.setOnClickListener {
                changeRestState("Open")
            }
            llopeninner.setOnClickListener { imgOpen.performClick() }

            imgBusy.setOnClickListener {
                changeRestState("Busy")
            }
            llbusyinner.setOnClickListener { imgBusy.performClick() }

            imgClose.setOnClickListener {
                changeRestState("Closed")
            }
            llcloseinner.setOnClickListener { imgClose.performClick() }

            // Logo editing depends on comparing "buposPlay" with the FlavorType descriptions. A
            // match with BUPOS or REPOS opens the picker at once. A match with a play-store
            // description lets stores at or under ORDERSIZELIMITPLAYSTORE orders in, and requires
            // an active ADMIN subscription above it. With no match among the four the tap does
            // nothing. imageAction is set to restlogo first so the crop result is saved as the
            // logo.
            imgEditLogo.setOnClickListener {
                if ("buposPlay" == Constants.FlavorType.BUPOS.getDescription() || "buposPlay" == Constants.FlavorType.REPOS.getDescription()) {
                    imageAction = "restlogo"
                    showImageSelectDialog()
                } else if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) {
                    if ((settingsService as SettingsServiceImpl).getOrderCount() > Constants.ORDERSIZELIMITPLAYSTORE) {
                        // A failed subscription check is logged and counts as no subscription, so
                        // the user sees the limit toast rather than a crash. OLD_SUB equal to
                        // "true" picks the ended-subscription message; any other value, or none,
                        // picks the general order-limit message.
                        var isSubscriptionExist = false
                        try {
                            isSubscriptionExist = SubscriptionManagementService().isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode())
                        } catch (ex: Throwable) {
                            log.error("RestLogoSelect -> Subscription check error", ex)
                        }

                        if (isSubscriptionExist) {
                            imageAction = "restlogo"
                            showImageSelectDialog()
                        } else {
                            val isOldSubscription: String? = (settingsService as SettingsServiceImpl).getValue("OLD_SUB")
                            if ("true" == isOldSubscription) {
                                Toast.makeText(
                                    requireActivity(),
                                    LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    requireActivity(),
                                    LoginActivity.getStringResources().getString(R.string.ordersizealert),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        imageAction = "restlogo"
                        showImageSelectDialog()
                    }
                }
            }
            // Rename dialog filled with the current name. OK closes the dialog, saves whatever
            // text is in the field, an empty one included, to the local database only, and reloads
            // the header from the service; cancel closes without saving.
            imgEditName.setOnClickListener {
                val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                val layoutView = getLayoutInflater().inflate(R.layout.dialog_1edittext_2button, null)
                alertDialog.setView(layoutView)
                val txtMealCategory = layoutView.findViewById(R.id.txtMealCategory) as EditText
                txtMealCategory.setText((restaurantDataService as RestaurantDataServiceImpl).getName())
                val oKButton = layoutView.findViewById(R.id.confirm_button) as Button
                val cancelButton = layoutView.findViewById(R.id.cancel_button) as Button
                oKButton.setText(LoginActivity.getStringResources().getString(R.string.ok))
                cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel))
                val alert = alertDialog.create()
                oKButton.setOnClickListener(View.OnClickListener {
                    alert.dismiss()
                    val data = (restaurantDataService as RestaurantDataServiceImpl).getData()
                    data.setName(txtMealCategory.getText().toString())
                    (restaurantDataService as RestaurantDataServiceImpl).update(
                        data,
                        Constants.DataOperationAction.LOCALDB.getAction()
                    )
                    tvRestName.setText((restaurantDataService as RestaurantDataServiceImpl).getName())
                })
                cancelButton.setOnClickListener(View.OnClickListener { alert.dismiss() })
                alert.show()
            }
            // Shows the current banner in setBanner's dialog, or its empty state when none is
            // stored, and a new image is picked from there. imageAction is set to banner first so
            // the later crop uses the banner ratios and its result returns to setBanner.
            imgEditbanner.setOnClickListener {
                imageAction ="banner"
                if ((restaurantDataService as RestaurantDataServiceImpl).getBanner() != null) {

                    val bitmap = BitmapFactory.decodeByteArray(
                        (restaurantDataService as RestaurantDataServiceImpl).getBanner(),
                        0,
                        (restaurantDataService as RestaurantDataServiceImpl).getBanner().size
                    )
                    setBanner(bitmap)
                } else {
                    setBanner(null)
                }
            }
            // The pencil next to the domain opens the same dialog the switch opens when no domain
            // is set.
            imgEditdomain.setOnClickListener { setDomainAdress() }
            // A stored domain is shown together with the state tiles; with none the hint text
            // appears and the tiles are hidden with INVISIBLE, which keeps their space in the
            // layout.
            AppData.onlinerestaurantDomain =
                (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_DOMAIN") ?: ""
            if (AppData.onlinerestaurantDomain != "") {
                llrestStates.setVisibility(View.VISIBLE)
                txtDomain.setText(AppData.onlinerestaurantDomain)
                checkRestState()
            } else {
                txtDomain.setText(LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert))
                llrestStates.setVisibility(View.INVISIBLE)
            }

            // Shares a short link to the store page. With no domain a toast appears; when
            // GOOGLE_ACCOUNT is unset or stored as the text "null", nothing happens. Any exception
            // in this handler shows the generic error toast.
            btnshare.setOnClickListener(View.OnClickListener {
                try {
                    AppData.onlinerestaurantDomain =
                        (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_DOMAIN") ?: ""
                    if (AppData.onlinerestaurantDomain == "") {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.onlineMarketdomainalert),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (((settingsService as SettingsServiceImpl).getValue("GOOGLE_ACCOUNT") != null)
                        && ((settingsService as SettingsServiceImpl).getValue("GOOGLE_ACCOUNT") != "null")
                    ) {
                        var ENDPOINT = ""
                        val androidId: String? = Settings.Secure.getString(
                            requireContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID
                        )
                        val userEmail = (settingsService as SettingsServiceImpl).getValue("GOOGLE_ACCOUNT")
                        if (AppData.isDevUser) {
                            ENDPOINT = if ("buposPlay" == Constants.FlavorType.BUPOS.getDescription()
                                || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()
                            ) {
                                "https://" + AppData.onlinerestaurantDomain
                                    .replace(OnlineMarketRepository.shopDomainSuffix(), "")
                                    .replace(
                                        "www.",
                                        ""
                                    ) + ".dev" + OnlineMarketRepository.shopDomainSuffix()
                            } else {
                                "https://" + AppData.onlinerestaurantDomain
                                    .replace(".store-one.example", "")
                                    .replace(
                                        "www.",
                                        ""
                                    ) + ".dev.store-one.example"
                            }
                        } else
                        {
                            ENDPOINT = "https://" + AppData.onlinerestaurantDomain
                                .replace("www.", "")
                        }
                        val dynamicLinkUtil = DynamicLinkUtil(requireActivity())
                        dynamicLinkUtil.createShortLink(ENDPOINT)
                        // The short link arrives in this listener. If the fragment is detached by
                        // then it returns without sharing, since startActivity on a detached
                        // fragment throws IllegalStateException; otherwise the link goes out as
                        // plain text through the system chooser.
                        dynamicLinkUtil.onResultListener = DynamicLinkUtil.OnResultListener { shortLink ->
                            if (!isAdded) {
                                return@OnResultListener
                            }
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString())
                            startActivity(Intent.createChooser(shareIntent, null))
                        }
                    }

                } catch (e: Exception) {
                    Toast.makeText(
                        getContext(),
                        LoginActivity.getStringResources().getString(R.string.pocketOrdermsgError),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

            // Opens the store in a Custom Tab. Unlike share, it uses
            // AppData.onlinerestaurantDomain as last set in this fragment instead of reading
            // settings again. Dev hosts are built as for the share link but with http. If no app
            // can open the link, ActivityNotFoundException is only logged.
            btnWeb.setOnClickListener {
                if (AppData.onlinerestaurantDomain == "") {

                    Toast.makeText(
                        requireContext(),
                        getString(R.string.onlineMarketdomainalert),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {

                    val builder = CustomTabsIntent.Builder()
                    builder.addDefaultShareMenuItem()
                    builder.setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                    builder.setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(R.color.White))
                    builder.setShowTitle(true)

                    val customTabsIntent = builder.build()
                    try {
                        if (AppData.isDevUser) {
                            var  flavor = ""
                            var ENDPOINT = ""
                            if ("buposPlay" == Constants.FlavorType.BUPOS.getDescription()
                                || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()
                            ) {
                                flavor = OnlineMarketRepository.shopDomainSuffix()
                                ENDPOINT = "http://" + AppData.onlinerestaurantDomain
                                    .replace(flavor, "").replace("www.", "") + ".dev" + flavor
                            } else {
                                flavor = ".store-one.example"
                                ENDPOINT = "http://" + AppData.onlinerestaurantDomain
                                    .replace(flavor, "").replace("www.", "") + ".dev" + flavor
                            }

                            customTabsIntent.launchUrl(
                                requireActivity(),
                                Uri.parse(ENDPOINT)
                            )
                        } else {
                            customTabsIntent.launchUrl(
                                requireActivity(),
                                Uri.parse("http://" + AppData.onlinerestaurantDomain.replace("www.", ""))
                            )
                        }
                    } catch (ex: ActivityNotFoundException) {
                        log.error(ex.message)
                    }
                }
            }
            // Opens the setup guide in a Custom Tab. The flavor check picks the guide, and the
            // device language is appended as the lang query, for example "de" for a German locale.
            // ActivityNotFoundException is logged.
            btnTutorial.setOnClickListener(View.OnClickListener { v: View? ->
                val builder = CustomTabsIntent.Builder()
                builder.addDefaultShareMenuItem()
                builder.setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                builder.setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(R.color.White))
                builder.setShowTitle(true)

                val customTabsIntent = builder.build()
                try {
                    if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()
                        || "buposPlay" == Constants.FlavorType.BUPOS.getDescription()
                    ) customTabsIntent.launchUrl(
                        requireContext(),
                        Uri.parse(
                            "http://guide-two.example/2021/03/31/online-store-guide/?lang=" + Locale.getDefault()
                                .getLanguage()
                        )
                    ) else customTabsIntent.launchUrl(
                        requireContext(),
                        Uri.parse(
                            "http://guide-one.example/2021/03/31/online-store-guide?lang=" + Locale.getDefault()
                                .getLanguage()
                        )
                    )
                } catch (ex: ActivityNotFoundException) {
                    log.error(ex.message)
                }
            })

            // isInit comes from the activity; 0 means a normal opening, and then a missing domain
            // opens the domain dialog straight away. requireArguments throws if the fragment was
            // created without arguments.
            val isInitFragment = requireArguments().getInt("isInit")
            if (isInitFragment == 0) {
                AppData.onlinerestaurantDomain =
                    (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_DOMAIN") ?: ""
                if (AppData.onlinerestaurantDomain == "") {
                    setDomainAdress()
                }
            }
            return v
        }

        /**
         * Removes this fragment from the shared observer list so AppData no longer holds or
         * notifies it once its view is gone.
         */
        @Override
        override fun onDestroyView() {
            AppData.mCashRefreshOnlineSettingsObservers.remove(this)
            super.onDestroyView()
        }

        /**
         * Shows the flag and name of the language whose code equals the webLanguage setting. The
         * list is built once from LanguageList.CURRENCIES and cached in allCurrenciesList. The
         * loop checks every entry, so with duplicate codes the last match wins; with no setting or
         * no match the row keeps what it showed before.
         */
        fun initWebLang(){//get inital language for web
            val currency = (settingsService as SettingsServiceImpl).getValue("webLanguage")

            if (LanguageList.allCurrenciesList == null) {
                val languageCODES = listOf(
                    *LanguageList.CURRENCIES)

                LanguageList.allCurrenciesList = languageCODES
            }

            for (i in (LanguageList.allCurrenciesList as List<LanguageList>).indices) {
                if (currency == (LanguageList.allCurrenciesList as List<LanguageList>)[i].code) {

                    row_flag.setImageResource((LanguageList.allCurrenciesList as List<LanguageList>).get(i).flag)
                    row_title.setText((LanguageList.allCurrenciesList as List<LanguageList>).get(i).name)
                }
            }
        }

        /**
         * Result of the camera request sent with code 201 from showImageSelectDialog. The
         * permission is checked again instead of reading grantResults. If it is granted, the same
         * chooser as in showImageSelectDialog opens; if it is denied, nothing is shown.
         */
        @Override
        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode == 201) {
                if (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        PERMISSION_CAMERA[0]
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val alertDialog = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                    val layoutView = getLayoutInflater().inflate(R.layout.dialog_addimage, null)
                    alertDialog.setView(layoutView)
                    val btntakepicBtn = layoutView.findViewById(R.id.btntakepic) as Button
                    val btnpickgalleryBtn = layoutView.findViewById(R.id.btnpickgallery) as Button
                    val cancelButton = layoutView.findViewById(R.id.btncancel) as Button
                    val alert = alertDialog.create()
                    btntakepicBtn.setOnClickListener(View.OnClickListener {
                        // Camera.getNumberOfCameras returns 0 on a device without a camera, which
                        // shows an alert instead of starting a capture.
                        if (Camera.getNumberOfCameras() > 0) {
                            openCamera()
                        } else {
                            GuiUtil.showAlert(
                                getActivity(),
                                getString(R.string.MealManagement_Alert15)
                            )
                        }
                        alert.dismiss()
                    })
                    cancelButton.setOnClickListener(View.OnClickListener { alert.dismiss() })
                    btnpickgalleryBtn.setOnClickListener(View.OnClickListener {
                        alert.dismiss()
                        openImagesDocument()
                    })
                    alert.show()
                }
            }
        }
        fun openCamera() {
            try {
                val intentTakePhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val imageFile = getImageFile()
                intentTakePhoto.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                        requireContext(),
                        "com.bupos" + ".provider",
                        imageFile
                    ) else Uri.fromFile(
                        imageFile
                    )
                )
                // Started on the activity, not the fragment, so the activity's onActivityResult
                // sees code 610 unchanged and can match it.
                requireActivity().startActivityForResult(
                    intentTakePhoto,
                    610
                )
            } catch (ex: ActivityNotFoundException) {
                requireActivity().runOnUiThread(Runnable {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.no_camera_exists),
                        Toast.LENGTH_SHORT
                    ).show()
                })
                log.error(ex.message)
            }
        }
        /**
         * Creates an empty file named JPEG_<millis>_.jpg in DIRECTORY_IMAGE_FILES and records its
         * path in currentPhotoPath for the camera result. An IOException is logged and the File is
         * still recorded and returned, so the caller can get a path with no file behind it.
         */
        fun getImageFile(): File {
            val imageFileName = "JPEG_" + System.currentTimeMillis() + "_"
            val storageDir = File(Constants.DIRECTORY_IMAGE_FILES)
            val imageFile = File(storageDir, "$imageFileName.jpg")
            try {
                storageDir.mkdirs()
                imageFile.createNewFile()
            } catch (ex: IOException) {
                logger.recordException("getImageFile", Util.getErrorMsg(ex), ex)
            }
            currentPhotoPath = imageFile.getPath()
            return imageFile
        }
        /**
         * Handles the three results forwarded by the activity: camera 610 crops the captured file
         * in place, UCrop's result is decoded and applied by imageAction, and gallery 609 crops
         * the picked image into a new file. Any result code other than RESULT_OK is ignored.
         */
        @Override
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 610 && resultCode == Activity.RESULT_OK)
            {
                // Source and destination are the same file, so the crop overwrites the photo;
                // currentPhotoPath must still hold the path set by getImageFile before the
                // capture.
                val imageUri = Uri.fromFile(File(currentPhotoPath))
                openCropActivity(imageUri, imageUri)
            }
            else if(requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK)
            {
                if (data != null) {
                    val resultUri: Uri? = UCrop.getOutput(data)
                    try {
                        // Only a local path is opened: an http or https path from FileUtils leaves
                        // f null. When f is null or the file cannot be read, opening the stream
                        // throws and the catch below logs it, leaving logo and banner unchanged.
                        var imagePath: String? = if (resultUri != null) FileUtils.getPath(requireContext(), resultUri) else null
                        var f: File? = null
                        if (imagePath != null && !imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
                            f = File(imagePath)
                        }
                        val bitmap2 = FileInputStream(f).use { BitmapFactory.decodeStream(it) }
                        // imageAction picks the target: "banner" shows the crop in setBanner's
                        // dialog for confirmation, while any other value, restlogo included,
                        // replaces the logo and saves it at once.
                        if(imageAction=="banner") {
                            setBanner(bitmap2)
                        }
                        else
                        {
                            imgrestlogo.setImageBitmap(bitmap2)
                            val data =
                                (restaurantDataService as RestaurantDataServiceImpl).getData()
                            // The bitmap is read back from the ImageView and stored as JPEG at
                            // quality 50, even though the crop file was written as PNG; the update
                            // goes to the local database only.
                            val bitmap: Bitmap? =
                                (imgrestlogo.getDrawable() as BitmapDrawable).bitmap

                            var byteArray: ByteArray? = null
                            if (bitmap != null) {
                                val stream = ByteArrayOutputStream()
                                bitmap.compress(
                                    Bitmap.CompressFormat.JPEG, 50, stream
                                )
                                byteArray = stream.toByteArray()
                            }
                            // With no bitmap, byteArray stays null and the stored logo is cleared.
                            data.setImgRest(byteArray)
                            (restaurantDataService as RestaurantDataServiceImpl).update(
                                data, Constants.DataOperationAction.LOCALDB.getAction()
                            )
                        }
                    } catch (e: Exception) {
                        logger.recordException("showImage", Util.getErrorMsg(e), e)
                    }
                }
            }
            else if(requestCode == 609 && resultCode == Activity.RESULT_OK)
            {
                // data.data is the picked content URI, and the crop writes into a new file from
                // getImageFile. A null URI makes the !! in openCropActivity throw, which this
                // catch logs.
                if (data != null) {
                    try{
                    val imageUri: Uri? = data.data
                        val destinationUri = Uri.fromFile(getImageFile())
                        openCropActivity(imageUri, destinationUri)
                    } catch (ex: Exception) {
                        logger.recordException("onActivityResult", Util.getErrorMsg(ex), ex)
                    }
                }
            }
        }

        /**
         * Starts UCrop from the activity, so its result arrives there as UCrop.REQUEST_CROP.
         * Output is PNG at quality 100, scaled down to at most 1200x900, with free-style cropping
         * on.
         */
        fun openCropActivity(sourceUri: Uri?, destinationUri: Uri?) {
            val options = UCrop.Options()
            options.setCompressionQuality(100) // Set Image Quality
            options.setCropFrameColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            options.setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color)) //Set Toolbar Color
            options.setCompressionFormat(
                Bitmap.CompressFormat.PNG
            ) // Set the Compression Format
            options.setToolbarWidgetColor(LoginActivity.getStringResources().getColor(R.color.White))
            options.setFreeStyleCropEnabled(true) // Enabled Crop in Free Style Mode

            // Banners get five preset ratios, with 330x120 at index 2 selected by default; other
            // images use UCrop's default ratio options. Both branches start the same crop, and the
            // !! on either URI throws NullPointerException when it is null.
            if(imageAction=="banner") {
                options.setAspectRatioOptions(
                    2,
                    AspectRatio("", 3f, 2f),
                    AspectRatio("", 3f, 4f),
                    AspectRatio("330x120 px", 330f, 120f),
                    AspectRatio("", 16f, 9f),
                    AspectRatio("", 1f, 1f)
                )
                UCrop.of(sourceUri!!, destinationUri!!)
                    .withMaxResultSize(1200, 900)
                    .withOptions(options)
                    .start(requireActivity());
            }
            else
                UCrop.of(sourceUri!!, destinationUri!!)
                    .withMaxResultSize(1200, 900)
                    .withOptions(options)
                    .start(requireActivity());

        }
        fun openImagesDocument() {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            val mimeTypes = arrayOf("image/jpeg", "image/png")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            requireActivity().startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                609
            )
        }
        /**
         * Banner dialog. With a bitmap it shows a preview with confirm and reset; with null it
         * shows the no-banner text and hides both, leaving change-image and cancel. Confirm saves
         * the given bitmap as JPEG at quality 50, reset stores null, and both write to the local
         * database only. Change sets imageAction to banner and reopens the image chooser, so the
         * cropped result comes back in a new setBanner dialog.
         */
        fun setBanner(bitmap: Bitmap?) {
            val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            val layoutView = getLayoutInflater().inflate(R.layout.dialog_banner, null)
            alertDialog.setView(layoutView)
            val preview = layoutView.findViewById(R.id.banner) as ImageView
            val nobanner = layoutView.findViewById(R.id.txtnobanner) as TextView
            val oKButton = layoutView.findViewById(R.id.confirm_button) as Button
            val cancelButton = layoutView.findViewById(R.id.cancel_button) as Button
            val resetButton = layoutView.findViewById(R.id.delete_button) as Button
            val clearImage = layoutView.findViewById(R.id.imgadd) as ImageButton
            val changeimage = layoutView.findViewById(R.id.llchangeimage) as LinearLayout
            cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel))
            resetButton.setText(LoginActivity.getStringResources().getString(R.string.reset))
            oKButton.setText(LoginActivity.getStringResources().getString(R.string.confirm))

            if (bitmap == null) {
                preview.setVisibility(View.GONE)
                nobanner.setVisibility(View.VISIBLE)
                resetButton.setVisibility(View.GONE)
                oKButton.setVisibility(View.GONE)
            } else {
                preview.setVisibility(View.VISIBLE)
                nobanner.setVisibility(View.GONE)
                preview.setImageBitmap(bitmap)
                resetButton.setVisibility(View.VISIBLE)
                oKButton.setVisibility(View.VISIBLE)
            }
            val alert = alertDialog.create()
            oKButton.setOnClickListener {
                alert.dismiss()
                val data = (restaurantDataService as RestaurantDataServiceImpl).getData()
                val stream = ByteArrayOutputStream()
                // Confirm is hidden when bitmap is null, so this normally has a bitmap; with a
                // null one the ?. skips compress and an empty byte array would be stored.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                data.setBanner(stream.toByteArray())
                (restaurantDataService as RestaurantDataServiceImpl).update(
                    data,
                    Constants.DataOperationAction.LOCALDB.getAction()
                )
            }
            resetButton.setOnClickListener {
                alert.dismiss()
                val data = (restaurantDataService as RestaurantDataServiceImpl).getData()
                data.setBanner(null)
                (restaurantDataService as RestaurantDataServiceImpl).update(
                    data,
                    Constants.DataOperationAction.LOCALDB.getAction()
                )
            }
            changeimage.setOnClickListener {
                imageAction= "banner"
                alert.dismiss()
                showImageSelectDialog()
            }

            // The add-image button does the same as the change-image row.
            clearImage.setOnClickListener { changeimage.performClick() }

            cancelButton.setOnClickListener {
                alert.dismiss()
            }
            alert.show()
        }

        /**
         * Dialog that edits the store subdomain. The suffix shown and sent for verification
         * depends on the flavor check. Saving goes through the confirm step (ReviewRatingClickListener
         * 7), which registers the name in the cloud and then stores it.
         */
        fun setDomainAdress() {
            // The dialog's own txtDomain is a local EditText and hides the fragment's txtDomain
            // field inside this method.
            val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            val layoutView = getLayoutInflater().inflate(R.layout.dialog_domain, null)
            alertDialog.setView(layoutView)
            val txtwww = layoutView.findViewById(R.id.txtwww) as TextView
            val txtMain = layoutView.findViewById(R.id.txtMain) as TextView
            val txtDomain = layoutView.findViewById(R.id.txtDomain) as EditText
            val oKButton = layoutView.findViewById(R.id.confirm_button) as Button
            val cancelButton = layoutView.findViewById(R.id.cancel_button) as Button

            cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel))
            // The suffix label shows shopDomainSuffix for the BUPOS flavors and the literal suffix
            // otherwise; the same choice decides which suffix is stripped from a stored domain
            // below.
            if ("buposPlay" == Constants.FlavorType.BUPOS.getDescription() || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) {
                txtMain.setText(OnlineMarketRepository.shopDomainSuffix())
            } else {
                txtMain.setText(".store-one.example")
            }

            // Read again so the dialog reflects the latest saved domain rather than an older value
            // in AppData.
            AppData.onlinerestaurantDomain =
                (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_DOMAIN") ?: ""
            if (AppData.onlinerestaurantDomain != "") {
                if ("buposPlay" == Constants.FlavorType.BUPOS.getDescription() || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) {
                    txtDomain
                        .setText(
                            AppData.onlinerestaurantDomain.replace(OnlineMarketRepository.shopDomainSuffix(),
                                ""
                            ).replace("www.", "")
                        )
                } else {
                    txtDomain
                        .setText(
                            AppData.onlinerestaurantDomain.replace(".store-one.example",
                                ""
                            ).replace("www.", "")
                        )
                }

                oKButton.setText(LoginActivity.getStringResources().getString(R.string.update))
            } else {
                // The suggestion is the part before the last @, with dots removed and lower-cased:
                // "Shop.Name@host" becomes "shopname". mastermail is tried first, then the
                // signed-in Firebase user, whose email !! throws if the account has none; with
                // neither, the field stays empty.
                val userEmail = (settingsService as SettingsServiceImpl).getValue("mastermail")
                if (userEmail != null && userEmail != "" && userEmail.contains("@")) {
                    txtDomain
                        .setText(
                            userEmail.substring(
                                0,
                                userEmail.lastIndexOf("@")
                            ).replace(".", "").lowercase()
                        )
                } else {
                    val firebaseAuth = FirebaseAuth.getInstance()
                    if (firebaseAuth.currentUser != null) {
                        val email: String = firebaseAuth.currentUser!!.email!!
                        txtDomain
                            .setText(
                                email.substring(
                                    0,
                                    email.lastIndexOf("@")
                                ).replace(".", "").lowercase()
                            )
                    }
                }
                oKButton.setText(LoginActivity.getStringResources().getString(R.string.confirm))
            }
            val alert = alertDialog.create()
            // OK joins the prefix label, the typed name without spaces and the suffix label, and
            // compares the result with the stored domain; if they are equal nothing changed and
            // the dialog just closes. An empty or all-space name puts an error on the field and
            // keeps the dialog open. Any other name goes to the confirm step.
            oKButton.setOnClickListener(
                View.OnClickListener { view ->
                    if (txtwww.getText()
                            .toString() + (txtDomain.getText().toString()
                            .replace(" ", "")) + txtMain.getText() == AppData.onlinerestaurantDomain
                    ) {
                        alert.dismiss()
                    } else if ((txtDomain.getText()
                            .toString() == "") || ((txtDomain.getText().toString()
                            .replace(" ", "")) == "")
                    ) {
                        txtDomain.setError(LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert2))
                    } else {
                        // The name is checked and registered by the dialog's confirm step: it
                        // closes the dialog, asks whether the name is taken and saves it.
                        ReviewRatingClickListener(this, txtwww as Any, txtDomain, txtMain, alert, 7).onClick(view)
                    }
                })
            cancelButton.setOnClickListener(View.OnClickListener { alert.dismiss() })
            alert.show()
        }

        /**
         * Path of the last file made by getImageFile; the camera result handler reads it to find
         * the photo.
         */
        var currentPhotoPath: String = ""
        /**
         * Target of the current image flow, "restlogo" or "banner". It is set before the chooser
         * opens and read when the crop starts and when its result arrives, so changing it in
         * between sends the image to the other target.
         */
        var imageAction: String = ""
        /**
         * The camera permission as an array, used for requestPermissions and for the checks on
         * index 0.
         */
        companion object {
            val PERMISSION_CAMERA = arrayOf(
                Manifest.permission.CAMERA
            )
        }

        /**
         * Entry to the image flow. With camera permission it shows a chooser: take a photo with
         * openCamera or pick from the gallery with openImagesDocument. Without it, a dialog that
         * cannot be cancelled explains the need, and its OK requests the permission with code 201;
         * on a grant, onRequestPermissionsResult opens the chooser. Gallery picking also waits for
         * that grant, since the chooser only appears afterwards.
         */
        fun showImageSelectDialog() {
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                val layoutView = getLayoutInflater().inflate(R.layout.dialog_addimage, null)
                alertDialog.setView(layoutView)
                val btntakepicBtn = layoutView.findViewById(R.id.btntakepic) as Button
                val btnpickgalleryBtn = layoutView.findViewById(R.id.btnpickgallery) as Button
                val cancelButton = layoutView.findViewById(R.id.btncancel) as Button
                val alert = alertDialog.create()
                btntakepicBtn.setOnClickListener(View.OnClickListener {
                    if (Camera.getNumberOfCameras() > 0) {
                        openCamera()
                    } else {
                        GuiUtil.showAlert(
                            getActivity(),
                            getString(R.string.MealManagement_Alert15)
                        )
                    }
                    alert.dismiss()
                })
                cancelButton.setOnClickListener(View.OnClickListener { alert.dismiss() })
                btnpickgalleryBtn.setOnClickListener(View.OnClickListener {
                    alert.dismiss()
                    openImagesDocument()
                })
                alert.show()
            } else {
                if (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        PERMISSION_CAMERA[0]
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    var alert: AlertDialog? = null
                    val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
                    builder.setMessage(
                        LoginActivity.getStringResources().getString(R.string.onlineMarketBannerPerm) + "\n" +
                                LoginActivity.getStringResources().getString(
                                    R.string.mealMan4
                                ) + "\n" +
                                LoginActivity.getStringResources().getString(R.string.mealMan5)
                    )
                        .setCancelable(false)
                        .setPositiveButton(
                            LoginActivity.getStringResources().getString(R.string.ok),
                            object : DialogInterface.OnClickListener {
                                // Requested through the fragment, so the result goes to this
                                // fragment's onRequestPermissionsResult with code 201 instead of
                                // the activity.
                                @Override
                                override fun onClick(dialog: DialogInterface?, id: Int) {
                                    this@SettingsFragment.requestPermissions(
                                        PERMISSION_CAMERA,
                                        201
                                    )
                                }
                            })
                    alert = builder.create()
                    alert.show()
                } else {
                    val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    val layoutView = getLayoutInflater().inflate(R.layout.dialog_addimage, null)
                    alertDialog.setView(layoutView)
                    val btntakepicBtn = layoutView.findViewById(R.id.btntakepic) as Button
                    val btnpickgalleryBtn = layoutView.findViewById(R.id.btnpickgallery) as Button
                    val cancelButton = layoutView.findViewById(R.id.btncancel) as Button
                    val alert = alertDialog.create()
                    btntakepicBtn.setOnClickListener(View.OnClickListener {
                        if (Camera.getNumberOfCameras() > 0) {
                            openCamera()
                        } else {
                            GuiUtil.showAlert(
                                getActivity(),
                                getString(R.string.MealManagement_Alert15)
                            )
                        }
                        alert.dismiss()
                    })
                    cancelButton.setOnClickListener(View.OnClickListener { alert.dismiss() })
                    btnpickgalleryBtn.setOnClickListener(View.OnClickListener {
                        alert.dismiss()
                        openImagesDocument()
                    })
                    alert.show()
                }
            }
        }
    }

    /**
     * Loggers shared by the activity and its nested fragment: log takes plain slf4j messages,
     * logger records exceptions with the name of the failing step.
     */
    companion object {
        val log: Logger = LoggerFactory.getLogger(
            OnlineSettingsActivity::class.java
        )

        val logger: LoggerUtil = LoggerUtil(
            OnlineSettingsActivity::class.java
        )
    }
}
