package com.fenmeria.activity.activeorders

/** The fragment binds its buttons under this name; the listener is ActiveOrdersClickListener. */
typealias ActiveOrdersListener6 = ActiveOrdersClickListener
