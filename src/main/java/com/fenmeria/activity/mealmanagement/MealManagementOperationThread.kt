/*
 * Worker for a confirmed bulk update: saves each meal through the fragment's mealService and
 * advances its progress dialog, then posts code to the fragment's handler. An exception ends the
 * loop early and is recorded, and the post still happens.
 */
package com.fenmeria.activity.mealmanagement

import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.util.Util

class MealManagementOperationThread(private val fragment: MealManagementFragment, private val meals: List<Meal>, private val code: Int) :
    Thread() {
    override fun run() {
        try {
            var count = 0
            for (meal in meals) {
                (fragment.mealService).update(meal, Constants.DataOperationAction.LOCALDB.action)
                count++
                fragment.progressDialog!!.setProgress(count)
            }
        } catch (ex: Throwable) {
            MealManagementFragment.logger.recordException("operationAllMeals", Util.getErrorMsg(ex), ex)
        }
        fragment.handler.sendEmptyMessage(code)
    }
}
