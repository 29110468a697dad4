/*
 * Rebuilds an order's lines into the shared cart list AppData.ORDER_CART_ITEM_LIST for the active
 * orders screen, and then runs one follow-up chosen by a path string: printing, putting a deleted
 * order's stock back, or handing an order to a courier and printing it. The follow-ups read state
 * kept on ActiveOrdersFragment, such as orderselected, orderForDeletion and
 * pendingDeliverCourierHistoryId, which the fragment reaches through the presenter's zzb field.
 * Cancelling an order stores the new state first and then reuses the rebuild with the
 * "DeleteOrder" path. Changing the sort toggles the shared AppData.sortingType. Service fields
 * stay unset until inject runs, so every method that uses a service calls inject first.
 */
package com.fenmeria.activity.activeorders;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.QuickOrderPresenter;
import com.bupos.R;
import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderContentDetail;
import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.activity.quickorder.QuickOrderInteractorLambda18;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.CourierOrder;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MealTableHistory;
import com.fenmeria.model.MenuHistory;
import com.fenmeria.model.Order;
import com.fenmeria.model.PocketOrder;
import com.fenmeria.model.StockHistoryModel;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own apart from the service references that inject fills in, so one
 * instance can serve any fragment that is passed to it.
 */
public final class ActiveOrdersInteractor {
    public static final LoggerUtil logger = new LoggerUtil(ActiveOrdersInteractor.class);
    public final Logger log = LoggerFactory.getLogger(ActiveOrdersInteractor.class);

    /**
     * These references are null after construction and are only assigned by inject, so any code
     * that calls a service first has to call inject on the same instance.
     */
    public OrderService orderService;
    public SettingsService settingsService;
    public MealService mealService;
    public MenuService menuService;
    public UserService userService;
    public PropertyService propertyService;
    public StockHistoryServiceImpl stockHistoryService;
    public RestaurantDataService restaurantDataService;

    /**
     * Does not set the services; callers rely on inject for that.
     */
    public ActiveOrdersInteractor() {
    }

