/*
 * Builds one tab page of the online-orders screen: a fragment whose view holds an order list and
 * four action areas for the setup guide, visiting the online shop, opening online settings and
 * sharing the shop link. newInstance packs the tab index and colours into the arguments, and
 * onCreateView later reads the tab index back. onCreateView then fetches orders from the order
 * service, filters them by tab and state, sorts them by the shared AppData sorting fields and
 * hands them to OnlineOrdersFragmentListAdapter. The visit and share actions both build a URL from
 * the ONLINE_RESTAURANT_DOMAIN setting, which they copy into AppData.onlinerestaurantDomain on
 * every click.
 */
package com.fenmeria.activity.onlineorders;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.provider.OrderAndMenuItemComparator;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.DynamicLinkUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineOrderSamplePagerItem extends Fragment {

    public static final Logger log = LoggerFactory.getLogger(OnlineOrderSamplePagerItem.class);
    /**
     * Static, so all pages share it; it is reset to -1 each time any page builds its view.
     */
    public static int selectedActiveOrderId;

    /**
     * These fields are set in onCreateView from the application component and stay null until
     * then; the click listeners rely on that having happened.
     */
    public OrderService orderService;
    public SettingsService settingsService;
    public RestaurantDataService restaurantDataService;


    /**
     * The arguments carry the title, the indicator colour, a divider colour fixed at -1 and the
     * tab index that onCreateView reads to choose which orders to show. Any failure is logged and
     * null is returned, so callers get either a fully set-up page or null.
     */
    public static OnlineOrderSamplePagerItem newInstance(int tabIndex, int indicatorColor, CharSequence title) {
        OnlineOrderSamplePagerItem pagerItem = null;
        try {
            Bundle args = new Bundle();
            args.putCharSequence("title", title);
            args.putInt("indicator_color", indicatorColor);
            args.putInt("divider_color", -1);
            args.putInt("tabIndex", tabIndex);
            pagerItem = new OnlineOrderSamplePagerItem();
            pagerItem.setArguments(args);
        } catch (Throwable t) {
            log.error("newInstance2 error. " + t.getMessage());
        }
        return pagerItem;
    }

    /**
     * Rebuilt by onCreateView only when the sorting type matches one of its four known pairs; if
     * none matches, the list from the last build (initially empty) is given to the adapter again.
     */
    public ArrayList orders = new ArrayList();

    /**
     * A failure while loading or sorting orders is logged and reported through
     * Util.getErrorAndShowMsg, and the view is still returned, so the list can end up with no
     * adapter.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.info("OnlineOrderSamplePagerItem-> onCreateView");
        settingsService = AppData.mainApplication.component.getSettingsService();
        AppData.mainApplication.component.getMealService();
        orderService = AppData.mainApplication.component.getOrderService();
        AppData.mainApplication.component.getPocketOrderService();
        AppData.mainApplication.component.getMealCategoryService();
        restaurantDataService = AppData.mainApplication.component.getRestaurantDataService();
        View rootView = inflater.inflate(R.layout.fragment_online_orders_container, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.active_order_list);
        TextView txtnoorder = (TextView) rootView.findViewById(R.id.txtnoorder);
        LinearLayout llshare = (LinearLayout) rootView.findViewById(R.id.llshare);
        LinearLayout llvisit = (LinearLayout) rootView.findViewById(R.id.llvisit);
        LinearLayout lltutorial = (LinearLayout) rootView.findViewById(R.id.lltutorial);
        LinearLayout llsettings = (LinearLayout) rootView.findViewById(R.id.llsettings);

        // Opens the setup guide in a Custom Tab, choosing one of two guide addresses by flavor
        // description and appending the device language, so a device set to Turkish gets ?lang=tr.
        // If no app can show the tab, the exception is only logged.
        lltutorial.setOnClickListener(view -> {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().
                    addDefaultShareMenuItem()
                    .setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                    .setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(R.color.White))
                    .setShowTitle(true).build();
            try {
                if ("buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())) {
                    customTabsIntent.launchUrl(requireContext(), Uri.parse("http://guide-b.example/2021/03/31/online-store-setup/?lang=" + Locale.getDefault().getLanguage()));
                } else {
                    customTabsIntent.launchUrl(requireContext(), Uri.parse("http://guide-a.example/2021/03/31/online-store-setup?lang=" + Locale.getDefault().getLanguage()));
                }
            } catch (ActivityNotFoundException e) {
                log.info(e.getMessage());
            }
        });
        // Reads the domain afresh on each click, so a domain saved on the online settings screen
        // is used without rebuilding this page; an empty value only shows a toast.
        llvisit.setOnClickListener(view -> {
            AppData.onlinerestaurantDomain = settingsService.getValue("ONLINE_RESTAURANT_DOMAIN");
            if (AppData.onlinerestaurantDomain.equals("")) {
                Toast.makeText(this.requireContext(), getString(R.string.onlineMarketdomainalert),
                        Toast.LENGTH_SHORT).show();
            } else {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().
                        addDefaultShareMenuItem()
                        .setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        .setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(R.color.White))
                        .setShowTitle(true).build();
                try {
                    if (AppData.isDevUser) {
                        if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                            String onlineDomain = AppData.onlinerestaurantDomain.replace(".shop-b.example", "").replace("www.", "");
                            customTabsIntent.launchUrl(requireActivity(), Uri.parse("http://" + onlineDomain + ".dev.shop-b.example"));
                        } else {
                            String onlineDomain = AppData.onlinerestaurantDomain.replace(".shop-a.example", "").replace("www.", "");
                            customTabsIntent.launchUrl(requireActivity(), Uri.parse("http://" + onlineDomain + ".dev.shop-a.example"));
                        }
                    } else {
                        String domain = AppData.onlinerestaurantDomain.replace("www.", "");
                        customTabsIntent.launchUrl(requireActivity(), Uri.parse("http://" + domain));
                    }
                } catch (ActivityNotFoundException e) {
                    log.error(e.getMessage());
                }
            }
        });
        // Needs no domain; it just starts OnlineSettingsActivity from this page's context.
        llsettings.setOnClickListener(view -> {
            Context mContext = requireContext();
            Intent intent = new Intent(mContext, OnlineSettingsActivity.class);
            startActivity(intent);
        });
        // Share builds the same shop address as visit but over https, turns it into a short link
        // through DynamicLinkUtil and offers that link to any app that accepts plain text. Nothing
        // happens when GOOGLE_ACCOUNT is null or holds the text "null". Any exception thrown while
        // building the request shows the generic error toast.
        llshare.setOnClickListener(view -> {
            try {
                AppData.onlinerestaurantDomain = settingsService.getValue("ONLINE_RESTAURANT_DOMAIN");
                if (AppData.onlinerestaurantDomain.equals("")) {
                    Toast.makeText(this.requireContext(), getString(R.string.onlineMarketdomainalert),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if ((settingsService.getValue("GOOGLE_ACCOUNT") != null) && !settingsService.getValue("GOOGLE_ACCOUNT").equals("null")) {
                        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        String userGmail = settingsService.getValue("GOOGLE_ACCOUNT");
                        String link;
                        if (AppData.isDevUser) {
                            if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                                String onlineDomain = AppData.onlinerestaurantDomain.replace(".shop-b.example", "").replace("www.", "");
                                link = "https://" + onlineDomain + ".dev.shop-b.example";
                            } else {
                                String onlineDomain = AppData.onlinerestaurantDomain.replace(".shop-a.example", "").replace("www.", "");
                                link = "https://" + onlineDomain + ".dev.shop-a.example";
                            }
                        } else {
                            link = "https://" + AppData.onlinerestaurantDomain.replace("www.", "");
                        }
                        // fails early when the fragment is not attached to an activity; the
                        // link arrives later, when the user may have left this tab, so the
                        // chooser is opened from the activity
                        FragmentActivity activity = requireActivity();
                        DynamicLinkUtil linkUtil = new DynamicLinkUtil(0);
                        linkUtil.createShortLink(link);
                        // Runs once the short link is delivered; the link goes in the body with a
                        // fixed subject, and the chooser is started from the captured activity
                        // rather than the fragment.
                        linkUtil.onResultListener = shortLink -> {
                            Intent myIntent = new Intent(Intent.ACTION_SEND);
                            myIntent.setType("text/plain");
                            String shareBody = shortLink;
                            String shareSub = "URL Paylaşım";
                            myIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                            myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            activity.startActivity(Intent.createChooser(myIntent, activity.getString(R.string.shareTitle)));
                        };
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this.getContext(), getString(R.string.pocketOrdermsgError), Toast.LENGTH_SHORT).show();
            }

        });
        // Whenever the adapter reports no rows, the no-order layout is shown in place of the list.
        listView.setEmptyView(rootView.findViewById(R.id.llnoorder));
        try {
            // getArguments() is null when the page was not made through newInstance; the resulting
            // exception falls into the catch below.
            int tabIndex = getArguments().getInt("tabIndex");
            selectedActiveOrderId = -1;
            // This flag selects the argument passed to getOrderList in every branch below.
            boolean isPlayStore = "buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription());
            // All four branches share one tab rule: tab 1 takes every order returned, tab 0 keeps
            // only certain states, and any other index leaves the list empty. Only this time
            // branch keeps five states on tab 0; the other three keep just ORDER_RECIEVED.
            if ((AppData.sortingType == Constants.SortingType.TIME_INC.getCode() || AppData.sortingType == Constants.SortingType.TIME_DEC.getCode())) {
                orders = new ArrayList();
                if (tabIndex == 1) {
                    ArrayList list = isPlayStore ? orderService.getOrderList(6) : orderService.getOrderList(5);
                    orders.addAll(list);
                } else if (tabIndex == 0) {
                    for (Order order : (isPlayStore ? orderService.getOrderList(6) : orderService.getOrderList(5))) {
                        if (order.getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode() ||
                                order.getOrderState() == Constants.OrderState.EDITED.getCode() ||
                                order.getOrderState() == Constants.OrderState.ACCEPTED.getCode() ||
                                order.getOrderState() == Constants.OrderState.PREPARING.getCode() ||
                                order.getOrderState() == Constants.OrderState.ONDELIVERY.getCode()) {
                            orders.add(order);
                        }
                    }
                }
                // The comparator's order is kept unless sortingUporDown2 equals TIME_INC, in which
                // case it is reversed.
                Collections.sort(orders, ORDER_DURATIOn);
                if (AppData.sortingUporDown2 == Constants.SortingType.TIME_INC.getCode())
                    Collections.reverse(orders);
            } else if ((AppData.sortingType == Constants.SortingType.AMOUNT_INC.getCode() || AppData.sortingType == Constants.SortingType.AMOUNT_DEC.getCode())) {
                orders = new ArrayList();
                if (tabIndex == 1) {
                    ArrayList list = isPlayStore ? orderService.getOrderList(6) : orderService.getOrderList(5);
                    orders.addAll(list);
                } else if (tabIndex == 0) {
                    for (Order order : (isPlayStore ? orderService.getOrderList(6) : orderService.getOrderList(5))) {
                        if (order.getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode()) {
                            orders.add(order);
                        }
                    }
                }
                Collections.sort(orders, ORDER_BY_TOTAL_AMOUNT);
                // Sorting and then reversing gives the comparator order backwards, and the second
                // reverse for AMOUNT_INC restores it. AMOUNT_INC therefore ends in comparator
                // order and any other direction in reverse.
                Collections.reverse(orders);
                if (AppData.sortingUporDown2 == Constants.SortingType.AMOUNT_INC.getCode())
                    Collections.reverse(orders);
            } else if ((AppData.sortingType == Constants.SortingType.ORDERNO_INC.getCode() || AppData.sortingType == Constants.SortingType.ORDERNO_DEC.getCode())) {
                orders = new ArrayList();
                if (tabIndex == 1) {
                    ArrayList list = isPlayStore ? orderService.getOrderList(6) : orderService.getOrderList(5);
                    orders.addAll(list);
                } else if (tabIndex == 0) {
                    for (Order order : (isPlayStore ? orderService.getOrderList(6) : orderService.getOrderList(5))) {
                        if (order.getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode()) {
                            orders.add(order);
                        }
                    }
                }
                Collections.sort(orders, ORDER_ID);
                // Same double-reverse scheme: ORDERNO_INC yields comparator order, anything else
                // the reverse.
                Collections.reverse(orders);
                if (AppData.sortingUporDown2 == Constants.SortingType.ORDERNO_INC.getCode())
                    Collections.reverse(orders);
            } else if ((AppData.sortingType == Constants.SortingType.ORDERSTATE_INC.getCode() || AppData.sortingType == Constants.SortingType.ORDERSTATE_DEC.getCode())) {
                orders = new ArrayList();
                if (tabIndex == 1) {
                    ArrayList list = isPlayStore ? orderService.getOrderList(6) : orderService.getOrderList(5);
                    orders.addAll(list);
                } else if (tabIndex == 0) {
                    for (Order order : (isPlayStore ? orderService.getOrderList(6) : orderService.getOrderList(5))) {
                        if (order.getOrderState() == Constants.OrderState.ORDER_RECIEVED.getCode()) {
                            orders.add(order);
                        }
                    }
                }
                // Unlike the amount and order-number branches, there is no first reverse here: the
                // comparator order is kept unless sortingUporDown2 is ORDERSTATE_INC.
                Collections.sort(orders, ORDER_SMART);
                if (AppData.sortingUporDown2 == Constants.SortingType.ORDERSTATE_INC.getCode())
                    Collections.reverse(orders);
            }
            // A new adapter is built on every view creation, so a page whose view is recreated
            // shows freshly fetched orders.
            ListAdapter adapter = new OnlineOrdersFragmentListAdapter(getActivity(), orders, orderService);
            listView.setAdapter(adapter);
        } catch (Throwable t) {
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(t, getActivity()));
        }

        return rootView;
    }

    /**
     * Created once and shared by all pages; each one sorts the list in the branch that names it.
     */
    public static final OrderAndMenuItemComparator ORDER_SMART = new OrderAndMenuItemComparator(22);

    public static final OrderAndMenuItemComparator ORDER_BY_TOTAL_AMOUNT = new OrderAndMenuItemComparator(23);

    public static final OrderAndMenuItemComparator ORDER_ID = new OrderAndMenuItemComparator(24);

    public static final OrderAndMenuItemComparator ORDER_DURATIOn = new OrderAndMenuItemComparator(25);

}
