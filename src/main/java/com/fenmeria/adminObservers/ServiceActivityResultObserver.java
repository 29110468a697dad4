package com.fenmeria.adminObservers;

/**
 * Told when the service screen got an activity result.
 */
public interface ServiceActivityResultObserver {

    void onDataChanged();

}