    /**
     * Rebuilds the shared cart list from the order, then acts by path. "Print", "PrintCash" and
     * "PrintKitchen" print the fragment's selected order. "DeleteOrder" puts stock back and
     * records it. "DeliverOrderPrintCash" hands the order to the pending courier and prints it.
     * Any other path, or a null presenter, only rebuilds the list. When the presenter is not null,
     * path must not be null, because equals is called on it, and the list is emptied once the path
     * is done (a print job copies it when it is made), so the quick sale's cart keeps no line of it.
     */
    public final void createOrderCartItemListFromOrder(Order order, QuickOrderPresenter quickOrderPresenter, String path) {
        // Called first so that the service calls below work even on a new instance.
        inject();
        // Clearing first means the list holds only this order's lines and never lines left over
        // from an earlier rebuild.
        AppData.ORDER_CART_ITEM_LIST.clear();
        OrderCartItem orderCartItem;
        OrderProduct orderProduct;
        OrderContentDetail orderContentDetail;
        List<Order.OrderItem> orderItems;
        // When the order object carries no lines, they are loaded by the order's id instead, so a
        // lightly loaded order still produces a full cart.
        if (order.getOrderItemList().size() == 0) {
            orderItems = orderService.getOrderItemListByOrderId(order.getId());
        } else {
            orderItems = order.getOrderItemList();
        }
        for (Order.OrderItem orderItem : orderItems) {
            List<Order.OrderItem.OrderItemProduct> orderItemFooProductList;
            List<Order.OrderItem.OrderItemOption> orderItemOptionList;
            orderCartItem = new OrderCartItem();
            orderContentDetail = new OrderContentDetail();
            orderProduct = new OrderProduct();
            // A type of 1 marks a meal line and any other value a menu line, and the matching
            // current Meal or Menu becomes the product's object.
            if (orderItem.getType() == 1) {
                orderProduct.setType(1);
                orderProduct.setObject(mealService.getMeal(orderItem.getItemId()));
            } else {
                orderProduct.setType(0);
                orderProduct.setObject(menuService.getMenu(orderItem.getItemId()));
            }
            //Order Content Detail Part
            List<OrderContentDetail.ContentItem> contentItemList = new ArrayList<>();
            OrderContentDetail.ContentItem contentItem;
            OrderContentDetail.ContentItem.ContentOptions contentOptions;
            OrderContentDetail.ContentItem.ContentProducts contentProducts;
            //Check multi menu
            orderItemFooProductList = orderItem.getOrderItemProductList();
            // Builds one content item for each distinct property item id, in the order first seen.
            // Product ids come first, and option ids not already present are added after them.
            for (Order.OrderItem.OrderItemProduct orderItemFooProduct : orderItemFooProductList) {
                boolean itemIsNew = true;
                contentItem = new OrderContentDetail.ContentItem();
                contentItem.setItemId(orderItemFooProduct.getPropItemId());
                for (OrderContentDetail.ContentItem contItem : contentItemList) {
                    if (contItem.getItemId() == contentItem.getItemId()) {
                        itemIsNew = false;
                        break;
                    }
                }
                if (itemIsNew) {
                    contentItemList.add(contentItem);
                }
            }
            //Check Options/Properties
            orderItemOptionList = orderItem.getOrderItemOptionList();
            for (Order.OrderItem.OrderItemOption orderItemOption : orderItemOptionList) {
                contentItem = new OrderContentDetail.ContentItem();
                contentItem.setItemId(orderItemOption.getPropItemId());
                boolean itemIsNew = true;
                for (OrderContentDetail.ContentItem contItem : contentItemList) {
                    if (contItem.getItemId() == contentItem.getItemId()) {
                        itemIsNew = false;
                        break;
                    }
                }
                if (itemIsNew) {
                    contentItemList.add(contentItem);
                }
            }

            // Load option and product lists
            for (OrderContentDetail.ContentItem contItem : contentItemList) {
                List<OrderContentDetail.ContentItem.ContentOptions> contentOptionsList = new ArrayList<>();
                for (Order.OrderItem.OrderItemOption orderItemOption : orderItemOptionList) {
                    if (contItem.getItemId() == orderItemOption.getPropItemId()) {
                        contentOptions = new OrderContentDetail.ContentItem.ContentOptions();
                        contentOptions.setPropName(orderItemOption.getPropName());
                        if (orderItem.getType() == 1)
                            contentOptions.setPropPrice(orderItemOption.getPropPrice());
                        else
                            contentOptions.setPropPrice(orderItemOption.getPropPrice());
                        contentOptions.setPropType(orderItemOption.getPropType());
                        contentOptionsList.add(contentOptions);
                    }
                }
                contItem.setContentOptions(contentOptionsList);
                List<OrderContentDetail.ContentItem.ContentProducts> contentProductsList = new ArrayList<>();
                for (Order.OrderItem.OrderItemProduct orderItemFooProduct : orderItemFooProductList) {
                    if (contItem.getItemId() == orderItemFooProduct.getPropItemId()) {
                        contentProducts = new OrderContentDetail.ContentItem.ContentProducts();
                        contentProducts.setExtraPrice(orderItemFooProduct.getExtraPrice());
                        // The meal is looked up separately for every product row, so the same meal
                        // can show up more than once within an item.
                        contentProducts.setMeal(mealService.getMeal(orderItemFooProduct.getMealId()));
                        contentProductsList.add(contentProducts);
                    }
                }
                contItem.setContentProducts(contentProductsList);
            }
            orderContentDetail.setContentItems(contentItemList);
            // Load order item
            orderCartItem.setOrderProduct(orderProduct);
            orderCartItem.setOrderContentDetail(orderContentDetail);
            orderCartItem.setPosition(orderItem.getPosition());
            //Kredili ve Nakit Siparişler için gelecek olan datalar
            orderCartItem.setMainquantity((orderItem.getQuantity() - orderItem.getIkram() - orderItem.getZayi()) / 1000.0);
            orderCartItem.setQuantity(orderItem.getQuantity() / 1000.0);
            orderCartItem.setPaidquantity(orderItem.getPaidQuantity() / 1000.0);
            orderCartItem.setReadyquantity(orderItem.getReadyQuantity() / 1000.0);
            orderCartItem.setIkramquantity(orderItem.getIkram() / 1000.0);
            orderCartItem.setZayiquantity(orderItem.getZayi() / 1000.0);
            //Kredili Adisyonda Kullanılan Fiyatlanmalar
            Double totalMultiProductOptionPrice;

            //Siparişin tipine göre orderın hesaplamalarını yapıyoruz
            if (orderItem.getType() == 1) {
                // Prices come from the history entry chosen by the line's item history id, not
                // from the current Meal object set earlier.
                MealHistory meal = mealService.getMealFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
                totalMultiProductOptionPrice = 0.00;
                for (Order.OrderItem.OrderItemOption orderItemOption : orderItem.getOrderItemOptionList()) {
                    // Meal option prices are divided by 100, so a stored 250 adds 2.5 to the unit
                    // option price.
                    totalMultiProductOptionPrice += (orderItemOption.getPropPrice() / 100.0);
                }
                // The totals scale the unit price by the stored quantity. A price of 12 with a
                // quantity of 2000 gives a total of 24.
                orderCartItem.setTotalPrice(meal.getPrice() * orderItem.getQuantity() / 1000.0);
                orderCartItem.setTotaldiscountPrice(meal.getDiscountPrice() * orderItem.getQuantity() / 1000.0);
                orderCartItem.setUnitPrice(meal.getPrice());
                orderCartItem.setUnitdiscountPrice(meal.getDiscountPrice());
                orderCartItem.setUnitoptionPrice(totalMultiProductOptionPrice);
                int quantity = orderItem.getQuantity() / 1000;
            } else {
                // Menu prices also come from the history entry for the line's item history id.
                MenuHistory menu = menuService.getMenuFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
                totalMultiProductOptionPrice = 0.00;
                for (Order.OrderItem.OrderItemOption orderItemOption : orderItem.getOrderItemOptionList()) {
                    // On this branch option prices and product extra prices are added up just as
                    // they are stored, with no division. That sum becomes the unit option price.
                    totalMultiProductOptionPrice += orderItemOption.getPropPrice();
                }
                for (Order.OrderItem.OrderItemProduct orderItemFooProduct : orderItem.getOrderItemProductList()) {
                    totalMultiProductOptionPrice += orderItemFooProduct.getExtraPrice();
                }

                orderCartItem.setTotalPrice((menu.getPrice() * orderItem.getQuantity() / 1000.0));
                orderCartItem.setTotaldiscountPrice((menu.getDiscountPrice() * orderItem.getQuantity() / 1000.0));
                orderCartItem.setUnitPrice(menu.getPrice());
                orderCartItem.setUnitdiscountPrice(menu.getDiscountPrice());
                orderCartItem.setUnitoptionPrice(totalMultiProductOptionPrice);
                int quantity = orderItem.getQuantity() / 1000;
            }
            AppData.ORDER_CART_ITEM_LIST.add(orderCartItem);
        }
        // Without a presenter the method stops after the rebuild, and the list is left filled for
        // the caller.
        if (quickOrderPresenter != null) {
            // The presenter's zzb has to hold an ActiveOrdersFragment, or this cast throws.
            ActiveOrdersFragment activeOrdersFragment = (ActiveOrdersFragment) quickOrderPresenter.zzb;
            if (path.equals("Print") || path.equals("PrintCash") || path.equals("PrintKitchen")) {
                // Takes the table history, order and pocket order from the fragment's current
                // selection, not from the order argument.
                MealTableHistory mealTableHistory = activeOrdersFragment.tableService.getTableHistoryWithHID(activeOrdersFragment.orderselected.getTableHistoryId());
                FragmentActivity activity = activeOrdersFragment.requireActivity();
                Order orderselected = activeOrdersFragment.orderselected;
                PocketOrder pocketOrderselected = activeOrdersFragment.pocketOrderselected;
                // The print job gets the interactor that the fragment's presenter holds, which
                // need not be this instance, so inject is called on it before the job uses its
                // services.
                ActiveOrdersInteractor interactor = (ActiveOrdersInteractor) activeOrdersFragment.activeOrdersPresenter.zza;
                interactor.inject();
                // Print on a background thread
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                executorService.submit(new QuickOrderInteractorLambda18(interactor, path, orderselected,
                        pocketOrderselected, mealTableHistory, activity));
                executorService.shutdown();
            } else if (path.equals("DeleteOrder")) {
                Order orderForDeletion = activeOrdersFragment.orderForDeletion;
                ActiveOrdersInteractor interactor = (ActiveOrdersInteractor) activeOrdersFragment.activeOrdersPresenter.zza;
                interactor.inject();
                // Put the quantities of the deleted items back into stock
                for (OrderCartItem cartItem : AppData.ORDER_CART_ITEM_LIST) {
                    OrderProduct cartProduct = cartItem.getOrderProduct();
                    if (cartProduct.getType() == 1) {
                        Meal meal = (Meal) cartProduct.getObject();
                        // Stock is only changed when the meal tracks a stock number and either
                        // AppData.minusStokState is set or the stock is not negative. The int cast
                        // drops the fraction, so a quantity of 2.5 adds 2.
                        if (meal.getStockNumber() != null && (AppData.minusStokState || meal.getStockNumber() >= 0)) {
                            meal.setStockNumber(meal.getStockNumber() + (int) cartItem.getQuantity());
                            interactor.mealService.updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.getAction());
                        }
                    } else if (cartItem.getOrderContentDetail().getContentItems().size() > 0) {
                        for (OrderContentDetail.ContentItem cartContentItem : cartItem.getOrderContentDetail().getContentItems()) {
                            if (cartContentItem.getContentProducts().size() > 0) {
                                for (OrderContentDetail.ContentItem.ContentProducts cartContentProduct : cartContentItem.getContentProducts()) {
                                    // For a menu line, each content product's meal is reloaded by
                                    // id and gets the whole menu line's quantity added. A meal
                                    // that appears in two products of one line therefore gets the
                                    // quantity added twice.
                                    Meal meal = interactor.mealService.getMeal(cartContentProduct.getMeal().getId());
                                    if (meal.getStockNumber() != null && (AppData.minusStokState || meal.getStockNumber() >= 0)) {
                                        meal.setStockNumber(meal.getStockNumber() + (int) cartItem.getQuantity());
                                        interactor.mealService.updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.getAction());
                                    }
                                }
                            }
                        }
                    }
                }
                // Record the new stock numbers in the stock history
                for (Order.OrderItem deletedItem : interactor.orderService.getOrderItemListByOrderId(orderForDeletion.getId())) {
                    if (deletedItem.getType() == 1) {
                        Meal meal = interactor.mealService.getMeal(deletedItem.getItemId());
                        // Meals without a stock number get no history row, which matches the stock
                        // step above skipping them.
                        if (meal.getStockNumber() != null) {
                            StockHistoryModel stockHistoryModel = new StockHistoryModel(-1L, deletedItem.getItemId(),
                                    meal.getStockNumber(), new Date(System.currentTimeMillis()));
                            interactor.stockHistoryService.insert(stockHistoryModel, Constants.DataOperationAction.LOCALDB.getAction());
                        }
                    } else if (deletedItem.getOrderItemProductList().size() > 0) {
                        for (Order.OrderItem.OrderItemProduct deletedProduct : deletedItem.getOrderItemProductList()) {
                            Meal meal = interactor.mealService.getMeal(deletedProduct.getMealId());
                            if (meal.getStockNumber() != null) {
                                StockHistoryModel stockHistoryModel = new StockHistoryModel(-1L, deletedProduct.getMealId(),
                                        meal.getStockNumber(), new Date(System.currentTimeMillis()));
                                interactor.stockHistoryService.insert(stockHistoryModel, Constants.DataOperationAction.LOCALDB.getAction());
                            }
                        }
                    }
                }

                // Refreshes the pager pages. requireNonNull throws if the pager has no adapter.
                Objects.requireNonNull(activeOrdersFragment.mViewPager.getAdapter()).notifyDataSetChanged();
                // Uses the title of the tab that is showing now to refresh the payment info text
                // for that page.
                Object object = activeOrdersFragment.mTabs.get(activeOrdersFragment.mViewPagerPosition).mTitle;
                activeOrdersFragment.configureTxtPaymentInfo(activeOrdersFragment.mViewPagerPosition, object.toString());
                // Each of the three flavor descriptions is compared with the same fixed string. If
                // any of them matches, the order info text is shown, and otherwise the sale info
                // text.
                if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
                    activeOrdersFragment.txt_active_orders_info.setText(R.string.Order_Info);
                } else {
                    activeOrdersFragment.txt_active_orders_info.setText(R.string.Sale_Info);
                }
                // On the non-tablet layout the sliding panel is collapsed once the order is gone.
                if (!ScreenOrientationManager.isScreenSetForTablet) {
                    activeOrdersFragment.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                activeOrdersFragment.llReport.setVisibility(View.VISIBLE);
            } else if (path.equals("DeliverOrderPrintCash")) {
                // Keep the selection, the screen is cleared below
                Order orderselected = activeOrdersFragment.orderselected;
                PocketOrder pocketOrderselected = activeOrdersFragment.pocketOrderselected;
                // The hand-over only happens when a courier is pending, and -1 means none is. The
                // order is set to ONDELIVERY with an edit-history entry, and a CourierOrder row
                // links fragment.orderId to the courier history id.
                if (activeOrdersFragment.pendingDeliverCourierHistoryId != -1) {
                    Constants.OrderState orderState = null;
                    Date completed = new Date(System.currentTimeMillis());
                    Order.EditHistoryBuilder orderEditedHistoryBuilder = new Order.EditHistoryBuilder().id(-1).orderId(activeOrdersFragment.orderId).userHistoryId(activeOrdersFragment.userService.getMaxUserHistroyId(AppData.user.getId()));
                    orderState = Constants.OrderState.ONDELIVERY;
                    orderEditedHistoryBuilder.detailCode(Constants.OrderDetailCode.ONDELIVERY.getCode()).completed(completed).
                            actionId(Constants.Action.UPDATE.getCode());
                    activeOrdersFragment.orderService.updateOrderState(activeOrdersFragment.orderId, orderState.getCode(), orderEditedHistoryBuilder.build(), Constants.DataOperationAction.LOCALDB.getAction());
                    activeOrdersFragment.orderService.insertCourierOrder(new CourierOrder(-1, activeOrdersFragment.orderId, activeOrdersFragment.pendingDeliverCourierHistoryId), Constants.DataOperationAction.LOCALDB.getAction());
                    // clearScreen may reset the selection, which is why the selection was copied
                    // above.
                    activeOrdersFragment.clearScreen();
                    // Resetting to -1 keeps a later call with this path from handing the order
                    // over a second time. The printing below still runs.
                    activeOrdersFragment.pendingDeliverCourierHistoryId = -1;

                }
                MealTableHistory mealTableHistory = null;
                // The table history is only looked up when a selection exists and its table
                // history id is not -1. Otherwise null goes to the print job.
                if (orderselected != null && orderselected.getTableHistoryId() != -1) {
                    mealTableHistory = activeOrdersFragment.tableService.getTableHistoryWithHID(orderselected.getTableHistoryId());
                }
                MealTableHistory tableHistory = mealTableHistory;
                FragmentActivity activity = activeOrdersFragment.requireActivity();
                ActiveOrdersInteractor interactor = (ActiveOrdersInteractor) activeOrdersFragment.activeOrdersPresenter.zza;
                interactor.inject();
                // Print on a background thread
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                // This path always prints as "PrintCash", whether or not a courier was assigned.
                executorService.submit(new QuickOrderInteractorLambda18(interactor, "PrintCash", orderselected,
                        pocketOrderselected, tableHistory, activity));
                executorService.shutdown();
            }
            // Every path with a presenter ends by emptying the shared list, so screens that read
            // it do not see this order's lines.
            AppData.ORDER_CART_ITEM_LIST.clear();

        }
    }

    /**
     * Fetches every service from the application component held in AppData.mainApplication. The
     * results for the customer, table, pocket order and keyboard amount services are not kept, and
     * calling it again replaces the references.
     */
    public final void inject() {
        orderService = AppData.mainApplication.getComponent().getOrderService();
        AppData.mainApplication.getComponent().getCustomerService();
        settingsService = AppData.mainApplication.getComponent().getSettingsService();
        AppData.mainApplication.getComponent().getTableService();
        mealService = AppData.mainApplication.getComponent().getMealService();
        menuService = AppData.mainApplication.getComponent().getMenuService();
        AppData.mainApplication.getComponent().getPocketOrderService();
        restaurantDataService = AppData.mainApplication.getComponent().getRestaurantDataService();
        userService = AppData.mainApplication.getComponent().getUserService();
        AppData.mainApplication.getComponent().getKeyboardAmountService();
        propertyService = AppData.mainApplication.getComponent().getPropertyService();
        stockHistoryService = AppData.mainApplication.getComponent().getStockHistoryService();
    }

    /**
     * Cancels the order shown in the orders review (the presenter's updateOrderState of this
     * screen). A cancel request (NOT_SAVED or CANCELED) stores the order as DELETED with a DELETED
     * edit-history entry; any other state is stored as given. A cancelled order's items go back
     * into stock through the "DeleteOrder" path, which also refreshes the pages and the report bar.
     */
    public final void updateOrderState(ActiveOrdersFragment fragment, int orderState, int position) {
        inject();
        Order order = fragment.orderForDeletion;
        // Without an order marked for deletion the method returns at once. Nothing is stored and
        // the screen is not cleared.
        if (order == null) {
            return;
        }
        // For example, a NOT_SAVED request is stored as DELETED with detail code DELETED, while
        // any other code is stored unchanged with detail code EDITED.
        boolean cancel = orderState == Constants.OrderState.NOT_SAVED.getCode() || orderState == Constants.OrderState.CANCELED.getCode();
        int newState = cancel ? Constants.OrderState.DELETED.getCode() : orderState;
        Order.EditHistory history = new Order.EditHistoryBuilder().id(-1).orderId(order.getId())
                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.getId()))
                .detailCode(cancel ? Constants.OrderDetailCode.DELETED.getCode() : Constants.OrderDetailCode.EDITED.getCode())
                .completed(new Date(System.currentTimeMillis()))
                .actionId(Constants.Action.UPDATE.getCode()).build();
        // The state is written before the stock is put back, so the stock step runs on an order
        // that is already marked deleted.
        orderService.updateOrderState(order.getId(), newState, history, Constants.DataOperationAction.LOCALDB.getAction());
        if (cancel) {
            // Loads the lines when the order has no list at all, so the rebuild does not call size
            // on null.
            if (order.getOrderItemList() == null) {
                order.setOrderItemList(orderService.getOrderItemListByOrderId(order.getId()));
            }
            // Passes the fragment's presenter so the "DeleteOrder" path can reach the fragment
            // through zzb. That path then reads orderForDeletion from that fragment, so zzb should
            // be this fragment.
            createOrderCartItemListFromOrder(order, fragment.activeOrdersPresenter, "DeleteOrder");
        }
        // Runs after the "DeleteOrder" path has refreshed the pages and the report bar, and also
        // runs when the order is not cancelled.
        fragment.clearScreen();
    }

    /**
     * The sort dialog of the orders review (the presenter's sortFlags): flag is a
     * Constants.FlagType code; choosing the field that is sorted now turns the direction round.
     */
    public final void sortFlags(ActiveOrdersFragment fragment, int flag) {
        int inc;
        int dec;
        // Maps the flag to a pair of ascending and descending sort codes. Any flag not listed
        // falls back to the order-number pair.
        if (flag == Constants.FlagType.TIME.getCode()) {
            inc = Constants.SortingType.TIME_INC.getCode();
            dec = Constants.SortingType.TIME_DEC.getCode();
        } else if (flag == Constants.FlagType.ORDERSTATE.getCode()) {
            inc = Constants.SortingType.ORDERSTATE_INC.getCode();
            dec = Constants.SortingType.ORDERSTATE_DEC.getCode();
        } else if (flag == Constants.FlagType.AMOUNT.getCode()) {
            inc = Constants.SortingType.AMOUNT_INC.getCode();
            dec = Constants.SortingType.AMOUNT_DEC.getCode();
        } else {
            inc = Constants.SortingType.ORDERNO_INC.getCode();
            dec = Constants.SortingType.ORDERNO_DEC.getCode();
        }
        // Only the current sort on the same field turns the direction round. If the sort is
        // TIME_INC, the TIME flag gives TIME_DEC, while from any other sort, such as AMOUNT_DEC,
        // it gives TIME_INC.
        AppData.sortingType = AppData.sortingType == inc ? dec : inc;
        // clearScreen comes after the new sorting type is stored.
        fragment.clearScreen();
    }
}
