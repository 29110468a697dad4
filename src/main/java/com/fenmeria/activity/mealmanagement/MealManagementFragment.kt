/*
 * Manages meals by category: one ViewPager page per meal category, a header row that switches
 * between the tabs and a search field, and dialogs for adding, renaming and deleting categories
 * and for changing or deleting many meals at once. Meals ticked on the pages reach onDataChanged
 * through the observer lists in AppData and collect in AppData.delOperations. The floating
 * button's tag switches it between opening MealDetailActivity ("Add") and opening the bulk dialog.
 * A confirmed bulk action runs in operationAllMeals on a worker thread, which posts its progress
 * code to MealManagementHandler, and the handler then resets the selection on its own looper.
 * onCreate must run first to inject services and build mTabs, onCreateView binds the views, and
 * onViewCreated creates pagerAdapter, which cancelScreen and unSelect need.
 */
package com.fenmeria.activity.mealmanagement

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.fenmeria.activity.KitchenUserActivity.KitchenFragmentPagerAdapter
import com.fenmeria.activity.LoginActivity
import com.fenmeria.adminObservers.AdminDelObserver
import com.fenmeria.adminObservers.AdminObserver
import com.fenmeria.adminObservers.DragCategoryOperationObserver
import com.fenmeria.cashObserver.CloudSyncObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.MealCategory
import com.fenmeria.services.MealCategoryServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.UnitTypeServiceImpl
import com.fenmeria.util.DecimalDigitsInputFilter
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.SlidingTabLayout
import com.fenmeria.util.Util
import com.fenmeria.util.configureTvBasedOnSelectedValue

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.TimeZone

import jxl.biff.drawing.Chart

import org.slf4j.LoggerFactory

/**
 * Implements the observer interfaces so rows, category drags and cloud sync can call back into the
 * screen. onCreateView clears each matching AppData observer list and adds this instance, so only
 * the newest instance receives these callbacks.
 */
