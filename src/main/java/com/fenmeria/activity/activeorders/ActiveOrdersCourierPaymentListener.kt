package com.fenmeria.activity.activeorders

/**
 * Handed to CourierTakePayment when a delivered order is paid through its courier; the payment
 * screen clears the order detail of this fragment when it is done.
 */
class ActiveOrdersCourierPaymentListener(@JvmField val activeOrdersFragment: ActiveOrdersFragment)
