package com.fenmeria.cloud.repositories

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderContentDetail
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Order
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.util.LoggerUtil
import java.util.ArrayList
import java.util.LinkedList

/**
 * Rebuilds cart items from stored orders and releases the cloud upload lock. The services passed
 * in must be the Impl classes, because they are cast to them, so any other implementation throws
 * ClassCastException.
 */
class CloudDataSyncRepository (
        val logger: LoggerUtil,
        val mealService: MealService,
        val orderService: OrderService,
        val menuService: MenuService) {


    // Removes the finished upload and releases the upload lock once nothing is waiting anymore
    @AnyThread
    fun checkUploadWaitingDataListSize(id: Long) {
        AppData.uploadWaitingDataToCloudCount.remove(id)

        logger.flowMethodObject("checkUploadWaitingDataListSize",
                "listSize -> ${AppData.uploadWaitingDataToCloudCount.size}",
                CloudOperation::class.java, id, false)

        if (AppData.uploadWaitingDataToCloudCount.size == 0) {
            logger.method("checkUploadWaitingDataListSize", "openLock", false)
            AppData.uploadWaitingDataToCloudLock.set(false)
        } else {
            logger.method("checkUploadWaitingDataListSize", "stayLock", false)
        }

    }




    /**
     * Produces one cart item per order item, in order; an order with no items anywhere yields an
     * empty list.
     */
    @WorkerThread
    fun createOrderCartItemListFromOldOrder(order: Order): LinkedList<OrderCartItem> {


        val orderCartItemList = LinkedList<OrderCartItem>()
        val tmpList: List<Order.OrderItem>
        if (order.orderItemList.size == 0) {
            // Items not loaded on the order are fetched by id, so order.id must be non-null here.
            tmpList = (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id!!)
        } else {
            tmpList = order.orderItemList
        }

        for (orderItem in tmpList) {
            val orderCartItem = OrderCartItem()
            val contentDetail = OrderContentDetail()
            val orderProduct = OrderProduct()

            // Type 1 is a meal; every other type is treated as a menu.
            if (orderItem.type == 1) {
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId!!)
            } else {
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId!!)
            }

            // One content item per distinct property item of the products and options
            val modifierItems = ArrayList<OrderContentDetail.ContentItem>()
            // Product groups are added before option groups, and only the first item with a given
            // propItemId is kept, so groups keep the order in which they first appear.
            for (productGroup in orderItem.orderItemProductList) {
                var isHas = false

                val newOrdCont = OrderContentDetail.ContentItem()
                newOrdCont.itemId = productGroup.propItemId

                next@ for (md in modifierItems) {
                    if (md.itemId === newOrdCont.itemId) {
                        isHas = true
                        break@next
                    }
                }

                if (!isHas) {
                    modifierItems.add(newOrdCont)
                }
            }
            for (optionGroup in orderItem.orderItemOptionList) {
                var isHas = false

                val newOrdCont = OrderContentDetail.ContentItem()
                newOrdCont.itemId = optionGroup.propItemId

                next@ for (md in modifierItems) {
                    if (md.itemId === newOrdCont.itemId) {
                        isHas = true
                        break@next
                    }
                }

                if (!isHas) {
                    modifierItems.add(newOrdCont)
                }
            }




            // Each group collects every option and product sharing its propItemId.
            for (prGr in modifierItems) {
                val contentOptList = ArrayList<OrderContentDetail.ContentItem.ContentOptions>()
                for (optionGr in orderItem.orderItemOptionList) {
                    if (prGr.itemId === optionGr.propItemId) {
                        val contentOpt = OrderContentDetail.ContentItem.ContentOptions()
                        contentOpt.propName = optionGr.propName
                        if (orderItem.type == 1) {
                            contentOpt.propPrice = optionGr.propPrice
                        } else {
                            contentOpt.propPrice = optionGr.propPrice
                        }
                        contentOpt.propType = optionGr.propType
                        contentOptList.add(contentOpt)
                    }
                }
                prGr.contentOptions = contentOptList

                val contentProdList = ArrayList<OrderContentDetail.ContentItem.ContentProducts>()
                for (prodGr in orderItem.orderItemProductList) {
                    if (prGr.itemId === prodGr.propItemId) {
                        val contentProd = OrderContentDetail.ContentItem.ContentProducts()
                        contentProd.extraPrice = prodGr.extraPrice
                        contentProd.meal = (mealService as MealServiceImpl).getMeal(prodGr.mealId)
                        contentProdList.add(contentProd)

                    }
                }
                prGr.contentProducts = contentProdList
            }


            contentDetail.contentItems = modifierItems
            orderCartItem.orderProduct = orderProduct
            orderCartItem.orderContentDetail = contentDetail
            orderCartItem.position = orderItem.position
            // Quantities are stored in thousandths
            orderCartItem.mainquantity = ((orderItem.quantity.minus(orderItem.ikram)).minus(orderItem.zayi)).div(1000)
            orderCartItem.quantity = orderItem.quantity.div(1000)
            orderCartItem.paidquantity = orderItem.paidQuantity.div(1000)
            orderCartItem.readyquantity = orderItem.readyQuantity.div(1000)
            orderCartItem.ikramquantity = orderItem.ikram.div(1000)
            orderCartItem.zayiquantity = orderItem.zayi.div(1000)


            // Prices come from the meal/menu history entry the order was placed with
            if (orderItem.type == 1) {
                // Both the item id and the history id must be non-null, or this throws.
                val meal = (mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId!!, orderItem.itemHistoryId!!)
                var optionPrice = 0.0
                for (opt in orderItem.orderItemOptionList) {
                    // Option prices are stored in hundredths and scaled down before summing.
                    optionPrice += opt.propPrice.div(100)
                }

                // Uses the full quantity, so ikram and zayi still count here, e.g. price 12.0 with
                // quantity 2000 gives 24.0. Option prices are kept per unit and are not part of
                // this total.
                orderCartItem.totalPrice = (meal.price.times(orderItem.quantity)).div(1000.0)
                orderCartItem.totaldiscountPrice = (meal.discountPrice.times(orderItem.quantity)).div(1000.0)
                orderCartItem.unitPrice = meal.price
                orderCartItem.unitdiscountPrice = meal.discountPrice
                orderCartItem.unitoptionPrice = optionPrice
                orderItem.quantity




            } else {
                val menu = (menuService as MenuServiceImpl).getMenuFromHistory(orderItem.itemId!!, orderItem.itemHistoryId!!)
                var optionPrice = 0.0
                for (opt in orderItem.orderItemOptionList) {
                    optionPrice += opt.propPrice.div(100)
                }
                // Unlike meals, menus also add each product's extra price to the per-unit option
                // price.
                for (prod in orderItem.orderItemProductList) {
                    optionPrice += prod.extraPrice.div(100)
                }

                orderCartItem.totalPrice = (menu.price.times(orderItem.quantity)).div(1000.0)
                orderCartItem.totaldiscountPrice = (menu.discountPrice.times(orderItem.quantity)).div(1000.0)
                orderCartItem.unitPrice = menu.price
                orderCartItem.unitdiscountPrice = menu.discountPrice
                orderCartItem.unitoptionPrice = optionPrice
                orderItem.quantity



            }


            orderCartItemList.add(orderCartItem)


        }

        return orderCartItemList
    }



}
