/*
 * Lets the user merge the table whose id arrives in the "title" argument (previousTableModel) with
 * a second table (mergedTableModel). The merge button shows a confirmation dialog that warns when
 * the two orders carry different taxes. On confirm it does one of two things: it only links the
 * tables when there is nothing to merge, or it folds the second order into the first, deletes the
 * second order, repoints dependent tables and links both tables. inject must run before any
 * service is used, and the two table models must be set from outside this class before the merge
 * button does anything. The fragment registers itself in shared AppData observer lists and removes
 * itself again in onPause and onDestroy.
 */
package com.fenmeria.activity.tableorders

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bupos.R
import com.fenmeria.activity.KitchenUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.MergeTableObserver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.ReposException
import com.fenmeria.model.TableModel
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.SlidingTabLayout
import com.fenmeria.util.Util
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * In onCreate this fragment becomes the only MergeTableObserver, and it is a connection observer
 * only while resumed; neither previousTableModel nor mergedTableModel is assigned anywhere in this
 * class.
 */
class MergeTableFragment : Fragment(),
        MergeTableObserver,
        IOnBackPressed,
        InternetConnectionObserver {
    lateinit var viewPagerMergeTable: androidx.viewpager.widget.ViewPager
    lateinit var slidingTabLayout: SlidingTabLayout
    lateinit var btnCancelMerge: Button
    val log: Logger = LoggerFactory.getLogger(MergeTableFragment::class.java)
    val logger = LoggerUtil(MergeTableFragment::class.java)
    /**
     * Holds one tab entry per table category, in the order the category service returns them; the
     * tab colorizer reads it by page position.
     */
    val mTabChangeTable = ArrayList<MergeTableContentFragment.SamplePagerItem>()
    /**
     * Holds the category names in the same order as mTabChangeTable, so a page position gives the
     * name that is logged when that tab is selected.
     */
    val categories = ArrayList<String>()
    /**
     * The table the merge starts from; the merge button dereferences it with !! once
     * mergedTableModel is set, so it must be non-null by then.
     */
    var previousTableModel: TableModel? = null
    /**
     * Filled from the "title" argument in onCreate and parsed as a Long there; reading it before
     * onCreate throws.
     */
    lateinit var previousTableId: String
    /**
     * The table chosen to merge with; while it is null the merge button only shows a toast.
     */
    var mergedTableModel: TableModel? = null

    lateinit var tableService: TableService
    lateinit var tableCategoryService: TableCategoryServiceImpl
    lateinit var orderService: OrderService

    /**
     * Pulls the services from the application's Dagger component; the cast throws unless the
     * component is a DaggerAppComponent, and each !! throws if that service is null.
     */
    fun inject() {
        tableCategoryService = (AppData.mainApplication.component as DaggerAppComponent).tableCategoryService!!
        orderService = (AppData.mainApplication.component as DaggerAppComponent).orderService!!
        tableService = (AppData.mainApplication.component as DaggerAppComponent).tableService!!
        (AppData.mainApplication.component as DaggerAppComponent).propertyService!!
        (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService!!
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Only a lost connection gets a reaction; the dialog is built through runOnUiThread.
     */
    override fun onConnectionStateChanged(connected: Boolean) {
        if (!connected) {
            requireActivity().runOnUiThread { showConnectionLostDialog() }
        }
    }

    // Offers to retry the connection or to continue with quick orders
    fun showConnectionLostDialog() {
        // Retry passes classId 1 and quick orders passes 0 to the shared listener.
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setMessage(R.string.connection_lost)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, MergeTableConnectionDialogListener(this, 1))
                .setNegativeButton(R.string.quick_orders, MergeTableConnectionDialogListener(this, 0))
                .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inject()
        val tableCards = tableService.getTableList(1L)
        // The argument carries the table id as text; a missing argument throws on !!, and
        // non-numeric text throws in toLong on the next line.
        previousTableId = requireArguments().getString("title")!!
        // masterTableName and linkedTableName are shared AppData state; this sets the starting
        // table's name and clears the other.
        AppData.masterTableName = tableService.getTable(previousTableId.toLong()).tableName
        AppData.linkedTableName = ""
        MergeTableCardAdapter(requireContext(), tableCards)
        val mergeTableObservers = AppData.mMergeTableObserver
        // Clearing first leaves this fragment as the only merge-table observer; onDestroy removes
        // it again.
        mergeTableObservers.clear()
        mergeTableObservers.add(this)

        // Each category adds one tab with a fixed blue color plus its name in categories, keeping
        // both lists index-aligned; a failure is logged and keeps whatever was added before it.
        try {
            tableCategoryService.tableCategoryList.forEach {
                mTabChangeTable.add(MergeTableContentFragment.SamplePagerItem(it.tableCategoryName, Color.rgb(0, 95, 158)))
                categories.add(it.tableCategoryName)
            }
        } catch (e: Throwable) {
            log.error("Failed to read table categories", e)
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_table_orders_merge, container, false)

        // These lateinit views must be bound here because onViewCreated uses them right after.
        viewPagerMergeTable = view.findViewById(R.id.viewpager12) as androidx.viewpager.widget.ViewPager
        slidingTabLayout = view.findViewById(R.id.sliding_tabs_popup_change)
        btnCancelMerge = view.findViewById(R.id.btnCancel)
        val btnMergeTable = view.findViewById<Button>(R.id.btnMergeTable)

        btnMergeTable.setOnClickListener {
            logger.userAction("BIRLESTIR (Merge) tusu tiklandi")
            if (mergedTableModel != null) {
                // The two tables are copied into locals so the dialog callbacks work on these same
                // objects even if the fields are reassigned later.
                val localPreviousTableModel = previousTableModel!!
                val localMergedTableModel = mergedTableModel!!
                logger.userAction("MASA BIRLESTIR onay popup acildi")
                val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                val inflater = layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                builder.setView(dialogView)
                val txtMessage = dialogView.findViewById(R.id.txtMessage) as TextView
                val confirm_button = dialogView.findViewById(R.id.confirm_button) as Button
                val cancel_button = dialogView.findViewById(R.id.cancel_button) as Button

                confirm_button.text = LoginActivity.getStringResources().getString(R.string.dialogMergeConfirm)
                cancel_button.text = LoginActivity.getStringResources().getString(R.string.vtd_dialog_cancel)

                // Farkli vergi orani/tutovi olan masalar birlestirildiginde kullaniciyi uyar
                val previousOrder = orderService.getOrder(localPreviousTableModel.orderId)
                val mergedOrder = orderService.getOrder(localMergedTableModel.orderId)
                val previousTax = previousOrder?.tax
                val mergedTax = mergedOrder?.tax
                // A mismatch means exactly one order has an applied tax, or both have one but the
                // names differ or the percentages differ by 0.0001 or more. For example, 18.0
                // against 18.00005 counts as equal, 8 against 18 as different, and no tax on
                // either side as no mismatch; a missing order gives a null tax, which counts as
                // none.
                val taxMismatch = if (hasAppliedTax(previousTax) || hasAppliedTax(mergedTax)) {
                    if (hasAppliedTax(previousTax) && hasAppliedTax(mergedTax)) {
                        previousTax!!.taxName != mergedTax!!.taxName ||
                                Math.abs(previousTax.percentage - mergedTax.percentage) >= 0.0001
                    } else true
                } else false

                var dialog_message = LoginActivity.getStringResources().getString(R.string.table) + " " + localPreviousTableModel.tableName +
                        "'yi " + LoginActivity.getStringResources().getString(R.string.table) + " " + localMergedTableModel.tableName + " " + LoginActivity.getStringResources().getString(R.string.mergeDialogDescription)
                // The tax warning is appended to the message only when the two taxes differ.
                if (taxMismatch) {
                    dialog_message += "\n\n" + LoginActivity.getStringResources().getString(R.string.mergeDifferentTaxWarning)
                }
                txtMessage.text = dialog_message

                // The alert is created before the button listeners are attached so that both
                // listeners can dismiss it.
                val alert = builder.create()

                confirm_button.setOnClickListener {
                    logger.userAction("MASA BIRLESTIR onay popup TAMAM tiklandi")
                    val p = localPreviousTableModel
                    val ml = localMergedTableModel
                    val previousOrder = orderService.getOrder(p.orderId)
                    // The orders are read again at confirm time. If the previous table has no
                    // order, the merged table's orderId is -1, or that order is missing, the
                    // tables are only linked and no order changes.
                    if (previousOrder == null || ml.orderId == -1L || orderService.getOrder(ml.orderId) == null) {
                        // Nothing to merge: only link the tables
                        val previousOrder = orderService.getOrder(p.orderId)
                        // If the previous table already has a master other than the merged table,
                        // the merged table joins that master; otherwise the previous table becomes
                        // its own master. For example, with p.tableId 3, p.masterTableId 7 and
                        // ml.tableId 5, ml gets master 7; with p.masterTableId 0 or 5, both tables
                        // get master 3.
                        if (p.masterTableId > 0L && p.masterTableId != ml.tableId) {
                            ml.masterTableId = p.masterTableId
                            ml.prevStatusCode = ml.statusCode
                            ml.statusCode = Constants.MealTableStatusCode.LINKED.code
                            // Without a previous order, ml keeps its orderId and p copies it on
                            // the next line, so both tables end up with the same order id either
                            // way.
                            ml.orderId = previousOrder?.id ?: ml.orderId
                            p.orderId = previousOrder?.id ?: ml.orderId
                            // prevStatusCode keeps the status from before LINKED, and both updates
                            // are written to the local database only.
                            tableService.update(ml, Constants.DataOperationAction.LOCALDB.action)
                            tableService.update(p, Constants.DataOperationAction.LOCALDB.action)
                        } else {
                            ml.masterTableId = p.tableId
                            ml.prevStatusCode = ml.statusCode
                            ml.statusCode = Constants.MealTableStatusCode.LINKED.code
                            ml.orderId = previousOrder?.id ?: ml.orderId
                            p.masterTableId = p.tableId
                            p.orderId = previousOrder?.id ?: ml.orderId
                            tableService.update(ml, Constants.DataOperationAction.LOCALDB.action)
                            tableService.update(p, Constants.DataOperationAction.LOCALDB.action)
                        }
                    } else {
                        // Merge order
                        val actionScope = Constants.DataOperationAction.LOCALDB
                        val order1 = orderService.getOrder(p.orderId)
                        val order2 = orderService.getOrder(ml.orderId)

                        // A tax amount above zero is divided by 100, and anything else counts as
                        // 0. For example, amounts 500 and 300 give 5.0 and 3.0, so totalTaxPercent
                        // is 8.0.
                        val tax1Percent = order1.tax?.takeIf { it.amount > 0.0 }?.amount?.div(100) ?: 0.0
                        val tax2Percent = order2.tax?.takeIf { it.amount > 0.0 }?.amount?.div(100) ?: 0.0
                        // Combined tax of both orders; taken off the total when the taxes differ
                        val totalTaxPercent = tax1Percent + tax2Percent

                        // order1 comes first, so mergeOrders folds order2 into order1 and returns
                        // the order1 object itself.
                        val orders = mutableListOf<Order>()
                        orders.addAll(mutableListOf<Order>(order1, order2))
                        val finalOrder = mergeOrders(orders)
                        // On a mismatch the combined tax value is subtracted from the merged total
                        // and the tax is dropped. For example, a merged total of 120.0 with
                        // totalTaxPercent 8.0 becomes 112.0.
                        if (taxMismatch) {
                            if (totalTaxPercent > 0) {
                                finalOrder.totalAmount = Util.FormatDecimalDouble(finalOrder.totalAmount - totalTaxPercent)
                            }
                            finalOrder.tax = null
                        }
                        finalOrder.action = Constants.Action.MERGE
                        finalOrder.orderState = Constants.OrderState.MERGED.code

                        (orderService as OrderServiceImpl).deleteOrderOnDb(order2.id, actionScope.action)

                        // mergeOrders sums discount amounts without scaling, and this step divides
                        // the result by 100. For example, 150 plus 100 is stored as 2.5.
                        if (finalOrder.discount != null) {
                            finalOrder.discount.amount = finalOrder.discount.amount / 100
                        }
                        (orderService as OrderServiceImpl).update(finalOrder, actionScope.action)

                        // Tables linked to the merged table are moved to the previous table
                        tableService.tableList.forEach {
                            // A masterTableId of 0 or less means the table has no master, so such
                            // tables are skipped.
                            if (it.masterTableId > 0L && it.masterTableId == ml.tableId) {
                                it.orderId = order1.id
                                it.masterTableId = p.tableId
                                it.statusCode = Constants.MealTableStatusCode.LINKED.code
                                (tableService as TableServiceImpl).update(it, Constants.DataOperationAction.LOCALDB.action)
                            }
                        }
                        // Uses the same linking rule as the branch without orders, except that
                        // both tables always receive order1's id.
                        if (p.masterTableId > 0L && p.masterTableId != ml.tableId) {
                            ml.masterTableId = p.masterTableId
                            ml.prevStatusCode = ml.statusCode
                            ml.statusCode = Constants.MealTableStatusCode.LINKED.code
                            ml.orderId = order1.id
                            p.orderId = order1.id
                            tableService.update(ml, Constants.DataOperationAction.LOCALDB.action)
                            tableService.update(p, Constants.DataOperationAction.LOCALDB.action)
                        } else {
                            ml.masterTableId = p.tableId
                            ml.prevStatusCode = ml.statusCode
                            ml.statusCode = Constants.MealTableStatusCode.LINKED.code
                            ml.orderId = order1.id
                            p.masterTableId = p.tableId
                            p.orderId = order1.id
                            tableService.update(ml, Constants.DataOperationAction.LOCALDB.action)
                            tableService.update(p, Constants.DataOperationAction.LOCALDB.action)
                        }
                    }
                    // After either branch the dialog closes and TableOrdersFragment replaces this
                    // fragment in frame_container.
                    alert.dismiss()
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.frame_container, TableOrdersFragment())
                    transaction.commit()
                }
                // Cancel in the dialog only closes it; no table or order is changed.
                cancel_button.setOnClickListener { alert.dismiss() }
                alert.show()
            }else{
                Toast.makeText(context, R.string.select_merge_table, Toast.LENGTH_SHORT).show()
            }
        }

        // Leaves without changing any table; only linkedTableName is cleared, while
        // masterTableName keeps the value set in onCreate.
        btnCancelMerge.setOnClickListener {
            logger.userAction("Vazgeç (Cancel) tusu tiklandi")
            AppData.linkedTableName = ""
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_container, TableOrdersFragment())
            transaction.commit()
        }
        return view
    }

    // Merges the other orders into the first one: equal items are summed up, the rest is appended
    private fun mergeOrders(orders: MutableList<Order>): Order {
        // inject runs again here, so the service fields are re-read from the component before use.
        inject()
        val mergedOrders = ArrayList<Order>()
        // The first order is the target and is removed from the list, so the caller's list loses
        // that entry.
        val finalOrder = orders[0]
        orders.removeAt(0)
        // finalItems starts with the target's items, and appended items join it, so items of later
        // orders are matched against them too.
        val finalItems = orderService.getOrderItemListByOrderId(finalOrder.id)
        // If the history cannot be read, an empty list is used and the merge goes on.
        val editHistoryList: MutableList<Order.EditHistory>? = try {
            orderService.getOrderEditHistoryList(finalOrder)
        } catch (e: ReposException) {
            e.printStackTrace()
            ArrayList()
        }
        for (order in orders) {
            mergedOrders.add(order)
            for (item in orderService.getOrderItemListByOrderId(order.id)) {
                // An item matches when type and itemId are equal and its options (by propName) and
                // products (by mealId) agree as multisets; the first match takes all the amounts.
                val sameItem = finalItems.firstOrNull {
                    item.type == it.type && item.itemId == it.itemId &&
                            sameContents(item.orderItemOptionList, it.orderItemOptionList) { option -> option.propName } &&
                            sameContents(item.orderItemProductList, it.orderItemProductList) { product -> product.mealId }
                }
                if (sameItem != null) {
                    // Option quantities are summed only where both propItemId and propName match.
                    // For example, 2 and 1 give 3.
                    for (option in item.orderItemOptionList) {
                        for (sameOption in sameItem.orderItemOptionList) {
                            if (option.propItemId == sameOption.propItemId && option.propName == sameOption.propName) {
                                sameOption.propQuantity = option.propQuantity + sameOption.propQuantity
                            }
                        }
                    }
                    // Counters are summed field by field. For example, quantity 2 and 3 give 5,
                    // and paidQuantity 1 and 0 give 1.
                    sameItem.quantity = item.quantity + sameItem.quantity
                    sameItem.orderId = finalOrder.id
                    sameItem.paidQuantity = item.paidQuantity + sameItem.paidQuantity
                    sameItem.readyQuantity = item.readyQuantity + sameItem.readyQuantity
                    sameItem.ikram = item.ikram + sameItem.ikram
                    sameItem.zayi = item.zayi + sameItem.zayi
                    sameItem.profit = item.profit + sameItem.profit
                } else {
                    item.orderId = finalOrder.id
                    // A new item takes the next free position, so with 4 target items it becomes
                    // position 4; its options and products get that same position and the target
                    // order id.
                    item.position = finalItems.size
                    for (option in item.orderItemOptionList) {
                        option.orderId = finalOrder.id
                        option.position = item.position
                    }
                    for (product in item.orderItemProductList) {
                        product.orderId = finalOrder.id
                        product.position = item.position
                    }
                    finalItems.add(item)
                }
            }
            val finalNote = finalOrder.orderNote
            val orderNote = order.orderNote
            // A non-blank note is added on a new line unless the target note already contains it
            // as text. "no onions" and "extra sauce" give two lines, while "sauce" is not added to
            // "extra sauce".
            if (!orderNote.isNullOrBlank()) {
                if (!finalNote.isNullOrBlank()) {
                    if (!finalNote.contains(orderNote)) {
                        finalOrder.orderNote = finalNote + "\n" + orderNote
                    }
                } else {
                    finalOrder.orderNote = orderNote
                }
            }
            // The sum is divided by 100. For example, totals 6000 and 4000 give 100.0.
            finalOrder.totalAmount = (finalOrder.totalAmount + order.totalAmount) / 100
            // Both tax amounts are summed and divided by 100, keeping the target's percentage and
            // name; when only the merged order has a tax, it is taken over unchanged.
            if (order.tax != null) {
                val orderTax = order.tax
                if (finalOrder.tax != null) {
                    val finalTax = finalOrder.tax
                    finalOrder.tax = Order.TaxBuilder().amount((orderTax.amount + finalTax.amount) / 100)
                            .percentage(finalTax.percentage).taxName(finalTax.taxName).build()
                } else {
                    finalOrder.tax = orderTax
                }
            }
            // Discount amounts are summed without scaling, keeping the target's percentage and
            // reference; the caller divides the result later.
            if (order.discount != null) {
                val orderDiscount = order.discount
                if (finalOrder.discount != null) {
                    val finalDiscount = finalOrder.discount
                    finalOrder.discount = Order.DiscountBuilder().amount(orderDiscount.amount + finalDiscount.amount)
                            .percentage(finalDiscount.percentage).reference(finalDiscount.reference).build()
                } else {
                    finalOrder.discount = orderDiscount
                }
            }
            // Each merged order adds one MERGE history entry with id -1 and the current time,
            // followed by its own history entries moved to the target's id; a ReposException here
            // is only printed.
            try {
                val history = Order.EditHistoryBuilder().id(-1L).orderId(finalOrder.id)
                        .userHistoryId(finalOrder.userHistoryId)
                        .detailCode(Constants.OrderDetailCode.MERGE.code)
                        .completed(Date(System.currentTimeMillis()))
                        .actionId(Constants.Action.MERGE.code).build()
                editHistoryList!!.add(history)
                for (orderHistory in orderService.getOrderEditHistoryList(order)) {
                    orderHistory.orderId = finalOrder.id
                    editHistoryList.add(orderHistory)
                }
            } catch (e: ReposException) {
                e.printStackTrace()
            }
        }
        // The returned target carries the full combined item list and edit history, ready to be
        // saved.
        finalOrder.orderItemList = finalItems
        finalOrder.editHistoryList = editHistoryList
        return finalOrder
    }

    // Both lists must exist; if both are empty they match, otherwise the keys must occur equally often
    private fun <T, K> sameContents(items: List<T>?, otherItems: List<T>?, key: (T) -> K): Boolean {
        if (items == null || otherItems == null) return false
        if (items.isEmpty() && otherItems.isEmpty()) return true
        // Keys of the first list are counted, and each key in the second list takes one off its
        // count. For example, [a,a,b] against [a,b,a] ends at all zeros and matches; [a,b] against
        // [a,a] drives a to -1 and fails; a key absent from the first list returns false at once.
        val counts = HashMap<K, Int>()
        for (entry in items) {
            counts[key(entry)] = (counts[key(entry)] ?: 0) + 1
        }
        for (entry in otherItems) {
            val count = counts[key(entry)] ?: return false
            counts[key(entry)] = count - 1
        }
        return counts.values.all { it == 0 }
    }

    /**
     * Undoes the registration made in onCreate so that the shared list does not keep a destroyed
     * fragment.
     */
    override fun onDestroy() {
        AppData.mMergeTableObserver.remove(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Connection changes are observed only while the fragment is resumed.
        AppData.mInternetConnectionObservers.remove(this)
    }

    override fun onResume() {
        super.onResume()
        // The contains check keeps repeated resumes from adding this fragment twice.
        if (!AppData.mInternetConnectionObservers.contains(this)) {
            AppData.mInternetConnectionObservers.add(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The colorizer and the page listener index mTabChangeTable and categories by page
        // position, so every page needs a category at that index or the lookup throws.
        viewPagerMergeTable.adapter = KitchenUserActivity.KitchenFragmentPagerAdapter(this, childFragmentManager, 5)
        slidingTabLayout.setViewPager(viewPagerMergeTable)
        slidingTabLayout.setSelectedIndicatorColors(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        slidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            override fun getIndicatorColor(position: Int): Int = mTabChangeTable[position].indicatorColor
        })
        viewPagerMergeTable.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                log.info("Merge table tab selected: " + categories[position])
            }
        })
    }

    companion object {
        @JvmStatic
        fun hasAppliedTax(tax: Order.Tax?): Boolean =
            tax != null && !tax.taxName.isNullOrBlank() && tax.percentage > 0.0
    }
}
