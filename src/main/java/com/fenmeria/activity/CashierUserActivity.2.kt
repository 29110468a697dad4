package com.fenmeria.activity

import android.view.Gravity
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderContentDetail
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentOptions
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentProducts
import com.fenmeria.activity.quickorder.OrderProduct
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
import com.fenmeria.model.Order
import com.fenmeria.model.User
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import java.util.ArrayList
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CashierUserActivity :
    IdleStateCheckFragmentAppCompactActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    WaiterActionObserver,
    KitchenActionObserver,
    CashRefreshObserver,
    CloudSyncActivityObserver,
    ChatObserver,
    CloudAdmonitionObserver,
    NotificationWarnObserver,
    InternetConnectionObserver,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    lateinit var mealService: MealService
    lateinit var menuService: MenuService


    lateinit var orderService: OrderService
    lateinit var tableService: TableService
    lateinit var userService: UserService

    lateinit var navigationView: NavigationView

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(CashierUserActivity::class.java)
    }


    /**
     * Refreshes the numeric badges on the navigation drawer. A menu entry absent from the current
     * menu is skipped. A present entry must have a TextView action view, or the cast throws.
     */
    fun countItems() {
        val start = System.currentTimeMillis()
        if(navigationView.menu.findItem(R.id.menu_orders) != null){
            val actionView = navigationView.menu.findItem(R.id.menu_orders).actionView as TextView
            // The services are cast to their Impl classes, so any other implementation assigned to
            // these fields throws ClassCastException here.
            actionView.text = (orderService as OrderServiceImpl).getActiveOrderCount().toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }
        if (navigationView.menu.findItem(R.id.menu_onlinestore) != null) {
            val actionView = navigationView.menu.findItem(R.id.menu_onlinestore).actionView as TextView
            actionView.text = (orderService as OrderServiceImpl).getNewOnlineOrdersCount().toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }

        if(navigationView.menu.findItem(R.id.menu_tableorders) != null) {
            val actionView = navigationView.menu.findItem(R.id.menu_tableorders).actionView as TextView
            actionView.text = (tableService as TableServiceImpl).getActiveTableCount().toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }
        if(navigationView.menu.findItem(R.id.menu_mealman) != null){
            val actionView = navigationView.menu.findItem(R.id.menu_mealman).actionView as TextView
            actionView.text = (mealService as MealServiceImpl).tableSize.toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }
        if(navigationView.menu.findItem(R.id.menu_menuman) != null){
            val actionView = navigationView.menu.findItem(R.id.menu_menuman).actionView as TextView
            actionView.text = (menuService as MenuServiceImpl).tableSize.toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }

        val list: List<User> = (userService as UserServiceImpl).userList
        val test: MutableList<Any> = ArrayList()
        // Kitchen, admin and remote users are left out of the user-management badge count.
        list.forEach { it ->
            if (it.roleCode != Constants.RoleCode.KITCHEN.description && it.roleCode != Constants.RoleCode.ADMIN.description && it.roleCode != Constants.RoleCode.REMOTE.description)
                test.add(it.role)
        }
        if(navigationView.menu.findItem(R.id.menu_userman) != null) {
            val actionView = navigationView.menu.findItem(R.id.menu_userman).actionView as TextView
            actionView.setText(test.size.toString())
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }

        // Logs how long the badge refresh took, in milliseconds.
        log.info("alex countItems" + (System.currentTimeMillis() - start) + "ms")
    }

    /**
     * Rebuilds the shared print list from scratch, so any earlier contents are lost even if this
     * call adds nothing. Type 1 items are meals and the rest are menus. Quantities are stored in
     * thousandths.
     */
    fun createQuickList(newItem: Order, order: Order, requestType: Int) {
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear()

        var orderItemListForPrint: MutableList<Order.OrderItem> = ArrayList()
        // When the incoming order carries no items, they are loaded by its id instead.
        val oldOrderItemList: List<Order.OrderItem> = if (newItem.orderItemList.size == 0) {
            (orderService as OrderServiceImpl).getOrderItemListByOrderId(newItem.id)
        } else {
            newItem.orderItemList
        }

        var lastEditHistory: Order.EditHistory? = null
        // An empty history list makes the last-element lookup throw, which is caught here and
        // leaves lastEditHistory null. A null history still allows the merge below.
        try {
            val editHistoryList: List<Order.EditHistory> = (orderService as OrderServiceImpl).getOrderEditHistoryList(newItem)
            lastEditHistory = editHistoryList[editHistoryList.size - 1]
            log.info("CashUserActivity createQuickList -> EditHistory -> $lastEditHistory")
        } catch (exception: Exception) {
            log.info("CashUserActivity createQuickList -> EditHistory Bulunamadı")
        }

        // Merging happens only for a table-order update where both item lists are non-empty and
        // the last edit either does not exist or is an ORDER_ADDED entry. Otherwise
        // orderItemListForPrint stays empty.
        if(requestType == Constants.CloudRequestType.UPDATE_TABLE_ORDER.code &&
            oldOrderItemList.isNotEmpty() && order.orderItemList.isNotEmpty()) {
            if(lastEditHistory != null) {
                if(lastEditHistory.detailCode == Constants.OrderDetailCode.ORDER_ADDED.code) {
                    orderItemListForPrint = mergeOrderItemsForPrint(oldOrderItemList, order.orderItemList)
                }
            } else {
                orderItemListForPrint = mergeOrderItemsForPrint(oldOrderItemList, order.orderItemList)
            }
        }

        var tempList: List<Order.OrderItem>
        // An empty merge result, whether skipped or produced by the merge, falls back to the full
        // existing item list.
        tempList = if(orderItemListForPrint.isEmpty()) {
            oldOrderItemList
        } else {
            orderItemListForPrint
        }

        for (orderItem in tempList) {
            val tmpCartItem: OrderCartItem
            tmpCartItem = OrderCartItem()
            val tmpCartItemContentDetail = OrderContentDetail()


            val orderProduct: OrderProduct = OrderProduct()
            if (orderItem.type == 1) {
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId)
            } else {
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
            }
            // One content item per distinct prop item id, products first, then options
            val contentItemList: MutableList<ContentItem> = ArrayList()
            run {
                var productIndex = 0
                while (productIndex < orderItem.orderItemProductList.size) {
                    val item = ContentItem()
                    item.itemId = orderItem.orderItemProductList[productIndex].propItemId
                    if (!contentItemList.any { it.itemId == item.itemId }) {
                        contentItemList.add(item)
                    }
                    productIndex++
                }
            }
            var optionIndex = 0
            while (optionIndex < orderItem.orderItemOptionList.size) {
                val item = ContentItem()
                item.itemId = orderItem.orderItemOptionList[optionIndex].propItemId
                if (!contentItemList.any { it.itemId == item.itemId }) {
                    contentItemList.add(item)
                }
                optionIndex++
            }
            // For each distinct prop item id, collects the options and products that share that
            // id. Every content item gets both lists, and either list may be empty.
            var contentIndex = 0
            while (contentIndex < contentItemList.size) {
                val contentOptionList: MutableList<ContentOptions> = ArrayList()
                for (option in orderItem.orderItemOptionList) {
                    if (contentItemList[contentIndex].itemId == option.propItemId) {
                        val tempOption: ContentOptions = ContentOptions()
                        tempOption.propName = option.propName
                        if(orderItem.type == 1 )
                            tempOption.propPrice = option.propPrice
                        else
                            tempOption.propPrice = option.propPrice
                        tempOption.propType = option.propType
                        contentOptionList.add(tempOption)
                    }
                }
                contentItemList[contentIndex].contentOptions = contentOptionList
                val contentProductList: MutableList<ContentProducts> = ArrayList()
                for (product in orderItem.orderItemProductList) {
                    if (contentItemList[contentIndex].itemId == product.propItemId) {
                        val tempProduct: ContentProducts
                        tempProduct = ContentProducts()
                        tempProduct.extraPrice = product.extraPrice
                        tempProduct.meal = (mealService as MealServiceImpl).getMeal(product.mealId)
                        contentProductList.add(tempProduct)
                    }
                }
                contentItemList[contentIndex].contentProducts = contentProductList
                contentIndex++
            }
            tmpCartItemContentDetail.contentItems = contentItemList
            tmpCartItem.orderProduct = orderProduct
            tmpCartItem.orderContentDetail = tmpCartItemContentDetail
            tmpCartItem.position = orderItem.position
            // The main quantity excludes ikram and zayi. For example, quantity 3000, ikram 1000
            // and zayi 0 give 2000 / 1000 = 2.
            tmpCartItem.mainquantity = (orderItem.quantity - orderItem.ikram - orderItem.zayi) / 1000
            tmpCartItem.quantity = orderItem.quantity / 1000
            tmpCartItem.paidquantity = orderItem.paidQuantity / 1000
            tmpCartItem.readyquantity = orderItem.readyQuantity / 1000
            tmpCartItem.ikramquantity = orderItem.ikram / 1000
            tmpCartItem.zayiquantity = orderItem.zayi / 1000

            if (orderItem.type == 1) {
                val meal = (mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                var mealOptionPrice = 0.0
                // Meal option prices are scaled by 100, so a propPrice of 250 adds 2.5.
                for (option in orderItem.orderItemOptionList) {
                    mealOptionPrice += option.propPrice / 100.0
                }
                // Unit price times quantity in thousandths. For example, price 12.5 and quantity
                // 2000 give 25.0. The 1000.0 divisor keeps the result fractional.
                tmpCartItem.totalPrice = meal.price * orderItem.quantity / 1000.0
                tmpCartItem.totaldiscountPrice = meal.discountPrice * orderItem.quantity / 1000.0
                tmpCartItem.unitPrice = meal.price
                tmpCartItem.unitdiscountPrice = meal.discountPrice
                tmpCartItem.unitoptionPrice = mealOptionPrice
                orderItem.quantity
            } else {
                val menu = (menuService as MenuServiceImpl).getMenuFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                var menuOptionPrice = 0.0
                for (option in orderItem.orderItemOptionList) {
                    // The menu figure adds product extra prices as well as option prices.
                    menuOptionPrice += option.propPrice
                }
                for (product in orderItem.orderItemProductList) {
                    menuOptionPrice += product.extraPrice
                }
                tmpCartItem.totalPrice = menu.price * orderItem.quantity / 1000.0
                tmpCartItem.totaldiscountPrice = menu.discountPrice * orderItem.quantity / 1000.0
                tmpCartItem.unitPrice = menu.price
                tmpCartItem.unitdiscountPrice = menu.discountPrice
                tmpCartItem.unitoptionPrice = menuOptionPrice
                orderItem.quantity
            }

            AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.add(tmpCartItem)
        }
    }


    /**
     * Clears every fragment held by the support manager, each in its own transaction. commit()
     * only schedules the removal, so the fragments are still attached when this method returns.
     */
    fun detachFragments() {
        val fragmentManager = this.supportFragmentManager
        val fragments = fragmentManager.fragments
        for (fragment in fragments) {
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        // The preference fragment is held by the framework fragment manager, not the support one,
        // so the loop above never reaches it. It is detached rather than removed.
        val prefFragment = this.fragmentManager.findFragmentByTag("preferenceFragment")
        if (prefFragment != null) {
            this.fragmentManager.beginTransaction().detach(prefFragment).commit()
        }
    }

}
