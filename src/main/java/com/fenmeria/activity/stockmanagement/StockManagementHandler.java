package com.fenmeria.activity.stockmanagement;

import android.os.Handler;
import android.os.Message;

import com.bupos.R;
import com.fenmeria.activity.ResourceTextHelper;
import com.fenmeria.model.Constants;

/**
 * Finishes the UI work after a progress operation. The UPDATEALLSTOCKMEALS code stores the selected
 * meals' pending stock, resets the screen and closes the progress dialog. what == 1 only closes the dialog, and other codes are ignored.
 */
public final class StockManagementHandler extends Handler {
    public final StockManagementFragment fragment;

    public StockManagementHandler(StockManagementFragment stockManagementFragment) {
        this.fragment = stockManagementFragment;
    }

    @Override
    public final void handleMessage(Message message) {
        StockManagementFragment stockManagementFragment = this.fragment;
        if (message.what == Constants.ProgressType.UPDATEALLSTOCKMEALS.getCode()) {
            ResourceTextHelper.showToast(R.string.StockManagement_Toast2, stockManagementFragment.getActivity(), 0);
            stockManagementFragment.savePendingStock();
            if (StockManagementFragment.mViewPager.getAdapter() != null) {
                StockManagementFragment.mViewPager.getAdapter().notifyDataSetChanged();
            }
            stockManagementFragment.cleanScreen();
            StockManagementFragment.edtSearch.setText("");
            stockManagementFragment.progressDialog.dismiss();
        } else if (message.what == 1) {
            stockManagementFragment.progressDialog.dismiss();
        }
    }
}
