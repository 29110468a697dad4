package com.fenmeria.adminObservers;

import java.util.List;

/**
 * Told of the results of a product search.
 */
public interface AdminSearchObserver {

    @SuppressWarnings("rawtypes")
    void onDataChangedSearch(List itemList);

}
