/*
 * Builds one tab page of the active-orders screen: a fragment that loads orders for its tab index,
 * sorts them by the globally chosen AppData.sortingType, and shows them in a ListView through an
 * ActiveOrdersAdapter. newInstance packs the tab index into the fragment arguments, and
 * onCreateView reads it back, picks services from the application component and chooses a loading
 * path by build flavor. For the REPOS, REPOS_PLAY_STORE and WAITER flavors the service does the
 * sorting; for every other flavor the page loads orders and then sorts or reverses them with the
 * comparators declared at the bottom. The orders field and the static selectedActiveOrderId are
 * the state shared with the rest of the screen.
 */
package com.fenmeria.activity.activeorders;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bupos.BuildConfig;
import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cashObserver.CashActiveObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.PocketOrderServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kotlin.math.MathKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveOrderSamplePagerItem extends Fragment {

    public static final Logger log = LoggerFactory.getLogger(ActiveOrderSamplePagerItem.class);
    /**
     * Holds the list handed to the adapter; the REPOS-family branch replaces it with a new list,
     * while the other branch clears and refills the same instance.
     */
    public ArrayList<Order> orders = new ArrayList<>();
    /**
     * Static, so it is shared by every tab instance, and each onCreateView resets it to -1.
     */
    public static int selectedActiveOrderId;
    public SettingsService settingsService;
    public OrderService orderService;
    public PocketOrderServiceImpl pocketOrderService;
    public UserService userService;
    public ActiveOrdersAdapter activeOrdersAdapter;
    public static final LoggerUtil logger = new LoggerUtil(ActiveOrderSamplePagerItem.class);

    /**
     * Returns null if building the Bundle or fragment throws, so callers receive either a fully
     * armed fragment or null; of the keys stored, only tabIndex is read back in this class.
     */
    public static ActiveOrderSamplePagerItem newInstance(int tabIndex, int color, CharSequence cs) {
        ActiveOrderSamplePagerItem fragment = null;
        try {
            Bundle args = new Bundle();
            args.putCharSequence("title", cs);
            args.putInt("indicator_color", color);
            args.putInt("divider_color", -1);
            args.putInt("tabIndex", tabIndex);

            fragment = new ActiveOrderSamplePagerItem();
            fragment.setArguments(args);
        } catch (final Throwable ex) {
            log.error("newInstance2 error. " + ex);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        log.info("ActiveOrderSamplePagerItem-> onCreateView");
        settingsService = AppData.mainApplication.component.getSettingsService();
        AppData.mainApplication.component.getMealService();
        orderService = AppData.mainApplication.component.getOrderService();
        pocketOrderService = AppData.mainApplication.component.getPocketOrderService();
        AppData.mainApplication.component.getMealCategoryService();
        userService = AppData.mainApplication.component.getUserService();
        View llnoorder;
        TextView txtnoorder;
        ImageView imgnoorder;
        ListView activeOrderListView;

        View v = inflater.inflate(R.layout.fragment_active_orders_container, container, false);

        activeOrderListView =  v.findViewById(R.id.active_order_list);
        txtnoorder = v.findViewById(R.id.txtnoorder);
        imgnoorder = v.findViewById(R.id.imgNoOrder);

        // Tablet layouts use a smaller empty-state caption.
        if (ScreenOrientationManager.isScreenSetForTablet) {
            txtnoorder.setTextSize(12f);
        }

        if(BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                || BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS.getDescription())
                || BuildConfig.FLAVOR.equals(Constants.FlavorType.REMOTE.getDescription())){
            // Clearing the background resource leaves only the drawable set on the next line
            // visible in the empty-state image.
            imgnoorder.setBackgroundResource(0);
            Resources stringResources = LoginActivity.getStringResources();
            imgnoorder.setImageDrawable(ResourcesCompat.getDrawable(stringResources, R.drawable.empty_box, MathKt.get().getTheme()));
            txtnoorder.setText(stringResources.getString(R.string.noordermarketpos));
        }

        llnoorder=v.findViewById(R.id.llnoorder);
        // The ListView swaps itself for this empty-state layout whenever the adapter has zero
        // items, so no separate empty check is needed below.
        activeOrderListView.setEmptyView(llnoorder);
        try {
            // A missing arguments Bundle throws here and lands in the catch below, which logs it
            // and still returns the inflated view with no adapter set.
            final int tabIndex = this.getArguments().getInt("tabIndex");

            selectedActiveOrderId = -1;
            if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS.getDescription())
                    || BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())
                    || BuildConfig.FLAVOR.equals(Constants.FlavorType.WAITER.getDescription())) { //repos -------

                // Each sort code is passed straight to getOrderListRepos, so ordering comes from
                // the service; if sortingType matches none of the eight codes, orders keeps
                // whatever it held before.
                if (AppData.sortingType == Constants.SortingType.TIME_INC.getCode()) {
                    orders = new ArrayList<>();
                    // For the two time sorts, a null max date leaves orders as a fresh empty list,
                    // so the empty view is shown.
                    Date maxDate = ((OrderServiceImpl)orderService).getMaxDate();
                    if (maxDate != null) {
                        // Moves the returned Date object itself one second later, e.g.
                        // 12:00:00.000 becomes 12:00:01.000, before it is used as the bound.
                        maxDate.setTime(maxDate.getTime() + 1000);
                        ArrayList<Order> orderList = ((OrderServiceImpl)orderService).getOrderListRepos(tabIndex, maxDate, Constants.SortingType.TIME_INC.getCode());
                        orders.addAll(orderList);
                    }
                } else if (AppData.sortingType == Constants.SortingType.TIME_DEC.getCode()) {
                    orders = new ArrayList<>();
                    Date maxDate = ((OrderServiceImpl)orderService).getMaxDate();
                    if (maxDate != null) {
                        maxDate.setTime(maxDate.getTime() + 1000);
                        ArrayList<Order> orderList = ((OrderServiceImpl)orderService).getOrderListRepos(tabIndex, maxDate, Constants.SortingType.TIME_DEC.getCode());
                        orders.addAll(orderList);
                    }
                } else if (AppData.sortingType == Constants.SortingType.ORDERSTATE_INC.getCode()) {
                    orders = new ArrayList<>();
                    ArrayList<Order> orderList = ((OrderServiceImpl)orderService).getOrderListRepos(tabIndex, null, Constants.SortingType.ORDERSTATE_INC.getCode());
                    orders.addAll(orderList);
                } else if (AppData.sortingType == Constants.SortingType.ORDERSTATE_DEC.getCode()) {
                    orders = new ArrayList<>();
                    ArrayList<Order> orderList = ((OrderServiceImpl)orderService).getOrderListRepos(tabIndex, null, Constants.SortingType.ORDERSTATE_DEC.getCode());
                    orders.addAll(orderList);
                } else if (AppData.sortingType == Constants.SortingType.AMOUNT_INC.getCode()) {
                    orders = new ArrayList<>();
                    ArrayList<Order> orderList = ((OrderServiceImpl)orderService).getOrderListRepos(tabIndex, null, Constants.SortingType.AMOUNT_INC.getCode());
                    orders.addAll(orderList);
                } else if (AppData.sortingType == Constants.SortingType.AMOUNT_DEC.getCode()) {
                    orders = new ArrayList<>();
                    ArrayList<Order> orderList = ((OrderServiceImpl)orderService).getOrderListRepos(tabIndex, null, Constants.SortingType.AMOUNT_DEC.getCode());
                    orders.addAll(orderList);
                } else if (AppData.sortingType == Constants.SortingType.ORDERNO_INC.getCode()) {
                    orders = new ArrayList<>();
                    ArrayList<Order> orderList = ((OrderServiceImpl)orderService).getOrderListRepos(tabIndex, null, Constants.SortingType.ORDERNO_INC.getCode());
                    orders.addAll(orderList);
                } else if (AppData.sortingType == Constants.SortingType.ORDERNO_DEC.getCode()) {
                    orders = new ArrayList<>();
                    ArrayList<Order> orderList = ((OrderServiceImpl)orderService).getOrderListRepos(tabIndex, null, Constants.SortingType.ORDERNO_DEC.getCode());
                    orders.addAll(orderList);
                }

                if(BuildConfig.FLAVOR.equals(Constants.FlavorType.WAITER.getDescription())){
                    // A waiter without the right to review other users' orders keeps only orders
                    // whose user history resolves to the logged-in user's id; one history lookup
                    // is made per order.
                    if(!userService.isUserAuthorized(Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.getCode(), AppData.user.getId())) {
                        ArrayList<Order> ordersListNotFiltered = orders;
                        ArrayList<Order> ordersListFiltered = new ArrayList<>();
                        for (Order order : ordersListNotFiltered) {
                            long userId = userService.getUserHistoryWithHID(order.getUserHistoryId()).getUserId();
                            if(userId==AppData.user.getId()){
                                ordersListFiltered.add(order);
                            }
                        }
                        orders = new ArrayList<>();
                        orders.addAll(ordersListFiltered);
                        // The adapter gets the filtered list itself, while orders holds a separate
                        // copy with the same elements, so later changes to one list are not seen
                        // in the other.
                        activeOrdersAdapter = new ActiveOrdersAdapter(getActivity(), ordersListFiltered, orderService);
                    }
                    else{
                        activeOrdersAdapter = new ActiveOrdersAdapter(getActivity(), orders, orderService);
                    }
                }else{
                    activeOrdersAdapter = new ActiveOrdersAdapter(getActivity(), orders, orderService);
                }
                activeOrderListView.setAdapter(activeOrdersAdapter);
            } else{
                // Clearing instead of reallocating keeps the same list object, so any holder of a
                // reference to orders sees the reload.
                orders.clear();
                if (AppData.sortingType == Constants.SortingType.TIME_INC.getCode() || AppData.sortingType == Constants.SortingType.TIME_DEC.getCode()) {
                    // The saved order count is passed to getOrderList increased by one, together
                    // with the completion time of the newest order.
                    long orderCount = settingsService.getOrderCount();
                    Order maxOrderDate = orderService.getMaxOrderDate();
                    // The newest order is placed first by hand: tab 0 always takes it, tab 1 takes
                    // it when its only payment is cash, tab 2 when its only payment is not cash,
                    // and tab 3 when it has zero or several payments and is not deleted.
                    if (maxOrderDate.getId() > 0) {
                        if(tabIndex == 0) {
                            orders.add(maxOrderDate);
                        }
                        else{
                            List<Order.Payment> paymentList=maxOrderDate.getPaymentList();
                            // For example, an order with one card payment lands only on tab 2, and
                            // one with a cash and a card payment only on tab 3.
                            if(paymentList.size()==1){
                                if(paymentList.get(0).getPaymentTypeCode() == Constants.PaymentTypeCode.CASH.getCode()) {
                                    if (tabIndex==1) {
                                        orders.add(maxOrderDate);
                                    }
                                }else{
                                    if(tabIndex==2) {
                                        orders.add(maxOrderDate);
                                    }
                                }
                            }else{
                                if(tabIndex==3){
                                    if(maxOrderDate.getOrderState()!=Constants.OrderState.DELETED.getCode()) {
                                        orders.add(maxOrderDate);
                                    }
                                }
                            }
                        }
                    }
                    // The test here is non-zero rather than positive, so an order with a negative
                    // id still triggers the list load but was not added above.
                    if (maxOrderDate.getId() != 0) {
                        ArrayList<Order> orderList = orderService.getOrderList(orderCount + 1, tabIndex, Constants.OrderSortType.DURATION.getCode(), maxOrderDate.getCompleted());
                        orders.addAll(orderList);
                        if (AppData.sortingType == Constants.SortingType.TIME_DEC.getCode()) {
                            // Reversal covers the whole list, including the newest order added
                            // first, which therefore ends up last.
                            Collections.reverse(orders);
                        }
                    }
                } else if (AppData.sortingType == Constants.SortingType.ORDERSTATE_INC.getCode() || AppData.sortingType == Constants.SortingType.ORDERSTATE_DEC.getCode()) {
                    ArrayList<Order> orderList = orderService.getOrderList(tabIndex);
                    orders.addAll(orderList);
                    // Collections.sort is stable, so orders with equal state keep the service
                    // order; reversing afterwards flips both the state order and the order of
                    // those ties.
                    Collections.sort(orders, ORDER_SMART);
                    if (AppData.sortingType == Constants.SortingType.ORDERSTATE_DEC.getCode()) {
                        Collections.reverse(orders);
                    }
                } else if (AppData.sortingType == Constants.SortingType.AMOUNT_INC.getCode() || AppData.sortingType == Constants.SortingType.AMOUNT_DEC.getCode()) {
                    ArrayList<Order> orderList = orderService.getOrderList(tabIndex);
                    orders.addAll(orderList);
                    Collections.sort(orders, ORDER_BY_TOTAL_AMOUNT);
                    if (AppData.sortingType == Constants.SortingType.AMOUNT_DEC.getCode()) {
                        Collections.reverse(orders);
                    }
                } else if (AppData.sortingType == Constants.SortingType.ORDERNO_INC.getCode() || AppData.sortingType == Constants.SortingType.ORDERNO_DEC.getCode()) {
                    ArrayList<Order> orderList = orderService.getOrderList(tabIndex);
                    orders.addAll(orderList);
                    Collections.sort(orders, ORDER_ID);
                    if (AppData.sortingType == Constants.SortingType.ORDERNO_DEC.getCode()) {
                        Collections.reverse(orders);
                    }
                }
                // All non-REPOS flavors share one adapter setup regardless of which sort branch
                // ran.
                activeOrdersAdapter = new ActiveOrdersAdapter(getActivity(), orders, orderService);
                activeOrderListView.setAdapter(activeOrdersAdapter);
            }

            activeOrderListView.setOnItemClickListener((parent, view, position, id) -> {
                // Only the clicked position is forwarded; selection state lives in the adapter.
                activeOrdersAdapter.selectOrder(position);
            });
        } catch (final Throwable ex) {
            // Any failure during loading is logged with the message returned by
            // Util.getErrorAndShowMsg, and the view is returned anyway, so the page still shows,
            // possibly with the empty view.
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(ex, getActivity()));
        }

        return v;
    }

    /**
     * Sorts orders by total amount
     */
    public static final Comparator<Order> ORDER_BY_TOTAL_AMOUNT = (Order o1, Order o2) -> {
        // Double.compare gives a total order on the amounts, so sorting yields ascending total;
        // the descending option is produced by reversing afterwards.
        double no1 = o1.getTotalAmount();
        double no2 = o2.getTotalAmount();
        return Double.compare(no1, no2);
    };

    /**
     * Orders ascend by numeric order-state code, e.g. state 1 sorts before state 3 because 1 - 3
     * is negative.
     */
    public static final Comparator<Order> ORDER_SMART = (Order o1, Order o2) -> {
        int no1 = o1.getOrderState();
        int no2 = o2.getOrderState();
        return no1-no2;
    };

    /**
     * Orders ascend by newOrderNo, so 7 sorts before 12; the ORDERNO_DEC option reverses the
     * result.
     */
    public static final Comparator<Order> ORDER_ID = (Order o1, Order o2) -> {
        int no1 = o1.getNewOrderNo();
        int no2 = o2.getNewOrderNo();
        return no1-no2;
    };

    /**
     * Clearing first means the shared AppData observer list holds only this one observer after the
     * call, replacing any observer registered earlier.
     */
    public void registerObserver(CashActiveObserver cashierUserActivity) {
        AppData.mCashActiveObservers.clear();
        AppData.mCashActiveObservers.add(cashierUserActivity);
    }

}
