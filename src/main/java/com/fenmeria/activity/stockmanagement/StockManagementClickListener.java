/*
 * Routes clicks from the stock management fragment's buttons and fields, chosen by classId, to
 * keyboard, focus, search, barcode and save actions. The main path is case 5. In single mode it
 * copies the form into stockMeal, checks the required fields, updates the meal in the local
 * database and adds a stock history entry. In multi-select mode it passes the whole selection to
 * operationAllMeals. The fragment's tag field picks the mode and is set elsewhere, for example by
 * the select-all check box listener, and the pager adapter is refreshed after each change to the
 * shared selection.
 */
package com.fenmeria.activity.stockmanagement;

import android.view.View;
import android.widget.Toast;

import com.bupos.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenmeria.activity.FormFieldHelper;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.StockActivationConfirmClickListener;
import com.fenmeria.activity.StockActivationCancelClickListener;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.StockHistoryModel;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.Date;

import jxl.biff.drawing.Chart;

import kotlin.ResultKt;

public final class StockManagementClickListener implements View.OnClickListener {
    // Selects which of the fragment's views this listener handles.
    public final int classId;
    /**
     * Fragment whose views, services and fields every case uses directly.
     */
    public final StockManagementFragment fragment;

    public StockManagementClickListener(StockManagementFragment fragment, int classId) {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        StockManagementFragment stockManagementFragment = this.fragment;
        switch (i) {
            // Closes the keyboard and then clicks the update button in code, so whatever listener
            // that button has runs as if the user had pressed it.
            case 0:
                stockManagementFragment.closeKeyboard();
                stockManagementFragment.btnUpdatStock.performClick();
                return;
            case 1:
                stockManagementFragment.closeKeyboard();
                return;
            case 2: {
                LoggerUtil loggerUtil = StockManagementFragment.logger;
                loggerUtil.userAction("Arama BUTONUNA TIKLANDI");
                // While isSearchOrSlide is set, the click only opens the search view, and no
                // search runs until a later click finds it cleared.
                if (stockManagementFragment.isSearchOrSlide) {
                    stockManagementFragment.openSearchView();
                    return;
                }
                try {
                    // An empty search box shows a toast and queries nothing.
                    if (StockManagementFragment.edtSearch.getText().toString().equals("")) {
                        Toast.makeText(stockManagementFragment.getContext(), LoginActivity.getStringResources().getString(R.string.MealManagement_Toast1), Toast.LENGTH_SHORT).show();
                    } else {
                        // searchedMealList is emptied before every search; the query passes the
                        // mode string "Barcode", and the search dialog opens for the typed text
                        // only when no meal matches.
                        AppData.searchedMealList.clear();
                        MealService mealService = stockManagementFragment.mealService;
                        String searchText = StockManagementFragment.edtSearch.getText().toString();
                        if (((MealServiceImpl) mealService).getMealFromSearch(searchText, "Barcode").size() < 1) {
                            stockManagementFragment.showSearchDialog(StockManagementFragment.edtSearch.getText().toString());
                        }
                    }
                } catch (Throwable th) {
                    // A failed search is logged under the onCreateView label and the click ends
                    // without further action.
                    loggerUtil.recordException("onCreateView", Util.getErrorMsg(th), th);
                }
                return;
            }
            case 3:
                StockManagementFragment.logger.userAction("Arama iptal BUTONUNA TIKLANDI");
                // Cancel refreshes the pager and rebuilds the sliding view; the search text itself
                // is not cleared here.
                if (StockManagementFragment.mViewPager.getAdapter() != null) {
                    StockManagementFragment.mViewPager.getAdapter().notifyDataSetChanged();
                }
                stockManagementFragment.createSlidingView();
                return;
            case 4:
                // isSearchOpen stops later clicks from opening the search view again; this
                // listener only ever sets it to true.
                if (!stockManagementFragment.isSearchOpen) {
                    stockManagementFragment.isSearchOpen = true;
                    stockManagementFragment.openSearchView();
                }
                return;
            case 5: {
                // Used when tvlastStockQuantity is empty, so the history entry then records 0.
                String defaultQuantity = "0";
                LoggerUtil loggerUtil = StockManagementFragment.logger;
                loggerUtil.userAction("Update TIKLANDI");
                // tag picks the mode: Single saves the one meal shown in the form, MultiSelect
                // saves the whole selection, and any other tag makes the click do nothing.
                if (stockManagementFragment.tag.equals("Single")) {
                    StockManagementFragment.log.info("AdminStockFragment->  OnCreateView -> btnUpdatStock.setOnClickListener -> Single");
                    // Each field's value is taken when hasText reports false; for the two required
                    // fields a true result shows an error resource and sets that field's missing
                    // flag to 1.
                    if (!FormFieldHelper.hasText(stockManagementFragment.txtQrCodeStock, "")) {
                        stockManagementFragment.stockMeal.setMealQr(stockManagementFragment.txtQrCodeStock.getText().toString());
                    }
                    int stockQuantityMissing;
                    // The stored stock comes from tvlastStockQuantity, which the quantity watcher
                    // fills with the computed result, and not from the typed amount; an empty
                    // result leaves stockNumber unchanged.
                    if (!FormFieldHelper.hasText(stockManagementFragment.txtStockQuantity, "")) {
                        if (!stockManagementFragment.tvlastStockQuantity.getText().toString().equals("")) {
                            stockManagementFragment.stockMeal.setStockNumber(Integer.valueOf(stockManagementFragment.tvlastStockQuantity.getText().toString()));
                        }
                        stockQuantityMissing = 0;
                    } else {
                        FormFieldHelper.setErrorResource(stockManagementFragment.txtStockQuantity, R.string.stock2);
                        stockQuantityMissing = 1;
                    }
                    int criticalQuantityMissing;
                    if (!FormFieldHelper.hasText(stockManagementFragment.txtCriticalStockQuantity, "")) {
                        stockManagementFragment.stockMeal.setCriticalStockNumber(Integer.valueOf(stockManagementFragment.txtCriticalStockQuantity.getText().toString()));
                        criticalQuantityMissing = 0;
                    } else {
                        FormFieldHelper.setErrorResource(stockManagementFragment.txtCriticalStockQuantity, R.string.stock3);
                        criticalQuantityMissing = 1;
                    }
                    // The purchase price is optional: it is parsed as a double when present, and
                    // no error is shown when it is missing.
                    if (!FormFieldHelper.hasText(stockManagementFragment.txtMealPurchasePriceStock, "")) {
                        stockManagementFragment.stockMeal.setPurchasePrice(Double.parseDouble(stockManagementFragment.txtMealPurchasePriceStock.getText().toString()));
                    }
                    // An inactive stock overrides the quantity set above with 0.
                    if (!stockManagementFragment.chkStockActive.isChecked()) {
                        stockManagementFragment.stockMeal.setStockNumber(0);
                    }
                    // The alert flag is stored as 1 when cbcStockAlert is checked and 0 otherwise.
                    if (!stockManagementFragment.cbcStockAlert.isChecked()) {
                        stockManagementFragment.stockMeal.setStockAlert(0);
                    } else {
                        stockManagementFragment.stockMeal.setStockAlert(1);
                    }
                    // Nothing is saved unless both the quantity and the critical level are
                    // present; the error markers stay on the empty fields.
                    if (stockQuantityMissing == 0 && criticalQuantityMissing == 0) {
                        try {
                            // Only the exact text "0" leads to the prompt; "00" or "-0" goes
                            // straight to saving.
                            if (stockManagementFragment.txtStockQuantity.getText().toString().equals("0") && stockManagementFragment.chkStockActive.isChecked()) {
                                // A zero quantity with active stock asks the user before going on.
                                stockManagementFragment.chkStockActive.setChecked(false);
                                // The dialog's listeners receive codes 13 and 10; nothing is
                                // stored in this branch before the user answers.
                                new MaterialAlertDialogBuilder(stockManagementFragment.requireActivity(), R.style.AlertDialogTheme)
                                        .setTitle(stockManagementFragment.getString(R.string.warning))
                                        .setMessage(stockManagementFragment.getString(R.string.Stock_activation_prompt))
                                        .setPositiveButton(stockManagementFragment.getString(R.string.vtd_dialog_ok), new StockActivationConfirmClickListener(stockManagementFragment, 13))
                                        .setNegativeButton(stockManagementFragment.getString(R.string.vtd_dialog_cancel), new StockActivationCancelClickListener(10))
                                        .show();
                            } else {
                                MealService mealService = stockManagementFragment.mealService;
                                Meal stockMeal = stockManagementFragment.stockMeal;
                                // The same LOCALDB action is used for both the meal update and the
                                // history insert.
                                Constants.DataOperationAction action = Constants.DataOperationAction.LOCALDB;
                                ((MealServiceImpl) mealService).update(stockMeal, action.getAction());
                                loggerUtil.userAction("STOK GUNCELLEME (TEKLI) -> Urun ID: " + stockManagementFragment.stockMeal.getId());
                                String lastQuantity = stockManagementFragment.tvlastStockQuantity.getText().toString();
                                // For example, a result of "15" records 15 in the history, and an
                                // empty result records 0.
                                String quantity = !lastQuantity.equals("") ? lastQuantity : defaultQuantity;
                                // The history entry is given the id -1L and the current time.
                                stockManagementFragment.stockHistoryService.insert(new StockHistoryModel(-1L, stockManagementFragment.stockMeal.getId(), ResultKt.safetyParseInt(quantity), new Date(System.currentTimeMillis())), action.getAction());
                                Toast.makeText(stockManagementFragment.getActivity(), LoginActivity.getStringResources().getString(R.string.StockManagement_Toast1), Toast.LENGTH_SHORT).show();
                                if (StockManagementFragment.mViewPager.getAdapter() != null) {
                                    StockManagementFragment.mViewPager.getAdapter().notifyDataSetChanged();
                                }
                                // After a successful save the form is cleared and the search text
                                // emptied.
                                stockManagementFragment.cleanScreen();
                                StockManagementFragment.edtSearch.setText("");
                            }
                        } catch (Throwable th) {
                            // The meal update runs before the history insert, so a failed insert
                            // is logged but leaves the meal already updated and the form not
                            // cleared.
                            loggerUtil.recordException("onCreateView", Util.getErrorMsg(th), th);
                        }
                    }
                } else if (stockManagementFragment.tag.equals("MultiSelect")) {
                    loggerUtil.userAction("STOK GUNCELLEME (COKLU) -> Urun Sayisi: " + AppData.selectedStockOperations.size());
                    try {
                        // UPDATEALLSTOCKMEALS is the same code StockManagementHandler acts on when
                        // it saves the pending stock, resets the screen and dismisses the progress
                        // dialog.
                        stockManagementFragment.operationAllMeals(Constants.ProgressType.UPDATEALLSTOCKMEALS.getCode());
                    } catch (Throwable th) {
                        loggerUtil.recordException("onCreateView", Util.getErrorMsg(th), th);
                    }
                }
                return;
            }
            case 6:
                StockManagementFragment.logger.userAction("Geri Butonuna TIKLANDI");
                // Back clears the selection first, so cleanScreen and the pager refresh both see
                // it empty.
                AppData.selectedStockOperations.clear();
                stockManagementFragment.cleanScreen();
                if (StockManagementFragment.mViewPager.getAdapter() != null) {
                    StockManagementFragment.mViewPager.getAdapter().notifyDataSetChanged();
                }
                return;
            // Cases 7, 15 to 18 and 20 only move focus to a form field, and cases 1, 8 and 11 to
            // 14 only close the keyboard.
            case 7:
                stockManagementFragment.cbcStockAlert.requestFocus();
                return;
            case 8:
                stockManagementFragment.closeKeyboard();
                return;
            case 9:
                StockManagementFragment.logger.userAction("STOK management active Butonuna TIKLANDI");
                // Makes the box activated and fully opaque (alpha 1.0) without changing its
                // checked state.
                stockManagementFragment.chkStockActive.setActivated(true);
                stockManagementFragment.chkStockActive.setAlpha(1.0F);
                return;
            case 10:
                StockManagementFragment.logger.userAction("KR\u0130T\u0130K STOK SEV\u0130YES\u0130 management active Butonuna TIKLANDI");
                stockManagementFragment.cbcStockAlert.setActivated(true);
                stockManagementFragment.cbcStockAlert.setAlpha(1.0F);
                return;
            case 11:
                stockManagementFragment.closeKeyboard();
                return;
            case 12:
                stockManagementFragment.closeKeyboard();
                return;
            case 13:
                stockManagementFragment.closeKeyboard();
                return;
            case 14:
                stockManagementFragment.closeKeyboard();
                return;
            case 15:
                stockManagementFragment.txtQrCodeStock.requestFocus();
                return;
            case 16:
                stockManagementFragment.txtMealPurchasePriceStock.requestFocus();
                return;
            case 17:
                stockManagementFragment.chkStockActive.requestFocus();
                return;
            case 18:
                stockManagementFragment.txtCriticalStockQuantity.requestFocus();
                return;
            case 19:
                // Closes the keyboard through Chart with the host activity, rather than through
                // the fragment's own closeKeyboard.
                Chart.closeKeyboard(stockManagementFragment.getActivity());
                return;
            case 20:
                stockManagementFragment.txtStockQuantity.requestFocus();
                return;
            case 21:
                stockManagementFragment.printBarcode();
                return;
            case 22:
                stockManagementFragment.scanBarcode();
                return;
            case 23:
                stockManagementFragment.printBarcode();
                return;
            // 21 and 23 both print, while 22 and any classId not matched above, including negative
            // ids and ids over 23, scan a barcode.
            default:
                stockManagementFragment.scanBarcode();
                return;
        }
    }
}
