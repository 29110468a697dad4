/*
 * A single click handler serves the buttons and rows of the customer detail screen. The
 * constructor's classId picks the branch in onClick, so each view gets its own instance with a
 * fixed id. Each branch reads and changes the views and fields of the CustomerDetailActivity it
 * holds and calls that activity's services. Shared state lives in AppData:
 * updatedCustomerAddressList is filled by the address dialog and read by the add and update saves,
 * and historyOperations maps order ids to a ticked flag that the orders panel resets and the
 * complete step reads. Button tags act as mode switches, so one button can add or delete a
 * customer, and another can open lending selection or go on to pay. Several branches only call
 * performClick on another view and leave the work to that view's own listener.
 */
package com.fenmeria.activity.customermanagement

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.Order
import com.fenmeria.model.Order.OrderItem.OrderItemOption
import com.fenmeria.model.Order.OrderItem.OrderItemProduct
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.ReposException
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.TimeZone

import jxl.biff.drawing.Chart

/**
 * Holds only the branch id and the activity and keeps no state of its own, so everything a branch
 * changes lives on the activity or in AppData, where every other instance sees it.
 */
class CustomerDetailClickListener(
    private val classId: Int,
    private val activity: CustomerDetailActivity,
) : View.OnClickListener {
    /**
     * Dispatches on classId, and every branch ends with its own return. Ids 14 to 27 hand off to
     * the private handlers below, and any id not listed falls to the quick-add branch at the end.
     */
    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                // Runs only while btnUpdate is tagged for updating; with any other tag the click
                // does nothing. Both field errors are cleared first, so a field that was fixed
                // loses its old error before the checks below set new ones.
                if (activity.btnUpdate.tag == "Update Customer") {
                    activity.log.info("CustomerDetailActivity-> onCreateView ->  btnUpdate.setOnClickListener ->${activity.btnUpdate.tag}")
                    activity.txtCustomerName.error = null
                    activity.txtCustomerPhone1.error = null
                    if (activity.txtCustomerName.text.toString() == "") {
                        activity.txtCustomerName.error = activity.getString(R.string.AddressError1)
                    }
                    if (activity.txtCustomerPhone1.text.toString() == "") {
                        activity.txtCustomerPhone1.error = activity.getString(R.string.AddressError3)
                    }
                    // ccp is asserted non-null, so the update path needs the country picker to
                    // exist. Its selected code is stored on the customer apart from the phone
                    // digits.
                    val ccc = activity.ccp!!.selectedCountryCode
                    activity.txtCustomerPhone1.setText(activity.txtCustomerPhone1.text.toString())
                    // areThereAllRequiredCustomerFields decides whether the save goes on. When it
                    // refuses, the error texts set just above are what the user sees.
                    if (activity.areThereAllRequiredCustomerFields()) {
                        try {
                            // Scans every known customer except the one being edited, so keeping
                            // one's own name or phone is not a clash. A clash is a name equal when
                            // case is ignored, for example anna against ANNA, or a phone whose
                            // digits equal a stored phone. The first clash shows AddressAlert1 and
                            // stops without saving.
                            for (customer in (activity.customerService as CustomerServiceImpl).customerListInfo) {
                                if (customer.id != activity.customers.id) {
                                    // The typed phone is cut down to digits before the compare,
                                    // the same form in which the customer built below stores it.
                                    val phone = CustomerDetailActivity.digitsOnly(activity.txtCustomerPhone1.text.toString())
                                    if (activity.txtCustomerName.text.toString()
                                            .equals(
                                                customer.name,
                                                ignoreCase = true
                                            ) || phone.equals(
                                            customer.phone,
                                            ignoreCase = true
                                        )
                                    ) {
                                        GuiUtil.showAlert(
                                            activity,
                                            activity.getString(R.string.AddressAlert1)
                                        )
                                        return
                                    }
                                }
                            }
                            val formattedMail: String? = if (activity.txtCustomerMail.text.toString() != "") {
                                activity.txtCustomerMail.text.toString().replace(" ", "")
                            } else {
                                null
                            }

                            // The existing id and uid are kept, so the update targets the same
                            // record. The phone goes through digitsOnly and then a space strip.
                            val customer = Customer(
                                activity.customers.id,
                                activity.txtCustomerName.text.toString(),
                                CustomerDetailActivity.digitsOnly(activity.txtCustomerPhone1.text.toString()).replace(
                                    " ",
                                    ""
                                ),
                                formattedMail,
                                null,
                                ccc,
                                activity.customers.uid
                            )

                            // The address list comes from AppData, where the address dialog
                            // appends entries, so addresses added on this screen are saved
                            // together with the customer.
                            customer.customerAddressList = AppData.updatedCustomerAddressList
                            (activity.customerService as CustomerServiceImpl).updateCustomer(customer, Constants.DataOperationAction.LOCALDB.action)
                            Toast.makeText(activity, activity.getString(R.string.AddressToast4), Toast.LENGTH_SHORT).show()
                            // cleanScreen runs only after the update call returns, so the form is
                            // reset only when the save got through.
                            activity.cleanScreen()
                            return
                        } catch (th: Throwable) {
                            th.printStackTrace()
                        }
                    } else {
                        return
                    }
                } else {
                    return
                }
            }

            // This button serves two modes chosen by its tag: adding a new customer, or deleting
            // one customer or several customers. With any other tag the click does nothing.
            1 -> {
                activity.log.info("CustomerDetailActivity-> onCreateView ->  btnAddCustomer.setOnClickListener ->${activity.btnAddCustomer.tag}")
                if (activity.btnAddCustomer.tag == "Add Customer") {
                    activity.txtCustomerName.error = null
                    activity.txtCustomerPhone1.error = null
                    if (activity.txtCustomerName.text.toString() == "") {
                        activity.txtCustomerName.error = activity.getString(R.string.AddressError1)
                    }
                    if (activity.txtCustomerPhone1.text.toString() == "") {
                        activity.txtCustomerPhone1.error = activity.getString(R.string.AddressError3)
                    }
                    val ccc = activity.ccp!!.selectedCountryCode
                    activity.txtCustomerPhone1.setText(activity.txtCustomerPhone1.text.toString())
                    if (activity.areThereAllRequiredCustomerFields()) {
                        try {
                            // No id is excluded here because the customer being added is not in
                            // the list yet. Any stored customer with the same name, ignoring case,
                            // or the same phone digits blocks the insert.
                            for (customer in (activity.customerService as CustomerServiceImpl).customerListInfo) {
                                val phone = CustomerDetailActivity.digitsOnly(activity.txtCustomerPhone1.text.toString())
                                if (activity.txtCustomerName.text.toString()
                                        .equals(customer.name, ignoreCase = true) || phone.equals(customer.phone, ignoreCase = true)
                                ) {
                                    GuiUtil.showAlert(
                                        activity,
                                        activity.getString(R.string.AddressAlert1)
                                    )
                                    return
                                }
                            }
                            val formattedMail: String? = if (activity.txtCustomerMail.text.toString() != "") {
                                activity.txtCustomerMail.text.toString().replace(" ", "")
                            } else {
                                null
                            }
                            // A new customer needs at least one address. While
                            // AppData.updatedCustomerAddressList is empty, the
                            // customerAddressAlert shows and nothing is inserted.
                            if (AppData.updatedCustomerAddressList.size == 0) {
                                GuiUtil.showAlert(
                                    activity,
                                    activity.getString(R.string.customerAddressAlert)
                                )
                                return
                            } else {
                                // This constructor form takes no id, and the uid is passed empty.
                                // The address list is attached before the insert.
                                val customer = Customer(
                                    activity.txtCustomerName.text.toString(),
                                    CustomerDetailActivity.digitsOnly(activity.txtCustomerPhone1.text.toString()).replace(
                                        " ",
                                        ""
                                    ),
                                    formattedMail,
                                    null,
                                    ccc,
                                    ""
                                )

                                customer.customerAddressList = AppData.updatedCustomerAddressList
                                (activity.customerService as CustomerServiceImpl).insertCustomer(customer,
                                    Constants.DataOperationAction.LOCALDB.action)
                                Toast.makeText(
                                    activity,
                                    activity.getString(R.string.AddressToast1), Toast.LENGTH_SHORT
                                ).show()

                                // The SMS goes out only when online ordering is switched on, which
                                // is stored as the text "true", and sending on customer add is
                                // enabled. It uses the customer object that was just inserted.
                                if (AppData.isOnlineOrderActive == "true" && AppData.isSendSMSWhenCustomerAdded)
                                    activity.sendOnlineOrderSms(customer)

                                activity.cleanScreen()
                                return
                            }
                        } catch (th: Throwable) {
                            th.printStackTrace()
                        }
                    } else {
                        return
                    }
                } else if (activity.btnAddCustomer.tag == "Delete Customer" || activity
                        .btnAddCustomer.tag == "Delete Multi Customer"
                ) {
                    try {
                        // The delete dialog opens unless a selected customer still has a lending
                        // order; in that case customerDeleteErrorLending shows instead. With no
                        // selected customer the lending check is skipped and the dialog opens
                        // directly.
                        val selectedCustomer = activity.selectedCustomer
                        if (selectedCustomer != null && activity.isCustomerHasLendingOrder(selectedCustomer)) {
                            GuiUtil.showAlert(
                                activity,
                                LoginActivity.getStringResources().getString(R.string.customerDeleteErrorLending)
                            )
                        } else {
                            activity.configureAndShowDeleteCustomerDialog()
                        }
                    } catch (n: Throwable) {
                        // A failure is logged with its message and printed, and the click then
                        // ends like the other delete paths.
                        activity.log.error("CustomerDetailActivity-> onCreateView ->  btnAddCustomer.setOnClickListenerError ->" + n.localizedMessage)
                        n.printStackTrace()
                    }
                    return
                } else {
                    return
                }
            }

            2 -> {
                activity.log.info("CustomerDetailActivity-> onCreateView ->  btnCancel.setOnClickListener")
                // The selected operations are cleared before cleanScreen, which drops any
                // customers picked for bulk actions together with the form.
                AppData.selectedCustomerOperations.clear()
                activity.cleanScreen()
                return
            }

            3 -> {
                activity.log.info("CustomerDetailActivity-> btnback2.setOnClickListener")
                // The back step depends on how payment was opened. After a multi-order payment,
                // which branch 7 sets up, it returns straight to the customer information.
                // Otherwise it returns to the single order's detail and hides the payment panel.
                if (activity.paymentMode == "MultiSelection") {
                    activity.llCustomerInformations.visibility = View.VISIBLE
                    activity.llOrderInformation.visibility = View.GONE
                    activity.llOrdersDetail.visibility = View.GONE
                    activity.isOrderDetailViewOpen = false
                } else {
                    activity.llOrdersDetail.visibility = View.VISIBLE
                    activity.llpayment.visibility = View.GONE
                    // The screen scrolled up to the panel: it goes back to the detail, with its "Öde".
                    activity.llOrdersDetail.post { (activity.llOrderInformation.parent.parent as? android.widget.ScrollView)?.scrollTo(0, activity.llOrderInformation.top + activity.llOrdersDetail.top) }
                }
                return
            }

            4 -> {
                // Looks up the pocket order behind the activity's orderId. A ReposException is
                // logged and leaves pocketOrder null, so no map opens.
                val orderService = activity.pocketOrderService
                var pocketOrder: PocketOrder? = null
                try {
                    pocketOrder = orderService.getPocketOrderFromOrderId(activity.orderId)
                } catch (e: ReposException) {
                    activity.log.error("CustomerDetailActivity-> configureOrderDetailListeners-> llmap.setOnClickListener->error : ${e.message}")
                    e.printStackTrace()
                }
                if (pocketOrder != null) {
                    activity.log.info("CustomerDetailActivity-> showAddress")
                    val mapIntent = Intent(Intent.ACTION_VIEW)
                    // An address that holds a link is opened through that link, which extractLinks
                    // pulls out of the text. A plain address becomes a maps search with the
                    // address URL-encoded, so "12 High St" is sent as q=12%20High%20St.
                    if (pocketOrder.customerAddressHistory.address!!.contains("http"))
                        mapIntent.data =
                            Uri.parse(
                                activity.extractLinks(
                                    pocketOrder.customerAddressHistory.address
                                )
                            )
                    else
                        mapIntent.data =
                            Uri.parse(
                                "http://maps.google.co.in/maps?q=" + Uri.encode(pocketOrder.customerAddressHistory
                                    .address)
                            )
                    // resolveActivity is checked so that a device with no app for the link shows a
                    // toast instead of failing in startActivity.
                    if (mapIntent.resolveActivity(activity.packageManager) == null)
                        Toast.makeText(
                            activity,
                            LoginActivity.getStringResources().getString(R.string.noMap),
                            Toast.LENGTH_LONG
                        ).show()
                    else
                        activity.startActivity(mapIntent)
                }
                return
            }

            5 -> {
                // Acts as a second way into the map: it clicks llmap, whose own listener does the
                // work.
                activity.llmap.performClick()
                return
            }

            6 -> {
                // The code runs inside activity.run, so shareOrderDetailForm, the meal, menu and
                // user services, and startActivity all resolve on the activity.
                activity.run {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    val sharingAppchooseone =
                        LoginActivity.getStringResources().getString(R.string.shareorderDetail)
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharingAppchooseone)
                    val shareOrderDetailForm = shareOrderDetailForm
                    // The message is built in four blocks divided by dashed rules: the order
                    // header, the item lines, the totals and the edit history. A header line whose
                    // value is null is left out completely rather than printed empty.
                    val shareMsgToSend = StringBuilder()
                    shareMsgToSend.append(shareOrderDetailForm.title).append("\n")
                    shareMsgToSend.append("\n")
                    shareMsgToSend.append("--------------------------------------------------------").append("\n")
                    shareMsgToSend.append(shareOrderDetailForm.orderuser).append("\n")
                    shareMsgToSend.append(shareOrderDetailForm.created).append("\n")
                    shareMsgToSend.append(shareOrderDetailForm.type).append("\n")
                    if (shareOrderDetailForm.tableName != null) shareMsgToSend.append(shareOrderDetailForm.tableName).append(
                        "\n"
                    )
                    if (shareOrderDetailForm.note != null) shareMsgToSend.append(shareOrderDetailForm.note)
                        .append("\n")
                    if (shareOrderDetailForm.courier != null) shareMsgToSend.append(shareOrderDetailForm.courier)
                        .append("\n")
                    if (shareOrderDetailForm.address != null) shareMsgToSend.append(shareOrderDetailForm.address)
                        .append("\n")
                    if (shareOrderDetailForm.discountRef != null) shareMsgToSend.append(
                        shareOrderDetailForm.discountRef
                    ).append("\n")
                    shareMsgToSend.append("--------------------------------------------------------").append(
                        "\n"
                    ).append("\n")
                    val orderList = shareOrderDetailForm.orderItemList
                    val temp = StringBuilder()
                    if (orderList != null)
                        for (orderItem in orderList) {
                            // Items of type 1 are looked up as meals, and items of any other type
                            // are looked up as menus.
                            if (orderItem.type == 1) {
                                val Item =
                                    (mealService as MealServiceImpl).getMeal(orderItem.itemId)
                                var optionsprice = 0.0
                                val name = Item.mealName
                                // A positive discountPrice replaces the list price. A meal priced
                                // at 12.0 with discountPrice 9.0 is charged 9.0, while a
                                // discountPrice of 0.0 keeps 12.0.
                                val price =
                                    if (Item.discountPrice > 0.0) Item.discountPrice else Item.price
                                // Quantity is held in thousandths: a stored 1500 means 1.5 units,
                                // and 1000 means one unit.
                                val quantity = orderItem.quantity.toDouble() / 1000
                                val options = java.lang.StringBuilder()
                                // names makes sure each option group heading, propItemName, is
                                // printed once. Every option of that group is listed under its
                                // heading as an arrow line.
                                val names = ArrayList<String>()
                                if (orderItem.orderItemOptionList != null) {
                                    if (orderItem.orderItemOptionList.size > 0) {
                                        var i = 0
                                        for (orderItemOption: OrderItemOption in orderItem.orderItemOptionList) {
                                            if (!names.contains(orderItemOption.propItemName)) {
                                                names.add(orderItemOption.propItemName)
                                                options.append("  *")
                                                    .append(orderItemOption.propItemName)
                                                    .append("\n")
                                            }
                                            // The item's last option ends with an extra blank line
                                            // so the next item stands apart. Earlier options end
                                            // with a single newline.
                                            if (i == orderItem.orderItemOptionList.size - 1) {
                                                if (orderItemOption.propPrice > 0.0) {
                                                    // Option prices are divided by 100 and scaled by
                                                    // quantity, while the item price is used as it
                                                    // stands. For example, a propPrice of 250 at a
                                                    // quantity of 1.5 adds 2.5 × 1.5 = 3.75 to
                                                    // optionsprice.
                                                    optionsprice += orderItemOption.propPrice / 100 * quantity
                                                    options.append("   ->")
                                                        .append(orderItemOption.propName)
                                                        .append("( ")
                                                        .append(
                                                            if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + orderItemOption.propPrice / 100
                                                            else (orderItemOption.propPrice / 100).toString() + " " + AppData.symbollocale
                                                        )
                                                        .append(" )\n\n")
                                                } else options.append("   ->")
                                                    .append(orderItemOption.propName)
                                                    .append("\n\n")
                                            } else {
                                                if (orderItemOption.propPrice > 0.0) {
                                                    optionsprice += orderItemOption.propPrice / 100 * quantity
                                                    options.append("   ->")
                                                        .append(orderItemOption.propName)
                                                        .append("( ")
                                                        .append(
                                                            if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + orderItemOption.propPrice / 100
                                                            else (orderItemOption.propPrice / 100).toString() + " " + AppData.symbollocale
                                                        )
                                                        .append(" )\n")
                                                } else options.append("   ->")
                                                    .append(orderItemOption.propName)
                                                    .append("\n")
                                            }
                                            i++
                                        }
                                    }
                                }
                                // The line total is price times quantity plus the option sum. A
                                // price of 10.0 at quantity 1.5 with optionsprice 3.75 gives 15.0
                                // + 3.75 = 18.75, formatted with the currency symbol.
                                val pricecurrency =
                                    Util.formatPriceWithCurrencySymbol(price * quantity + optionsprice)
                                // Both forms print the same item line, and the form with options
                                // adds the options text after it. Here the unit price is printed
                                // raw, with AppData.currencyCode placed on the side that
                                // isSymbolOnLeft names.
                                if (options.toString() != "") temp.append(name)
                                    .append("(")
                                    .append(if (AppData.isSymbolOnLeft) AppData.currencyCode + " " else "")
                                    .append(price)
                                    .append(if (!AppData.isSymbolOnLeft) " " + AppData.currencyCode else "")
                                    .append(") x ")
                                    .append(quantity)
                                    .append(" ")
                                    .append(Item.unitTypeName)
                                    .append(" : ")
                                    .append(pricecurrency)
                                    .append("\r\n")
                                    .append(options.toString())
                                else
                                    temp.append(name)
                                        .append("(")
                                        .append(if (AppData.isSymbolOnLeft) AppData.currencyCode + " " else "")
                                        .append(price)
                                        .append(if (!AppData.isSymbolOnLeft) " " + AppData.currencyCode else "")
                                        .append(") x ")
                                        .append(quantity)
                                        .append(" ")
                                        .append(Item.unitTypeName)
                                        .append(" : ")
                                        .append(pricecurrency)
                                        .append("\r\n")
                            } else {
                                // Menu items have two kinds of sub-entries, the products chosen
                                // inside the menu and the options, and either list may be null by
                                // itself.
                                val Item =
                                    (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
                                var optionsprice = 0.0
                                val name = Item.menuName
                                val price = if (Item.discountPrice > 0.0) Item.discountPrice else Item.menuPrice
                                val quantity = orderItem.quantity.toDouble() / 1000
                                val options = java.lang.StringBuilder()
                                val names = ArrayList<String>()
                                if (orderItem.orderItemOptionList != null || orderItem.orderItemProductList != null) {
                                    // The block runs when either list has entries. orEmpty lets a
                                    // null list simply add nothing.
                                    if ((orderItem.orderItemOptionList?.size ?: 0) > 0 || (orderItem.orderItemProductList?.size ?: 0) > 0) {
                                        var i = 0
                                        // Products are printed first. Each product's meal is
                                        // looked up by mealId to get the name printed under the
                                        // group heading.
                                        for (orderItemProduct: OrderItemProduct in orderItem.orderItemProductList.orEmpty()) {
                                            if (!names.contains(orderItemProduct.propItemName)) {
                                                names.add(orderItemProduct.propItemName)
                                                options.append("  *")
                                                    .append(orderItemProduct.propItemName)
                                                    .append("\n")
                                            }
                                            val Item =
                                                (mealService as MealServiceImpl).getMeal(orderItemProduct.mealId)
                                            // Only products print their extraPrice, and it is not
                                            // added to optionsprice, so the line total counts only
                                            // option prices on top of the menu price.
                                            if (i == orderItem.orderItemProductList.size - 1) {
                                                if (orderItemProduct.extraPrice > 0.0)
                                                    options.append("     ->")
                                                        .append(Item.mealName)
                                                        .append("( ")
                                                        .append(Util.formatPriceWithCurrencyCode(orderItemProduct.extraPrice / 100))
                                                        .append(" )\n\n")
                                                else
                                                    options.append("     ->")
                                                        .append(Item.mealName)
                                                        .append("\n\n")
                                            } else {
                                                if (orderItemProduct.extraPrice > 0.0)
                                                    options.append("     ->")
                                                        .append(Item.mealName)
                                                        .append("( ")
                                                        .append(Util.formatPriceWithCurrencySymbol(orderItemProduct.extraPrice / 100))
                                                        .append(" )\n")
                                                else
                                                    options.append("     ->")
                                                        .append(Item.mealName)
                                                        .append("\n")
                                            }
                                            i++
                                        }
                                        // Options use their own counter, so the last-option check
                                        // compares against the size of the option list and not the
                                        // product list. names is shared, so a heading already
                                        // printed for a product is not repeated here.
                                        var optionIndex = 0
                                        for (orderItemOption: OrderItemOption in orderItem.orderItemOptionList.orEmpty()) {
                                            if (!names.contains(orderItemOption.propItemName)) {
                                                names.add(orderItemOption.propItemName)
                                                options.append("  *")
                                                    .append(orderItemOption.propItemName)
                                                    .append("\n")
                                            }
                                            if (optionIndex == orderItem.orderItemOptionList.size - 1) {
                                                if (orderItemOption.propPrice > 0.0) {
                                                    optionsprice += orderItemOption.propPrice / 100 * quantity
                                                    options.append("     ->")
                                                        .append(orderItemOption.propName)
                                                        .append("( ")
                                                        .append(
                                                            Util.formatPriceWithCurrencyCode(
                                                                orderItemOption.propPrice / 100
                                                            )
                                                        )
                                                        .append(" )\n")
                                                } else options.append("     ->")
                                                    .append(orderItemOption.propName)
                                                    .append("\n\n")
                                            } else {
                                                if (orderItemOption.propPrice > 0.0) {
                                                    optionsprice += orderItemOption.propPrice / 100 * quantity
                                                    options.append("     ->")
                                                        .append(orderItemOption.propName)
                                                        .append("( ")
                                                        .append(
                                                            Util.formatPriceWithCurrencyCode(
                                                                orderItemOption.propPrice / 100
                                                            )
                                                        )
                                                        .append(" )\n")
                                                } else options.append("     ->")
                                                    .append(orderItemOption.propName)
                                                    .append("\n")
                                            }
                                            optionIndex++
                                        }
                                    }
                                }
                                // Menu lines print the unit price through
                                // formatPriceWithCurrencySymbol, while the meal branch prints the
                                // raw price with the currency code.
                                val pricecurrency =
                                    Util.formatPriceWithCurrencySymbol(price * quantity + optionsprice)
                                if (options.toString() != "") {
                                    temp.append(name)
                                        .append("(")
                                        .append(Util.formatPriceWithCurrencySymbol(price))
                                        .append(") x ")
                                        .append(quantity)
                                        .append(" ")
                                        .append(Item.unitTypeName)
                                        .append(" : ")
                                        .append(pricecurrency)
                                        .append("\r\n")
                                        .append(options.toString())
                                } else {
                                    temp.append(name)
                                        .append("(")
                                        .append(Util.formatPriceWithCurrencySymbol(price))
                                        .append(") x ")
                                        .append(quantity)
                                        .append(" ")
                                        .append(Item.unitTypeName)
                                        .append(" : ")
                                        .append(pricecurrency)
                                        .append("\r\n")
                                }
                            }
                        }
                    shareMsgToSend.append(temp.toString())
                    shareMsgToSend.append("--------------------------------------------------------").append(
                        "\n"
                    ).append("\n")
                    // When a subtotal is present, the totals block shows subtotal, discount and
                    // total on separate lines; otherwise only the total shows.
                    if (shareOrderDetailForm.subtotal != null) {
                        shareMsgToSend.append(shareOrderDetailForm.subtotal).append("\n")
                            .append(shareOrderDetailForm.discount)
                            .append("\n")
                        shareMsgToSend.append(shareOrderDetailForm.totalPrice).append("\n")
                    } else
                        shareMsgToSend.append(shareOrderDetailForm.totalPrice).append("\n")
                    shareMsgToSend.append("--------------------------------------------------------").append(
                        "\n"
                    ).append("\n")
                    // Each edit history entry prints its detail, the user name and the completion
                    // time as yyyy-MM-dd HH:mm:ss in the device time zone.
                    if (shareOrderDetailForm.editHistories != null)
                        for (history in shareOrderDetailForm.editHistories) {
                            var userName = ""
                            // The user name comes from a scan of the whole user list. When no user
                            // id matches it stays empty, and when several match the last one wins.
                            for (user in (userService as UserServiceImpl).userList) {
                                if (user.id == history.userHistoryId) {
                                    userName = user.username
                                }
                            }
                            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ")
                            sdf.timeZone = TimeZone.getDefault()
                            shareMsgToSend.append("*")
                                .append(history.detail)
                                .append("( ")
                                .append(userName)
                                .append(" ) ")
                                .append("( ")
                                .append(sdf.format(history.completed))
                                .append(" )")
                                .append("\n")
                        }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsgToSend.toString())
                    // The text goes out through a chooser titled shareAppChooseOne, with
                    // shareorderDetail as the subject extra.
                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            LoginActivity.getStringResources()
                                .getString(R.string.shareAppChooseOne)
                        )
                    )

                }
                return
            }

            7 -> {
                // btnTickOrderPayment works in two steps kept in its tag. The first click turns on
                // the lending checkboxes in the adapter, resets the selected count to zero and
                // retags the button. The second click needs at least one ticked order, sets
                // paymentMode to MultiSelection and clicks btnPay. Branch 8 puts the tag back to
                // the first step.
                if (activity.btnTickOrderPayment.tag == "Open Lending Selection Checkbox") {
                    (activity.rvCustomerTickOrdersList.adapter as CustomerOrdersAdapter).isCbLendingEnabled = true
                    activity.rvCustomerTickOrdersList.adapter?.notifyDataSetChanged()
                    // The empty-state view shows exactly when tickOrderList has no entries.
                    activity.llNoTickOrders.visibility = if (activity.tickOrderList.size == 0) View.VISIBLE else View.GONE
                    activity.btnTickOrderPayment.tag = "Get Lending Payment"
                    activity.selectedTickOrdersCount = 0
                    activity.btnTickOrderPayment.text =
                        LoginActivity.getStringResources().getString(R.string.selectpaymenttype)
                } else {
                    // With nothing ticked, a toast asks for a selection and the button stays in
                    // its second step.
                    if (activity.selectedTickOrdersCount == 0) {
                        Toast.makeText(
                            activity,
                            LoginActivity.getStringResources()
                                .getString(R.string.LendingOrderSelecionAlert),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        activity.paymentMode = "MultiSelection"
                        activity.btnPay.performClick()
                    }
                }
                return
            }

            8 -> {
                activity.log.info("CustomerDetailActivity-> btnCancelActive.setOnClickListener")
                // Closing the order panel rebuilds the lending order list from scratch, so the
                // list reflects orders settled while the panel was open.
                activity.isOrderDetailViewOpen = false
                activity.llOrderInformation.visibility = View.GONE
                activity.llCustomerInformations.visibility = View.VISIBLE
                // Back to the top of the screen, which scrolled down to the detail when it opened.
                (activity.llOrderInformation.parent.parent as? android.widget.ScrollView)?.scrollTo(0, 0)
                activity.tickOrderList.clear()
                val selectedCustomer = activity.selectedCustomer
                if (selectedCustomer != null) {
                    // For each history record of the selected customer, both the live and the
                    // archived orders fetched with the argument 1 are added. With no selected
                    // customer the list stays empty.
                    for (customerHistory in (activity.customerService as CustomerServiceImpl).getCustomerAllHistoryList(
                        selectedCustomer.id
                    )) {
                        activity.tickOrderList.addAll(
                            (activity.orderService as OrderServiceImpl).getCustomerOrderList(
                                1, customerHistory.historyId
                            )
                        )
                        activity.tickOrderList.addAll(
                            (activity.orderService as OrderServiceImpl).getArchiveCustomerOrderList(
                                1, customerHistory.historyId
                            )
                        )
                    }
                }
                // historyOperations is rebuilt with every listed order unticked and keyed by order
                // id, so an order listed twice keeps a single entry. Branch 13 later reads these
                // flags to know which orders to settle.
                AppData.historyOperations.clear()
                for (order in activity.tickOrderList) {
                    AppData.historyOperations[order.id] = false
                }
                // All three adapters are refreshed, and then the button and the checkboxes go back
                // to the first lending step.
                activity.lastOrdersAdapter.notifyDataSetChanged()
                activity.tickOrdersAdapter.notifyDataSetChanged()
                activity.ordersAdapter.notifyDataSetChanged()
                activity.btnTickOrderPayment.tag = "Open Lending Selection Checkbox"
                activity.btnTickOrderPayment.text = LoginActivity.getStringResources().getString(R.string.TakeBill)
                (activity.rvCustomerTickOrdersList.adapter as CustomerOrdersAdapter).isCbLendingEnabled = false
                activity.rvCustomerTickOrdersList.adapter?.notifyDataSetChanged()
                activity.llNoTickOrders.visibility = if (activity.tickOrderList.size == 0) View.VISIBLE else View.GONE
                return
            }

            9 -> {
                activity.log.info("CustomerDetailActivity-> llCash.setOnClickListener")
                // Tapping the cash row acts like tapping its button, whose listener fills in the
                // amount.
                activity.btnCashPayment.performClick()
                return
            }

            10 -> {
                activity.log.info("CustomerDetailActivity-> llcredit.setOnClickListener")
                activity.btnCreditPayment.performClick()
                return
            }

            11 -> {
                activity.log.info("CustomerDetailActivity-> btnPay.setOnClickListener")
                // Opens the payment panel inside the order information and hides the customer view
                // and the order detail.
                activity.llCustomerInformations.visibility = View.GONE
                activity.llOrderInformation.visibility = View.VISIBLE
                activity.llOrdersDetail.visibility = View.GONE
                activity.llpayment.visibility = View.VISIBLE
                // The panel heads the order information, below the tabs: the screen scrolls to it, so
                // its amounts and "Tamamla" show.
                activity.llpayment.post { (activity.llOrderInformation.parent.parent as? android.widget.ScrollView)?.scrollTo(0, activity.llOrderInformation.top + activity.llpayment.top) }
                try {
                    // The label shows the debt with AppData.symbollocale placed before or after
                    // the formatted amount, according to isSymbolOnLeft.
                    activity.tv_total_account.text =
                        if (AppData.isSymbolOnLeft) LoginActivity.getStringResources()
                            .getString(R.string.Amount_to_Paid) + " : " + AppData.symbollocale.toString() + " " + Util.FormatDecimal(
                            activity.debtAmount
                        )
                        else LoginActivity.getStringResources()
                            .getString(R.string.Amount_to_Paid) + " : " + Util.FormatDecimal(
                            activity.debtAmount
                        ) + " " + AppData.symbollocale.toString()
                    // The credit fields are emptied and the whole debt goes to the cash fields,
                    // split by splitValues into the whole and decimal parts, so cash is the preset
                    // method. Clicking btnCashPayment then runs that button's own listener.
                    activity.tvCreditPaymentAmount.setText("")
                    activity.tvCreditPaymentAmountDecimal.setText("")
                    CustomerDetailActivity.splitValues(
                        activity.debtAmount,
                        activity.tvCashPaymentAmount,
                        activity.tvCashPaymentAmountDecimal
                    )
                    activity.btnCashPayment.performClick()
                } catch (e: Throwable) {
                    // A failure here is only printed, and the panel stays visible as already set.
                    e.printStackTrace()
                }
                return
            }

            12 -> {
                activity.log.info("CustomerDetailActivity-> btnbackdetail.setOnClickListener")
                // Goes back from the order view to the customer information without touching the
                // payment fields or the ticked flags.
                activity.llCustomerInformations.visibility = View.VISIBLE
                activity.llOrderInformation.visibility = View.GONE
                activity.llOrdersDetail.visibility = View.GONE
                activity.isOrderDetailViewOpen = false
                return
            }

            13 -> {
                activity.log.info("CustomerDetailActivity-> btnComplete.setOnClickListener")
                // Paying from one order's own detail settles that order.
                if (activity.paymentMode == "Single") {
                    activity.orderSelected?.let { AppData.historyOperations[it.id] = true }
                }
                // Counts the ticked orders. With none ticked, an alert shows and nothing is
                // completed.
                var selectedCount = 0
                for (myMap in AppData.historyOperations) {
                    if (myMap.value) selectedCount++
                }
                if (selectedCount > 0) {
                    val historyOperations: ArrayList<Order> = ArrayList()
                    // Each ticked id is read from the live orders first and, if it is missing
                    // there, from the archive. An id found in neither place, or one whose lookup
                    // throws ReposException, is left out while the rest go on.
                    for (myMap in AppData.historyOperations) {
                        val orderId = myMap.key
                        if (myMap.value) {
                            try {
                                (activity.orderService as OrderServiceImpl).getOrder(orderId)?.let { historyOperations.add(it) } ?: run {
                                    (activity.orderService as OrderServiceImpl).getArchiveOrder(
                                        orderId
                                    )?.let { historyOperations.add(it) }
                                }
                            } catch (e: ReposException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // Completion is posted to the main looper, so it runs after this click handler
                    // has returned rather than inside it. The alert in the other branch is posted
                    // the same way.
                    Handler(Looper.getMainLooper()).post {

                        activity.completeCustomerSelectedHistories(historyOperations)
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        GuiUtil.showAlert(
                            activity,
                            LoginActivity.getStringResources()
                                .getString(R.string.customerOrderSelectedZero)
                        )
                    }
                }
                return
            }

            14 -> {
                onCashPaymentClick(view)
                return
            }

            15 -> {
                onCreditPaymentClick(view)
                return
            }

            16 -> {
                onWhatsappClick(view)
                return
            }

            17 -> {
                onPhoneClick(view)
                return
            }

            18 -> {
                onMailClick(view)
                return
            }

            19 -> {
                onMapClick(view)
                return
            }

            20 -> {
                onShareClick(view)
                return
            }

            21 -> {
                onSendSmsClick(view)
                return
            }

            22 -> {
                onCcpClick(view)
                return
            }

            23 -> {
                onAddAddressClick(view)
                return
            }

            24 -> {
                onLlAddAddressClick(view)
                return
            }

            25 -> {
                selectTab3(view)
                return
            }

            26 -> {
                selectTab2(view)
                return
            }

            27 -> {
                onOnlineOrderSettingsClick(view)
                return
            }

            else -> {
                // Any id not listed above acts as the quick-add button. The soft keyboard is
                // hidden first if a view has focus, and then the click goes to the add or the
                // update button according to btnquickAdd's tag, so the checks and the save run
                // there. With any other tag the click does nothing.
                val focusedView = activity.getCurrentFocus()
                if (focusedView != null) {
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        focusedView.getWindowToken(),
                        0
                    )
                }
                if (activity.btnquickAdd.tag == "Add Customer") {
                    activity.btnAddCustomer.performClick()
                    return
                } else if (activity.btnquickAdd.tag == "Update Customer") {
                    activity.btnUpdate.performClick()
                    return
                } else {
                    return
                }
            }
        }
    }

    // Returns the activity's customer, or null while it has not been set yet
    private fun initializedCustomer(): Customer? =
        try {
            // The callers below use the null result to skip their action without any message while
            // no customer is loaded.
            activity.customers
        } catch (e: UninitializedPropertyAccessException) {
            null
        }

    /**
     * Puts the full debt into the cash fields and empties the credit fields, so only one method
     * holds an amount at a time, and then sets isOrderDetailViewOpen to true. Any error is logged
     * through getErrorAndShowMsg, which also receives the activity.
     */
    private fun onCashPaymentClick(view: View) {
        Chart.closeKeyboard(activity)
        activity.log.info("CustomerDetailActivity-> btnCashPayment.setOnClickListener")
        try {
            activity.setViewOnFocusCash()
            CustomerDetailActivity.splitValues(
                activity.debtAmount,
                activity.tvCashPaymentAmount,
                activity.tvCashPaymentAmountDecimal
            )
            activity.tvCreditPaymentAmount.setText("")
            activity.tvCreditPaymentAmountDecimal.setText("")
            // Focus is cleared from all four amount fields after they are filled.
            activity.tvCreditPaymentAmount.clearFocus()
            activity.tvCreditPaymentAmountDecimal.clearFocus()
            activity.tvCashPaymentAmount.clearFocus()
            activity.tvCashPaymentAmountDecimal.clearFocus()
            activity.isOrderDetailViewOpen = true
        } catch (e: Throwable) {
            activity.log.error("btnCashPayment error. " + Util.getErrorAndShowMsg(e, activity))
        }
    }

    /**
     * Does the same for credit as the cash handler does for cash: the debt goes to the credit
     * fields and the cash fields are emptied. Here splitValues runs before setViewOnFocusCredit
     * instead of after it.
     */
    private fun onCreditPaymentClick(view: View) {
        Chart.closeKeyboard(activity)
        activity.log.info("CustomerDetailActivity-> btnCreditPayment.setOnClickListener")
        try {
            CustomerDetailActivity.splitValues(
                activity.debtAmount,
                activity.tvCreditPaymentAmount,
                activity.tvCreditPaymentAmountDecimal
            )
            activity.setViewOnFocusCredit()
            activity.tvCashPaymentAmount.setText("")
            activity.tvCashPaymentAmountDecimal.setText("")
            activity.tvCreditPaymentAmount.clearFocus()
            activity.tvCreditPaymentAmountDecimal.clearFocus()
            activity.tvCashPaymentAmount.clearFocus()
            activity.tvCashPaymentAmountDecimal.clearFocus()
            activity.isOrderDetailViewOpen = true
        } catch (e: Throwable) {
            activity.log.error("btnCreditPayment error. " + Util.getErrorAndShowMsg(e, activity))
        }
    }

    /**
     * Needs the country picker and does nothing without it. The link joins the country code with
     * the phone text as typed, without filtering digits, so code 44 and text 7000000000 give
     * phone=447000000000. Any failure, including the lack of an app for the view intent, is
     * logged.
     */
    private fun onWhatsappClick(view: View) {
        val ccp = activity.ccp
        if (ccp != null) {
            try {
                val selectedCountryCode = ccp.selectedCountryCode
                val uri = Uri.parse(
                    "https://api.whatsapp.com/send?phone=" + selectedCountryCode + activity.txtCustomerPhone1.text
                )
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Throwable) {
                activity.log.error("CustomerDetailActivity-> configureCustomerContactListeners-> imgWhatsapp.setOnClickListener->error : " + e.message)
            }
        }
    }

    private fun onPhoneClick(view: View) {
        // Reads activity.customers directly, so before a customer is set the read throws and the
        // error is only logged. A device without the telephony feature gets the nosupportcall
        // toast instead of the call dialog.
        if (activity.ccp != null) {
            try {
                val customers = activity.customers
                Log.d("heyy", customers.toString())
                val packageManager = AppData.mainApplication.packageManager
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    activity.showCallDialog(customers)
                    return
                }
                Toast.makeText(
                    activity,
                    LoginActivity.getStringResources().getString(R.string.nosupportcall),
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Throwable) {
                activity.log.error("CashRegisterAdressManagementKotlin-> configureCustomerContactListeners-> imgPhone.setOnClickListener->error : " + e.message)
            }
        }
    }

    private fun onMailClick(view: View) {
        try {
            // Builds a mailto link from the mail field with its spaces removed and shows it
            // through a chooser with no title. A failure is logged.
            val uri = Uri.fromParts("mailto", activity.txtCustomerMail.text.toString().replace(" ", ""), null)
            activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, uri), null))
        } catch (e: Throwable) {
            activity.log.error("CashRegisterAdressManagementKotlin-> configureCustomerContactListeners-> imgMail.setOnClickListener->error : " + e.message)
        }
    }

    private fun onMapClick(view: View) {
        // Does nothing until the activity has a customer. The map itself comes from
        // activity.showMap, and any failure is logged.
        val customers = initializedCustomer()
        if (customers != null) {
            try {
                activity.showMap(customers)
            } catch (e: Throwable) {
                activity.log.error("CashRegisterAdressManagementKotlin-> configureCustomerContactListeners-> imgGoogleMap.setOnClickListener->error : " + e.message)
            }
        }
    }

    private fun onShareClick(view: View) {
        // Shares the online order address only once a customer is loaded, and logs any failure.
        val customers = initializedCustomer()
        if (customers != null) {
            try {
                activity.shareOnlineOrderAddress(customers)
            } catch (e: Throwable) {
                activity.log.error("CashRegisterAdressManagementKotlin-> configureCustomerContactListeners-> imgshare.setOnClickListener->error : " + e.message)
            }
        }
    }

    private fun onSendSmsClick(view: View) {
        // Sends the online order SMS for the loaded customer, the same call the add branch makes
        // after an insert, and logs any failure.
        val customers = initializedCustomer()
        if (customers != null) {
            try {
                activity.sendOnlineOrderSms(customers)
            } catch (e: Throwable) {
                activity.log.error("CashRegisterAdressManagementKotlin-> configureCustomerContactListeners-> imgSendSms.setOnClickListener->error : " + e.message)
            }
        }
    }

    private fun onCcpClick(view: View) {
        // Forwards the click to the country picker. ccp is asserted non-null, so this throws if
        // the picker is missing.
        activity.ccp!!.performClick()
    }

    /**
     * Opens the address dialog in ADD_ADDRESS mode with the typed phone and the country code. With
     * a loaded customer the dialog gets that customer's id; otherwise it gets -1L, and the change
     * callback receives null. In both cases the address the dialog returns is appended to
     * AppData.updatedCustomerAddressList, which the add and update branches save with the
     * customer.
     */
    private fun onAddAddressClick(view: View) {
        val customers = initializedCustomer()
        try {
            if (customers != null) {
                val transaction = activity.supportFragmentManager.beginTransaction()
                val fragment = CustomerAddressesFragment.newInstance(
                    customers.id,
                    Constants.CustomerOperation.ADD_ADDRESS.description,
                    activity.txtCustomerPhone1.text.toString(),
                    -1L,
                    activity.ccp!!.selectedCountryCode
                )
                fragment.customerAddressListener = CustomerAddressesFragment.CustomerAddressListener {
                    // The entered address joins the addresses the save reads.
                    AppData.updatedCustomerAddressList.add(it)
                    activity.onCustomerAddressesChanged(customers)
                }
                fragment.show(transaction, "ADD_ADDRESS")
                // Returns so that the dialog for a customer without an id, below, is not opened as
                // well.
                return
            }
            val transaction = activity.supportFragmentManager.beginTransaction()
            val fragment = CustomerAddressesFragment.newInstance(
                -1L,
                Constants.CustomerOperation.ADD_ADDRESS.description,
                activity.txtCustomerPhone1.text.toString(),
                -1L,
                activity.ccp!!.selectedCountryCode
            )
            fragment.customerAddressListener = CustomerAddressesFragment.CustomerAddressListener {
                AppData.updatedCustomerAddressList.add(it)
                activity.onCustomerAddressesChanged(null)
            }
            fragment.show(transaction, "ADD_ADDRESS")
        } catch (e: Throwable) {
            activity.log.error("CashRegisterAdressManagementKotlin-> configureCustomerContactListeners-> llAddAddress.setOnClickListener->error : " + e.message)
        }
    }

    private fun onLlAddAddressClick(view: View) {
        // Forwards to llAddAddress, whose listener opens the address dialog.
        activity.llAddAddress.performClick()
    }

    private fun selectTab3(view: View) {
        // Tab indexes start at zero, so this selects the fourth tab. getTabAt returns null for a
        // missing index, and the safe call then does nothing.
        activity.cashRegisterTabLayout.getTabAt(3)?.select()
    }

    private fun selectTab2(view: View) {
        // Selects the third tab in the same way.
        activity.cashRegisterTabLayout.getTabAt(2)?.select()
    }

    /**
     * Opens the online order settings in one of two states. On first use, when isOnlineOrderInit
     * is "false", the flag is set in memory and saved as INIT_ONLINE before the screen opens with
     * State 0. Later, if online ordering is still not active, the screen opens with State 1. Once
     * ordering is both initialised and active, the click does nothing.
     */
    private fun onOnlineOrderSettingsClick(view: View) {
        if (AppData.isOnlineOrderInit == "false") {
            AppData.isOnlineOrderInit = "true"
            (activity.settingsService as SettingsServiceImpl).insertOrUpdate("INIT_ONLINE", "true")
            val intent = Intent(activity, OnlineSettingsActivity::class.java)
            intent.putExtra("State", 0)
            activity.startActivity(intent)
            return
        }
        if (AppData.isOnlineOrderActive == "false") {
            val intent = Intent(activity, OnlineSettingsActivity::class.java)
            intent.putExtra("State", 1)
            activity.startActivity(intent)
        }
    }
}
