/*
 * Binds kitchen orders to cards, one per order. The items of each order come only from
 * preloadedOrderItemMap, keyed by order id, and are never read here one order at a time. Items
 * that are not kitchen items get no row. On each bind, the ticks made on the card's boxes gather
 * in a list that the card's button hands, together with all the order's items and the order, to
 * ReviewRatingClickListener. With isCompleted set, the button is hidden and every box is disabled,
 * so the card can only be viewed. The secondary constructor has no activity, so
 * sendEventToFirebase does nothing for such an adapter.
 */
package com.fenmeria.activity.kitchen

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.TableService
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ReviewRatingClickListener
import com.google.firebase.analytics.FirebaseAnalytics
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The kitchen order cards of one kitchen tab: each card shows the order's number and table, its
 * time and note, and its kitchen items (quantity and name, ticked when ready). On the open tab
 * the cook ticks the ready items and taps the card's button; those items are then saved as ready
 * (ReviewRatingClickListener 105). The completed and canceled tabs only show their cards.
 */
class KitchenOrdersAdapter(
    private val activity: Activity?,
    @JvmField val orderList: ArrayList<Order>,
    @JvmField val orderService: OrderService,
    @JvmField val mealService: MealService,
    @JvmField val tableService: TableService?,
    private val isCompleted: Boolean,
    @JvmField val preloadedOrderItemMap: HashMap<Long, List<Order.OrderItem?>>?
) : BaseAdapter() {

    /**
     * Read from AppData when the adapter is built, so AppData.mainApplication must be set before
     * any constructor runs.
     */
    @JvmField
    val settingsService: SettingsService = AppData.mainApplication.component.settingsService

    /** An adapter with no orders and no screen. */
    constructor(orderService: OrderService, mealService: MealService) :
        this(null, ArrayList(), orderService, mealService, null, false, HashMap())

    override fun getCount(): Int = orderList.size

    override fun getItem(position: Int): Any = orderList[position]

    override fun getItemId(position: Int): Long = orderList[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        // A recycled card is reused, and its item rows are cleared below before new ones are
        // added.
        val view = convertView ?: inflater.inflate(R.layout.kitchen_order_card, parent, false)
        val order = orderList[position]
        val txtTitle = view.findViewById<TextView>(R.id.txtKitchenOrderTitle)
        val txtDate = view.findViewById<TextView>(R.id.txtKitchenOrderDate)
        val txtNote = view.findViewById<TextView>(R.id.txtKitchenOrderNote)
        val llItems = view.findViewById<LinearLayout>(R.id.llKitchenOrderItems)
        val btnReady = view.findViewById<Button>(R.id.btnKitchenOrderReady)

        var title = "#" + order.id
        // Both -1 and 0 mean no table. Order 42 at table "T3" is titled "#42 - T3", and with no
        // table it is titled "#42".
        if (tableService != null && order.tableHistoryId != -1L && order.tableHistoryId != 0L) {
            val table = tableService.getTableHistoryWithHID(order.tableHistoryId)
            if (table != null) {
                title += " - " + table.tableName
            }
        }
        txtTitle.text = title
        // An order without a creation time shows an empty date.
        txtDate.text = if (order.created != null) SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(order.created) else ""
        txtNote.text = order.orderNote ?: ""
        // The note is hidden when it is null or empty, so no blank line is left on the card.
        txtNote.visibility = if (order.orderNote.isNullOrEmpty()) View.GONE else View.VISIBLE

        // A missing map or a missing entry for the order gives an empty card, and null entries are
        // dropped.
        val orderItems: List<Order.OrderItem> = (preloadedOrderItemMap?.get(order.id) ?: ArrayList()).filterNotNull()
        // Holds only the ticks made since this bind, and a rebind starts it empty. Items already
        // ready never enter it, because their boxes are disabled.
        val readyItems = ArrayList<Order.OrderItem>()
        llItems.removeAllViews()
        for (item in orderItems) {
            if (!isKitchenItem(item)) {
                continue
            }
            val row = inflater.inflate(R.layout.kitchen_order_detail_item, llItems, false)
            val cbxReady = row.findViewById<CheckBox>(R.id.cbxKitchenOrderItem)
            row.findViewById<TextView>(R.id.txtKitchenOrderItemQuantity).text = (item.quantity / 1000.0).toString()
            row.findViewById<TextView>(R.id.txtKitchenOrderItemName).text = itemName(item)
            val ready = item.readyQuantity == item.quantity
            cbxReady.isChecked = ready
            cbxReady.isEnabled = !isCompleted && !ready
            // The listener is attached after the initial checked state is set, so the bind itself
            // adds nothing. Unticking takes the item out again.
            cbxReady.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) readyItems.add(item) else readyItems.remove(item)
            }
            llItems.addView(row)
        }
        btnReady.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnReady.visibility = if (isCompleted) View.GONE else View.VISIBLE
        // The listener gets every item of the order, including the non-kitchen ones skipped above,
        // along with only the ticked ones.
        btnReady.setOnClickListener(ReviewRatingClickListener(this, orderItems, readyItems, order, 5))
        return view
    }

    /** Items whose meal is printed in the kitchen, and items made of products. */
    private fun isKitchenItem(item: Order.OrderItem): Boolean {
        // A type 1 item counts only when its meal prints at the kitchen, alone or together with
        // the cash printer, and a meal that cannot be found is left out. Any other type always
        // counts.
        if (item.type == 1) {
            val meal = (mealService as MealServiceImpl).getMealFromHistory(item.itemId, item.itemHistoryId) ?: return false
            return meal.printerSelection == Constants.MealPrinterSelection.CASH_AND_KITCHEN_PRINTER.code ||
                meal.printerSelection == Constants.MealPrinterSelection.KITCHEN_PRINTER.code
        }
        return true
    }

    private fun itemName(item: Order.OrderItem): String {
        if (item.type == 1) {
            // Names are built as in the detail adapter: products whose meal cannot be found are
            // skipped, and the rest are joined with ", ".
            return (mealService as MealServiceImpl).getMealFromHistory(item.itemId, item.itemHistoryId)?.mealName ?: ""
        }
        val products = item.orderItemProductList ?: return ""
        return products.mapNotNull { (mealService as MealServiceImpl).getMealFromHistory(it.mealId, it.mealHistoryId)?.mealName }
            .joinToString(", ")
    }

    /** Counts the kitchen's "ready" in the app's analytics. */
    fun sendEventToFirebase() {
        // Activity is null for an adapter made with the secondary constructor, and then nothing is
        // logged.
        val context = activity ?: return
        val params = Bundle()
        params.putBoolean("state", true)
        FirebaseAnalytics.getInstance(context.applicationContext).logEvent("kitchen_orderReady", params)
    }

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(KitchenOrdersAdapter::class.java)

        @JvmField
        val logger = LoggerUtil(KitchenOrdersAdapter::class.java)

        /** Tells the kitchen observers (the kitchen screen) that the order's items changed. */
        @JvmStatic
        fun notifyObservers(order: Order, orderItems: List<Order.OrderItem>) {
            // A copy is iterated, so observers may register or unregister while being notified.
            for (observer in ArrayList(AppData.getmKitchenObservers())) {
                observer.onDataChanged(order, orderItems)
            }
        }
    }
}
