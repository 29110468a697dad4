package com.fenmeria.model;

import com.fenmeria.services.MenuService;
import com.fenmeria.services.PropertyService;

import java.util.List;

/**
 * A print job kept for later: the order's lines to print with everything the printer code needs
 * to print them again (a USB printer that asks for permission first, or the second copy of a
 * double print).
 */
public class OrderDataForPrint {

    private final List<?> orderItemDataList;
    private final Long printDateTime;
    private final Order order;
    private final RestaurantData restaurantData;
    private final PocketOrder pocketOrder;
    private final MealTableHistory mealTableHistory;
    private final MenuService menuService;
    private final PropertyService propertyService;

    public OrderDataForPrint(List<?> orderItemDataList, Long printDateTime, Order order, RestaurantData restaurantData,
                             PocketOrder pocketOrder, MealTableHistory mealTableHistory, MenuService menuService,
                             PropertyService propertyService) {
        this.orderItemDataList = orderItemDataList;
        this.printDateTime = printDateTime;
        this.order = order;
        this.restaurantData = restaurantData;
        this.pocketOrder = pocketOrder;
        this.mealTableHistory = mealTableHistory;
        this.menuService = menuService;
        this.propertyService = propertyService;
    }

    /** A job with no table: a quick order's or a pocket order's. */
    public OrderDataForPrint(List<?> orderItemDataList, Long printDateTime, Order order, RestaurantData restaurantData,
                             PocketOrder pocketOrder, MenuService menuService, PropertyService propertyService) {
        this(orderItemDataList, printDateTime, order, restaurantData, pocketOrder, null, menuService, propertyService);
    }

    public List<?> getOrderItemDataList() {
        return orderItemDataList;
    }

    public Long getPrintDateTime() {
        return printDateTime;
    }

    public Order getOrder() {
        return order;
    }

    public RestaurantData getRestaurantData() {
        return restaurantData;
    }

    public PocketOrder getPocketOrder() {
        return pocketOrder;
    }

    public MealTableHistory getMealTableHistory() {
        return mealTableHistory;
    }

    public MenuService getMenuService() {
        return menuService;
    }

    public PropertyService getPropertyService() {
        return propertyService;
    }
}
