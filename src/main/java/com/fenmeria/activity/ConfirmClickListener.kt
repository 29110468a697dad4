package com.fenmeria.activity

import android.app.Dialog
import android.view.View
import androidx.core.view.GravityCompat
import com.fenmeria.model.AppData
import com.fenmeria.util.Util
import java.io.File

/**
 * Confirm buttons of two screens' dialogs; classId picks the action.
 * 0-2: the cashier screen's "cancel the order?" dialog when leaving a screen with a filled cart
 * (0 quick order or 1001, 1 from 1002, 2 from 1003): the cart is dropped and the screen goes
 * where it goes with an empty cart.
 * 3: the admin screen's restore of a picked database backup (path).
 */
class ConfirmClickListener private constructor(
    private val owner: Any,
    private val dialog: Dialog,
    private val classId: Int,
    private val path: String?
) : View.OnClickListener {

    constructor(activity: CashierUserActivity, dialog: Dialog, classId: Int) : this(activity, dialog, classId, null)

    constructor(dialog: Dialog, activity: ServiceUserActivity, path: String) : this(activity, dialog, 3, path)

    override fun onClick(view: View?) {
        dialog.dismiss()
        when (classId) {
            0, 1, 2 -> {
                val activity = owner as CashierUserActivity
                AppData.ORDER_CART_ITEM_LIST.clear()
                when (classId) {
                    1 -> activity.displayView(17)
                    2 -> activity.displayView(0)
                    else -> if (AppData.fragmentPos == 1001) {
                        activity.displayView(11)
                    } else {
                        activity.drawer.openDrawer(GravityCompat.START)
                    }
                }
            }
            else -> {
                val activity = owner as ServiceUserActivity
                Util.restoreDatabase(null, activity, File(path!!))
            }
        }
    }
}
