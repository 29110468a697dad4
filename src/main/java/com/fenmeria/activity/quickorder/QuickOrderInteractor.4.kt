package com.fenmeria.activity.quickorder

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.zzcv
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.PropertyServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList
import java.util.concurrent.Executors

class QuickOrderInteractor {
    lateinit var mealService: MealService
    lateinit var menuService: MenuService
    lateinit var userService: UserService
    lateinit var tableService: TableService
    lateinit var orderService: OrderService
    lateinit var propertyService: PropertyService


    /**
     * Builds one completed order from AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID. When
     * batchlistcheckstock is 1, the insert, dialog, background task and presenter callback are all
     * skipped, but checkOrderItemList still runs with orderId 0.
     */
    fun doPartialPayment(
        quickOrderPresenter: zzcv,
        data: OrderData,
        activity: FragmentActivity,
        batchlistcheckstock: Int
    ) {

        val mealsLowInStock = ArrayList<Meal>()
        val orderItems = ArrayList<Order.OrderItem>()
        val payments = ArrayList<Order.Payment>()
        val editHistories = ArrayList<Order.EditHistory>()
        val now = Date(System.currentTimeMillis())
        var totalProfit = 0.0

        // Stock for each meal is written to the local database inside this loop, before any order
        // is inserted.
        for (cartItem in AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID) {

            var profit: Double

            if (Constants.productType.isMEAL(cartItem.orderProduct.type)) {
                val optionList = ArrayList<Order.OrderItem.OrderItemOption>()
                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()

                val product = cartItem.orderProduct.`object` as Meal
                // Stock and prices come from the service's record, not from the Meal object held
                // by the cart item.
                val meal = (mealService as MealServiceImpl).getMeal(product.id)

                // Stock is reduced only when it is set and above zero. Null or zero stock is left
                // as it is.
                if (meal.stockNumber != null && meal.stockNumber.toInt() > 0) {

                    // The new stock is the old stock minus paidquantity, truncated to an Int. It
                    // can fall below zero when more is paid than is in stock. For example, stock 2
                    // with 3 paid gives -1.
                    meal.stockNumber = (meal.stockNumber.toInt() - cartItem.paidquantity).toInt()

                    (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                }



                // A meal joins the low-stock list only when its alert is on, its stock is below
                // the critical level, and its stock is not zero. With critical 5, stock 3 is
                // listed, but stock 0 is not.
                if (meal.stockNumber != null && meal.criticalStockNumber != null)
                    if (meal.stockAlert != 0
                        && meal.stockNumber.toInt() < meal.criticalStockNumber.toInt() &&
                        meal.stockNumber.toInt() != 0
                    ) {
                        mealsLowInStock.add(meal)
                    }

                if (cartItem.orderContentDetail.contentItems.size > 0) {
                    for (contentItem in cartItem.orderContentDetail.contentItems ) {
                        if (contentItem.contentOptions.size > 0) {
                            for (contentOption in contentItem.contentOptions ) {
                                // An option counts as priceable (1) only when its price is above
                                // zero. Free and negative-priced options get 0.
                                var priceable = 0
                                if (contentOption.propPrice > 0)
                                    priceable = 1
                                // The option quantity follows the paid quantity only, in
                                // thousandths. For example, 1.5 paid gives 1500.
                                val option =
                                    Order.OrderItem.OrderItemOptionBuilder()
                                        .id(-1L)
                                        .orderItemId(-1L)
                                        .orderId(-1L)
                                        .propItemId(contentItem.itemId)
                                        .propItemName(
                                            (propertyService as PropertyServiceImpl).getPropItem(contentItem.itemId).name
                                        )
                                        .position(cartItem.position)
                                        .priceable(priceable)
                                        .propName(contentOption.propName)
                                        .propPrice(contentOption.propPrice)
                                        .propQuantity(
                                            (cartItem.paidquantity * 1000.0).toInt()
                                        )
                                        .propType(contentOption.propType)
                                        .build()
                                optionList.add(option)
                            }

                        }

                    }


                }

                var productOrigin: String?

                productOrigin = cartItem.productNote


                val printable = meal.printable

               // Profit is 0 when purchasePrice is 0. Otherwise a positive discountPrice replaces
               // price. For example, price 10, discount 8, purchase 5 and 2 paid gives (8 - 5) * 2
               // = 6.
               var mealprofitval = 0.0
                if (meal.purchasePrice != 0.0) {
                    if(meal.discountPrice > 0.0){
                        mealprofitval = (meal.discountPrice - meal.purchasePrice) * cartItem.paidquantity
                    }else{
                        mealprofitval = (meal.price - meal.purchasePrice) * cartItem.paidquantity
                    }
                }
                profit = mealprofitval

                totalProfit += profit

                // Quantities are stored in thousandths
                val orderItem = Order.OrderItemBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .itemId(meal.id)
                    .completed(now)
                    .quantity(
                        ((cartItem.paidquantity * 1000.0) +
                                (cartItem.ikramquantity * 1000.0) +  (cartItem.zayiquantity * 1000.0)).toInt()
                    )
                    .readyQuantity(0)
                    .paidQuantity((cartItem.paidquantity * 1000.0).toInt())
                    .ikram((cartItem.ikramquantity * 1000.0).toInt())
                    .zayi((cartItem.zayiquantity * 1000.0).toInt())
                    .profit(profit)
                    .position(cartItem.position)
                    .printable(printable)
                    .productOrigin(productOrigin)
                    .type(1)
                    .itemHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(meal.id))
                    .orderItemOptionList(optionList)
                    .orderItemProductList(orderItemProductList)
                    .build()
                orderItems.add(orderItem)


            } else {
                val menu = cartItem.orderProduct.`object` as Menu
                val optionList = ArrayList<Order.OrderItem.OrderItemOption>()

                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()
                if (cartItem.orderContentDetail.contentItems.size > 0) {
                    // Profit starts at 0 and grows with each content product. A menu with no
                    // content items keeps a profit of 0.
                    profit = 0.0
                    for (contentItem in cartItem.orderContentDetail.contentItems ) {
                        if (contentItem.contentProducts.size > 0) {
                            for (contentProduct in contentItem.contentProducts ) {
                                val mealforprofitcalculation = contentProduct.meal
                                var menuprofitval = 0.0
                                if (mealforprofitcalculation.purchasePrice != 0.0) {
                                    if(mealforprofitcalculation.discountPrice > 0.0){
                                        // Menu profit is summed over every content product and
                                        // multiplied by the cart item's quantity, not by
                                        // paidquantity.
                                        menuprofitval = (mealforprofitcalculation.discountPrice - mealforprofitcalculation.purchasePrice) * cartItem.quantity

                                    }else{
                                        menuprofitval = (mealforprofitcalculation.price - mealforprofitcalculation.purchasePrice) * cartItem.quantity
                                    }
                                }
                                profit = profit + menuprofitval
                                val orderItemProduct =
                                    Order.OrderItem.OrderItemProductBuilder()
                                        .id(-1L)
                                        .orderItemId(-1L)
                                        .orderId(-1L)
                                        .propItemId(contentItem.itemId)
                                        .propItemName(
                                            (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId).name
                                        )
                                        .mealId(contentProduct.meal.id)
                                        .extraPrice(contentProduct.extraPrice)
                                        .propType(0)
                                        .position(cartItem.position)
                                        .mealHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(contentProduct.meal.id))
                                        .build()
                                orderItemProductList.add(orderItemProduct)


                            }
                        }

                        if (contentItem.contentOptions.size > 0) {
                            for (contentOption in contentItem.contentOptions ) {
                                var priceable = 0
                                if (contentOption.propPrice > 0)
                                    priceable = 1
                                val option =
                                    Order.OrderItem.OrderItemOptionBuilder()
                                        .id(-1L)
                                        .orderItemId(-1L)
                                        .orderId(-1L)
                                        .propItemId(contentItem.itemId)
                                        .propItemName(
                                            (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId).name
                                        )
                                        .position(cartItem.position)
                                        .priceable(priceable)
                                        .propName(contentOption.propName)
                                        .propPrice(contentOption.propPrice)
                                        .propQuantity(
                                            (cartItem.paidquantity * 1000.0).toInt()
                                        )
                                        .propType(contentOption.propType)
                                        .build()
                                optionList.add(option)
                            }
                        }

                    }

                } else {
                    profit = 0.0
                }

                totalProfit += profit

                var productOrigin: String?

                productOrigin = cartItem.productNote

                // Menu items are always printable, while meals take the flag from the stored meal.
                // In the order items, type 0 marks a menu and type 1 marks a meal.
                val printable = 1

                // Quantities are stored in thousandths
                val orderItem = Order.OrderItemBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .itemId(menu.id)
                    .completed(now)
                    .quantity(
                        ((cartItem.paidquantity * 1000.0) +
                                (cartItem.ikramquantity * 1000.0) +  (cartItem.zayiquantity * 1000.0)).toInt()
                    )
                    .readyQuantity(0)
                    .paidQuantity((cartItem.paidquantity * 1000.0).toInt())
                    .ikram((cartItem.ikramquantity * 1000.0).toInt())
                    .zayi((cartItem.zayiquantity * 1000.0).toInt())
                    .profit(profit)
                    .productOrigin(productOrigin)
                    .position(cartItem.position)
                    .printable(printable)
                    .type(0)
                    .itemHistoryId((menuService as MenuServiceImpl).getMaxMenuHistroyId(menu.id))
                    .orderItemOptionList(optionList)
                    .orderItemProductList(orderItemProductList)
                    .build()
                orderItems.add(orderItem)

            }
        }


