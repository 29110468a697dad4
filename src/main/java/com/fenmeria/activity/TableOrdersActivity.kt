package com.fenmeria.activity

/**
 * The waiter's table-orders screen, under the name the admin screen starts it by after a user
 * change (AppData.isWaiterActivity): the waiter role screen.
 */
typealias TableOrdersActivity = WaiterUserActivity
