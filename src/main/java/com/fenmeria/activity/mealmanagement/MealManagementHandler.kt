/*
 * Runs on the handler's looper after a bulk worker posts its code. DELALLMEALS and UPDATEALLMEALS
 * both close the progress dialog, reset the rows and flags, empty AppData.delOperations, zero the
 * counter and untick select-all; UPDATEALLMEALS also shows a toast. Other codes are ignored.
 */
package com.fenmeria.activity.mealmanagement

import android.os.Handler
import android.os.Message
import android.widget.Toast

import com.bupos.R
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.util.configureTvBasedOnSelectedValue

/**
 * The no-argument Handler uses the looper of the thread that creates it, here the thread
 * constructing the fragment.
 */
class MealManagementHandler(private val fragment: MealManagementFragment) : Handler() {
    override fun handleMessage(msg: Message) {
        if (msg.what == Constants.ProgressType.DELALLMEALS.code) {
            if (fragment.progressDialog != null && fragment.progressDialog!!.isShowing) {
                fragment.progressDialog!!.dismiss()
            }
            fragment.unSelect()
            AppData.allCheckedDelete = false
            AppData.selectedCheckedDelete = false
            AppData.delOperations.clear()
            configureTvBasedOnSelectedValue(fragment.imgSelection, fragment.txtSelectedDeleteMeal, 0)
            // This runs after the clear, so if the box was ticked, its listener finds an empty
            // selection.
            fragment.chkBoxSelectAllItems.isChecked = false
        } else if (msg.what == Constants.ProgressType.UPDATEALLMEALS.code) {
            if (fragment.progressDialog != null && fragment.progressDialog!!.isShowing) {
                fragment.progressDialog!!.dismiss()
            }
            fragment.unSelect()
            AppData.allCheckedDelete = false
            AppData.selectedCheckedDelete = false
            AppData.delOperations.clear()
            configureTvBasedOnSelectedValue(fragment.imgSelection, fragment.txtSelectedDeleteMeal, 0)
            fragment.chkBoxSelectAllItems.isChecked = false
            Toast.makeText(fragment.context, fragment.getString(R.string.MealManagement_Toast3), Toast.LENGTH_SHORT).show()
        }
    }
}
