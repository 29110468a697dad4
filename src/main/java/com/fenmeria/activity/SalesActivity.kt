package com.fenmeria.activity

/**
 * The sales screen, under the name the admin screen starts it by after a user change when it is
 * not the waiter's (AppData.isWaiterActivity false): the cash register role screen.
 */
typealias SalesActivity = CashierUserActivity
