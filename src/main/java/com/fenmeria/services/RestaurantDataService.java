/*
 * Contract for the restaurant's single stored record: reading it whole or field by field, reading
 * and setting its market-place flag, and replacing it with a cloud-sync action.
 */
package com.fenmeria.services;

import com.fenmeria.model.RestaurantData;

/**
 * The restaurant's own data (name, address, contacts, logo).
 */
public interface RestaurantDataService {

    RestaurantData getData();

    String getName();

    String getAdress();

    String getPhoneNumber();

    String getWebsite();

    String getWorkingHours();

    byte[] getimgRest();

    boolean getOpenMarketPlace();

    void setOpenMarketPlace(boolean openMarketPlace);

    void update(RestaurantData data, String action);
}
