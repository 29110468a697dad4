/*
 * Keeps the stock management screen in step with the sliding-up panel's state. A collapse with
 * nothing selected resets the form and the barcode area, and an expand restyles the info block.
 * Every state change also sets whether the panel accepts touch and writes a position code into
 * AppData.fragmentPos.
 */
package com.fenmeria.activity.stockmanagement;

import android.view.View;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.ResourceTextHelper;
import com.fenmeria.model.AppData;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import kotlin.math.MathKt;

public final class StockManagementPanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {
    public final StockManagementFragment fragment;

    public StockManagementPanelSlideListener(StockManagementFragment stockManagementFragment) {
        this.fragment = stockManagementFragment;
    }

    /**
     * Slide progress is ignored; only state changes are handled.
     */
    @Override
    public final void onPanelSlide(View panel, float slideOffset) {
    }

    @Override // com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener
    public final void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        StockManagementFragment stockManagementFragment = this.fragment;
        // Both conditions are needed: collapsing while meals are still selected keeps the form and
        // the selection.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && AppData.selectedStockOperations.size() == 0) {
            stockManagementFragment.cleanScreen();
            if (StockManagementFragment.mViewPager.getAdapter() != null) {
                StockManagementFragment.mViewPager.getAdapter().notifyDataSetChanged();
            }
            stockManagementFragment.setbarcodescan();
            stockManagementFragment.printableBarcodeContent = "";
        }
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            stockManagementFragment.llInfo.setBackground(LoginActivity.getStringResources().getDrawable(R.drawable.white_rectangle, MathKt.get().getTheme()));
            ResourceTextHelper.setTextColor(stockManagementFragment.infoStock, R.color.login_text_color);
        }
        // COLLAPSED enables touch and sets 24; every other new state, including EXPANDED and
        // dragging, disables touch and sets 1000.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            stockManagementFragment.mLayout.setTouchEnabled(true);
            AppData.fragmentPos = 24;
            return;
        }
        stockManagementFragment.mLayout.setTouchEnabled(false);
        AppData.fragmentPos = 1000;
    }
}
