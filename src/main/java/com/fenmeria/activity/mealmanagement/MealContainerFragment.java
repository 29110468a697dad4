/*
 * Shows the products of one meal category as a page of the meal management pager, as a list or a
 * card grid depending on AppData.listOrCardMealFragment. On creation it gets services from the
 * app's Dagger component and maps the category title in its arguments to an id. It then loads that
 * category's products, or a copy of the shared search results while AppData.isSearching is set. It
 * makes its list adapter the only display-refresh observer and itself the only search observer in
 * AppData, so the page created last receives search results, which it appends to the shared list
 * before refreshing the pager.
 */
package com.fenmeria.activity.mealmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bupos.R;
import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.adminObservers.AdminSearchObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MealContainerFragment extends Fragment implements AdminSearchObserver {

    public static final Logger log = LoggerFactory.getLogger(MealContainerFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(MealContainerFragment.class);
    public MealCategoryServiceImpl mealCategoryService;
    public OrderService orderService;
    public ArrayList tempMealList = new ArrayList<>();
    public MealManagementListAdapter disadpt;
    public MealManagementCardAdapter cardAdapter;

    public MealContainerFragment() {
    }

    /**
     * Packs title, colors and tab index into the arguments bundle; onCreateView reads only the
     * title back. Returns null if building the bundle throws.
     */
    public static MealContainerFragment newInstance(int index, int indicatorColor, CharSequence title) {
        MealContainerFragment f = null;
        try {
            Bundle b = new Bundle();
            b.putCharSequence("title", title);
            b.putInt("indicator_color", indicatorColor);
            b.putInt("divider_color", -1);
            b.putInt("tabIndex", index);
            f = new MealContainerFragment();
            f.setArguments(b);
        } catch (Throwable e) {
            StringBuilder builder = new StringBuilder();
            builder.append("newInstance2 error. ").append(e.getMessage());
            log.info(builder.toString());

        }
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        log.info("AdminMealContentFragment -> onCreateView");

        AppComponent appComponent;
        appComponent = AppData.mainApplication.component;
        // Each lookup requires the component to exist; a null component throws here before any
        // view is built.
        Objects.requireNonNull(appComponent);
        mealCategoryService = ((DaggerAppComponent) appComponent).getMealCategoryService();
        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        ((DaggerAppComponent) appComponent).getUnitTypeService();

        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        ((DaggerAppComponent) appComponent).getMealService();
        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        ((DaggerAppComponent) appComponent).getPropertyService();
        appComponent = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent);
        orderService = ((DaggerAppComponent) appComponent).getOrderService();

        Bundle b = this.getArguments();
        // The title set by newInstance names the category whose id selects the products.
        String mealCat = b.getString("title");

        try {
            long id = mealCategoryService.getId(mealCat);
            // While searching, each page shows the products found.
            tempMealList = AppData.isSearching ? new ArrayList<>(AppData.searchedOrderProductList)
                    : ((OrderServiceImpl) orderService).getOrderProductsToManage(id);


            MealManagementListAdapter listAdapter = new MealManagementListAdapter(0);
            listAdapter.mContext = getActivity();
            listAdapter.mealList = tempMealList;
            new MealContainerFragment();

            // Clearing first leaves this page's list adapter as the only display-refresh observer,
            // replacing the adapter of any page created earlier.
            ArrayList<Object> tempArrayList = AppData.mAdminDisplayRefreshObserver;
            tempArrayList.clear();
            tempArrayList.add((Object) listAdapter);
            // -1 marks that no meal is selected yet.
            listAdapter.selectedMealpos = -1;
            disadpt = listAdapter;

            // Both adapters are given the same tempMealList, so list and card modes show the same
            // products.
            cardAdapter = new MealManagementCardAdapter(getActivity(), tempMealList);

        } catch (Throwable throwable) {
            // A failure while loading is logged and creation goes on to register the observer and
            // inflate the view.
            String msg = Util.getErrorMsg(throwable);
            logger.recordException("onCreateView", msg, throwable);

            logger.recordException("onCreateView", Util.getErrorMsg(throwable), throwable);

        }

        // Register this fragment as the only search observer
        new MealManagementFragment();
        ArrayList<AdminSearchObserver> tempObserverArrayList = AppData.mAdminSearchObserver;
        tempObserverArrayList.clear();
        tempObserverArrayList.add(this);


        // The layout follows the list-or-card setting; if the setting matches neither description,
        // nothing is inflated and null is returned.
        if (AppData.listOrCardMealFragment.equals(Constants.ListType.LIST.getDescription())) {
            view = inflater.inflate(R.layout.fragment_meal_fragment_container, container, false);
            ListView lstView = view.findViewById(R.id.Listi);
            lstView.setAdapter(disadpt);

        } else if (AppData.listOrCardMealFragment.equals(Constants.ListType.CARD.getDescription())) {
            view = inflater.inflate(R.layout.fragment_meal_fragment_container_cardview, container, false);
            GridView gridview = view.findViewById(R.id.gridview);
            gridview.setAdapter(cardAdapter);
            // Phones, or any screen not set for tablet, get 3 columns; tablets get 8, with columns
            // stretched to fill the width.
            if (!ScreenOrientationManager.isScreenSetForTablet || ScreenOrientationManager.isScreenSetForPhone()) {
                gridview.setNumColumns(3);
            } else {
                gridview.setNumColumns(8);
            }
            gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        }

        return view;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onDataChangedSearch(List _itemList) {
        ArrayList itemList = (ArrayList) _itemList;
        if (itemList.size() > 0) {
            ArrayList<OrderProduct> orderProductsList = new ArrayList<>();
            OrderProduct orderProduct;

            for (Meal temp : (ArrayList<Meal>) itemList) {
                orderProduct = new OrderProduct();
                orderProduct.object = temp;
                orderProduct.type = 1;
                orderProductsList.add(orderProduct);
            }

            AppData.searchedOrderProductList.addAll(orderProductsList);
            PagerAdapter productPagerAdapter = MealManagementFragment.mViewPager.getAdapter();
            // Throws if the pager has no adapter yet.
            Objects.requireNonNull(productPagerAdapter);
            productPagerAdapter.notifyDataSetChanged();
        }


    }
}
