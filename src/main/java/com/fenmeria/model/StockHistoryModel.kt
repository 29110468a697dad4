package com.fenmeria.model

import java.util.Date

/**
 * One change of a meal's stock: the quantity the meal had after it and when it happened. The
 * constructor's parameter names are the ones its Kotlin callers name.
 */
class StockHistoryModel(
    stockHistoryId: Long,
    stockMealId: Long,
    stockCount: Int,
    stockStockHistoryDay: Date?,
) {

    var id: Long = stockHistoryId
    var mealId: Long = stockMealId
    var stockQuantity: Int = stockCount
    var stockUpdateDate: Date? = stockStockHistoryDay

    constructor() : this(0L, 0L, 0, null)
}
