package com.fenmeria.activity

import android.app.Activity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.bupos.R

/**
 * The drawer toggle of the role screens (toolbar hamburger icon). classId names the screen that
 * made it: 0 waiter, 1 cashier, 3 service/admin; the kitchen screen passes none.
 */
open class ActivityDrawerToggle(
    val owner: Any,
    activity: Activity,
    drawer: DrawerLayout,
    toolbar: Toolbar,
    val classId: Int = -1
) : ActionBarDrawerToggle(
    activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
)
