package com.fenmeria.model;

/**
 * State of a store subscription as recorded with the licence parameters.
 */
public enum PlayStoreState {
    SUBSCRIPTION_EXPIRED(0),
    SUBSCRIPTION_ACTIVE(1);

    private final int code;

    PlayStoreState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
