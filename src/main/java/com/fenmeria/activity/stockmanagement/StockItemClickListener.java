/*
 * Applies a selection drawable to one of several statically held lists or grids when an item is
 * clicked. The id given at construction decides the target, and the clicked position and row id
 * are not used.
 */
package com.fenmeria.activity.stockmanagement;

import android.view.View;
import android.widget.AdapterView;

import com.bupos.R;
import com.fenmeria.activity.tableorders.ChangeTableContentFragment;
import com.fenmeria.activity.tableorders.MergeTableContentFragment;
import com.fenmeria.activity.usermanagement.UserManagementContentFragment;

import jxl.biff.drawing.Chart;
import jxl.common.Assert;

import org.slf4j.Logger;

/**
 * Shared item click listener; the id selects which list or grid gets its selector set.
 */
public final class StockItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Fixed per instance: 0 is the stock list, 1 the stock management list, 2 and 3 grid views,
     * and any other value the user management list.
     */
    private final int classId;

    public StockItemClickListener(int classId) {
        this.classId = classId;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Case 0 and the default case use selection_effect, case 1 uses a checkbox border, and
        // cases 2 and 3 use a rectangle.
        switch (classId) {
            case 0:
                StockContentFragment.log.info("AdminStockContentFragment -> onCreateView -> mListView.setOnItemClickListener");
                StockContentFragment.mListView.setSelector(R.drawable.selection_effect);
                return;
            case 1:
                StockManagementContentFragment.log.info("AdminStockContentFragment -> onCreateView -> mListView.setOnItemClickListener");
                StockManagementContentFragment.mListView.setSelector(R.drawable.border_blue_checkbox_big_selection);
                return;
            case 2: {
                Logger log = ChangeTableContentFragment.log;
                // The grid is fetched through these static getters at click time, so whichever
                // grid they return at that moment receives the selector.
                Chart.getGridView().setSelector(R.drawable.selection_rectangle);
                return;
            }
            case 3: {
                Logger log = MergeTableContentFragment.log;
                Assert.getGridView().setSelector(R.drawable.selection_rectangle);
                return;
            }
            default:
                UserManagementContentFragment.mListView.setSelector(R.drawable.selection_effect);
                return;
        }
    }
}
