/*
 * Runnable that either finishes a view switch on ServiceUserActivity or reports a missing
 * activity. Ids 2 and 3 show a long toast with the localized no-activity error. Ids 0 and 4 close
 * the left drawer if it is open and show view 8. Id 1 and every other id do the same but show view
 * 11. ServiceUserActivityClickListener posts ids 4 and 5 here 500 ms after opening the drawer.
 */
package com.fenmeria.activity

import androidx.core.view.GravityCompat
import android.widget.Toast

import com.bupos.R

class ServiceUserActivityRunnable(
    private val owner: ServiceUserActivity,
    private val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            3 -> {
                val activity = owner
                Toast.makeText(
                    activity,
                    LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            2 -> {
                val activity = owner
                Toast.makeText(
                    activity,
                    LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            1 -> {
                val activity = owner
                // closeDrawer is called only while the drawer is open. The view switch happens
                // either way.
                if (activity.drawer.isDrawerOpen(GravityCompat.START)) {
                    activity.drawer.closeDrawer(GravityCompat.START)
                }
                activity.displayView(11)
                return
            }

            0 -> {
                val activity = owner
                if (activity.drawer.isDrawerOpen(GravityCompat.START)) {
                    activity.drawer.closeDrawer(GravityCompat.START)
                }
                activity.displayView(8)
                return
            }

            4 -> {
                val activity = owner
                if (activity.drawer.isDrawerOpen(GravityCompat.START)) {
                    activity.drawer.closeDrawer(GravityCompat.START)
                }
                activity.displayView(8)
                return
            }

            else -> {
                // Id 5, posted by the click listener when AppData.defaultMenu is not 0, ends up
                // here and shows view 11.
                val activity = owner
                if (activity.drawer.isDrawerOpen(GravityCompat.START)) {
                    activity.drawer.closeDrawer(GravityCompat.START)
                }
                activity.displayView(11)
                return
            }
        }
    }
}
