package com.fenmeria.model;

/**
 * A meal line of an order as handed to the customer order detail screen.
 */
public class OrderMeal {
}
