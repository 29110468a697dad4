/*
 * Handles clicks for the active-orders screen: each listener instance is bound to one control, and
 * the constructor's classId decides what a click on it does. Some ids only pass the click on to
 * another view of the fragment. The others open a maps app for the order's address, build and
 * share a plain-text order summary, choose a printer, assign a courier or take payment, open the
 * order for editing, confirm a cancellation, or show the sort dialog. The inputs come from the
 * fragment (order id, services, presenter, share form, last adapter position) and from the global
 * AppData settings, so the fragment must set these before a click arrives. The listener keeps no
 * state of its own; any change is made by the presenter, the services, or the dialogs and
 * fragments it opens.
 */
package com.fenmeria.activity.activeorders

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.bupos.R
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityClickListener
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.MenuHistory
import com.fenmeria.model.Order
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.ReposException
import com.fenmeria.model.User
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.courierutil.CourierTakePayment

import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * The fragment holds everything the handlers read or change, and classId picks the branch in
 * onClick. Ids 0 to 10 each have a branch, and any other id behaves the same as id 4. Two
 * instances with the same classId act the same way, whichever view they are attached to.
 */
class ActiveOrdersClickListener(val fragment: ActiveOrdersFragment, val classId: Int) : View.OnClickListener {
    /**
     * Each click runs one whole branch on the calling thread. That includes the repository lookups
     * in the share branch and the order lookup in the courier branch, so how long a click takes
     * depends on those lookups.
     */
    override fun onClick(view: View) {
        when (classId) {
            // Id 0 only forwards the click to the fragment's btnCancelActive, so whatever listener
            // that button has runs in its place.
            0 -> fragment.btnCancelActive.performClick()
            1 -> {
                // Stays null when the lookup throws, and then the block after the catch does
                // nothing, so a failed lookup opens no map and shows no message.
                var pocketOrder: PocketOrder? = null
                try {
                    // The pocket order is looked up by the fragment's current orderId, so this
                    // works only after the fragment has chosen an order.
                    pocketOrder = fragment.pocketOrderService.getPocketOrderFromOrderId(fragment.orderId)
                } catch (e: ReposException) {
                    // The exception is recorded and the click goes on to the null-safe block
                    // below, which skips all work because pocketOrder is still null.
                    ActiveOrdersFragment.logger.recordException(
                        "onCreateView",
                        Util.getErrorMsg(e), e
                    )
                }
                // Both the pocket order and its address history must be non-null before any intent
                // is built; otherwise the click ends silently.
                pocketOrder?.let { order ->
                    order.customerAddressHistory?.let { address ->
                        if (address.address.contains("http")) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // The platform WEB_URL pattern finds the link parts inside free text,
                            // so text around the link is ignored.
                            val matcher = Patterns.WEB_URL.matcher(address.address)
                            var urlStr = ""
                            // The loop overwrites urlStr on every match, so when the address holds
                            // several links only the last one is opened.
                            while (matcher.find()) {
                                urlStr = matcher.group()
                            }
                            intent.data = Uri.parse(urlStr)
                            // resolveActivity returns null when no installed app can handle the
                            // view intent, and in that case a long toast with the noMap string is
                            // shown rather than calling startActivity.
                            if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                                fragment.requireActivity().startActivity(intent)
                            } else {
                                Toast.makeText(
                                    fragment.requireActivity(),
                                    LoginActivity.getStringResources().getString(R.string.noMap),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            // Uri.encode escapes spaces and reserved characters, so an address
                            // such as "Main St 5" goes into the query as "Main%20St%205" and the
                            // whole address stays one parameter value.
                            val gmmIntentUri = "http://maps.google.co.in/maps?q=" + Uri.encode(address.address)
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(gmmIntentUri)
                            // Same check as the link branch: the map intent starts only when some
                            // app resolves it, and otherwise the noMap toast is shown.
                            if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                                fragment.requireActivity().startActivity(intent)
                            } else {
                                Toast.makeText(
                                    fragment.requireActivity(),
                                    LoginActivity.getStringResources().getString(R.string.noMap),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
            }
            // Id 2 forwards the click to the fragment's llmap view, so it runs whatever listener
            // that view has.
            2 -> fragment.llmap.performClick()
            // Id 3 builds a plain-text summary of the order from the fragment's share form and
            // hands it to the system share chooser. The text has the header fields, one block per
            // order item with its options or products, the totals, and then the edit history.
            3 -> {
                /* Create the Intent */
                val shareIntent = Intent(Intent.ACTION_SEND)

                /* Fill it with Data */shareIntent.type = "text/plain"
                /* Fill it with Data */shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    LoginActivity.getStringResources().getString(R.string.shareorderDetail)
                )
                // The form's fields are appended as they are, so it must already hold
                // display-ready strings for the order being shared.
                val shareOrderDetailForm = fragment.shareOrderDetailForm
                // The interactor supplies the meal, menu and user services used below to turn
                // history ids into names and prices.
                val interactor: ActiveOrdersInteractor = fragment.activeOrdersPresenter.interactor
                // inject() is called before any of the interactor's services are read in this
                // branch.
                interactor.inject()
                // The title is followed by a blank line and a dashed rule; the same rule separates
                // the header, the items, the totals and the edit history.
                val body = shareOrderDetailForm.title + "\n\n" + "--------------------------------------------------------" + "\n"
                val headerInfo = StringBuilder()
                headerInfo.append(body)
                // Creation time, order state, user and type are always appended, one per line. A
                // null value here would still be appended, because only the later fields are
                // checked.
                headerInfo.append(shareOrderDetailForm.created)
                headerInfo.append("\n")
                headerInfo.append(shareOrderDetailForm.orderState)
                headerInfo.append("\n")
                headerInfo.append(shareOrderDetailForm.orderuser)
                headerInfo.append("\n")
                headerInfo.append(shareOrderDetailForm.type)
                headerInfo.append("\n")
                // The optional header fields (table, note, courier, address, discount reference)
                // are each left out, line included, when null, so the header has between four and
                // nine lines.
                if (shareOrderDetailForm.tableName != null) {
                    headerInfo.append(shareOrderDetailForm.tableName)
                    headerInfo.append("\n")
                }
                if (shareOrderDetailForm.note != null) {
                    headerInfo.append(shareOrderDetailForm.note)
                    headerInfo.append("\n")
                }
                if (shareOrderDetailForm.courier != null) {
                    headerInfo.append(shareOrderDetailForm.courier)
                    headerInfo.append("\n")
                }
                if (shareOrderDetailForm.address != null) {
                    headerInfo.append(shareOrderDetailForm.address)
                    headerInfo.append("\n")
                }
                if (shareOrderDetailForm.discountRef != null) {
                    headerInfo.append(shareOrderDetailForm.discountRef)
                    headerInfo.append("\n")
                }
                headerInfo.append("--------------------------------------------------------" + "\n\n")
                // A null item list leaves orderInfo empty, and the summary then goes straight from
                // the header rule to the totals rule.
                val orderList = shareOrderDetailForm.orderItemList
                val orderInfo = StringBuilder()
                if (orderList != null) {
                    for (orderItem in orderList) {
                        // Type 1 is read as a single meal through the meal history. Every other
                        // type is read as a menu, which can also hold chosen products.
                        if (orderItem.type == 1) {
                            // The meal is read as it was stored for this item's history id, so the
                            // name and price shown are those saved with the order.
                            val mealHistory = interactor.mealService.getMealFromHistory(
                                orderItem.itemId,
                                orderItem.itemHistoryId
                            )

                            val mealName = mealHistory.mealName
                            // A positive discount price replaces the normal price; zero or a
                            // negative value falls back to the list price.
                            val price = if (mealHistory.discountPrice > 0) mealHistory.discountPrice else mealHistory.price
                            // Quantities are stored in thousandths, so a stored 1500 becomes 1.5
                            // and a stored 250 becomes 0.25.
                            val quantity = orderItem.quantity / 1000.0
                            var total = 0.0
                            // optionPerTitleSB gathers the option lines for this item only; an
                            // empty builder later picks the shorter line format without option
                            // lines.
                            val optionPerTitleSB = StringBuilder()
                            // Holds the option group titles already written for this item, so each
                            // title line appears only once. A title that comes back after another
                            // group has no new heading, and its options follow the other group's
                            // lines.
                            val propTitleList = ArrayList<String>()
                            // Options are listed only when the list exists and is non-empty;
                            // otherwise the item line has just the base price.
                            if (orderItem.orderItemOptionList != null && orderItem.orderItemOptionList.size > 0) {
                                var index = 0
                                for (orderItemOption in orderItem.orderItemOptionList) {
                                    val optionItemName = orderItemOption.propItemName
                                    if (!propTitleList.contains(optionItemName)) {
                                        propTitleList.add(optionItemName)
                                        // The first option of a new group writes a heading line:
                                        // two spaces, an asterisk, then the group name.
                                        optionPerTitleSB.append("  *").append(optionItemName).append("\n")
                                    }
                                    // The last option of the item ends with an extra blank line,
                                    // which separates this item's option block from the next item.
                                    if (index == orderItem.orderItemOptionList.size - 1) {
                                        // Option prices are stored in hundredths and scaled by the
                                        // item quantity. A propPrice of 250 at quantity 1.5 adds
                                        // 2.5 x 1.5 = 3.75 to the total and prints as 2.50 with
                                        // the currency symbol.
                                        if (orderItemOption.propPrice > 0) {
                                            total = total + orderItemOption.propPrice / 100.0 * quantity
                                            val formattedPrice = Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                            optionPerTitleSB.append("   ->").append(orderItemOption.propName)
                                                .append("( ").append(formattedPrice)
                                                .append(" )\n\n")
                                        } else {
                                            // Options with no extra price still print, but without
                                            // a price in brackets and without adding to the total.
                                            optionPerTitleSB.append("   ->").append(orderItemOption.propName).append("\n\n")
                                        }
                                    } else {
                                        if (orderItemOption.propPrice > 0) {
                                            total = total + orderItemOption.propPrice / 100.0 * quantity
                                            val formattedPrice = Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                            optionPerTitleSB.append("   ->").append(orderItemOption.propName)
                                                .append("( ").append(formattedPrice)
                                                .append(" )\n")
                                        } else {
                                            optionPerTitleSB.append("   ->").append(orderItemOption.propName).append("\n")
                                        }
                                    }
                                    index++
                                }
                            }
                            // The base price is used as the meal history stores it, while option
                            // prices above were divided by 100. A price of 8.0 at quantity 1.5
                            // with the 3.75 option above gives 12.0 + 3.75 = 15.75.
                            total += price * quantity
                            // The subtotal shown for the item line includes the base price and all
                            // priced options, formatted with the currency code.
                            val subtotal = Util.formatPriceWithCurrencyCode(total)
                            // The builder is empty only when no option lines were written, so this
                            // test decides whether the option block follows the item line.
                            if (optionPerTitleSB.toString() != "") {
                                // isSymbolOnLeft puts the currency code before the unit price;
                                // otherwise it follows the price. The unit price is appended as a
                                // raw number, while the subtotal is formatted.
                                if (AppData.isSymbolOnLeft) {
                                    // Item line shape: name, unit price with code in brackets,
                                    // "x", quantity with its unit type name, colon, subtotal, then
                                    // CRLF and the option lines.
                                    orderInfo.append(mealName).append(" (").append(AppData.currencyCode).append(" ").append(price)
                                        .append(") x ").append(Util.FormatDecimalForQuantity(quantity))
                                        .append(" ").append(mealHistory.unitTypeName).append(" : ").append(subtotal)
                                        .append("\r\n").append(optionPerTitleSB)
                                } else {
                                    orderInfo.append(mealName).append(" (").append(price).append(" ").append(AppData.currencyCode)
                                        .append(") x ").append(Util.FormatDecimalForQuantity(quantity))
                                        .append(" ").append(mealHistory.unitTypeName).append(" : ").append(subtotal)
                                        .append("\r\n").append(optionPerTitleSB)
                                }
                            } else {
                                if (AppData.isSymbolOnLeft) {
                                    orderInfo.append(mealName).append(" (").append(AppData.currencyCode).append(" ").append(price)
                                        .append(") x ").append(Util.FormatDecimalForQuantity(quantity))
                                        .append(" ").append(mealHistory.unitTypeName).append(" : ").append(subtotal)
                                        .append("\r\n")
                                } else {
                                    orderInfo.append(mealName).append(" (").append(price).append(" ").append(AppData.currencyCode)
                                        .append(") x ").append(Util.FormatDecimalForQuantity(quantity))
                                        .append(" ").append(mealHistory.unitTypeName).append(" : ").append(subtotal)
                                        .append("\r\n")
                                }
                            }
                        } else {
                            // Menu items are read through the menu history with the same item and
                            // history ids; the menu name and price are the ones saved with the
                            // order.
                            val menuHistory: MenuHistory = interactor.menuService.getMenuFromHistory(
                                orderItem.itemId,
                                orderItem.itemHistoryId
                            )
                            var total = 0.0
                            val menuName = menuHistory.menuName
                            // Same price rule as meals: a positive discount price wins over the
                            // list price.
                            val price = if (menuHistory.discountPrice > 0) menuHistory.discountPrice else menuHistory.price
                            val quantity = orderItem.quantity / 1000.0
                            val optionPerTitleSB = StringBuilder()
                            val propTitleList = ArrayList<String>()
                            // The block runs when either the option list or the product list has
                            // at least one entry. orEmpty makes a null list count as empty.
                            if ((orderItem.orderItemOptionList != null || orderItem.orderItemProductList != null) &&
                                (orderItem.orderItemOptionList.orEmpty().size > 0 || orderItem.orderItemProductList.orEmpty().size > 0)
                            ) {
                                var index = 0
                                // Products are listed before options, and both share
                                // propTitleList, so a group title used by a product is not
                                // repeated for an option with the same title.
                                for (orderItemProduct: Order.OrderItem.OrderItemProduct in orderItem.orderItemProductList.orEmpty()) {
                                    val productTitleName2 = orderItemProduct.propItemName
                                    if (!propTitleList.contains(productTitleName2)) {
                                        propTitleList.add(productTitleName2)
                                        optionPerTitleSB.append("  *").append(productTitleName2).append("\n")
                                    }
                                    // Each chosen product is resolved through the meal history to
                                    // get its display name; only extraPrice affects the total.
                                    val mealHistory =
                                        interactor.mealService.getMealFromHistory(orderItemProduct.mealId, orderItemProduct.mealHistoryId)
                                    // Inside the loop the product list is known to be non-null.
                                    // The last product adds a blank line after its entry, which
                                    // also puts a blank line between the products and any options
                                    // that follow.
                                    if (index == orderItem.orderItemProductList.size - 1) {
                                        if (orderItemProduct.extraPrice > 0) {
                                            // Extra prices are in hundredths and scaled by
                                            // quantity: an extraPrice of 100 at quantity 2.0 adds
                                            // 1.0 x 2.0 = 2.0 to the menu total.
                                            total = total + orderItemProduct.extraPrice / 100.0 * quantity
                                            val formattedPrice = Util
                                                .formatPriceWithCurrencySymbol(orderItemProduct.extraPrice / 100.0)
                                            // Product lines are indented further than meal option
                                            // lines, with five spaces before the arrow, so
                                            // products and options under a menu line up under
                                            // their group titles.
                                            optionPerTitleSB.append("     ->").append(mealHistory.mealName).
                                            append("( ").append(formattedPrice).append(" )\n\n")

                                        } else {
                                            optionPerTitleSB.append("     ->").append(mealHistory.mealName).append("\n\n")
                                        }
                                    } else {
                                        if (orderItemProduct.extraPrice > 0) {
                                            total = total + orderItemProduct.extraPrice / 100.0 * quantity
                                            val formattedPrice = Util
                                                .formatPriceWithCurrencySymbol(orderItemProduct.extraPrice / 100.0)
                                            optionPerTitleSB.append("     ->").append(mealHistory.mealName).
                                            append("( ").append(formattedPrice).append(" )\n")
                                        } else {
                                            optionPerTitleSB.append("     ->").append(mealHistory.mealName).append("\n")
                                        }
                                    }
                                    index++
                                }
                                // A separate counter is needed because the last-entry test here
                                // compares against the size of the option list, not the product
                                // list.
                                var index1 = 0
                                for (orderItemOption: Order.OrderItem.OrderItemOption in orderItem.orderItemOptionList.orEmpty()) {
                                    val optionItemName = orderItemOption.propItemName
                                    if (!propTitleList.contains(optionItemName)) {
                                        propTitleList.add(optionItemName)
                                        optionPerTitleSB.append("  *").append(optionItemName).append("\n")
                                    }
                                    // The last option of the menu ends with a blank line,
                                    // separating this menu block from the next item.
                                    if (index1 == orderItem.orderItemOptionList.size - 1) {
                                        if (orderItemOption.propPrice > 0) {
                                            // Same scaling as meal options: hundredths divided by
                                            // 100, then multiplied by the item quantity.
                                            total = total + orderItemOption.propPrice / 100.0 * quantity
                                            val formattedPrice =
                                                Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                            optionPerTitleSB.append("     ->").append(orderItemOption.propName).
                                            append("( ").append(formattedPrice).append(" )\n\n")
                                        } else {
                                            optionPerTitleSB.append("     ->").append(orderItemOption.propName).append("\n\n")
                                        }
                                    } else {
                                        if (orderItemOption.propPrice > 0) {
                                            total = total + orderItemOption.propPrice / 100.0 * quantity
                                            val formattedPrice =
                                                Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                            optionPerTitleSB.append("     ->").append(orderItemOption.propName).
                                            append("( ").append(formattedPrice).append(" )\n")
                                        } else {
                                            optionPerTitleSB.append("     ->").append(orderItemOption.propName).append("\n")
                                        }
                                    }
                                    index1++
                                }
                            }
                            // The menu's base price is added once per unit of quantity, after all
                            // product extras and option prices have been summed.
                            total += price * quantity
                            val subtotal = Util.formatPriceWithCurrencyCode(total)
                            if (optionPerTitleSB.toString() != "") {
                                if (AppData.isSymbolOnLeft) {
                                    // Menu lines differ from meal lines only in having no space
                                    // between the name and the opening bracket; the rest of the
                                    // layout is the same.
                                    orderInfo.append(menuName).append("(").append(AppData.currencyCode).append(" ").append(price)
                                        .append(") x ").append(Util.FormatDecimalForQuantity(quantity))
                                        .append(" ").append(menuHistory.unitTypeName).append(" : ").append(subtotal)
                                        .append("\r\n").append(optionPerTitleSB)
                                } else {
                                    orderInfo.append(menuName).append("(").append(price).append(" ").append(AppData.currencyCode)
                                        .append(") x ").append(Util.FormatDecimalForQuantity(quantity))
                                        .append(" ").append(menuHistory.unitTypeName).append(" : ").append(subtotal)
                                        .append("\r\n").append(optionPerTitleSB)
                                }
                            } else {
                                if (AppData.isSymbolOnLeft) {
                                    orderInfo.append(menuName).append("(").append(AppData.currencyCode).append(" ").append(price)
                                        .append(") x ").append(Util.FormatDecimalForQuantity(quantity))
                                        .append(" ").append(menuHistory.unitTypeName).append(" : ").append(subtotal)
                                        .append("\r\n")
                                } else {
                                    orderInfo.append(menuName).append("(").append(price).append(" ").append(AppData.currencyCode)
                                        .append(") x ").append(Util.FormatDecimalForQuantity(quantity))
                                        .append(" ").append(menuHistory.unitTypeName).append(" : ").append(subtotal)
                                        .append("\r\n")
                                }
                            }
                        }
                    }
                }
                // The final text is the header, then the item lines, a rule, the totals, another
                // rule and the edit history, in that order.
                var body1 = headerInfo.toString()
                body1 += orderInfo
                body1 += "--------------------------------------------------------" + "\n\n"
                // Without a subtotal only the total line is written; with one, subtotal, discount
                // and total follow each other, one per line, as given by the form.
                if (shareOrderDetailForm.subtotal == null) body1 += shareOrderDetailForm.totalPrice + "\n" else body1 += (
                        shareOrderDetailForm.subtotal + "\n"
                        + shareOrderDetailForm.discount + "\n"
                        + shareOrderDetailForm.totalPrice + "\n")
                body1 += "--------------------------------------------------------" + "\n\n"
                // A null edit history list adds nothing after the last rule.
                if (shareOrderDetailForm.editHistories != null) for (orderItemHistory: Order.EditHistory in shareOrderDetailForm.editHistories) {
                    // Entries whose user history can no longer be found are skipped
                    var username: String? = null
                    // The user history is looked up twice, once for the null test and once for the
                    // name. Entries whose user history returns null write no line.
                    if (interactor.userService.getUserHistoryWithHID(orderItemHistory.userHistoryId) != null) {
                        username =
                            interactor.userService.getUserHistoryWithHID(orderItemHistory.userHistoryId).userName
                        // The pattern uses "HH", which gives hours 0 to 23, so a time of 00:30:05
                        // prints as "00:30:05 ". The trailing space in the pattern also appears in
                        // every line, before the closing " )".
                        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ")
                        // The formatter uses the device's default time zone, so the shared times
                        // follow the phone's zone setting.
                        sdf.setTimeZone(TimeZone.getDefault());
                        val completed = orderItemHistory.completed
                        // Each history line has the form "*detail( user ) ( time )", with the time
                        // formatted by the pattern above.
                        body1 += (
                                "*" + orderItemHistory.detail + "( " + username + " )" + " ( " + sdf
                                    .format(completed) + " )" + "\n")
                    }
                }
                // Only the text extra carries the summary; the subject set above holds the share
                // title string.
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    body1
                )
                // createChooser makes the system show an app picker every time, with the
                // shareAppChooseOne string as its title, and does not reuse a default share
                // target.
                fragment.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)
                    )
                )
            }
            // Id 4 gets the FirebaseAuth instance and opens the online trace orders dialog only
            // when a user is signed in; with no signed-in user the click does nothing.
            4 -> {
                fragment.auth = FirebaseAuth.getInstance()
                fragment.auth.currentUser?.let {
                    fragment.goOnlineTraceOrdersDialog()
                }
            }
            5 -> {
                // Id 5 prints the selected order, choosing the printer from the configured printer
                // types.
                ActiveOrdersFragment.log.info("CashRegisterQuickOrder-> btn_print-> setOnClickListener")
                // Printing is allowed only when the fragment's subscription check passes;
                // otherwise one of two subscription alerts is shown.
                if (fragment.checkSubState()) {
                    // When both a cash printer and a kitchen printer are set, the user picks one
                    // from a two-item dialog. The selection listener gets the same options array,
                    // so the item order here is the order it sees.
                    if (AppData.printerTypeCash != "NO Printer_Cash" && AppData.printerTypeKitchen != "NO Printer_Kitchen") {
                        val options = arrayOf(
                            LoginActivity.getStringResources()
                                .getString(R.string.Cashier_Direct_Printer),
                            LoginActivity.getStringResources().getString(R.string.Printer_Kitchen)
                        )
                        val builder = AlertDialog.Builder(fragment.requireActivity())
                        builder.setTitle(
                            LoginActivity.getStringResources().getString(R.string.Printer_Selection)
                        )
                        builder.setItems(options, ActiveOrdersPrinterSelectionListener(fragment, options, 0))
                        builder.create().show()
                    } else if (AppData.printerTypeCash == "NO Printer_Cash" && AppData.printerTypeKitchen == "NO Printer_Kitchen") {
                        /*Nothing to do here*/
                    } else {
                        // Exactly one printer is set, so the order marked for deletion is turned
                        // into cart items with the "Print" action, with no printer dialog.
                        fragment.activeOrdersPresenter.createOrderCartItemListFromOrder(
                            fragment.orderForDeletion, "Print"
                        )
                    }
                } else {
                    // The "OLD_SUB" setting decides which alert text appears: the string "true"
                    // shows the ended-subscription message, and any other value shows the order
                    // size message. The cast means settingsService must be a SettingsServiceImpl.
                    if ((fragment.settingsService as SettingsServiceImpl).getValue("OLD_SUB") == "true") {
                        GuiUtil.showAlert(
                            fragment.requireContext(),
                            LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub)
                        )
                    } else {
                        GuiUtil.showAlert(
                            fragment.requireContext(),
                            LoginActivity.getStringResources().getString(R.string.ordersizealert)
                        )
                    }
                }
            }
            // Id 6 depends on the order's state: a preparing order gets a courier chosen from a
            // list, and any other state opens the courier payment screen.
            6 -> {
                ActiveOrdersFragment.log.info("> btnSelectPackageState.setOnClickListener")
                var orderg: Order? = null
                try {
                    // The order is reloaded from the service by the fragment's orderId, so the
                    // state test uses stored data and not a view copy.
                    orderg = fragment.orderService.getOrder(fragment.orderId)
                    if (orderg.orderState == Constants.OrderState.PREPARING.code) {
                        // Only users with the courier role are offered.
                        val userList = fragment.userService.getUserList(Constants.RoleCode.COURIER.description)
                        if (userList.size > 0) {
                            // The map keys are the dialog item positions, so the index passed to
                            // the item callback finds the user shown at that row.
                            val courierUserIdHashMap: MutableMap<Int, User> = HashMap()
                            val builder = AlertDialog.Builder(fragment.activity)
                            builder.setTitle(
                                LoginActivity.getStringResources()
                                    .getString(R.string.Hint_Customer_Courier)
                            )
                            var idx = 0
                            val userNameList: MutableList<String?> = ArrayList()
                            // Names are added in the same order as idx grows, which keeps dialog
                            // row positions and map keys in step.
                            for (user: User in userList) {
                                userNameList.add(user.username)
                                courierUserIdHashMap[idx] = user
                                idx++
                            }
                            // The order is copied to a read-only local for use inside the dialog
                            // callback.
                            val finalOrderg: Order? = orderg
                            builder.setItems(
                                userNameList.toTypedArray()
                            ) { dialog, which ->
                                finalOrderg?.let { orderg ->
                                    val selectedCourier = courierUserIdHashMap[which]
                                    // The courier assignment itself is delegated to a
                                    // LoginActivityClickListener in mode 1, given the position map
                                    // and the order; this branch only builds the list.
                                    LoginActivityClickListener(fragment, 1, courierUserIdHashMap, orderg).onClick(dialog, which)
                                }

                            }
                            builder.create().show()
                        } else {
                            // The alert text is built by putting the courier role description in
                            // place of the XXX placeholder in the string resource.
                            val message = LoginActivity.getStringResources()
                                .getString(R.string.UserManagement_ContText1)
                                .replace("XXX", Constants.Role.COURIER.description)
                            GuiUtil.showAlert(fragment.requireContext(), message)
                        }
                    } else {
                        val title = LoginActivity.getStringResources().getString(R.string.getpaid)
                        // The payment screen gets the order id and the getpaid title, and
                        // ActiveOrdersCourierPaymentListener receives its result for this
                        // fragment.
                        val topCartModal = CourierTakePayment.newInstance(fragment.orderId, title)
                        topCartModal.listener = ActiveOrdersCourierPaymentListener(fragment)
                        val childFragmentManager = fragment.requireActivity().supportFragmentManager
                        // The screen is added on top of frame_container rather than replacing it,
                        // so the active orders view stays underneath. Adding the transaction to
                        // the back stack lets Back remove the payment screen.
                        childFragmentManager.beginTransaction().run {
                            addToBackStack(null)
                            add(
                                R.id.frame_container,
                                topCartModal,
                                "COURIER_PAYMENT"
                            )
                            commit()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in this branch, including the order lookup, is only logged at
                    // info level; the user sees no dialog and no message.
                    ActiveOrdersFragment.log.info("> btnSelectPackageState.setOnClickListener -> ERROR -> ${e.message}")
                }
            }
            // Id 7 clears the fragment's detail area and then tells the list adapter that all its
            // data changed, so the list redraws in step with the cleared screen.
            7 -> {
                ActiveOrdersFragment.log.info("> btnCancelActive.setOnClickListener")
                fragment.clearScreen()
                fragment.adapter.notifyDataSetChanged()
            }
            // Id 8 opens the quick order screen to edit the current order. Pocket orders use the
            // package-order update action and all other types use the plain update action.
            8 -> {
                ActiveOrdersFragment.log.info("> btnEditOrder.setOnClickListener")
                // The branch depends on whether the literal "buposPlay" equals the waiter flavor's
                // description. When they differ, the normal subscription check applies; when they
                // match, the waiter check below is used.
                if ("buposPlay" != Constants.FlavorType.WAITER.description) {
                    if (fragment.checkSubState()) {
                        if (ActiveOrdersFragment.finalOrderType == Constants.OrderType.POCKET_ORDER.code) {
                            // newInstance gets the order type, the update action code, -1 and the
                            // order id, so the quick order screen loads this existing order.
                            val quickOrderFragment = QuickOrderFragment.newInstance(
                                ActiveOrdersFragment.finalOrderType,
                                Constants.OrderActionType.PACKAGE_ORDER_UPDATE.code,
                                -1, fragment.orderId
                            )
                            // replace swaps the active orders screen out of frame_container, and
                            // the back stack entry lets Back return to it.
                            fragment.requireActivity().supportFragmentManager.beginTransaction().run {
                                addToBackStack(null)
                                replace(R.id.frame_container, quickOrderFragment, null)
                                commit()
                            }
                        } else {
                            val quickOrderFragment = QuickOrderFragment.newInstance(
                                ActiveOrdersFragment.finalOrderType,
                                Constants.OrderActionType.UPDATE.code,
                                -1, fragment.orderId
                            )
                            fragment.requireActivity().supportFragmentManager.beginTransaction().run {
                                addToBackStack(null)
                                replace(R.id.frame_container, quickOrderFragment, null)
                                commit()
                            }
                        }
                    } else {
                        // Same alert choice as in the print branch: OLD_SUB set to "true" shows
                        // the ended-subscription text, anything else shows the order size text.
                        if ((fragment.settingsService as SettingsServiceImpl).getValue("OLD_SUB") == "true") {
                            GuiUtil.showAlert(
                                fragment.requireContext(),
                                LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub)
                            )
                        } else {
                            GuiUtil.showAlert(
                                fragment.requireContext(),
                                LoginActivity.getStringResources().getString(R.string.ordersizealert)
                            )
                        }
                    }
                } else {
                    // The waiter path repeats the same navigation but gates it on the waiter
                    // subscription check, and on failure shows the fragment's waiter alert in
                    // place of the OLD_SUB alerts.
                    if (fragment.checkWaiterSubState()) {
                        if (ActiveOrdersFragment.finalOrderType == Constants.OrderType.POCKET_ORDER.code) {
                            val quickOrderFragment = QuickOrderFragment.newInstance(
                                ActiveOrdersFragment.finalOrderType,
                                Constants.OrderActionType.PACKAGE_ORDER_UPDATE.code, -1, fragment.orderId
                            )
                            fragment.requireActivity().supportFragmentManager.beginTransaction().run {
                                addToBackStack(null)
                                replace(R.id.frame_container, quickOrderFragment, null)
                                commit()
                            }
                        } else {
                            val quickOrderFragment = QuickOrderFragment.newInstance(
                                ActiveOrdersFragment.finalOrderType,
                                Constants.OrderActionType.UPDATE.code, -1, fragment.orderId
                            )
                            fragment.requireActivity().supportFragmentManager.beginTransaction().run {
                                addToBackStack(null)
                                replace(R.id.frame_container, quickOrderFragment, null)
                                commit()
                            }
                        }
                    } else {
                        fragment.showWaiterSubAlert()
                    }
                }
            }
            // Id 9 asks for confirmation before the order state is changed, using the two-button
            // dialog layout.
            9 -> {
                ActiveOrdersFragment.log.info("> btnCancelOrderActive.setOnClickListener")
                if ("buposPlay" != Constants.FlavorType.WAITER.description) {
                    if (fragment.checkSubState()) {
                        // Nothing changes until OK is pressed; Cancel only closes the dialog.
                        val builder: AlertDialog.Builder = AlertDialog.Builder(
                            fragment.requireContext(),
                            R.style.AlertDialogTheme
                        )
                        val inflater = fragment.layoutInflater
                        // The layout is inflated with no parent because the dialog builder
                        // attaches it as its content view.
                        val dialogLayout: View = inflater.inflate(R.layout.dialog_2button, null)
                        builder.setView(dialogLayout)
                        val textView =
                            dialogLayout.findViewById<TextView>(R.id.txtMessage)
                        val okButton: Button =
                            dialogLayout.findViewById(R.id.confirm_button)
                        val cancelButton: Button =
                            dialogLayout.findViewById(R.id.cancel_button)
                        okButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
                        textView.text = LoginActivity.getStringResources()
                            .getString(R.string.Alert_Cancel_Message2)
                        // The dialog is created before the button listeners are set so each
                        // listener can dismiss this same instance.
                        val dialog: AlertDialog = builder.create()
                        okButton.setOnClickListener {
                            dialog.dismiss()
                            // In this path confirming sets the order to the NOT_SAVED state code,
                            // and the adapter position tells the presenter which list row to
                            // update.
                            fragment.activeOrdersPresenter.updateOrderState(
                                Constants.OrderState.NOT_SAVED.code,
                                fragment.lastAdapterPosition
                            )
                        }
                        cancelButton.setOnClickListener { dialog.dismiss() }
                        dialog.show()
                    } else {
                        if ((fragment.settingsService as SettingsServiceImpl).getValue("OLD_SUB") == "true") {
                            GuiUtil.showAlert(
                                fragment.requireContext(),
                                LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub)
                            )
                        } else {
                            GuiUtil.showAlert(
                                fragment.requireContext(),
                                LoginActivity.getStringResources().getString(R.string.ordersizealert)
                            )
                        }
                    }
                } else {
                    // The waiter path builds the same dialog, gated by the waiter subscription
                    // check.
                    if (fragment.checkWaiterSubState()) {
                        val builder: AlertDialog.Builder = AlertDialog.Builder(
                            fragment.requireContext(),
                            R.style.AlertDialogTheme
                        )
                        val inflater = fragment.layoutInflater
                        val dialogLayout: View = inflater.inflate(R.layout.dialog_2button, null)
                        builder.setView(dialogLayout)
                        val textView =
                            dialogLayout.findViewById<TextView>(R.id.txtMessage)
                        val okButton: Button =
                            dialogLayout.findViewById(R.id.confirm_button)
                        val cancelButton: Button =
                            dialogLayout.findViewById(R.id.cancel_button)
                        okButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
                        textView.text = LoginActivity.getStringResources()
                            .getString(R.string.Alert_Cancel_Message2)
                        val dialog: AlertDialog = builder.create()
                        okButton.setOnClickListener {
                            dialog.dismiss()
                            // In the waiter path confirming sets the CANCELED state code instead
                            // of NOT_SAVED, again with the last adapter position.
                            fragment.activeOrdersPresenter.updateOrderState(
                                Constants.OrderState.CANCELED.code,
                                fragment.lastAdapterPosition
                            )
                        }
                        cancelButton.setOnClickListener { dialog.dismiss() }
                        dialog.show()
                    } else {
                        fragment.showWaiterSubAlert()
                    }
                }
            }
            // Id 10 shows the sort dialog. Each criterion row shows an up arrow when the current
            // sort is that criterion ascending and a down arrow in every other case; the row of
            // the current criterion is highlighted.
            10 -> {
                val builder = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                val inflater = fragment.layoutInflater
                val dialogLayout = inflater.inflate(R.layout.dialog_sorttypes_orders, null)
                builder.setView(dialogLayout)
                val btnTimeBased = dialogLayout.findViewById<TextView>(R.id.btnTimeBased)
                val btnOrderStatusBased = dialogLayout.findViewById<TextView>(R.id.btnOrderStatusBased)
                val btnAmountBased = dialogLayout.findViewById<TextView>(R.id.btnAmountBased)
                val btnOrderNumberBased = dialogLayout.findViewById<TextView>(R.id.btnOrderNumberBased)
                val img1: ImageView = dialogLayout.findViewById(R.id.img1)
                val img2: ImageView = dialogLayout.findViewById(R.id.img2)
                val img3: ImageView = dialogLayout.findViewById(R.id.img3)
                val img4: ImageView = dialogLayout.findViewById(R.id.img4)
                val ll1: LinearLayout = dialogLayout.findViewById(R.id.ll1)
                val ll2: LinearLayout = dialogLayout.findViewById(R.id.ll2)
                val ll3: LinearLayout = dialogLayout.findViewById(R.id.ll3)
                val ll4: LinearLayout = dialogLayout.findViewById(R.id.ll4)
                // The dialog is created before the listeners below so that each row's click can
                // dismiss it.
                val dialog = builder.create()

                // Only the ascending code gives an up arrow. A descending time sort and every
                // non-time sort both show a down arrow here, so the arrow alone does not show
                // which criterion is active.
                if (AppData.sortingType == Constants.SortingType.TIME_INC.code) img1.background =
                    ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                        R.drawable.arrow_up_bold, MainApplication.appContext.theme
                        ) else img1.background =
                    ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                        R.drawable.arrow_down_bold, MainApplication.appContext.theme)
                if (AppData.sortingType == Constants.SortingType.ORDERSTATE_INC.code)
                    img2.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                        R.drawable.arrow_up_bold, MainApplication.appContext.theme)
                else
                    img2.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                        R.drawable.arrow_down_bold, MainApplication.appContext.theme)
                if (AppData.sortingType == Constants.SortingType.AMOUNT_INC.code)
                    img3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                        R.drawable.arrow_up_bold, MainApplication.appContext.theme)
                else
                    img3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                        R.drawable.arrow_down_bold, MainApplication.appContext.theme)
                if (AppData.sortingType == Constants.SortingType.ORDERNO_INC.code)
                    img4.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                        R.drawable.arrow_up_bold, MainApplication.appContext.theme)
                else
                    img4.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                        R.drawable.arrow_down_bold, MainApplication.appContext.theme)

                // The ascending and descending codes of a criterion both select the same
                // highlight, so only one row is highlighted. If sortingType matches none of the
                // eight codes, no branch runs and the layout's default colours stay.
                when {
                    AppData.sortingType == Constants.SortingType.TIME_INC.code ||
                            AppData.sortingType == Constants.SortingType.TIME_DEC.code -> {
                        // The active row gets the white border and the other three the blue
                        // border; the active label gets the login_text_color background with white
                        // text, and the others the reverse.
                        ll1.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_white_checkbox, MainApplication.appContext.theme)
                        ll2.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll4.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        btnTimeBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnOrderStatusBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnAmountBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnOrderNumberBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnTimeBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnOrderStatusBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnAmountBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnOrderNumberBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                    }
                    AppData.sortingType == Constants.SortingType.ORDERSTATE_INC.code ||
                            AppData.sortingType == Constants.SortingType.ORDERSTATE_DEC.code -> {
                        ll1.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll2.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_white_checkbox, MainApplication.appContext.theme)
                        ll3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll4.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        btnTimeBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnOrderStatusBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnAmountBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnOrderNumberBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnTimeBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnOrderStatusBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnAmountBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnOrderNumberBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                    }
                    AppData.sortingType == Constants.SortingType.AMOUNT_INC.code ||
                            AppData.sortingType == Constants.SortingType.AMOUNT_DEC.code -> {
                        ll1.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll2.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_white_checkbox, MainApplication.appContext.theme)
                        ll4.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        btnTimeBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnOrderStatusBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnAmountBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnOrderNumberBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnTimeBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnOrderStatusBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnAmountBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnOrderNumberBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                    }
                    AppData.sortingType == Constants.SortingType.ORDERNO_INC.code ||
                            AppData.sortingType == Constants.SortingType.ORDERNO_DEC.code -> {
                        ll1.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll2.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll3.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_blue_checkbox, MainApplication.appContext.theme)
                        ll4.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.border_white_checkbox, MainApplication.appContext.theme)
                        btnTimeBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnOrderStatusBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnAmountBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
                        btnOrderNumberBased.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnTimeBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnOrderStatusBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnAmountBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        btnOrderNumberBased.setTextColor(LoginActivity.getStringResources().getColor(R.color.White))
                    }
                }

                // Each label dismisses the dialog and passes its criterion's flag code to the
                // presenter's sortFlags; the dialog does not choose the direction itself.
                btnTimeBased.setOnClickListener {
                    dialog.dismiss()
                    fragment.activeOrdersPresenter.sortFlags(Constants.FlagType.TIME.code)
                }
                btnOrderStatusBased.setOnClickListener {
                    dialog.dismiss()
                    fragment.activeOrdersPresenter.sortFlags(Constants.FlagType.ORDERSTATE.code)
                }
                btnAmountBased.setOnClickListener {
                    dialog.dismiss()
                    fragment.activeOrdersPresenter.sortFlags(Constants.FlagType.AMOUNT.code)
                }
                btnOrderNumberBased.setOnClickListener {
                    dialog.dismiss()
                    fragment.activeOrdersPresenter.sortFlags(Constants.FlagType.ORDERNO.code)
                }
                // The dialog is shown only after every background, colour and listener has been
                // set, so it first appears in its final state.
                dialog.show()
            }
            else -> {
                // Any classId without its own branch behaves like id 4: it gets the FirebaseAuth
                // instance and opens the online trace orders dialog only for a signed-in user.
                fragment.auth = FirebaseAuth.getInstance()
                fragment.auth.currentUser?.let {
                    fragment.goOnlineTraceOrdersDialog()
                }
            }
        }
    }
}
