package com.fenmeria.activity

import android.content.DialogInterface
import androidx.fragment.app.Fragment

/**
 * The rows of the currency symbol placement dialog (classId 11; row 0 left, row 1 right). The
 * dialog's list keeps the checked row, and the OK button (CurrencyPlacementOkListener) reads and
 * stores it, so a tap here only moves the check and Cancel leaves the setting as it was.
 */
class LoginActivityCurrencyPlacementListener(
    val fragment: Fragment,
    val classId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
