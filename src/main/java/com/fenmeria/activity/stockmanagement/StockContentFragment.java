/*
 * Shows one stock tab. newInstance packs the tab title and colors into arguments. onCreateView
 * resolves the services, looks up the category id from the title, loads that category's meals,
 * then filters and sorts them for the current role before binding them through StockStatusAdapter.
 * The fragment registers itself as the sole search observer, and onDataChangedSearch copies
 * non-empty results into shared AppData state before asking the parent pager to refresh. The list
 * view is static, so the last fragment to create its view owns it.
 */
package com.fenmeria.activity.stockmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.adminObservers.AdminSearchObserver;
import com.fenmeria.adminObservers.AdminStockReverseObserver;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockContentFragment extends Fragment implements AdminSearchObserver {

    public ArrayList<Meal> tempList = new ArrayList<>();
    public long categoryId;
    public MealService mealService;
    public MealCategoryServiceImpl mealCategoryService;
    public StockHistoryServiceImpl stockHistoryService;

    /**
     * Static, so each onCreateView overwrites it, and StockItemClickListener reaches it through
     * the class.
     */
    public static ListView mListView;

    public static final Logger log = LoggerFactory.getLogger(StockContentFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(StockContentFragment.class);

    /**
     * If building the arguments throws, the error is logged and null is returned. The title stored
     * here is later used as the key for the category id lookup.
     */
    public static StockContentFragment newInstance(int position, int indicatorColor, CharSequence title) {
        StockContentFragment stockContentFragment = null;

        try {
            Bundle bundle = new Bundle();
            bundle.putCharSequence("title", title);
            bundle.putInt("indicator_color", indicatorColor);
            bundle.putInt("divider_color", -1);
            bundle.putInt("tabIndex", position);

            stockContentFragment = new StockContentFragment();
            stockContentFragment.setArguments(bundle);

        } catch (Throwable e) {
            log.error("newInstance2 error. " + e.getMessage());
        }

        return stockContentFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        log.info("AdminStockContentFragment -> onCreateView");
        mealService = ((DaggerAppComponent) AppData.mainApplication.component).getMealService();
        mealCategoryService = ((DaggerAppComponent) AppData.mainApplication.component).getMealCategoryService();
        stockHistoryService = ((DaggerAppComponent) AppData.mainApplication.component).getStockHistoryService();
        ((DaggerAppComponent) AppData.mainApplication.component).getOrderService();

        View view = layoutInflater.inflate(R.layout.fragment_stockmanagement1, viewGroup, false);
        mListView = view.findViewById(R.id.stockList);
        new StockManagementFragment();

        // Clearing first leaves this fragment as the only search observer, so search results reach
        // only the most recently created tab.
        AppData.mAdminSearchObserver.clear();
        AppData.mAdminSearchObserver.add(this);

        try {
            String categoryName = getArguments().getString("title");
            // The tab title doubles as the category name used for the lookup.
            categoryId = mealCategoryService.getId(categoryName);
            tempList.clear();

            // For the cash-register role, only meals with a stock number are kept. Other roles
            // take the service's list as returned.
            if (AppData.roleCode == Constants.RoleCode.CASH_REGISTER.getDescription()) {
                for (Meal meal : ((MealServiceImpl) mealService).getMealList(categoryId))
                    if (meal.getStockNumber() != null)
                        tempList.add(meal);

            } else
                tempList = ((MealServiceImpl) mealService).getMealList(categoryId);

            // Removing through the iterator avoids a ConcurrentModificationException while
            // dropping meals whose enabled flag is 0.
            for (ListIterator<Meal> iter = tempList.listIterator(); iter.hasNext(); ) {
                Meal meal = iter.next();
                if (meal.getEnabled() == 0)
                    iter.remove();
            }

            if (AppData.roleCode == Constants.RoleCode.CASH_REGISTER.getDescription()) {
                // Only the cash-register view is sorted, by meal name. Other
                // roles keep the service order.
                Collections.sort(tempList, (meal1, meal2) -> meal1.getMealName().compareTo(meal2.getMealName()));
            }

            StockStatusAdapter stockAdapter = new StockStatusAdapter(getActivity(), tempList, stockHistoryService);
            mListView.setAdapter(stockAdapter);

            // Each observer is called inside its own try block, so a failure is recorded and the
            // remaining observers still run.
            for (AdminStockReverseObserver adminStockReverseObserver : AppData.mAdminStockReverseObservers) {
                try {
                    adminStockReverseObserver.onDataChanged$6();
                } catch (Throwable e) {
                    logger.recordException("notifyObservers", Util.getErrorMsg(e), e);
                }
            }

        } catch (Throwable t) {
            // Any failure while loading skips the adapter binding, and the error is logged and
            // shown to the user.
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(t, getActivity()));
        }

        mListView.setOnItemClickListener((parent, row, position, id) -> {
            log.info("AdminStockContentFragment -> onCreateView -> mListView.setOnItemClickListener");
            ((ListView) parent).setSelector(R.drawable.selection_effect);
        });

        return view;
    }

    @Override
    public final void onDataChangedSearch(List list) {
        // Empty results are ignored, so the previously searched list stays in place.
        if (((ArrayList<Meal>) list).size() > 0) {
            AppData.searchedStockMealList.clear();
            AppData.searchedStockMealList.addAll(list);

            // The pager's adapter is told to refresh so its pages can pick up the new shared list.
            StockManagementFragment.mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

}
