package com.fenmeria.util.courierutil

import androidx.fragment.app.DialogFragment
import com.fenmeria.model.User

/**
 * Picks the courier state action of a delivery order (Constants.CourierStateActionType) and the
 * courier it goes with. Its courier spinner reports the chosen position (ItemSelectedListener's
 * default branch), its cancel button reports CANCEL with no courier (ClickHandler 19), and the
 * listener gets the action with the courier. Nothing in the tree opens it yet.
 */
class CourierStatePicker : DialogFragment() {

    fun interface OnStateSelectedListener {
        fun onStateSelected(action: Int, courier: User?)
    }

    lateinit var listener: OnStateSelectedListener

    /** The couriers in the spinner's order. */
    var couriers: List<User> = ArrayList()

    var selectedCourier: User? = null

    fun updateSelectedCourier(position: Int) {
        selectedCourier = couriers.getOrNull(position)
    }
}
