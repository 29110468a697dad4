/*
 * Reacts to state changes of the sliding panel on the menu management screen. Collapsing turns
 * touch back on, resets the form and reloads the list from the menu service. Expanding restyles
 * the info bar, hides it and turns touch off.
 */
package com.fenmeria.activity.menumanagement

import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ResourceAlertHelper
import com.fenmeria.model.AppData
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.util.slidinguppanel.PanelState

import kotlin.math.MathKt

class MenuManagementPanelListener(private val fragment: MenuManagementFragment) {
    fun onPanelStateChanged(newState: PanelState) {
        if (newState == PanelState.COLLAPSED) {
            fragment.mLayout.setTouchEnabled(true)
            fragment.cleanScreen()
            // The adapter is rebuilt from getMenuList on each collapse, so the list reflects the
            // service's current menus.
            val menuFragmentAdapter = MenuFragmentAdapter(fragment.requireContext(), (fragment.menuService as MenuServiceImpl).getMenuList())
            fragment.listView.setAdapter(menuFragmentAdapter)
        }
        if (newState == PanelState.EXPANDED) {
            val stringResources = LoginActivity.getStringResources()
            val theme = MathKt.get().getTheme()
            fragment.llInfo.setBackground(ResourcesCompat.getDrawable(stringResources, R.drawable.white_rectangle, theme))
            ResourceAlertHelper.setTextColorResource((fragment.info)!!, R.color.login_text_color)
            // The add-new-menu text is set only when no menu is selected.
            if (fragment.menuselected == null) ResourceAlertHelper.setTextResource(fragment.info!!, R.string.addnewMenu)
            fragment.llInfo.setVisibility(View.GONE)
            fragment.mLayout.setTouchEnabled(false)
        }
        // Every state other than COLLAPSED, not only EXPANDED, sets fragmentPos to 1000.
        if (newState == PanelState.COLLAPSED) {
            AppData.fragmentPos = 22
        } else {
            AppData.fragmentPos = 1000
        }
    }

}
