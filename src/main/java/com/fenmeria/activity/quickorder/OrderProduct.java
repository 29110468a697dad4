package com.fenmeria.activity.quickorder;

/**
 * The product of a cart line: a Meal (type 1) or a Menu (type 0), held as object.
 */
public class OrderProduct {

    public int type;
    public Object object;

    public OrderProduct() {
    }

    public Object getObject() {
        return object;
    }

    public int getType() {
        return type;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setType(int type) {
        this.type = type;
    }
}
