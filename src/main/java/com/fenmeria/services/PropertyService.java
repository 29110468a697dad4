package com.fenmeria.services;

import com.fenmeria.model.Property;
import com.fenmeria.model.PropertyItem;

import java.util.ArrayList;

/**
 * The properties of a meal (option groups) and their items.
 */
public interface PropertyService {

    PropertyItem getPropItem(long id);

    ArrayList<PropertyItem> getPropertyItemList(long mealId);

    ArrayList<Property> getPropertyListWithItem(long propertyItemId);
}