class MealManagementFragment : Fragment(), AdminObserver, AdminDelObserver, DragCategoryOperationObserver,
    IOnBackPressed, CloudSyncObserver {
    /**
     * Views bound in onCreateView. They are lateinit, so any use before that, for example from a
     * callback that arrives too early, throws UninitializedPropertyAccessException.
     */
    lateinit var llslideLayoutSearch: LinearLayout
    lateinit var llslide: LinearLayout
    lateinit var llsearch: LinearLayout
    lateinit var llSettings: LinearLayout
    lateinit var fabAdd: FloatingActionButton
    lateinit var chkBoxSelectAllItems: CheckBox
    lateinit var imBtnChangeView: ImageButton
    lateinit var llcardOrList: LinearLayout
    lateinit var lladdsearch: LinearLayout
    lateinit var llcancelsearch: LinearLayout
    /**
     * Created in onViewCreated. unSelect, cancelScreen, onResume, the select-all box and the
     * search controls call notifyDataSetChanged on it so the pages are made again with the current
     * selection and search state.
     */
    lateinit var pagerAdapter: KitchenFragmentPagerAdapter
    /**
     * One entry per meal category, filled only in onCreate in the service's position order.
     * pagerPosition indexes it, and its titles are the names passed to mealCategoryService.getId.
     */
    val mTabs = ArrayList<SamplePagerItem>()
    /**
     * True while the header shows the tabs with the search collapsed; the search icon then expands
     * the search field instead of searching. createSlidingView sets it to true and the first tap
     * on the search icon sets it to false.
     */
    var isSearchOrSlide = false
    /**
     * The selection counter views, always updated together through configureTvBasedOnSelectedValue
     * with the number of selected meals, or 0 after a reset.
     */
    lateinit var imgSelection: ImageView
    lateinit var txtSelectedDeleteMeal: TextView
    lateinit var edtSearch: EditText
    /**
     * Name of the category on the current page. It is set on each page change and defaults to the
     * first tab in onCreateView and in the settings dialog. The rename and delete dialogs act on
     * this name.
     */
    var selectedMealCategoryName: String? = null
    lateinit var tvMealName: TextView

    lateinit var unitTypeService: UnitTypeServiceImpl
    /**
     * Set by operationAllMeals before its worker starts; the worker advances it per meal and
     * MealManagementHandler dismisses it when the worker posts its code.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Receives the DELALLMEALS or UPDATEALLMEALS code once a bulk worker finishes, so the
     * selection and views are reset on the handler's looper and not on the worker thread.
     */
    val handler: MealManagementHandler = MealManagementHandler(this)
    lateinit var orderService: OrderService
    lateinit var mealCategoryService: MealCategoryServiceImpl

    lateinit var mealService: MealService

    /**
     * Drops the whole selection and returns the screen to add mode. Unticking chkBoxSelectAllItems
     * fires its listener only if the box was ticked, and that listener also clears delOperations;
     * the explicit clear below covers the case where the box was already unticked. Called on back
     * press, when the view is destroyed, after category changes and when cloud sync reports meal
     * or category changes.
     */
    fun cancelScreen() {
        AppData.allCheckedDelete = false
        AppData.selectedCheckedDelete = false
        unSelect()
        chkBoxSelectAllItems.isChecked = false
        AppData.delOperations.clear()
        configureTvBasedOnSelectedValue(imgSelection, txtSelectedDeleteMeal, 0)
        if (AppData.delOperations.size == 0) {
            fabAdd.tag = "Add"
            fabAdd.setImageDrawable(
                LoginActivity.getStringResources().getDrawable(R.drawable.icon_add_fab_black, MainApplication.appContext!!.theme)
            )
            fabAdd.backgroundTintList = ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        }
    }

    //btnOpenSearch
    fun createSlidingView() {
        // Puts the header back into its collapsed state, with settings, tabs, the search box and
        // the card/list switch in that order. Widths are 0 with weights, so the space is split by
        // weight: settings 1.25, tabs 7.75, search box 1. Inside the search box only the
        // open-search icon has weight (10), so the text field and the cancel icon get no width.
        // llcardOrList keeps the layout params it already has.
        llslideLayoutSearch.removeAllViews()
        llslideLayoutSearch.addView(llSettings)
        llslideLayoutSearch.addView(llslide)
        llslideLayoutSearch.addView(llsearch)
        llslideLayoutSearch.addView(llcardOrList)
        isSearchOrSlide = true

        var params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT, 1.25f
        )
        llSettings.layoutParams = params
        params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT, 7.75f
        )
        llslide.layoutParams = params
        params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT, 10f
        )
        lladdsearch.layoutParams = params
        params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT, 0f
        )
        edtSearch.layoutParams = params
        params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT, 0f
        )
        llcancelsearch.layoutParams = params
        params = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
        )
        llsearch.layoutParams = params


        // Once the watcher is attached, clearing a non-empty text also reaches
        // MealManagementSearchWatcher, which ends the search and refreshes the pages. The first
        // call, from onCreateView, runs before the watcher is attached, so there the lines below
        // do the reset alone.
        edtSearch.setText("")
        AppData.isSearching = false
        AppData.searchedOrderProductList.clear()
    }

    //btnAdd
    fun dialogConfirm(progressType: Int, orderList: List<Meal>) {
        // Asks for confirmation before a bulk action on orderList. The message is the update text
        // for UPDATEALLMEALS and the delete text for every other code. OK passes the same code to
        // operationAllMeals, which acts only on DELALLMEALS and UPDATEALLMEALS; Cancel only closes
        // the dialog.
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(dialogView)
        val dialogMsg = dialogView.findViewById<TextView>(R.id.txtMessage)
        val btnOK = dialogView.findViewById<Button>(R.id.confirm_button)
        val btnCancel = dialogView.findViewById<Button>(R.id.cancel_button)
        btnOK.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
        if (progressType == Constants.ProgressType.UPDATEALLMEALS.code) {
            dialogMsg.text = LoginActivity.getStringResources().getString(R.string.alertmultiupdate)
        } else {
            dialogMsg.text = LoginActivity.getStringResources().getString(R.string.alertmultidelete)
        }
        val alert = builder.create()
        btnOK.setOnClickListener {
            alert.dismiss()
            operationAllMeals(progressType, orderList)
        }
        btnCancel.setOnClickListener {
            alert.dismiss()
        }
        alert.show()
    }

    /**
     * Updates the selection counter and switches the FAB to "Delete" once something is selected.
     * With isHeaderCheckbox, the counter shows the category total from getTableSizeByCategory
     * instead of the list size.
     */
    fun displayMealListAfterMultiDeletion(isHeaderCheckbox: Boolean) {
        // The try covers a pagerPosition outside mTabs and failures in the services. Such errors
        // are only logged, and when they occur before the counter is set, the counter and the
        // button keep their previous look.
        try {
            var posCategoryCount = AppData.delOperations.size.toLong()
            if (isHeaderCheckbox) {
                val tabName = mTabs[pagerPosition].mTitle.toString()
                val catId = mealCategoryService.getId(tabName)
                posCategoryCount = (mealService as MealServiceImpl).getTableSizeByCategory(catId).toLong()
            }
            configureTvBasedOnSelectedValue(imgSelection, txtSelectedDeleteMeal, posCategoryCount.toInt())
            // With an empty selection the button is left as it is; unSelect, cancelScreen and the
            // select-all listener are the ones that put it back into add mode.
            if (AppData.delOperations.size > 0) {
                fabAdd.tag = "Delete"
                fabAdd.setImageDrawable(
                    LoginActivity.getStringResources().getDrawable(R.drawable.delete, MainApplication.appContext!!.theme)
                )
                fabAdd.backgroundTintList =
                    ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            }
        } catch (e: Throwable) {
            log.error("displayMealList error. ", e)
        }
    }

    /**
     * Fills the service fields from the application component. A null component fails the !! and
     * throws. onCreate and onViewCreated both call this method, and both catch what it throws.
     */
    fun inject() {
        val appComponent = (AppData.mainApplication.component)!!
        mealCategoryService = appComponent.mealCategoryService
        appComponent.userService
        mealService = appComponent.mealService
        appComponent.propertyService
        unitTypeService = appComponent.unitTypeService
        appComponent.menuService
        orderService = appComponent.orderService
    }

    /**
     * Every back press clears the bulk selection, and the result is false every time.
     */
    override fun onBackPressed(): Boolean {
        cancelScreen()
        return false
    }

    /**
     * Builds the tabs once per instance: one SamplePagerItem per category in the order of
     * mealCategoryListWithPosition, all with the same indicator colour. The views do not exist
     * yet. pagerPosition is static, so it is set back to 0 and a new instance starts on the first
     * page. AppData.orderStack is emptied as well. A failure is recorded and leaves mTabs with
     * whatever was added before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            inject()
            val mealCategoryListWithPosition = mealCategoryService.mealCategoryListWithPosition
            for (index in mealCategoryListWithPosition.indices) {
                mTabs.add(
                    SamplePagerItem(
                        mealCategoryListWithPosition[index].categoryName, Color.rgb(0, 95, 158)
                    )
                )
            }
            AppData.orderStack.clear()
            pagerPosition = 0
        } catch (ex: Throwable) {
            logger.recordException("onCreate", Util.getErrorMsg(ex), ex)
        }
    }

    /**
     * Fades in on enter and fades out on exit, whatever transition or animation resource is
     * requested.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return AnimationUtils.loadAnimation(activity, if (enter) android.R.anim.fade_in else android.R.anim.fade_out)
    }

    /**
     * Binds the views and wires every control. Order matters: all lateinit views are bound before
     * createSlidingView uses them, and the search watcher is attached only after that call, so the
     * first clearing of the search text triggers no search. The whole body is in one try, so a
     * failure logs the error, shows a message and returns whatever view was inflated. That view
     * may be only partly wired, or null if inflating failed.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view: View? = null

        try {
            view = inflater.inflate(R.layout.fragment_meal_management, container, false)
            val btnSlideLayoutSettings = view.findViewById<ImageButton>(R.id.imgSettings)
            val btnOpenSearch = view.findViewById<ImageView>(R.id.searchImg)
            val btncancelSearch = view.findViewById<ImageView>(R.id.imgCancel)
            val btnEnableDisable = view.findViewById<TextView>(R.id.txtEnableDisable)
            val btnPrintable = view.findViewById<TextView>(R.id.txtPrintable)
            chkBoxSelectAllItems = view.findViewById(R.id.checkBoxSelectAllToBeDeleted)
            tvMealName = view.findViewById(R.id.tvMealName)
            llslideLayoutSearch = view.findViewById(R.id.llslideLayoutSearch)
            edtSearch = view.findViewById(R.id.tvSearchBarcode)
            txtSelectedDeleteMeal = view.findViewById(R.id.tvSelectedValue)
            imgSelection = view.findViewById(R.id.imgSelection)
            llslide = view.findViewById(R.id.llslide)
            llsearch = view.findViewById(R.id.llsearch)
            llSettings = view.findViewById(R.id.llSettings)
            imBtnChangeView = view.findViewById(R.id.imBtnChangeView)
            llcardOrList = view.findViewById(R.id.llcardOrList)

            lladdsearch = view.findViewById(R.id.llopensearch)
            llcancelsearch = view.findViewById(R.id.llcancelsearch)

            fabAdd = view.findViewById<View>(R.id.fabAdd) as FloatingActionButton

            // The mode stored in AppData decides the starting state. The button's tag holds the
            // current mode; its background is the list drawable in card mode and the view drawable
            // in list mode. In card mode the name, enable and printable headers are INVISIBLE, so
            // they keep their space in the layout.
            if (AppData.listOrCardMealFragment.equals(Constants.ListType.CARD.description)) {
                imBtnChangeView.background =
                    LoginActivity.getStringResources().getDrawable(R.drawable.list, MainApplication.appContext!!.theme)
                imBtnChangeView.tag = Constants.ListType.CARD.description
                tvMealName.visibility = View.INVISIBLE
                btnEnableDisable.visibility = View.INVISIBLE
                btnPrintable.visibility = View.INVISIBLE
            } else {
                imBtnChangeView.tag = Constants.ListType.LIST.description
                imBtnChangeView.background =
                    LoginActivity.getStringResources().getDrawable(R.drawable.view, MainApplication.appContext!!.theme)
                tvMealName.visibility = View.VISIBLE
                btnEnableDisable.visibility = View.VISIBLE
                btnPrintable.visibility = View.VISIBLE
            }
            // Flips between card and list mode, using the tag and not AppData to know the current
            // mode. It then stores the new mode and calls refreshScreen, which makes the views
            // again.
            imBtnChangeView.setOnClickListener { v: View? ->
                try {
                    val changeListOrCard: String
                    val tag = imBtnChangeView.tag.toString()
                    if (tag == Constants.ListType.CARD.description) {
                        imBtnChangeView.tag = Constants.ListType.LIST.description
                        imBtnChangeView.background =
                            LoginActivity.getStringResources().getDrawable(R.drawable.view, MainApplication.appContext!!.theme)
                        tvMealName.visibility = View.VISIBLE
                        btnEnableDisable.visibility = View.VISIBLE
                        btnPrintable.visibility = View.VISIBLE
                        changeListOrCard = Constants.ListType.LIST.description
                    } else {
                        imBtnChangeView.background =
                            LoginActivity.getStringResources().getDrawable(R.drawable.list, MainApplication.appContext!!.theme)
                        imBtnChangeView.tag = Constants.ListType.CARD.description
                        tvMealName.visibility = View.INVISIBLE
                        btnEnableDisable.visibility = View.INVISIBLE
                        btnPrintable.visibility = View.INVISIBLE
                        changeListOrCard = Constants.ListType.CARD.description
                    }
                    // Kept in AppData so the next onCreateView, run by refreshScreen or by a new
                    // instance, starts in this mode.
                    AppData.listOrCardMealFragment = changeListOrCard
                    refreshScreen()
                } catch (e: Throwable) {
                    log.error("imBtnChangeView error. " + Util.getErrorAndShowMsg(e, activity))
                }
            }
            // The button starts in add mode only when nothing is selected. With a selection left
            // over in AppData.delOperations its tag stays unset, and a tap then takes the bulk
            // branch below.
            if (AppData.delOperations.size == 0) {
                fabAdd.tag = "Add"
                fabAdd.setImageDrawable(
                    LoginActivity.getStringResources().getDrawable(R.drawable.icon_add_fab_black, MainApplication.appContext!!.theme)
                )
                fabAdd.backgroundTintList =
                    ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            }
            // The tag decides the action. "Add" opens MealDetailActivity with mealId -1 and needs
            // at least one category tab. Any other tag opens the bulk dialog, and only while
            // something is selected.
            fabAdd.setOnClickListener {
                if (fabAdd.tag == "Add") {
                    if (mTabs.size > 0) {
                        val bundle = Bundle()
                        bundle.putLong("mealId", -1)
                        // For a non-negative position this means pagerPosition < mTabs.size. For
                        // example, with 3 tabs position 2 passes (4 > 2 and 3 != 2) and the
                        // current tab's category id is sent; position 3 fails and no categoryId is
                        // put.
                        if (mTabs.size + 1 > pagerPosition && mTabs.size != pagerPosition) {
                            bundle.putLong(
                                "categoryId",
                                mealCategoryService.getId(mTabs[pagerPosition].mTitle.toString())
                            )
                        }
                        val mealDetailIntent = Intent(requireContext(), MealDetailActivity::class.java)
                        mealDetailIntent.putExtras(bundle)
                        requireActivity().startActivity(mealDetailIntent)

                    } else {
                        Toast.makeText(
                            requireContext(),
                            LoginActivity.getStringResources().getString(R.string.needcategory),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    if (AppData.delOperations.size > 0) {

                        // Bulk dialog for every meal in AppData.delOperations. Its buttons show
                        // the count, for example the delete text followed by (4) when four meals
                        // are selected.
                        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        val dialogView = layoutInflater.inflate(R.layout.fragment_meal_multi_operations, null)
                        builder.setView(dialogView)
                        val txtMealPrice: EditText = dialogView.findViewById(R.id.txtMealPrice)
                        val txtMealPurchasePriceStock: EditText = dialogView.findViewById(R.id.txtMealPurchasePriceStock)
                        val txtMealDiscountPrice: EditText = dialogView.findViewById(R.id.txtMealDiscountPrice)
                        val txtMealTime: EditText = dialogView.findViewById(R.id.txtMealTime)

                        val chkEnabled: CheckBox = dialogView.findViewById(R.id.chkEnabled)
                        val chkEnabledonline: CheckBox = dialogView.findViewById(R.id.chkEnabledonline)

                        val tvPrinter1: TextView = dialogView.findViewById(R.id.tvprinter1)
                        val chkPrinter1: CheckBox = dialogView.findViewById(R.id.chkPrinter1)
                        val chkPrinter2: CheckBox = dialogView.findViewById(R.id.chkPrinter2)

                        val spnMealCategory: Spinner = dialogView.findViewById(R.id.spnMealCategory1)
                        val spnUnitType: Spinner = dialogView.findViewById(R.id.spnUnitType)

                        val btnDelete: Button = dialogView.findViewById(R.id.btnDelete)
                        val btnUpdate: Button = dialogView.findViewById(R.id.btnUpdate)
                        val btnBack: Button = dialogView.findViewById(R.id.btnBack)

                        // Only on the BUPOS flavours does the first printer box get a different
                        // label.
                        if (BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS.description) || BuildConfig.FLAVOR.equals(
                                Constants.FlavorType.BUPOS_PLAY_STORE.description
                            )
                        ) {
                            tvPrinter1.setText(R.string.Printer_Cash_MarketPOS)
                        }
                        txtMealPrice.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(AppData.decimalDigits))
                        txtMealPurchasePriceStock.filters = arrayOf<InputFilter>(
                            DecimalDigitsInputFilter(
                                AppData.decimalDigits
                            )
                        )
                        txtMealDiscountPrice.filters = arrayOf<InputFilter>(
                            DecimalDigitsInputFilter(
                                AppData.decimalDigits
                            )
                        )
                        btnDelete.setText(LoginActivity.getStringResources().getString(R.string.delete) + "(" + AppData.delOperations.size + ")")
                        btnUpdate.setText(LoginActivity.getStringResources().getString(R.string.update) + "(" + AppData.delOperations.size + ")")
                        // Dimming and isActivated = false mark the text fields and spinners as
                        // untouched, but the update reads their contents and not isActivated. A
                        // non-empty field or a picked spinner entry is applied even though it
                        // stays dimmed.
                        txtMealPrice.alpha = 0.5f
                        txtMealPrice.isActivated = false
                        txtMealPrice.clearFocus()
                        txtMealPurchasePriceStock.alpha = 0.5f
                        txtMealPurchasePriceStock.isActivated = false
                        txtMealPurchasePriceStock.clearFocus()
                        txtMealDiscountPrice.alpha = 0.5f
                        txtMealDiscountPrice.isActivated = false
                        txtMealDiscountPrice.clearFocus()
                        txtMealTime.alpha = 0.5f
                        txtMealTime.isActivated = false
                        txtMealTime.clearFocus()
                        spnMealCategory.isActivated = false
                        spnMealCategory.alpha = 0.5f
                        spnUnitType.isActivated = false
                        spnUnitType.alpha = 0.5f

                        // Each box starts checked when at least one selected meal has the flag
                        // set; e.g. one enabled meal among five checks Enabled. It starts dimmed
                        // either way and is written only once tapped.
                        var enabled = false
                        var enabledonline = false
                        for (mealOp in AppData.delOperations) {
                            if (mealOp.enabled == 1) {
                                enabled = true
                            }
                            if (mealOp.online_enabled == 1) {
                                enabledonline = true
                            }
                        }
                        if (!enabled) {
                            chkEnabled.isChecked = false
                            chkEnabled.isActivated = false
                            chkEnabled.alpha = 0.5f
                        } else {
                            chkEnabled.alpha = 0.5f
                            chkEnabled.isChecked = true
                            chkEnabled.isActivated = false
                        }

                        if (!enabledonline) {
                            chkEnabledonline.isActivated = false
                            chkEnabledonline.isChecked = false
                            chkEnabledonline.alpha = 0.5f
                        } else {
                            chkEnabledonline.alpha = 0.5f
                            chkEnabledonline.isChecked = true
                            chkEnabledonline.isActivated = false
                        }
                        // The printer boxes keep the checked state from the layout. They are
                        // dimmed and count as untouched until tapped.
                        chkPrinter1.alpha = 0.5f
                        chkPrinter1.isActivated = false
                        chkPrinter2.alpha = 0.5f
                        chkPrinter2.isActivated = false

                        // Tapping a box undims it, and only then is its checked value written to
                        // every selected meal.
                        chkEnabled.setOnClickListener { v: View? ->
                            chkEnabled.alpha = 1f
                            chkEnabled.isActivated = true
                        }
                        chkEnabledonline.setOnClickListener { v: View? ->
                            chkEnabledonline.alpha = 1f
                            chkEnabledonline.isActivated = true
                        }
                        // Ticking one printer box unticks the other, so at most one is ticked,
                        // though both can end up unticked.
                        chkPrinter1.setOnClickListener { v: View? ->
                            chkPrinter1.alpha = 1f
                            chkPrinter1.isActivated = true
                            if (chkPrinter1.isChecked) {
                                chkPrinter2.isChecked = false
                            }
                        }
                        chkPrinter2.setOnClickListener { v: View? ->
                            chkPrinter2.alpha = 1f
                            chkPrinter2.isActivated = true
                            if (chkPrinter2.isChecked) {
                                chkPrinter1.isChecked = false
                            }
                        }
                        // Selecting the whole text on focus or tap makes typed input replace the
                        // current value instead of adding to it; the same holds for the three
                        // fields below.
                        txtMealPrice.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                txtMealPrice.selectAll()
                            }
                        }
                        txtMealPrice.setOnClickListener { v: View? ->
                            txtMealPrice.selectAll()
                        }
                        txtMealDiscountPrice.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                txtMealDiscountPrice.selectAll()
                            }
                        }
                        txtMealDiscountPrice.setOnClickListener { v: View? ->
                            txtMealDiscountPrice.selectAll()
                        }
                        txtMealTime.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                txtMealTime.selectAll()
                            }
                        }
                        txtMealTime.setOnClickListener { v: View? ->
                            txtMealTime.selectAll()
                        }
                        txtMealPurchasePriceStock.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                txtMealPurchasePriceStock.selectAll()
                            }
                        }
                        txtMealPurchasePriceStock.setOnClickListener { v: View? ->
                            txtMealPurchasePriceStock.selectAll()
                        }
                        // One-element arrays let the spinner listeners write values that the
                        // update button reads. They keep -1 and "" until the user picks an entry
                        // (the preselections below send no selection event), and the update then
                        // leaves category and unit as they are.
                        val selectedCatId = longArrayOf(-1)
                        val selectedUnitType = arrayOf("")
                        val categoryNames = ArrayList<String>()
                        val unitTypes = ArrayList<String>()

                        // Category names are sorted ignoring case, so the spinner order can differ
                        // from the tab order, which follows category positions.
                        val mealCategoryList = mealCategoryService.mealCategoryList
                        val comparator: Comparator<MealCategory> = Comparator { m, m1 ->
                            m.getCategoryName().compareTo(m1.getCategoryName(), ignoreCase = true)
                        }
                        Collections.sort(mealCategoryList, comparator)
                        for (m in mealCategoryList) {
                            categoryNames.add(m.getCategoryName())
                        }
                        for (unitType in unitTypeService.getunitTypeList()) {
                            unitTypes.add(unitType.unitName)
                        }
                        val mealCategoryAdapter: ArrayAdapter<String> =
                            ArrayAdapter(requireActivity(), R.layout.spinner_dd_etxt_phone, categoryNames)
                        mealCategoryAdapter.setDropDownViewResource(R.layout.spinnner_text_phone)

                        spnMealCategory.adapter = mealCategoryAdapter
                        // This is the same bound test as for the add button; past the last tab the
                        // first entry is preselected.
                        if (mTabs.size + 1 > pagerPosition && mTabs.size != pagerPosition) {
                            spnMealCategory.setSelection(mealCategoryService.getPos(mTabs[pagerPosition].mTitle.toString()) - 1, false)
                        } else {
                            spnMealCategory.setSelection(0, false)
                        }
                        val unitCategoriesAdapter: ArrayAdapter<String> =
                            ArrayAdapter(requireActivity(), R.layout.spinner_dd_etxt_phone, unitTypes)
                        unitCategoriesAdapter.setDropDownViewResource(R.layout.spinnner_text_phone)
                        spnUnitType.adapter = unitCategoriesAdapter
                        spnUnitType.setSelection(0, false)


                        spnMealCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // The id is looked up by name. This works because adding and
                                // renaming refuse any name that already exists exactly.
                                selectedCatId[0] = mealCategoryService.getId(categoryNames[position])
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }


                        spnUnitType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                selectedUnitType[0] = unitTypes[position]
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }


                        val alert = builder.create()
                        // Outside taps and the back key leave this dialog open. Only btnBack and
                        // btnUpdate dismiss it.
                        alert.setCancelable(false)
                        btnBack.setOnClickListener {
                            alert.dismiss()
                        }
                        // Passes the live AppData.delOperations list and not a copy. The worker
                        // iterates it, and MealManagementHandler clears it only after the worker
                        // has posted its code.
                        btnDelete.setOnClickListener {
                            dialogConfirm(
                                Constants.ProgressType.DELALLMEALS.code, AppData.delOperations
                            )
                        }
                        btnUpdate.setOnClickListener {
                            // Each numeric field becomes null when empty, and the time also when it
                            // is no whole number (a lone point, too many digits), so the loop below
                            // skips it. Prices are read with either decimal separator.
                            var priceNew: Double? = 0.0
                            var priceStockNew: Double? = 0.0
                            var timeNew: Int? = 0
                            var discountPriceNew: Double? = 0.0
                            if (!txtMealPrice.text.toString().equals("")) {
                                priceNew = Util.parseLocalizedDouble(txtMealPrice.text.toString())
                            } else {
                                priceNew = null
                            }

                            if (!txtMealPurchasePriceStock.text.toString().equals("")) {
                                priceStockNew = Util.parseLocalizedDouble(txtMealPurchasePriceStock.text.toString())
                            } else {
                                priceStockNew = null
                            }

                            if (!txtMealDiscountPrice.text.toString().equals("")) {
                                discountPriceNew = Util.parseLocalizedDouble(txtMealDiscountPrice.text.toString())
                            } else {
                                discountPriceNew = null
                            }

                            if (!txtMealTime.text.toString().equals("")) {
                                timeNew = txtMealTime.text.toString().toIntOrNull()
                            } else {
                                timeNew = null
                            }
                            val chkEnabledNew = chkEnabled.isChecked
                            val chkEnabledonlineNew = chkEnabledonline.isChecked
                            val chkPrinter1New = chkPrinter1.isChecked
                            val chkPrinter2New = chkPrinter2.isChecked

                            // Each printer value is 1 or 0. For example, after a tap on Printer2
                            // with only that box ticked, every selected meal gets printer1 = 0 and
                            // printer2 = 1.
                            val printer1New = if (chkPrinter1New) 1 else 0
                            val printer2New = if (chkPrinter2New) 1 else 0

                            // Values are set on the selected Meal objects here. They are persisted
                            // only when confirmation runs operationAllMeals. Flags and printers are
                            // written once their box was tapped, category and unit once picked.
                            for (meal in AppData.delOperations) {
                                if (priceNew != null) {
                                    meal.price = priceNew
                                }
                                if (priceStockNew != null) {
                                    meal.purchasePrice = priceStockNew
                                }
                                if (discountPriceNew != null) {
                                    meal.discountPrice = discountPriceNew
                                }
                                if (timeNew != null) {
                                    meal.mealTime = timeNew
                                }
                                if (chkEnabled.isActivated) {
                                    meal.enabled = (if (chkEnabledNew) 1 else 0)
                                }
                                if (chkEnabledonline.isActivated) {
                                    meal.online_enabled = (if (chkEnabledonlineNew) 1 else 0)
                                }
                                if (chkPrinter1.isActivated || chkPrinter2.isActivated) {
                                    meal.printer1 = printer1New
                                    meal.printer2 = printer2New
                                }
                                if (selectedCatId[0] != -1L) {
                                    meal.categoryId = selectedCatId[0]
                                }
                                if (selectedUnitType[0] != "") {
                                    meal.measurementUnit = selectedUnitType[0]
                                }
                            }
                            // The bulk dialog closes before the confirmation. If the confirmation
                            // is cancelled, the values set above stay on the Meal objects in
                            // memory.
                            alert.dismiss()
                            dialogConfirm(Constants.ProgressType.UPDATEALLMEALS.code, AppData.delOperations)
                        }
                        alert.show()
                    }

                }
            }


            // The settings icon and its surrounding layout open the same dialog.
            btnSlideLayoutSettings.setOnClickListener { view -> llSettings.performClick() }

            // Category dialog. Adding is always offered. Delete and rename name the current
            // category by replacing XXX in their strings and are hidden when there are no tabs.
            // selectedMealCategoryName falls back to the first tab when it is unset.
            llSettings.setOnClickListener {

                val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                val dialogView = layoutInflater.inflate(R.layout.dialog_category_settings, null)
                builder.setView(dialogView)

                val btnAddCat = dialogView.findViewById<Button>(R.id.btnAddCat)
                val btnDelCat = dialogView.findViewById<Button>(R.id.btnDelCat)
                val btnUpdCat = dialogView.findViewById<Button>(R.id.btnUpdCat)

                if (selectedMealCategoryName == null || mTabs.size > 0) {
                    if (mTabs.size > 0) {
                        if (selectedMealCategoryName == null) selectedMealCategoryName = mTabs[0].mTitle.toString()
                        btnDelCat.setText(
                            getString(R.string.ToDelCategory).replace(
                                "XXX",
                                selectedMealCategoryName!!
                            )
                        )
                        btnUpdCat.setText(
                            getString(R.string.ToUpdateCategory).replace(
                                "XXX",
                                selectedMealCategoryName!!
                            )
                        )
                    } else {
                        btnDelCat.visibility = View.INVISIBLE
                        btnUpdCat.visibility = View.INVISIBLE
                    }
                }
                val alertDialog = builder.create()

                btnAddCat.setOnClickListener {
                    alertDialog.dismiss()
                    showAddCategoryDialog()
                }
                // Deletion goes ahead only while the service still lists at least one category;
                // otherwise a long toast is shown.
                btnDelCat.setOnClickListener { v1: View? ->
                    alertDialog.dismiss()
                    try {
                        if (mealCategoryService.mealCategoryList.size > 0) showDelCategoryDialog() else Toast.makeText(
                            context, LoginActivity.getStringResources().getString(R.string.MealManagement_Toast5), Toast.LENGTH_LONG
                        ).show()
                    } catch (e: Throwable) {
                        logger.recordException("onCreateView", Util.getErrorMsg(e), e)
                    }
                }

                btnUpdCat.setOnClickListener { v1: View? ->
                    alertDialog.dismiss()
                    showUpdateCategoryDialog()
                }
                alertDialog.show()
            }

            // One icon with two roles, chosen by isSearchOrSlide. From the collapsed header it
            // removes the tabs and the card/list switch, gives the search box MATCH_PARENT width
            // and splits that box 1.25 : 7.5 : 1.25 between the open icon, the text field and the
            // cancel icon. Once the field is expanded, a tap searches its text as a barcode.
            btnOpenSearch.setOnClickListener(View.OnClickListener {
                if (isSearchOrSlide) {
                    isSearchOrSlide = false
                    val animationPrc: Animation =
                        AnimationUtils.loadAnimation(this@MealManagementFragment.context, R.anim.search_anim)
                    llsearch.startAnimation(animationPrc)

                    llslideLayoutSearch.removeView(llslide)
                    llslideLayoutSearch.removeView(llcardOrList)
                    val params = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.25f
                    )
                    lladdsearch.layoutParams = params
                    val tempParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 7.5f
                    )
                    edtSearch.layoutParams = tempParams
                    llcancelsearch.layoutParams =
                        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.25f)
                    llsearch.layoutParams =
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    try {
                        // Empty text only shows a toast. Otherwise a barcode lookup runs, and when
                        // it finds nothing the user is offered a web search for the text. Here the
                        // lookup result is only checked for size; the search watcher shows results
                        // as the text changes.
                        if (edtSearch.text.toString().equals("")) {
                            Toast.makeText(
                                context, LoginActivity.getStringResources().getString(R.string.MealManagement_Toast1), Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            AppData.searchedOrderProductList.clear()
                            val mealList =
                                (mealService as MealServiceImpl).getMealFromSearch(edtSearch.text.toString(), "Barcode")
                            if (mealList.size < 1) showSearchDialog(edtSearch.text.toString())
                        }
                    } catch (e: Throwable) {
                        logger.recordException("onCreateView", Util.getErrorMsg(e), e)
                    }
                }

            })

            // Leaves search mode: refreshes the pages and collapses the header. createSlidingView
            // also clears the text and the search state in AppData.
            btncancelSearch.setOnClickListener { view ->
                pagerAdapter.notifyDataSetChanged()
                createSlidingView()
            }

            // Returning false leaves the touch unconsumed, so after the keyboard is hidden the
            // touch still gets its normal handling.
            view.setOnTouchListener { v: View, event: MotionEvent? ->
                //Hide soft keyboard
                GuiUtil.hideSoftKeyboard(requireContext(), v)
                false
            }

            MealManagementListAdapter()
            // Each AppData observer list is cleared before this instance is added, so only the
            // newest fragment gets row and drag callbacks. A new instance created after a category
            // change replaces the old one here.
            val mAdminObservers = AppData.mAdminObservers
            mAdminObservers.clear()
            mAdminObservers.add(this)

            MealManagementListAdapter()
            val mAdminDelObservers = AppData.mAdminDelObservers
            mAdminDelObservers.clear()
            mAdminDelObservers.add(this)
            SlidingTabLayout(
                context, null
            )

            val mCashDragObservers = AppData.mCashDragObservers
            mCashDragObservers.clear()
            mCashDragObservers.add(this)
            val activity: Context = requireContext()
            val log = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
            val TAG = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
            val firebaseCrashlytic = FirebaseCrashlytics.getInstance()
            val fbFireStoreDB = FirebaseFirestore.getInstance()
            val handler = Handler(Looper.getMainLooper())
            val firebaseRealTimeDB = FirebaseDatabase.getInstance()
            val fbSyncDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val deviceId: String =
                Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
            val notificationId = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.code
            val appComponent = (AppData.mainApplication.component)!!
            appComponent.mealService
            appComponent.mealCategoryService
            appComponent.customerService
            appComponent.tableService
            appComponent.onlineSyncTableService
            appComponent.restaurantDataService
            appComponent.propertyService
            appComponent.userService
            appComponent.settingsService
            appComponent.tableCategoryService
            appComponent.rezervationService
            appComponent.orderService
            appComponent.pocketOrderService
            appComponent.cloudOperationService
            appComponent.menuService
            appComponent.expenseService
            appComponent.printerSelectionService
            appComponent.unitTypeService
            appComponent.systemStatusService
            appComponent.stockHistoryService
            appComponent.playStoreManagerService
            appComponent.userLicenseService
            val subscriptionManagementService: SubscriptionManagementService = SubscriptionManagementService()
            LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)

            val firebaseStoreDb = FirebaseFirestore.getInstance()
            val firebaseAuth = FirebaseAuth.getInstance()
            val orderService = appComponent.orderService
            val settingsService = appComponent.settingsService
            val saleList = HashMap<String, Any>()
            val cloudBatchSync = CloudOperationsFirebaseSyncServiceImp()


            val settings = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
            fbFireStoreDB.firestoreSettings = settings
            fbSyncDateFormat.timeZone = TimeZone.getDefault()
            // Cloud sync events then reach onDataChangedFromCloudSync of this instance only.
            val mCloudSyncObservers = AppData.mCloudSyncObservers
            mCloudSyncObservers.clear()
            mCloudSyncObservers.add(this)

            // Builds the collapsed header now that every view above is bound. It runs before the
            // watcher is attached below, so its clearing of the text triggers no search.
            createSlidingView()
            edtSearch.setOnClickListener { v: View? -> }
            edtSearch.hint = LoginActivity.getStringResources().getString(R.string.Hint_Search_Tablet)
            edtSearch.clearFocus()
            // Gives the settings dialog a default category, the first tab; each page change
            // replaces it.
            if (mTabs.size > 0) selectedMealCategoryName = mTabs[0].mTitle.toString()
            Chart.closeKeyboard(requireActivity())
            // From here on, every text change in the search field runs
            // MealManagementSearchWatcher, including the clear in createSlidingView.
            edtSearch.addTextChangedListener(MealManagementSearchWatcher(this))
            // checkAll is static, so a value left by another instance is reset before the
            // select-all box can report.
            checkAll = false
            // Select-all box; checkAll and AppData.allCheckedDelete follow its state. Ticking adds
            // the current tab's meals and skips ids already selected, so meals picked on other
            // tabs stay and nothing is added twice; if the tab or its meals cannot be read,
            // nothing is added and the counter is not updated. Unticking clears the whole
            // selection, meals from other tabs included, and resets the counter and the button.
            // Setting isChecked from code fires this listener only when the state changes.
            chkBoxSelectAllItems.setOnCheckedChangeListener { compoundButton, b ->
                checkAll = b
                AppData.allCheckedDelete = checkAll
                if (b) {
                    var mealList: ArrayList<Meal>?
                    var tabName: String?
                    try {
                        tabName = mTabs[pagerPosition].mTitle.toString()
                        val catId = mealCategoryService.getId(tabName)
                        mealList = ((mealService) as MealServiceImpl).getMealList(catId)
                    } catch (e: Throwable) {
                        mealList = null
                    }
                    if (mealList != null) {
                        for (meal in mealList) {
                            var found = false
                            for (selectedMeal in AppData.delOperations) {
                                if (selectedMeal.id == meal.id) {
                                    found = true
                                    break
                                }
                            }
                            if (!found) {
                                AppData.delOperations.add(meal)
                            }
                        }
                        displayMealListAfterMultiDeletion(true)
                    }
                } else {
                    AppData.delOperations.clear()
                    configureTvBasedOnSelectedValue(imgSelection, txtSelectedDeleteMeal, 0)
                    if (AppData.delOperations.size == 0) {
                        fabAdd.tag = "Add"
                        fabAdd.setImageDrawable(
                            LoginActivity.getStringResources().getDrawable(
                                R.drawable.icon_add_fab_black, MainApplication.appContext!!.theme
                            )
                        )
                        fabAdd.backgroundTintList =
                            ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                    }
                }
                // The pages are made again, so each row's box shows the new selection.
                pagerAdapter.notifyDataSetChanged()
            }
        } catch (ex: Throwable) {
            log.error("onCreateView2 error. " + Util.getErrorAndShowMsg(ex, activity))
        }
        return view
    }

    /**
     * Row callback for opening one meal. It starts MealDetailActivity with that meal's id, while
     * the add button sends -1.
     */
    override fun onDataChanged(meal: Meal) {
        val bundle = Bundle()
        bundle.putLong("mealId", meal.id)
        val mealDetailIntent = Intent(requireContext(), MealDetailActivity::class.java)
        mealDetailIntent.putExtras(bundle)
        requireActivity().startActivity(mealDetailIntent)
    }

    /**
     * Only the meal and category tables matter here; other table names are ignored. A meal change
     * clears the selection, which also refreshes the pages through unSelect. A category change
     * also makes the views again with refreshScreen. Neither path builds mTabs again, since only
     * onCreate does that.
     */
    override fun onDataChangedFromCloudSync(currentTimeMilis: Long, tableName: String) {
        if(tableName.equals(Constants.TableName.MEAL.description)){
            cancelScreen();
            return;
        }
        if(tableName.equals(Constants.TableName.MEAL_CATEGORY.description)){
            cancelScreen();
            refreshScreen();
            return;
        }
    }



    /** Coming back from a product's detail screen, the pages are made again with its new values. */
    override fun onResume() {
        super.onResume()
        if (this::pagerAdapter.isInitialized) pagerAdapter.notifyDataSetChanged()
    }

    /**
     * The selection is dropped whenever the view goes, including during the detach in
     * refreshScreen. pagerAdapter still exists at this point, which unSelect needs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cancelScreen()
    }

    /**
     * Creates the pager and the tabs once the view exists. inject runs again here before the
     * services are used.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            inject()
            // mViewPager lives in the companion object, so it always points at the pager of the
            // newest view.
            mViewPager = view.findViewById(R.id.mViewPager)
            pagerAdapter = KitchenFragmentPagerAdapter(
                this, childFragmentManager, 2
            )
            mViewPager.setAdapter(pagerAdapter)
            mViewPager.setOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                    // Each page change sets the shared pagerPosition and the current category
                    // name. The add button, select-all, the bulk dialog and the category dialogs
                    // read these. The selection is not cleared, so it can span several tabs.
                    override fun onPageSelected(position: Int) {
                        pagerPosition = position
                        selectedMealCategoryName = mTabs[position].mTitle.toString()
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
            val mSlidingTabLayout = view.findViewById<SlidingTabLayout>(R.id.sliding_tabs)
            mSlidingTabLayout.setViewPager(mViewPager)
            mSlidingTabLayout.setBackgroundColor(Color.WHITE)
            // The indicator colour of each tab comes from mTabs, indexed by page position.
            mSlidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
                override fun getIndicatorColor(position: Int): Int {
                    return mTabs[position].indicatorColor
                }
            })
        } catch (ex: Throwable) {
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(ex, activity))
        }
    }

    /**
     * Runs a confirmed bulk action off the main thread. DELALLMEALS deletes here, UPDATEALLMEALS
     * saves the already changed Meal objects through MealManagementOperationThread, and any other
     * code does nothing. Both paths first show a horizontal progress dialog whose maximum is the
     * number of meals, and the worker advances it by one per meal.
     */
    fun operationAllMeals(progressType: Int, meals: List<Meal>) {

        if (progressType == Constants.ProgressType.DELALLMEALS.code) {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setMessage(meals.size.toString() + " " + LoginActivity.getStringResources().getString(R.string.mealMan1))
            progressDialog!!.max = meals.size
            progressDialog!!.show()

            object : Thread() {
                override fun run() {
                    try {
                        var count = 0
                        for (meal in meals) {
                            // Each meal is deleted with the local database action, and progress is
                            // set from this worker thread after each one.
                            mealService.delete(meal, Constants.DataOperationAction.LOCALDB.action)
                            count++
                            progressDialog!!.progress = count
                        }
                    } catch (ex: Throwable) {
                        logger.recordException("operationAllMeals", Util.getErrorMsg(ex), ex)
                    }
                    // Posted after the loop, even when an exception stopped it, so the handler
                    // always closes the dialog and clears the selection. For example, a failure on
                    // the third of five meals leaves two deleted and the progress at 2.
                    handler.sendEmptyMessage(progressType)
                }
            }.start()
        } else if (progressType == Constants.ProgressType.UPDATEALLMEALS.code) {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setMessage(
                meals.size.toString() + " " + LoginActivity.getStringResources().getString(
                    R.string.mealMan2
                )
            )
            progressDialog!!.setMax(meals.size)
            progressDialog!!.show()

            // The update worker saves each meal with mealService.update and posts its code the
            // same way.
            MealManagementOperationThread(this, meals, progressType).start()
        }
    }

    /**
     * Makes the views again by detaching and reattaching this fragment. onDestroyView (with
     * cancelScreen), onCreateView and onViewCreated run, but onCreate does not, so mTabs is kept.
     * commitNow runs each transaction at once, so the detach ends before the attach; commitNow
     * does not allow back-stack entries, hence disallowAddToBackStack.
     */
    fun refreshScreen() {
        requireActivity().supportFragmentManager.beginTransaction().detach(this)
            .disallowAddToBackStack().commitNow()
        requireActivity().supportFragmentManager.beginTransaction().attach(this)
            .disallowAddToBackStack().commitNow()
    }

    /**
     * Confirms and deletes the current category. The message uses selectedMealCategoryName, or the
     * first category from the service when none is set; the order check and the deletion use
     * selectedMealCategoryName.
     */
    fun showDelCategoryDialog() {

        var categoryName = selectedMealCategoryName
        if (categoryName == null) {
            try {
                categoryName = mealCategoryService.mealCategoryList[0].categoryName
            } catch (e: Throwable) {
                logger.recordException("showDelCategoryDialog", Util.getErrorMsg(e), e)
            }
        }

        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(dialogView)
        val dialogMsg = dialogView.findViewById<TextView>(R.id.txtMessage)
        val btnOK = dialogView.findViewById<Button>(R.id.confirm_button)
        val btnCancel = dialogView.findViewById<Button>(R.id.cancel_button)
        btnOK.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
        dialogMsg.text = categoryName + " " + LoginActivity.getStringResources().getString(R.string.MealManagement_Alert3)
        val alert = builder.create()
        btnOK.setOnClickListener {
            log.debug("Button.setOnClickListener:AdminMealFragemnt-onCreateView-showDelCategoryDialog->btnDelete")
            try {
                // A category whose list of order products to manage is not empty is kept, and an
                // alert is shown instead.
                val orders = (orderService as OrderServiceImpl).getOrderProductsToManage(mealCategoryService.getId(selectedMealCategoryName!!))
                if (orders.size != 0) {
                    alert.dismiss()
                    GuiUtil.showAlert(
                        activity, LoginActivity.getStringResources().getString(R.string.MealManagement_Alert14)
                    )
                    return@setOnClickListener
                }
            } catch (t: Throwable) {
                log.error("Error while showDelCategoryDialog: ", t)
            }
            try {
                mealCategoryService.delete(
                    selectedMealCategoryName, Constants.DataOperationAction.LOCALDB.action
                )
                // Positions are renumbered 1..n in their old order on the objects the service
                // returns. For example, after deleting the category at position 3, positions 1, 2
                // and 4 become 1, 2 and 3.
                var i = 1
                val mealCategoryList = mealCategoryService.mealCategoryList
                val comparator: Comparator<MealCategory> = Comparator { m, m1 ->
                    m.categoryPosition.compareTo(m1.categoryPosition)
                }
                Collections.sort(mealCategoryList, comparator)
                for (m in mealCategoryList) {
                    m.categoryPosition = (i)
                    i++
                }
                // A new instance replaces this one in frame_container, because only a new instance
                // runs onCreate and so builds mTabs from the changed categories. commit is
                // asynchronous, so the lines below still run on this instance first.
                if (activity != null) {
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    transaction.disallowAddToBackStack()
                    transaction.replace(R.id.frame_container, MealManagementFragment(), null)
                    transaction.commit()
                }
                alert.dismiss()
                cancelScreen()
                refreshScreen()
            } catch (e: Throwable) {
                logger.recordException("showDelCategoryDialog", Util.getErrorMsg(e), e)
            }
        }
        btnCancel.setOnClickListener { alert.dismiss() }
        alert.show()
    }

    /**
     * Offered when a barcode search finds nothing. OK opens a web search page for keyWord through
     * an ACTION_VIEW intent.
     */
    fun showSearchDialog(keyWord: String) {
        try {
            val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            val dialogView = layoutInflater.inflate(R.layout.dialog_2button, null)
            builder.setView(dialogView)
            val dialogMsg = dialogView.findViewById<TextView>(R.id.txtMessage)
            val btnOK = dialogView.findViewById<Button>(R.id.confirm_button)
            val btnCancel = dialogView.findViewById<Button>(R.id.cancel_button)
            btnOK.text = "Google Search"
            btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
            dialogMsg.text = LoginActivity.getStringResources().getString(R.string.MealManagement_DialogAlert1)
            val alert = builder.create()

            btnOK.setOnClickListener { v: View? ->
                alert.dismiss()
                // Uri.encode escapes spaces and reserved characters in the keyword before it goes
                // into the query.
                val i = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/#q=" + Uri.encode(keyWord)))
                startActivity(i)
            }
            btnCancel.setOnClickListener { alert.dismiss() }
            alert.show()
        } catch (ex: Throwable) {
            log.error("showAddCategoryDialog error. " + Util.getErrorAndShowMsg(ex, activity))
        }
    }

    /**
     * Adds a category named by the text field and then rebuilds the screen, in the same way as a
     * deletion.
     */
    private fun showAddCategoryDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_1edittext_2button, null)
        builder.setView(dialogView)
        val titleView = TextView(requireContext())
        titleView.text = LoginActivity.getStringResources().getString(R.string.AddCategory)
        titleView.gravity = Gravity.CENTER
        titleView.textSize = 18f
        titleView.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        // Resources.getFont needs API 26, so older devices keep the default typeface for the
        // title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            titleView.setTypeface(LoginActivity.getStringResources().getFont(R.font.default_font), Typeface.BOLD)
        }
        builder.setCustomTitle(titleView)
        val mealCategory = dialogView.findViewById<EditText>(R.id.txtMealCategory)
        val btnDialogOK = dialogView.findViewById<Button>(R.id.confirm_button)
        val btnDialogCancel = dialogView.findViewById<Button>(R.id.cancel_button)
        btnDialogOK.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnDialogCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
        val alert = builder.create()
        btnDialogOK.setOnClickListener { v1: View? ->
            log.debug("Button.setOnClickListener:showAddCategoryDialog->btnAdd")
            try {
                // Empty input does nothing and leaves the dialog open. A name equal to an existing
                // one is refused with an alert; the test is exact and case-sensitive, so an
                // existing Drinks blocks Drinks but not drinks.
                if (!mealCategory.text.toString().equals("")) {
                    var flag = false
                    val mealCategoryList = mealCategoryService.mealCategoryList
                    for (m in mealCategoryList) {
                        if (mealCategory.text.toString().equals(m.categoryName)) {
                            GuiUtil.showAlert(
                                activity, LoginActivity.getStringResources().getString(R.string.MealManagement_Alert9)
                            )
                            flag = true
                        }
                    }
                    if (!flag) {
                        mealCategoryService.insert(
                            MealCategory(0L, mealCategory.text.toString()),
                            Constants.DataOperationAction.LOCALDB.action
                        )
                        // As after a deletion, a new instance takes frame_container so the tabs
                        // are built again, now including the new category.
                        if (activity != null) {
                            val transaction = requireActivity().supportFragmentManager.beginTransaction()
                            transaction.disallowAddToBackStack()
                            transaction.replace(R.id.frame_container, MealManagementFragment(), null)
                            transaction.commit()
                        }
                        alert.dismiss()
                        cancelScreen()
                        refreshScreen()
                    }
                }
            } catch (ex: Throwable) {
                log.error("btnAdd error. " + Util.getErrorAndShowMsg(ex, activity))
            }
        }
        btnDialogCancel.setOnClickListener { v1: View? -> alert.dismiss() }
        alert.show()
    }

    /**
     * Renames the current category in place and keeps its id and position.
     */
    private fun showUpdateCategoryDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_1edittext_2button, null)
        builder.setView(dialogView)
        val titleView = TextView(requireContext())
        titleView.text = LoginActivity.getStringResources().getString(R.string.UpdateCategory)
        titleView.gravity = Gravity.CENTER
        titleView.textSize = 18f
        titleView.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            titleView.setTypeface(LoginActivity.getStringResources().getFont(R.font.default_font), Typeface.BOLD)
        }
        builder.setCustomTitle(titleView)
        val mealCategory = dialogView.findViewById<EditText>(R.id.txtMealCategory)
        // The field is prefilled with the current name. Submitting it unchanged matches the
        // category itself and is refused like any other duplicate.
        mealCategory.setText(selectedMealCategoryName)
        val btnDialogOK = dialogView.findViewById<Button>(R.id.confirm_button)
        val btnDialogCancel = dialogView.findViewById<Button>(R.id.cancel_button)
        btnDialogOK.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnDialogCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
        val alert = builder.create()
        btnDialogOK.setOnClickListener { v1: View? ->
            try {
                if (!mealCategory.text.toString().equals("")) {
                    var flag = false
                    val mealCategoryList = mealCategoryService.mealCategoryList
                    for (m in mealCategoryList) {
                        if (mealCategory.text.toString().equals(m.categoryName)) {
                            GuiUtil.showAlert(
                                activity, LoginActivity.getStringResources().getString(R.string.MealManagement_Alert9)
                            )
                            flag = true
                        }
                    }
                    if (!flag) {
                        // Both values are read before the rename, while the old name still finds
                        // the category.
                        val categoryId = (mealCategoryService).getMealCategory(selectedMealCategoryName).id
                        val categoryPosition =
                            (mealCategoryService).getMealCategory(selectedMealCategoryName).categoryPosition
                        // The new text becomes the name while the id and position stay, so the tab
                        // keeps its place in the order.
                        mealCategoryService.updateWithID(
                            mealCategory.text.toString(),
                            Constants.DataOperationAction.LOCALDB.action,
                            categoryPosition,
                            categoryId
                        )
                        if (activity != null) {
                            val transaction = requireActivity().supportFragmentManager.beginTransaction()
                            transaction.disallowAddToBackStack()
                            transaction.replace(R.id.frame_container, MealManagementFragment(), null)
                            transaction.commit()
                        }
                        alert.dismiss()
                        cancelScreen()
                        refreshScreen()
                    }
                }
            } catch (ex: Throwable) {
                log.error("btnAdd error. " + Util.getErrorAndShowMsg(ex, activity))
            }
        }
        btnDialogCancel.setOnClickListener { v1: View? -> alert.dismiss() }
        alert.show()
    }

    /**
     * Refreshes the rows and resets checkAll. The counter and the button go back to zero and add
     * mode only when the selection is already empty. pagerAdapter must exist, so this throws if
     * called before onViewCreated.
     */
    fun unSelect() {
        if (AppData.delOperations.size == 0) {
            configureTvBasedOnSelectedValue(imgSelection, txtSelectedDeleteMeal, 0)
        }
        checkAll = false
        pagerAdapter.notifyDataSetChanged()

        if (AppData.delOperations.size == 0) {
            fabAdd.tag = "Add"
            fabAdd.setImageDrawable(
                LoginActivity.getStringResources().getDrawable(R.drawable.icon_add_fab_black, MainApplication.appContext!!.theme)
            )
            fabAdd.backgroundTintList = ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        }
    }

    /**
     * Row callback for the selection. selectAll empties the list and ticks the header box, whose
     * listener then fills the list from the current tab; if the box was already ticked, its
     * listener does not fire. check adds the meal and updates the counter.
     */
    override fun onDataChanged(selectAll: Boolean, meal: Meal, check: Boolean) {
        if (selectAll) {
            AppData.delOperations.clear()
            chkBoxSelectAllItems.isChecked = true
        } else if (check) {
            AppData.delOperations.add(meal)
            displayMealListAfterMultiDeletion(false)
        } else if (checkAll) {
            var mealList: ArrayList<Meal>?
            var tabName: String?
            try {
                tabName = mTabs[pagerPosition].mTitle.toString()
                val catId = mealCategoryService.getId(tabName)
                mealList = (mealService as MealServiceImpl).getMealList(catId)
            } catch (e: Throwable) {
                logger.recordException("onDataChanged", Util.getErrorMsg(e), e)
                mealList = null
            }
            if (mealList != null) {
                // Unticking the box first: its listener clears the selection, then the tab's other
                // meals are selected again and counted.
                chkBoxSelectAllItems.isChecked = false
                AppData.delOperations.addAll(mealList)
                // Meals are matched by name, and only the first match is removed. For example, a
                // tab of A, B, C and D with B unticked ends with A, C and D and a count of 3. The
                // break ends the loop right after the removal.
                for (selectedMeal in AppData.delOperations) {
                    if (selectedMeal.mealName.equals(meal.mealName)) {
                        AppData.delOperations.remove(selectedMeal)
                        break
                    }
                }
                displayMealListAfterMultiDeletion(false)
            }
        } else {
            // Plain untick: the first selected meal with the same name is removed. An empty
            // selection then resets the screen through unSelect; otherwise the counter is updated.
            for (selectedMeal in AppData.delOperations) {
                if (selectedMeal.mealName.equals(meal.mealName)) {
                    AppData.delOperations.remove(selectedMeal)
                    break
                }
            }
            if (AppData.delOperations.size == 0) {
                unSelect()
            } else {
                displayMealListAfterMultiDeletion(false)
            }
        }
    }

    /** One meal category tab: its title and indicator colour. */
    class SamplePagerItem(@JvmField val mTitle: CharSequence, @JvmField val mIndicatorColor: Int) {
        val indicatorColor: Int
            get() = mIndicatorColor
    }

    /**
     * Shared by every instance for as long as the process lives: pagerPosition is the current
     * page, checkAll mirrors the select-all box, and mViewPager is set in onViewCreated. log
     * writes through slf4j, and logger records exceptions.
     */
    companion object {
        @JvmField
        val log = LoggerFactory.getLogger(MealManagementFragment::class.java)
        @JvmField
        val logger = LoggerUtil(MealManagementFragment::class.java)
        lateinit var mViewPager: ViewPager
        @JvmField
        var pagerPosition = 0
        @JvmField
        var checkAll = false
    }
}
