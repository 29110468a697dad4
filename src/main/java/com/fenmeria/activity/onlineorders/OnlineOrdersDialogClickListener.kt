package com.fenmeria.activity.onlineorders

import android.app.AlertDialog
import android.view.View
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityClickListener
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants

/**
 * Buttons of the online orders dialogs. 0: the reject confirmation's OK, which opens the list of
 * reject reasons (LoginActivityClickListener case 4 handles the choice); 1 to 4: the sort dialog's
 * time, state, amount and order number fields. Choosing the field that is sorted now turns the
 * direction round.
 */
class OnlineOrdersDialogClickListener(
    private val fragment: OnlineOrdersFragment,
    private val dialog: AlertDialog,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        when (classId) {
            0 -> {
                val pocketOrder = fragment.pocketOrderService.getPocketOrderFromOrderId(fragment.orderSelected.id)
                val reasons = LoginActivity.getStringResources().getStringArray(R.array.onlineorders_reject_reasons)
                val reasonMap = HashMap<Int, String>()
                for (i in reasons.indices) {
                    reasonMap[i] = reasons[i]
                }
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setTitle(LoginActivity.getStringResources().getString(R.string.onlineorders_reject_title))
                builder.setItems(reasons, LoginActivityClickListener(fragment, 4, reasonMap, pocketOrder?.customerAddressHistory))
                builder.create().show()
            }
            1 -> sortBy(Constants.SortingType.TIME_INC.code, Constants.SortingType.TIME_DEC.code)
            2 -> sortBy(Constants.SortingType.ORDERSTATE_INC.code, Constants.SortingType.ORDERSTATE_DEC.code)
            3 -> sortBy(Constants.SortingType.AMOUNT_INC.code, Constants.SortingType.AMOUNT_DEC.code)
            else -> sortBy(Constants.SortingType.ORDERNO_INC.code, Constants.SortingType.ORDERNO_DEC.code)
        }
    }

    private fun sortBy(inc: Int, dec: Int) {
        AppData.sortingType = if (AppData.sortingType == inc) dec else inc
        AppData.sortingUporDown2 = AppData.sortingType
        fragment.clearScreen()
    }
}
