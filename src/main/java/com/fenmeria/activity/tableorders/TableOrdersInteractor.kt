/*
 * Drives the back-end work of the table orders screen. It turns stored orders into cart items,
 * sends kitchen and cash receipts to Ethernet, Bluetooth or USB printers on a worker thread,
 * records full and partial payments, and draws a QR card for a table. Stored orders keep
 * quantities in thousandths and amounts in hundredths, while cart items and entered payments use
 * plain units, so most methods divide or multiply by 1000 or 100 where the two meet. Service
 * fields are filled by inject(), which must run before any of them is read. Shared state lives in
 * AppData lists and flags, and listeners are cast to TableOrdersPresenter.
 */
package com.fenmeria.activity.tableorders

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity

import com.bupos.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ServiceUserActivityItemClickListener
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderContentDetail
import com.fenmeria.activity.quickorder.OrderData
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.dao.MealDaoImpl
import com.fenmeria.dao.MenuDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.MealHistory
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Menu
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.model.ReposException
import com.fenmeria.model.SaleTax
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.model.TableModel
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.CustomerService
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.PropertyServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.fenmeria.util.doubleprint.DoublePrintChecker
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import com.fenmeria.util.printer.PrinterServiceCash
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen

import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.regex.Pattern

import kotlin.math.max
import kotlin.math.roundToInt

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds its services in lateinit fields that only inject() fills. Most public methods call
 * inject() first, but getOrderSummary, createQrForTable, showDialogTableOrderQr,
 * getTableOrderItemReadyState, getPaidOrderItemList and getRemainingOrderItemList read the fields
 * without doing so. On a fresh instance those throw UninitializedPropertyAccessException until
 * some other method has run inject(). At most uses the service fields are cast to their Impl
 * classes, so a component that supplied another implementation would fail with ClassCastException.
 */
class TableOrdersInteractor {

    /** Receives the results of the interactor's work; TableOrdersPresenter is the implementation. */
    interface OnProcessFinishedListener

    /**
     * Each call to inject() replaces these with the instances the application's Dagger component
     * hands out; nothing else in the class assigns them.
     */
    lateinit var orderService: OrderService
    lateinit var customerService : CustomerService
    lateinit var settingsService: SettingsService
    lateinit var tableService: TableService
    lateinit var mealService: MealService
    lateinit var menuService: MenuService
    lateinit var userService: UserService
    lateinit var propertyService: PropertyService
    lateinit var restaurantDataService: RestaurantDataService
    /**
     * Unlike the other services this one is typed as the implementation, so insert is called on it
     * directly without a cast.
     */
    lateinit var stockHistoryService: StockHistoryServiceImpl
    lateinit var cloudOperationService: CloudOperationService
    /**
     * Unlike the services, inject() builds a new helper each time rather than taking one from the
     * component; setKitchen and setCash are called on it after a receipt has been sent.
     */
    lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper

    /**
     * Plain slf4j logger for info and error lines; exceptions that are to be recorded go through
     * the companion's LoggerUtil instead.
     */
    val log: Logger = LoggerFactory.getLogger(TableOrdersInteractor::class.java)

    var price = 0.0

    /**
     * Replaces digits of other scripts with ASCII digits and the Arabic
     * decimal and thousands separators with a dot.
     */
    fun replaceNonstandardDigits(input: String?): String? {
        // Null and the empty string come back as they are, so a null input gives a null result.
        if (input.isNullOrEmpty()) {
            return input
        }
        // Each character is handled once, in order, and only other-script digits and the two
        // separators are changed, so the result keeps the input's length unless a digit is dropped
        // below.
        val builder = StringBuilder()
        for (ch in input) {
            // Character.isDigit is true for decimal digits of every Unicode script. The range test
            // sends ASCII 0 to 9 to the else branch, where they are copied unchanged. For the
            // Arabic-Indic digit seven, getNumericValue gives 7, and appending that Int adds the
            // character 7.
            if (Character.isDigit(ch) && (ch < '0' || ch > '9')) {
                val numericValue = Character.getNumericValue(ch)
                // getNumericValue gives -1 for a character with no numeric value and -2 for one
                // whose value is not a whole number; such a character is left out of the result
                // instead of appended.
                if (numericValue >= 0) {
                    builder.append(numericValue)
                }
            } else {
                // U+066B is the Arabic decimal separator and U+066C the Arabic thousands
                // separator, and both become a dot: Arabic-Indic one, then U+066C, then
                // Arabic-Indic two, three and four yields 1.234.
                if (ch == '\u066b' || ch == '\u066c') {
                    builder.append('.')
                } else {
                    builder.append(ch)
                }
            }
        }
        return builder.toString()
    }

