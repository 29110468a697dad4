package com.fenmeria.activity.activeorders

import android.view.View
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Sliding detail panel of the phone layout: pulling the panel down closes the order detail.
 */
class ActiveOrdersPanelListener(private val fragment: ActiveOrdersFragment) : SlidingUpPanelLayout.PanelSlideListener {
    override fun onPanelSlide(panel: View?, slideOffset: Float) {
    }

    override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && AppData.screenState == Constants.AppScreenState.ORDERS_ON_DETAIL.code) {
            fragment.clearScreen()
        }
    }
}
