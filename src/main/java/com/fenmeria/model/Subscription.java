package com.fenmeria.model;

/**
 * A notification subscription: its name and whether it is on ("true" or "false").
 */
public class Subscription {

    private String name;
    private String value;

    public Subscription() {
    }

    public Subscription(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
