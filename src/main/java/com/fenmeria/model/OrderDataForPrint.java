package com.fenmeria.model;

import com.fenmeria.services.MenuService;
import com.fenmeria.services.PropertyService;

import java.util.LinkedList;

/**
 * A print job kept for later: the arguments of a cash or kitchen printOrder call, held while the
 * printer is not reachable or for the second copy of a double print.
 */
public class OrderDataForPrint {

    public LinkedList orderItemDataList;
    public long printDateTime;
    public Order createdOrder;
    public RestaurantData restaurantData;
    public PocketOrder pocketOrder;
    public MealTableHistory mealTableHistory;
    public MenuService menuService;
    public PropertyService restaurantProperties;

    /** A cash job. */
    public OrderDataForPrint(LinkedList orderItemDataList, long printDateTime, Order createdOrder,
                             RestaurantData restaurantData, PocketOrder pocketOrder, MealTableHistory mealTableHistory,
                             MenuService menuService, PropertyService restaurantProperties) {
        this.orderItemDataList = orderItemDataList;
        this.printDateTime = printDateTime;
        this.createdOrder = createdOrder;
        this.restaurantData = restaurantData;
        this.pocketOrder = pocketOrder;
        this.mealTableHistory = mealTableHistory;
        this.menuService = menuService;
        this.restaurantProperties = restaurantProperties;
    }

    /** A kitchen job (no pocket order). */
    public OrderDataForPrint(LinkedList orderItemDataList, long printDateTime, Order createdOrder,
                             RestaurantData restaurantData, MealTableHistory mealTableHistory,
                             MenuService menuService, PropertyService restaurantProperties) {
        this(orderItemDataList, printDateTime, createdOrder, restaurantData, null, mealTableHistory,
                menuService, restaurantProperties);
    }
}
