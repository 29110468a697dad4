package com.fenmeria.model;

import com.fenmeria.services.MenuService;
import com.fenmeria.services.PropertyService;

import java.util.List;

/**
 * A print job kept for later: the lines to print, the order (and its id), the restaurant's data,
 * the delivery order or table history it belongs to (or null) and the services the receipt
 * reads. Kept in AppData when a printer could not be reached or a second copy waits.
 */
public class OrderDataForPrint {

    public final List<?> itemList;
    public final long orderId;
    public final Order order;
    public final RestaurantData restaurantData;
    public final PocketOrder pocketOrder;
    public final MealTableHistory mealTableHistory;
    public final MenuService menuService;
    public final PropertyService propertyService;

    public OrderDataForPrint(List<?> itemList, long orderId, Order order, RestaurantData restaurantData,
                             PocketOrder pocketOrder, MealTableHistory mealTableHistory,
                             MenuService menuService, PropertyService propertyService) {
        this.itemList = itemList;
        this.orderId = orderId;
        this.order = order;
        this.restaurantData = restaurantData;
        this.pocketOrder = pocketOrder;
        this.mealTableHistory = mealTableHistory;
        this.menuService = menuService;
        this.propertyService = propertyService;
    }

    /** A job without a delivery order. */
    public OrderDataForPrint(List<?> itemList, long orderId, Order order, RestaurantData restaurantData,
                             MealTableHistory mealTableHistory, MenuService menuService, PropertyService propertyService) {
        this(itemList, orderId, order, restaurantData, null, mealTableHistory, menuService, propertyService);
    }
}
