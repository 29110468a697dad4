package com.fenmeria.activity

import com.fenmeria.activity.kitchen.KitchenOrderItemFirebaseRepository
import com.fenmeria.model.Order

/**
 * Gets the items of an order that changed in the cloud, for the kitchen screen: the order takes
 * its items, the kitchen tabs show the change, then the follow-up (printing) runs. A failed
 * fetch is only logged.
 */
class OrderItemsLoadedCallback(
    private val activity: KitchenUserActivity,
    private val order: Order,
    private val previousOrder: Order?,
    private val requestType: Int,
    private val onLoaded: Runnable
) : KitchenOrderItemFirebaseRepository.OrderItemListListener {

    override fun onSuccess(items: List<Order.OrderItem>) {
        order.orderItemList = items
        activity.runOnUiThread {
            activity.onDataChanged(order, items)
            onLoaded.run()
        }
    }

    override fun onError(error: Exception) {
        KitchenUserActivity.log.error("order items of order " + order.id + " could not be loaded (request " + requestType + "): " + error.message)
    }
}
