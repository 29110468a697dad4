/*
 * Handles the action button of a Snackbar on ServiceUserActivity. Each classId dismisses the
 * snackbar and shows one view through displayView: view 15 for ids 0 and 4, 17 for id 1, 0 for id
 * 3, and 11 for ids 2, 5 and any other id. Every id except 0 also clicks the activity's llcash
 * view; ids 1 and 4 do so after dismissing the snackbar, and the rest do so before it.
 */
package com.fenmeria.activity

import android.view.View

import com.google.android.material.snackbar.Snackbar

class ServiceUserActivitySnackbarClickListener(
        private val owner: ServiceUserActivity,
        private val snackbar: Snackbar,
        private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (classId) {
            0 -> {
                val activity = owner
                snackbar.dismiss()
                // Id 0 is the only branch that switches view without the llcash click.
                activity.displayView(15)
            }
            1 -> {
                val activity = owner
                snackbar.dismiss()
                activity.llcash.performClick()
                activity.displayView(17)
            }
            2 -> {
                val activity = owner
                activity.llcash.performClick()
                snackbar.dismiss()
                activity.displayView(11)
            }
            4 -> {
                val activity = owner
                snackbar.dismiss()
                activity.llcash.performClick()
                activity.displayView(15)
            }
            5 -> {
                val activity = owner
                activity.llcash.performClick()
                snackbar.dismiss()
                activity.displayView(11)
            }
            3 -> {
                val activity = owner
                activity.llcash.performClick()
                snackbar.dismiss()
                activity.displayView(0)
            }
            else -> {
                val activity = owner
                activity.llcash.performClick()
                snackbar.dismiss()
                activity.displayView(11)
            }
        }
    }

}