    /**
     * Decides whether printing may go ahead. It returns true at once when the literal flavor name
     * equals the description of any of the four listed flavors. Otherwise it asks for an active
     * admin subscription and treats a failed call as no subscription. That answer counts only once
     * the stored order count exceeds Constants.ORDERSIZELIMITPLAYSTORE, so at or below the limit
     * the result is true even without a subscription.
     */
    fun checkSubState(): Boolean {
        inject()

        var subState: Boolean

        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.REPOS.description || "buposPlay" == Constants.FlavorType.REMOTE.description || "buposPlay" == Constants.FlavorType.WAITER.description)
            return true
        else {
            try {
                // Outside the matching flavors a new SubscriptionManagementService is built on
                // every call, and printInBackground calls this method on its worker thread for
                // every print.
                val subscriptionManagementService = SubscriptionManagementService()
                subState =
                    subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
            } catch (e: Throwable) {
                // Throwable is caught, so errors as well as exceptions from the subscription
                // service end as subState false and do not reach the caller.
                log.error("checkSubState -> Subscription service error", e)
                subState = false
            }

            // Example: with a limit of 100, an order count of 100 returns true, while a count of
            // 101 returns whatever the subscription lookup gave.
            val orderSize = (settingsService as SettingsServiceImpl).orderCount
            return if (orderSize > Constants.ORDERSIZELIMITPLAYSTORE) subState else true
        }
    }

    /**
     * Clean the tables linked to the selected table
     */
    fun cleanLinkedTable(selectedTableModel: TableModel) {

        try {
            // Only a table with a positive masterTableId starts the clean-up. The tables then
            // cleared are those whose masterTableId equals the selected table's own tableId, not
            // its masterTableId. A selected table with masterTableId 0 leaves every table
            // unchanged.
            if (selectedTableModel.masterTableId > 0) {

                // The cast assumes the service returns an ArrayList. Any other list type raises
                // ClassCastException, which the catch below records, and no table is changed.
                val tables = (tableService as TableServiceImpl).tableList as ArrayList<TableModel>

                for (each in tables) {
                    // The name test keeps the selected table itself out of the clean-up even when
                    // its masterTableId equals its own tableId.
                    if (each.masterTableId == selectedTableModel.tableId && each.tableName != selectedTableModel.tableName) {
                        // A linked table goes back to the free state: EMPTY status, no order (-1),
                        // no master (0) and previous status 0. Each table is written to the local
                        // database on its own, so a failure part way leaves the earlier tables
                        // already cleared.
                        each.statusCode = Constants.MealTableStatusCode.EMPTY.code
                        each.orderId = -1L
                        each.masterTableId = 0
                        each.prevStatusCode = 0

                        (tableService as TableServiceImpl).update(
                            each,
                            Constants.DataOperationAction.LOCALDB.action
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            // Failures are only recorded; the caller gets no signal that some linked tables may
            // still point at the selected one.
            val errroMessage = Util.getErrorMsg(e)
            logger.recordException("cleanLinkedTable", errroMessage, e)
        }

    }

    /**
     * OrderID -> OrderItemList -> OrderCartItem list
     */
    fun createOrderCartItemListFromOrder(
        order: Order,
        listener: OnProcessFinishedListener,
        action: String
    ) {
        // AppData.ORDER_CART_ITEM_LIST is shared across the app. It is emptied here before
        // rebuilding and again at the end of the method, so it holds this order's items only while
        // the method runs.
        inject()
        AppData.ORDER_CART_ITEM_LIST.clear()

        // Items already carried on the order are used as they are. Only a null or empty list
        // triggers a database read by order id, so an order whose items were already loaded gets
        // no fresh copy.
        var items: List<Order.OrderItem>? = order.orderItemList
        if (items.isNullOrEmpty()) {
            items = (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id)
        }

        // An order with no items leaves the global list empty, yet the delete or print step below
        // still runs with it.
        for (orderItem in items ?: emptyList()) {
            val orderCartItem = OrderCartItem()
            val orderContentDetail = OrderContentDetail()
            val orderProduct = OrderProduct()

            // A type 1 line points at a meal and every other type at a menu, looked up by the
            // line's itemId. The lookup gives the current record, while the prices further down
            // come from the history row.
            if(orderItem.type == 1){
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId)
            }else{
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
            }


            // Content items are keyed by propItemId without duplicates, in first-seen order, menu
            // products first and then options. Products with ids 5, 5, 7 and options with 7, 9
            // give content items 5, 7, 9.
            val contentItemList = ArrayList<OrderContentDetail.ContentItem>()
            val menuProductList: List<Order.OrderItem.OrderItemProduct> = orderItem.orderItemProductList ?: emptyList()
            val propertyList: List<Order.OrderItem.OrderItemOption> = orderItem.orderItemOptionList ?: emptyList()

            for (menuProduct in menuProductList) {
                val contentItem = OrderContentDetail.ContentItem()
                contentItem.itemId = menuProduct.propItemId

                if (contentItemList.none{ it.itemId == contentItem.itemId }) {
                    contentItemList.add(contentItem)
                }
            }

            for (contentOptionProp in propertyList) {
                val contentItem = OrderContentDetail.ContentItem()
                contentItem.itemId = contentOptionProp.propItemId

                if (contentItemList.none{ it.itemId == contentItem.itemId }) {
                    contentItemList.add(contentItem)
                }
            }


            // Each content item then gathers every option and every menu product whose propItemId
            // matches it, so an id shared by a product and an option ends up with both.
            for(contentItem in contentItemList){
                val contentOptionList = ArrayList<OrderContentDetail.ContentItem.ContentOptions>()
                val contentProductList = ArrayList<OrderContentDetail.ContentItem.ContentProducts>()

                for (orderItemProp in propertyList) {
                    if (contentItem.itemId == orderItemProp.propItemId) {
                        val contentOption = OrderContentDetail.ContentItem.ContentOptions()
                        contentOption.propName = orderItemProp.propName

                        if (orderItem.type == 1) {
                            contentOption.propPrice = orderItemProp.propPrice
                        } else {
                            contentOption.propPrice = orderItemProp.propPrice
                        }

                        contentOption.propType = orderItemProp.propType

                        contentOptionList.add(contentOption)
                    }
                }

                contentItem.contentOptions = contentOptionList

                for (menuProduct in menuProductList) {
                    if (contentItem.itemId == menuProduct.propItemId) {
                        val contentProduct = OrderContentDetail.ContentItem.ContentProducts()
                        contentProduct.extraPrice = menuProduct.extraPrice
                        // Each product's meal is read from the database by mealId, which gives the
                        // current meal rather than the one at order time.
                        contentProduct.meal = (mealService as MealServiceImpl).getMeal(menuProduct.mealId)

                        contentProductList.add(contentProduct)
                    }
                }

                contentItem.contentProducts = contentProductList
            }


            orderContentDetail.contentItems = contentItemList
            orderCartItem.orderProduct =  orderProduct
            orderCartItem.orderContentDetail = orderContentDetail
            orderCartItem.position = orderItem.position

            // Stored quantities are thousandths of a unit. With quantity 3000, ikram 1000 and zayi
            // 500: mainquantity is (3000 - 1000 - 500) / 1000 = 1.5, quantity 3.0, ikramquantity
            // 1.0 and zayiquantity 0.5.
            orderCartItem.mainquantity = (orderItem.quantity.minus(orderItem.ikram).minus(orderItem.zayi)) / 1000.0

            orderCartItem.quantity = orderItem.quantity / 1000.0

            orderCartItem.paidquantity = orderItem.paidQuantity / 1000.0
            orderCartItem.readyquantity = orderItem.readyQuantity / 1000.0
            orderCartItem.ikramquantity = orderItem.ikram / 1000.0
            orderCartItem.zayiquantity = orderItem.zayi / 1000.0

            // Meal prices come from the history row named by itemHistoryId, so a later price
            // change does not alter a reloaded order. Option prices are in hundredths: options of
            // 150 and 50 give unitoptionPrice 2.0. totalPrice is the history price times the
            // quantity in units, leaving out the option price, so price 12.5 with quantity 2000
            // gives 25.0.
            if(orderItem.type == 1){
                val mealHistory = ((mealService as MealServiceImpl).mealDao as MealDaoImpl).getMealHistoryWithHID(orderItem.itemHistoryId)

                var extraPrice = 0.0
                for(option in propertyList){
                    extraPrice += (option.propPrice/100.0)
                }
                orderCartItem.totalPrice = (mealHistory.price * orderItem.quantity / 1000.0)
                orderCartItem.totaldiscountPrice= (mealHistory.discountPrice * orderItem.quantity/ 1000.0)
                orderCartItem.unitPrice = (mealHistory.price.toDouble())
                orderCartItem.unitdiscountPrice = (mealHistory.discountPrice.toDouble())
                orderCartItem.unitoptionPrice = extraPrice


                orderItem.quantity
            }else{
                // For menus, the product extra prices join the option prices in unitoptionPrice:
                // an option of 100 and a product extra of 250 give 3.5. Both totalPrice and
                // totaldiscountPrice are taken from the history discountPrice, while unitPrice
                // keeps the list price.
                val menuHistory = ((menuService as MenuServiceImpl).menuDao as MenuDaoImpl).getMenuHistoryWithHID(orderItem.itemHistoryId)

                var extraPrice = 0.0
                for(option in propertyList){
                    extraPrice += (option.propPrice/100.0)
                }
                for(menuProduct in menuProductList){
                    extraPrice += (menuProduct.extraPrice/100.0)
                }

                orderCartItem.totalPrice = (menuHistory.discountPrice * orderItem.quantity/ 1000.0)
                orderCartItem.totaldiscountPrice = (menuHistory.discountPrice * orderItem.quantity/ 1000.0)
                orderCartItem.unitPrice = (menuHistory.price.toDouble())
                orderCartItem.unitdiscountPrice =(menuHistory.discountPrice.toDouble())
                orderCartItem.unitoptionPrice = extraPrice


                orderItem.quantity
            }

            AppData.ORDER_CART_ITEM_LIST.add(orderCartItem)
        }


        // The listener must be a TableOrdersPresenter. Any other implementation fails here with
        // ClassCastException after the global list has already been filled.
        val tableOrdersView = (listener as TableOrdersPresenter).tableOrdersView


        // If Delete Request
        if (action == "DeleteOrder") {
            // Takes the interactor from the presenter rather than using this instance, and injects
            // it so that its service fields are set before the stock updates below.
            val presenter = tableOrdersView.tableOrdersPresenter
            val mainOrder = tableOrdersView.mainOrder
            val tableOrdersInteractor = presenter.tableOrdersInteractor
            tableOrdersInteractor.inject()


            // Give the deleted quantities back to the stock
            for (orderCartItem in AppData.ORDER_CART_ITEM_LIST) {
                // The whole ordered quantity goes back, not mainquantity, and it is truncated to a
                // whole number: a line of 2.5 adds 2.
                val orderProduct: OrderProduct = orderCartItem.orderProduct

                if (orderProduct.type == 1) {

                    val meal: Meal? = orderProduct.`object` as Meal?

                    if (meal != null) {
                        // A meal's stock is restored only when its current stockNumber is above
                        // zero; a meal at 0 or below keeps its value. Stock 10 with a line
                        // quantity of 3 becomes 13 and is saved with a full update of the meal to
                        // the local database.
                        if (meal.stockNumber != null && meal.stockNumber.toInt() > 0) {
                            meal.stockNumber  = meal.stockNumber.toInt() + orderCartItem.quantity.toInt()
                            (tableOrdersInteractor.mealService as MealServiceImpl).update(meal, Constants.DataOperationAction.LOCALDB.action)
                        }
                    }
                }else{
                    // For a menu, every product meal gets the menu line's quantity added. With
                    // minusStokState on, stock at zero or below is restored too, so -2 plus 3
                    // gives 1; otherwise only positive stock changes. Only the stock fields are
                    // written here, through updateStockInfo.
                    if(orderCartItem.orderContentDetail.contentItems.size > 0){
                        for (content in orderCartItem.orderContentDetail.contentItems) {
                            if (content.contentProducts.size > 0) {
                                for (menuitem in content.contentProducts) {

                                    // The meal is re-read for each product, so two products
                                    // pointing at the same meal both add the quantity to it.
                                    val meal = (tableOrdersInteractor.mealService as MealServiceImpl).getMeal(menuitem.meal.id)

                                    if (meal.stockNumber != null) {
                                        if (AppData.minusStokState) {

                                            meal.stockNumber  = meal.stockNumber.toInt() + orderCartItem.quantity.toInt()
                                            (tableOrdersInteractor.mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                                        } else if (meal.stockNumber.toInt() > 0) {
                                            meal.stockNumber  = meal.stockNumber.toInt() + orderCartItem.quantity.toInt()
                                            (tableOrdersInteractor.mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)
                                        }
                                    }

                                }
                            }
                        }

                    }
                }

            }


            // History rows come from mainOrder's items, not from the rebuilt cart, and record the
            // stock number after the return above. For a menu, each product meal's stock is logged
            // under the menu line's itemId, so the row's item id is the menu and not the product
            // meal.
            for (orderItem in mainOrder.orderItemList) {

                if(orderItem.type==1){
                    // A missing meal is skipped here, and a meal without a stockNumber gets no
                    // history row.
                    val meal = (tableOrdersInteractor.mealService as MealServiceImpl).getMeal(orderItem.itemId)

                    meal?.let {
                        if (meal.stockNumber != null) {

                            val stockHistory = StockHistoryModel(
                                -1L,
                                orderItem.itemId,
                                meal.stockNumber.toInt(),  // After sale stock number -> Deleted stock number
                                Date(System.currentTimeMillis())
                            )

                            tableOrdersInteractor.stockHistoryService.insert(
                                stockHistory, Constants.DataOperationAction.LOCALDB.action
                            )
                        }

                    }

                }else{
                    if (orderItem.orderItemProductList.size > 0) {
                        for (menuitem in orderItem.orderItemProductList) {


                            val meal = (tableOrdersInteractor.mealService as MealServiceImpl).getMeal(menuitem.mealId)

                            if (meal.stockNumber != null) {

                                val stockHistory = StockHistoryModel(
                                    -1L,
                                    orderItem.itemId,
                                    meal.stockNumber.toInt(), // After sale stock number -> Deleted stock number
                                    Date(System.currentTimeMillis())
                                )

                                tableOrdersInteractor.stockHistoryService.insert(
                                    stockHistory, Constants.DataOperationAction.LOCALDB.action
                                )

                            }

                        }

                    }
                }

            }

            // Once the stock is returned, the discount and guest rows are hidden and the top of
            // the payment screen is rebuilt before the screen is cleared; a deletion prints
            // nothing.
            tableOrdersView.llDiscountLine.visibility = View.INVISIBLE
            tableOrdersView.llGuestNumber.visibility = View.INVISIBLE



            tableOrdersView.createTabletPaymentScreenTop()


            tableOrdersView.clearScreen()

        }else{
            // The cart is copied because print hands it to a worker thread and this method clears
            // AppData.ORDER_CART_ITEM_LIST before returning, so the copy keeps the items for the
            // receipt. printInBackground also reverses the list it receives, which here is this
            // copy.
            val orderCartItemList = LinkedList<OrderCartItem>()
            orderCartItemList.addAll(AppData.ORDER_CART_ITEM_LIST)

            val orderData = tableOrdersView.getOrderData()

            val presenter = tableOrdersView.tableOrdersPresenter
            val activityTableOrders = tableOrdersView.requireActivity()
            val mainOrder = tableOrdersView.mainOrder

            // The table's last history row is passed as tableData for the receipt. selectedtable!!
            // throws when no table is selected, before anything is printed.
            presenter.tableOrdersInteractor.print(activityTableOrders,
                orderData,
                (tableOrdersView.tableService as TableServiceImpl).getLastTableDataFromHistory(tableOrdersView.selectedtable!!.tableId),
                mainOrder,
                action,
                orderCartItemList)
        }



        // If Payment Action clear screen
        if (action == "Payment") {
            // For Payment the screen is cleared as soon as print has been started, while the
            // receipt is still being produced on the worker thread.
            tableOrdersView.clearScreen()
        }
        // The cart served this print or stock return only: the next table's order screen starts
        // empty.
        AppData.ORDER_CART_ITEM_LIST.clear()
    } //end of createOrderCartItemListFromOrder()

    /**
     * Shows the sale taxes as "name %percent", e.g. "VAT %18"; the chosen one is applied to the
     * presenter's screen by ServiceUserActivityItemClickListener (id 2). The listener must be a
     * TableOrdersPresenter.
     */
    fun selectSaleTax(listener: OnProcessFinishedListener, context: FragmentActivity) {
        // inject() must run before the settings service is read for the tax list.
        inject()
        val alert: AlertDialog
        val alertDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        val inflater = context.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_select_sale_tax, null)
        alertDialog.setView(dialogView)

        val list = dialogView.findViewById<ListView>(R.id.lvSaleTaxList)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        alert = alertDialog.create()
        val saleTaxList: MutableList<SaleTax> = (settingsService as SettingsServiceImpl).saleTaxList
        // Labels follow the list's order, so the row at position n stands for saleTaxList[n]; an
        // empty tax list shows an empty list with only the cancel button.
        val items = arrayOfNulls<String>(saleTaxList.size)

        alert.setTitle(LoginActivity.getStringResources().getString(R.string.selectsaletax))

        var index = 0

        for (saleTax in saleTaxList) {
            items[index] = saleTax.name + " %" + saleTax.percent
            index++
        }

        val adapter = ArrayAdapter(context, R.layout.my_textview_list_item, items)
        list.adapter = adapter

        // The listener receives a copy of the tax list in the same order as the labels, so a
        // tapped position indexes the matching tax, along with the dialog itself.
        list.onItemClickListener = ServiceUserActivityItemClickListener(listener, ArrayList(saleTaxList), alert, 2)

        // Cancel only dismisses the dialog; no tax is applied and the listener is not called.
        btnCancel.setOnClickListener { alert.dismiss() }
        alert.show()
    }

    /**
     * Reads every service anew from the application's Dagger component, casting the component to
     * DaggerAppComponent each time. Calling it again replaces the fields with whatever the
     * component returns at that moment. It runs at the top of most methods, and printInBackground
     * runs it again on the worker thread through checkSubState.
     */
    fun inject() {
        orderService = (AppData.mainApplication.component as DaggerAppComponent).orderService
        customerService = (AppData.mainApplication.component as DaggerAppComponent).customerService
        settingsService = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        tableService = (AppData.mainApplication.component as DaggerAppComponent).tableService
        mealService = (AppData.mainApplication.component as DaggerAppComponent).mealService
        menuService = (AppData.mainApplication.component as DaggerAppComponent).menuService
        (AppData.mainApplication.component as DaggerAppComponent).pocketOrderService
        restaurantDataService = (AppData.mainApplication.component as DaggerAppComponent).restaurantDataService
        userService = (AppData.mainApplication.component as DaggerAppComponent).userService
        (AppData.mainApplication.component as DaggerAppComponent).keyboardAmountService
        propertyService = (AppData.mainApplication.component as DaggerAppComponent).propertyService
        stockHistoryService = (AppData.mainApplication.component as DaggerAppComponent).stockHistoryService
        cloudOperationService = (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService
        (AppData.mainApplication.component as DaggerAppComponent).onlineSyncTableService
        printerSelectionCloudHelper   =  PrinterSelectionCloudHelper()
    }

    /**
     * Returns before anything is printed, because printInBackground runs on a new single-thread
     * executor. shutdown() lets the submitted task finish but accepts no more, so the thread ends
     * after this one job. Each call makes its own executor, so two prints started close together
     * can run at the same time. The task goes through submit, so an exception escaping
     * printInBackground stays in the discarded Future and is neither logged nor rethrown.
     */
    fun print(
        context: Activity,
        quickOrderScreenData: OrderData,
        tableData: MealTableHistory?,
        order: Order?, // for payment etc.
        action: String,
        cartItemList: LinkedList<OrderCartItem>
    ) {
        val method = "TableOrderInteractor -> print ACTION -> ${action}OrderCartItemList Size -> ${cartItemList.size}"
        log.info(method)

        inject()

        val rePrintExecutor = Executors.newSingleThreadExecutor()
        rePrintExecutor.submit {
            printInBackground(
                context,
                quickOrderScreenData,
                tableData,
                order,
                action,
                cartItemList
            )
        }

       rePrintExecutor.shutdown()
    }// end of print()



    /**
     * Splits the cart items into kitchen and cash receipts and prints them
     * on the selected printers.
     */
    private fun printInBackground(context: Activity,
                                  quickOrderScreenData: OrderData,
                                  tableData: MealTableHistory?,
                                  order: Order?,
                                  action: String, cartItemList: LinkedList<OrderCartItem>
    ) {

        // The remaining amount is stored with its sign flipped in the shared
        // AppData.remainingAmount: -3.5 on the screen data becomes 3.5.
        AppData.remainingAmount = quickOrderScreenData.remainingAmoount * -1.0
        val logPrint = log

        // A requested bill does not print a kitchen receipt
        var billFlag = (action == "Requested")
        // For other actions the bill flag is also set when the order's latest edit history entry
        // is ASK_BILL. A null order, an order with no history, or a ReposException leaves it
        // false. When the flag is set the kitchen receipt is skipped, but the cash receipt is not.
        if (!billFlag && order != null) {
            try {
                val editHistoryList = (orderService as OrderServiceImpl).getOrderEditHistoryList(order)
                if (editHistoryList.isNotEmpty()) {
                    // The last entry of the list is taken as the latest one, and the cast to
                    // Order.EditHistory assumes the list holds only that type.
                    val lastDetailCode = (editHistoryList.last() as Order.EditHistory).detailCode
                    billFlag = (lastDetailCode == Constants.OrderDetailCode.ASK_BILL.code)
                }
            } catch (e: ReposException) {
                logPrint.error("TableOrdersInteractor ask bill action check error: ${e.message}")
            }
        }

        // True only when the flavor literal matches the waiter description, the action is
        // Requested and the cash printer type is neither none nor direct. When true, the cash
        // branches below skip the Requested authorization check, so the receipt prints without
        // TABLE_ORDERS_PRINT_WHEN_REQUESTED.
        val isWaiterOrderCashPrint =
            "buposPlay" == Constants.FlavorType.WAITER.description &&
                    action == "Requested" &&
                    AppData.printerTypeCash != "NO Printer_Cash" &&
                    AppData.printerTypeCash != "Direct Printer_Cash"
        //subscription check limit
        if (checkSubState()) {
            // Nothing is sent to a printer unless at least one of the two printer types is
            // Ethernet, Bluetooth or USB. The strings must match exactly, and the Bluetooth
            // kitchen value uses underscores both in this test and in the when below.
            // DoublePrintChecker still runs afterwards either way.
            if (AppData.printerTypeCash == "Ethernet Printer_Cash" ||
                AppData.printerTypeKitchen == "Ethernet Printer_Kitchen" ||
                AppData.printerTypeCash == "Bluetooth Printer_Cash" || AppData.printerTypeKitchen == "Bluetooth_Printer_Kitchen" ||
                AppData.printerTypeCash == "USB Printer_Cash" || AppData.printerTypeKitchen == "USB Printer_Kitchen") {

                // The two lists can share cart items, since a line marked for both printers goes
                // into each of them.
                val printedKitchenQuickOrder = LinkedList<OrderCartItem>()
                val printedCashQuickOrder = LinkedList<OrderCartItem>()
                // Reverses the caller's list in place, so receipts list the lines in the opposite
                // order to the cart, and the caller's list stays reversed afterwards.
                Collections.reverse(cartItemList)



                // Printer selection: 1 cash, 2 kitchen, 3 cash and kitchen
                for (cartItem in cartItemList) {
                    // With showNonPrinterProductInfoOnReceipt on, every meal goes on the cash
                    // receipt whatever its selection, and only selections 2 and 3 add it to the
                    // kitchen one. Otherwise a meal with a selection other than 1, 2 or 3 is
                    // printed nowhere. Menus go on both receipts in either mode.
                    if (AppData.showNonPrinterProductInfoOnReceipt) {
                        if (cartItem.orderProduct.type == 1) {
                            // The cast throws when the product object is not a Meal. This loop
                            // lies outside the try blocks below, so such an error ends the whole
                            // print task and DoublePrintChecker does not run.
                            val meal = cartItem.orderProduct.`object` as Meal
                            printedCashQuickOrder.add(cartItem)
                            if (meal.printerSelection == 2 || meal.printerSelection == 3) {
                                printedKitchenQuickOrder.add(cartItem)

                            }
                        }else{
                            printedCashQuickOrder.add(cartItem)
                            printedKitchenQuickOrder.add(cartItem)
                        }
                    } else {

                        if (cartItem.orderProduct.type == 1) {
                            val meal = cartItem.orderProduct.`object` as Meal
                            if (meal.printerSelection == 1) {
                                printedCashQuickOrder.add(cartItem)
                            } else if (meal.printerSelection == 2) {
                                printedKitchenQuickOrder.add(cartItem)
                            } else if (meal.printerSelection == 3) {
                                printedCashQuickOrder.add(cartItem)
                                printedKitchenQuickOrder.add(cartItem)
                            }
                        } else {
                            printedCashQuickOrder.add(cartItem)
                            printedKitchenQuickOrder.add(cartItem)
                        }

                    }

                }



                logPrint.info("TableOrderInteractor -> printedKitchenQuickOrder  size -> " + printedKitchenQuickOrder.size)

                // KITCHEN PRINT
                if (printedKitchenQuickOrder.size > 0 && action != "Cash" && !billFlag) {



                    // A Throwable anywhere in kitchen printing is recorded and swallowed, so the
                    // cash receipt below is still attempted.
                    try {

                        // A kitchen type matching none of the three branches, such as no printer,
                        // prints no kitchen receipt.
                        when (AppData.printerTypeKitchen) {
                            "Ethernet Printer_Kitchen" -> {
                                // Authorization for the kitchen receipt. Payment needs the payment
                                // setting on and the user authorized. Requested needs both the
                                // requested and the order settings on, with both authorizations.
                                // Any other action, such as a new order, is not checked. Example:
                                // Requested with the requested setting on and authorized but the
                                // order setting off sets isError, and nothing prints.
                                var isError = false

                                if (action == "Payment") {
                                    if (AppData.isPrintEnableWhenPaymentKitchen) {
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                            AppData.user.id
                                        )
                                    } else {
                                        isError = true
                                    }

                                }
                                if (action == "Requested") {
                                    if (AppData.isPrintEnableWhenRequestedKitchen) {
                                        if (!userService.isUserAuthorized(
                                                Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                                AppData.user.id
                                            )) {
                                            isError = true
                                        }
                                    } else {
                                        isError = true
                                    }

                                    if (AppData.isPrintEnableWhenOrderKitchen) {
                                        if (!userService.isUserAuthorized(
                                                Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                AppData.user.id
                                            )) {
                                            isError = true
                                        }
                                    } else {
                                        isError = true
                                    }
                                }

                                logPrint.info("TableOrderInteractor -> isError  -> $isError")
                                if (!isError) {

                                    // Without an order, the latest order by date is taken through
                                    // maxOrderDate; with one, the order is re-read by id so the
                                    // receipt shows its stored state. A null result makes
                                    // lastOrder!! throw, which the catch records, and the kitchen
                                    // receipt is dropped.
                                    var lastOrder: Order?
                                    if (order == null)
                                        lastOrder = (orderService as OrderServiceImpl).maxOrderDate
                                    else {
                                        val id = order.id
                                        lastOrder = (orderService as OrderServiceImpl).getOrder(id)
                                    }

                                    val data =restaurantDataService.data

                                    val printerKitchen = AppData.printerKitchen
                                    // AppData.printerKitchen is read once into a local for the
                                    // null check and the connect, though the service below is
                                    // built from the field again. A missing printer or a failed
                                    // connect only shows the network error alert, and the receipt
                                    // is not kept for later.
                                    if (printerKitchen != null) {
                                        if (printerKitchen.connectKitchen()) {
                                            val printerServiceKitchen =
                                                PrinterServiceKitchen(AppData.printerKitchen)
                                            printerServiceKitchen.setCodePage(AppData.EthPrinterCodePageKitchen)
                                            printerServiceKitchen.printOrder(
                                                printedKitchenQuickOrder,
                                                lastOrder!!.id,
                                                lastOrder,
                                                data,
                                                tableData,
                                                menuService,
                                                propertyService,
                                            )
                                            // The cloud helper's setKitchen runs only after the
                                            // print call returns, and the paper is cut only when
                                            // printCutEnableKitchen is set.
                                            printerSelectionCloudHelper.setKitchen(context)
                                            if(AppData.printCutEnableKitchen){
                                                printerServiceKitchen.cutPart()
                                            }
                                        } else {
                                            GuiUtil.showAlert(
                                                context,
                                                LoginActivity.getStringResources().getString(R.string.Printer_Error_Network)
                                            )
                                        }
                                    } else {
                                        GuiUtil.showAlert(
                                            context,
                                            LoginActivity.getStringResources().getString(R.string.Printer_Error_Network)
                                        )
                                    }

                                }

                            }
                            "Bluetooth_Printer_Kitchen" -> {
                                // The Bluetooth kitchen branch applies the same authorization
                                // rules as the Ethernet one. Its connection is reset and reopened
                                // through static calls before every print, and no connection
                                // result is checked here.
                                var isError = false

                                if (action == "Payment") {

                                    if (AppData.isPrintEnableWhenPaymentKitchen) {
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                            AppData.user.id
                                        )
                                    } else {
                                        isError = true
                                    }

                                }

                                if (action == "Requested") {
                                    if (AppData.isPrintEnableWhenRequestedKitchen) {
                                        if (!userService.isUserAuthorized(
                                                Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                                AppData.user.id
                                            )) {
                                            isError = true
                                        }
                                    } else {
                                        isError = true
                                    }

                                    if (AppData.isPrintEnableWhenOrderKitchen) {
                                        if (!userService.isUserAuthorized(
                                                Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                AppData.user.id
                                            )) {
                                            isError = true
                                        }
                                    } else {
                                        isError = true
                                    }
                                }
                                logPrint.info("TableOrderInteractor -> isError  -> $isError")

                                if (!isError) {
                                    var lastOrder: Order?

                                    if (order == null)
                                        lastOrder = (orderService as OrderServiceImpl).maxOrderDate
                                    else {
                                        val id = order.id
                                        lastOrder = (orderService as OrderServiceImpl).getOrder(id)
                                    }


                                    val data =restaurantDataService.data


                                    val bluetoothPrinter = BluetoothPrinter()
                                    BluetoothPrinter.resetAndInitConnectionKitchen()

                                    bluetoothPrinter.printOrderBluetoothPrinterKitchen(
                                        printedKitchenQuickOrder,
                                        lastOrder!!.id,
                                        lastOrder,
                                        data,
                                        tableData,
                                        menuService,
                                        propertyService,
                                    )
                                    printerSelectionCloudHelper.setKitchen(context)
                                    if(AppData.printCutEnableKitchen){
                                        BluetoothPrinter.cutPartKitchen()
                                    }



                                }


                            }
                            //USB KITCHEN
                            "USB Printer_Kitchen" -> {
                                var isError = false

                                if (action == "Payment") {

                                    if (AppData.isPrintEnableWhenPaymentKitchen) {
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                            AppData.user.id
                                        )
                                    } else {
                                        isError = true
                                    }

                                }

                                if (action == "Requested") {
                                    if (AppData.isPrintEnableWhenRequestedKitchen) {
                                        if (!userService.isUserAuthorized(
                                                Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                                AppData.user.id
                                            )) {
                                            isError = true
                                        }
                                    } else {
                                        isError = true
                                    }


                                    if (AppData.isPrintEnableWhenOrderKitchen) {
                                        if (!userService.isUserAuthorized(
                                                Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                AppData.user.id
                                            )) {
                                            isError = true
                                        }
                                    } else {
                                        isError = true
                                    }
                                }


                                logPrint.info("TableOrderInteractor -> isError  -> $isError")
                                if (!isError) {
                                    val mainActivity = context
                                    var lastOrder: Order?

                                    if (order == null)
                                        lastOrder = (orderService as OrderServiceImpl).maxOrderDate
                                    else {
                                        val id = order.id
                                        lastOrder = (orderService as OrderServiceImpl).getOrder(id)                                    }

                                    val data = restaurantDataService.data

                                    // The USB manager comes from the activity passed to print;
                                    // mainActivity and context are the same object.
                                    val usbManager = mainActivity.getSystemService(Context.USB_SERVICE) as UsbManager

                                    val usbPrinter = USBPrinter(usbManager, mainActivity)

                                    // A USB device saved in shared preferences is preferred; only
                                    // when none is saved is the bus searched by the configured
                                    // vendor and product ids. The result is kept in
                                    // AppData.usbPrinterKitchen.
                                    AppData.usbPrinterKitchen = UsbRecieverKitchen().getFromSharedPreferences(context)

                                    if (AppData.usbPrinterKitchen == null) {
                                        AppData.usbPrinterKitchen = usbPrinter.search_device(AppData.usbKitchenVendorId, AppData.usbKitchenProductId)
                                    }

                                    var isConnectionOK = false



                                    if (AppData.usbPrinterKitchen != null) {
                                        // The kitchen path connects through the shared instance
                                        // from USBPrinter.getInstance, whereas the cash path
                                        // builds a new USBPrinter; the local usbPrinter above
                                        // serves only for the device search.
                                        val usbPrinterKitchen: USBPrinter = USBPrinter.getInstance(usbManager,context)
                                        isConnectionOK = usbPrinterKitchen.connectKitchen()

                                        // On a failed connection the receipt data goes to
                                        // AppData.orderDataForPrint instead of an alert. That
                                        // field holds a single receipt, so a later failure
                                        // replaces an earlier one.
                                        if (isConnectionOK) {
                                            val usbPrinterServiceKitchen = PrinterServiceKitchen(usbPrinterKitchen)
                                            usbPrinterServiceKitchen.setCodePage(AppData.EthPrinterCodePageKitchen)
                                            usbPrinterServiceKitchen.printOrder(
                                                printedKitchenQuickOrder, lastOrder!!.id,
                                                lastOrder ,data,tableData,menuService,propertyService)


                                            printerSelectionCloudHelper.setKitchen(context)
                                            if(AppData.printCutEnableKitchen){
                                                usbPrinterServiceKitchen.cutPart()
                                            }

                                        }else{
                                            // Kept for printing once the USB connection is available
                                            AppData.orderDataForPrint=  OrderDataForPrint(
                                                printedKitchenQuickOrder,
                                                lastOrder!!.id,
                                                lastOrder,
                                                data,
                                                tableData,
                                                menuService, propertyService)

                                        }


                                    }else{
                                        // With no saved and no found USB device, only the network
                                        // error alert is shown.
                                        GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
                                    }

                                }

                            }

                        } //end of when printerTypeKitchen Branch





                    } catch (e: Throwable) {
                        val message = Util.getErrorMsg(e)
                        logger.recordException("print", message, e)
                    }

                }// end of if printedKitchenQuickOrder.size > 0

                logPrint.info("TableOrderInteractor -> printedCashQuickOrder  size -> " + printedCashQuickOrder.size)


                // CASH PRINT
                if (printedCashQuickOrder.size > 0 && action != "Kitchen") {


                    // The cash receipt is skipped only for the Kitchen action. The bill flag does
                    // not block it, so a requested bill still prints on the cash printer. Errors
                    // are recorded and swallowed as in the kitchen part.
                    try {
                        when (AppData.printerTypeCash) {
                            "Ethernet Printer_Cash" -> {
                                // Cash authorization is simpler than the kitchen one. Payment
                                // needs the payment cash setting and its authorization. Requested
                                // needs the requested cash setting and its authorization, unless
                                // isWaiterOrderCashPrint is true. Other actions are not checked.
                                var isError = false


                                if (action == "Payment") {


                                    if (AppData.isPrintEnableWhenPaymentCash)
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                            AppData.user.id
                                        )
                                    else
                                        isError = true
                                }

                                if (action == "Requested" && !isWaiterOrderCashPrint) {

                                    if (AppData.isPrintEnableWhenRequestedCash)
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                            AppData.user.id
                                        )
                                    else
                                        isError = true

                                }

                                logPrint.info("TableOrderInteractor -> isError  -> $isError")

                                if (!isError) {

                                    var lastOrder: Order?
                                    if (order == null)
                                        lastOrder = (orderService as OrderServiceImpl).maxOrderDate
                                    else {
                                        val id = order.id
                                        lastOrder = (orderService as OrderServiceImpl).getOrder(id)
                                    }


                                    val data =restaurantDataService.data

                                    // When no order was found, lastOrder!! throws here before the
                                    // printer is touched; the catch records it and no cash receipt
                                    // prints.
                                    logPrint.info("printedCashQuickOrder order :" + lastOrder!!.toString())

                                    val printerCash = AppData.printerCash
                                    if (printerCash !=null){
                                        // A failed connect only shows the network error alert;
                                        // unlike the USB path, the receipt is not kept for a later
                                        // attempt.
                                        if (printerCash.connectCash()) {
                                            val printerServiceCash =
                                                PrinterServiceCash(AppData.printerCash)

                                            printerServiceCash.setCodePage(AppData.EthPrinterCodePageCash)
                                            // The cash printer service takes one more argument
                                            // than the kitchen one, given as null here ahead of
                                            // tableData.
                                            printerServiceCash.printOrder(
                                                printedCashQuickOrder,
                                                lastOrder.id,
                                                lastOrder,
                                                data,
                                                null,
                                                tableData,
                                                menuService,
                                                propertyService
                                            )
                                            printerSelectionCloudHelper.setCash(context)
                                            if(AppData.printCutEnableCash){
                                                printerServiceCash.cutPart()
                                            }
                                        } else {
                                            GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
                                        }
                                    }else{
                                        GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
                                    }





                                }


                            }

                            "Bluetooth Printer_Cash" -> {
                                // Same checks as the Ethernet cash branch. The Bluetooth cash
                                // connection is reset before each print, and its result is not
                                // checked.
                                var isError = false

                                if (action == "Payment") {

                                    if (AppData.isPrintEnableWhenPaymentCash)
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                            AppData.user.id
                                        )
                                    else
                                        isError = true

                                }

                                if (action == "Requested" && !isWaiterOrderCashPrint) {

                                    if (AppData.isPrintEnableWhenRequestedCash)
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                            AppData.user.id
                                        )
                                    else
                                        isError = true
                                }

                                logPrint.info("TableOrderInteractor -> isError  -> $isError")

                                if (!isError) {
                                    var lastOrder: Order?

                                    if (order == null)
                                        lastOrder = (orderService as OrderServiceImpl).maxOrderDate
                                    else {
                                        val id = order.id
                                        lastOrder = (orderService as OrderServiceImpl).getOrder(id)
                                    }

                                   val data = restaurantDataService.data

                                    val bluetoothPrinter = BluetoothPrinter()
                                    BluetoothPrinter.resetAndInitConnectionCash()
                                    bluetoothPrinter.printOrderBluetoothPrinterCash(
                                        printedCashQuickOrder,
                                        lastOrder!!.id,
                                        lastOrder,
                                        data,
                                        null,
                                        tableData,
                                        menuService,
                                        propertyService
                                    )
                                    printerSelectionCloudHelper.setCash(context)
                                    if(AppData.printCutEnableCash){
                                        BluetoothPrinter.cutPartCash()
                                    }
                                }
                            }

                            "USB Printer_Cash" -> {
                                var isError = false

                                if (action == "Payment") {


                                    if (AppData.isPrintEnableWhenPaymentCash)
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                            AppData.user.id
                                        )
                                    else
                                        isError = true
                                }

                                if (action == "Requested" && !isWaiterOrderCashPrint) {


                                    if (AppData.isPrintEnableWhenRequestedCash)
                                        isError = !userService.isUserAuthorized(
                                            Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                            AppData.user.id
                                        )
                                    else
                                        isError = true

                                }

                                logPrint.info("TableOrderInteractor -> isError  -> $isError")
                                if (!isError) {
                                    val mainActivity = context
                                    var lastOrder: Order?

                                    if (order == null)
                                        lastOrder = (orderService as OrderServiceImpl).maxOrderDate
                                    else {
                                        val id = order.id
                                        lastOrder = (orderService as OrderServiceImpl).getOrder(id)
                                    }


                                    val data =restaurantDataService.data

                                    val usbManager = mainActivity.getSystemService(Context.USB_SERVICE) as UsbManager

                                    val usbPrinter = USBPrinter(usbManager, mainActivity)

                                    // As for the kitchen printer, a saved USB device is preferred
                                    // over a search by vendor and product ids, and the result is
                                    // stored in AppData.usbPrinterCash.
                                    AppData.usbPrinterCash =
                                        UsbReceiverCash().getFromSharedPreferences(context)

                                    if (AppData.usbPrinterCash == null) {
                                        AppData.usbPrinterCash = usbPrinter.search_device(
                                            AppData.usbCashVendorId,
                                            AppData.usbCashProductId
                                        )
                                    }

                                    var isConnectionOK = false


                                    if (AppData.usbPrinterCash!=null) {
                                        // A new USBPrinter is built for the connection, separate
                                        // from the one made above for the device search.
                                        val usbPrinterCash = USBPrinter(usbManager, mainActivity)
                                        isConnectionOK = usbPrinterCash.connectCash()


                                        if (isConnectionOK) {
                                            val usbPrinterServiceCash = PrinterServiceCash(usbPrinterCash)


                                            usbPrinterServiceCash.setCodePage(AppData.EthPrinterCodePageCash)
                                            // The print call runs only on API 24 (N) and above. On
                                            // older devices no lines are printed, yet setCash and
                                            // the paper cut still run.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                usbPrinterServiceCash.printOrder(
                                                    printedCashQuickOrder,
                                                    lastOrder!!.id,
                                                    lastOrder,
                                                    data,
                                                    null,
                                                    tableData,
                                                    menuService,
                                                    propertyService
                                                )
                                            }
                                            printerSelectionCloudHelper.setCash(context)
                                            if(AppData.printCutEnableCash){
                                                usbPrinterServiceCash.cutPart()
                                            }

                                        }else{
                                            // Kept for printing once the USB connection is available
                                            AppData.orderDataForPrint=  OrderDataForPrint(
                                                printedCashQuickOrder,
                                                lastOrder!!.id,
                                                lastOrder,
                                                data,
                                                null,
                                                tableData,
                                                menuService, propertyService)

                                        }


                                    }else{
                                        GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))

                                    }

                                }



                            }

                        } // end of when printerTypeCash branch


                    } catch (e: Throwable) {
                        val message = Util.getErrorMsg(e)
                        logger.recordException("print", message, e)
                    }

                }// end of if (printedCashQuickOrder.size > 0)

            }

            // Runs once the subscription check has passed, whether or not any receipt was printed.
            // When the check fails, nothing at all is printed and this step is skipped too.
            val doublePrintChecker = DoublePrintChecker(context,action)
            doublePrintChecker.checkForDoublePrint()
        }
    }

    /**
     * Builds a plain-text summary of an order. It has a header with the order number and
     * completion time, the total line twice, then one line per item with its name and
     * quantity. Items are reloaded from the database rather than taken from order.orderItemList.
     */
    fun getOrderSummary(order: Order): String{
        // Runs without inject(), so orderService must already be set by an earlier call. The count
        // in the total line is the number of order lines, not units: two lines of 3 each show (2).
        val orderItems = (orderService as OrderServiceImpl).getOrderItemListByOrderId(
            order.id)

        val orderDetail = StringBuilder()

        // In "HH" the hour runs 0..23, so a completion at midnight shows as 00:mm:ss.
        val timeFormat: DateFormat = SimpleDateFormat("HH:mm:ss")

        // The text is built as a star, the order number label, the id, a space, the date label, a
        // colon and the time, then a newline. A star comes before the first total line and another
        // before the second.
        orderDetail.append("*"+LoginActivity.getStringResources().getString(R.string.OrderNo))
            .append("${order.id} ")
            .append(LoginActivity.getStringResources().getString(R.string.Date))
            .append(":")
            .append(timeFormat.format(order.completed))
            .append("\n")
            .append("*")


        val totalLine: String
        // The total is stored in hundredths, so 2550 is passed as 25.5 to Util.FormatDecimal. The
        // currency symbol goes before or after the amount according to AppData.isSymbolOnLeft,
        // with a space between them.
        if(AppData.isSymbolOnLeft){
            totalLine = LoginActivity.getStringResources().getString(R.string.TotalUPCASE) +
                    "("+orderItems.size.toString()+") :"+ AppData.symbollocale+" "+Util.FormatDecimal(order.totalAmount/100.0) +"\n"
        }else{
            totalLine = LoginActivity.getStringResources().getString(R.string.TotalUPCASE) +
                    "("+orderItems.size.toString()+") :"+ Util.FormatDecimal(order.totalAmount/100.0) +" "+AppData.symbollocale+"\n"
        }

        orderDetail.append(totalLine).append("*").append(totalLine)

        for(orderItem in orderItems){
            if(orderItem.type == 1){
                // The name is looked up with the item's history id as well as its item id.
                // quantity / 1000 turns thousandths into units: 2000 shows as 2, 1500 as 1.5.
                val meal = ((mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId,orderItem.itemHistoryId))
                orderDetail.append(" ->").append(meal.mealName)
                    .append(" x ")
                    .append("${Util.FormatDecimalForQuantity(orderItem.quantity / 1000.0)} \n")
            }else{
                val menu = ((menuService as MenuServiceImpl).getMenuFromHistory(orderItem.itemId,orderItem.itemHistoryId))
                orderDetail.append(" ->").append(menu.menuName)
                    .append(" x ")
                    .append("${Util.FormatDecimalForQuantity(orderItem.quantity / 1000.0)} \n")
            }
        }


        return orderDetail.toString()
    }

    /**
     * Draws the restaurant logo, the QR code, the steps text, the outlet name and
     * the web address on the paper template of the selected size.
     * @return null when the restaurant has no logo
     */
    fun createQrForTable(context:FragmentActivity,imgBitmap:Bitmap?,outletName:String,tableName:String):Bitmap?{
        // Returns null when the restaurant has no logo, before anything is drawn, or when
        // imgBitmap is null.
        if ((restaurantDataService as RestaurantDataServiceImpl).getimgRest() == null) {
            return null
        }
        val restaurantDataDetail = BitmapFactory.decodeByteArray((restaurantDataService as RestaurantDataServiceImpl).getimgRest(),0,
            (restaurantDataService as RestaurantDataServiceImpl).getimgRest().size)

        // Screen density and the font come from LoginActivity.mInstance, not from the context
        // argument.
        val loginActivity = LoginActivity.mInstance
        val qrBitmap: Bitmap = imgBitmap ?: return null

        // Text sizes below are multiplied by this density and rounded: header size 15 at density
        // 2.0 gives 30 px.
        val scale: Float = loginActivity.resources.displayMetrics.density
        // The paper size picks the template bitmap and the layout divisors: "A6", "A7", and
        // anything else gets the A5 template. The vars start with defaults that only some branches
        // replace. A7 keeps logoOffset 2.1 and outletTextSize 12, while A6 keeps logoScale 4.5,
        // headerTextSize 15 and logoOffset 2.1.
        val paperSize = AppData.qrSize
        var logoScale = 4.5f
        var headerTextSize = 15
        var logoOffset = 2.1f
        var outletTextSize = 12

        val workingBitmap: Bitmap
        val lineSkip: Float
        val outletYScale: Float
        val qrScale: Float
        val stepTextSize: Int
        val footerYScale: Float
        val qrOffset: Float
        val stepYScale: Float

        // Every placement below divides the template's width or height by these numbers, so a
        // larger divisor means a smaller image or a position nearer the centre.
        when (paperSize){

            "A6" -> {
                workingBitmap = BitmapFactory.decodeResource(LoginActivity.getStringResources(), R.drawable.a6emptynew)
                lineSkip = 42f
                outletYScale = 2.75f
                qrScale = 3.75f
                stepTextSize = 12
                outletTextSize = 13
                footerYScale = 2.55f
                qrOffset = 13f
                stepYScale = 6f
            }
            "A7" -> {
                workingBitmap = BitmapFactory.decodeResource(LoginActivity.getStringResources(), R.drawable.a7emptynew)
                lineSkip = 38f
                qrScale = 3.5f
                qrOffset = 11.5f
                stepYScale = 5.25f
                stepTextSize = 9
                outletYScale = 3f
                logoScale = 5.5f
                footerYScale = 2.5f
                headerTextSize = 12
            }

            else -> {
                workingBitmap = BitmapFactory.decodeResource(LoginActivity.getStringResources(), R.drawable.a5emptynew)
                lineSkip = 45f
                logoOffset = 2.45f
                qrScale = 4f
                outletYScale = 4.5f
                logoScale = 7f
                footerYScale = 3.5f
                qrOffset = 7.5f
                stepYScale = 5f
                stepTextSize = 14
                outletTextSize = 15
                headerTextSize = 20
            }

        }


        val font = ResourcesCompat.getFont(loginActivity, R.font.gothambold)

        // A decoded resource bitmap is immutable and Canvas needs a mutable one, so the template
        // is copied with isMutable true, and a null config falls back to ARGB_8888. All drawing
        // goes onto this copy, leaving the decoded template untouched.
        val config: Bitmap.Config = workingBitmap.config ?: Bitmap.Config.ARGB_8888
        val emptyQrCodeHtmlBitmap = workingBitmap.copy(config, true)

        val canvas = Canvas(emptyQrCodeHtmlBitmap)

        // The four text paints share colour, font and a one-pixel white shadow. They differ only
        // in size, and the two step paints are both sized by stepTextSize.
        val headerTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        headerTextPaint.apply {
            color = LoginActivity.getStringResources().getColor(R.color.login_text_color)
            textSize = (headerTextSize * scale).roundToInt().toFloat()
            typeface = Typeface.create(font, Typeface.NORMAL)
            setShadowLayer(1f, 0f, 1f, Color.WHITE)
        }

        val etnotelist = Paint(Paint.ANTI_ALIAS_FLAG)
        etnotelist.apply {
            color = LoginActivity.getStringResources().getColor(R.color.login_text_color)
            textSize = (stepTextSize * scale).roundToInt().toFloat()
            typeface = Typeface.create(font, Typeface.NORMAL)
            setShadowLayer(1f, 0f, 1f, Color.WHITE)
        }

        val outletTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        outletTextPaint.apply {
            color =  LoginActivity.getStringResources().getColor(R.color.login_text_color)
            textSize = (outletTextSize * scale).roundToInt().toFloat()
            typeface = Typeface.create(font, Typeface.NORMAL)
            setShadowLayer(1f, 0f, 1f, Color.WHITE)
        }

        val ettypefaces = Paint(Paint.ANTI_ALIAS_FLAG)
        ettypefaces.apply {
            color = LoginActivity.getStringResources().getColor(R.color.login_text_color)
            textSize = (stepTextSize * scale).roundToInt().toFloat()
            typeface = Typeface.create(font, Typeface.NORMAL)
            setShadowLayer(1f, 0f, 1f, Color.WHITE)
        }

        val bounds = Rect()

        val hint: String = LoginActivity.getStringResources().getString(R.string.qr2steps)
        val tableNameTitle: String = LoginActivity.getStringResources().getString(R.string.tableName)
        val noteListTitle: String = LoginActivity.getStringResources().getString(R.string.qrstep1)
        val noteListDetail: String = LoginActivity.getStringResources().getString(R.string.qrstep1detail)
        val arrangeContent: String = LoginActivity.getStringResources().getString(R.string.qrstep2)
        val noteList: String = LoginActivity.getStringResources().getString(R.string.qrstep2detailwithwaiter)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // All positions are computed from the template's pixel size, so the same divisors scale
        // with whatever resolution the drawable decodes at.
        val w = emptyQrCodeHtmlBitmap.width
        val h = emptyQrCodeHtmlBitmap.height

        // Restaurant logo
        val logoImage = Bitmap.createScaledBitmap(
                restaurantDataDetail,
                (w / logoScale).toInt(),
                (w / logoScale).toInt(),
                true
        )
        // The logo is a square of side w / logoScale, centred horizontally, with its top at h/2 -
        // h/logoOffset. For a 1000 × 1414 A5 template: side 1000 / 7 = 142, left 500 - 71 = 429,
        // top 707 - 1414 / 2.45 = 130.
        canvas.drawBitmap(logoImage, w / 2.0f - logoImage.width / 2.0f, h / 2.0f - h / logoOffset, null)

        //NOTE LIST STEP1
        etnotelist.getTextBounds(noteListDetail, 0, noteListDetail.length, bounds)
        // Text is centred by its measured width, and its baseline sits above the middle. With a
        // text height of 20 on the 1414-high A5 template: (20 + 1414) / 2 - (20 + 1414) / 5 = 717
        // - 286.8 = 430.2.
        val xPos = (w.toFloat() - bounds.width()) / 2f
        var yCoordinate = (bounds.height() + h) / 2f - (bounds.height() + h) / stepYScale

        // Multi-line text is split at each newline and every line is centred by its own width, the
        // baseline moving down by (line height + h) / lineSkip, which is (20 + 1414) / 45 = 31.9
        // on A5. A trailing newline gives a last empty line that still moves the baseline.
        if(noteListDetail.contains("\n")) {

            val pattern = Pattern.compile("\n")
            val m = pattern.matcher(noteListDetail)
            var intIndex = 0
            val strings = ArrayList<String>(10)

            if (!m.find()) {
                strings.add(noteListDetail.subSequence(intIndex, noteListDetail.length).toString())
            } else {
                // The loop takes the text before each break and then the tail after the last one,
                // so "a\nb" yields "a" and "b".
                do {
                    strings.add(noteListDetail.subSequence(intIndex, m.start()).toString())
                    intIndex = m.end()
                } while (m.find())
                strings.add(noteListDetail.subSequence(intIndex, noteListDetail.length).toString())
            }

            for (line in strings.toTypedArray()){
                etnotelist.getTextBounds(line, 0, line.length, bounds)
                canvas.drawText(line, (w.toFloat() - bounds.width()) / 2f, yCoordinate, etnotelist)

                yCoordinate += (bounds.height() + h) / lineSkip

            }
        }else{
            canvas.drawText(noteListDetail, xPos, yCoordinate, etnotelist)
        }

        // The QR is scaled to a square of side w / qrScale and centred, with its top at h/2 -
        // h/qrOffset. On the 1000 × 1414 A5 template that is 250 px, with the top at 707 - 188.5 =
        // 518.5.
        val qrImage = Bitmap.createScaledBitmap(
                qrBitmap,
                (w / qrScale).toInt(),
                (w / qrScale).toInt(),
                true
        )


        canvas.drawBitmap(qrImage, w / 2.0f - qrImage.width / 2.0f, h / 2.0f - h / qrOffset, null)

        // Outlet name
        outletTextPaint.getTextBounds(outletName, 0, outletName.length, bounds)
        // The outlet name sits below the middle, at (height + h) / outletYScale + (height + h) /
        // 2. Its x comes from the width of the whole name, and the multi-line branch keeps that
        // one x for every line instead of centring each.
        val xOutlet = (w.toFloat() - bounds.width()) / 2f
        var yOutlet = (bounds.height() + h) / outletYScale + (bounds.height() + h) / 2f

        if(outletName.contains("\n")) {

            val pattern = Pattern.compile("\n")
            val m = pattern.matcher(outletName)
            var intIndex = 0
            val strings = ArrayList<String>(10)

            if (!m.find()) {
                strings.add(outletName.subSequence(intIndex, outletName.length).toString())
            } else {
                do {
                    strings.add(outletName.subSequence(intIndex, m.start()).toString())
                    intIndex = m.end()
                } while (m.find())
                strings.add(outletName.subSequence(intIndex, outletName.length).toString())
            }
            for (line in strings.toTypedArray()){

                canvas.drawText(line, xOutlet, yOutlet, outletTextPaint)
                yOutlet += (bounds.height() + h) / lineSkip

            }
        }else{
            canvas.drawText(outletName, xOutlet, yOutlet, outletTextPaint)
        }


        // Footer web address
        paint.apply {
            color = LoginActivity.getStringResources().getColor(R.color.login_text_color)
            // The footer size is a fixed 26 px, not multiplied by density like the other text.
            textSize = 26f
            typeface = Typeface.create(font, Typeface.NORMAL)
            setShadowLayer(1f, 0f, 1f, Color.WHITE)
        }

        val qrMenuWebAddress = "http://shop.example/"+"\n"+"menu.example"

        paint.getTextBounds(qrMenuWebAddress, 0, qrMenuWebAddress.length, bounds)

        val xPostFooter = (w.toFloat() - bounds.width()) / 2f


        // The footer baseline uses footerYScale the way the outlet uses outletYScale; on A5 with a
        // text height of 30 it is 1444 / 3.5 + 722 = 1134.6.
        var amountTextY = (bounds.height() + h) / footerYScale + (bounds.height() + h) / 2f

        // The footer literal holds a newline, so this branch is taken and the bitmap is returned
        // from inside it.
        if(qrMenuWebAddress.contains("\n")) {

            val pattern = Pattern.compile("\n")
            val m = pattern.matcher(qrMenuWebAddress)
            var intIndex = 0
            val strings = ArrayList<String>(10)

            if (!m.find()) {
                strings.add(qrMenuWebAddress.subSequence(intIndex, qrMenuWebAddress.length).toString())
            } else {
                do {
                    strings.add(qrMenuWebAddress.subSequence(intIndex, m.start()).toString())
                    intIndex = m.end()
                } while (m.find())
                strings.add(qrMenuWebAddress.subSequence(intIndex, qrMenuWebAddress.length).toString())
            }

            for (line in strings.toTypedArray()){
                paint.getTextBounds(line, 0, line.length, bounds)
                canvas.drawText(line, (w.toFloat() - bounds.width()) / 2f, amountTextY, paint)

                amountTextY += (bounds.height() + h) / lineSkip

            }
            return emptyQrCodeHtmlBitmap
        }else{
            canvas.drawText(qrMenuWebAddress, xPostFooter, amountTextY, paint)
        }

        return emptyQrCodeHtmlBitmap

    }
    /**
     * Shows a dialog with the table's QR card. qrContent is encoded with ZXing and passed,
     * together with the restaurant name, to createQrForTable, and the result is shown. One button
     * shares the whole card and the other the bare QR image. When encoding fails or the restaurant
     * has no logo, the image view gets null and the card share does nothing.
     */
    fun showDialogTableOrderQr(context: FragmentActivity,qrContent: String,selectedTable: TableModel){


        var bitmap: Bitmap? = null


        val alertDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)

        val inflater = context.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_tablerorderonlineqr, null)
        alertDialog.setView(dialogView)

        val llcancelimg = dialogView.findViewById<LinearLayout>(R.id.llcancelimg)
        val cancelimg = dialogView.findViewById<ImageView>(R.id.cancelimg)
        val imgQr = dialogView.findViewById<ImageView>(R.id.imgQr)
        val btnShareQr = dialogView.findViewById<Button>(R.id.btnShareQr)
        val btnShare = dialogView.findViewById<Button>(R.id.btnShare)

        // Runs without inject(), so restaurantDataService must already be set; the restaurant's
        // name is used as the outlet name on the card.
        val restaurantDataDetail = (restaurantDataService as RestaurantDataServiceImpl).data

        val writer = MultiFormatWriter()

        try {
            if(ScreenOrientationManager.isScreenSetForTablet){
                val bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 200, 200)
                val width = bitMatrix.width
                val height = bitMatrix.height
                val pixels = IntArray(width * height)
                for (y in 0 until height) {
                    val offset = y * width
                    for (x in 0 until width) {
                        // The matrix is copied row by row into an ARGB pixel array at index y ×
                        // width + x: set modules become black and all others white.
                        pixels[offset + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                    }
                }


                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).setPixels(pixels, 0, width, 0, 0, width, height)

            }else{
                val bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 500, 500)
                val width = bitMatrix.width
                val height = bitMatrix.height
                val pixels = IntArray(width * height)
                for (y in 0 until height) {
                    val offset = y * width
                    for (x in 0 until width) {
                        pixels[offset + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                    }
                }


                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).setPixels(pixels, 0, width, 0, 0, width, height)
            }

            // The image kept in bitmap, which is the one shown and shared, is encoded at 250 ×
            // 250. ZXing can return a larger matrix when the code needs more modules, which is why
            // width and height are read back from the matrix.
            val bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 250, 250)
            val width = bitMatrix.width
            val height = bitMatrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                }
            }

            val qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap = qrBitmap

        } catch (e: WriterException) {
            // An encoding failure is recorded and leaves bitmap null, which createQrForTable turns
            // into a null card.
            val errorMessage = Util.getErrorMsg(e)
            logger.recordException("showDialogTableOrderQr", errorMessage, e)
            bitmap = null
        }

        val alert: AlertDialog = alertDialog.create()
        imgQr.setImageBitmap(createQrForTable(context,bitmap,restaurantDataDetail.name,selectedTable.tableName))

        btnShare.setOnClickListener {
            alert.cancel()
            // The share button draws the card again rather than reusing the one already shown, and
            // shares only when the result is not null.
            createQrForTable(context, bitmap, restaurantDataDetail.name, selectedTable.tableName)?.let {
                shareQrForTable(context, it, selectedTable)
            }
        }
        btnShareQr.setOnClickListener {
            alert.cancel()
            bitmap?.let {
                shareQrForTable(context, it, selectedTable)
            }
        }

        // Both the cancel area and its icon close the dialog without sharing.
        llcancelimg.setOnClickListener{
            alert.cancel()
        }

        cancelimg.setOnClickListener{
            alert.cancel()
        }

        alert.show()


    }

    /**
     * Create order cartitem list from order
     * @return order cartitem list
     */
    fun createOrderCartItemListFromOrder(
        order: Order
    ): LinkedList<OrderCartItem> {
        // Uses the same mapping as the listener overload above, but into a new list that is
        // returned. AppData.ORDER_CART_ITEM_LIST is not touched, no stock changes and nothing
        // prints. setPaymentsForPartial uses it to turn the inserted paid order back into cart
        // lines for the receipt.
        inject()

        val orderCartItemList = LinkedList<OrderCartItem>()

        var items: List<Order.OrderItem>? = order.orderItemList
        if (items.isNullOrEmpty()) {
            items = (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id)
        }

        // An order with no items stored or loaded gives an empty list.
        for (orderItem in items ?: emptyList()) {
            val orderCartItem = OrderCartItem()
            val orderContentDetail = OrderContentDetail()
            val orderProduct = OrderProduct()

            if(orderItem.type == 1){
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId)
            }else{
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
            }


            val contentItemList = ArrayList<OrderContentDetail.ContentItem>()
            val menuProductList: List<Order.OrderItem.OrderItemProduct> = orderItem.orderItemProductList ?: emptyList()
            val propertyList: List<Order.OrderItem.OrderItemOption> = orderItem.orderItemOptionList ?: emptyList()

            for (menuProduct in menuProductList) {
                val contentItem = OrderContentDetail.ContentItem()
                contentItem.itemId = menuProduct.propItemId

                if (contentItemList.none { it.itemId == contentItem.itemId }) {
                    contentItemList.add(contentItem)
                }
            }

            for (contentOptionProp in propertyList) {
                val contentItem = OrderContentDetail.ContentItem()
                contentItem.itemId = contentOptionProp.propItemId

                if (contentItemList.none { it.itemId == contentItem.itemId }) {
                    contentItemList.add(contentItem)
                }
            }


            for(contentItem in contentItemList){
                val contentOptionList = ArrayList<OrderContentDetail.ContentItem.ContentOptions>()
                val contentProductList = ArrayList<OrderContentDetail.ContentItem.ContentProducts>()

                for (orderItemProp in propertyList) {
                    if (contentItem.itemId == orderItemProp.propItemId) {
                        val contentOption = OrderContentDetail.ContentItem.ContentOptions()
                        contentOption.propName = orderItemProp.propName

                        if (orderItem.type == 1) {
                            contentOption.propPrice = orderItemProp.propPrice
                        } else {
                            contentOption.propPrice = orderItemProp.propPrice
                        }

                        contentOption.propType = orderItemProp.propType

                        contentOptionList.add(contentOption)
                    }
                }

                contentItem.contentOptions = contentOptionList

                for (menuProduct in menuProductList) {
                    if (contentItem.itemId == menuProduct.propItemId) {
                        val contentProduct = OrderContentDetail.ContentItem.ContentProducts()
                        contentProduct.extraPrice = menuProduct.extraPrice
                        contentProduct.meal = (mealService as MealServiceImpl).getMeal(menuProduct.mealId)

                        contentProductList.add(contentProduct)
                    }
                }

                contentItem.contentProducts = contentProductList
            }


            orderContentDetail.contentItems = contentItemList
            orderCartItem.orderProduct =  orderProduct
            orderCartItem.orderContentDetail = orderContentDetail
            orderCartItem.position = orderItem.position

            orderCartItem.mainquantity = (orderItem.quantity.minus(orderItem.ikram).minus(orderItem.zayi)) / 1000.0

            orderCartItem.quantity = orderItem.quantity / 1000.0

            orderCartItem.paidquantity = orderItem.paidQuantity / 1000.0
            orderCartItem.readyquantity = orderItem.readyQuantity / 1000.0
            orderCartItem.ikramquantity = orderItem.ikram / 1000.0
            orderCartItem.zayiquantity = orderItem.zayi / 1000.0

            if(orderItem.type == 1){
                val mealHistory = ((mealService as MealServiceImpl).mealDao as MealDaoImpl).getMealHistoryWithHID(orderItem.itemHistoryId)

                var extraPrice = 0.0
                // The building loops above fall back to an empty list, but these price sums use
                // !!, so a line with a null option or product list throws NullPointerException
                // here.
                for(option in orderItem.orderItemOptionList!!){
                    extraPrice += (option.propPrice/100.0)
                }
                orderCartItem.totalPrice = (mealHistory.price * orderItem.quantity / 1000.0)
                orderCartItem.totaldiscountPrice= (mealHistory.discountPrice * orderItem.quantity/ 1000.0)
                orderCartItem.unitPrice = (mealHistory.price)
                orderCartItem.unitdiscountPrice = (mealHistory.discountPrice)
                orderCartItem.unitoptionPrice = extraPrice


                orderItem.quantity
            }else{
                val menuHistory = ((menuService as MenuServiceImpl).menuDao as MenuDaoImpl).getMenuHistoryWithHID(orderItem.itemHistoryId)

                var extraPrice = 0.0
                for(option in orderItem.orderItemOptionList!!){
                    extraPrice += (option.propPrice/100.0)
                }
                for(menuProduct in orderItem.orderItemProductList!!){
                    extraPrice += (menuProduct.extraPrice/100.0)
                }

                orderCartItem.totalPrice = (menuHistory.discountPrice * orderItem.quantity/ 1000.0)
                orderCartItem.totaldiscountPrice = (menuHistory.discountPrice * orderItem.quantity/ 1000.0)
                orderCartItem.unitPrice = (menuHistory.price)
                orderCartItem.unitdiscountPrice =(menuHistory.discountPrice)
                orderCartItem.unitoptionPrice = extraPrice


                orderItem.quantity
            }

            orderCartItemList.add(orderCartItem)
        }


        return orderCartItemList
    } //end of createOrderCartItemListFromOrder()


    /**
     * Closes a table order in full. It builds payment lines from the amounts on OrderData and adds
     * them to the order's stored payments. It then appends an ORDER_COMPLETED or
     * SCHEDULED_AS_LENDING edit entry and writes the order back as completed before telling the
     * presenter. A failure while storing payments stops the method before the order is touched.
     */
    fun setPayment(listener: OnProcessFinishedListener, data: OrderData) {
        inject()
        // The order object comes from the screen data and is changed in place below: its edit
        // history list grows, and its discount and tax amounts are divided by 100.
        val table: Order = data.tableOrder
        val orderItemList = table.orderItemList
        val editHistoryList = table.editHistoryList
        val paymentList: MutableList<Order.Payment> = mutableListOf()
        val created: Date = Date(System.currentTimeMillis())
        // Entered amounts stay in currency units; the order service stores payments in
        // hundredths.
        val cash = data.cashPaymentAmount
        val creditCart = data.creditPaymentAmount
        val ticket =data.ticketPaymentAmount
        val remainingAmount = data.remainingAmoount


        // When all four amounts are zero, a single zero cash line is added, with orderId -1
        // instead of the order's id.
        if (cash == 0.0 && creditCart == 0.0 && ticket == 0.0 && remainingAmount == 0.0) {
            paymentList.add(
                Order.PaymentBuilder().userName(AppData.user.username)
                    .amount(0.0)
                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                    .orderId(-1L)
                    .id(-1L)
                    .build()
            )
        } else {
            // A positive remaining amount is always booked as cash, on top of the cash line: cash
            // 10.00 with remaining 2.50 gives 12.50. A negative remaining amount adds nothing.
            if (cash != 0.0) {
                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username)
                        .amount(cash + max(0.0, remainingAmount))
                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                        .orderId(table.id)
                        .id(-1L)
                        .build()
                )
                if (creditCart != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(creditCart)
                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                            .orderId(table.id)
                            .id(-1L)
                            .build()
                    )
                }
                if (ticket != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(ticket)
                            .paymentTypeCode(AppData.payment_code)
                            .orderId(table.id)
                            .id(-1L)
                            .build()
                    )
                }
            } else {
                // Without cash, a nonzero remaining amount still adds a cash line of max(0,
                // remaining): remaining 2.5 gives a 2.5 cash line and remaining -1.2 a 0.0 one. If
                // every entered amount is zero but the remaining amount is not, none of these
                // branches matches and no payment line is added.
                if (creditCart != 0.0 && ticket == 0.0) {
                    if (remainingAmount != 0.0) {
                        paymentList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount(cash + max(0.0, remainingAmount))
                                .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                .orderId(table.id)
                                .id(-1L)
                                .build()
                        )
                    }
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(creditCart)
                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                            .orderId(table.id)
                            .id(-1L)
                            .build()
                    )
                } else {
                    if (creditCart == 0.0 && ticket != 0.0) {
                        if (remainingAmount != 0.0) {
                            paymentList.add(
                                Order.PaymentBuilder().userName(AppData.user.username)
                                    .amount(cash + max(0.0, remainingAmount))
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(table.id)
                                    .id(-1L)
                                    .build()
                            )
                        }
                        paymentList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount(ticket)
                                .paymentTypeCode(AppData.payment_code)
                                .orderId(table.id)
                                .id(-1L)
                                .build()
                        )
                    } else {
                        if (creditCart != 0.0 && ticket != 0.0) {
                            if (remainingAmount != 0.0) {
                                paymentList.add(
                                    Order.PaymentBuilder().userName(AppData.user.username)
                                        .amount(cash + max(0.0, remainingAmount))
                                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                        .orderId(table.id)
                                        .id(-1L)
                                        .build()
                                )
                            }
                            paymentList.add(
                                Order.PaymentBuilder().userName(AppData.user.username)
                                    .amount(creditCart)
                                    .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                    .orderId(table.id)
                                    .id(-1L)
                                    .build()
                            )
                            paymentList.add(
                                Order.PaymentBuilder().userName(AppData.user.username)
                                    .amount(ticket)
                                    .paymentTypeCode(AppData.payment_code)
                                    .orderId(table.id)
                                    .id(-1L)
                                    .build()
                            )
                        }
                    }
                }
            }
        }
        // If storing the payments fails, the error is recorded and the order stays open.
        try {
            //payment list
            val id = table.id
            // Existing payments are read first and passed along with the new lines to the order
            // service. Throwable is caught, so any failure here returns before the completion
            // entry and the order update.
            val orderPaymentList = (orderService as OrderServiceImpl).getOrderPaymentList(id)
            (orderService as OrderServiceImpl).addOrderPayment(paymentList, orderPaymentList)
        } catch (e: Throwable) {
            val computedOrderErrorMsg = Util.getErrorMsg(e)
            logger.recordException("setPayment", computedOrderErrorMsg, e)
            return
        }
        // edit history
        val code = if (AppData.isLendingOrder) Constants.OrderDetailCode.SCHEDULED_AS_LENDING.code else Constants.OrderDetailCode.ORDER_COMPLETED.code
        // A lending order is recorded as SCHEDULED_AS_LENDING instead of ORDER_COMPLETED; in both
        // cases the order is written below with state ORDER_COMPLETED.
        val orderReservedEditHistory = Order.EditHistoryBuilder()
            .id(-1L)
            .orderId(table.id)
            .userHistoryId(
                (userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id)
            )
            .detailCode(code)
            .completed(created)
            .actionId(Constants.Action.UPDATE.code)
            .build()
        // The entry is appended to the order's own list, which is passed to the builder below.
        editHistoryList.add(orderReservedEditHistory)
        val discount: Order.Discount?
        discount = if (table.discount != null) {
            // The discount and tax objects are changed in place. An amount of 1500 becomes 15.0 on
            // the same object that the order in OrderData holds, so a second run for the same
            // order would divide it again.
            val tableDiscount = table.discount
            tableDiscount.amount = tableDiscount.amount / 100.0
            tableDiscount
        } else {
            null
        }
        val tax: Order.Tax?
        tax = if (table.tax != null) {
            val tableTax = table.tax
            tableTax.amount = tableTax.amount / 100.0
            tableTax
        } else {
            null
        }
        val orderId = table.id
        // A missing creation time falls back to now, the same instant used for completion.
        val orderCreated = if (table.created != null)  table.created else created
        val completed = created
        val action = Constants.Action.UPDATE
        // The rebuilt order keeps the id, so the update replaces the stored one. The total is
        // converted from hundredths (4520 gives 45.2), the order type is set to 3, and paymentList
        // is null because payments were stored separately above.
        val order: Order? = OrderBuilder()
            .id(orderId)
            .userHistoryId(
                (userService as UserServiceImpl).getMaxUserHistroyId(
                    AppData.user.id
                )
            )
            .created(orderCreated)
            .completed(completed)
            .localIPAddress(AppData.localIPAddress)
            .orderNote(data.note)
            .orderState(Constants.OrderState.ORDER_COMPLETED.code)
            .totalAmount(table.totalAmount / 100.0)
            .orderType(3)
            .personCount(table.personCount)
            .tableHistoryId(
                (tableService as TableServiceImpl).getMaxTableHistroyId(data.table.tableId)
            )
            .profit(table.profit)
            .deliveryTime(null)
            .discount(discount)
            .tax(tax)
            .paymentList(null)
            .editHistoryList(editHistoryList)
            .orderItemList(orderItemList)
            .action(action)
            .build()


        // Only ReposException is caught here. The presenter hears of success only after the local
        // update returns, and the cast requires a TableOrdersPresenter.
        try {
            (orderService as OrderServiceImpl).update(
                order!!,
                Constants.DataOperationAction.LOCALDB.action
            )
            val tableData = data.table
            (listener as TableOrdersPresenter).onSuccessOrderCompleted(table, tableData)
        } catch (e: ReposException) {
            val errorMessage = Util.getErrorMsg(e)
            logger.recordException("setPayment", errorMessage, e)
        }
    }


    /**
     * Takes the payments of a partial payment. When items are paid partially the
     * order is updated with the remaining items and a completed order is inserted
     * for the paid items, which is then printed.
     */
    fun setPaymentsForPartial(
        activity: FragmentActivity,
        presenter: TableOrdersPresenter,
        data: OrderData
    ) {
        inject()

        try {
            val order: Order = data.tableOrder
            // The order is re-read from the database and its amounts computed by
            // CalculationHelper; the subtotal from that result is the base for the remaining
            // order's tax.
            val orderData = (orderService as OrderServiceImpl).getOrder(order.id)
            val calculationResult = CalculationHelper.calculateOrderAmounts(orderData)


            // The service percent is data.tax's amount when that is above zero, otherwise 0: an
            // amount of 5.0 gives 5.0, while -2.0 or a null tax gives 0.0.
            val activeServicePercent = data.tax?.let { if (it.amount > 0.0) it.amount else 0.0 } ?: 0.0

            // The stored tax is used only when data.tableOrder has a tax, with its amount turned
            // from hundredths into units. Total and discount are refreshed from the stored order
            // too, which changes data.tableOrder itself.
            val tax: Order.Tax?
            tax = if (order.tax != null) {
                val tax = orderData.tax
                tax.amount = tax.amount / 100.0
                tax
            } else {
                null
            }
            order.tax = tax
            order.totalAmount = orderData.totalAmount
            order.discount = orderData.discount


            val orderPaymentList = (orderService as OrderServiceImpl).getOrderPaymentList(order.id)
            val paymentList2DLinkedList: MutableList<Order.Payment> = mutableListOf()
            val cashPayment = data.cashPaymentAmountPartial
            val creditCardPayment = data.creditPaymentAmountPartial
            val ticketPayment = data.ticketPaymentAmountPartial
            val remainingAmount = data.remainingAmountPartial

            // A non-empty AppData.ORDER_CART_ITEM_LIST_PARTIAL means lines were split: the order
            // is rewritten with the remaining items, and the paid items become a new completed
            // order. An empty list takes the amount-only branch at the end.
            val partialandPaidOrderDataArrayList = AppData.ORDER_CART_ITEM_LIST_PARTIAL


            if (!partialandPaidOrderDataArrayList.isEmpty()) {
                paymentList2DLinkedList.clear()
                val date = Date(System.currentTimeMillis())
                // Remaining items come from the partial list at their full quantity, and paid
                // items from ORDER_CART_ITEM_LIST_PARTIAL_PAID at their paid quantity.
                val newOrderedItemList = getRemainingOrderItemList(partialandPaidOrderDataArrayList)
                val paidOrderedList = AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID
                val paidOrderItemList = getPaidOrderItemList(paidOrderedList)
                val cashPartialAmount: Double = data.cashPaymentAmountPartial
                val creditCardPartialAmount: Double = data.creditPaymentAmountPartial
                val ticketPartialAmount: Double = data.ticketPaymentAmountPartial

                val remainingAmount: Double = data.remainingAmountPartial


                // The paid order's total is this sum, without the positive remaining amount that
                // is added to the cash line: cash 10 with remaining 2.5 gives a 12.5 cash payment
                // but a total of 10.
                val sumOfChecksPayments = cashPartialAmount + creditCardPartialAmount + ticketPartialAmount
                // Payment lines carry orderId -1 because they belong to the paid order, which is
                // inserted with a new id. When cash, card and ticket are all zero, no line is
                // added at all.
                if (cashPartialAmount != 0.0) {
                    paymentList2DLinkedList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount((cashPartialAmount + max(0.0,remainingAmount)))
                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                            .orderId(-1L)
                            .id(-1L)
                            .build()
                    )
                    if (creditCardPartialAmount != 0.0) {
                        paymentList2DLinkedList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount(creditCardPartialAmount)
                                .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                .orderId(-1L)
                                .id(-1L)
                                .build()
                        )
                    }
                    if (ticketPartialAmount != 0.0) {
                        paymentList2DLinkedList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount(ticketPartialAmount)
                                .paymentTypeCode(AppData.payment_code)
                                .orderId(-1L)
                                .id(-1L)
                                .build()
                        )
                    }
                } else if (creditCardPartialAmount != 0.0 && ticketPartialAmount == 0.0) {
                    if (remainingAmount != 0.0) {
                        paymentList2DLinkedList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount((cashPartialAmount +  max(0.0, remainingAmount)))
                                .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                .orderId(-1L)
                                .id(-1L)
                                .build()
                        )
                    }
                    paymentList2DLinkedList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(creditCardPartialAmount)
                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                            .orderId(-1L)
                            .id(-1L)
                            .build()
                    )
                } else if (creditCardPartialAmount == 0.0 && ticketPartialAmount != 0.0) {
                    if (remainingAmount != 0.0) {
                        paymentList2DLinkedList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount((cashPartialAmount +  max(0.0,remainingAmount)))
                                .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                .orderId(-1L)
                                .id(-1L)
                                .build()
                        )
                    }
                    paymentList2DLinkedList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(ticketPartialAmount)
                            .paymentTypeCode(AppData.payment_code)
                            .orderId(-1L)
                            .id(-1L)
                            .build()
                    )
                } else if (creditCardPartialAmount != 0.0 && ticketPartialAmount != 0.0) {
                    if (remainingAmount != 0.0) {
                        paymentList2DLinkedList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount((cashPartialAmount +   max(0.0,remainingAmount)))
                                .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                .orderId(-1L)
                                .id(-1L)
                                .build()
                        )
                    }
                    paymentList2DLinkedList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(creditCardPartialAmount)
                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                            .orderId(-1L)
                            .id(-1L)
                            .build()
                    )
                    paymentList2DLinkedList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(ticketPartialAmount)
                            .paymentTypeCode(AppData.payment_code)
                            .orderId(-1L)
                            .id(-1L)
                            .build()
                    )
                }


                // The remaining order's history is the stored history plus a PARTIAL_PAID entry. A
                // positive stored discount also adds DISCOUNT_REMOVED, since the remaining order
                // is written with no discount.
                val orderreservededithistory = Order.EditHistoryBuilder()
                    .id(-1L)
                    .orderId(order.id)
                    .userHistoryId(
                        (userService as UserServiceImpl).getMaxUserHistroyId(
                            AppData.user.id
                        )
                    )
                    .detailCode(Constants.OrderDetailCode.PARTIAL_PAID.code)
                    .completed(date)
                    .actionId(Constants.Action.INSERT.code)
                    .build()
                val editHistoryList = ArrayList((orderService as OrderServiceImpl).getOrderEditHistoryList(order))
                editHistoryList.add(orderreservededithistory)

                val orderDiscountCount = (orderService as OrderServiceImpl).getOrderDiscount(order.id)
                if(orderDiscountCount!=null){
                    if(orderDiscountCount.amount>0){
                        val editHistoryModelDeleted = Order.EditHistoryBuilder()
                            .id(-1L)
                            .orderId(order.id)
                            .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                            .detailCode(Constants.OrderDetailCode.DISCOUNT_REMOVED.code)
                            .completed(date)
                            .actionId(Constants.Action.INSERT.code)
                            .build()

                        editHistoryList.add(editHistoryModelDeleted)
                    }
                }



                // Remaining order
                val tax = order.tax
                // Without tax, the remaining total is the stored total in units minus what was
                // paid, floored at zero: 12000 hundredths with 45 paid gives 75.0, and 40 paid
                // against 3000 hundredths gives 0.0.
                var totalamount=  max(0.0,order.totalAmount/ 100.0 - sumOfChecksPayments)
                val newTax: Order.Tax?
                if (tax != null) {
                    // With tax, the total is rebuilt from subtotals. Subtotal 100, paid items 40
                    // and 10 % tax give 60 + 6 = 66. A negative tax (included in the price) is its
                    // share of the 60, 60 × 10 / 110 = 5.45, keeps its sign on the tax entry and is
                    // not added, so the total is then just 60.
                    val taxNegative : Boolean = tax.amount < 0
                    val subItemTotal:Double = calculatePartialItemsSubtotal(paidOrderedList)
                    val orderSubTotalNoTax: Double = max(0.0,calculationResult.subtotal-subItemTotal)
                    val rawTaxAmount = Util.FormatDecimalDouble(tax.percentage * orderSubTotalNoTax/ (if (taxNegative) 100 + tax.percentage else 100.0))
                    val taxAmount = if (taxNegative) -rawTaxAmount else rawTaxAmount
                    totalamount = if (taxNegative){  orderSubTotalNoTax } else {  orderSubTotalNoTax+rawTaxAmount }

                    newTax = Order.TaxBuilder()
                        .amount(taxAmount)
                        .percentage(tax.percentage)
                        .taxName(tax.taxName)
                        .build()
                } else {
                    newTax = null
                }

                // The remaining order keeps its id and its creation and completion times. It goes
                // back to ORDER_RECIEVED with no discount and zero profit, then replaces the
                // stored order through update.
                val remainingOrder = OrderBuilder()
                    .id(order.id)
                    .userHistoryId(
                        (userService as UserServiceImpl).getMaxUserHistroyId(
                            AppData.user.id
                        )
                    )
                    .created(order.created)
                    .completed(order.completed)
                    .localIPAddress(AppData.localIPAddress)
                    .orderNote(data.note)
                    .orderState(Constants.OrderState.ORDER_RECIEVED.code)
                    .totalAmount(totalamount)
                    .orderType(Constants.OrderType.TABLE_ORDER.code)
                    .personCount(order.personCount)
                    .tableHistoryId(
                        (tableService as TableServiceImpl).getMaxTableHistroyId(
                            data.table.tableId
                        )
                    )
                    .profit(0.0)
                    .deliveryTime(null)
                    .discount(null)
                    .tax(newTax)
                    .paymentList(null)
                    .editHistoryList(editHistoryList)
                    .orderItemList(newOrderedItemList)
                    .action(Constants.Action.UPDATE)
                    .build()

                (orderService as OrderServiceImpl).update(
                    remainingOrder,
                    Constants.DataOperationAction.LOCALDB.action
                )

                // The table tied to the remaining order's table history row gets a status
                // recomputed from the remaining items, for example PARTIAL_READY when only some
                // are ready; a missing table is skipped.
                val tableHistoryModelOldValue = (tableService as TableServiceImpl).getTableHistoryWithHID(remainingOrder.tableHistoryId)
                val tableHistoryOldValue = (tableService as TableServiceImpl).getTable(
                    tableHistoryModelOldValue.tableId
                )
                tableHistoryOldValue?.let {

                    tableHistoryOldValue.statusCode = getTableOrderItemReadyState(newOrderedItemList)
                    (tableService as TableServiceImpl).update(
                        tableHistoryOldValue,
                        Constants.DataOperationAction.LOCALDB.action
                    )
                }

                // Cleared only after the remaining order has been written, since remainingOrder
                // may hold this same list object. The list is then reused for the paid order's
                // single PARTIAL_PAID entry.
                editHistoryList.clear()

                //PAID Order BEGIN
                val orderreservededithistoryPaid = Order.EditHistoryBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .userHistoryId(
                        (userService as UserServiceImpl).getMaxUserHistroyId(
                            AppData.user.id
                        )
                    )
                    .detailCode(Constants.OrderDetailCode.PARTIAL_PAID.code)

                    .completed(date)
                    .actionId(Constants.Action.INSERT.code)
                    .build()

                editHistoryList.add(orderreservededithistoryPaid)

                // A nonzero service percent from the screen becomes the paid order's tax amount as
                // it is, not a share computed from the paid items; with no stored tax, the paid
                // order has none.
                val paidOrderTax: Order.Tax?

                if (activeServicePercent != 0.0) {
                    if( tax!=null){

                        paidOrderTax = Order.TaxBuilder()
                            .amount(activeServicePercent)
                            .percentage(tax.percentage)
                            .taxName(tax.taxName)
                            .build()

                    }else{
                        paidOrderTax=null
                    }

                } else {

                    if( tax!=null){

                        // Otherwise the paid order's tax is the percentage of the paid items'
                        // subtotal, with the sign of the original tax: 10 % of 40 gives 4; a
                        // negative one (included in the price) is its share, 40 × 10 / 110 = 3.64.
                        val subItemTotal:Double = calculatePartialItemsSubtotal(paidOrderedList)
                        val rawTaxAmount = Util.FormatDecimalDouble(tax.percentage * subItemTotal/ (if (tax.amount < 0) 100 + tax.percentage else 100.0))
                        val taxAmount = if (tax.amount < 0) -rawTaxAmount else rawTaxAmount
                        paidOrderTax = Order.TaxBuilder()
                            .amount(taxAmount)
                            .percentage(tax.percentage)
                            .taxName(tax.taxName)
                            .build()

                    }else{
                        paidOrderTax=null
                    }


                }

                // The paid order is a new completed table order timed now. The original order's id
                // is written into its localIPAddress field as text, so order 42 gives "42", and
                // its payments and items are the ones built above.
                val paidOrder = OrderBuilder()
                    .id(-1L)
                    .userHistoryId(
                        (userService as UserServiceImpl).getMaxUserHistroyId(
                            AppData.user.id
                        )
                    )
                    .created(date)
                    .completed(date)
                    .localIPAddress(order.id.toString())
                    .orderNote(data.note)
                    .orderState(Constants.OrderState.ORDER_COMPLETED.code)
                    .totalAmount(sumOfChecksPayments)
                    .orderType(Constants.OrderType.TABLE_ORDER.code)
                    .personCount(order.personCount)
                    .tableHistoryId(
                        (tableService as TableServiceImpl).getMaxTableHistroyId(
                            data.table.tableId
                        )
                    )
                    .profit(0.0)
                    .deliveryTime(null)
                    .discount(null)
                    .tax(paidOrderTax)
                    .paymentList(paymentList2DLinkedList)
                    .editHistoryList(editHistoryList)
                    .orderItemList(paidOrderItemList)
                    .action(Constants.Action.INSERT)
                    .build()

                (orderService as OrderServiceImpl).insert(
                    paidOrder,
                    Constants.DataOperationAction.LOCALDB.action
                )

                //PAID Order END



                val paidOrderedListConvert= createOrderCartItemListFromOrder(paidOrder)
                // The paid order, just turned back into cart lines, is copied and printed as a
                // Payment. order is passed as null, so the printers pick the order with the latest
                // date through maxOrderDate.
                val orderCartItemList = LinkedList<OrderCartItem>()
                orderCartItemList.addAll(paidOrderedListConvert)

                print(activity, data , (tableService as TableServiceImpl).getLastTableDataFromHistory(data.table.tableId),null,"Payment", orderCartItemList)
            } else {
                // Amount-only path, used when no items were split. The entered amounts, in
                // currency units, are added to the existing payments of the same order.
                if (cashPayment != 0.0) {
                    // Here the lines carry the order's own id and are added to its stored
                    // payments, while the order itself, its items and its history stay unchanged.
                    // With all three amounts zero, no line is made.
                    paymentList2DLinkedList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(cashPayment +  max(remainingAmount,0.0))
                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                            .orderId(order.id)
                            .id(-1L)
                            .build()
                    )
                    if (creditCardPayment != 0.0) {
                        paymentList2DLinkedList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount(creditCardPayment)
                                .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                .orderId(order.id)
                                .id(-1L)
                                .build()
                        )
                    }
                    if (ticketPayment != 0.0) {
                        paymentList2DLinkedList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount(ticketPayment)
                                .paymentTypeCode(AppData.payment_code)
                                .orderId(order.id)
                                .id(-1L)
                                .build()
                        )
                    }
                } else {
                    if (creditCardPayment != 0.0 && ticketPayment == 0.0) {
                        if (remainingAmount != 0.0) {
                            paymentList2DLinkedList.add(
                                Order.PaymentBuilder().userName(AppData.user.username)
                                    .amount(cashPayment +  max(remainingAmount,0.0))
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(order.id)
                                    .id(-1L)
                                    .build()
                            )
                        }
                        paymentList2DLinkedList.add(
                            Order.PaymentBuilder().userName(AppData.user.username)
                                .amount(creditCardPayment)
                                .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                .orderId(order.id)
                                .id(-1L)
                                .build()
                        )
                    } else {
                        if (creditCardPayment == 0.0 && ticketPayment != 0.0) {
                            if (remainingAmount != 0.0) {
                                paymentList2DLinkedList.add(
                                    Order.PaymentBuilder().userName(AppData.user.username)
                                        .amount(cashPayment +  max(remainingAmount,0.0))
                                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                        .orderId(order.id)
                                        .id(-1L)
                                        .build()
                                )
                            }
                            paymentList2DLinkedList.add(
                                Order.PaymentBuilder().userName(AppData.user.username)
                                    .amount(ticketPayment)
                                    .paymentTypeCode(AppData.payment_code)
                                    .orderId(order.id)
                                    .id(-1L)
                                    .build()
                            )
                        } else {
                            if (creditCardPayment != 0.0 && ticketPayment != 0.0) {
                                if (remainingAmount != 0.0) {
                                    paymentList2DLinkedList.add(
                                        Order.PaymentBuilder().userName(AppData.user.username)
                                            .amount(cashPayment +  max(remainingAmount,0.0))
                                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                            .orderId(order.id)
                                            .id(-1L)
                                            .build()
                                    )
                                }
                                paymentList2DLinkedList.add(
                                    Order.PaymentBuilder().userName(AppData.user.username)
                                        .amount(creditCardPayment)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(order.id)
                                        .id(-1L)
                                        .build()
                                )
                                paymentList2DLinkedList.add(
                                    Order.PaymentBuilder().userName(AppData.user.username)
                                        .amount(ticketPayment)
                                        .paymentTypeCode(AppData.payment_code)
                                        .orderId(order.id)
                                        .id(-1L)
                                        .build()
                                )
                            }
                        }
                    }
                }

                (orderService as OrderServiceImpl).addOrderPayment(paymentList2DLinkedList, orderPaymentList)
            }

            // The presenter is told only when neither path threw. A ReposException is recorded and
            // skips the callback, and other exceptions reach the caller.
            presenter.onSuccessSetPaymentsForPartial()
        } catch (e: ReposException) {
            val message: String = Util.getErrorMsg(e)
            logger.recordException("setPaymentsForPartial", message, e)
        }
    }


    // Table status according to the ready quantities of the order items
    fun getTableOrderItemReadyState(orderItemList: ArrayList<Order.OrderItem>): Int {
        // Only meals printed in the kitchen (KITCHEN_PRINTER or CASH_AND_KITCHEN_PRINTER in their
        // history) and every menu line count. A counted line whose readyQuantity differs from its
        // quantity makes the table not ready; otherwise it is READY. A not-ready table with at
        // least one fully ready counted line is PARTIAL_READY, else ORDER_RECIEVE. An empty list,
        // or one of cash-only meals, gives READY.
        var isReadyListNotEmpty = false
        var isReady = true
        orderItemList.forEach{
            if (it.type==1){
                // A meal whose history row is missing does not count toward the state.
                val mealHistory: MealHistory? = (mealService as MealServiceImpl).getMealFromHistory(it.itemId,it.itemHistoryId)
                if(mealHistory!=null){
                    if(mealHistory.printerSelection == Constants.MealPrinterSelection.CASH_AND_KITCHEN_PRINTER.code || mealHistory.printerSelection == Constants.MealPrinterSelection.KITCHEN_PRINTER.code){
                        if (it.readyQuantity != it.quantity) {
                            isReady = false
                        }else if (it.readyQuantity > 0) {
                            isReadyListNotEmpty = true
                        }
                    }
                }
            }else{
                if (it.readyQuantity != it.quantity) {
                    isReady = false
                }else if (it.readyQuantity > 0) {
                    isReadyListNotEmpty = true
                }
            }
        }


        return if (isReady){
            Constants.MealTableStatusCode.READY.code
        }else if (isReadyListNotEmpty){
            Constants.MealTableStatusCode.PARTIAL_READY.code
        }else {
            Constants.MealTableStatusCode.ORDER_RECIEVE.code
        }

    }

    /**
     * Turns the paid cart lines into new order items for the paid order, with ids of -1 so the
     * insert assigns real ones. Quantity and paidQuantity are both the paid quantity in
     * thousandths (1.5 gives 1500), and ikram and zayi are zero. Runs without inject().
     */
    fun getPaidOrderItemList(
        orderCartItemList: LinkedList<OrderCartItem>
    ): ArrayList<Order.OrderItem> {
        val orderItemList = ArrayList<Order.OrderItem>()

        val completed: Date = Date(System.currentTimeMillis())

        var productId: Long

        var prodType: Int


        orderCartItemList.forEach{ partialOrderData->
            prodType = partialOrderData.orderProduct.type

            if(Constants.productType.isMEAL(prodType)){
                val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()

                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()

                val meal: Meal = partialOrderData.orderProduct.`object` as Meal


                productId = meal.id

                // The meal is re-read by id for its prices, printable flag and latest history id;
                // mealFromDb!! throws when the meal no longer exists.
                val mealFromDb = (mealService as MealServiceImpl).getMeal(productId)

                if (partialOrderData.orderContentDetail.contentItems.size > 0) {
                    partialOrderData.orderContentDetail.contentItems.forEach{ contentItem->
                        if (contentItem.contentOptions.size > 0) {
                            contentItem.contentOptions.forEach{ contentOption->
                                val isPriceable = if (contentOption.propPrice > 0) 1 else 0

                                val orderItemOptionBuilder = Order.OrderItem.OrderItemOptionBuilder()
                                    .id(-1L)
                                    .orderItemId(-1L)
                                    .orderId(-1L)
                                    .propItemId(contentItem.itemId)

                                val propertyItemPrice = contentOption.propPrice

                                //get name from propertyItem table
                                val propertyItem = (propertyService as PropertyServiceImpl).getPropItem(contentItem.itemId)
                                // Option names come from the property service for meals, whereas
                                // the menu branch below takes them from the menu items. priceable
                                // is 1 only for a positive option price.
                                val orderItemOption: Order.OrderItem.OrderItemOption = orderItemOptionBuilder
                                    .propItemName(propertyItem.name)
                                    .position(partialOrderData.position)
                                    .priceable(isPriceable)
                                    .propName(contentOption.propName)
                                    .propPrice(propertyItemPrice)
                                    .propQuantity((partialOrderData.paidquantity*1000).toInt())
                                    .propType(contentOption.propType)
                                    .build()

                                orderItemOptionList.add(orderItemOption)
                            }//END OF FOR OPTION
                        }//END OF IF PROP
                    }//END OF FOR CONTENT ITEM
                }//END OF IF CONTENT ITEM

                val orderItemBuilder = Order.OrderItemBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .itemId(mealFromDb!!.id)

                // Profit is the discount price when positive, else the list price, minus the
                // purchase price, times the paid quantity: price 10, no discount, purchase 6 and
                // paid 2 give 8. A purchase price of 0 gives no profit.
                val prodPurchasePrice: Double = if (mealFromDb.purchasePrice != 0.0) {
                    val mealProfit: Double = if (mealFromDb.discountPrice > 0) {
                        mealFromDb.discountPrice - mealFromDb.purchasePrice
                    } else {
                        mealFromDb.price - mealFromDb.purchasePrice
                    }

                    mealProfit * partialOrderData.paidquantity
                } else {
                    0.0
                }

                // The ready quantity is the smaller of ready and paid, truncated to whole units
                // before ×1000: ready 1.5 and paid 2 give 1, stored as 1000.
                val readyQuantity = if (partialOrderData.readyquantity >= partialOrderData.paidquantity) {
                    partialOrderData.paidquantity.toInt()
                } else {
                    partialOrderData.readyquantity.toInt()
                }

                val productOrigin = partialOrderData.productNote
                val printerSelection = mealFromDb.printable

                val orderItem: Order.OrderItem = orderItemBuilder
                    .completed(completed)
                    .quantity((partialOrderData.paidquantity*1000).toInt())
                    .readyQuantity(readyQuantity*1000)
                    .paidQuantity((partialOrderData.paidquantity*1000).toInt())
                    .ikram(0)
                    .zayi(0)
                    .profit(prodPurchasePrice)
                    .position(partialOrderData.position)
                    .printable(printerSelection)
                    .productOrigin(productOrigin)
                    .type(1)
                    .itemHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(mealFromDb.id))
                    .orderItemOptionList(orderItemOptionList)
                    .orderItemProductList(orderItemProductList)
                    .build()

                orderItemList.add(orderItem)

            }else{
                // For menus, profit sums each product meal's unit profit times the paid quantity.
                // One product row is made per content product, with the meal's latest history id,
                // and printable is fixed at 1.
                val menu: Menu = partialOrderData.orderProduct.`object` as Menu
                val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()

                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()

                productId = menu.id

                var menuPurchasePrice = 0.0

                if (partialOrderData.orderContentDetail.contentItems.size > 0) {
                    for (contentItem in partialOrderData.orderContentDetail.contentItems) {
                        if (contentItem.contentProducts.size > 0) {
                            for (contentProduct in contentItem.contentProducts) {
                                if (contentProduct.meal.purchasePrice != 0.0) {
                                    val mealProfit: Double = if (contentProduct.meal.discountPrice > 0) {
                                        contentProduct.meal.discountPrice - contentProduct.meal.purchasePrice
                                    } else {
                                        contentProduct.meal.price - contentProduct.meal.purchasePrice
                                    }

                                    menuPurchasePrice += mealProfit * partialOrderData.paidquantity
                                }

                                val orderItemProductBuilder = Order.OrderItem.OrderItemProductBuilder()
                                    .id(-1L)
                                    .orderItemId(-1L)
                                    .orderId(-1L)
                                //get name from menuItem table
                                val menuItem = (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId)
                                val orderItemProduct: Order.OrderItem.OrderItemProduct = orderItemProductBuilder
                                    .propItemName(menuItem.name)
                                    .propItemId(contentItem.itemId)
                                    .mealId(contentProduct.meal.id)
                                    .extraPrice(contentProduct.extraPrice)
                                    .propType(0)
                                    .position(partialOrderData.position)
                                    .mealHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(contentProduct.meal.id))
                                    .build()

                                orderItemProductList.add(orderItemProduct)
                            }//END OF FOR PRODUCT
                        }//END OF IF PRODUCT
                        if (contentItem.contentOptions.size > 0) {
                            for (contentOption in contentItem.contentOptions) {
                                val isPriceable: Int = if (contentOption.propPrice > 0) 1 else 0
                                // create property
                                val orderItemPropertyBuilder = Order.OrderItem.OrderItemOptionBuilder()
                                    .id(-1L)
                                    .orderItemId(-1L)
                                    .orderId(-1L)
                                    .propItemId(contentItem.itemId)
                                val mealPropTableGet = (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId)
                                val orderItemOption: Order.OrderItem.OrderItemOption = orderItemPropertyBuilder
                                    .propItemName(mealPropTableGet.name)
                                    .position(partialOrderData.position)
                                    .priceable(isPriceable)
                                    .propName(contentOption.propName)
                                    .propPrice(contentOption.propPrice)
                                    .propQuantity(((partialOrderData.paidquantity)*1000).toInt())
                                    .propType(contentOption.propType)
                                    .build()

                                orderItemOptionList.add(orderItemOption)
                            }//END OF FOR OPTION
                        }//END OF IF OPTION
                    }//END OF FOR CONTENT ITEM
                }//END OF IF CONTENT ITEMS


                val profit = menuPurchasePrice

                val productOrigin = partialOrderData.productNote
                val readyQuantity = if (partialOrderData.readyquantity >= partialOrderData.paidquantity) {
                    partialOrderData.paidquantity.toInt()
                } else {
                    partialOrderData.readyquantity.toInt()
                }
                val printerSelection = 1


                val menuOrderItem = Order.OrderItemBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .itemId(productId)
                    .completed(completed)
                    .quantity((partialOrderData.paidquantity*1000).toInt())
                    .readyQuantity(readyQuantity*1000)
                    .paidQuantity((partialOrderData.paidquantity*1000).toInt())
                    .ikram(0)
                    .zayi(0)
                    .profit(profit)
                    .position(partialOrderData.position)
                    .printable(printerSelection)
                    .productOrigin(productOrigin)
                    .type(0)
                    .itemHistoryId((menuService as MenuServiceImpl).getMaxMenuHistroyId(menu.id))
                    .orderItemOptionList(orderItemOptionList)
                    .orderItemProductList(orderItemProductList)
                    .build()

                orderItemList.add(menuOrderItem)

            }
        }//END OF FOR PARTIAL ORDER ITEM LIST

        return orderItemList
    }


    /**
     * Builds the items of the remaining order from the partial cart lines at their full quantity,
     * with paidQuantity 0. Ids are -1, and item and product history ids are the latest ones, not
     * the ones the lines were ordered with.
     */
    fun getRemainingOrderItemList(
        partialOrderDataArrayList: LinkedList<OrderCartItem>
    ): ArrayList<Order.OrderItem> {

        val orderItemList = ArrayList<Order.OrderItem>()
        val completed: Date = Date(System.currentTimeMillis())

        var productId: Long


        for (partialOrderData in partialOrderDataArrayList) {

            val prodType = partialOrderData.orderProduct.type
            if(Constants.productType.isMEAL(prodType)){
                val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()

                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()

                val meal: Meal = partialOrderData.orderProduct.`object` as Meal


                productId = meal.id
                val mealFromDb = (mealService as MealServiceImpl).getMeal(productId)


                if (partialOrderData.orderContentDetail.contentItems.size > 0) {
                    partialOrderData.orderContentDetail.contentItems.forEach { contentItem ->
                        if (contentItem.contentOptions.size > 0) {
                            contentItem.contentOptions.forEach{ contentOption ->
                                val isPriceable = if (contentOption.propPrice > 0) 1 else 0

                                // create property
                                val orderItemOptionBuilder = Order.OrderItem.OrderItemOptionBuilder()
                                    .id(-1L)
                                    .orderItemId(-1L)
                                    .orderId(-1L)
                                    .propItemId(contentItem.itemId)



                                val propertyItemPrice =  contentOption.propPrice
                                //get name from propertyId table
                                val propertyItem = (propertyService as PropertyServiceImpl).getPropItem(contentItem.itemId)

                                val orderItemOption: Order.OrderItem.OrderItemOption = orderItemOptionBuilder
                                    .propItemName(propertyItem.name)
                                    .position(partialOrderData.position)
                                    .priceable(isPriceable)
                                    .propName(contentOption.propName)
                                    .propPrice(propertyItemPrice)
                                    .propQuantity((partialOrderData.quantity*1000).toInt())
                                    .propType(contentOption.propType)
                                    .build()

                                orderItemOptionList.add(orderItemOption)
                            }//END OF FOR OPTION
                        }//END OF IF PROP
                    }//END OF FOR CONTENT ITEM
                }//END OF IF CONTENT ITEM

                val orderItemBuilder = Order.OrderItemBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .itemId(mealFromDb!!.id)

                // Profit is the meal's unit profit times the full quantity of the line, computed
                // the same way as in the paid list.
                val prodPurchasePrice: Double = if (mealFromDb.purchasePrice!=0.0) {
                    val mealProfit: Double = if (mealFromDb.discountPrice>0) {
                        mealFromDb.discountPrice - mealFromDb.purchasePrice
                    } else {
                        mealFromDb.price - mealFromDb.purchasePrice
                    }

                    (mealProfit * partialOrderData.quantity)
                } else {
                    0.0
                }

                val readyQuantity = if (partialOrderData.readyquantity>=partialOrderData.quantity) {
                    partialOrderData.quantity.toInt()
                } else {
                    partialOrderData.readyquantity.toInt()
                }

                val productOrigin = partialOrderData.productNote

                val printerSelection = mealFromDb.printable
                // ikram and zayi are truncated to whole units before ×1000, so 0.5 is stored as 0
                // and 2.0 as 2000, while quantity keeps its fraction: 1.5 gives 1500.
                val orderItem: Order.OrderItem = orderItemBuilder
                    .completed(completed)
                    .quantity( (partialOrderData.quantity*1000).toInt())
                    .readyQuantity(readyQuantity*1000)
                    .paidQuantity(0)
                    .ikram(1000 * partialOrderData.ikramquantity.toInt())
                    .zayi(1000 * partialOrderData.zayiquantity.toInt())
                    .profit(prodPurchasePrice)
                    .position(partialOrderData.position)
                    .printable(printerSelection)
                    .productOrigin(productOrigin)
                    .type(1)
                    .itemHistoryId( (mealService as MealServiceImpl).getMaxMealHistroyId( mealFromDb.id))
                    .orderItemOptionList(orderItemOptionList)
                    .orderItemProductList(orderItemProductList)
                    .build()


                orderItemList.add(orderItem)
            }else{
                val menu: Menu = partialOrderData.orderProduct.`object` as Menu
                val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()

                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()

                productId = menu.id

                var menuPurchasePrice = 0.0

                if (partialOrderData.orderContentDetail.contentItems.size > 0) {
                    partialOrderData.orderContentDetail.contentItems.forEach{ contentItem ->

                        if (contentItem.contentProducts.size > 0) {
                            contentItem.contentProducts.forEach{ contentProduct ->

                                if (contentProduct.meal.purchasePrice!=0.0) {
                                    val mealProfit: Double = if (contentProduct.meal.discountPrice>0) {
                                        contentProduct.meal.discountPrice - contentProduct.meal.purchasePrice
                                    } else {
                                        contentProduct.meal.price - contentProduct.meal.purchasePrice
                                    }

                                    menuPurchasePrice += mealProfit * partialOrderData.quantity
                                }

                                val  orderItemProductBuilder = Order.OrderItem.OrderItemProductBuilder()
                                    .id(-1L)
                                    .orderItemId(-1L)
                                    .orderId(-1L)
                                //get name from menuItem table
                                val menuItem = (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId)
                                val orderItemProduct : Order.OrderItem.OrderItemProduct = orderItemProductBuilder
                                    .propItemName(menuItem.name)
                                    .propItemId(contentItem.itemId)
                                    .mealId(contentProduct.meal.id)
                                    .extraPrice(contentProduct.extraPrice)
                                    .propType(0)
                                    .position( partialOrderData.position)
                                    .mealHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(contentProduct.meal.id))
                                    .build()

                                orderItemProductList.add( orderItemProduct)
                            }//END OF FOR PRODUCT
                        }//END OF IF PRODUCT

                        if (contentItem.contentOptions.size > 0) {
                            contentItem.contentOptions.forEach{ contentOption ->
                                val isPriceable = if (contentOption.propPrice > 0) 1 else 0
                                // create property
                                val orderItemOptionBuilder = Order.OrderItem.OrderItemOptionBuilder()
                                    .id(-1L)
                                    .orderItemId(-1L)
                                    .orderId(-1L)
                                    .propItemId(contentItem.itemId)

                                val mealPropTableGet = (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId)
                                val  orderItemOption : Order.OrderItem.OrderItemOption = orderItemOptionBuilder
                                    .propItemName(mealPropTableGet.name)
                                    .position(partialOrderData.position)
                                    .priceable(isPriceable)
                                    .propName(contentOption.propName)
                                    .propPrice(contentOption.propPrice)
                                    .propQuantity(((partialOrderData.quantity)*1000).toInt())
                                    .propType(contentOption.propType)
                                    .build()

                                orderItemOptionList.add( orderItemOption)
                            }//END OF FOR OPTION
                        }//END OF IF OPTION
                    }//END OF FOR CONTENT ITEM
                }//END OF IF CONTENT ITEMS

                val profit = menuPurchasePrice
                val productOrigin = partialOrderData.productNote
                val readyQuantity = if (partialOrderData.readyquantity>=partialOrderData.quantity) {
                    partialOrderData.quantity.toInt()
                } else {
                    partialOrderData.readyquantity.toInt()
                }

                val printerSelection = 1

                val menuOrderItem = Order.OrderItemBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .itemId( productId)
                    .completed(completed)
                    .quantity( ( partialOrderData.quantity*1000).toInt())
                    .readyQuantity(readyQuantity*1000)
                    .paidQuantity(0)
                    .ikram(1000 * partialOrderData.ikramquantity.toInt())
                    .zayi(1000 * partialOrderData.zayiquantity.toInt())
                    .profit(profit)
                    .position( partialOrderData.position)
                    .printable(printerSelection)
                    .productOrigin(productOrigin)
                    .type(0)
                    .itemHistoryId((menuService as MenuServiceImpl).getMaxMenuHistroyId( menu.id))
                    .orderItemOptionList( orderItemOptionList)
                    .orderItemProductList( orderItemProductList)
                    .build()



                orderItemList.add( menuOrderItem)

            }
        }//END OF FOR PARTIAL ORDER ITEM LIST



        return orderItemList
    }

    companion object {
        /**
         * Records exceptions for every method of the class; as a JvmField, Java callers read it as
         * a static field.
         */
        @JvmField
        val logger = LoggerUtil(TableOrdersInteractor::class.java)

        /**
         * Sums the paid part of each cart line with a positive paid quantity. Each line passes the
         * unit discount price when above zero, else the unit price, together with the option price
         * to Util.calculatePartialLineTotal. The sum goes through Util.FormatDecimalDouble. Lines
         * with nothing paid add nothing, and an empty list gives 0.
         */
        @JvmStatic
        fun calculatePartialItemsSubtotal(cartItemList: LinkedList<OrderCartItem>): Double {
            var total = 0.0

            for (cartItem in cartItemList) {
                if (cartItem.paidquantity > 0) {
                    val rawUnitPrice = if (cartItem.unitdiscountPrice > 0.0) {
                        cartItem.unitdiscountPrice
                    } else {
                        cartItem.unitPrice
                    }

                    total += Util.calculatePartialLineTotal(
                        cartItem.mainquantity,
                        cartItem.paidquantity,
                        rawUnitPrice,
                        cartItem.unitoptionPrice
                    )
                }
            }

            return Util.FormatDecimalDouble(total)
        }

        /**
         * Applies the paid cart lines to the table order's items and then runs
         * setPaymentsForPartial. Items and cart lines are matched by position. With an empty PAID
         * list nothing happens.
         */
        @JvmStatic
        fun doPartialPayment(presenter: TableOrdersPresenter, data: OrderData) {

            val orderItemList: MutableList<Order.OrderItem> = data.tableOrder.orderItemList
            val leftOrderItemList: MutableList<Order.OrderItem> = mutableListOf()
            if (AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.size != 0) {
                for (orderItem in orderItemList)  {
                    for ( cart in AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID) {
                        if (orderItem.position==  cart.position) {
                            // The paid quantity is truncated to whole units before ×1000, so 1.5
                            // becomes 1000. When that equals the item's quantity, paidQuantity
                            // grows by it; otherwise the quantity shrinks by it, so quantity 3000
                            // with 1000 paid leaves 2000. Every cart line with a matching position
                            // applies, so two lines for one position both subtract.
                            val paidQuantity = cart.paidquantity.toInt() * 1000
                            if ((orderItem.quantity - paidQuantity) == 0) {
                                orderItem.paidQuantity= (orderItem.paidQuantity+paidQuantity)
                            } else {
                                orderItem.quantity = ( orderItem.quantity- paidQuantity )
                                leftOrderItemList.add(orderItem)
                            }
                        }
                    }
                }

                // The partial cart list is rebuilt from the main order through the presenter
                // before the payments are taken with the screen's current OrderData.
                val tableOrdersView = presenter.tableOrdersView
                tableOrdersView.tableOrdersPresenter.createOrderCartItemListFromOrderForPartialPayment(tableOrdersView.mainOrder)
                val tableOrdersPresenter = tableOrdersView.tableOrdersPresenter
                val activity = tableOrdersView.requireActivity()
                val orderData = tableOrdersView.getOrderData()
                tableOrdersPresenter.tableOrdersInteractor.setPaymentsForPartial(activity, tableOrdersPresenter, orderData)
            }
        }

        /**
         * The button stays enabled but half transparent, so a tap reaches the listener and
         * explains the missing authorization instead of doing nothing; any earlier click listener
         * is replaced.
         */
        @JvmStatic
        fun setupUnauthorizedButton(button: Button, activity: FragmentActivity) {
            button.alpha = 0.5f
            button.isEnabled = true
            button.setOnClickListener {
                GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.noAuthorization))
            }
        }

        /**
         * Saves the bitmap as a PNG named after the table in the log files folder and opens the
         * system share sheet for it. A second share for the same table name overwrites the file.
         * Any Exception is recorded, and then no sheet opens.
         */
        @JvmStatic
        fun shareQrForTable(context: FragmentActivity,imgBitmap:Bitmap,selectedTable: TableModel) {

            try {
                val picture =   Constants.DIRECTORY_LOG_FILES + "/" + selectedTable.tableName + ".png"

                val mediaStorageDir =  File(picture)
                // The folder is made on the first share.
                mediaStorageDir.parentFile?.mkdirs()

                val some_text = FileOutputStream(mediaStorageDir)

                // PNG is lossless, so the quality value 100 has no effect; the stream is flushed
                // and closed before the file is shared.
                imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, some_text)
                some_text.flush()
                some_text.close()
                mediaStorageDir.setReadable(true, false)

                val share = Intent(Intent.ACTION_SEND)

                // From Android N on, a FileProvider content URI with the package name plus
                // ".provider" as authority is shared, because passing file URIs to other apps
                // there raises FileUriExposedException; older versions share the plain file URI.
                val photoURI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    FileProvider.getUriForFile(
                        context,
                        context.applicationContext.packageName + ".provider",
                        mediaStorageDir
                    )

                } else {
                    Uri.fromFile(mediaStorageDir)
                }

                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM,photoURI)
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.flags =Intent.FLAG_ACTIVITY_NEW_TASK

                // The chooser lets the user pick the receiving app, and its title is the fixed
                // English text.
                context.startActivity(Intent.createChooser(share, "Share image via"))

            } catch (e: java.lang.Exception) {
                val computedOrderErrorMsg: String = Util.getErrorMsg(e)
                logger.recordException("shareQrForTable", computedOrderErrorMsg, e)
            }
        }
    }
}
