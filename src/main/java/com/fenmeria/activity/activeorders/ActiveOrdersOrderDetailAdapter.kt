/*
 * Builds the order detail's rows from order items. Each row looks up the meal or menu version the
 * item was ordered with and uses its discount price when there is one. It lists the chosen menu
 * products and options under their group titles and adds their extra prices to the unit price. The
 * quantity, the line total and the treat and waste lines are all worked out from these sums. Views
 * are recycled, so every part of a row is set again each time it is shown.
 */
package com.fenmeria.activity.activeorders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Order
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.util.Util
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Rows of the order detail: one row per order item with its unit price, quantity, total and the
 * chosen options (and menu products), plus the treat (ikram) and waste (zayi) lines when the item
 * has them. Prices are kept in hundredths for options and extras, quantities in thousandths.
 */
class ActiveOrdersOrderDetailAdapter(
    private val mContext: Context,
    private val orderItemList: List<*>,
    private val orderItemOptionList: List<*>?,
    private val orderItemProductList: List<*>?
) : BaseAdapter() {

    /**
     * Both services are taken from the application component once, when the adapter is built, and
     * then reused for every row.
     */
    private val mealService: MealService = AppData.mainApplication.component.mealService
    private val menuService: MenuService = AppData.mainApplication.component.menuService

    override fun getCount(): Int = orderItemList.size

    override fun getItem(position: Int): Any? = orderItemList[position]

    /**
     * The row's position serves as its id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.fragmet_order_detail_adapter_item, parent, false)
        // A failure while filling a row is only logged, and the view is returned as far as it was
        // filled.
        try {
            val orderItem = orderItemList[position] as Order.OrderItem
            val txtMealName = view.findViewById<TextView>(R.id.txtMealName)
            val txtMealPrice = view.findViewById<TextView>(R.id.txtMealPrice)
            val txtMealSize = view.findViewById<TextView>(R.id.txtMealSize)
            val txtTotalPrice = view.findViewById<TextView>(R.id.txtTotalPrice)
            val txtPropList = view.findViewById<TextView>(R.id.txtInfoPropList)
            val llExtraPropLine = view.findViewById<LinearLayout>(R.id.llExtraPropLine)
            val llikram = view.findViewById<LinearLayout>(R.id.llikram)
            val llzayi = view.findViewById<LinearLayout>(R.id.llzayi)

            // Stored quantities are in thousandths, so a stored 2500 shows as 2.5.
            val quantity = orderItem.quantity / 1000.0
            val quantityIkram = orderItem.ikram / 1000.0
            val quantityZayi = orderItem.zayi / 1000.0
            val name: String
            val unitPrice: Double
            // Type 1 is a meal and any other type is a menu. The item's history version is used so
            // that the name and price match the time of the order. A meal falls back to its latest
            // version when that history entry is not found.
            if (orderItem.type == 1) {
                val meal = mealService.getMealFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                    ?: mealService.getLastMealFromHistory(orderItem.itemId)
                name = meal.mealName
                // The discount price replaces the list price only when it is above zero. With
                // price 50 and discountPrice 45, the unit price is 45.
                unitPrice = if (meal.discountPrice > 0) meal.discountPrice else meal.price
            } else {
                val menu = menuService.getMenuFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                name = menu.menuName
                unitPrice = if (menu.discountPrice > 0) menu.discountPrice else menu.price
            }

            // Extras per unit: option prices and menu product extra prices, in hundredths.
            var extraPerUnit = 0.0
            val props = StringBuilder()
            // Group titles are shared by the product loop and the option loop. A group name
            // therefore gets its header line only once, even when products and options share it.
            val titles = ArrayList<String>()
            orderItem.orderItemProductList?.forEach { product ->
                if (!titles.contains(product.propItemName)) {
                    titles.add(product.propItemName)
                    props.append("  *").append(product.propItemName).append("\n")
                }
                val meal = mealService.getMealFromHistory(product.mealId, product.mealHistoryId)
                    ?: mealService.getLastMealFromHistory(product.mealId)
                props.append("     ->").append(meal.mealName)
                if (product.extraPrice > 0) {
                    // An extraPrice of 250 adds 2.5 to each unit and shows as 2.5 after the
                    // product's name.
                    extraPerUnit += product.extraPrice / 100.0
                    props.append("( ").append(Util.formatPriceWithCurrencySymbol(product.extraPrice / 100.0)).append(" )")
                }
                props.append("\n")
            }
            orderItem.orderItemOptionList?.forEach { option ->
                if (!titles.contains(option.propItemName)) {
                    titles.add(option.propItemName)
                    props.append("  *").append(option.propItemName).append("\n")
                }
                props.append("   ->").append(option.propName)
                if (option.propPrice > 0) {
                    extraPerUnit += option.propPrice / 100.0
                    props.append("( ").append(Util.formatPriceWithCurrencySymbol(option.propPrice / 100.0)).append(" )")
                }
                props.append("\n")
            }
            // The options block shows only when at least one product or option line was written.
            if (props.isEmpty()) {
                llExtraPropLine.visibility = View.GONE
            } else {
                llExtraPropLine.visibility = View.VISIBLE
                txtPropList.text = props.toString()
            }

            txtMealName.text = name
            txtMealPrice.text = Util.formatPriceWithCurrencySymbol(Util.FormatDecimalDouble(unitPrice))
            txtMealSize.text = " x $quantity"
            // Items whose whole quantity is ready in the kitchen show their quantity in green.
            if (orderItem.readyQuantity / 1000.0 == quantity) {
                txtMealSize.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposgreen))
            } else {
                txtMealSize.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            }
            // The total is the unit price plus extras, times the quantity. A unit price of 45 with
            // 2.5 in extras and quantity 2 gives 95.
            txtTotalPrice.text = Util.formatPriceWithCurrencySymbol(Util.FormatDecimalDouble((unitPrice + extraPerUnit) * quantity))

            // The treat line shows the plain unit price but subtracts a total that includes the
            // extras. With 1000 stored, it shows x 1.0 and -47.5 for the prices above.
            if (quantityIkram == 0.0) {
                llikram.visibility = View.GONE
            } else {
                llikram.visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txtMealPriceikram).text = Util.formatPriceWithCurrencySymbol(unitPrice)
                view.findViewById<TextView>(R.id.txtMealSizeikram).text = " x $quantityIkram"
                view.findViewById<TextView>(R.id.txtTotalPriceikram).text = "-" + Util.formatPriceWithCurrencySymbol(Util.FormatDecimalDouble((unitPrice + extraPerUnit) * quantityIkram))
            }
            // The waste line follows the same sums as the treat line, using the item's stored
            // waste quantity.
            if (quantityZayi == 0.0) {
                llzayi.visibility = View.GONE
            } else {
                llzayi.visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txtMealPricezayi).text = Util.formatPriceWithCurrencySymbol(unitPrice)
                view.findViewById<TextView>(R.id.txtMealSizezayi).text = " x $quantityZayi"
                view.findViewById<TextView>(R.id.txtTotalPricezayi).text = "-" + Util.formatPriceWithCurrencySymbol(Util.FormatDecimalDouble((unitPrice + extraPerUnit) * quantityZayi))
            }
        } catch (t: Throwable) {
            log.error("getView error. " + Util.getErrorMsg(t))
        }
        return view
    }

    companion object {
        /**
         * This one logger is shared by every row of every adapter instance.
         */
        val log: Logger = LoggerFactory.getLogger(ActiveOrdersOrderDetailAdapter::class.java)
    }
}
