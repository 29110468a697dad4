package com.fenmeria.activity

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderContentDetail
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.ReposException
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Main screen for the logged-in service user. It listens for cash, waiter, kitchen, cloud, chat,
 * connectivity and notification events, and holds the navigation drawer whose badges and titles
 * the methods below keep current.
 */
class ServiceUserActivity : IdleStateCheckFragmentAppCompactActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    CashRefreshObserver,
    WaiterActionObserver,
    KitchenActionObserver,
    CloudSyncActivityObserver,
    ChatObserver,
    CloudAdmonitionObserver,
    InternetConnectionObserver,
    NotificationWarnObserver,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    lateinit var userService: UserService
    lateinit var menuService: MenuService
    lateinit var systemStatusService: SystemStatusServiceImpl
    lateinit var tableService: TableService
    lateinit var orderService: OrderService
    lateinit var mealService: MealService

    lateinit var navigationView: NavigationView
    /**
     * Starts on tab 1, which is the only tab where checkDayEndState updates the day menu title.
     */
    var selectedTab = 1

    companion object {
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)
        val logger = LoggerUtil(ServiceUserActivity::class.java)
    }

    fun checkDayEndState() {

        try {
            // Only tab 1 shows the day menu entry, so other tabs leave its title untouched.
            if (selectedTab == 1) {
                val systemStatus = systemStatusService.systemStatus
                // The day counts as open when it has a start and either no end or an end that is
                // not after the start. A start later than the last end means a new day was opened.
                // The menu entry then offers day end, otherwise day start.
                if (systemStatus.startOfDay != null && (systemStatus.endOfDay == null || !systemStatus.startOfDay!!.before(
                        systemStatus.endOfDay))
                ) {
                    val menu = navigationView.menu.findItem(R.id.menu_dayend)
                    menu?.title = LoginActivity.getStringResources().getString(R.string.menu_dayend)
                } else {
                    val menu = navigationView.menu.findItem(R.id.menu_dayend)
                    menu?.title = LoginActivity.getStringResources().getString(R.string.menu_daystart)
                }

            }

        } catch (e: ReposException) {
            logger.recordException("checkDayEndState", Util.getErrorMsg(e), e)
        }
    }


    /**
     * Each sync kind needs its own authorization and its own cash and kitchen flags. Sync kinds
     * not listed here print nothing.
     */
    fun checkForPrint(order: Order, SYNC_KIND: Int) {
        when (SYNC_KIND) {
            Constants.CloudRequestType.QUICKORDER_INSERT.code, Constants.CloudRequestType.QUICKORDER_UPDATE.code -> {
                if ((userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code,
                        AppData.user.id
                    )
                ) {
                    // Authorized quick orders always print to both cash and kitchen, regardless of
                    // the AppData print flags.
                    print(order, true, true)
                }
            }
            Constants.CloudRequestType.INSERT_TABLE_ORDER.code, Constants.CloudRequestType.UPDATE_TABLE_ORDER.code -> {
                if ((userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                        AppData.user.id
                    )
                ) {
                    print(
                        order,
                        AppData.isPrintEnableWhenOrderCash,
                        AppData.isPrintEnableWhenOrderKitchen
                    )
                }
            }
            Constants.CloudRequestType.REQUESTEDPAYMENT.code -> {
                if ((userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                        AppData.user.id
                    )
                ) {
                    print(
                        order,
                        AppData.isPrintEnableWhenRequestedCash,
                        false
                    )
                }
            }
            Constants.CloudRequestType.PAYMENT.code -> {
                if ((userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                        AppData.user.id
                    )
                ) {
                    print(
                        order,
                        AppData.isPrintEnableWhenPaymentCash,
                        AppData.isPrintEnableWhenPaymentKitchen
                    )
                }
            }
        }
    }

    /**
     * Android 13 added a runtime permission for posting notifications. Older versions have no such
     * permission, so only the app-level notification switch is checked.
     */
    fun checkIsNotificationAllowd(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 ve üzeri için POST_NOTIFICATIONS iznini kontrol et
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else { // Android 12 ve altında bildirimlerin açık olup olmadığını kontrol et
            val notificationManager = NotificationManagerCompat.from(this@ServiceUserActivity)
            notificationManager.areNotificationsEnabled()
        }
    }

    fun checkSub() {
        val t1 = System.currentTimeMillis()
        logger.method("checkSub", "start", false)
        log.info("SUB-CHECK → checkSub() CALLED")

        val navigationView = navigationView
        val headerView = navigationView.getHeaderView(0)
        val llpremium = headerView.findViewById<LinearLayout>(R.id.llpremium)
        val txtpremium = headerView.findViewById<TextView>(R.id.txtpremium)

        var isSubscriber = false

        val subscriptionService = SubscriptionManagementService()
        try {
            isSubscriber =
                subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
            log.info("SUB-CHECK → REAL isSubscriber = $isSubscriber")
        } catch (e: Throwable) {
            log.error("SUB-CHECK → ERROR checking subscription", e)
            isSubscriber = false
        }

        if (!isSubscriber) {
            // Starter fiyatı kontrolü
            try {
                val starterPrice = AppData.starterPrice
                log.info("SUB-CHECK → Using AppData.starterPrice = $starterPrice")

                // The string resource carries an XXX placeholder that is replaced by the starter
                // price.
                val text = LoginActivity.getStringResources()
                    .getString(R.string.gotoPremiumReposwithPrice)
                    .replace("XXX", starterPrice)

                txtpremium.text = text
                llpremium.visibility = View.VISIBLE

                log.info("SUB-CHECK → llpremium.setVisibility(VISIBLE)")
            } catch (e: Throwable) {
                log.error("SUB-CHECK → ERROR setting banner text", e)
                // If the banner text cannot be built, the banner is hidden rather than shown with
                // a raw placeholder.
                llpremium.visibility = View.GONE
            }

        } else {
            log.info("SUB-CHECK → User IS subscriber → hiding banner")
            llpremium.visibility = View.GONE
        }

        // The click handler is attached even when the banner is hidden. It only fires once the
        // banner is visible.
        llpremium.setOnClickListener {
            log.info("SUB-CHECK → Premium banner clicked")
            showSubscription()
        }

        log.info("SUB-CHECK → checkSub END: ${System.currentTimeMillis() - t1}ms")
    }


    fun countItems() {
        var t1 = System.currentTimeMillis()
        // Menu entries can be missing for some users. Each badge is written only when its item
        // exists, and its action view must be a TextView.
        if (navigationView.menu.findItem(R.id.menu_orders) != null) {
            val orderCountMenuItem =
                navigationView.menu.findItem(R.id.menu_orders).actionView as TextView
            orderCountMenuItem.text = (orderService as OrderServiceImpl).activeOrderCount.toString()
            orderCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_quickorders) != null) {
            val orderCountMenuItem =
                navigationView.menu.findItem(R.id.menu_quickorders).actionView as TextView
            // The quick-order badge is always blank; no count is shown for it.
            orderCountMenuItem.text = ""
            orderCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_onlinestore) != null) {
            val orderCountMenuItem =
                navigationView.menu.findItem(R.id.menu_onlinestore).actionView as TextView
            orderCountMenuItem.text = ((orderService as OrderServiceImpl).newOnlineOrdersCount).toString()
            orderCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_tableorders) != null) {
            val orderCountMenuItem =
                navigationView.menu.findItem(R.id.menu_tableorders).actionView as TextView
            orderCountMenuItem.text =
                (tableService as TableServiceImpl).activeTableCount.toString()
            orderCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_mealman) != null) {
            val mealCountMenuItem =
                navigationView.menu.findItem(R.id.menu_mealman).actionView as TextView
            mealCountMenuItem.text = (mealService as MealServiceImpl).tableSize.toString()
            mealCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_menuman) != null) {
            val menuCountMenuItem =
                navigationView.menu.findItem(R.id.menu_menuman).actionView as TextView
            menuCountMenuItem.text = (menuService as MenuServiceImpl).tableSize.toString()
            menuCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }

        val users = (userService as UserServiceImpl).userList
        // Admin and remote accounts are left out of the user count. Only the list size is used, so
        // its contents are irrelevant.
        val userListWithoutAdmins = ArrayList<Any>()
        for (user in users) {
            // Role codes are compared against each RoleCode description, not its code.
            if (user.roleCode != Constants.RoleCode.ADMIN.description && user.roleCode != Constants.RoleCode.REMOTE.description) {
                userListWithoutAdmins.add(user.role)
            }
        }
        if (navigationView.menu.findItem(R.id.menu_userman) != null) {
            val userCountMenuItem =
                navigationView.menu.findItem(R.id.menu_userman).actionView as TextView
            userCountMenuItem.text = userListWithoutAdmins.size.toString()
            userCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        log.info("deniz countItems" + (System.currentTimeMillis() - t1) + "ms")

    }

    fun createQuickList(
        mergeOrder: Order,
        newOrder : Order,
        SYNC_KIND: Int
    ){
        // This is a shared list that is rebuilt on each call. Whatever printed last is replaced,
        // not appended to.
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear()
        var QUTCK_LIST = ArrayList<Order.OrderItem>()

        // An order passed without items has them loaded by id, so an order that arrives bare still
        // prints its lines.
        var mainOrderItemList = if (mergeOrder.orderItemList.size ==0){
            (orderService as OrderServiceImpl).getOrderItemListByOrderId(mergeOrder.id)
        }else mergeOrder.orderItemList

        var editHistory : Order.EditHistory? = null

        try {
            val list = (orderService as OrderServiceImpl).getOrderEditHistoryList(mergeOrder)
            // An empty history list throws here and is caught. editHistory then stays null, and an
            // update is merged without any edit-history check below.
            editHistory = list[list.size - 1]
            log.info("ServiceUserActivity createQuickList -> EditHistory -> ${editHistory}")
        }catch (e:Exception){
            log.info("ServiceUserActivity createQuickList -> EditHistory Bulunamadı")
        }

        // Only a table-order update with items on both sides is narrowed for printing. With a
        // history entry, it is narrowed only when the last entry is ORDER_ADDED.
        if (SYNC_KIND == Constants.CloudRequestType.UPDATE_TABLE_ORDER.code && mainOrderItemList.size > 0 && newOrder.orderItemList.size > 0){
            if (editHistory != null){
                if (editHistory.detailCode == Constants.OrderDetailCode.ORDER_ADDED.code){
                    QUTCK_LIST = mergeOrderItemsForPrint(mainOrderItemList,newOrder.orderItemList)
                }
            }else{
                QUTCK_LIST = mergeOrderItemsForPrint(mainOrderItemList,newOrder.orderItemList)
            }
        }

        // If the merge yields nothing, the full order is printed rather than an empty slip.
        if (QUTCK_LIST.size > 0) {
            mainOrderItemList = QUTCK_LIST
        }

        for (orderItem in mainOrderItemList) {

            val orderCartItem = OrderCartItem()
            val orderContentDetail = OrderContentDetail()
            val orderProduct = OrderProduct()
            if (orderItem.type ==1){
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId)
            }else{
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
            }

            val contentItemList = ArrayList<ContentItem>()

            // Content groups are keyed by propItemId and listed in order of first appearance:
            // products first, then options. Duplicates are skipped, so each group is filled once
            // below.
            for (orderItemProduct in orderItem.orderItemProductList) {
                val contentItem = ContentItem()
                contentItem.itemId = orderItemProduct.propItemId
                var isContain = false
                for (existingItem in contentItemList) {
                    if (existingItem.itemId == contentItem.itemId) {
                        isContain = true
                        break
                    }
                }
                if (!isContain) {
                    contentItemList.add(contentItem)
                }
            }
            for (orderItemOption in orderItem.orderItemOptionList) {
                var isContain = false
                val contentItem = ContentItem()
                contentItem.itemId = orderItemOption.propItemId
                for (existingItem in contentItemList) {
                    if (existingItem.itemId == contentItem.itemId) {
                        isContain = true
                        break
                    }
                }
                if (!isContain) {
                    contentItemList.add(contentItem)
                }
            }
            // Each group collects every option and product sharing its propItemId, so one group
            // can hold several of each.
            for (contentItem in contentItemList) {
                val contentItemOptionList = ArrayList<ContentItem.ContentOptions>()
                for (orderItemOption in orderItem.orderItemOptionList) {
                    if (contentItem.itemId == orderItemOption.propItemId) {
                        val contentOptions = ContentItem.ContentOptions()
                        contentOptions.propName = orderItemOption.propName
                        if (orderItem.type == 1) {
                            contentOptions.propPrice = (orderItemOption.propPrice )
                        } else {
                            contentOptions.propPrice = (orderItemOption.propPrice )
                        }
                        contentOptions.propType = orderItemOption.propType
                        contentItemOptionList.add(contentOptions)
                    }
                }
                contentItem.contentOptions = contentItemOptionList
                val productList = ArrayList<ContentItem.ContentProducts>()
                for (orderItemProduct in orderItem.orderItemProductList) {
                    if (contentItem.itemId == orderItemProduct.propItemId) {
                        val contentProducts = ContentItem.ContentProducts()
                        contentProducts.extraPrice = orderItemProduct.extraPrice
                        contentProducts.meal =
                            (mealService as MealServiceImpl).getMeal(orderItemProduct.mealId)
                        productList.add(contentProducts)
                    }
                }
                contentItem.contentProducts = productList
            }
            orderContentDetail.contentItems = contentItemList
            orderCartItem.orderProduct = orderProduct
            orderCartItem.orderContentDetail = orderContentDetail
            orderCartItem.position = orderItem.position
            orderCartItem.mainquantity =
                (orderItem.quantity - orderItem.ikram - orderItem.zayi) / 1000
            orderCartItem.quantity = orderItem.quantity / 1000
            orderCartItem.paidquantity = orderItem.paidQuantity / 1000
            orderCartItem.readyquantity = orderItem.readyQuantity / 1000
            orderCartItem.ikramquantity = orderItem.ikram/ 1000
            orderCartItem.zayiquantity = orderItem.zayi/ 1000


            if (orderItem.type == 1) {
                val meal = (mealService as MealServiceImpl).getMealFromHistory(
                    orderItem.itemId,
                    orderItem.itemHistoryId
                )
                var optionPrice = 0.0
                for (orderItemOption in orderItem.orderItemOptionList) {
                    // Meal option prices are stored in hundredths, so propPrice 250 adds 2.5 per
                    // unit.
                    optionPrice += (orderItemOption.propPrice / 100.0)
                }
                // Line total is the unit price times the scaled quantity: price 40.0 and quantity
                // 1500 give 60.0.
                orderCartItem.totalPrice = (meal.price * orderItem.quantity / 1000.0)
                orderCartItem.totaldiscountPrice = (meal.discountPrice * orderItem.quantity / 1000.0)
                orderCartItem.unitPrice = (meal.price)
                orderCartItem.unitdiscountPrice = ((meal.discountPrice) )
                orderCartItem.unitoptionPrice = optionPrice
            } else {
                val menu = (menuService as MenuServiceImpl).getMenuFromHistory(
                    orderItem.itemId,
                    orderItem.itemHistoryId
                )
                var optionPrice = 0.0
                // Menu extras sum option prices and product extra prices as stored, with no
                // scaling.
                for (orderItemOption in orderItem.orderItemOptionList) {
                    optionPrice += orderItemOption.propPrice
                }
                for (orderItemProduct in orderItem.orderItemProductList) {
                    optionPrice += orderItemProduct.extraPrice
                }
                orderCartItem.totalPrice = (menu.price * orderItem.quantity / 1000.0)
                orderCartItem.totaldiscountPrice = (menu.discountPrice * orderItem.quantity / 1000.0)
                orderCartItem.unitPrice = (menu.price )
                orderCartItem.unitdiscountPrice = ((menu.discountPrice) )
                orderCartItem.unitoptionPrice = optionPrice
            }
            AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.add(orderCartItem)

        }
    }

    /**
     * Every support-library fragment is removed, each in its own transaction.
     */
    fun detachFragments() {

        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        // The preference fragment lives in the platform fragment manager, which is separate from
        // the support one, so it is handled here. It is detached rather than removed: its view is
        // torn down but the fragment stays registered under its tag.
        val fragment = fragmentManager.findFragmentByTag("preferenceFragment")
        if (fragment != null) {
            fragmentManager.beginTransaction().detach(fragment).commit()
        }

    }

    fun dialogChangeFragment() {

        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        // Inflated with no parent, because the dialog supplies its own container.
        val view = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(view)

        (view.findViewById<View>(R.id.txtMessage) as TextView).text =
            getString(R.string.Alert_Cancel_Message)

        (view.findViewById<View>(R.id.confirm_button) as Button).text =
            getString(R.string.ok)

        (view.findViewById<View>(R.id.cancel_button) as Button).text =
            getString(R.string.cancel)

        val alertDialog = builder.create()

        // Either button only closes the dialog.
        view.findViewById<View>(R.id.confirm_button).setOnClickListener {

            alertDialog.cancel()
        }

        view.findViewById<View>(R.id.cancel_button).setOnClickListener { alertDialog.cancel() }


        alertDialog.show()

    }

}
