package com.fenmeria.services;

import com.fenmeria.yemeksepeti.models.YS_Message;

import java.util.ArrayList;

/**
 * Stand-in for the online food platform's order service (its XML order API, read into YS_Message).
 * The platform's server is not reachable from this machine, so no order arrives: every state
 * answers a message with an empty order list.
 */
public class YemekSepetiService {

    /** The platform's orders in the state (a YS_Constants.OrderState description). */
    public YS_Message getOrdersWithState(String state) {
        YS_Message message = new YS_Message();
        message.ordersArrayList = new ArrayList<>();
        return message;
    }
}
