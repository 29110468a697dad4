/*
 * Lets a user create, edit, delete and bulk-update the app's local users, with one tab per role
 * and a form shown below the list on phones or beside it on tablets. The role tabs (mTabs),
 * userRoleList and the role spinner are built from the same flavor-dependent branches, so one
 * index names the same role in all three. List events arrive through onDataChanged, which loads
 * the form through openScreen or the two bulk screens and retags btnAddUser and btnUpdate. The
 * click handlers branch on those tags to insert, update or delete users through UserServiceImpl,
 * adjust authorization rows and write waiter license rows, then call cleanScreen and refresh the
 * pager. A waiter license is marked active only while the active WAITER subscriptions still have a
 * free seat, and the selection shared in AppData.selectedUserOperations is cleared on every reset.
 */
package com.fenmeria.activity.usermanagement

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Telephony
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.core.Cache
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bupos.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.hbb20.CountryCodePicker
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.adminObservers.AdminUserObserver
import com.fenmeria.cashObserver.CloudSyncObserver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.ReposException
import com.fenmeria.model.SmsUtil
import com.fenmeria.model.User
import com.fenmeria.model.UserLicense
import com.fenmeria.model.User_Auth
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.SlidingTabLayout
import com.fenmeria.util.Util
import com.fenmeria.util.configureTvBasedOnSelectedValue
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern

import jxl.biff.DoubleHelper

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Receives list selection events as an AdminUserObserver, sync notices as a CloudSyncObserver, and
 * back presses through IOnBackPressed. The lateinit view fields are assigned only in onCreateView
 * and must not be read before it has run. The editing state lives in userSelected, userIdUpdate
 * and selectedRole, and the tags on btnAddUser and btnUpdate.
 */
