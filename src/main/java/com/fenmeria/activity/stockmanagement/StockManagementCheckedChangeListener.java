/*
 * Reacts to the stock management fragment's check boxes, chosen by classId: 0 shows or hides the
 * add-stock panel and zeroes the quantity fields, and any other value selects or deselects every
 * meal of the current category. It works directly on the fragment's views and fields and on static
 * state shared with other listeners: AppData.selectedStockOperations,
 * AppData.selectedStockCheckedDelete, checkAll and mViewPager. The select-all path empties the
 * selection list before refilling it and refreshes the pager adapter only after the list is
 * complete, so the pages and the sliding panel see the finished selection.
 */
package com.fenmeria.activity.stockmanagement;

import android.view.View;
import android.widget.CompoundButton;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.StockModel;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;


public final class StockManagementCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    // Selects which of the fragment's check boxes this listener handles.
    public final int classId;
    /**
     * Fragment whose views, services and public fields every branch reads and writes directly.
     */
    public final StockManagementFragment fragment;

    public StockManagementCheckedChangeListener(StockManagementFragment fragment, int classId) {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int i = this.classId;
        StockManagementFragment stockManagementFragment = this.fragment;
        // Only 0 is handled on its own; every other classId, not just 1, falls to the select-all
        // branch.
        switch (i) {
            case 0:
                StockManagementFragment.logger.userAction("ACT\u0130VE BUTONUNA TIKLANDI");
                if (compoundButton.isChecked()) {
                    // Outside single mode the before and after quantities shown beside the field
                    // are also reset to 0, so a new amount starts from zero; in single mode those
                    // two views are left as they are.
                    if (!stockManagementFragment.operation.equals("single")) {
                        stockManagementFragment.tvlastStockQuantity.setText("0");
                        stockManagementFragment.tvcurrentStockQuantity.setText("0");
                    }
                    stockManagementFragment.txtStockQuantity.setText("0");
                    stockManagementFragment.lladdstock.setVisibility(View.VISIBLE);
                    return;
                }
                // INVISIBLE rather than GONE, so the hidden panel still takes up its space in the
                // layout.
                stockManagementFragment.lladdstock.setVisibility(View.INVISIBLE);
                return;
            default:
                LoggerUtil loggerUtil = StockManagementFragment.logger;
                loggerUtil.userAction("BUTUN URUNLER\u0130 SE\u00c7 BUTONUNA TIKLANDI");
                // On uncheck the selection is dropped only when selectedStockCheckedDelete is
                // false; when it is true the list is kept and the tag becomes MultiSelect, so the
                // update click still saves it as a multi-selection.
                if (!compoundButton.isChecked()) {
                    StockManagementFragment.checkAll = false;
                    if (!AppData.selectedStockCheckedDelete) {
                        AppData.selectedStockOperations.clear();
                        if (StockManagementFragment.mViewPager.getAdapter() != null) {
                            StockManagementFragment.mViewPager.getAdapter().notifyDataSetChanged();
                        }
                        stockManagementFragment.cleanScreen();
                        stockManagementFragment.chkBoxSelectAllItems.setTag("");
                        return;
                    }
                    stockManagementFragment.tag = "MultiSelect";
                    return;
                }
                // mLayout is enabled only when the screen is set up for a phone.
                if (ScreenOrientationManager.isScreenSetForPhone()) {
                    stockManagementFragment.mLayout.setEnabled(true);
                }
                StockManagementFragment.checkAll = true;
                // The sliding view is built and the list emptied before refilling, so the
                // selection holds only the current category's meals, each once.
                stockManagementFragment.createSlidingView();
                AppData.selectedStockOperations.clear();
                // CompoundButton calls its listener only when the state actually changes, so
                // setting an already checked box to true does not re-enter this branch.
                stockManagementFragment.chkBoxSelectAllItems.setChecked(true);
                try {
                    MealService mealService = stockManagementFragment.mealService;
                    // Meals are listed by the id of the category named in
                    // selectedMealCategoryName; if mealService is not a MealServiceImpl the cast
                    // throws and the catch below logs it.
                    long id = stockManagementFragment.mealCategoryService.getId(stockManagementFragment.selectedMealCategoryName);
                    for (Meal meal : ((MealServiceImpl) mealService).getMealList(id)) {
                        // An enabled value of 0 means inactive; any other value, for example 1 or
                        // 2, counts as active.
                        boolean isActive = meal.getEnabled() != 0;
                        // A null QR becomes "" and a null stock becomes 0 before the entry is
                        // built; a missing critical level stays missing.
                        if (meal.getMealQr() == null) {
                            meal.setMealQr("");
                        }
                        if (meal.getStockNumber() == null) {
                            meal.setStockNumber(0);
                        }
                        AppData.selectedStockOperations.add(new StockModel(meal, meal.getMealName(), meal.getPurchasePrice(), meal.getMealQr(), isActive, meal.getCriticalStockNumber(), meal.getStockNumber()));
                    }
                    // The tag and checkAll are set only after the loop finishes, so a failure
                    // partway through leaves the tag as it was.
                    stockManagementFragment.tag = "MultiSelect";
                    StockManagementFragment.checkAll = true;
                    if (StockManagementFragment.mViewPager.getAdapter() != null) {
                        StockManagementFragment.mViewPager.getAdapter().notifyDataSetChanged();
                    }
                    stockManagementFragment.openAllSelectedScreen(AppData.selectedStockOperations);
                    // The flag is reset only when the whole selection was built and opened.
                    AppData.selectedStockCheckedDelete = false;
                    return;
                } catch (Throwable th) {
                    loggerUtil.recordException("onCreateView", Util.getErrorMsg(th), th);
                    return;
                }
        }
    }
}
