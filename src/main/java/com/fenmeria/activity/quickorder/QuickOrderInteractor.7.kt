package com.fenmeria.activity.quickorder

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.zzcv
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.TableModel
import com.fenmeria.services.CustomerService
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import java.util.Date
import javax.inject.Inject

class QuickOrderInteractor  {

    @Inject
    lateinit var menuService: MenuService
    @Inject
    lateinit var mealService: MealService
    @Inject
    lateinit var orderService: OrderService
    @Inject
    lateinit var tableService: TableService
    @Inject
    lateinit var userService: UserService
    @Inject
    lateinit var propertyService: PropertyService
    @Inject
    lateinit var customerService: CustomerService
    @Inject
    lateinit var pocketOrderService: PocketOrderServiceImpl


    /**
     * Builds one order from AppData.ORDER_CART_ITEM_LIST and the payment amounts in data, then
     * stores it either as a pocket order or as a regular order. Stock is reduced and low-stock
     * meals are collected in mealList while the cart is walked, before anything is inserted.
     */
    fun insertOrder(presenter: zzcv, data: OrderData, activity: FragmentActivity, orderType: Int){
        // The injected services are lateinit, so this must run before any of them is touched;
        // reading one first throws UninitializedPropertyAccessException.
        inject()

        val mealList = ArrayList<Meal>()
        val orderItemList = ArrayList<Order.OrderItem>()
        val paymentList = ArrayList<Order.Payment>()
        val editHistoryList = ArrayList<Order.EditHistory>()
        var profit = 0.0
        // One timestamp is shared by every item, edit-history entry and the order itself, so they
        // all carry the same time.
        val dateTimeNow = System.currentTimeMillis()
        val orderTimeDate = Date(dateTimeNow)
        var eHistory: Order.EditHistory

        for (item in AppData.ORDER_CART_ITEM_LIST) {
            if (Constants.productType.isMEAL(item.orderProduct.type)) {

                var profitProduct = 0.0
                val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()
                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()

                // The type check above is what makes this cast hold; a cart item whose object is
                // not a Meal would throw ClassCastException here.
                val meal = item.orderProduct.`object` as Meal
                val tempMeal = mealService.getMeal(meal.id)

                //reduction from product stock info
                if (tempMeal.stockNumber != null) {
                    if (AppData.minusStokState) { // Stock is reduced even if it starts below zero
                        // The result is truncated toward zero by toInt, so fractional quantities
                        // lose precision: 5 - 1.5 = 3.5 gives 3, and 1 - 1.5 = -0.5 gives 0.
                        tempMeal.stockNumber = (tempMeal.stockNumber!!.toDouble()- item.quantity).toInt()
                        mealService.updateStockInfo(tempMeal, Constants.DataOperationAction.LOCALDB.action)
                    }else {  // do not reduce below zero stock
                        // Only a positive stock is reduced, but a single line can still take it
                        // below zero: 2 - 3 stores -1.
                        if (tempMeal.stockNumber!!.toInt() > 0){
                            tempMeal.stockNumber = (tempMeal.stockNumber!!.toDouble()- item.quantity).toInt()
                            mealService.updateStockInfo(tempMeal, Constants.DataOperationAction.LOCALDB.action)
                        }
                    }
                }

                //Critic stock number alert for selected meal product
                if (tempMeal.stockNumber != null && tempMeal.criticalStockNumber != null && tempMeal.stockAlert != 0) {
                    if (AppData.minusStokState) { // Stock is reduced even if it starts below zero
                        // Without the non-zero test used in the other branch, a meal at zero or
                        // below still counts as under its critical level.
                        if (tempMeal.stockNumber!!.toInt() < tempMeal.criticalStockNumber!!.toInt()) {
                            mealList.add(tempMeal)
                        }
                    }else {// do not reduce below zero stock
                        // A stock of exactly 0 raises no alert here, while a negative stock does.
                        // The same meal can be added more than once if it appears in several cart
                        // lines.
                        if (tempMeal.stockNumber!!.toInt() < tempMeal.criticalStockNumber!!.toInt() && tempMeal.stockNumber!!.toInt() != 0) {
                            mealList.add(tempMeal)
                        }
                    }
                }

                if (item.orderContentDetail.contentItems.size > 0) {
                   for(contentItem in item.orderContentDetail.contentItems) {
                        if (contentItem.contentOptions.size > 0) {
                           for(contentItemOptions in contentItem.contentOptions) {
                               // Any option price that is zero or negative is stored as not
                               // priceable.
                               val priceable = if (contentItemOptions.propPrice > 0.0) 1 else 0

                               val orderItemOption =
                                   Order.OrderItem.OrderItemOptionBuilder().id(-1).orderItemId(-1).orderId(-1)
                                       .propItemId(
                                           contentItem.itemId
                                       ).propItemName(
                                           propertyService.getPropItem(contentItem.itemId).name
                                       ).position(item.position).priceable(priceable)
                                       .propName(
                                           contentItemOptions.propName
                                       ).propPrice(
                                           contentItemOptions.propPrice
                                       ).propQuantity(
                                           (item.quantity * 1000).toInt()
                                       )
                                       .propType(contentItemOptions.propType)
                                       .build()

                               orderItemOptionList.add(orderItemOption)
                            }
                        }
                    }
                }

                val printable = tempMeal.printable

                //Profit hesaplaması için.
                if (tempMeal.purchasePrice != 0.0) {
                     // Profit is counted only when a purchase price is set. The discount price
                     // replaces the list price when positive: price 10, purchase 6, quantity 2
                     // gives 8. With a discount price of 8 it gives 4.
                     profitProduct = if (tempMeal.discountPrice > 0) {
                         (tempMeal.discountPrice - tempMeal.purchasePrice) * item.quantity
                     }else{
                         (tempMeal.price - tempMeal.purchasePrice) * item.quantity
                     }
                    }
                profit += profitProduct

                val orderMealItem = Order.OrderItemBuilder().id(-1).orderId(-1).itemId(tempMeal.id)
                    .completed(orderTimeDate)
                    .quantity((item.quantity * 1000).toInt()).readyQuantity(0)
                    .paidQuantity(
                        (item.paidquantity * 1000).toInt()
                    )
                    .ikram((item.ikramquantity.toInt()) * 1000)
                    .zayi((item.zayiquantity.toInt()) * 1000)
                    .profit(profitProduct).position(item.position)
                    .printable(printable)
                    .productOrigin(item.productNote)
                    .type(1)
                    .itemHistoryId(mealService.getMaxMealHistroyId(tempMeal.id))
                    .orderItemOptionList(orderItemOptionList).orderItemProductList(orderItemProductList)
                    .build()

                orderItemList.add(orderMealItem)

            } else { // If the selected product is a Menu product //

                // Every cart item that is not a meal type is handled as a Menu.
                val mn = item.orderProduct.`object` as Menu
                val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()
                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()
                var mealPrice = 0.0
                var menuProfit = 0.0
                var profitProduct = 0.0

                if (item.orderContentDetail.contentItems.size > 0) {
                    for(contentItem in item.orderContentDetail.contentItems){
                        if (contentItem.contentProducts.size > 0) {
                           for (contentProduct in contentItem.contentProducts){
                               //Get Meal Object
                               val tempMeal = mealService.getMeal(contentProduct.meal.id)

                               //Profit hesaplaması için.
                               if (tempMeal.purchasePrice != 0.0) {
                                   // Each content product adds its purchase price once, regardless
                                   // of the cart quantity. The quantity is applied to the whole
                                   // menu margin below.
                                   mealPrice += tempMeal.purchasePrice
                               }

                               //reduction from product stock info
                               if (tempMeal.stockNumber != null) {
                                   if (AppData.minusStokState) { // Stock is reduced even if it starts below zero
                                       tempMeal.stockNumber= (tempMeal.stockNumber!!.toDouble()- item.quantity).toInt()
                                       mealService.updateStockInfo(tempMeal, Constants.DataOperationAction.LOCALDB.action)
                                   }else {  // do not reduce below zero stock
                                       if (tempMeal.stockNumber!!.toInt() > 0) {
                                           tempMeal.stockNumber= (tempMeal.stockNumber!!.toDouble()- item.quantity).toInt()
                                           mealService.updateStockInfo(tempMeal, Constants.DataOperationAction.LOCALDB.action)
                                       }
                                   }
                               }

                               //Critic stock number alert for selected meal product
                               if (tempMeal.stockNumber != null && tempMeal.criticalStockNumber != null && tempMeal.stockAlert != 0) {
                                   if (AppData.minusStokState) { // Stock is reduced even if it starts below zero
                                       if (tempMeal.stockNumber!!.toInt() < tempMeal.criticalStockNumber!!.toInt()) {
                                           mealList.add(tempMeal)
                                       }
                                   }else { // do not reduce below zero stock
                                       if (tempMeal.stockNumber!!.toInt() < tempMeal.criticalStockNumber!!.toInt() && tempMeal.stockNumber!!.toInt() != 0) {
                                           mealList.add(tempMeal)
                                       }
                                   }
                               }

                               //Profit hesaplaması için.
                               if (tempMeal.purchasePrice != 0.0) {
                                   val price = if (tempMeal.discountPrice > 0) {
                                       tempMeal.discountPrice
                                   } else {
                                       tempMeal.price
                                   }
                                   val pp = price - tempMeal.purchasePrice
                                   if (pp > 0) {
                                       menuProfit = pp
                                   }
                               }

                               val orderItemProduct =
                                   Order.OrderItem.OrderItemProductBuilder().id(-1).orderItemId(-1).orderId(-1).propItemName(
                                       menuService.getMenuItem(contentItem.itemId).name
                                   )
                                       .propItemId(contentItem.itemId).mealId(contentProduct.meal.id)
                                       .extraPrice(contentProduct.extraPrice).propType(0)
                                       .mealHistoryId(mealService.getMaxMealHistroyId(contentProduct.meal.id))
                                       .position(item.position).build()

                               orderItemProductList.add(orderItemProduct)
                           }
                        }

                        if (contentItem.contentOptions.size > 0) {
                            for (contentOption in contentItem.contentOptions){
                                // Any option price that is zero or negative is stored as not
                                // priceable, as for meals.
                                val priceable = if (contentOption.propPrice > 0) 1 else 0

                                val orderItemOption =
                                    Order.OrderItem.OrderItemOptionBuilder().id(-1).orderItemId(-1).orderId(-1)
                                        .propItemId(contentItem.itemId).propItemName(
                                            menuService.getMenuItem(contentItem.itemId).name
                                        ).position(item.position)
                                        .priceable(priceable).propName(contentOption.propName).propPrice(
                                            contentOption.propPrice
                                        ).propQuantity((item.quantity * 1000).toInt())
                                        .propType(contentOption.propType).build()

                                orderItemOptionList.add(orderItemOption)
                            }
                        }

                    }

                    val price = if (mn.discountPrice > 0) {
                        mn.discountPrice
                    } else {
                        mn.price
                    }

                    // Menu profit is the menu price minus the summed purchase prices, times the
                    // quantity. For example, menu 20 with meals costing 6 and 4, quantity 2, gives
                    // 20. A menu with no content items keeps a profit of 0.
                    profitProduct = price - mealPrice
                    profitProduct *= item.quantity
                    profit += profitProduct

                }

                val orderMealItem = Order.OrderItemBuilder().id(-1).orderId(-1).itemId(mn.id)
                        .completed(orderTimeDate).quantity((item.quantity * 1000).toInt())
                        .readyQuantity(0).paidQuantity(item.paidquantity.toInt() * 1000)
                        .ikram(item.ikramquantity.toInt() * 1000).zayi(
                            item.zayiquantity.toInt() * 1000
                        ).profit(profitProduct).position(item.position).printable(1).productOrigin(
                            item.productNote
                        ).type(0).itemHistoryId(
                            menuService.getMaxMenuHistroyId(mn.id)
                        ).orderItemOptionList(orderItemOptionList).orderItemProductList(
                            orderItemProductList
                        ).build()
                orderItemList.add(orderMealItem)
            }
        } // End of for orderItemList

        /* Create Payments objects.
        When no amount was entered, a single cash payment of zero is recorded.
         */

        val cashPayment = data.cashPaymentAmount
        val creditPayment = data.creditPaymentAmount
        val ticketPayment = data.ticketPaymentAmount
        val remainingAmount = data.remainingAmoount

        // With all four amounts at zero, one zero cash payment is recorded, so the order still
        // carries a payment.
        if (cashPayment == 0.0 && creditPayment == 0.0 && ticketPayment == 0.0 && remainingAmount == 0.0) {
            paymentList.add(
                Order.PaymentBuilder().userName(AppData.user.username).amount(0.0)
                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
            )
        } else {
            // When cash is entered, any positive remaining amount is folded into the cash entry:
            // cash 50 with remaining 10 records 60, and with remaining -5 records 50.
            if (cashPayment != 0.0) {
                // a negative remaining amount is not added to the cash payment
                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username)
                        .amount(maxOf(0.0, remainingAmount) + cashPayment)
                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
                )

                if (creditPayment != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username).amount(creditPayment)
                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code).orderId(-1).id(-1).build()
                    )
                }

                // Ticket payments take their type code from AppData.payment_code, not from a fixed
                // constant.
                if (ticketPayment != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username).amount(ticketPayment)
                            .paymentTypeCode(AppData.payment_code).orderId(-1).id(-1).build()
                    )
                }
            } else if (creditPayment != 0.0 && ticketPayment == 0.0) {
                // Cash is 0 in this branch, so the cash entry equals the remaining amount. A
                // negative remaining amount still adds a cash entry of 0.
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(maxOf(0.0, remainingAmount) + cashPayment)
                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
                    )
                }
                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username).amount(creditPayment)
                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code).orderId(-1).id(-1).build()
                )
            } else if (creditPayment == 0.0 && ticketPayment != 0.0) {
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(maxOf(0.0, remainingAmount) + cashPayment)
                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
                    )
                }

                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username).amount(ticketPayment)
                        .paymentTypeCode(AppData.payment_code).orderId(-1).id(-1).build()
                )


            } else if (creditPayment != 0.0 && ticketPayment != 0.0) {
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(maxOf(0.0, remainingAmount) + cashPayment)
                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
                    )
                }

                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username).amount(creditPayment)
                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code).orderId(-1).id(-1).build()
                )
                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username).amount(ticketPayment)
                        .paymentTypeCode(AppData.payment_code).orderId(-1).id(-1).build()
                )
            }
        }

        //Create Edit History Object.

        var detailCode: Int = 0


        if (AppData.isLendingOrder){
            detailCode = Constants.OrderDetailCode.SCHEDULED_AS_LENDING.code
        } else {
            detailCode = Constants.OrderDetailCode.ORDER_COMPLETED.code
        }

        // The first history entry is always added. Its detail code marks a lending order or a
        // completed one.
        eHistory = Order.EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
            userService.getMaxUserHistroyId(AppData.user.id)
        )
            .detailCode(detailCode
            ).completed(orderTimeDate).actionId(Constants.Action.INSERT.code).build()
        editHistoryList.add(eHistory)

        // A discount entry is added only for a positive discount amount.
        if (AppData.discountAmount>0) {
            eHistory =
                Order.EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                    userService.getMaxUserHistroyId(AppData.user.id)
                )
                    .detailCode(Constants.OrderDetailCode.DISCOUNT_ADDED.code).completed(
                        orderTimeDate
                    ).actionId(Constants.Action.INSERT.code).build()

            editHistoryList.add(eHistory)
        }

        if (isIkramAdded) {
            eHistory =
                Order.EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                    userService.getMaxUserHistroyId(AppData.user.id)
                )
                    .detailCode(Constants.OrderDetailCode.IKRAM_ADDED.code).completed(
                        orderTimeDate
                    ).actionId(Constants.Action.INSERT.code).build()

            editHistoryList.add(eHistory)
        }
        val table: TableModel? = data.table
        var tableId: Long = -1
        // Without a table order and a table, the table history id stays -1. This check reads
        // AppData.orderType, not the orderType argument.
        if (AppData.orderType == Constants.OrderType.TABLE_ORDER.code && table != null) {
            tableId = tableService.getMaxTableHistroyId(table.tableId)
        }

        var insertQuery = OrderBuilder().id(-1)
            .userHistoryId(userService.getMaxUserHistroyId(AppData.user.id)).created(
                orderTimeDate
            ).completed(orderTimeDate)
            .localIPAddress(AppData.localIPAddress).orderNote(data.note).orderState(
                Constants.OrderState.ORDER_COMPLETED.code
            )
            .totalAmount(AppData.price - AppData.discountAmount + AppData.taxAmount)
            .orderType(AppData.orderType)
            .personCount(
                0
            ).tableHistoryId(tableId)
            .profit(profit - AppData.discountAmount).deliveryTime(null).discount(data.discount).tax(data.tax)
            .paymentList(paymentList).editHistoryList(editHistoryList)
            .orderItemList(orderItemList).action(
                Constants.Action.INSERT
            ).build()

        try {
        var orderID :Long
            // The pocket path is chosen by the orderType argument and needs both a customer and an
            // address. Otherwise the order goes through the regular insert.
            if(orderType == Constants.OrderType.POCKET_ORDER.code && AppData.customer != null && AppData.customerAddress != null){


             var pocketOrder = PocketOrder()

                val customerHistoryId = customerService.getMaxCustomerHistroyId(AppData.customer.id)
                val hidCustomerInfoObj = CustomerHistory(
                    customerHistoryId,
                    AppData.customer.id,
                    AppData.customer.name,
                    AppData.customer.phone,
                    AppData.customer.email,
                    AppData.customer.note,
                    AppData.customer.countryCode,
                    AppData.customer.uid

                )

                val customerAddressHistoryId = customerService.getMaxCustomerAddressHistroyId(AppData.customerAddress.id)
                // The address history is linked to the customer's latest history id, the same id
                // used for the customer history above.
                val hidCustomerAddressObj = CustomerHistory.CustomerAddressHistory(
                    customerAddressHistoryId,
                    customerService.getMaxCustomerHistroyId(AppData.customer.id),
                    AppData.customerAddress.id,
                    AppData.customerAddress.customerId,
                    AppData.customerAddress.phone,
                    AppData.customerAddress.addressType,
                    AppData.customerAddress.addressTitle,
                    AppData.customerAddress.address,
                    AppData.customerAddress.addressDescription,
                    AppData.customerAddress.countryCode
                )


                pocketOrder.customerHistory = hidCustomerInfoObj
                pocketOrder.customerAddressHistory = hidCustomerAddressObj
                pocketOrder.customerHistoryId = customerService.getMaxCustomerHistroyId(AppData.customer.id)

                pocketOrder.status = "Alındı"  // Start with received
                pocketOrder.selectedPhone = 1 // Default phone number
                pocketOrder.selectedAddress = hidCustomerAddressObj.hid // Address selected
                pocketOrder.order = insertQuery // Associate order
                pocketOrder.messenger = data.courier // Kurye varsa

                     pocketOrder.apply {
                         // insertQuery.id is still -1 at this point; the stored id is only known
                         // after the insert below.
                         orderId = insertQuery.id
                         courierid = data.courierHistoryId
                     }


                    //Create POCKET ORDER
                orderID = pocketOrderService.insert(pocketOrder, Constants.DataOperationAction.LOCALDB.action)
                // The returned id replaces the -1 placeholder before the dialog, printing and the
                // presenter see the order.
                insertQuery.id = orderID

                // A courier order is created only when at least one payment was built.
                if(insertQuery.paymentList.size > 0){
                     orderService.insertCourierOrder(CourierOrder(-1,orderID,pocketOrder.courierid),
                            Constants.DataOperationAction.LOCALDB.action)
                }

                    val autoOrderPrint = "InsertOrder"
                    val orderItemListSize = orderItemList.size

                    showOrderCompleteDialog(activity,insertQuery,false,autoOrderPrint,orderItemListSize,orderID,mealList)

                    print(activity, data, null, insertQuery, pocketOrder,  "Order")

                }else{
                     // Stock changes above were already written to the local database. An
                     // exception from here on does not undo them; it only reaches
                     // sendCommonException.
                     orderID = orderService.insert(insertQuery, Constants.DataOperationAction.LOCALDB.action)
                    insertQuery.id = orderID

                    // The waiter rating count is increased only when this literal equals the
                    // WAITER flavor description.
                    if ("buposPlay" == Constants.FlavorType.WAITER.description)
                        increaseWaiterOrderCountForRating()

                    val autoOrderPrint = "InsertOrder"
                    val orderItemListSize = orderItemList.size

                    showOrderCompleteDialog(activity,insertQuery,false,autoOrderPrint,orderItemListSize,orderID,mealList)

                    print(activity, data, null, insertQuery, null,  "Order")
                }

            // The presenter is notified only after the insert, the dialog and printing all
            // succeed. Any exception skips this call and checkOrderItemList.
            presenter.onSuccessOrderCompleted(insertQuery,orderID)

            checkOrderItemList(orderID, orderTimeDate, orderItemList)

        } catch (e: Exception) {
        sendCommonException(e)
        }

    }




}