        val partial_payment_nocard = data.cashPaymentAmountPartial
        val partial_payment_withcard = data.creditPaymentAmountPartial
        val partial_payment_ticket = data.ticketPaymentAmountPartial
        val partial_payment_remainingAmount = data.remainingAmountPartial


        // With a cash amount present, the cash entry also absorbs any positive remaining amount.
        // For example, cash 50 with remaining 10 gives 60, and with remaining -5 gives 50. Card
        // and ticket entries are then added if they are nonzero.
        if (partial_payment_nocard != 0.0) {
            val cashPayment = Order.PaymentBuilder().userName(AppData.user.username).amount(
                partial_payment_nocard + Math.max(
                    0.0,
                    partial_payment_remainingAmount
                )
            )
            payments.add(
                cashPayment.paymentTypeCode(Constants.PaymentTypeCode.CASH)
                    .orderId(-1L)
                    .id(-1L)
                    .build()
            )
            if (partial_payment_withcard != 0.0) {
                val creditPayment = Order.PaymentBuilder()
                    .userName(AppData.user.username)
                    .amount(partial_payment_withcard)
                    .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD)
                    .orderId(-1L)
                    .id(-1L)
                    .build()
                payments.add(creditPayment)

            }
            if (partial_payment_ticket != 0.0) {
                val ticketPayment = Order.PaymentBuilder()
                // Ticket payments take their type code from AppData.payment_code rather than from
                // a fixed constant.
                payments.add(
                    ticketPayment.userName(AppData.user.username).amount(partial_payment_ticket)
                        .paymentTypeCode(AppData.payment_code)
                        .orderId(-1L)
                        .id(-1L)
                        .build()
                )
            }

        } else if (partial_payment_withcard != 0.0 && partial_payment_ticket == 0.0) {
            if (partial_payment_remainingAmount != 0.0) {
                val cashPayment = Order.PaymentBuilder().userName(AppData.user.username).amount(
                    partial_payment_nocard + Math.max(
                        0.0,
                        partial_payment_remainingAmount
                    )
                )
                payments.add(
                    cashPayment.paymentTypeCode(Constants.PaymentTypeCode.CASH)
                        .orderId(-1L)
                        .id(-1L)
                        .build()
                )
            }
            val creditPayment = Order.PaymentBuilder()
                .userName(AppData.user.username)
                .amount(partial_payment_withcard)
                .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD)
                .orderId(-1L)
                .id(-1L)
                .build()
            payments.add(creditPayment)
        } else if (partial_payment_withcard == 0.0 && partial_payment_ticket != 0.0) {

            if (partial_payment_remainingAmount != 0.0) {
                val cashPayment = Order.PaymentBuilder().userName(AppData.user.username).amount(
                    partial_payment_nocard + Math.max(
                        0.0,
                        partial_payment_remainingAmount
                    )
                )
                payments.add(
                    cashPayment.paymentTypeCode(Constants.PaymentTypeCode.CASH)
                        .orderId(-1L)
                        .id(-1L)
                        .build()
                )

            }


            val ticketPayment = Order.PaymentBuilder()
            payments.add(
                ticketPayment.userName(AppData.user.username).amount(partial_payment_ticket)
                    .paymentTypeCode(AppData.payment_code)
                    .orderId(-1L)
                    .id(-1L)
                    .build()
            )
        } else if (partial_payment_withcard != 0.0 && partial_payment_ticket != 0.0) {

            if (partial_payment_remainingAmount != 0.0) {
                val cashPayment = Order.PaymentBuilder().userName(AppData.user.username).amount(
                    partial_payment_nocard + Math.max(
                        0.0,
                        partial_payment_remainingAmount
                    )
                )
                payments.add(
                    cashPayment.paymentTypeCode(Constants.PaymentTypeCode.CASH)
                        .orderId(-1L)
                        .id(-1L)
                        .build()
                )

            }

            val creditPayment = Order.PaymentBuilder()
                .userName(AppData.user.username)
                .amount(partial_payment_withcard)
                .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD)
                .orderId(-1L)
                .id(-1L)
                .build()
            payments.add(creditPayment)

            val ticketPayment = Order.PaymentBuilder()
            payments.add(
                ticketPayment.userName(AppData.user.username).amount(partial_payment_ticket).paymentTypeCode(
                    AppData.payment_code
                )
                    .orderId(-1L)
                    .id(-1L)
                    .build()
            )
        }


        // Exactly one history entry is recorded, marking the order as completed through an insert,
        // under the current user's latest history id.
        val detail_builder = Order.EditHistoryBuilder()
            .id(-1L)
            .orderId(-1L)
            .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
            .detailCode(Constants.OrderDetailCode.ORDER_COMPLETED.code)
            .completed(now)
            .actionId(Constants.Action.INSERT.code)
        val editHistory = detail_builder.build()
        editHistories.add(editHistory)


        val table = data.table
        // The table history stays -1 unless this is a table order with a table set.
        var tableHistoryId = -1L
        if (AppData.orderType == Constants.OrderType.TABLE_ORDER.code && table != null) {
            tableHistoryId = (tableService as TableServiceImpl).getMaxTableHistroyId(table.tableId)
        }

            // The total is the partial price plus tax. The profit is the summed item profit minus
            // AppData.discountAmount. For example, 30 - 5 = 25.
            val order = OrderBuilder()
                .id(-1L)
                .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                .created(now)
                .completed(now)
                .localIPAddress(AppData.localIPAddress)
                .orderNote(data.note)
                .orderState(Constants.OrderState.ORDER_COMPLETED.code)

                .totalAmount(AppData.partialprice + AppData.taxAmount)



                .orderType(AppData.orderType)
                .personCount(0)
                .tableHistoryId(tableHistoryId)
                .profit(totalProfit - AppData.discountAmount)
                .deliveryTime(null)
                .discount(null)
                .tax(data.tax)
                .paymentList(payments)
                .editHistoryList(editHistories)
                .orderItemList(orderItems)
                .action(Constants.Action.INSERT)
                .build()

            // Any exception from the insert, the dialog, submitting the task or checkOrderItemList
            // goes only to sendCommonException. Nothing in this method reverts the stock changes
            // already written in the loop.
            try {
                // Stays 0 when the insert is skipped, and that 0 is what checkOrderItemList
                // receives.
                var orderId: Long = 0
                if (batchlistcheckstock != 1) {
                    orderId = (orderService as OrderServiceImpl).insert(order, Constants.DataOperationAction.LOCALDB.action)
                    // The generated id is set on the order before the dialog and the background
                    // task receive it.
                    order.setId(orderId)

                    showOrderCompleteDialog(
                        activity,
                        order,
                        false,
                        "PartialPayment",
                        orderItems.size,
                        orderId,
                        mealsLowInStock
                    )

                    // Paid quantities become the main quantities of the items handed to the background task
                    val batchCartList = LinkedList<OrderCartItem>()
                    // The loop reads the same partial-paid list that was used to build the order
                    // items, so the task sees the same cart items in the same order.
                    for (cartItem in AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID) {
                        val quickOrderCartItem = OrderCartItem(cartItem)
                        quickOrderCartItem.mainquantity = quickOrderCartItem.paidquantity
                        batchCartList.add(quickOrderCartItem)
                    }

                    inject()
                    // PartialPaidTask runs on its own thread, so it may still be running when the
                    // presenter callback below fires.
                    val executor = Executors.newSingleThreadExecutor()
                    executor.submit(
                        PartialPaidTask(
                            this,
                            batchCartList,
                            order,
                            activity
                        )
                    )
                    // shutdown lets the submitted task finish but accepts no further tasks. The
                    // thread ends once the task completes.
                    executor.shutdown()


                    quickOrderPresenter.onSuccessCompletedOrderPartial(order)
                }

                checkOrderItemList(orderId, now, orderItems)
            } catch (e: Exception) {
                sendCommonException(e)
            }


        }




}
