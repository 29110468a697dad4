package com.fenmeria.model;

/**
 * A licence package offered for sale: its title, price and type, the number of months it runs.
 */
public class PaymentPackage {

    private String title;
    private double price;
    private int type;

    public PaymentPackage(String title, double price, int type) {
        this.title = title;
        this.price = price;
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
