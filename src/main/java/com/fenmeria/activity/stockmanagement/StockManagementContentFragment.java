/*
 * Builds one tab page of the stock-management pager. newInstance packs the tab's title, colours
 * and index into the arguments. onCreateView inflates the list and takes the meal, category and
 * stock-history services from the Dagger component. It then asks loadMeals for the rows and binds
 * them to StockStatusAdapter. Subclasses change only which meals are listed, by overriding
 * loadMeals, which may use the services set just before it is called.
 */
package com.fenmeria.activity.stockmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealService;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One stock-management tab page: every meal of the category named by the tab title, enabled or
 * not, in the management rows of StockStatusAdapter (checkboxes for the bulk stock update).
 */
public class StockManagementContentFragment extends Fragment {
    public static final Logger log = LoggerFactory.getLogger(StockManagementContentFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(StockManagementContentFragment.class);

    /** The list of the page created last; StockItemClickListener 1 marks its selection. */
    public static ListView mListView;

    public MealService mealService;
    public MealCategoryServiceImpl mealCategoryService;
    public StockHistoryServiceImpl stockHistoryService;
    public ArrayList<Meal> mealList = new ArrayList<>();

    public static StockManagementContentFragment newInstance(int position, int indicatorColor, CharSequence title) {
        StockManagementContentFragment fragment = new StockManagementContentFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("title", title);
        bundle.putInt("indicator_color", indicatorColor);
        bundle.putInt("divider_color", -1);
        bundle.putInt("tabIndex", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stockmanagement1, container, false);
        // The list is found outside the try block, so the click listener below is attached even
        // when loading fails and the list has no adapter.
        mListView = view.findViewById(R.id.stockList);
        try {
            // The cast expects the application component to be the generated DaggerAppComponent.
            // If it is not, or any service or query throws, the error is recorded and the page is
            // left empty.
            DaggerAppComponent component = (DaggerAppComponent) AppData.mainApplication.component;
            mealService = component.getMealService();
            mealCategoryService = component.getMealCategoryService();
            stockHistoryService = component.getStockHistoryService();
            // loadMeals runs only after the three services are set, because both implementations
            // query them.
            mealList = loadMeals();
            // The adapter also gets the stock-history service alongside the rows.
            mListView.setAdapter(new StockStatusAdapter(getActivity(), mealList, stockHistoryService));
        } catch (Throwable e) {
            logger.recordException("onCreateView", Util.getErrorMsg(e), e);
        }
        mListView.setOnItemClickListener(new StockItemClickListener(1));
        return view;
    }

    /** The meals this page lists: those of the category named by the "title" argument. */
    protected ArrayList<Meal> loadMeals() {
        // getArguments is checked first, so a page built without newInstance shows an empty list
        // instead of throwing.
        CharSequence title = getArguments() == null ? null : getArguments().getCharSequence("title");
        if (title == null) {
            return new ArrayList<>();
        }
        // The category name is turned into its id before the meals are asked for. The result is
        // put into a new ArrayList, which mealList then holds.
        return new ArrayList<>(mealService.getMealList(mealCategoryService.getId(title.toString())));
    }
}
