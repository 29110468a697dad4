package com.fenmeria.adminObservers;

/**
 * Told to redraw the stock list.
 */
public interface AdminStockReverseObserver {

    void onDataChanged();

    /** The name the stock screen calls; the same as onDataChanged. */
    default void onDataChanged$6() {
        onDataChanged();
    }

}
