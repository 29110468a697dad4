/*
 * Carries an order state change as an XML element named UpdateOrder. Simple XML annotations write
 * the order id, new state and reason as attributes of that element, and the class is Serializable.
 */
package com.fenmeria.yemeksepeti.models;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "UpdateOrder")
public class YS_UpdateOrder implements Serializable {
    @Attribute(name = "orderId")
    public String orderId;
    @Attribute(name = "orderState")
    public String orderState;
    @Attribute(name = "reason")
    public String reason;

    public YS_UpdateOrder(String orderId, String orderState, String reason) {
        this.orderId = orderId;
        this.orderState = orderState;
        this.reason = reason;
    }

    @Override
    public String toString() {
        // Unlike the other two fields, orderId is printed without quotes.
        return "YSUpdateOrder{" +
                "orderId=" + orderId +
                ", orderState='" + orderState + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