class UserManagementFragment : Fragment(), AdminUserObserver, IOnBackPressed,
    CloudSyncObserver {
    /**
     * Also serves as the delete button. Its tag is "Add User", "Delete User" or "Delete Multi
     * Users", and its click handler chooses the action from that tag alone. Any code that restyles
     * it for another mode must set the matching tag as well.
     */
    lateinit var btnAddUser: Button
    /**
     * Tagged "Update User" for single edits and "Update Multi Users" for bulk edits. cleanScreen
     * hides it but leaves its tag alone, so the tag keeps its last value until onDataChanged sets
     * it again.
     */
    lateinit var btnUpdate: Button
    lateinit var btnCancel: Button
    /**
     * Holds the inflated layout object. cleanScreen reaches the root panel through it only while
     * it is non-null, and onDestroyView sets it to null.
     */
    var binding: Cache? = null
    /**
     * The user opened from the list, or null after cleanScreen. openScreen, isMasterAdminSelected,
     * both single-user update paths and the no-argument selectAuthsForUpdateUser dereference it
     * with !!, so they depend on onDataChanged having set it first.
     */
    var userSelected: User? = null
    /**
     * Flipped by taps on llNoPass in the phone layout and set from chkPass's checked state.
     */
    var isNoPass = true
    /**
     * Accepts a whole address made of word characters, dots and hyphens at the gmail.com domain,
     * ignoring case. hasMailValidationError applies it after removing spaces from the input.
     */
    val pattern: Pattern = Pattern.compile("^[\\w\\.-]+@gmail.com$", Pattern.CASE_INSENSITIVE)
    /**
     * Display name of the role on the current tab. It starts at the first tab, and the pager and
     * spinner listeners keep it equal to the spinner's selection.
     */
    var selectedRole: String? = null
    /**
     * Result of the last checkUserCount call, which resets it to 0 each time before counting.
     */
    var userRoleCount = 0
    lateinit var spnRole: Spinner
    /**
     * Its isActivated flag marks the enabled state as changed for a bulk save. Its click listener
     * sets the flag; disableAttributes and cleanScreen clear it.
     */
    lateinit var cbxUserEnable: CompoundButton
    /**
     * The waiter license choice. setWaiterLicenseCbxSettings swaps in a capacity-checking
     * listener, and hideWaiterLicenseCbx removes it before clearing the box.
     */
    lateinit var cbxUserLicense: CompoundButton
    lateinit var llUserLicense: View
    var tvUserLicenseBadge: TextView? = null
    /**
     * When checked, a single-user save writes an empty password and passes true as the reset flag
     * to update.
     */
    lateinit var cbcResetPassword: CompoundButton
    lateinit var imgSelection: ImageView
    /**
     * Its checked state tells the bulk save that a select-all is in effect. Its listener switches
     * between the two bulk screens, but only while the shared selection is non-empty.
     */
    lateinit var chkBoxSelectAllUsers: CheckBox
    lateinit var adptCategory: ArrayAdapter<String>
    lateinit var tvUserRole: TextView
    var btnQuickAdd: Button? = null
    lateinit var infoStock: TextView
    var txtCheckedUserCount: TextView? = null
    lateinit var llUserCategory: View
    lateinit var llUserEnabled: View
    var txtUserStatus: TextView? = null
    lateinit var mViewPager: ViewPager
    lateinit var tvUserPassword: TextView
    lateinit var txtUserPassword: EditText
    lateinit var llResetPassword: View
    lateinit var llUserMail: View
    lateinit var llUserPhone: View
    lateinit var llNoPass: View
    lateinit var llUserName: View
    lateinit var llUserPassword: View
    lateinit var llOnlineOrder: View
    lateinit var llauth: View
    lateinit var llinstall: View
    lateinit var llkuryelink: View
    lateinit var llkuryesms: View
    lateinit var llkuryeshare: View
    lateinit var llsendsms: View
    lateinit var llshare: View
    lateinit var llcopylink: View
    lateinit var llchangeauth: View
    var llInfo: LinearLayout? = null
    lateinit var llWaiterLicence: LinearLayout
    lateinit var llInfoMultiple: View
    lateinit var tvOnlineOrder: TextView
    lateinit var tvkuryelink: TextView
    lateinit var txtUserName: EditText
    lateinit var txtUserMail: EditText
    lateinit var txtMasterUserMail: TextView
    lateinit var txtMasterUserRole: TextView
    var mLayout: SlidingUpPanelLayout? = null
    lateinit var txtPhone: EditText
    lateinit var ccp: CountryCodePicker
    lateinit var tableColUserLicence: TextView
    lateinit var btnapp: MaterialButton
    lateinit var imgPlaystore: ImageButton
    var imgAddCircle: ImageView? = null
    lateinit var txtInfoMultiSelect: TextView
    /**
     * One pager item per role, filled only in onCreate, so it is built once per fragment instance.
     * A tab's position is also used as an index into userRoleList and into the spinner, so both
     * must list the roles in this order.
     */
    val mTabs = ArrayList<UserManagementContentFragment.SamplePagerItem>()
    /**
     * Role display names behind the spinner adapter. fillCategories clears and refills this same
     * list object.
     */
    var userRoleList = ArrayList<String>()
    /**
     * Id of the user opened for editing, copied from the selection in onDataChanged. The share,
     * SMS, copy-link and authorization buttons and every update path read the user by this id.
     * Until a user is opened it is 0.
     */
    var userIdUpdate: Long = 0
    /**
     * Set by isMasterAdminSelected to AppData.user when a master admin is found in the selection.
     * The bulk screens show it by name in the info text.
     */
    var masterAdminUser: User? = null

    lateinit var userService: UserService
    lateinit var settingsService: SettingsService
    lateinit var userLicenseService: UserLicenseServiceImp
    lateinit var orderService: OrderService
    /**
     * Built directly instead of from the Dagger component. It supplies the waiter seat count and
     * starts auto-assignment after each license row is written.
     */
    lateinit var subscriptionManagementService: SubscriptionManagementService
    var tvUserInitial: TextView? = null
    var tvSummaryUserName: TextView? = null
    var tvSummaryLicenseBadge: TextView? = null
    var tvSummaryRoleBadge: TextView? = null
    var llUserSummaryCard: View? = null
    var llWaiterSummaryContainer: LinearLayout? = null
    var llUserTableHeader: LinearLayout? = null
    var imgWaiterLicenseStatus: ImageView? = null
    /**
     * The four waiter card views below are filled by updateWaiterExperienceViews, and the search
     * box text is re-applied to the visible page on every refresh.
     */
    lateinit var tvWaiterLicenseCardStatus: TextView
    lateinit var tvWaiterLicenseCardUsage: TextView
    lateinit var etWaiterSearch: EditText
    lateinit var btnWaiterLicensePrimaryAction: Button

    /**
     * Resolves the services from the Dagger component and builds the role tabs. It runs once per
     * fragment instance, so mTabs is not rebuilt when only the view is recreated. A failure is
     * logged and shown through Util.getErrorAndShowMsg, and the tab list keeps whatever roles were
     * added before the failure.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        logger.method("onCreate", "start", false)
        super.onCreate(savedInstanceState)
        userService = (AppData.mainApplication.component as DaggerAppComponent).getUserService()
        (AppData.mainApplication.component as DaggerAppComponent).getMealService()
        settingsService = (AppData.mainApplication.component as DaggerAppComponent).getSettingsService()
        userLicenseService = (AppData.mainApplication.component as DaggerAppComponent).getUserLicenseService()
        orderService = (AppData.mainApplication.component as DaggerAppComponent).getOrderService()
        subscriptionManagementService = SubscriptionManagementService()
        userRoleList = ArrayList()
        try {
            // The cash register role is always added first, so tab 0 exists in every flavor and is
            // the default value of selectedRole.
            userRoleList.add(Constants.Role.CASH_REGISTER.description)
            // Each branch compares the literal "buposPlay" with one flavor description, so only
            // branches whose description equals that literal add roles. If none matches, the cash
            // register is the only tab. fillCategories repeats these branches, and the two copies
            // must stay identical for tab and spinner indices to line up.
            if ("buposPlay" == Constants.FlavorType.BUPOS.description) {
                // SERVICE is added only when the IS_SERVICE_ENABLE setting holds exactly "true";
                // null or any other text leaves it out. Later tabs then move down one place: with
                // it on, this branch gives CASH_REGISTER, SERVICE, ADMIN, COURIER; with it off,
                // ADMIN moves from index 2 to 1.
                if ((settingsService as SettingsServiceImpl).getValue("IS_SERVICE_ENABLE") != null && (settingsService as SettingsServiceImpl).getValue(
                        "IS_SERVICE_ENABLE"
                    ) == "true"
                ) {
                    userRoleList.add(Constants.Role.SERVICE.description)
                }
                userRoleList.add(Constants.Role.ADMIN.description)
                userRoleList.add(Constants.Role.COURIER.description)
            } else if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description) {
                userRoleList.add(Constants.Role.SERVICE.description)
                userRoleList.add(Constants.Role.KITCHEN.description)
                userRoleList.add(Constants.Role.WAITER.description)
                userRoleList.add(Constants.Role.COURIER.description)
            } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                userRoleList.add(Constants.Role.SERVICE.description)
                userRoleList.add(Constants.Role.COURIER.description)
            } else if ("buposPlay" == Constants.FlavorType.REPOS.description) {
                if ((settingsService as SettingsServiceImpl).getValue("IS_SERVICE_ENABLE") != null && (settingsService as SettingsServiceImpl).getValue(
                        "IS_SERVICE_ENABLE"
                    ) == "true"
                ) {
                    userRoleList.add(Constants.Role.SERVICE.description)
                }
                userRoleList.add(Constants.Role.ADMIN.description)
                userRoleList.add(Constants.Role.KITCHEN.description)
                userRoleList.add(Constants.Role.WAITER.description)
                userRoleList.add(Constants.Role.COURIER.description)
            }

            // Every role gets a tab of the same color, in userRoleList order.
            for (item: String in userRoleList) {
                mTabs.add(UserManagementContentFragment.SamplePagerItem(item, Color.rgb(0, 95, 158)))
            }

        } catch (e: Throwable) {
            log.error(
                "onCreate error. " + Util.getErrorAndShowMsg(
                    e,
                    activity
                )
            )
        }
    }

    /**
     * Inflates the layout, looks up the views, wires every listener, selects the starting tab and
     * returns the root. The whole body runs in one try. If any step throws, the error is shown and
     * the root is still returned, but lateinit fields after that step stay unassigned and later
     * listeners are never wired.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logger.method("onCreateView", "start", false)
        // The inflated object is stored in binding so cleanScreen can reach the root panel later.
        val viewGroup: View = Cache.inflate(inflater, container)
            .also { binding = it }.root
        try {
            val tvUserEnabled = viewGroup.findViewById<TextView>(R.id.tvEnabled)
            val tvUserName = viewGroup.findViewById<TextView>(R.id.tvUserName)
            tvUserRole = viewGroup.findViewById(R.id.tvUserRole)
            val llQuickAdd = viewGroup.findViewById<LinearLayout>(R.id.llQuickAdd)
            btnAddUser = viewGroup.findViewById(R.id.btnVerify)
            btnCancel = viewGroup.findViewById(R.id.btnCancel)
            btnUpdate = viewGroup.findViewById(R.id.btnUpdate)
            txtUserName = viewGroup.findViewById(R.id.txtUserName)
            tvUserPassword = viewGroup.findViewById(R.id.tvUserPassword)
            txtUserPassword = viewGroup.findViewById(R.id.txtUserPassword)
            txtUserStatus = viewGroup.findViewById(R.id.tvUserState)
            spnRole = viewGroup.findViewById(R.id.spnUserRole)
            cbxUserEnable = viewGroup.findViewById(R.id.chkEnabled)
            cbxUserLicense = viewGroup.findViewById(R.id.cbxUserLicense)
            cbcResetPassword = viewGroup.findViewById(R.id.chkPwdReset)
            chkBoxSelectAllUsers = viewGroup.findViewById(R.id.cbxAllSelectedUsers)
            txtCheckedUserCount = viewGroup.findViewById(R.id.tvSelectedValue)
            imgSelection = viewGroup.findViewById(R.id.imgSelection)
            mViewPager = viewGroup.findViewById(R.id.viewpager)
            infoStock = viewGroup.findViewById(R.id.infoStock)
            llUserPassword = viewGroup.findViewById(R.id.llUserPassWord)
            llResetPassword = viewGroup.findViewById(R.id.llResetPassword)
            val llInvisibleUser = viewGroup.findViewById<CoordinatorLayout>(R.id.llInvisibleUser)
            llUserCategory = viewGroup.findViewById(R.id.llUserCategory)
            llUserEnabled = viewGroup.findViewById(R.id.llUserEnabled)
            llUserLicense = viewGroup.findViewById(R.id.llUserLicense)
            // The license row starts hidden. setWaiterLicenseCbxSettings shows it, and
            // hideWaiterLicenseCbx hides it again.
            llUserLicense.setVisibility(View.GONE)
            llUserName = viewGroup.findViewById(R.id.llUserName)
            llNoPass = viewGroup.findViewById(R.id.llNoPass)
            val chkPass = viewGroup.findViewById<CompoundButton>(R.id.chkPass)
            llOnlineOrder = viewGroup.findViewById(R.id.llOnlineOrder)
            llsendsms = viewGroup.findViewById(R.id.llsendsms)
            llshare = viewGroup.findViewById(R.id.llshare)
            tvOnlineOrder = viewGroup.findViewById(R.id.tvOnlineOrder)
            tableColUserLicence = viewGroup.findViewById(R.id.tableColUserLicence)
            val imgsendsms = viewGroup.findViewById<ImageButton>(R.id.imgsendsms)
            val imgshare = viewGroup.findViewById<ImageButton>(R.id.imgshare)
            llInfoMultiple = viewGroup.findViewById(R.id.llInfoMultiple)
            txtInfoMultiSelect = viewGroup.findViewById(R.id.txtInfoMultiSelect)
            llWaiterLicence = viewGroup.findViewById(R.id.llWaiterLicence)
            val bannerTextView = viewGroup.findViewById<TextView>(R.id.bannerTextView)
            llWaiterSummaryContainer = viewGroup.findViewById(R.id.llWaiterSummaryContainer)
            llUserTableHeader = viewGroup.findViewById(R.id.llUserTableHeader)
            imgWaiterLicenseStatus = viewGroup.findViewById(R.id.imgWaiterLicenseStatus)
            tvWaiterLicenseCardStatus = viewGroup.findViewById(R.id.tvWaiterLicenseCardStatus)
            tvWaiterLicenseCardUsage = viewGroup.findViewById(R.id.tvWaiterLicenseCardUsage)
            etWaiterSearch = viewGroup.findViewById(R.id.etWaiterSearch)
            btnWaiterLicensePrimaryAction = viewGroup.findViewById(R.id.btnWaiterLicensePrimaryAction)
            llkuryelink = viewGroup.findViewById(R.id.llkuryelink)
            llkuryesms = viewGroup.findViewById(R.id.llkuryesms)
            llkuryeshare = viewGroup.findViewById(R.id.llkuryeshare)
            tvkuryelink = viewGroup.findViewById(R.id.tvkuryelink)
            val imgsendsmskurye = viewGroup.findViewById<ImageButton>(R.id.imgsendsmskurye)
            val imgsharekurye = viewGroup.findViewById<ImageButton>(R.id.imgsharekurye)
            val tvUserMail = viewGroup.findViewById<TextView>(R.id.tvUserMail)
            txtUserMail = viewGroup.findViewById(R.id.txtUserMail)
            txtMasterUserRole = viewGroup.findViewById(R.id.txtMasterUserRole)
            txtMasterUserMail = viewGroup.findViewById(R.id.txtMasterUserMail)
            llUserMail = viewGroup.findViewById(R.id.llUserMail)
            llauth = viewGroup.findViewById(R.id.llauth)
            llchangeauth = viewGroup.findViewById(R.id.llchangeauth)
            val imgauth = viewGroup.findViewById<ImageButton>(R.id.imgauth)
            llinstall = viewGroup.findViewById(R.id.llinstall)
            val llinstallapp = viewGroup.findViewById<LinearLayout>(R.id.llinstallapp)
            btnapp = viewGroup.findViewById(R.id.btnapp)
            imgPlaystore = viewGroup.findViewById(R.id.imgPlaystore)
            val llButtonsCancelAdd = viewGroup.findViewById<LinearLayout>(R.id.llButtonsCancelAdd)
            llUserSummaryCard = viewGroup.findViewById(R.id.llUserSummaryCard)
            tvUserInitial = viewGroup.findViewById(R.id.tvUserInitial)
            tvSummaryUserName = viewGroup.findViewById(R.id.tvSummaryUserName)
            tvSummaryRoleBadge = viewGroup.findViewById(R.id.tvSummaryRoleBadge)
            tvSummaryLicenseBadge = viewGroup.findViewById(R.id.tvSummaryLicenseBadge)
            tvUserLicenseBadge = viewGroup.findViewById(R.id.tvUserLicenseBadge)
            llcopylink = viewGroup.findViewById(R.id.llcopylink)
            val imgcopylink = viewGroup.findViewById<ImageButton>(R.id.imgcopylink)
            // The online order label only logs the click.
            tvOnlineOrder.setOnClickListener { logger.click("tvOnlineOrder") }
            llUserPhone = viewGroup.findViewById(R.id.llUserPhone)
            txtPhone = viewGroup.findViewById(R.id.txtPhone)

            ccp = viewGroup.findViewById(R.id.ccp)
            // Binding the phone field to the picker lets the picker handle the number for the
            // selected country. The save paths still read the field's raw text and keep its digits
            // only.
            ccp.registerCarrierNumberEditText(txtPhone)
            // An empty AppData.countryCode keeps the picker's own default country.
            if (AppData.countryCode != "") {
                ccp.setCountryForNameCode(AppData.countryCode)
            }
            // Passing -1 excludes no user from the active license count, so the dialog shows the
            // full seat usage.
            llWaiterLicence.setOnClickListener { showWaiterLicenseCapacityDialog(-1L) }
            btnWaiterLicensePrimaryAction.setOnClickListener { showWaiterLicenseCapacityDialog(-1L) }
            // Every text change reruns the search on the visible page; null text searches for an
            // empty query.
            etWaiterSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun afterTextChanged(s: Editable?) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    applyWaiterSearch(s?.toString().orEmpty())
                }
            })
            // The sliding panel, the quick-add button and llInfo exist only in the phone layout.
            // Code elsewhere that uses them checks for a phone first.
            if (ScreenOrientationManager.isScreenSetForPhone()) {
                btnQuickAdd = viewGroup.findViewById(R.id.btnquickAdd)
                mLayout = viewGroup.findViewById(R.id.sliding_layout)
                llInfo = viewGroup.findViewById(R.id.llInfo)
                // The quick-add button has its own "Add User"/"Update User" tag, separate from
                // btnAddUser's. onDataChanged and cleanScreen change it.
                btnQuickAdd!!.tag = "Add User"
                btnQuickAdd!!.text = LoginActivity.getStringResources().getString(R.string.add)
                imgAddCircle = viewGroup.findViewById(R.id.imgAddCircle)
                // Toggles the form panel. From collapsed it expands the panel and focuses the name
                // field. From any other state, or when there is no panel, it hides the keyboard
                // and collapses.
                btnQuickAdd!!.setOnClickListener {
                    val panel = mLayout
                    if (panel != null && panel.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        panel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                        txtUserName.requestFocus()
                    } else {
                        closeKeyboard()
                        panel?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                    }
                }
                // The callback receives whether the keyboard is open. When it reports closed, the
                // name field loses focus.
                DoubleHelper.setEventListener(requireActivity()) { isOpen ->
                    if (!isOpen) {
                        txtUserName.clearFocus()
                    }
                }
                // Each label forwards its tap to its row or control, so tapping the text works
                // like tapping the field itself.
                tvUserPassword.setOnClickListener { llUserPassword.callOnClick() }
                tvUserEnabled.setOnClickListener { cbxUserEnable.isChecked = !cbxUserEnable.isChecked }
                tvUserRole.setOnClickListener { llUserCategory.callOnClick() }
                tvUserName.setOnClickListener { llUserName.callOnClick() }
                llNoPass.setOnClickListener { isNoPass = !isNoPass }
                val slidingLayout = mLayout
                if (slidingLayout != null) {
                    slidingLayout.isTouchEnabled = true
                    // Whenever the panel reaches the collapsed state, the keyboard is hidden and
                    // focus moves to the root, so no form field keeps the keyboard requested.
                    slidingLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
                        override fun onPanelSlide(panel: View?, slideOffset: Float) {}

                        override fun onPanelStateChanged(
                            panel: View?,
                            previousState: SlidingUpPanelLayout.PanelState?,
                            newState: SlidingUpPanelLayout.PanelState?
                        ) {
                            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                                closeKeyboard()
                                viewGroup.requestFocus()
                            }
                        }
                    })
                }
                // Tapping the role row opens the spinner's dropdown.
                llUserCategory.setOnClickListener { spnRole.performClick() }
                // Returns false so the touch still reaches the spinner and its dropdown opens.
                // Before that it hides the keyboard and, while the phone panel is expanded, puts
                // the info strip back to its default text, white background and dark text.
                spnRole.setOnTouchListener { _, _ ->
                    closeKeyboard()
                    if (ScreenOrientationManager.isScreenSetForPhone() && mLayout?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        infoStock.text = LoginActivity.getStringResources().getString(R.string.UserManagement_Info)
                        llInfo?.setBackgroundColor(
                            LoginActivity.getStringResources().getColor(R.color.White)
                        )
                        infoStock.setTextColor(
                            LoginActivity.getStringResources().getColor(R.color.login_text_color)
                        )
                        imgAddCircle?.visibility = View.GONE
                    }
                    false
                }
                // Clears the name error as soon as the field holds any text; an empty field keeps
                // its error.
                txtUserName.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(editable: Editable?) {
                        if (!editable.isNullOrEmpty()) {
                            txtUserName.error = null
                        }
                    }
                })
                // The rows pass focus to their fields, so a tap anywhere on a row puts the cursor
                // in its field.
                llUserName.setOnClickListener { txtUserName.requestFocus() }
                llUserPassword.setOnClickListener { txtUserPassword.requestFocus() }
                llUserMail.setOnClickListener { txtUserMail.requestFocus() }
                llUserEnabled.setOnClickListener { }
                llResetPassword.setOnClickListener { }
            } else {
                // On a tablet the form stays open beside the list; the quick-add button, which only
                // the phone's panel uses, is not shown.
                llQuickAdd.visibility = View.GONE
                // Precondition: the tablet layout's root is a SlidingUpPanelLayout, or this cast
                // throws and setup stops in the catch.
                ScreenOrientationManager.holdPanelBeside(viewGroup as SlidingUpPanelLayout)
            }

            // The form starts in add styling with btnUpdate hidden.
            addButtonView()
            chkPass.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean -> isNoPass = isChecked }
            // These first tags select the add branch and the single-update branch of the two click
            // handlers.
            btnAddUser.tag = "Add User"
            btnUpdate.tag = "Update User"
            // Applies the base row visibility before any user is opened.
            initializeUserListInfoView()
            // Opens the developer's store page through openGooglePlayPage, which tries the Play
            // Store app first and then any app that can open the link.
            llinstallapp.setOnClickListener {
                openGooglePlayPage(
                    "https://play.google.com/store/apps/developer?id=ExampleDeveloper"
                )
            }
            // The app button and the store icon both forward to the install row.
            btnapp.setOnClickListener { llinstallapp.performClick() }
            imgPlaystore.setOnClickListener { llinstallapp.performClick() }
            // Opens the authorization settings for the user being edited, passing userIdUpdate as
            // the "userId" extra. If no user has been opened, that value is still 0.
            llchangeauth.setOnClickListener {
                logger.click("llchangeauth")
                startActivity(Intent(requireContext(), UserManagementSettings::class.java).putExtra("userId", userIdUpdate))
            }
            imgauth.setOnClickListener { llchangeauth.callOnClick() }
            // Reloads the user by userIdUpdate and sends a prefilled greeting through
            // configSmsOps. The login name in the text is the username when the mail field is
            // blank after removing spaces, and the stored mail otherwise.
            llsendsms.setOnClickListener {
                val user = (userService as UserServiceImpl).getUser(userIdUpdate)
                val loginName = if (txtUserMail.text.toString().replace(" ", "").isEmpty()) user.username else user.mail
                configSmsOps(
                    user,
                    "Merhaba " + user.username + ",\nKullan\u0131c\u0131 ad\u0131n\u0131z " + loginName +
                            "\nH\u0131zl\u0131 ileti\u015fim i\u00E7in i\u015fletmenizi ziyaret ediniz.\nhttps://app.example"
                )
            }
            imgsendsms.setOnClickListener { llsendsms.callOnClick() }
            // Shares the same kind of greeting as plain text through the system share sheet. With
            // no app to handle it, the user sees noActivityFoundError. Any other failure, such as
            // the user lookup throwing, shows pocketOrdermsgError instead.
            llshare.setOnClickListener {
                try {
                    val user = (userService as UserServiceImpl).getUser(userIdUpdate)
                    val loginName = if (txtUserMail.text.toString().replace(" ", "").isEmpty()) user.username else user.mail
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Merhaba " + user.username + ",\n\nKullan\u0131c\u0131 ad\u0131n\u0131z " + loginName +
                                "\nH\u0131zl\u0131 ileti\u015fim i\u00E7in i\u015fletmenizi ziyaret ediniz.\nhttps://app.example"
                    )
                    try {
                        startActivity(shareIntent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            requireContext(),
                            LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                            Toast.LENGTH_LONG
                        ).show()
                        log.error(e.message)
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        context,
                        LoginActivity.getStringResources().getString(R.string.pocketOrdermsgError),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            imgshare.setOnClickListener { llshare.callOnClick() }
            // Copies the stored country code joined straight to the phone number, with no "+" or
            // separator: code 44 and number 123456 give 44123456. If the clipboard service is
            // unavailable, nothing is copied.
            llcopylink.setOnClickListener {
                val clipboard = requireContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val user = (userService as UserServiceImpl).getUser(userIdUpdate)
                val clip = ClipData.newPlainText(
                    "tvkuryelink",
                    user.country_code.toString() + user.phone
                )
                clipboard?.setPrimaryClip(clip)
            }
            imgcopylink.setOnClickListener { llcopylink.callOnClick() }
            // The courier SMS row sends the same greeting as llsendsms, built from the same
            // fields.
            llkuryesms.setOnClickListener {
                val user = (userService as UserServiceImpl).getUser(userIdUpdate)
                val loginName = if (txtUserMail.text.toString().replace(" ", "").isEmpty()) user.username else user.mail
                configSmsOps(
                    user,
                    "Merhaba " + user.username + ",\nKullan\u0131c\u0131 ad\u0131n\u0131z " + loginName +
                            "\nH\u0131zl\u0131 ileti\u015fim i\u00E7in i\u015fletmenizi ziyaret ediniz.\nhttps://app.example"
                )
            }
            imgsendsmskurye.setOnClickListener { llkuryesms.callOnClick() }
            // The courier share row reuses the general share handler.
            llkuryeshare.setOnClickListener { llshare.callOnClick() }
            imgsharekurye.setOnClickListener { llkuryeshare.callOnClick() }
            // Touching the background hides the keyboard. The listener returns false, so the touch
            // is not consumed.
            viewGroup.setOnTouchListener { _, _ ->
                closeKeyboard()
                false
            }
            // Relies on onCreate having added the cash register tab first, so index 0 exists.
            selectedRole = mTabs[0].mTitle.toString()
            cbcResetPassword.isChecked = false
            // Shows the size of the shared selection as it stands when the view is created.
            configureTvBasedOnSelectedValue(imgSelection, txtCheckedUserCount, AppData.selectedUserOperations.size)
            // Registers this fragment as an observer through a UserManagementListAdapter instance.
            UserManagementListAdapter().registerObserver(this)
            // Cloud sync: enable Firestore offline persistence and receive sync callbacks in this fragment
            val firestore = FirebaseFirestore.getInstance()
            val firestoreSettings = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
            firestore.setFirestoreSettings(firestoreSettings)
            // Clearing first leaves this fragment as the only cloud-sync observer. onDestroyView
            // removes it again.
            AppData.mCloudSyncObservers.clear()
            AppData.mCloudSyncObservers.add(this)
            // Rebuilds userRoleList with the same branches as onCreate before the spinner adapter
            // is created over it.
            fillCategories()
            (userService as UserServiceImpl).userList
            // Pages are created under childFragmentManager, which is where applyWaiterSearch looks
            // for them.
            val adapter = QuickOrderFragment.OrderProductsPagerAdapter(this, childFragmentManager, 4)
            mViewPager.adapter = adapter
            // After a swipe, the role, the add styling, the spinner and the waiter views all
            // follow the new tab. The spinner's own listener then finds the pager already on that
            // index and does not move it, so the two listeners do not loop.
            mViewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    selectedRole = mTabs[position].mTitle.toString()
                    addButtonView()
                    spnRole.setSelection(position)
                    updateWaiterExperienceViews()
                }
            })
            val slidingTabLayout = viewGroup.findViewById<SlidingTabLayout>(R.id.sliding_tabs)
            slidingTabLayout.setViewPager(mViewPager)
            // The colorizer ignores the tab position, so every indicator has the same color.
            slidingTabLayout.setCustomTabColorizer { Color.rgb(82, 173, 122) }
            // The spinner shows the same userRoleList, so spinner position i and tab i name the
            // same role.
            adptCategory = ArrayAdapter<String>(
                requireActivity(), R.layout.spinner_dd_etxt_phonewithicon,
                userRoleList
            )
            adptCategory.setDropDownViewResource(R.layout.spinnner_text_phone)
            spnRole.adapter = adptCategory

            // An "initial_role_code" argument opens that role's tab. Missing arguments, or a code
            // with no tab, give -1 and fall through to the waiter check.
            val roleTabIndex = getRoleTabIndex(arguments?.getInt("initial_role_code", -1) ?: -1)
            if (roleTabIndex >= 0) {
                mViewPager.currentItem = roleTabIndex
                selectedRole = mTabs[roleTabIndex].mTitle.toString()
                spnRole.setSelection(roleTabIndex)
                updateWaiterExperienceViews()
            } else if (AppData.waiterSubscriptionState.get() && ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description)) {
                val waiterTabIndex = getWaiterTabIndex()
                if (waiterTabIndex >= 0) {
                    mViewPager.currentItem = waiterTabIndex
                    selectedRole = mTabs[waiterTabIndex].mTitle.toString()
                    spnRole.setSelection(waiterTabIndex)
                    spnRole.selectedItemPosition
                    AppData.waiterSubscriptionState.set(false)
                    updateWaiterExperienceViews()
                }
            }
            // Maps the chosen role name back to its tab. The currentItem check stops the pager
            // listener's setSelection from bouncing back here. A name not found in userRoleList
            // leaves the pager where it is, and updateWaiterExperienceViews runs on every
            // selection.
            spnRole.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    selectedRole = parent?.getItemAtPosition(position) as String?
                    for (i in userRoleList.indices) {
                        if (userRoleList[i] == selectedRole && mViewPager.currentItem != i) {
                            mViewPager.currentItem = i
                            break
                        }
                    }
                    updateWaiterExperienceViews()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
            // Marks the enabled state as changed so that multi-user updates apply it
            cbxUserEnable.setOnClickListener {
                // alpha 1 undoes the dimming from disableAttributes, so the control looks active
                // once it has been touched.
                cbxUserEnable.isActivated = true
                cbxUserEnable.alpha = 1f
            }
            // Phones and tablets get different help text because the form opens differently on
            // each.
            if (ScreenOrientationManager.isScreenSetForPhone()) {
                infoStock.text = LoginActivity.getStringResources().getString(R.string.UserManagement_Info)
            } else {
                infoStock.text = LoginActivity.getStringResources().getString(R.string.UserManagement_InfoTablet)
            }
            // Chooses the action from btnAddUser's tag. A bulk delete asks through
            // deleteMultiUserConfirmDialog, a single delete goes through checkForUserProcess's
            // confirmation, and any other tag adds a new user from the form.
            btnAddUser.setOnClickListener {
                logger.click("btnAddUser")
                when (btnAddUser.tag) {
                    "Delete Multi Users" -> deleteMultiUserConfirmDialog()
                    "Delete User" -> {
                        // A null result shows no dialog and does nothing.
                        val user = (userService as UserServiceImpl).getUser(userIdUpdate)
                        if (user != null) {
                            checkForUserProcess(user, "delete")
                        }
                    }
                    else -> {
                        logger.method(
                            "onCreateView",
                            "AdminUserFragment-> onCreateView -> btnAddUser.setOnClickListener -> ",
                            false
                        )
                        // Errors from a previous attempt are cleared first, so only the current
                        // problems are shown.
                        txtUserName.error = null
                        txtUserPassword.error = null
                        txtUserMail.error = null
                        // A name made only of spaces or control characters counts as empty.
                        // Validation stops at the first rule that fails.
                        if (txtUserName.text.toString().trim { it <= ' ' }.isEmpty()) {
                            txtUserName.error = LoginActivity.getStringResources()
                                .getString(R.string.UserManagement_Error1)
                            txtUserName.requestFocus()
                            return@setOnClickListener
                        }
                        if (hasMailValidationError()) {
                            return@setOnClickListener
                        }
                        // Spaces are removed from the mail everywhere it is stored or compared, so
                        // text entered with spaces is saved without them.
                        val userMail = txtUserMail.text.toString().replace(" ", "")
                        // isUserExist shows its own alerts. A duplicate name in the same role, or
                        // a duplicate mail within the selected role's users, stops the insert.
                        if (isUserExist(txtUserName.text.toString(), userMail)) {
                            return@setOnClickListener
                        }
                        try {
                            // The role is taken from the spinner text rather than from
                            // selectedRole; the pager and spinner listeners keep the two the same.
                            val roleCode = (userService as UserServiceImpl).getRoleCode(
                                spnRole.selectedItem.toString()
                            )
                            // Keeps digits only, so "12 34-56" becomes "123456".
                            val phoneNumber: String = txtPhone.text.toString().replace("[^0-9]".toRegex(), "")
                            (userService as UserServiceImpl).insert(
                                User(
                                    0L, txtUserName.text.toString(), "", roleCode, 1,
                                    phoneNumber, ccp.selectedCountryCode, userMail
                                ),
                                Constants.DataOperationAction.LOCALDB.action
                            )
                            // The auth and license rows need the new id, so the row is read back
                            // by spinner role code and the name as typed, untrimmed. If nothing is
                            // found, the user stays stored without default authorizations or a
                            // license row.
                            val newUser = getSelectedUserWithNameAndRole()
                            if (newUser != null) {
                                selectAuthsForNewUser(newUser)
                                insertUpdateNewLicenseForNewUser(newUser)
                            }
                            // cleanScreen resets the form and the selection before the pager is
                            // told to redraw from the stored data.
                            cleanScreen()
                            if (mViewPager.adapter != null) {
                                mViewPager.adapter!!.notifyDataSetChanged()
                            }
                        } catch (e: Throwable) {
                            // A failure after the insert leaves the inserted row in place and does
                            // not clear the form.
                            logger.recordException("onCreateView", Util.getErrorMsg(e), e)
                        }
                    }
                }
            }
            // A single edit runs validation, a same-role name check and a per-role mail check
            // before writing. A bulk edit applies only the fields marked as changed to every
            // selected user.
            btnUpdate.setOnClickListener {
                logger.click("btnUpdate")
                if (btnUpdate.tag == "Update User") {
                    logger.method(
                        "onCreateView",
                        "AdminUserFragment-> onCreateView -> btnUpdate.setOnClickListener ->",
                        false
                    )
                    // Fills with the names of every user whose role display name equals
                    // selectedRole. Its size later decides between the direct update and the rules
                    // for a role with a single user.
                    var userNameList = ArrayList<String?>()
                    txtUserName.error = null
                    txtUserPassword.error = null
                    txtUserMail.error = null
                    // Both the name and the mail checks run, so both errors can show at once;
                    // hasError collects them.
                    var hasError = false
                    if (txtUserName.text.toString() == "") {
                        txtUserName.error = LoginActivity.getStringResources()
                            .getString(R.string.UserManagement_Error1)
                        txtUserName.requestFocus()
                        hasError = true
                    }
                    if (hasMailValidationError()) {
                        hasError = true
                    }
                    val selectedCountryCode: String = ccp.selectedCountryCode
                    // Nothing is written when either check failed.
                    if (!hasError) {
                        var isDuplicateUserName = false
                        try {
                            val userList = (this.userService as UserServiceImpl).userList as ArrayList<User>
                            userNameList = ArrayList()
                            for (user in userList) {
                                if (user.role == selectedRole) {
                                    userNameList.add(user.username)
                                }
                            }
                            // The stored record of the edited user. Its role code, not the form's,
                            // picks which list is searched for duplicate mails below.
                            val updatedUser: User? = (this.userService as UserServiceImpl).getUser(userIdUpdate)
                            val userName = txtUserName.text.toString().trim { it <= ' ' }
                            val selectedRoleCode = (this.userService as UserServiceImpl).getRoleCode(
                                spnRole.selectedItem.toString()
                            )
                            // The edited user is skipped by id, so it never conflicts with itself.
                            // Any other user with the same trimmed name, ignoring case, and the
                            // same spinner role code blocks the save. For example, renaming to
                            // "DESK1" while another cashier is named "desk1" shows the alert.
                            for (user in userList) {
                                if (updatedUser != null && user.id == updatedUser.id) {
                                    continue
                                }
                                if (user.username != null && userName.equals(user.username, ignoreCase = true)
                                    && user.roleCode == selectedRoleCode
                                ) {
                                    GuiUtil.showAlert(
                                        activity,
                                        getString(
                                            R.string.UserManagement_Alert1,
                                            userName,
                                            if (user.role != null) user.role.trim { it <= ' ' } else ""
                                        )
                                    )
                                    isDuplicateUserName = true
                                    break
                                }
                            }
                            // Code 4 checks against waiterUserList and code 5 against
                            // kitchenUserList; the remaining branches use getUserList with the
                            // stored code. Each branch first removes the first entry whose name
                            // matches the edited user, so its own mail does not count as a
                            // duplicate, and an empty mail never matches.
                            if (updatedUser!!.roleCode == 4) {
                                val userListWaiter = (this.userService as UserServiceImpl).waiterUserList as ArrayList<User>
                                for (userWaiter in userListWaiter) {
                                    if (userWaiter.username.equals(updatedUser.username, ignoreCase = true)) {
                                        userListWaiter.remove(userWaiter)
                                        break
                                    }
                                }
                                for (userWaiter in userListWaiter) {
                                    if (txtUserMail.text.toString().replace(" ", "")
                                            .equals(userWaiter.mail, ignoreCase = true) &&
                                        txtUserMail.text.toString().replace(" ", "") != ""
                                    ) {
                                        GuiUtil.showAlert(
                                            activity,
                                            getString(R.string.userMailError)
                                        )
                                        isDuplicateUserName = true
                                    }
                                }
                            } else if (updatedUser.roleCode == 5) {
                                val userListKitchen = (this.userService as UserServiceImpl).kitchenUserList as ArrayList<User>
                                for (userKitchen in userListKitchen) {
                                    if (userKitchen.username.equals(updatedUser.username, ignoreCase = true)) {
                                        userListKitchen.remove(userKitchen)
                                        break
                                    }
                                }
                                for (userKitchen in userListKitchen) {
                                    if (txtUserMail.text.toString().replace(" ", "")
                                            .equals(userKitchen.mail, ignoreCase = true) &&
                                        txtUserMail.text.toString().replace(" ", "") != ""
                                    ) {
                                        GuiUtil.showAlert(
                                            activity,
                                            getString(R.string.userMailError)
                                        )
                                        isDuplicateUserName = true
                                    }
                                }
                            } else if (updatedUser.roleCode == Constants.RoleCode.SERVICE.description
                                || updatedUser.roleCode == Constants.RoleCode.ADMIN.description
                            ) {
                                val userList2 = (this.userService as UserServiceImpl).getUserList(
                                    updatedUser.roleCode
                                ) as ArrayList<User>
                                for (userAdmin in userList2) {
                                    if (userAdmin.username.equals(updatedUser.username, ignoreCase = true)) {
                                        userList2.remove(userAdmin)
                                        break
                                    }
                                }
                                for (userAdmin in userList2) {
                                    if (txtUserMail.text.toString().replace(" ", "")
                                            .equals(userAdmin.mail, ignoreCase = true) &&
                                        txtUserMail.text.toString().replace(" ", "") != ""
                                    ) {
                                        GuiUtil.showAlert(
                                            activity,
                                            getString(R.string.userMailError)
                                        )
                                        isDuplicateUserName = true
                                    }
                                }
                                // At least one user of this role has to stay enabled
                                var hasEnabledUser = false
                                // Looks at the other users of the role, since the edited one was
                                // removed above. If none of them is enabled and the box is
                                // unchecked, the save is blocked. For example, with two admins
                                // where the other is disabled, unchecking this one shows
                                // userEnableError.
                                for (userAdmin in userList2) {
                                    if (userAdmin.enabled == 1) {
                                        hasEnabledUser = true
                                        break
                                    }
                                }
                                if (!hasEnabledUser && !cbxUserEnable.isChecked) {
                                    GuiUtil.showAlert(
                                        activity,
                                        getString(R.string.userEnableError)
                                    )
                                    isDuplicateUserName = true
                                }
                            } else if (updatedUser.roleCode == Constants.RoleCode.CASH_REGISTER.description
                                || updatedUser.roleCode == Constants.RoleCode.COURIER.description
                            ) {
                                val userList2 = (this.userService as UserServiceImpl).getUserList(
                                    updatedUser.roleCode
                                ) as ArrayList<User>
                                for (userCashRegister in userList2) {
                                    if (userCashRegister.username.equals(updatedUser.username, ignoreCase = true)) {
                                        userList2.remove(userCashRegister)
                                        break
                                    }
                                }
                                for (userCashRegister in userList2) {
                                    if (txtUserMail.text.toString().replace(" ", "")
                                            .equals(userCashRegister.mail, ignoreCase = true) &&
                                        txtUserMail.text.toString().replace(" ", "") != ""
                                    ) {
                                        GuiUtil.showAlert(
                                            activity,
                                            getString(R.string.userMailError)
                                        )
                                        isDuplicateUserName = true
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            logger.recordException(
                                "onCreateView",
                                Util.getErrorMsg(e),
                                e
                            )
                        }

                        if (!isDuplicateUserName) {
                            logger.method(
                                "onCreateView",
                                "AdminUserFragment-> onCreateView -> btnUpdate.setOnClickListener -> userNameList",
                                false
                            )
                            // With more than one user in the role, the save runs directly. Editing
                            // the logged-in user, detected by the same username as AppData.user,
                            // goes through the confirmation dialog in checkForUserProcess instead.
                            // For example, names ["desk1", "desk2"] give size 2, so this branch
                            // runs.
                            if (userNameList.size > 1) {
                                try {
                                    val user = (this.userService as UserServiceImpl).getUser(userIdUpdate)
                                    if (AppData.user.username != user.username) {
                                        val phoneNumber: String = txtPhone.text
                                            .toString().replace("[^0-9]".toRegex(), "")
                                        val enable = if (cbxUserEnable.isChecked) 1 else 0
                                        // A checked reset writes an empty password with the reset
                                        // flag true. Otherwise userSelected's stored password is
                                        // kept and the flag is false.
                                        if (cbcResetPassword.isChecked) {
                                            (this.userService as UserServiceImpl).update(
                                                User(
                                                    userIdUpdate, txtUserName.text.toString(),
                                                    "", (this.userService as UserServiceImpl).getRoleCode(
                                                        spnRole.selectedItem.toString()
                                                    ), enable, phoneNumber,
                                                    selectedCountryCode, txtUserMail.text.toString()
                                                        .replace(" ", "")
                                                ), true,
                                                Constants.DataOperationAction.LOCALDB.action
                                            )
                                        } else {
                                            (this.userService as UserServiceImpl).update(
                                                User(
                                                    userIdUpdate, txtUserName.text.toString(),
                                                    userSelected!!.password, (this.userService as UserServiceImpl).getRoleCode(
                                                        spnRole.selectedItem.toString()
                                                    ), enable,
                                                    phoneNumber, selectedCountryCode,
                                                    txtUserMail.text.toString().replace(" ", "")
                                                ), false,
                                                Constants.DataOperationAction.LOCALDB.action
                                            )
                                        }
                                        // The authorization rows are adjusted for a change from
                                        // userSelected's role to the spinner's role. The license
                                        // row is then rewritten from the freshly read user, so
                                        // both steps see the saved role.
                                        selectAuthsForUpdateUser()
                                        insertUpdateNewLicenseForNewUser(
                                            (this.userService as UserServiceImpl).getUser(
                                                userIdUpdate
                                            )
                                        )
                                        cleanScreen()
                                        // Puts the spinner back on the current tab's role after
                                        // cleanScreen, so the form matches the visible tab.
                                        for (i in userRoleList.indices) {
                                            if (userRoleList[i] == selectedRole) {
                                                spnRole.setSelection(i)
                                                break
                                            }
                                        }
                                        txtUserPassword.error = null
                                        if (mViewPager.adapter != null) {
                                            mViewPager.adapter!!.notifyDataSetChanged()
                                        }
                                        // Returning here means only an edit of the logged-in user
                                        // reaches the confirmation below.
                                        return@setOnClickListener
                                    }
                                    checkForUserProcess(user, "update")
                                } catch (e: Throwable) {
                                    logger.recordException(
                                        "onCreateView",
                                        Util.getErrorMsg(e),
                                        e
                                    )
                                }
                            } else {
                                // With at most one user in the role, a disable is allowed only if
                                // UserActivationPolicy lets the role have no active user, and the
                                // role must not change. If either rule fails, a toast shows
                                // UserManagement_ContText1 with XXX replaced by the role name, and
                                // the form is reset.
                                val isContControl = cbxUserEnable.isChecked ||
                                        UserActivationPolicy.canHaveNoActiveUser(userSelected!!.roleCode)
                                if (selectedRole == spnRole.selectedItem.toString() && isContControl) {
                                    try {
                                        val user = (this.userService as UserServiceImpl).getUser(userIdUpdate)
                                        if (AppData.user.username != user.username) {
                                            val phoneNumber: String = txtPhone.text
                                                .toString().replace("[^0-9]".toRegex(), "")
                                            if (cbcResetPassword.isChecked) {
                                                (this.userService as UserServiceImpl).update(
                                                    User(
                                                        userIdUpdate,
                                                        txtUserName.text.toString(),
                                                        "", (this.userService as UserServiceImpl).getRoleCode(
                                                            spnRole.selectedItem.toString()
                                                        ),
                                                        if (cbxUserEnable.isChecked) 1 else 0, phoneNumber, selectedCountryCode,
                                                        txtUserMail.text.toString()
                                                            .replace(" ", "")
                                                    ), true,
                                                    Constants.DataOperationAction.LOCALDB.action
                                                )
                                            } else {
                                                (this.userService as UserServiceImpl).update(
                                                    User(
                                                        userIdUpdate,
                                                        txtUserName.text.toString(),
                                                        userSelected!!.password, (this.userService as UserServiceImpl).getRoleCode(
                                                            spnRole.selectedItem.toString()
                                                        ),
                                                        if (cbxUserEnable.isChecked) 1 else 0, phoneNumber, selectedCountryCode,
                                                        txtUserMail.text.toString()
                                                            .replace(" ", "")
                                                    ), false,
                                                    Constants.DataOperationAction.LOCALDB.action
                                                )
                                            }
                                            selectAuthsForUpdateUser()
                                            insertUpdateNewLicenseForNewUser(
                                                (this.userService as UserServiceImpl).getUser(
                                                    userIdUpdate
                                                )
                                            )
                                            cleanScreen()
                                            for (i in userRoleList.indices) {
                                                if (userRoleList[i] == selectedRole) {
                                                    spnRole.setSelection(i)
                                                    break
                                                }
                                            }
                                            if (mViewPager.adapter != null) {
                                                mViewPager.adapter!!.notifyDataSetChanged()
                                            }
                                            return@setOnClickListener
                                        }
                                        // The same confirmation flow with status "update2", which
                                        // checkForUserProcess handles like any status other than
                                        // "delete".
                                        checkForUserProcess(user, "update2")
                                    } catch (e: Throwable) {
                                        logger.recordException(
                                            "onCreateView",
                                            Util.getErrorMsg(e),
                                            e
                                        )
                                    }
                                } else {
                                    Toast.makeText(
                                        context, getString(R.string.UserManagement_ContText1).replace(
                                            "XXX", selectedRole!!
                                        ), Toast.LENGTH_SHORT
                                    ).show()
                                    cleanScreen()
                                    // With no break, the last matching index wins. Each role name
                                    // appears once in userRoleList, so this matches the first
                                    // match.
                                    for (i in userRoleList.indices) {
                                        if (userRoleList[i] == selectedRole) {
                                            spnRole.setSelection(i)
                                        }
                                    }
                                    if (mViewPager.adapter != null) {
                                        mViewPager.adapter!!.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                    }
                } else if (btnUpdate.tag == "Update Multi Users") {
                    logger.method(
                        "onCreateView",
                        "AdminUserFragment-> onCreateView -> btnUpdate.setOnClickListener ->",
                        false
                    )
                    // The first selected user's role decides whether the role may be left with no
                    // active user.
                    val selectedUserOperations = AppData.selectedUserOperations
                    val canHaveNoActiveUser = selectedUserOperations.isNotEmpty() &&
                            UserActivationPolicy.canHaveNoActiveUser(selectedUserOperations[0].roleCode)
                    // Unchecking the enabled box while select-all is checked is refused unless the
                    // role may have no active user. The toast names the first selected user's
                    // role, and the form is reset.
                    if (chkBoxSelectAllUsers.isChecked && !cbxUserEnable.isChecked && !canHaveNoActiveUser) {
                        if (selectedUserOperations.size > 0) {
                            Toast.makeText(
                                context,
                                getString(R.string.UserManagement_ContText1).replace(
                                    "XXX", selectedUserOperations[0].role
                                ), Toast.LENGTH_SHORT
                            ).show()
                        }
                        txtUserName.error = null
                        txtUserPassword.error = null
                        cleanScreen()
                        return@setOnClickListener
                    }
                    // Each user keeps its own role and enabled state unless that control was
                    // marked changed through isActivated. Every user keeps its password, and the
                    // reset flag is false for all of them.
                    for (user in selectedUserOperations) {
                        try {
                            var selectedRoleCode = user.roleCode
                            val roleCodeMain = user.roleCode
                            var enable = user.enabled
                            val userPhone = user.phone
                            val userCountryCode = user.country_code
                            if (spnRole.isActivated) {
                                selectedRoleCode = (this.userService as UserServiceImpl).getRoleCode(
                                    spnRole.selectedItem.toString()
                                )
                            }
                            if (cbxUserEnable.isActivated) {
                                enable = if (cbxUserEnable.isChecked) 1 else 0
                            }
                            // Only users whose role stays the same are saved. The authorization
                            // call then gets the same code as old and new role, which matches none
                            // of its transitions, so the auth rows stay as they are. The license
                            // row is rewritten from the stored user.
                            if (roleCodeMain == selectedRoleCode) {
                                (this.userService as UserServiceImpl).update(
                                    User(
                                        user.id,
                                        user.username, user.password, selectedRoleCode,
                                        enable, userPhone, userCountryCode, user.mail
                                    ), false,
                                    Constants.DataOperationAction.LOCALDB.action
                                )
                                val updatedUser = (this.userService as UserServiceImpl).getUser(user.id)
                                selectAuthsForUpdateUser(selectedRoleCode, user)
                                insertUpdateNewLicenseForNewUser(updatedUser)
                                continue
                            }
                            // The first user whose role would change stops the whole loop with a
                            // toast. Users saved before that stay saved.
                            Toast.makeText(
                                context, getString(R.string.UserManagement_ContText1).replace(
                                    "XXX", AppData.selectedUserOperations[0].role
                                ), Toast.LENGTH_SHORT
                            ).show()
                            txtUserName.error = null
                            txtUserPassword.error = null
                            cleanScreen()
                            return@setOnClickListener
                        } catch (e: Throwable) {
                            logger.recordException(
                                "onCreateView",
                                Util.getErrorMsg(e),
                                e
                            )
                        }
                    }
                    // The success toast follows the loop even when some users failed inside it.
                    log.info("UserManagement", "Kullan\u0131c\u0131lar ba\u015far\u0131yla g\u00fcncellendi ")
                    logger.method("onCreateView", "Kullan\u0131c\u0131lar ba\u015far\u0131yla eklendi.", false)
                    Toast.makeText(
                        activity,
                        getString(R.string.UserManagement_Toast5), Toast.LENGTH_SHORT
                    )
                        .show()
                    cleanScreen()
                    if (mViewPager.adapter != null) {
                        mViewPager.adapter!!.notifyDataSetChanged()
                    }
                }
            }
            btnCancel.setOnClickListener {
                logger.click("btnCancel")
                cleanScreen()
            }
            // Acts only while the selection is non-empty. CompoundButton notifies only on a real
            // change, so when a bulk screen method sets this box to a new state, the listener runs
            // that same method once more, nested.
            chkBoxSelectAllUsers.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                if (AppData.selectedUserOperations.isNotEmpty()) {
                    if (isChecked) {
                        logger.method("chkBoxSelectAllUsers", "checked", false)
                        openAllUserMultiOperationScreen()
                    } else {
                        logger.method("chkBoxSelectAllUsers", "unchecked", false)
                        openUserMultiOperationScreen()
                    }
                }
            }
            return viewGroup
        } catch (e: Throwable) {
            log.error(
                "onCreateView error. " + Util.getErrorAndShowMsg(
                    e,
                    activity
                )
            )
            return viewGroup
        }
    }

    /**
     * Styles btnAddUser as the full-width primary add button and hides btnUpdate. Text and tag are
     * left to the callers.
     */
    fun addButtonView() {
        logger.method("AddButtonView", "start", false)
        btnAddUser.setBackgroundResource(R.drawable.bg_ue_btn_primary)
        btnAddUser.setTextColor(ContextCompat.getColor(requireContext(), R.color.White))
        btnAddUser.isAllCaps = false
        // The 52dp height is converted with the current display density: 52 px at density 1.0 and
        // 156 px at 3.0.
        btnAddUser.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 52f,
                    resources.displayMetrics
                )
                .toInt()
        )
        btnUpdate.visibility = View.GONE
    }

    /**
     * Gives btnAddUser the same 52dp full-width size as addButtonView, but with the destructive
     * style and btnUpdate shown.
     */
    fun deleteButtonView() {
        logger.method("DeleteButtonView", "start", false)
        applyDestructiveActionStyle(btnAddUser)
        btnAddUser.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 52f,
                    resources.displayMetrics
                )
                .toInt()
        )
        btnUpdate.visibility = View.VISIBLE
    }

    /**
     * A null button is ignored. Only the background, text color and caps setting change; callers
     * set the text.
     */
    fun applyDestructiveActionStyle(button: Button?) {
        if (button == null) return
        button.setBackgroundResource(R.drawable.bg_ue_btn_destructive)
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.ue_error_red))
        button.isAllCaps = false
    }

    /**
     * Stores the trimmed query in UserManagementContentFragment.currentSearchQuery so that pages
     * read it later, then passes the query to the visible page directly. If no page is found, or
     * it is another type, only the stored value is updated.
     */
    fun applyWaiterSearch(query: String?) {
        UserManagementContentFragment.currentSearchQuery = query?.trim { it <= ' ' }.orEmpty()
        // The page is looked up by the tag "android:switcher:" plus the pager's id and the current
        // position; on position 2 the tag ends in ":2".
        val currentFragment = childFragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + mViewPager.currentItem)
        if (currentFragment is UserManagementContentFragment) {
            currentFragment.applySearchQuery(query)
        }
    }

    /**
     * Returns the number of waiter seats from the active WAITER subscriptions. Callers apply !! to
     * it, treat 500 or more as unlimited and 0 as no subscription.
     */
    fun calculateSubCount(): Int? {
        logger.method("calculateSubCount", "start", false)
        val code = Constants.SubscriptionType.WAITER.code
        val activeSubscriptions = subscriptionManagementService.getActiveSubscriptions(code)
        return SubscriptionManagementService.calculateSubscribeUserCount(activeSubscriptions, code)
    }

    /**
     * Marks the role and enabled controls as unchanged so a bulk save keeps each user's own
     * values; the 0.5 alpha shows this. Clicking cbxUserEnable activates it again.
     */
    fun disableAttributes() {
        logger.method("DisableAttributes", "start", false)
        spnRole.isActivated = false
        spnRole.alpha = 0.5f
        cbxUserEnable.isActivated = false
        cbxUserEnable.alpha = 0.5f
    }

    /**
     * True only on the waiter tab in the two REPOS flavors. It controls the waiter license card,
     * the waiter search, and the waiter wording that cleanScreen uses. It is evaluated again on
     * each read.
     */
    val isWaiterExperienceEnabled: Boolean
        get() = Constants.Role.WAITER.description.equals(selectedRole) && (
                "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description ||
                        "buposPlay" == Constants.FlavorType.REPOS.description
                )

    /**
     * Rebuilds userRoleList in place with the same branches as onCreate. The spinner indices rely
     * on matching the mTabs order built there.
     */
    fun fillCategories() {
        logger.method("fillCategories", "start", false)
        userRoleList.clear()
        userRoleList.add(Constants.Role.CASH_REGISTER.description)
        if ("buposPlay" == Constants.FlavorType.BUPOS.description) {
            if ((settingsService as SettingsServiceImpl).getValue("IS_SERVICE_ENABLE") != null && (settingsService as SettingsServiceImpl).getValue(
                    "IS_SERVICE_ENABLE"
                ) == "true"
            ) {
                userRoleList.add(Constants.Role.SERVICE.description)
            }
            userRoleList.add(Constants.Role.ADMIN.description)
            userRoleList.add(Constants.Role.COURIER.description)
        } else if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description) {
            userRoleList.add(Constants.Role.SERVICE.description)
            userRoleList.add(Constants.Role.KITCHEN.description)
            userRoleList.add(Constants.Role.WAITER.description)
            userRoleList.add(Constants.Role.COURIER.description)
        } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
            userRoleList.add(Constants.Role.SERVICE.description)
            userRoleList.add(Constants.Role.COURIER.description)
        } else if ("buposPlay" == Constants.FlavorType.REPOS.description) {
            if ((settingsService as SettingsServiceImpl).getValue("IS_SERVICE_ENABLE") != null && (settingsService as SettingsServiceImpl).getValue(
                    "IS_SERVICE_ENABLE"
                ) == "true"
            ) {
                userRoleList.add(Constants.Role.SERVICE.description)
            }
            userRoleList.add(Constants.Role.ADMIN.description)
            userRoleList.add(Constants.Role.KITCHEN.description)
            userRoleList.add(Constants.Role.WAITER.description)
            userRoleList.add(Constants.Role.COURIER.description)
        }
    }

    /**
     * Returns -1 when the flavor has no waiter tab; callers check for it before selecting.
     */
    fun getWaiterTabIndex(): Int {
        for (i in mTabs.indices) {
            if (Constants.Role.WAITER.description.equals(mTabs[i].mTitle.toString())) {
                return i
            }
        }
        return -1
    }

    /**
     * Negative codes, including the -1 default for a missing argument, return -1 at once.
     * Otherwise it returns the first tab whose title getRoleCode maps to the given code.
     */
    fun getRoleTabIndex(roleCode: Int): Int {
        if (roleCode < 0) {
            return -1
        }
        for (i in mTabs.indices) {
            val title = mTabs[i].mTitle.toString()
            if ((userService as UserServiceImpl).getRoleCode(title) == roleCode) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns true after putting an error on txtUserMail. The rules depend on the spinner's role.
     * Any exception is logged and counted as no error, so the save goes on.
     */
    fun hasMailValidationError(): Boolean {
        return try {
            val selectedRoleCode = (userService as UserServiceImpl).getRoleCode(
                spnRole.selectedItem.toString()
            )
            val mailText = txtUserMail.text.toString()
            val mail = mailText.replace(" ", "")
            // A courier must give a mail, and it must match pattern. For every other role an empty
            // mail passes, and a non-empty mail must match.
            if (selectedRoleCode == Constants.RoleCode.COURIER.description) {
                when {
                    mail.isEmpty() -> {
                        txtUserMail.error = LoginActivity.getStringResources().getString(R.string.UserManagement_ErrorCourierMailEmpty)
                        true
                    }
                    !pattern.matcher(mail).matches() -> {
                        txtUserMail.error = LoginActivity.getStringResources().getString(R.string.UserManagement_Error2)
                        true
                    }
                    else -> false
                }
            } else if (!pattern.matcher(mail).matches() && mail != "") {
                txtUserMail.error = LoginActivity.getStringResources().getString(R.string.UserManagement_Error2)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            log.error("UserManagementFragment -> hasMailValidationError -> " + e.message)
            false
        }
    }

    /**
     * Asks once for the whole shared selection, then deletes each user's authorization rows, the
     * user and its license row. Afterwards the dialog closes, the form resets and the pager
     * redraws.
     */
    fun deleteMultiUserConfirmDialog() {
        logger.method("deleteMultiUserConfirmDialog", "start", false)
        val aldbuilder = AlertDialog.Builder(
            context,
            R.style.AlertDialogTheme
        )
        val view_alert = layoutInflater.inflate(R.layout.dialog_2button, null)
        aldbuilder.setView(view_alert)
        val txtMessage = view_alert.findViewById<TextView>(R.id.txtMessage)
        val btnOk = view_alert.findViewById<Button>(R.id.confirm_button)
        val btnCancel = view_alert.findViewById<Button>(R.id.cancel_button)
        btnOk.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
        txtMessage.text = getString(R.string.all_selected_users) + " " + getString(R.string.MealManagement_Alert3)
        val alertDialog = aldbuilder.create()
        btnOk.setOnClickListener {
            try {
                // The loop runs over a copy of the shared list. One try covers the whole loop, so
                // the first failing user stops the rest, while earlier deletions stay and the
                // dialog still closes.
                for (user in ArrayList(AppData.selectedUserOperations)) {
                    (userService as UserServiceImpl).deleteUserAuth(
                        user.id,
                        Constants.DataOperationAction.LOCALDB.action
                    )
                    (userService as UserServiceImpl).delete(
                        user.id,
                        Constants.DataOperationAction.LOCALDB.action
                    )
                    val userLicense = userLicenseService.getUserLicenseByUserId(user.id)
                    if (userLicense != null) {
                        userLicenseService.delete(userLicense, Constants.DataOperationAction.LOCALDB.action)
                    }
                }
            } catch (e: Throwable) {
                logger.recordException("deleteMultiUserConfirmDialog", Util.getErrorMsg(e), e)
            }
            alertDialog.dismiss()
            cleanScreen()
            if (mViewPager.adapter != null) {
                mViewPager.adapter!!.notifyDataSetChanged()
            }
        }
        btnCancel.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Looks up a user by the spinner's role code and the name exactly as typed. Called right after
     * an insert to find the new row's id.
     */
    fun getSelectedUserWithNameAndRole(): User? {
        return (userService as UserServiceImpl).getUserWithNameAndRole(
            (userService as UserServiceImpl).getRoleCode(
                spnRole.selectedItem.toString()
            ),
            txtUserName.text.toString()
        )
    }

    /**
     * SELECTED opens one user for editing. MULTI_SELECTED and ALL_MULTI_SELECTED switch to the
     * bulk screens with the bulk tags, and CLEAR resets the form. Any other action only restyles
     * the phone info strip. Exceptions are logged and can leave the screen partly updated.
     */
    override fun onDataChanged(user: User, action: String) {
        logger.method("onDataChanged", "start", false)
        try {
            if (ScreenOrientationManager.isScreenSetForPhone()) {
                // On phones, every event switches the info strip to the white style; cleanScreen
                // switches it back.
                llInfo!!.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.white_rectangle, MainApplication.appContext.theme
                )
                infoStock.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            }
            if (action == Constants.StockOperaiton.SELECTED.description) {
                btnUpdate.tag = "Update User"
                userSelected = user
                // openScreen receives a new User built from the listed user's fields. userSelected
                // keeps the listed object, whose password the update paths reuse.
                val userActive = User(
                    user.id, user.username, user.password, user.roleCode,
                    user.enabled, user.phone, user.country_code, user.mail
                )
                AppData.selectedUserCheckedDelete = false
                userIdUpdate = user.id
                openScreen(userActive)
                if (ScreenOrientationManager.isScreenSetForPhone()) {
                    // The panel opens and the quick-add button becomes an update button while a
                    // user is shown.
                    mLayout!!.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                    btnQuickAdd!!.tag = "Update User"
                    btnQuickAdd!!.text = LoginActivity.getStringResources().getString(R.string.update)
                }
                deleteButtonView()
            } else if (action == Constants.StockOperaiton.MULTI_SELECTED.description) {
                btnAddUser.tag = "Delete Multi Users"
                btnUpdate.tag = "Update Multi Users"
                // The multi-select flag is set here and cleared by the other actions and by
                // cleanScreen.
                AppData.selectedUserCheckedDelete = true
                hideWaiterLicenseCbx()
                openUserMultiOperationScreen()
                deleteButtonView()
            } else if (action == Constants.StockOperaiton.ALL_MULTI_SELECTED.description) {
                btnUpdate.tag = "Update Multi Users"
                btnAddUser.tag = "Delete Multi Users"
                AppData.selectedUserCheckedDelete = false
                // Checking select-all first can already run openAllUserMultiOperationScreen
                // through its listener, before the explicit call below.
                chkBoxSelectAllUsers.isChecked = true
                hideWaiterLicenseCbx()
                openAllUserMultiOperationScreen()
                deleteButtonView()
            } else if (action == Constants.StockOperaiton.CLEAR.description) {
                AppData.selectedUserCheckedDelete = false
                cleanScreen()
                configureTvBasedOnSelectedValue(imgSelection, txtCheckedUserCount, AppData.selectedUserOperations.size)
            }
            log.info("AdminUserFragment-> onDataChanged -> Action :$action")
        } catch (e: Throwable) {
            logger.recordException("onDataChanged", Util.getErrorMsg(e), e)
        }
    }

    /**
     * A sync that touches users or their authorizations resets the form, discarding unsaved input
     * and the selection. Other tables are ignored.
     */
    override fun onDataChangedFromCloudSync(createTime: Long, tableName: String) {
        logger.method("onDataChangedFromCloudSync", "start", false)
        if (tableName == Constants.TableName.USER.description || tableName == Constants.TableName.USER_AUTHORIZATIONS.description) {
            cleanScreen()
        }
    }

    /**
     * The base layout of the form. The name, role, phone, mail, enabled and no-password rows are
     * shown; the authorization, license, bulk info, password, reset, online order, courier link
     * and install rows are hidden. openScreen and cleanScreen start from this and then show what
     * their case needs.
     */
    fun initializeUserListInfoView() {
        logger.method("initializeUserListInfoView", "start", false)
        log.info("AdminUserFragment-> initializeUserListInfoView")
        txtUserStatus!!.visibility = View.VISIBLE
        txtMasterUserRole.visibility = View.GONE
        txtMasterUserMail.visibility = View.GONE
        llUserName.visibility = View.VISIBLE
        llUserCategory.visibility = View.VISIBLE
        llUserPhone.visibility = View.VISIBLE
        llUserMail.visibility = View.VISIBLE
        llUserEnabled.visibility = View.VISIBLE
        llNoPass.visibility = View.VISIBLE
        llauth.visibility = View.GONE
        spnRole.visibility = View.VISIBLE
        hideWaiterLicenseCbx()
        llInfoMultiple.visibility = View.GONE
        llResetPassword.visibility = View.GONE
        llUserPassword.visibility = View.GONE
        llOnlineOrder.visibility = View.GONE
        llkuryelink.visibility = View.GONE
        llinstall.visibility = View.GONE
    }

    /**
     * Outside waiter mode it only hides the waiter card and shows the table header. In waiter mode
     * it picks one of four states: 500 or more seats is unlimited, 0 seats is inactive, active
     * licenses at or above the seats is full, and anything else is active. For example, 3 seats
     * with 3 active licenses shows full, and with 2 shows active.
     */
    fun updateWaiterExperienceViews() {
        val waiterMode: Boolean = isWaiterExperienceEnabled
        llWaiterLicence.visibility = if (waiterMode) View.VISIBLE else View.GONE
        tableColUserLicence.visibility = View.GONE
        llWaiterSummaryContainer?.visibility = if (waiterMode) View.VISIBLE else View.GONE
        llUserTableHeader?.visibility = if (waiterMode) View.GONE else View.VISIBLE
        if (!waiterMode) return
        // The seat count below uses !!, so calculateSubCount must return a value whenever the
        // waiter tab is shown.
        val waiterCount: Int = (userService as UserServiceImpl).waiterUserList.size
        val activeLicenseCount: Int = countActiveWaiterLicenses(-1L)
        val subscriptionCount: Int = calculateSubCount()!!
        if (subscriptionCount >= 500) {
            tvWaiterLicenseCardStatus.text = getString(R.string.waiter_license_status_unlimited)
            tvWaiterLicenseCardStatus.setTextColor(resources.getColor(R.color.MediumSeaGreen))
            tvWaiterLicenseCardUsage.text =
                getString(R.string.waiter_license_usage_summary_unlimited, waiterCount, activeLicenseCount)
            setWaiterLicenseVisualState(true, false)
        } else if (subscriptionCount == 0) {
            tvWaiterLicenseCardStatus.text = getString(R.string.waiter_license_status_inactive)
            tvWaiterLicenseCardStatus.setTextColor(resources.getColor(R.color.reposred))
            tvWaiterLicenseCardUsage.text =
                getString(R.string.waiter_license_usage_summary, waiterCount, activeLicenseCount, 0)
            setWaiterLicenseVisualState(false, false)
        } else if (activeLicenseCount >= subscriptionCount) {
            tvWaiterLicenseCardStatus.text = getString(R.string.waiter_license_status_full)
            tvWaiterLicenseCardStatus.setTextColor(resources.getColor(R.color.DarkOrange))
            tvWaiterLicenseCardUsage.text =
                getString(R.string.waiter_license_usage_summary, waiterCount, activeLicenseCount, subscriptionCount)
            setWaiterLicenseVisualState(false, true)
        } else {
            tvWaiterLicenseCardStatus.text = getString(R.string.waiter_license_status_active)
            tvWaiterLicenseCardStatus.setTextColor(resources.getColor(R.color.MediumSeaGreen))
            tvWaiterLicenseCardUsage.text =
                getString(R.string.waiter_license_usage_summary, waiterCount, activeLicenseCount, subscriptionCount)
            setWaiterLicenseVisualState(true, false)
        }
        // Finally re-applies the search box text to the visible page, so a refreshed list keeps
        // its filter.
        applyWaiterSearch(
            if (etWaiterSearch.text == null) "" else etWaiterSearch.text.toString()
        )
    }

    /**
     * success takes precedence over limited, and neither gives the warning look. Nothing changes
     * when the layout has no status image.
     */
    fun setWaiterLicenseVisualState(success: Boolean, limited: Boolean) {
        val statusImage = imgWaiterLicenseStatus ?: return
        when {
            success -> {
                statusImage.setBackgroundResource(R.drawable.bg_waiter_success_circle)
                statusImage.setImageResource(R.drawable.ic_repos_checkbox_check)
            }
            limited -> {
                statusImage.setBackgroundResource(R.drawable.bg_waiter_limit_circle)
                statusImage.setImageResource(2131232125)
            }
            else -> {
                statusImage.setBackgroundResource(R.drawable.bg_waiter_warning_circle)
                statusImage.setImageResource(2131232125)
            }
        }
    }

    /**
     * Shows the license row and sets the box without firing its listener. For an existing user the
     * box reflects the stored row. For a new user (null) it is checked when a seat is free. The
     * listener it attaches refuses a check that would go over the seat count.
     */
    fun setWaiterLicenseCbxSettings(selectedUser: User?) {
        logger.method("setWaiterLicenseCbxSettings", "start", false)
        // Removing the listener first keeps the isChecked writes below from running the capacity
        // check or opening a dialog.
        cbxUserLicense.setOnCheckedChangeListener(null)
        llUserLicense.visibility = View.VISIBLE
        val waiterSubscriptionExists = subscriptionManagementService.isActiveSubscriptionExist(
            Constants.SubscriptionType.WAITER.code
        )
        if (selectedUser != null) {
            val userLicense = userLicenseService.getUserLicenseByUserId(
                selectedUser.id
            )
            // Checked only when a WAITER subscription exists and the user's license row exists
            // with licenseActive 1.
            cbxUserLicense.isChecked = waiterSubscriptionExists
                    && (userLicense != null)
                    && (userLicense.licenseActive == 1)
        } else {
            // With no user, the box starts checked when a WAITER subscription has a free seat,
            // counting every active license.
            cbxUserLicense.isChecked = waiterSubscriptionExists && canActivateWaiterLicenseForUser(-1L)
        }
        updateLicenseBadge(cbxUserLicense.isChecked)
        cbxUserLicense.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !canActivateWaiterLicenseForUser(selectedUser?.id ?: -1L)) {
                // Unchecking here calls this same listener again with false, which updates the
                // badge and the card once more before the dialog opens.
                cbxUserLicense.isChecked = false
                updateLicenseBadge(false)
                showWaiterLicenseCapacityDialog(selectedUser?.id ?: -1L)
                updateWaiterExperienceViews()
                return@setOnCheckedChangeListener
            }
            updateLicenseBadge(isChecked)
            updateWaiterExperienceViews()
        }
    }

    /**
     * Removes the listener before clearing, so hiding the row for a non-waiter neither checks
     * capacity nor refreshes the card.
     */
    fun hideWaiterLicenseCbx() {
        cbxUserLicense.setOnCheckedChangeListener(null)
        cbxUserLicense.isChecked = false
        llUserLicense.visibility = View.GONE
        updateLicenseBadge(false)
    }

    /**
     * Writes a license row for every user after an add or update. The row is active (1) only for a
     * waiter with the box checked and a free seat; other roles get 0. Without a free seat the box
     * is cleared, and the message shown depends on whether a WAITER subscription exists and on
     * isWaiterLicenceEnable. Every path ends by starting auto-assignment for waiters.
     */
    fun insertUpdateNewLicenseForNewUser(newUser: User) {
        logger.method("insertUpdateNewLicenseForNewUser", "start", false)
        var licenseStatus = newUser.roleCode == Constants.RoleCode.WAITER.description
                && cbxUserLicense.isChecked
        // newUser's own id is left out of the count, so re-saving a waiter who already holds a
        // seat does not count that seat against them.
        if (licenseStatus
            && newUser.roleCode == Constants.RoleCode.WAITER.description
            && !canActivateWaiterLicenseForUser(newUser.id)
        ) {
            cbxUserLicense.isChecked = false
            // Messages are skipped when the fragment has no activity; the row is still written as
            // inactive.
            if (activity != null) {
                if (subscriptionManagementService.isActiveSubscriptionExist(
                        Constants.SubscriptionType.WAITER.code
                    )
                ) {
                    showWaiterLicenseCapacityDialog(newUser.id)
                } else if ((orderService as OrderServiceImpl).isWaiterLicenceEnable) {
                    GuiUtil.showAlert(
                        activity,
                        LoginActivity.getStringResources().getString(R.string.waiterFreeTrailEndWarn1)
                                + "\n" + LoginActivity.getStringResources().getString(R.string.waiterFreeTrailEndWarn2)
                    )
                } else {
                    GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.waiterFreeTrailEndWarn2))
                }
            }
            licenseStatus = false
        }
        val userLicenseUpdated = userLicenseService.getUserLicenseByUserId(newUser.id)
        // With no row yet, a new one is inserted with id -1 and an empty SKU. Otherwise the
        // existing row is updated in place with its SKU cleared.
        if (userLicenseUpdated == null) {
            val userLicense = UserLicense(
                -1L, newUser.id,
                newUser.username, newUser.roleCode, "", if (licenseStatus) 1 else 0
            )
            userLicenseService.insert(userLicense, Constants.DataOperationAction.LOCALDB.action)
            subscriptionManagementService.startAutoAssignSubscriptionsForWaiter()
            return
        }
        userLicenseUpdated.licenseActive = if (licenseStatus) 1 else 0
        userLicenseUpdated.userId = newUser.id
        userLicenseUpdated.userName = newUser.username
        userLicenseUpdated.userRoleCode = newUser.roleCode
        userLicenseUpdated.subscriptionManagerSku = ""
        userLicenseUpdated.id = userLicenseUpdated.id
        userLicenseService.update(userLicenseUpdated, Constants.DataOperationAction.LOCALDB.action)
        subscriptionManagementService.startAutoAssignSubscriptionsForWaiter()
    }

    /**
     * Without an active WAITER subscription there is no seat, and 500 or more seats never run out.
     * Otherwise the active licenses of other users must be fewer than the seats. With 2 seats and
     * active rows for users 7 and 9, the result is true for user 9 (count 1) and false for a new
     * user passing -1 (count 2).
     */
    fun canActivateWaiterLicenseForUser(excludedUserId: Long): Boolean {
        if (!subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.WAITER.code)) {
            return false
        }
        val maxWaiterCount = calculateSubCount()!!
        if (maxWaiterCount >= 500) {
            return true
        }
        return countActiveWaiterLicenses(excludedUserId) < maxWaiterCount
    }

    /**
     * Counts waiter-role license rows with licenseActive 1, skipping the row of excludedUserId. -1
     * skips none as long as no row has user id -1.
     */
    fun countActiveWaiterLicenses(excludedUserId: Long): Int {
        var count = 0
        for (userLicense in userLicenseService.getUserLicenseListByRole(Constants.RoleCode.WAITER.description) as ArrayList<UserLicense>) {
            if (userLicense.licenseActive == 1 && userLicense.userId != excludedUserId) {
                count++
            }
        }
        return count
    }

    /**
     * Shows used and available seats and suggests a larger plan: 1 seat or fewer suggests plan 2,
     * exactly 2 suggests plan 3, and more suggests plan 5. Screens with a smallest width under
     * 600dp get a bottom sheet, larger ones an alert dialog. It returns at once without an
     * activity, and calculateSubCount must not return null here.
     */
    fun showWaiterLicenseCapacityDialog(excludedUserId: Long) {
        val activity: Context = activity ?: return
        val maxWaiterCount = calculateSubCount()
        val maxWaiterCountValue: Int = maxWaiterCount!!
        val activeWaiterLicenseCount = countActiveWaiterLicenses(excludedUserId)
        val nextPlanTitle = when {
            maxWaiterCountValue <= 1 -> getString(R.string.waiter_subscription_plan_2_detail_title)
            maxWaiterCountValue == 2 -> getString(R.string.waiter_subscription_plan_3_detail_title)
            else -> getString(R.string.waiter_subscription_plan_5_detail_title)
        }
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_waiter_license_capacity, null)
        dialogView.findViewById<TextView>(R.id.tvWaiterCapacityDescription).text =
            activity.getString(R.string.waiter_license_capacity_description, maxWaiterCount)
        dialogView.findViewById<TextView>(R.id.tvWaiterCapacityStatus).text = activity.getString(
            R.string.waiter_license_capacity_status, activeWaiterLicenseCount, maxWaiterCount
        )
        dialogView.findViewById<TextView>(R.id.tvWaiterCapacityUpgrade).text =
            activity.getString(R.string.waiter_license_capacity_upgrade, nextPlanTitle)
        val dialog: Dialog
        if (activity.resources.configuration.smallestScreenWidthDp < 600) {
            val bottomDialog = BottomSheetDialog(activity, R.style.AlertDialogTheme)
            dialog = bottomDialog
            bottomDialog.setContentView(dialogView)
        } else {
            dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme).setView(dialogView).create()
        }
        dialog.setCanceledOnTouchOutside(true)
        val upgradeButton = dialogView.findViewById<Button>(R.id.btnWaiterCapacityUpgrade)
        // The upgrade button closes the dialog and refreshes the waiter card. The manage and
        // cancel buttons only close it.
        upgradeButton.setOnClickListener {
            dialog.dismiss()
            updateWaiterExperienceViews()
        }
        val manageButton = dialogView.findViewById<Button>(R.id.btnWaiterCapacityManage)
        manageButton.setOnClickListener {
            dialog.dismiss()
        }
        val cancelButton = dialogView.findViewById<View>(R.id.btnWaiterCapacityCancel)
        cancelButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Sets the form badge to active or none, and shows the summary badge only when there is a
     * license. Errors, such as requireContext failing while detached, are logged and ignored.
     */
    fun updateLicenseBadge(hasLicense: Boolean) {
        try {
            val licenseBadge = tvUserLicenseBadge
            if (licenseBadge != null) {
                if (hasLicense) {
                    licenseBadge.setText(R.string.waiter_license_status_active)
                    licenseBadge.setTextColor(ContextCompat.getColor(requireContext(), R.color.ue_success_green))
                    licenseBadge.setBackgroundResource(R.drawable.bg_ue_badge_success)
                } else {
                    licenseBadge.setText(R.string.ue_badge_license_none)
                    licenseBadge.setTextColor(ContextCompat.getColor(requireContext(), R.color.ue_text_muted))
                    licenseBadge.setBackgroundResource(R.drawable.bg_ue_badge_neutral)
                }
            }
            tvSummaryLicenseBadge?.visibility = if (hasLicense) View.VISIBLE else View.GONE
        } catch (e: Throwable) {
            logger.recordException("updateLicenseBadge", Util.getErrorMsg(e), e)
        }
    }

    /**
     * null hides the card. Otherwise it shows the trimmed name and its first letter uppercased
     * with the device locale ("?" for an empty name), and hides the role badge when the role is
     * null or empty. For example, "  desk1" shows "desk1" and the initial "D".
     */
    fun updateSummaryCard(user: User?) {
        try {
            val summaryCard = llUserSummaryCard
            if (summaryCard != null) {
                if (user == null) {
                    summaryCard.visibility = View.GONE
                    return
                }

                summaryCard.visibility = View.VISIBLE
                val userName = if (user.username == null) "" else user.username.trim { it <= ' ' }
                tvSummaryUserName?.text = userName
                tvUserInitial?.text = if (userName.isEmpty()) "?" else userName.substring(0, 1).uppercase(Locale.getDefault())
                tvSummaryRoleBadge?.let { tv ->
                    val roleLabel = if (user.role == null) "" else user.role
                    tv.text = roleLabel
                    tv.visibility = if (roleLabel.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        } catch (e: Throwable) {
            logger.recordException("updateSummaryCard", Util.getErrorMsg(e), e)
        }
    }

    /**
     * Loads one user into the form in edit mode. It sets the delete limits, the password and
     * role-dependent rows, the license row, the buttons and the summary card, then fills name,
     * mail, enabled state, country and phone. It relies on userSelected having been set by
     * onDataChanged.
     */
    fun openScreen(user: User) {
        logger.method("openScreen", "start", false)
        // Delete is dimmed when checkUserCount is below 2, which happens for the only user of its
        // SERVICE or ADMIN role and for the master admin. cleanScreen makes it clickable again.
        if (checkUserCount() < 2) {
            btnAddUser.isClickable = false
            btnAddUser.alpha = 0.5f
        }
        if (isMasterAdminSelected) {
            btnAddUser.isClickable = false
            btnAddUser.alpha = 0.5f
        }
        initializeUserListInfoView()
        // A stored password that is not blank shows the reset row and locks the password field;
        // otherwise the field is enabled. The lines after this block hide llNoPass in both cases.
        if ((userSelected != null) && (userSelected!!.password != null) && !userSelected!!.password.trim { it <= ' ' }
                .isEmpty()) {
            llResetPassword.visibility = View.VISIBLE
            llNoPass.visibility = View.GONE
            txtUserPassword.setText("")
            txtUserPassword.error = null
            txtUserPassword.isEnabled = false
        } else {
            llResetPassword.visibility = View.GONE
            llNoPass.visibility = View.VISIBLE
            txtUserPassword.isEnabled = true
        }
        llUserPassword.visibility = View.GONE
        llNoPass.visibility = View.GONE
        llInfoMultiple.visibility = View.GONE
        // Only waiters get the license row; every other role has it hidden and unchecked.
        if (user.roleCode == Constants.RoleCode.WAITER.description) {
            setWaiterLicenseCbxSettings(user)
        } else {
            hideWaiterLicenseCbx()
        }
        // The online order row is shown for every role except courier and kitchen.
        if (user.roleCode != Constants.RoleCode.COURIER.description) {
            if (user.roleCode != Constants.RoleCode.KITCHEN.description) {
                llOnlineOrder.visibility = View.VISIBLE
            }
        }
        if (user.roleCode == Constants.RoleCode.COURIER.description) {
            llkuryelink.visibility = View.VISIBLE
        }
        // The authorization row is shown only for cash register and waiter users.
        if ((user.roleCode == Constants.RoleCode.CASH_REGISTER.description) || (user.roleCode == Constants.RoleCode.WAITER.description)) {
            llauth.visibility = View.VISIBLE
        } else {
            llauth.visibility = View.GONE
        }
        // Waiter, kitchen and courier users get the install row. Its button text depends on the
        // role, and for couriers also on whether the flavor belongs to the BUPOS family.
        if ((user.roleCode != Constants.RoleCode.WAITER.description && user.roleCode != Constants.RoleCode.KITCHEN.description) && user.roleCode != Constants.RoleCode.COURIER.description) {
            llinstall.visibility = View.GONE
        } else {
            llinstall.visibility = View.VISIBLE
            if (user.roleCode == Constants.RoleCode.WAITER.description) {
                btnapp.text = LoginActivity.getStringResources().getString(R.string.go_app_page_waiter)
            } else if (user.roleCode
                == Constants.RoleCode.KITCHEN.description
            ) {
                btnapp.text = LoginActivity.getStringResources().getString(R.string.go_app_page_kitchen)
            } else if ("buposPlay" != Constants.FlavorType.BUPOS.description
                && "buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.description
            ) {
                btnapp.text = LoginActivity.getStringResources()
                    .getString(R.string.go_app_page_courier_repos)
            } else {
                btnapp.text = LoginActivity.getStringResources()
                    .getString(R.string.go_app_page_courier_marketpos)
            }
        }
        // In single-user mode btnAddUser becomes the delete button tagged "Delete User", and
        // btnUpdate saves.
        btnUpdate.visibility = View.VISIBLE
        applyDestructiveActionStyle(btnAddUser)
        btnAddUser.tag = "Delete User"
        btnAddUser.setText(R.string.ue_action_delete_user)
        btnUpdate.setText(R.string.ue_action_save)
        btnCancel.setText(R.string.ue_action_cancel)
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            btnQuickAdd!!.setText(R.string.ue_action_save)
        }
        updateSummaryCard(user)
        llUserName.visibility = View.VISIBLE
        llUserMail.visibility = View.VISIBLE
        txtUserName.setText(user.username.trim { it <= ' ' })
        // For the master admin, the mail and role are shown read-only in the master labels and the
        // enabled row is hidden. For everyone else the mail stays editable. The spinner is hidden
        // in both cases, so a save writes whatever the spinner already holds, which the listeners
        // keep on the tab's role.
        if (isMasterAdminSelected) {
            txtUserMail.visibility = View.GONE
            txtUserMail.setText(user.mail)
            spnRole.visibility = View.GONE
            llUserCategory.isClickable = false
            llUserEnabled.visibility = View.GONE
            txtMasterUserRole.visibility = View.VISIBLE
            txtMasterUserRole.text = userSelected!!.role
            txtMasterUserMail.visibility = View.VISIBLE
            txtMasterUserMail.text = userSelected!!.mail
        } else {
            txtUserMail.visibility = View.VISIBLE
            txtUserMail.setText(user.mail)
            spnRole.visibility = View.GONE
            llUserCategory.isClickable = false
            txtMasterUserRole.visibility = View.VISIBLE
            txtMasterUserRole.text = userSelected!!.role
        }
        llNoPass.visibility = View.GONE
        FirebaseAuth.getInstance()
        llsendsms.visibility = View.VISIBLE
        llshare.visibility = View.VISIBLE
        tvOnlineOrder.visibility = View.GONE
        llkuryesms.visibility = View.VISIBLE
        llkuryeshare.visibility = View.VISIBLE
        tvkuryelink.visibility = View.GONE
        // Only an enabled value of exactly 1 checks the box.
        cbxUserEnable.isChecked = user.enabled == 1
        infoStock.text = user.username + " : " + getString(R.string.UserManagement_Info2)
        llUserPhone.visibility = View.VISIBLE
        // A non-empty country_code must be numeric. Otherwise parseInt throws, and openScreen
        // stops inside onDataChanged's catch.
        if ((user.country_code != null) && user.country_code != "") {
            val code: Int = Integer.parseInt(user.country_code)
            ccp.setCountryForPhoneCode(code)
        }
        if ((user.phone != null) && user.phone != "") {
            val fphone: String = user.phone
            txtPhone.setText(fphone)
        } else {
            txtPhone.setText("")
        }
    }

    /**
     * Bulk screen for a partial selection. It hides the single-user rows, labels delete and save
     * with the selection count, and dims the role and enabled controls as unchanged. With the
     * master admin in the selection, delete and save become unclickable and the info names
     * masterAdminUser.
     */
    fun openUserMultiOperationScreen() {
        logger.method("openUserMultiOperationScreen", "start", false)
        if (checkUserCount() < 2) {
            btnAddUser.isClickable = false
            btnAddUser.alpha = 0.5f
        }
        if (isMasterAdminSelected) {
            btnAddUser.isClickable = false
            btnAddUser.alpha = 0.5f
            btnUpdate.isClickable = false
            spnRole.visibility = View.GONE
            txtUserStatus!!.visibility = View.GONE
            llUserEnabled.visibility = View.GONE
            llUserCategory.visibility = View.GONE
            llInfoMultiple.visibility = View.VISIBLE
            if (masterAdminUser != null) {
                txtInfoMultiSelect.text = getString(R.string.usr_del_multi_info_txt_2) + masterAdminUser!!.username
            }
        } else {
            llUserCategory.visibility = View.GONE
            spnRole.visibility = View.GONE
            txtUserStatus!!.visibility = View.VISIBLE
            llUserEnabled.visibility = View.VISIBLE
            llInfoMultiple.visibility = View.VISIBLE
            txtInfoMultiSelect.text = AppData.selectedUserOperations.size
                .toString() + " " + getString(R.string.usr_del_multi_info_txt)
        }
        log.info("AdminUserFragment-> openUserMultiOperationScreen")
        configureTvBasedOnSelectedValue(
            imgSelection, txtCheckedUserCount,
            AppData.selectedUserOperations.size
        )
        // Setting false fires the select-all listener only if the box was checked, and that
        // listener then runs this method once more.
        chkBoxSelectAllUsers.isChecked = false
        llUserName.visibility = View.GONE
        llUserMail.visibility = View.GONE
        llauth.visibility = View.GONE
        llinstall.visibility = View.GONE
        llUserPhone.visibility = View.GONE
        llNoPass.visibility = View.GONE
        btnUpdate.visibility = View.VISIBLE
        infoStock.text = getString(R.string.UserManagement_Info3)
        // With 3 users selected, the labels read the delete and save texts followed by " (3)".
        btnAddUser.text = getString(R.string.ue_action_delete_user) + " (" + AppData.selectedUserOperations.size + ")"
        btnUpdate.text = getString(R.string.ue_action_save) + " (" + AppData.selectedUserOperations.size + ")"
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            btnQuickAdd!!.text = LoginActivity.getStringResources().getString(R.string.update) + " " +
                    "(" + AppData.selectedUserOperations.size + ")"
        }
        llResetPassword.visibility = View.GONE
        applyDestructiveActionStyle(btnAddUser)
        disableAttributes()
    }

    /**
     * Like openUserMultiOperationScreen, but for select-all. The role row stays visible for a
     * selection without the master admin, the select-all box is checked, the bulk tags are set
     * here, and deleteButtonView is applied last.
     */
    fun openAllUserMultiOperationScreen() {
        logger.method("openAllUserMultiOperationScreen", "start", false)
        if (checkUserCount() < 2) {
            btnAddUser.isClickable = false
            btnAddUser.alpha = 0.5f
        }
        if (isMasterAdminSelected) {
            btnAddUser.isClickable = false
            btnAddUser.alpha = 0.5f
            btnUpdate.isClickable = false
            spnRole.visibility = View.GONE
            txtUserStatus!!.visibility = View.GONE
            llUserEnabled.visibility = View.GONE
            llUserCategory.visibility = View.GONE
            llInfoMultiple.visibility = View.VISIBLE
            if (masterAdminUser != null) {
                txtInfoMultiSelect.text = getString(R.string.usr_del_multi_info_txt_2) + masterAdminUser!!.username
            }
        } else {
            llUserCategory.visibility = View.VISIBLE
            spnRole.visibility = View.GONE
            txtUserStatus!!.visibility = View.VISIBLE
            llUserEnabled.visibility = View.VISIBLE
            llInfoMultiple.visibility = View.VISIBLE
            txtInfoMultiSelect.text = AppData.selectedUserOperations.size
                .toString() + " " + getString(R.string.usr_del_multi_info_txt)
        }
        log.info("AdminUserFragment-> openAllUserMultiOperationScreen")
        configureTvBasedOnSelectedValue(
            imgSelection, txtCheckedUserCount,
            AppData.selectedUserOperations.size
        )
        // If the box was unchecked, checking it runs the listener, which calls this method once
        // more, nested.
        chkBoxSelectAllUsers.isChecked = true
        llUserName.visibility = View.GONE
        llUserMail.visibility = View.GONE
        llauth.visibility = View.GONE
        llinstall.visibility = View.GONE
        llNoPass.visibility = View.GONE
        llUserPhone.visibility = View.GONE
        btnUpdate.visibility = View.VISIBLE
        infoStock.text = getString(R.string.UserManagement_Info3)
        btnAddUser.text = getString(R.string.ue_action_delete_user) + " (" + AppData.selectedUserOperations.size + ")"
        btnAddUser.tag = "Delete Multi Users"
        btnUpdate.tag = "Update Multi Users"
        btnUpdate.text = getString(R.string.ue_action_save) + " (" + AppData.selectedUserOperations.size + ")"
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            btnQuickAdd!!.text = LoginActivity.getStringResources().getString(R.string.update) + " " +
                    "(" + AppData.selectedUserOperations.size + ")"
        }
        llResetPassword.visibility = View.GONE
        applyDestructiveActionStyle(btnAddUser)
        disableAttributes()
        deleteButtonView()
    }

    /**
     * True when the shared selection holds a SERVICE or ADMIN user whose mail equals the
     * mastermail setting, or, when the selection is empty, when userSelected is such a user. A
     * true result also sets masterAdminUser to AppData.user, so reading this property changes
     * state. It needs userSelected to be non-null when the selection is empty.
     */
    val isMasterAdminSelected: Boolean
        get() {
            logger.method("isMasterAdminSelected", "start", false)
            val mAdminMail = (settingsService as SettingsServiceImpl).getValue("mastermail")
            val usersSelected = AppData.selectedUserOperations
            if (usersSelected.isNotEmpty()) {
                for (user in usersSelected) {
                    if (((user!!.roleCode == Constants.RoleCode.SERVICE.description) || (user.roleCode
                                == Constants.RoleCode.ADMIN.description)) &&
                        (user.mail == mAdminMail)
                    ) {
                        masterAdminUser = AppData.user
                        return true
                    }
                }
                return false
            } else {
                if (((userSelected!!.roleCode == Constants.RoleCode.SERVICE.description) || (userSelected!!.roleCode
                            == Constants.RoleCode.ADMIN.description)) &&
                    (userSelected!!.mail == mAdminMail)
                ) {
                    masterAdminUser = AppData.user
                    return true
                }
            }
            return false
        }

    /**
     * Returns how many users would remain to keep the delete button usable; callers disable delete
     * when it is below 2. Non-admin roles and an empty selection give 2. The master admin gives 0.
     * Another SERVICE or ADMIN user gives the number of users in the whole list that share the
     * selected user's role code.
     */
    fun checkUserCount(): Int {
        logger.method("checkUserCount", "start", false)
        userRoleCount = 0
        val mAdminMail = (settingsService as SettingsServiceImpl).getValue("mastermail")
        log.info("SelectedRole ->$selectedRole")
        if (userSelected != null) {
            if ((userSelected!!.roleCode == Constants.RoleCode.SERVICE.description) || (userSelected!!.roleCode
                        == Constants.RoleCode.ADMIN.description)
            ) {
                if (userSelected!!.mail != mAdminMail) {
                    // Three ADMIN users in the list with a non-master one selected give 3, so
                    // delete stays usable. A lone non-master ADMIN gives 1, and delete is dimmed.
                    for (userCount in (this.userService as UserServiceImpl).userList as ArrayList<User>) {
                        if (userCount.roleCode == userSelected!!.roleCode) {
                            userRoleCount++
                        }
                    }
                } else {
                    userRoleCount = 0
                }
            } else {
                userRoleCount = 2
            }
        } else {
            userRoleCount = 2
        }

        return userRoleCount
    }

    /**
     * Returns the form to add mode. It is called after every save, delete, cancel, sync notice,
     * back press and view teardown, so it must work with no user selected. It clears the inputs,
     * errors and shared selection, notifies the reverse observers, restores btnAddUser's add tag
     * and style, collapses the phone panel, forgets userSelected, and resets the license row and
     * the waiter card.
     */
    fun cleanScreen() {
        logger.method("cleanScreen", "start", false)
        btnAddUser.isClickable = true
        btnUpdate.isClickable = true
        btnAddUser.alpha = 1f
        log.info("AdminUserFragment-> cleanScreen")
        initializeUserListInfoView()
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            val quickAdd = btnQuickAdd
            if (quickAdd != null) {
                quickAdd.tag = "Add User"
                // On the waiter tab the add button and help text use the waiter wording.
                quickAdd.text = if (isWaiterExperienceEnabled) getString(R.string.waiter_add_new) else LoginActivity.getStringResources().getString(
                    R.string.add
                )
                infoStock.text = if (isWaiterExperienceEnabled) getString(R.string.waiter_add_info) else LoginActivity.getStringResources().getString(
                    R.string.UserManagement_Info
                )
            }
        } else {
            infoStock.text = if (isWaiterExperienceEnabled) getString(R.string.waiter_add_info) else LoginActivity.getStringResources().getString(
                R.string.UserManagement_InfoTablet
            )
        }
        txtUserName.setText("")
        txtUserMail.setText("")
        txtUserMail.visibility = View.VISIBLE
        // Clears the shared selection that the bulk actions and the select-all listener read.
        AppData.selectedUserOperations.clear()
        configureTvBasedOnSelectedValue(imgSelection, txtCheckedUserCount, AppData.selectedUserOperations.size)
        // Unchecking select-all does not reach the bulk screens here, because the selection was
        // just cleared and the listener needs a non-empty one.
        chkBoxSelectAllUsers.isChecked = false
        cbcResetPassword.isChecked = false
        txtUserName.error = null
        txtUserPassword.error = null
        btnAddUser.text = if (isWaiterExperienceEnabled) getString(R.string.waiter_add_new) else LoginActivity.getStringResources().getString(
            R.string.add
        )
        btnAddUser.setBackgroundResource(R.drawable.bg_ue_btn_primary)
        btnAddUser.setTextColor(ContextCompat.getColor(requireContext(), R.color.White))
        btnAddUser.isAllCaps = false
        llUserName.visibility = View.VISIBLE
        llUserMail.visibility = View.VISIBLE
        // addButtonView at the end changes this to GONE.
        btnUpdate.visibility = View.INVISIBLE
        llResetPassword.visibility = View.GONE
        llNoPass.visibility = View.VISIBLE
        txtUserPassword.setText("")
        txtPhone.setText("")
        // Each observer is notified separately; one failure is logged and the rest still run.
        for (observable in AppData.mAdminUserReverseObservers) {
            try {
                observable!!.notifyObservers()
            } catch (e: Throwable) {
                logger.recordException("notifyObservers", Util.getErrorMsg(e), e)
            }
        }
        tvUserPassword.text = LoginActivity.getStringResources().getString(R.string.password)
        btnAddUser.tag = "Add User"
        logger.method("EnableAttributes", "start", false)
        // The role and enabled controls are marked unchanged again, so the next bulk edit starts
        // with no field marked as changed.
        spnRole.isActivated = false
        spnRole.alpha = 0.5f
        cbxUserEnable.isActivated = false
        cbxUserEnable.alpha = 0.5f
        llOnlineOrder.visibility = View.GONE
        llkuryelink.visibility = View.GONE
        llauth.visibility = View.GONE
        llinstall.visibility = View.GONE
        llInfoMultiple.visibility = View.GONE
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            if ((view != null) && (binding != null)) {
                val mLayout = binding!!.root as SlidingUpPanelLayout?
                mLayout?.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
            }
            // The phone info strip returns to a login_text_color background with white text, and
            // the add icon shows again.
            llInfo!!.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            infoStock.setTextColor(LoginActivity.getStringResources().getColor(R.color.White))
            imgAddCircle?.visibility = View.VISIBLE
        }

        // Cleared before the license and card resets below, which treat the form as a new user.
        userSelected = null

        btnCancel.setText(R.string.ue_action_cancel)
        updateSummaryCard(null)
        // Leaves the license row visible with the default for a new user: checked when a WAITER
        // seat is free.
        setWaiterLicenseCbxSettings(null)
        updateWaiterExperienceViews()
        addButtonView()
    }

    /**
     * Hides the soft keyboard for the focused view; it does nothing when no view has focus.
     */
    fun closeKeyboard() {
        val currentFocus = requireActivity().currentFocus
        if (currentFocus != null) {
            val input = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            input.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    /**
     * The binding is dropped before cleanScreen so that cleanScreen skips the panel lookup on a
     * view that is being torn down. The fragment stops observing cloud sync with its view.
     */
    override fun onDestroyView() {
        log.info("AdminUserFragment-> onDestroyView")
        AppData.mCloudSyncObservers.remove(this)
        super.onDestroyView()
        binding = null
        cleanScreen()
    }

    /**
     * Resets the form on every back press and returns false to the caller.
     */
    override fun onBackPressed(): Boolean {
        cleanScreen()
        return false
    }

    /**
     * Sends smsMsg to the user's phone through the option stored in AppData.selectedSmsOption: the
     * gateway, WhatsApp or the device's SMS app. The gateway path first needs a verified cash
     * register, a counter within the limit and a matching country code. Any other option value
     * does nothing.
     */
    fun configSmsOps(user: User, smsMsg: String) {
        logger.method("configSmsOps", "start", false)
        if (AppData.selectedSmsOption == Constants.SMSOption.NETGSM.code) {
            logger.method("configNetGsmOps", "start", false)
            if (AppData.isCashRegisterSMSVerified) {
                // Sending is refused once smsCount is above SMS_LIMIT, so a count equal to the
                // limit still sends once. With a limit of 100 and a count of 100, the message is
                // sent and 101 is stored, and the next try is refused.
                if (AppData.smsCount > AppData.SMS_LIMIT) {
                    // The refusal text depends on whether the flavor belongs to the BUPOS family.
                    if (Constants.FlavorType.BUPOS.description == "buposPlay" || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {
                        GuiUtil.showAlert(requireActivity(), LoginActivity.getStringResources().getString(R.string.smscounterrormarketpos))
                    } else {
                        GuiUtil.showAlert(requireActivity(), LoginActivity.getStringResources().getString(R.string.smscounterror))
                    }

                } else {
                    // The gateway accepts only the country code "90"; any other value, including
                    // null, shows an error.
                    if (user.country_code != "90") {
                        if (Constants.FlavorType.BUPOS.description == "buposPlay" || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {
                            GuiUtil.showAlert(requireActivity(), LoginActivity.getStringResources().getString(R.string.netgsmerrormarketpos))
                        } else {
                            GuiUtil.showAlert(requireActivity(), LoginActivity.getStringResources().getString(R.string.netgsmerror))
                        }
                    } else {
                        // The counter is raised and saved before the task starts, so a send that
                        // later fails still counts.
                        AppData.smsCount = AppData.smsCount + 1
                        (settingsService as SettingsServiceImpl).insertOrUpdate(
                            "CASH_REGISTER_SMS_COUNT ",
                            AppData.smsCount.toString()
                        )
                        val smsTask = SmsUtil.AsyncTaskNetGSM(smsMsg, user.phone, requireActivity())
                        smsTask.execute()
                    }
                }
            } else {
                GuiUtil.showAlert(requireActivity(), LoginActivity.getStringResources().getString(R.string.settingsalertsms3))
            }
        } else if (AppData.selectedSmsOption == Constants.SMSOption.WHATSAPP.code) {
            logger.method("configWhatsAppSmsOps", "start", false)
            // The message is URL-encoded as UTF-8, and the number is "+" followed by the country
            // code and the phone. If encoding fails, the intent has no data when it is started.
            val mIntent = Intent(Intent.ACTION_VIEW)
            try {
                val encodedString = URLEncoder.encode(smsMsg, "UTF-8")
                val uri = Uri.parse(
                    "http://api.whatsapp.com" +
                            "/send?phone=" + "+" + user.country_code + user.phone + "&text=" + encodedString
                )
                mIntent.data = uri
            } catch (e: UnsupportedEncodingException) {
                logger.recordException(
                    "configWhatsAppSmsOps",
                    Util.getErrorMsg(e), e
                )
            }
            try {
                requireActivity().startActivity(mIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    requireContext(),
                    LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG
                ).show()
                log.error(e.message)
            }
        } else if (AppData.selectedSmsOption == Constants.SMSOption.DEVICE.code) {
            logger.method("configDeviceSmsOps", "start", false)
            // Without device SMS support (AppData.issupportsms false), the user sees nosupportsms
            // and no intent is built.
            if (AppData.issupportsms) {
                try {
                    val sendIntent = Intent(Intent.ACTION_SENDTO)
                    // The recipient goes in the smsto: address (and the "address" extra), the
                    // prefilled text in the "sms_body" and standard text extras.
                    sendIntent.data = Uri.parse("smsto:" + Uri.encode("+" + user.country_code + user.phone))
                    sendIntent.putExtra("address", "+" + user.country_code + user.phone)
                    sendIntent.putExtra("sms_body", smsMsg)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, smsMsg)
                    val defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(requireContext())
                    if (defaultSmsPackageName != null) { // Can be null when there is no default; the user then picks any app supporting this intent
                        sendIntent.setPackage(defaultSmsPackageName)
                    }
                    try {
                        requireActivity().startActivity(sendIntent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            requireContext(),
                            LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                            Toast.LENGTH_LONG
                        ).show()
                        log.error(e.message)
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        context,
                        LoginActivity.getStringResources().getString(R.string.pocketOrdermsgError),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    context,
                    LoginActivity.getStringResources().getString(R.string.nosupportsms),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Builds the default authorization rows for a user that was just inserted, based on the flavor
     * family and the role, then inserts them one by one. A ReposException on one row is logged and
     * the others still go in; any other exception goes back to the caller. Roles without a branch
     * get no rows: kitchen and courier in every flavor, and waiter in the BUPOS family.
     */
    fun selectAuthsForNewUser(newUser: User) {
        logger.method("selectAuthsForNewUser", "start", false)
        val userAuthList = ArrayList<User_Auth>()
        // REPOS family: admins and service users get 16 codes, all granted, including the three
        // table-order print settings.
        if ("buposPlay" == Constants.FlavorType.REPOS.description || "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description) {
            if ((newUser.roleCode == Constants.RoleCode.ADMIN.description || (newUser.roleCode
                        == Constants.RoleCode.SERVICE.description))
            ) {
                userAuthList.add(
                    User_Auth(
                        0L,
                        newUser.id,
                        Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.CANCEL_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EDIT_TABLE_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DISCOUNT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.STOCK_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REPORT_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EXPENSE_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DAY_END_PASSWORD.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DOUBLE_PRINT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                        1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code, 1
                    )
                )
            } else if (newUser.roleCode
                == Constants.RoleCode.CASH_REGISTER.description
            ) {
                // Cash register defaults: the same 16 codes as admin, with CANCEL_ORDERS,
                // CANCEL_TABLE_ORDERS, DISCOUNT and REPORT_REVIEW denied (0).
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.CANCEL_ORDERS.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EDIT_TABLE_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DISCOUNT.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.STOCK_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REPORT_REVIEW.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EXPENSE_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DAY_END_PASSWORD.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DOUBLE_PRINT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                        1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code, 1
                    )
                )
            } else if (newUser.roleCode
                == Constants.RoleCode.WAITER.description
            ) {
                // Waiter defaults: 15 rows. Cancelling, discount, DOUBLE_PRINT and DIRECT_PRINT
                // are denied; REVIEW_OTHER_USERS_ORDERS and RECEIVE_PAYMENT are granted; there are
                // no stock, report, expense or day-end rows.
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.CANCEL_ORDERS.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EDIT_TABLE_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DISCOUNT.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DOUBLE_PRINT.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                        1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.RECEIVE_PAYMENT.code, 1
                    )
                )
            }
        } else if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
            // BUPOS family: 11 codes without the table-order ones, all granted to admins and
            // service users.
            if ((newUser.roleCode == Constants.RoleCode.ADMIN.description || (newUser.roleCode
                        == Constants.RoleCode.SERVICE.description))
            ) {
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.CANCEL_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DISCOUNT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.STOCK_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REPORT_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EXPENSE_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DAY_END_PASSWORD.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DOUBLE_PRINT.code, 1
                    )
                )
            } else if (newUser.roleCode
                == Constants.RoleCode.CASH_REGISTER.description
            ) {
                // Cash register in the BUPOS family: the same 11 codes with CANCEL_ORDERS,
                // DISCOUNT and REPORT_REVIEW denied.
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.CANCEL_ORDERS.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DISCOUNT.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.STOCK_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.REPORT_REVIEW.code, 0
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.EXPENSE_REVIEW.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DAY_END_PASSWORD.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                    )
                )
                userAuthList.add(
                    User_Auth(
                        0L, newUser.id,
                        Constants.UserAuthorizations.DOUBLE_PRINT.code, 1
                    )
                )
            }
        }

        // Rows are inserted in list order, each with its own catch, so one rejected row does not
        // stop the others.
        for (userAuth in userAuthList) {
            try {
                (userService as UserServiceImpl).insertAuth(userAuth, Constants.DataOperationAction.LOCALDB.action)
            } catch (reposException: ReposException) {
                logger.recordException("selectAuthsForNewUser", Util.getErrorMsg(reposException), reposException)
            }

        }
    }

    /**
     * Adjusts the authorization rows of the user at userIdUpdate for a change from tempUser's role
     * to selectedRoleCodeMain. The branches are tested in order: waiter to cash register and cash
     * register to waiter get their narrow swaps before the general "into waiter" and "into cash
     * register" branches. Leaving cash register or waiter for any other role deletes all of
     * userSelected's rows. Equal codes and other changes do nothing.
     */
    fun selectAuthsForUpdateUser(
        selectedRoleCodeMain: Int,
        tempUser: User
    ) {
        logger.method("selectAuthsForUpdateUser", "start", false)
        val list = ArrayList<User_Auth>()
        // Waiter to cash register removes the two waiter-only rows and grants the four
        // cash-register-only ones; the shared rows stay as they are.
        if (tempUser.roleCode == Constants.RoleCode.WAITER.description && (selectedRoleCodeMain == Constants.RoleCode.CASH_REGISTER.description)) {
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate, Constants.UserAuthorizations.DIRECT_PRINT.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.STOCK_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.REPORT_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.EXPENSE_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.DAY_END_PASSWORD.code, 1
                )
            )
            for (uA in list) {
                try {
                    (userService as UserServiceImpl).insertAuth(uA, Constants.DataOperationAction.LOCALDB.action)
                } catch (reposException: ReposException) {
                    logger.recordException(
                        "selectAuthsForUpdateUser",
                        Util.getErrorMsg(reposException), reposException
                    )
                }
            }
        } else if ((tempUser.roleCode == Constants.RoleCode.CASH_REGISTER.description) && (selectedRoleCodeMain == Constants.RoleCode.WAITER.description)) {
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.STOCK_REVIEW.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.REPORT_REVIEW.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.EXPENSE_REVIEW.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.DAY_END_PASSWORD.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            // Into waiter, DIRECT_PRINT follows the isWaiterCanDirectPrint setting: exactly "true"
            // grants it, and null or any other text writes 0.
            if (!((settingsService as SettingsServiceImpl).getValue("isWaiterCanDirectPrint") == null) && (settingsService as SettingsServiceImpl).getValue(
                    "isWaiterCanDirectPrint"
                ) == "true"
            ) {
                list.add(
                    User_Auth(
                        0L, userIdUpdate,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 1
                    )
                )
            } else {
                list.add(
                    User_Auth(
                        0L, userIdUpdate,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 0
                    )
                )
            }
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.code, 1
                )
            )
            for (uA in list) {
                try {
                    (userService as UserServiceImpl).insertAuth(uA, Constants.DataOperationAction.LOCALDB.action)
                } catch (reposException: ReposException) {
                    logger.recordException(
                        "selectAuthsForUpdateUser",
                        Util.getErrorMsg(reposException), reposException
                    )
                }
            }
        } else if ((tempUser.roleCode != Constants.RoleCode.WAITER.description) && (selectedRoleCodeMain == Constants.RoleCode.WAITER.description)) {
            // From any other role into waiter, the full waiter set is inserted without deleting
            // existing rows first. Unlike the new-user defaults, cancelling, discount and
            // DOUBLE_PRINT are granted here.
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.CANCEL_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EDIT_TABLE_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DISCOUNT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DOUBLE_PRINT.code, 1
                )
            )
            if (!((settingsService as SettingsServiceImpl).getValue("isWaiterCanDirectPrint") == null) && (settingsService as SettingsServiceImpl).getValue(
                    "isWaiterCanDirectPrint"
                ) == "true"
            ) {
                list.add(
                    User_Auth(
                        0L, userIdUpdate,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 1
                    )
                )
            } else {
                list.add(
                    User_Auth(
                        0L, userIdUpdate,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 0
                    )
                )
            }
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code, 1
                )
            )
            for (uA in list) {
                try {
                    (userService as UserServiceImpl).insertAuth(uA, Constants.DataOperationAction.LOCALDB.action)
                } catch (reposException: ReposException) {
                    logger.recordException(
                        "selectAuthsForUpdateUser",
                        Util.getErrorMsg(reposException), reposException
                    )
                }
            }
        } else if ((tempUser.roleCode != Constants.RoleCode.CASH_REGISTER.description) && (selectedRoleCodeMain == Constants.RoleCode.CASH_REGISTER.description)) {
            // From any other role into cash register, all 16 cash register codes are inserted as
            // granted.
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.CANCEL_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EDIT_TABLE_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DISCOUNT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.STOCK_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.REPORT_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EXPENSE_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DAY_END_PASSWORD.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DOUBLE_PRINT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code, 1
                )
            )
            for (uA in list) {
                try {
                    (userService as UserServiceImpl).insertAuth(uA, Constants.DataOperationAction.LOCALDB.action)
                } catch (reposException: ReposException) {
                    logger.recordException(
                        "selectAuthsForUpdateUser",
                        Util.getErrorMsg(reposException), reposException
                    )
                }
            }
        } else if (((tempUser.roleCode == Constants.RoleCode.CASH_REGISTER.description) || (tempUser.roleCode
                    == Constants.RoleCode.WAITER.description)) && ((selectedRoleCodeMain != Constants.RoleCode.CASH_REGISTER.description) && (selectedRoleCodeMain != Constants.RoleCode.WAITER.description))
        ) {
            (userService as UserServiceImpl).deleteUserAuth(
                userSelected!!.id,
                Constants.DataOperationAction.LOCALDB.action
            )
        }
    }

    /**
     * Single-user version of the role-change adjustment. The old role comes from userSelected,
     * which must be non-null, and the new role from the spinner text, resolved again by
     * getRoleCode in each test. The branch order and the row sets match the two-argument version.
     */
    fun selectAuthsForUpdateUser() {
        logger.method("selectAuthsForUpdateUser", "start", false)
        val list = ArrayList<User_Auth>()
        if ((userSelected!!.roleCode == Constants.RoleCode.WAITER.description) && ((this.userService as UserServiceImpl).getRoleCode(
                spnRole
                    .selectedItem
                    .toString()
            ) == Constants.RoleCode.CASH_REGISTER.description)
        ) {
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate, Constants.UserAuthorizations.DIRECT_PRINT.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.STOCK_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.REPORT_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.EXPENSE_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.DAY_END_PASSWORD.code, 1
                )
            )
            for (uA in list) {
                try {
                    (userService as UserServiceImpl).insertAuth(uA, Constants.DataOperationAction.LOCALDB.action)
                } catch (reposException: ReposException) {
                    logger.recordException(
                        "selectAuthsForUpdateUser",
                        Util.getErrorMsg(reposException), reposException
                    )
                }
            }
        } else if ((userSelected!!.roleCode == Constants.RoleCode.CASH_REGISTER.description) && ((this.userService as UserServiceImpl).getRoleCode(
                spnRole
                    .selectedItem
                    .toString()
            ) == Constants.RoleCode.WAITER.description)
        ) {
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.STOCK_REVIEW.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.REPORT_REVIEW.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.EXPENSE_REVIEW.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            (userService as UserServiceImpl).deleteUserAuth(
                userIdUpdate,
                Constants.UserAuthorizations.DAY_END_PASSWORD.code,
                Constants.DataOperationAction.LOCALDB.action
            )
            // Into waiter from cash register, DIRECT_PRINT again follows the
            // isWaiterCanDirectPrint setting, and REVIEW_OTHER_USERS_ORDERS is granted.
            if (!((settingsService as SettingsServiceImpl).getValue("isWaiterCanDirectPrint") == null) && (settingsService as SettingsServiceImpl).getValue(
                    "isWaiterCanDirectPrint"
                ) == "true"
            ) {
                list.add(
                    User_Auth(
                        0L, userIdUpdate,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 1
                    )
                )
            } else {
                list.add(
                    User_Auth(
                        0L, userIdUpdate,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 0
                    )
                )
            }
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.code, 1
                )
            )
            for (uA in list) {
                try {
                    (userService as UserServiceImpl).insertAuth(uA, Constants.DataOperationAction.LOCALDB.action)
                } catch (reposException: ReposException) {
                    logger.recordException(
                        "selectAuthsForUpdateUser",
                        Util.getErrorMsg(reposException), reposException
                    )
                }
            }
        } else if ((userSelected!!.roleCode != Constants.RoleCode.WAITER.description) && ((this.userService as UserServiceImpl).getRoleCode(
                spnRole
                    .selectedItem
                    .toString()
            ) == Constants.RoleCode.WAITER.description)
        ) {
            // Into waiter from any role other than cash register, the full waiter set is inserted
            // on top of the existing rows.
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.CANCEL_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EDIT_TABLE_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DISCOUNT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DOUBLE_PRINT.code, 1
                )
            )
            if (!((settingsService as SettingsServiceImpl).getValue("isWaiterCanDirectPrint") == null) && (settingsService as SettingsServiceImpl).getValue(
                    "isWaiterCanDirectPrint"
                ) == "true"
            ) {
                list.add(
                    User_Auth(
                        0L, userIdUpdate,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 1
                    )
                )
            } else {
                list.add(
                    User_Auth(
                        0L, userIdUpdate,
                        Constants.UserAuthorizations.DIRECT_PRINT.code, 0
                    )
                )
            }
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code, 1
                )
            )
            for (uA in list) {
                try {
                    (userService as UserServiceImpl).insertAuth(uA, Constants.DataOperationAction.LOCALDB.action)
                } catch (reposException: ReposException) {
                    logger.recordException(
                        "selectAuthsForUpdateUser",
                        Util.getErrorMsg(reposException), reposException
                    )
                }
            }
        } else if ((userSelected!!.roleCode != Constants.RoleCode.CASH_REGISTER.description) && ((this.userService as UserServiceImpl).getRoleCode(
                spnRole
                    .selectedItem
                    .toString()
            ) == Constants.RoleCode.CASH_REGISTER.description)
        ) {
            // Into cash register from any role other than waiter, the full set of 16 codes is
            // inserted as granted.
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.CANCEL_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EDIT_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EDIT_TABLE_ORDERS.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DISCOUNT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.STOCK_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.REPORT_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.EXPENSE_REVIEW.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DAY_END_PASSWORD.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.MANUAL_PRINT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.DOUBLE_PRINT.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L, userIdUpdate,
                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code, 1
                )
            )
            list.add(
                User_Auth(
                    0L,
                    userIdUpdate, Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code, 1
                )
            )
            for (uA in list) {
                try {
                    (userService as UserServiceImpl).insertAuth(uA, Constants.DataOperationAction.LOCALDB.action)
                } catch (reposException: ReposException) {
                    logger.recordException(
                        "selectAuthsForUpdateUser",
                        Util.getErrorMsg(reposException), reposException
                    )
                }
            }
        } else if (((userSelected!!.roleCode == Constants.RoleCode.CASH_REGISTER.description) || (userSelected!!.roleCode
                    == Constants.RoleCode.WAITER.description)) && ((this.userService as UserServiceImpl).getRoleCode(
                spnRole
                    .selectedItem
                    .toString()
            ) != Constants.RoleCode.CASH_REGISTER.description) && ((this.userService as UserServiceImpl).getRoleCode(
                spnRole
                    .selectedItem
                    .toString()
            ) != Constants.RoleCode.WAITER.description)
        ) {
            (userService as UserServiceImpl).deleteUserAuth(
                userSelected!!.id,
                Constants.DataOperationAction.LOCALDB.action
            )
        }
    }

    /**
     * Confirmation dialog for actions on one user. "delete" removes the user's authorization rows,
     * the user and its license row. Any other status saves the form the same way as the direct
     * update path, including the password reset choice, the role-change authorization rows and the
     * license row.
     */
    fun checkForUserProcess(user: User?, status: String) {
        logger.method("checkForUserProcess", "start", false)
        val aldbuilder = AlertDialog.Builder(
            context,
            R.style.AlertDialogTheme
        )
        val view_alert = layoutInflater.inflate(R.layout.dialog_2button, null)
        aldbuilder.setView(view_alert)
        val txtMessage = view_alert.findViewById<TextView>(R.id.txtMessage)
        val btnOk = view_alert.findViewById<Button>(R.id.confirm_button)
        val btnCancel = view_alert.findViewById<Button>(R.id.cancel_button)
        btnOk.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
        txtMessage.text = LoginActivity.getStringResources().getString(R.string.userProcessAlert)
        val alertDialog = aldbuilder.create()
        // The dialog closes and the screen resets only after the work succeeds. An exception is
        // logged and leaves the dialog open.
        btnOk.setOnClickListener {
            try {
                if (status == "delete") {
                    (userService as UserServiceImpl).deleteUserAuth(
                        user!!.id,
                        Constants.DataOperationAction.LOCALDB.action
                    )
                    (userService as UserServiceImpl).delete(
                        user!!.id,
                        Constants.DataOperationAction.LOCALDB.action
                    )
                    val userLicenseTempForDelete = userLicenseService.getUserLicenseByUserId(user!!.id)
                    if (userLicenseTempForDelete != null) {
                        userLicenseService.delete(
                            userLicenseTempForDelete,
                            Constants.DataOperationAction.LOCALDB.action
                        )
                    }
                } else {
                    // The enabled state, role, phone and picker country are read from the form
                    // when the user confirms, not when the update was first requested.
                    val enable = if (cbxUserEnable.isChecked) 1 else 0
                    val roleCode = (userService as UserServiceImpl).getRoleCode(
                        spnRole.selectedItem.toString()
                    )
                    val phoneNumber = txtPhone.text.toString().replace("[^0-9]".toRegex(), "")
                    if (cbcResetPassword.isChecked) {
                        (userService as UserServiceImpl).update(
                            User(
                                userIdUpdate, txtUserName.text.toString(), "", roleCode, enable,
                                phoneNumber, ccp.selectedCountryCode,
                                txtUserMail.text.toString().replace(" ", "")
                            ),
                            true,
                            Constants.DataOperationAction.LOCALDB.action
                        )
                    } else {
                        (userService as UserServiceImpl).update(
                            User(
                                userIdUpdate, txtUserName.text.toString(),
                                userSelected!!.password, roleCode, enable,
                                phoneNumber, ccp.selectedCountryCode,
                                txtUserMail.text.toString().replace(" ", "")
                            ),
                            false,
                            Constants.DataOperationAction.LOCALDB.action
                        )
                    }
                    selectAuthsForUpdateUser()
                    insertUpdateNewLicenseForNewUser(
                        (this.userService as UserServiceImpl).getUser(
                            userIdUpdate
                        )
                    )
                }
                alertDialog.dismiss()
                cleanScreen()
                if (mViewPager.adapter != null) {
                    mViewPager.adapter!!.notifyDataSetChanged()
                }
            } catch (e: Throwable) {
                logger.recordException("checkForUserProcess", Util.getErrorMsg(e), e)
            }
        }
        btnCancel.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Returns true and shows an alert for each conflict found. A name conflict stops at the first
     * match, but every mail conflict adds its own alert, so several alerts can stack.
     */
    fun isUserExist(userName: String, userMail: String): Boolean {
        logger.method("isUserExist", "start", false)
        val userList = (userService as UserServiceImpl).userList as ArrayList<User?>
        val selectedRoleCode = (userService as UserServiceImpl).getRoleCode(
            spnRole
                .selectedItem.toString()
        )
        var isExist = false
        for (user in userList) {
            // The input name is trimmed and compared to the stored name ignoring case, among users
            // with the spinner's role code.
            if (user != null && (user.username != null) && (userName.trim { it <= ' ' }
                    .equals(user.username, ignoreCase = true)) && (user.roleCode == selectedRoleCode)
            ) {
                GuiUtil.showAlert(
                    activity,
                    getString(
                        R.string.UserManagement_Alert1,
                        userName,
                        if (user.role != null) user.role
                            .trim { it <= ' ' } else ""
                    )
                )
                isExist = true
                break
            }
        }
        // Mail conflicts are searched within selectedRole's users, matched by display name. An
        // empty mail never conflicts.
        if (selectedRole == Constants.Role.WAITER.description) {
            for (addUser in (userService as UserServiceImpl).waiterUserList as ArrayList<User>) {
                if (userMail
                        .equals(addUser.mail, ignoreCase = true) && userMail != ""
                ) {
                    GuiUtil.showAlert(
                        activity,
                        getString(R.string.userMailError)
                    )
                    isExist = true
                }
            }
        } else if (selectedRole
            == Constants.Role.KITCHEN.description
        ) {
            for (addUser in (userService as UserServiceImpl).kitchenUserList as ArrayList<User>) {
                if (userMail
                        .equals(addUser.mail, ignoreCase = true) && userMail != ""
                ) {
                    GuiUtil.showAlert(
                        activity,
                        getString(R.string.userMailError)
                    )
                    isExist = true
                }
            }
        } else if (selectedRole
            == Constants.Role.SERVICE.description
        ) {
            for (addUser in (userService as UserServiceImpl).getUserList(
                Constants.RoleCode.SERVICE.description
            ) as ArrayList<User>) {
                if (userMail
                        .equals(addUser.mail, ignoreCase = true) && userMail != ""
                ) {
                    GuiUtil.showAlert(
                        activity,
                        getString(R.string.userMailError)
                    )
                    isExist = true
                }
            }
        } else if (selectedRole == Constants.Role.ADMIN.description) {
            for (addUser in (userService as UserServiceImpl).getUserList(
                Constants.RoleCode.ADMIN.description
            ) as ArrayList<User>) {
                if (userMail
                        .equals(addUser.mail, ignoreCase = true) && userMail != ""
                ) {
                    GuiUtil.showAlert(
                        activity,
                        getString(R.string.userMailError)
                    )
                    isExist = true
                }
            }
        } else if (selectedRole == Constants.Role.CASH_REGISTER.description) {
            for (addUser in (userService as UserServiceImpl).getUserList(
                Constants.RoleCode.CASH_REGISTER.description
            ) as ArrayList<User>) {
                if (userMail.equals(addUser.mail, ignoreCase = true) && userMail != ""
                ) {
                    GuiUtil.showAlert(
                        activity,
                        getString(R.string.userMailError)
                    )
                    isExist = true
                }
            }
        } else if (selectedRole == Constants.Role.COURIER.description) {
            for (addUser in (userService as UserServiceImpl).getUserList(
                Constants.RoleCode.COURIER.description
            ) as ArrayList<User>) {
                if (userMail.equals(addUser.mail, ignoreCase = true) && userMail != ""
                ) {
                    GuiUtil.showAlert(
                        activity,
                        getString(R.string.userMailError)
                    )
                    isExist = true
                }
            }
        }
        return isExist
    }

    /**
     * Tries the link in the Play Store app first and returns on success. If that app is missing it
     * retries with any app that can open the link, and shows ue_play_not_available when none can.
     * Any other error is logged and shows the same message.
     */
    fun openGooglePlayPage(googlePlayUrl: String) {
        logger.method("openGooglePlayPage", "start", false)
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW).setData(Uri.parse(googlePlayUrl))
        try {
            startActivity(
                Intent(myAppLinkToMarket)
                    .setPackage("com.android.vending")
            )
            return
        } catch (ex: ActivityNotFoundException) {
            // No Play Store app; fall back to any app that can open the link
            try {
                startActivity(myAppLinkToMarket)
            } catch (others: ActivityNotFoundException) {
                Toast.makeText(context, R.string.ue_play_not_available, Toast.LENGTH_LONG).show()
            }
        } catch (e: Throwable) {
            logger.recordException("openGooglePlayPage", Util.getErrorMsg(e), e)
            Toast.makeText(context, R.string.ue_play_not_available, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * log writes through SLF4J. logger is the app's LoggerUtil, used here for method traces, click
     * logs and recorded exceptions.
     */
    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(UserManagementFragment::class.java)

        @JvmField
        val logger = LoggerUtil(UserManagementFragment::class.java)
    }
}
