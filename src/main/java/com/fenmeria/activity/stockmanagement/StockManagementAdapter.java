package com.fenmeria.activity.stockmanagement;

/**
 * Created by StockManagementFragment while it builds its view and not used further; the pages
 * list their meals through StockStatusAdapter.
 */
public class StockManagementAdapter {
}
