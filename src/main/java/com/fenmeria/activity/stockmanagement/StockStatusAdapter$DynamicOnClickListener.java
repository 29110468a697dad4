/*
 * Handles clicks on one stock-management row and on its checkbox, each listener built for a single
 * meal and row view. A row tap sets or clears the adapter's selectedMealName highlight and
 * redraws. A checkbox tap adds or removes a StockModel for the meal in
 * AppData.selectedStockOperations, sets AppData.selectedStockCheckedDelete, and tells the
 * adapter's observers which selection state now holds. All state lives in adapter fields and
 * AppData statics, so every listener in the list works on one shared selection.
 */
package com.fenmeria.activity.stockmanagement;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.StockModel;
import com.fenmeria.util.Util;

import java.util.List;

@SuppressWarnings("nls")
public final class StockStatusAdapter$DynamicOnClickListener implements View.OnClickListener {

    public final StockStatusAdapter adapter;

	public final int viewId;

	public final Meal meal;
	/**
	 * Row view the listener was built with; the meal-name text and the checkbox are read from it
	 * rather than from the clicked view.
	 */
	public final View targetConvertView;

	public StockStatusAdapter$DynamicOnClickListener(StockStatusAdapter adapter,
			final View view, final Meal SelectedItem, final int id) {
    	this.adapter = adapter;
		viewId = id;
		meal = SelectedItem;
		targetConvertView = view;
	}

	@Override
	public final void onClick(final View clicked) {
        final List mealList = adapter.mealList;

        StockStatusAdapter.log.info("AdminStockAdapter->  DynamicOnClickListener -> onClick");
		if (clicked.getId() == R.id.primary_target_stock) {
			try {
				TextView viewMealName = null;
				viewMealName = targetConvertView.findViewById(R.id.tvMealName);
				if (viewId == R.id.primary_target_stock) {
					// While any checkbox selection exists, a row tap only drops the single-meal
					// highlight, so the two kinds of selection are not shown at once.
					if (AppData.selectedStockOperations.size() > 0) {

						adapter.selectedMealName = null;
						adapter.notifyDataSetChanged();
					} else {
						if (AppData.roleCode == Constants.RoleCode.CASH_REGISTER.getDescription()) 
							return;
						// The name is read from the row's text, and getView highlights every row
						// whose meal name equals it, so meals sharing a name are highlighted
						// together.
						adapter.selectedMealName = viewMealName.getText().toString();
                        adapter.notifyDataSetChanged();
                        adapter.notifyObservers(meal, adapter.selectedMealList,
								Constants.StockOperaiton.SELECTED.getDescription());
					}
				}
			} catch (final Throwable e) {
                StockStatusAdapter.log.error("onClick error. " +
                        Util.getErrorAndShowMsg(e, (Activity) adapter.context));
            }
		} else if (clicked.getId() == R.id.checkBoxSelectedItem) {
            // The click arrives after the checkbox has toggled, so isChecked already holds the new
            // state; findViewById with the view's own id returns the checkbox itself.
            CheckBox checkBox = clicked.findViewById(R.id.checkBoxSelectedItem);
            if (!checkBox.isChecked()) {
                // Removes only the first entry whose stock name equals the meal name; the break
                // ends the loop right after removal, before the iterator can see the changed list.
                for (final StockModel stockModel : AppData.selectedStockOperations) {
                    if (stockModel.getStockName().equals(meal.getMealName())) {
                        AppData.selectedStockOperations.remove(stockModel);
                        break;
                    }
                }
                // An empty selection sends CLEAR with the delete flag off; one or more remaining
                // entries send MULTI_SELECTED with the flag on.
                if (AppData.selectedStockOperations.size() == 0) {
                    AppData.selectedStockCheckedDelete = false;
                    adapter.notifyObservers(meal, AppData.selectedStockOperations, Constants.StockOperaiton.CLEAR.getDescription());
                } else {
                    AppData.selectedStockCheckedDelete = true;
                    adapter.notifyObservers(meal, AppData.selectedStockOperations, Constants.StockOperaiton.MULTI_SELECTED.getDescription());
                }
            } else {
                StockStatusAdapter.log.info("AdminStockAdapter->  mHolder.checkBox.setOnCheckedChangeListener -> Checked");
                checkBox = targetConvertView.findViewById(R.id.checkBoxSelectedItem);
                final LinearLayout primaryRow = targetConvertView
                        .findViewById(R.id.primary_target_stock);
                StockStatusAdapter.log.info("AdminStockAdapter->  mHolder.checkBox.setOnCheckedChangeListener -> Unchecked");

                // A null stock is written back to the meal as 0, so the Meal object itself
                // changes.
                if (meal.getStockNumber() == null) {
                    meal.setStockNumber(0);
                }
                boolean status = true;
                if (meal.getStockNumber() == 0) {
                    status = false;
                }
                AppData.selectedStockOperations.add(new StockModel(meal, meal.getMealName(), meal.getPurchasePrice(), meal.getMealQr(), status, meal.getCriticalStockNumber(), meal.getStockNumber()));
                // With three meals listed, the third checked item gives 3 == 3, so
                // ALL_MULTI_SELECTED is sent with the flag off. The first or second sends
                // MULTI_SELECTED, sets the flag and clears the highlight. A count above the list
                // size, as when one meal was added twice, matches neither branch.
                if (AppData.selectedStockOperations.size() == mealList.size()) {
                    AppData.selectedStockCheckedDelete = false;
                    adapter.notifyObservers(meal, AppData.selectedStockOperations, Constants.StockOperaiton.ALL_MULTI_SELECTED.getDescription());
                    adapter.notifyDataSetChanged();
                } else if (AppData.selectedStockOperations.size() < mealList.size() && AppData.selectedStockOperations.size() != 0) {
                    AppData.selectedStockCheckedDelete = true;
                    adapter.notifyObservers(meal, AppData.selectedStockOperations, Constants.StockOperaiton.MULTI_SELECTED.getDescription());
                    adapter.selectedMealName = null;
                    adapter.notifyDataSetChanged();
                }
            }
		}
	}
}
