package com.fenmeria.activity.kitchen

import android.content.DialogInterface
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.model.User

/**
 * A choice from a list dialog. classId 2: the courier list of the online orders screen; the
 * selected order is handed to the chosen courier (by the courier's latest user history id).
 */
class KitchenSettingsItemClickListener(
    private val classId: Int,
    private val target: Any,
    private val map: HashMap<Int, User>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        when (classId) {
            else -> {
                val fragment = target as OnlineOrdersFragment
                val courier = map[which] ?: return
                fragment.SendOrder(fragment.userService.getMaxUserHistroyId(courier.id))
            }
        }
    }
}
