/*
 * Builds one tab page of an order list. The tab index stored by newInstance decides which order
 * states are fetched from yemekSepetiService; those orders are merged into one list and shown
 * through YemekSepetiOrdersAdapter. Tapping a row copies that order's fields into Intent extras
 * and opens YemekSepetiActiveOrderDetailActivity. The service fields are filled from the
 * application component inside onCreateView, so nothing that uses them may run before the view is
 * created. selectedActiveOrderId is static, so every page shares it, and each view creation resets
 * it.
 */
package com.fenmeria.yemeksepeti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.cashObserver.CashYSObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.services.MealCategoryService;
import com.fenmeria.services.MealService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PocketOrderService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.YemekSepetiService;
import com.fenmeria.util.Util;
import com.fenmeria.yemeksepeti.models.YS_Constants;
import com.fenmeria.yemeksepeti.models.YS_Message;

import java.util.ArrayList;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YemekSepetiSamplePagerItem extends Fragment {


    public static final Logger log = LoggerFactory.getLogger(YemekSepetiSamplePagerItem.class);
    /**
     * Despite the injection annotations, onCreateView overwrites all six service fields from
     * AppData.mainApplication's component each time the view is built.
     */
    @Inject
    public YemekSepetiService yemekSepetiService;
    @Inject
    public SettingsService settingsService;
    @Inject
    public MealService mealService;
    @Inject
    public OrderService orderService;
    @Inject
    public PocketOrderService pocketOrderService;
    @Inject
    public MealCategoryService mealCategoryService;
    /**
     * Shared by every page of this class; set back to -1 whenever any page builds its view.
     */
    public static int selectedActiveOrderId;

    /**
     * Packs the tab index, title and colour values into the argument bundle. Only tabIndex is read
     * back in this class, by onCreateView, where 0 selects New, Accepted and OnDelivery orders and
     * 1 selects Delivered, Rejected and Cancelled ones.
     */
    public static YemekSepetiSamplePagerItem newInstance(int receivedTabIndex, CharSequence title, int indicatorColor, int dividerColor) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("title", title);
        bundle.putInt("indicator_color", indicatorColor);
        bundle.putInt("divider_color", dividerColor);
        bundle.putInt("tabIndex", receivedTabIndex);




        YemekSepetiSamplePagerItem fragment = null;
        // If construction or setArguments throws, the error is logged and null is returned, so
        // callers get either a page with arguments or null.
        try {
            fragment =
                    new YemekSepetiSamplePagerItem();
            fragment.setArguments(bundle);
        } catch (Throwable t) {
            log.error("newInstance2 error. " + t, t);
        }
        return fragment;
    }

    /**
     * Clears the shared AppData.mCashYSObservers list before adding, so at most one observer is
     * held at a time; calling this twice leaves only the second observer.
     */
    public void registerObserver(CashYSObserver cashPaymentObserver) {

        AppData.mCashYSObservers.clear();
        AppData.mCashYSObservers.add(cashPaymentObserver);
    }


    /**
     * Empty public constructor; the framework recreates fragments through it, which is why the tab
     * index travels in the arguments bundle.
     */
    public YemekSepetiSamplePagerItem() {
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.info("YemekSepetiSamplePagerItem-> onCreateView");

        settingsService = AppData.mainApplication.getComponent().getSettingsService();
        mealService = AppData.mainApplication.getComponent().getMealService();
        orderService = AppData.mainApplication.getComponent().getOrderService();
        pocketOrderService = AppData.mainApplication.getComponent().getPocketOrderService();
        mealCategoryService = AppData.mainApplication.getComponent().getMealCategoryService();
        yemekSepetiService = AppData.mainApplication.getComponent().getYemekSepetiService();
        int tabIndex = 0;

        View rootView = inflater.inflate(R.layout.fragment_getir_yemeksepeti_container, container, false);
        ListView listViewOrders = rootView.findViewById(R.id.active_order_list);
        TextView txtNoOrder = (TextView) rootView.findViewById(R.id.txtnoorder);
        ImageView imgNoOrder = (ImageView) rootView.findViewById(R.id.imgNoOrder);

        // Shrinks the empty-state text only when the screen size is strictly above the limit; a
        // size equal to the limit keeps the layout's text size.
        if (AppData.screenSize > AppData.screenSizeLimit) {

            txtNoOrder.setTextSize(12);
        }
        // The list shows the llnoorder view whenever the adapter has no rows, including any tab
        // index other than 0 or 1, which leaves the list empty.
        listViewOrders.setEmptyView(rootView.findViewById(R.id.llnoorder));

        try {

            // getArguments() is null for a page not made through newInstance; the resulting
            // exception is caught below, and the view is returned without an adapter.
            tabIndex = getArguments().getInt("tabIndex");
            selectedActiveOrderId = -1;

            YemekSepetiOrdersAdapter adapter;
            ArrayList<YS_Message.Orders> ordersListItem = new ArrayList<YS_Message.Orders>();

            // Orders are appended state by state, so rows come out grouped: with 2 New and 3
            // Accepted orders, rows 0-1 are New and rows 2-4 Accepted, followed by OnDelivery
            // ones. A null ordersArrayList from any call makes addAll throw and ends setup in the
            // outer catch.
            if (tabIndex == 0) {
                ordersListItem.clear();
                ordersListItem.addAll(yemekSepetiService.getOrdersWithState(YS_Constants.OrderState.New.getDescription()).ordersArrayList);
                ordersListItem.addAll(yemekSepetiService.getOrdersWithState(YS_Constants.OrderState.Accepted.getDescription()).ordersArrayList);
                ordersListItem.addAll(yemekSepetiService.getOrdersWithState(YS_Constants.OrderState.OnDelivery.getDescription()).ordersArrayList);

            } else if (tabIndex == 1) {
                ordersListItem.clear();

                // Tab 1 fills the list the same way, in the order Delivered, then Rejected, then
                // Cancelled.
                ordersListItem.addAll(yemekSepetiService.getOrdersWithState(YS_Constants.OrderState.Delivered.getDescription()).ordersArrayList);
                ordersListItem.addAll(yemekSepetiService.getOrdersWithState(YS_Constants.OrderState.Rejected.getDescription()).ordersArrayList);
                ordersListItem.addAll(yemekSepetiService.getOrdersWithState(YS_Constants.OrderState.Cancelled.getDescription()).ordersArrayList);
            }

            adapter = new YemekSepetiOrdersAdapter(getActivity(), ordersListItem, yemekSepetiService);
            listViewOrders.setAdapter(adapter);


            // The clicked position indexes ordersListItem, the same list handed to the adapter, so
            // the extras belong to the tapped row. Any failure while building or starting the
            // intent is logged, and the tap does nothing.
            listViewOrders.setOnItemClickListener((parent, view, position, id) -> {
                try {

                    Intent intent = new Intent(this.getActivity(), YemekSepetiActiveOrderDetailActivity.class);


                    intent.putExtra("Id", ordersListItem.get(position).Id);
                    intent.putExtra("MessageId", ordersListItem.get(position).MessageId);
                    intent.putExtra("RestaurantName", ordersListItem.get(position).RestaurantName);
                    intent.putExtra("RestaurantCatalog", ordersListItem.get(position).RestaurantCatalog);
                    intent.putExtra("RestaurantCategory", ordersListItem.get(position).RestaurantCategory);
                    intent.putExtra("CustomerName", ordersListItem.get(position).CustomerName);
                    intent.putExtra("CustomerType", ordersListItem.get(position).CustomerType);
                    intent.putExtra("CustomerId", ordersListItem.get(position).CustomerId);
                    intent.putExtra("Address", ordersListItem.get(position).Address);
                    intent.putExtra("DeliveryTime", ordersListItem.get(position).DeliveryTime);
                    intent.putExtra("PaymentNote", ordersListItem.get(position).PaymentNote);
                    intent.putExtra("PaymentMethodId", ordersListItem.get(position).PaymentMethodId);
                    intent.putExtra("OrderNote", ordersListItem.get(position).OrderNote);
                    // This key starts lower-case, unlike the other extras, and its value is a
                    // double rather than a String.
                    intent.putExtra("orderTotal", ordersListItem.get(position).OrderTotal);
                    startActivity(intent);

                } catch (Throwable t) {
                    log.error("listViewOrders.setOnItemClickListener error. " + t, t);
                }

            });


        } catch (Throwable t) {
            // Util.getErrorAndShowMsg receives the throwable and the activity, and its result is
            // logged. rootView is still returned, so the page shows whatever was set up before the
            // failure.
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(t, getActivity()));

        }
        return rootView;

    }


    /**
     * Only defers to the superclass; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


}
